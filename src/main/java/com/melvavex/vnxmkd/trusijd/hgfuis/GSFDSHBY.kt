package com.melvavex.vnxmkd.trusijd.hgfuis

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.banner.StarSignAdapter
import app.common.util.helper.Prefs
import app.data.source.local.star.repo.StarRepository
import com.telderix.app.ui.base.BaseActivity
import com.zz.callshow.fireglare.R

/**
 * Star-sign list: the tapped sign is stored 1-based as "star_position" and the page closes, so the
 * star page (request 999) reloads for it.
 */
class GSFDSHBY : BaseActivity() {

    private val adapter = StarSignAdapter()

    override fun getLayoutId(): Int = R.layout.activity_star_sele

    override fun initViews(savedInstanceState: Bundle?) {
        val list = findViewById<RecyclerView>(R.id.rv_star_select)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setList(StarRepository.list)
    }

    override fun initListeners() {
        adapter.setOnItemClickListener { _, _, position ->
            Prefs.put("star_position", position + 1)
            // RESULT_OK tells the caller a sign was chosen. Leaving with back gives
            // RESULT_CANCELED and leaves star_position unchanged.
            setResult(RESULT_OK)
            finish()
        }
    }
}
