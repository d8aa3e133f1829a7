/*
 * Base class for long-running operations that receive router events while active and report their
 * outcome to an owner. Start registers the operation with eEventRouter. A subclass handles events
 * in OnEvent and ends by calling OnComplete, or fails through Stop or OnFail. Each ending
 * unregisters it and posts the owner callback to the UI thread.
 */
package com.im.stealthtalk.api.types.operation

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.eUtilsUiThread

abstract class eOperation
(
    private val owner: eOperationOwner
): eEventListener
{
    // PROPERTIES -----------------------------------------------------------------------------------
    var isCompleted = false
        private set;

    var isStopped = false
        private set;

    // OVERRIDE ---------------------------------------------------------------------------------------
    open fun Start(): Boolean {
        eEventRouter.Register(this);
        return true;
    }

    open fun Stop() {
        // Only the first Stop before completion fails the operation; later calls, or calls after
        // OnComplete, do nothing.
        if (!isCompleted && !isStopped) {
            isStopped = true;
            OnFail();
        }
    }

    open override fun OnEvent(_event: eEvent) {}

    open fun OnJNIEventHandle(_event: eJNIEvent) {

    }

    protected fun OnComplete() {
        // After Stop the owner has already been told of failure, so completion is ignored.
        if (isStopped) {
            return;
        }

        eEventRouter.Unregister(this);

        isCompleted = true;

        eUtilsUiThread.Post {
            val tag = this.javaClass.simpleName;
            eLog.DEBUG(tag, "[OnComplete]");
            owner.OnOperationComplete(this);
        }
    }

    protected fun OnFail() {
        eEventRouter.Unregister(this);

        eUtilsUiThread.Post {
            owner.OnOperationFail(this);
        }
    }

    fun IsStopped(): Boolean {
        return isStopped;
    }

    // PROTECTED -----------------------------------------------------------------------------------
    protected fun Owner(): eOperationOwner {
        return owner;
    }

    inline fun<reified eOperationType: eOperation> Cast(): eOperationType {
        return this as eOperationType;
    }
}
