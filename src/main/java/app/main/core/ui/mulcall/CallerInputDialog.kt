/*
 * Single-field input dialog set up by mode; the confirm button passes the field's text to a lambda
 * and closes.
 */
package app.main.core.ui.mulcall

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zz.callshow.fireglare.R

/**
 * Asks for the caller's name (mode 0) or number (mode 1); the listener gets the typed text on
 * confirm.
 */
class CallerInputDialog(activity: FragmentActivity, private val mode: Int) : Dialog(activity) {

    private var listener: ((String) -> Unit)? = null

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mulcall_option)
        val input = findViewById<EditText>(R.id.et_mulcall_option)
        // Only mode 1 switches to a phone keypad; any other mode keeps the layout's input type and
        // shows the name hint.
        if (mode == 1) {
            input.setHint(R.string.mulcall_option_number_hint)
            input.inputType = InputType.TYPE_CLASS_PHONE
        } else {
            input.setHint(R.string.mulcall_option_people_hint)
        }
        findViewById<TextView>(R.id.tv_mulcall_option_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_mulcall_option_sure).setOnClickListener {
            // The text goes out as typed, untrimmed and possibly empty; with no listener set, the
            // dialog just closes.
            listener?.invoke(input.text.toString())
            dismiss()
        }
    }
}
