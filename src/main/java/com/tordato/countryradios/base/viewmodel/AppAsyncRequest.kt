package com.tordato.countryradios.base.viewmodel

/**
 * The state of a request made for the UI.
 */
sealed class AppAsyncRequest<out T> {
    object Loading : AppAsyncRequest<Nothing>()
    data class Success<out T>(val value: T) : AppAsyncRequest<T>()
    data class Failed(val e: Exception) : AppAsyncRequest<Nothing>()
}
