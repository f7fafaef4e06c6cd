/*
 * Fetches update information by passing the request to the data source and returning its ApiResult
 * unchanged, whether it is a success or an error.
 */
package app.repo.update

import com.app.data.model.ApiResult
import com.app.data.model.UpdateInfo
import com.app.data.model.UpdateRequest

class UpdateRepository(val mainDatasource: FeedbackRemoteDataSource) {
    suspend fun getUpdate(request: UpdateRequest): ApiResult<UpdateInfo> {
        val result = mainDatasource.getUpdateStatus(request)
        if (result is ApiResult.Success) {
        }
        return result
    }
}
