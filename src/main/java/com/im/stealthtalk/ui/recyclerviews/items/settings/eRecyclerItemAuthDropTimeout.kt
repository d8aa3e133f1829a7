/*
 * Wraps an eAuthDropTimeout as a simple recycler item of view type 1, showing its Lcz() text and
 * returning the wrapped value to callers.
 */
package com.im.stealthtalk.ui.recyclerviews.items.settings

import com.im.stealthtalk.api.controls.settings_control.enums.eAuthDropTimeout
import com.im.stealthtalk.ui.recycler_view_generic.eSimpleRecyclerItem

class eRecyclerItemAuthDropTimeout(private val authDropTimeOut: eAuthDropTimeout)
    :
    eSimpleRecyclerItem
{
    override fun GetViewType(): Int =
        1

    override fun GetContent(): String {
        return authDropTimeOut.Lcz()
    }

    fun AuthDropTimeout(): eAuthDropTimeout = authDropTimeOut
}
