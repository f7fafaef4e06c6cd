package com.app.data.model

/** Outcome of a network call: the data, or the exception that ended it. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    /**
     * Nothing as the type lets one Error fit any ApiResult<T>.
     */
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
