package app.click

import android.content.res.Resources
import android.util.TypedValue

// Density-independent pixels to pixels.
val Float.dp: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics).toInt()
