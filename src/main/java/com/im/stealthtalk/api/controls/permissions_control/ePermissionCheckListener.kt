package com.im.stealthtalk.api.controls.permissions_control

/**
 * Receives the outcome of ePermissionManager.Check for one permission.
 */
interface ePermissionCheckListener {
    fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean)
}
