/*
 * A dialog for picking a target age, split into two groups: mode 0 offers 5 to 20 and mode 1
 * offers 30 to 80. onCreate wires the two group tabs and the cancel button, then calls showAges.
 * showAges highlights the active tab and rebuilds a row of equal-width age items. Tapping an item
 * reports that age through Callback.onSelect and dismisses the dialog; cancel calls cancel()
 * first, then dismisses. setMode may be called before the dialog is shown, because onCreate builds
 * the row from whatever mode is stored.
 */
package core.feature.photo.network.api.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.zz.callshow.fireglare.R

/**
 * Target-age picker of the age effect: two groups of ages (younger, older); a tapped age goes to
 * the callback and closes the picker, cancel closes it with cancel().
 */
class AgePicker(activity: Activity) : Dialog(activity, R.style.DialogTheme) {
    /**
     * While this is null, taps still dismiss the dialog but report nothing.
     */
    private var callback: Callback? = null
    /**
     * Any value other than 0 lists the older ages, but only 0 and 1 highlight a tab.
     */
    private var mode = 0

    interface Callback {
        fun cancel()
        fun onSelect(age: Int)
    }

    fun setSelectCallback(callback: Callback) {
        this.callback = callback
    }

    // Mode 0 shows the younger ages, mode 1 the older ones
    fun setMode(mode: Int) {
        this.mode = mode
        // Before the dialog is shown, its views don't exist yet; in that case the stored mode is
        // picked up later, when onCreate calls showAges.
        if (isShowing) showAges()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_age_picker)
        // The dialog is 85% of the screen width, e.g. a 1080 px wide screen gives 918 px.
        window?.setLayout((context.resources.displayMetrics.widthPixels * 0.85f).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.tv_age_picker_young).setOnClickListener { setMode(0) }
        findViewById<TextView>(R.id.tv_age_picker_old).setOnClickListener { setMode(1) }
        findViewById<TextView>(R.id.tv_age_picker_cancel).setOnClickListener {
            callback?.cancel()
            dismiss()
        }
        showAges()
    }

    private fun showAges() {
        val accent = context.resources.getColor(R.color.effects_accent, null)
        val grey = context.resources.getColor(R.color.effects_text_grey, null)
        findViewById<TextView>(R.id.tv_age_picker_young).setTextColor(if (mode == 0) accent else grey)
        findViewById<TextView>(R.id.tv_age_picker_old).setTextColor(if (mode == 1) accent else grey)
        val row = findViewById<LinearLayout>(R.id.ll_age_picker_ages)
        // Without clearing the row, switching groups would add the new ages after the old ones.
        row.removeAllViews()
        for (age in if (mode == 0) YOUNG_AGES else OLD_AGES) {
            val item = TextView(context)
            item.text = "${age}岁"
            item.gravity = Gravity.CENTER
            item.setTextColor(context.resources.getColor(R.color.effects_text_dark, null))
            item.setOnClickListener {
                // Each item's listener captures its own loop value, so tapping the 15 item reports
                // 15.
                callback?.onSelect(age)
                dismiss()
            }
            // Width 0 with weight 1 splits the row evenly among the items; the height is 40 dp,
            // e.g. 110 px at density 2.75.
            row.addView(item, LinearLayout.LayoutParams(0, (40 * context.resources.displayMetrics.density).toInt(), 1f))
        }
    }

    companion object {
        private val YOUNG_AGES = intArrayOf(5, 10, 15, 20)
        private val OLD_AGES = intArrayOf(30, 40, 50, 60, 70, 80)
    }
}
