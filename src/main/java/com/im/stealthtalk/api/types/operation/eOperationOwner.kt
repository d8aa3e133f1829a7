package com.im.stealthtalk.api.types.operation

/**
 * Receives the outcome of the operations it started; eOperation calls it on the UI thread.
 */
interface eOperationOwner {
    fun OnOperationComplete(_operation: eOperation)

    fun OnOperationFail(_operation: eOperation)
}
