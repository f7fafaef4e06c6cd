/*
 * Lets view models run suspend blocks in viewModelScope, which is cancelled when the model is
 * cleared.
 */
package com.dramenia.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel : ViewModel() {
    /**
     * Returns the Job, so callers can cancel or join it.
     */
    fun launchUI(blk: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { blk() }
}
