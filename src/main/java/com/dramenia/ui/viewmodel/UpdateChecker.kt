/*
 * Fetches update info from the repository on the IO dispatcher, then publishes a successful result
 * through mainUpdate or otherwise shows a message.
 */
package com.dramenia.ui.viewmodel

import com.service.api.model.UpdateRequest
import com.app.data.model.ApiResult
import com.service.api.model.UpdateInfo

import app.repo.update.UpdateRepository

import androidx.lifecycle.MutableLiveData

import app.common.util.helper.MessageHelper

import kotlinx.coroutines.withContext

import kotlinx.coroutines.Dispatchers

/**
 * 检查应用更新，有新版本时发布到 mainUpdate
 */
class UpdateChecker(private val repository: UpdateRepository) : BaseViewModel() {

    /**
     * Holds the latest successful update result, and any other outcome leaves its previous value
     * unchanged.
     */
    val mainUpdate = MutableLiveData<UpdateInfo>()

    fun getMainUpdate(body: UpdateRequest) = launchUI {
        val context = Dispatchers.IO

        // The repository call runs inside withContext together with the context obtained just
        // above.
        when (val res = withContext(context) { repository.getUpdate(body) }) {
            is ApiResult.Success -> {
                mainUpdate.value = res.data
            }
            else -> {
                // Every non-success result, errors included, reaches this branch and shows the
                // already-latest-version message.
                MessageHelper.showMessage("您已是最新版本")
            }
        }
    }
}
