/*
 * One map from view id to style drives both the initial check and each button's click, which
 * returns that style and finishes the screen.
 */
package com.telderix.mulcall.select.ui

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R

/**
 * Picks the incoming-call style 1-4: "style" comes in checked, a tap returns its choice as
 * "selectStyle" with result code 103.
 */
class SelectStyleActivity : BaseActivity() {

    private val styles = linkedMapOf(
        R.id.rb_style_1 to 1,
        R.id.rb_style_2 to 2,
        R.id.rb_style_3 to 3,
        R.id.rb_style_4 to 4
    )

    override fun getLayoutId(): Int = R.layout.activity_select_style

    override fun initViews(savedInstanceState: Bundle?) {
        val style = intent.getIntExtra("style", 0)
        // A style outside 1-4, or the default 0 when none is passed, leaves every button
        // unchecked.
        styles.entries.find { it.value == style }?.let {
            findViewById<RadioButton>(it.key).isChecked = true
        }
    }

    override fun initListeners() {
        styles.forEach { (id, style) ->
            findViewById<RadioButton>(id).setOnClickListener {
                setResult(103, Intent().putExtra("selectStyle", style))
                finish()
            }
        }
    }
}
