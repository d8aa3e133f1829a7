/*
 * Base for share sub-operations: it holds the recipient, secure flag and self-destruct period that
 * every subclass uses when sending to one chat.
 */
package com.im.stealthtalk.api.controls.share.sub_operations

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner

abstract class eSubOperationShare(
    _owner: eOperationOwner,
    protected val recipientUidTRI: Int,
    protected val isSecure: Boolean,
    protected val selfDestructPeriod: eSelfDestructPeriod
): eOperation(_owner) {

    companion object
}
