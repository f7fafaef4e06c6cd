package app.base

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

/**
 * Base of the app dialogs. A subclass gives its layout (getLayoutId or layoutId) and binds its views
 * in bindViews, initView or onCreate(); the optional hooks set width, dim, theme, window animation
 * and enter/exit animators.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {
    /**
     * A subclass must override getLayoutId or layoutId, because the default 0 names no layout.
     */
    open fun getLayoutId(): Int = layoutId()
    open fun layoutId(): Int = 0

    /** Width as a share of the screen width; 0 keeps the layout width. */
    open fun getWidthRatio(): Float = 0f
    open fun getDimAmount(): Float = dimAmount()
    open fun dimAmount(): Float = 0.5f
    open fun getThemeRes(): Int? = null
    open fun getAnimationStyle(): Int? = null
    open fun getEnterAnimator(): AnimatorSet? = showAnimator()
    open fun showAnimator(): AnimatorSet? = null
    open fun getExitAnimator(): AnimatorSet? = hideAnimator()
    open fun hideAnimator(): AnimatorSet? = null

    open fun initExtras(): Void? = null
    open fun bindExtras(): Void? = null
    open fun bindViews() {}
    open fun initView() {}
    open fun onCreate() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView; a window feature can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Applied before inflation so the layout picks up the theme's attributes.
        getThemeRes()?.let { context.theme.applyStyle(it, true) }
        setContentView(getLayoutId())
        window?.let { window ->
            window.setDimAmount(getDimAmount())
            getAnimationStyle()?.let { window.setWindowAnimations(it) }
            if (getWidthRatio() > 0) {
                // With a ratio of 0.8 on a 1080-pixel-wide screen, the dialog is 864 pixels wide.
                window.setLayout((context.resources.displayMetrics.widthPixels * getWidthRatio()).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            }
        }
        // The hooks run in this order after the content and window are set, so findViewById works
        // in each.
        initExtras()
        bindViews()
        initView()
        onCreate()
        bindExtras()
    }

    override fun show() {
        super.show()
        getEnterAnimator()?.start()
    }

    override fun dismiss() {
        getExitAnimator()?.start()
        super.dismiss()
    }
}
