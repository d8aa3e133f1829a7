package com.im.stealthtalk.ui.view_models.generic

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that can hand its current value to the observers again through Update.
 */
open class eMutableLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    @Suppress("UNCHECKED_CAST")
    constructor(value: T?) : super(value as T)

    /**
     * Sets the current value again, so every active observer is called with it. Main thread only.
     */
    fun Update() {
        @Suppress("UNCHECKED_CAST")
        setValue(getValue() as T)
    }
}
