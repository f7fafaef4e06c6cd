/*
 * Writes each toggled button's checked state to Prefs under the "push" key, with nothing else.
 */
package com.app.main.ui.setting

import android.widget.CompoundButton
import app.common.util.helper.Prefs

object PushSwitchListener : CompoundButton.OnCheckedChangeListener
{
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean)
    {
        Prefs.instance.putBoolean("push",isChecked)
    }
}
