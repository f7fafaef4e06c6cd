package com.widget.dialog.wardrobe

import android.app.Activity
import androidx.appcompat.app.AlertDialog

object WardrobeDialogs {
    /**
     * Asks before the chosen photos are saved to the wardrobe; onConfirm runs on "保存" only.
     */
    fun confirmSave(activity: Activity, onConfirm: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage("保存到衣橱？")
            .setNegativeButton("取消", null)
            .setPositiveButton("保存") { _, _ -> onConfirm() }
            .show()
    }
}
