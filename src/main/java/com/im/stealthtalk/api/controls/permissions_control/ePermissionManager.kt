/*
 * Keeps at most one permission check running per ePermission and passes its outcome to every
 * listener that asked. Both sparse arrays are keyed by the enum ordinal: one holds a listener list
 * per value, the other holds the live check, if any. The registered activity, dialog answers and
 * system request results are forwarded to the matching check. When a check completes or fails, all
 * its listeners get true or false, the list is cleared and the check is removed, so the next Check
 * starts afresh.
 */
package com.im.stealthtalk.api.controls.permissions_control

import android.app.Activity
import android.util.SparseArray
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.ui.activities.eActivity
import java.lang.ref.WeakReference
import java.util.LinkedList

class ePermissionManager : eOperationOwner {

    companion object {
        private const val TAG = "ePermissionChecker_r"
    }

    private var registeredActivityRef : WeakReference<eActivity<*>>? = null

    /**
     * Filled in init with an empty list for every ordinal, so get returns a list for any valid
     * permission.
     */
    private val listeners = SparseArray<LinkedList<ePermissionCheckListener>>(ePermission.values().size)
    private val operations = SparseArray<eOperationPermissionCheck>()

    init {
        for (i in 0 until ePermission.values().size) {
            listeners.put(i, LinkedList())
        }
    }

    fun RegisterActivity(_activity: eActivity<*>) {
        // A finishing activity is ignored, and the earlier registration stays in place.
        if(_activity.isFinishing) return

        eLog.DEBUG(TAG, "[RegisterActivity]")
        registeredActivityRef?.clear()
        registeredActivityRef = WeakReference<eActivity<*>>(_activity)
        for(operationKey in 0 until operations.size()) {
            operations.valueAt(operationKey).ActivityAppear(_activity)
        }
    }

    fun UnregisterActivity(_activity: Activity) {
        eLog.DEBUG(TAG, "[UnregisterActivity]")
        // Only the currently registered activity detaches the checks; a late unregister from an
        // older activity leaves the newer one in place.
        if(_activity == registeredActivityRef?.get()) {
            registeredActivityRef?.clear()
            registeredActivityRef = null
            for (operationKey in 0 until operations.size()) {
                operations.valueAt(operationKey).ActivityDisappear()
            }
        }
    }

    fun Check(_permission: ePermission, _listener: ePermissionCheckListener) {
        eLog.DEBUG(TAG, "[Check] ${_permission.name}")
        listeners.get(_permission.ordinal).add(_listener)
        var operationCheck : eOperationPermissionCheck? = operations.get(_permission.ordinal)
        // A second Check for a permission already in progress only adds its listener and shares
        // the running check's result.
        if(operationCheck == null) {
            operationCheck = eOperationPermissionCheck(this, _permission)

            // The activity is handed over before Start, so the first UI steps can run at once
            // instead of waiting for RegisterActivity.
            registeredActivityRef?.get()?.let {
                operationCheck.ActivityAppear(it)
            }

            // Stored before Start, so a check that finishes inside Start can still be found and
            // removed by OnOperationComplete or OnOperationFail.
            operations.put(_permission.ordinal, operationCheck)
            operationCheck.Start()
        }
    }

    fun OnPermissionExplanationResult(_permission: ePermission, isAllowed: Boolean) {
        val operationCheck : eOperationPermissionCheck? = operations.get(_permission.ordinal)
        operationCheck?.OnExplanationResult(isAllowed)
    }

    fun OnUserPermissionRequestResult(requestCode: Int) {
        eLog.DEBUG(TAG, "[OnUserPermissionRequestResult]")
        // Request codes are permission ordinals; for example, with three enum values, codes -1 and
        // 3 are dropped.
        if (requestCode < 0 || requestCode >= ePermission.values().size) return
        val check = operations.get(requestCode)
        check?.OnSystemRequestComplete()
    }

    fun OnUserSettingsRequestResult(_permission: ePermission, isAllowed : Boolean) {
        val operationCheck : eOperationPermissionCheck? = operations.get(_permission.ordinal)
        operationCheck?.OnUserSettingsRequestResult(isAllowed)
    }

    override fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationComplete]")
        // Every operation owned by this manager is created in Check as an
        // eOperationPermissionCheck.
        val operationCheck = _operation as eOperationPermissionCheck
        listeners.get(operationCheck.permission.ordinal)
            .forEach { it.OnPermissionCheckResult(operationCheck.permission, true) }
        listeners.get(operationCheck.permission.ordinal).clear()
        operations.remove(operationCheck.permission.ordinal)
    }

    override fun OnOperationFail(_operation: eOperation) {
        eLog.DEBUG(TAG, "[OnOperationFail]")
        val operationCheck = _operation as eOperationPermissionCheck
        listeners.get(operationCheck.permission.ordinal)
            .forEach { it.OnPermissionCheckResult(operationCheck.permission, false) }
        listeners.get(operationCheck.permission.ordinal).clear()
        operations.remove(operationCheck.permission.ordinal)
    }
}
