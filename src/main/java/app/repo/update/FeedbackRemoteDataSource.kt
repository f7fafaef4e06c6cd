/*
 * Sends status and feedback requests to the update API and turns each response into an ApiResult.
 * Each request method builds a fresh UpdateApi from ApiClient(2), so no client is shared between
 * calls. The wrapper methods getUpdateStatus and feedback run those request methods through
 * NetworkUtils.safeCall, so callers should use the wrappers rather than the request methods.
 */
package app.repo.update

import app.click.NetworkUtils
import app.network.update.update.ApiClient
import app.network.update.update.UpdateApi
import com.app.data.model.ApiResult
import com.shared.data.model.FeedbackRequest
import com.shared.data.model.StatusRequest
import com.shared.data.model.UpdateStatus
import java.io.IOException

class FeedbackRemoteDataSource() {

    suspend fun updateStatus(body: StatusRequest): ApiResult<UpdateStatus> {
        val api: UpdateApi = ApiClient(2).createService()
        val response = api.updateStatus(body)
        // Only code 200 counts as success, so a 201 or 204 reply becomes an Error carrying the
        // server message.
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            ApiResult.Error(IOException("Failed to ${response.message}"))
        }
    }

    suspend fun getUpdateStatus(body: StatusRequest): ApiResult<UpdateStatus> {
        return NetworkUtils.safeCall {
            updateStatus(body)
        }

    }

    suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        val api: UpdateApi = ApiClient(2).createService()
        val response = api.requestFeedback(request)
        return if (response.code == 200) {
            ApiResult.Success(response.data)
        } else {
            // The server message is joined with no space after the prefix.
            ApiResult.Error(IOException("Failed to get feedback${response.message}"))
        }
    }

    suspend fun feedback(bean: FeedbackRequest): ApiResult<String> {
        return NetworkUtils.safeCall {
            requestFeedback(bean)
        }

    }

}
