/*
 * Shows a progress spinner whose message is a string resource passed in through the fragment
 * arguments. Keeping it in the arguments lets a recreated dialog find the message again.
 */
package core.widget.dialog.progress

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** A progress spinner with a message (a string resource). */
class ProgressDialogFragment : DialogFragment() {

    fun show(manager: FragmentManager, resId: Int, cancelable: Boolean) {
        // The dialog must be opened through this overload, not the plain show: onCreateDialog
        // calls requireArguments, which throws when no arguments are set.
        arguments = Bundle().apply { putInt("resId", resId) }
        isCancelable = cancelable
        show(manager, "progress")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = ProgressDialog(requireContext()).apply {
        setMessage(getString(requireArguments().getInt("resId")))
    }

    companion object {
        @JvmStatic
        fun newInstance() = ProgressDialogFragment()
    }
}
