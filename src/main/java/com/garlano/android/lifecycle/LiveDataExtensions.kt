package com.garlano.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The same object seen as read-only, so observers cannot post to it.
 */
val <T> MutableLiveData<T>.readOnly: LiveData<T>
    get() = this
