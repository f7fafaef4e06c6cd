package com.dramenia.ui.viewmodel

import com.service.api.model.UpdateRequest
import com.app.data.model.ApiResult
import com.service.api.model.UpdateInfo

import app.repo.update.UpdateRepository

import u311dubc29ub110ubc29u311dub110u3090u3090ubc29.u3090ubc29u3090u3090u3090u3090ubc29ubc29.u3090ub110u3090u3090

import common.util.ui.toast.VideoTitleAdapter

import ubc29ub110u311du311du3090.ub110ub110u311dubc29ubc29ub110.u3090u311dub110u3090ubc29u311d_2

import ubc29ub110u311du311du3090.ub110ub110u311dubc29ubc29ub110.u311dub110u311dub110ub110

/**
 * 检查应用更新，有新版本时发布到 mainUpdate
 */
class UpdateChecker(private val repository: UpdateRepository) : BaseViewModel() {

    val mainUpdate = u3090ub110u3090u3090<UpdateInfo>()

    fun getMainUpdate(body: UpdateRequest) = launchUI {
        val context = u311dub110u311dub110ub110.ㄝ방널널ゐㄝゐ널()

        // The repository call runs inside the wrapper together with the context obtained just
        // above.
        when (val res = u3090u311dub110u3090ubc29u311d_2.ㄝ방널방ㄝ널ゐゐ방(context) { repository.getUpdate(body) }) {
            is ApiResult.Success -> {
                // mainUpdate only receives data from a Success result, and nothing is published
                // otherwise.
                mainUpdate.ㄝゐゐ방널널ゐ방ㄝ(res.data)
            }
            else -> {
                // Every result other than Success lands here, so the same up-to-date message is
                // shown whether the server reported no update or the request did not succeed.
                VideoTitleAdapter.show("您已是最新版本")
            }
        }
    }
}
