/*
 * Starts AgreementActivity with url, title and type as extras under those same key names. A null
 * url or title is stored as null.
 */
package app.web

import android.content.Context
import android.content.Intent
import com.melvavex.vnxmkd.trusijd.agreement.AgreementActivity

object WebLauncher {
    fun open(context: Context, url: String?, title: String?, type: Int) {
        val intent = Intent().apply {
            putExtra("url", url)
            putExtra("title", title)
            putExtra("type", type)
            setClass(context, AgreementActivity::class.java)
        }
        context.startActivity(intent)
    }
}
