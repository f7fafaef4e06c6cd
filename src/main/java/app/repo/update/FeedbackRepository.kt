/*
 * Passes feedback requests through to FeedbackRemoteDataSource.feedback and returns its ApiResult.
 */
package app.repo.update

import com.app.data.model.ApiResult
import com.shared.data.model.FeedbackRequest

class FeedbackRepository(
    private val feedbackRemoteDataSource: FeedbackRemoteDataSource
) {

    suspend fun feedback(feedback: FeedbackRequest): ApiResult<String> {
        val apiResult = feedbackRemoteDataSource.feedback(feedback)
        if (apiResult is ApiResult.Success) {
            // A successful result needs no extra handling here
        }
        // Success and Error results alike reach the caller unchanged.
        return apiResult
    }
}
