/*
 * One map from view id to seconds drives both the initial check and each button's click, which
 * returns that number and closes the screen.
 */
package com.telderix.mulcall.select.ui

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R

/**
 * Picks the mock call's delay: "time" (seconds) comes in checked, a tap returns its choice as
 * "selectTime" with result code 102.
 */
class SelectTimeActivity : BaseActivity() {

    private val times = linkedMapOf(
        R.id.rb_time_5 to 5,
        R.id.rb_time_10 to 10,
        R.id.rb_time_30 to 30,
        R.id.rb_time_60 to 60
    )

    override fun getLayoutId(): Int = R.layout.activity_select_time

    override fun initViews(savedInstanceState: Bundle?) {
        val time = intent.getIntExtra("time", 0)
        // Only 5, 10, 30 or 60 match. Any other time, including the default 0, checks nothing, yet
        // a tap still returns one of those four values.
        times.entries.find { it.value == time }?.let {
            findViewById<RadioButton>(it.key).isChecked = true
        }
    }

    override fun initListeners() {
        times.forEach { (id, time) ->
            findViewById<RadioButton>(id).setOnClickListener {
                setResult(102, Intent().putExtra("selectTime", time))
                finish()
            }
        }
    }
}
