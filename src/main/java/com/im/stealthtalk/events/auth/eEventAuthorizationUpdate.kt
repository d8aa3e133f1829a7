/*
 * Event reporting authorization state, its previous value, the brute-force check result and when
 * the next attempt is allowed.
 */
package com.im.stealthtalk.events.auth

import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.events.eEvent

class eEventAuthorizationUpdate
(
    val isAuthorized: Boolean,
    val wasAuthorized: Boolean,
    val bruteForceResult: eBruteForceResult,
    val nextTryAvailableDT: Long
) : eEvent(800)
{

}
