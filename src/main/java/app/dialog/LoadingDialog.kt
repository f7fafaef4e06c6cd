/*
 * A centred, wrap-sized dialog in DialogTheme that neither the back key nor an outside touch can
 * cancel, so it closes only when code dismisses it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.zz.callshow.fireglare.R

/**
 * context must not be null, because the !! throws otherwise.
 */
class LoadingDialog(context: Context?) : Dialog(context!!, R.style.DialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_star_sign)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initData()
    }

    fun initData() {
    }
}
