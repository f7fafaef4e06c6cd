// Local stand-in for Anko commons (org.jetbrains.anko:anko-commons): only the view properties the app sets.
package org.jetbrains.anko

import android.view.View
import android.widget.TextView

var View.backgroundColorResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(colorId) = setBackgroundColor(context.getColor(colorId))

var TextView.textColorResource: Int
    @Deprecated("Property does not have a getter", level = DeprecationLevel.ERROR)
    get() = throw UnsupportedOperationException("Property does not have a getter")
    set(colorId) = setTextColor(context.getColor(colorId))
