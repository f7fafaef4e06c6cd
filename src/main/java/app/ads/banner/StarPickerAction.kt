/*
 * Runs as a banner callback and starts GSFDSHBY from the listener's fragment.
 */
package app.ads.banner

import android.content.Intent
import com.melvavex.vnxmkd.trusijd.hgfuis.GSFDSHBY

class StarPickerAction(private val listener: StarSignPickListener): () -> Unit {
    override fun invoke() {
        val fragment = listener.fragment
        // The result comes back to this fragment under request code 999.
        fragment.startActivityForResult(Intent(fragment.requireContext(), GSFDSHBY::class.java), 999)
    }
}
