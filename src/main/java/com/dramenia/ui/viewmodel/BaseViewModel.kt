package com.dramenia.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import u311dubc29ub110ubc29u311dub110u3090u3090ubc29.u3090ubc29u3090u3090u3090u3090ubc29ubc29.u311du3090u3090ubc29ub110ub110u3090ubc29u311d_2

open class BaseViewModel : ViewModel(), u311du3090u3090ubc29ub110ub110u3090ubc29u311d_2 {
    /**
     * Coroutines run in viewModelScope, so they are cancelled when the ViewModel is cleared.
     */
    fun launchUI(blk: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { blk() }
}
