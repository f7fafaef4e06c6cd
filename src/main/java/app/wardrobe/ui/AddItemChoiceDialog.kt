/*
 * Shows a dialog with an ad slot and two text buttons. Tapping either one calls the matching
 * OnChoiceListener method and then dismisses, so the caller must call setOnChoiceListener before
 * the user taps or the choice is dropped.
 */
package app.wardrobe.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.base.BaseDialog
import app.common.AppHelpers
import com.zz.callshow.fireglare.R

/**
 * Dialog offering two ways to add a wardrobe item, capture or import, reporting the choice through
 * OnChoiceListener.
 */
class AddItemChoiceDialog(val mContext: Context) : BaseDialog(mContext) {
    override fun layoutId(): Int = R.layout.dialog_select_item_wardrobe

    override fun initView() {
        // mContext is cast to Activity, so building this dialog from a non-Activity Context makes
        // initView throw.
        AppHelpers.loadAd(
            mContext as Activity,
            findViewById<FrameLayout>(R.id.fl_ad_wardrobe_enter),
            1
        )

        this.setCanceledOnTouchOutside(true)

        AppHelpers.setClickListener(this.findViewById<TextView>(R.id.tv_wardrobe_enter_capture)) {
            // The listener is nullable, so with none set the tap only dismisses the dialog.
            listener?.onCapture()
            dismiss()
        }

        AppHelpers.setClickListener(this.findViewById<TextView>(R.id.tv_wardrobe_enter_import)) {
            listener?.onImport()
            dismiss()
        }
    }

    private var listener : OnChoiceListener? = null

    fun setOnChoiceListener(onClickListener: OnChoiceListener) {
        listener = onClickListener
    }

    interface OnChoiceListener {
        fun onCapture()
        fun onImport()
    }

    interface WardrobeActionListener {
        fun onDeleteClick()
        fun onUpdate()
    }

    override fun showAnimator(): AnimatorSet? = null
    override fun hideAnimator(): AnimatorSet? = null

    override fun dimAmount(): Float = 0.8f
}
