/*
 * Checks and submits one feedback entry, then closes when the view model reports a result.
 */
package com.app.main.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.Observer
import com.common.net.model.FeedbackBean
import com.dramenia.ui.viewmodel.FeedbackViewModel
import com.telderix.app.ui.base.BaseViewModelActivity
import com.zz.callshow.fireglare.R
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Feedback form: the text and an optional contact go to the server through FeedbackViewModel; the
 * screen thanks the user and closes once the server has answered.
 */
class FeedbackActivity : BaseViewModelActivity<FeedbackViewModel>() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_feedback_submit).setOnClickListener {
            // Text that is only whitespace trims to empty, so it is rejected with a toast and
            // nothing is sent.
            val content = findViewById<EditText>(R.id.et_feedback_content).text.toString().trim()
            if (content.isEmpty()) {
                Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val bean = FeedbackBean()
            bean.content = content
            // The contact is optional. It is sent trimmed even when empty.
            bean.contact = findViewById<EditText>(R.id.et_feedback_contact).text.toString().trim()
            mViewModel.getFeedback(bean)
        }
    }

    override fun initListeners() {}

    /**
     * The view model is resolved through Koin, with no qualifier and no parameters.
     */
    override fun createViewModel(): FeedbackViewModel = getViewModel(FeedbackViewModel::class, null, null)

    override fun observeViewModel() {
        // The emitted value is not inspected. Each emission shows the thanks toast and finishes
        // the screen.
        mViewModel.feedbackResult.observe(this, Observer {
            Toast.makeText(this, R.string.feedback_sent, Toast.LENGTH_SHORT).show()
            finish()
        })
    }
}
