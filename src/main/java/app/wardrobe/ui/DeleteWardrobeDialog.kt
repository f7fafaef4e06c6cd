/*
 * Shows a delete-confirmation dialog with an ad. Cancel only dismisses it. Delete calls the
 * listener registered through setOnDeleteListener, then dismisses. Without a registered listener,
 * delete just closes the dialog.
 */
package app.wardrobe.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context

import com.zz.callshow.fireglare.R
import kotlinx.android.synthetic.main.layout_dialog_delete_wardrobe.*

import app.common.AppHelpers
import app.common.setOnClick
import app.base.BaseDialog

class DeleteWardrobeDialog(mContext: Context) :
    BaseDialog(mContext) {
    private var context: Context? = mContext

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_delete_wardrobe
    }

    override fun onCreate() {
        tv_delete_wardrobe_cancel.setOnClick { dismiss() }
        // Casts the constructor context to Activity, so building this dialog with any other
        // Context throws ClassCastException.
        AppHelpers.showAd(context as Activity, fl_ad_delete_wardrobe, 1)
        tv_delete_wardrobe_delete.setOnClick {
            deleteListener?.delete()
            dismiss()
        }
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    private var deleteListener: DeleteListener? = null

    fun setOnDeleteListener(onClickListener: DeleteListener) {
        deleteListener = onClickListener
    }

    interface DeleteListener {
        fun delete()
    }
}
