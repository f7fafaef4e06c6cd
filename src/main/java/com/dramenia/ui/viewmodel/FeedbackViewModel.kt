package com.dramenia.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import app.repo.update.FeedbackRepository
import com.app.data.model.ApiResult
import com.common.net.model.FeedbackBean
import app.common.util.helper.MessageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeedbackViewModel(private val feedbackRepository: FeedbackRepository) : BaseViewModel() {
    val feedbackResult = MutableLiveData<String>()
    /**
     * Sends the feedback and publishes the returned data to [feedbackResult] on success; a failure
     * is shown as a toast.
     */
    fun getFeedback(bean : FeedbackBean) = launchUI {
        // The repository call runs on the IO dispatcher so the network work stays off the main
        // thread.
        val result = withContext(Dispatchers.IO){
            feedbackRepository.feedback(bean)
        }
        when(result){
            is ApiResult.Success<String> -> {
                // Assigning value directly is valid because launchUI resumes here on the main
                // dispatcher.
                feedbackResult.value = result.data
            }
            is ApiResult.Error ->{
                // The screen stays open with what was typed, so the user can send it again.
                MessageHelper.showMessage("反馈发送失败，请稍后重试")
            }
        }
    }
}
