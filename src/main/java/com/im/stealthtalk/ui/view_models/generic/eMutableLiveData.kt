package com.im.stealthtalk.ui.view_models.generic

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that can hand its current value to the observers again through Update.
 */
open class eMutableLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    /** A null start value is no value: observers are first called once a value is set. */
    constructor(value: T?) : super() {
        if (value != null) setValue(value)
    }

    /**
     * Sets the current value again, so every active observer is called with it. Main thread only.
     */
    fun Update() {
        @Suppress("UNCHECKED_CAST")
        setValue(getValue() as T)
    }
}
