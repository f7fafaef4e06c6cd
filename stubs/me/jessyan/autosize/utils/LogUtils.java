// Local stand-in for AndroidAutoSize (me.jessyan.autosize.utils.LogUtils): only the error log the app calls.
package me.jessyan.autosize.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "AndroidAutoSize";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
