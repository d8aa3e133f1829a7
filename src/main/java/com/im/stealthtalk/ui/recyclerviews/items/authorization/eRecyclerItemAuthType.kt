/*
 * Wraps an authorization type for the list adapter, exposing the type and its localized name, and
 * always reports view type 0 so every row uses one layout.
 */
package com.im.stealthtalk.ui.recyclerviews.items.authorization

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

class eRecyclerItemAuthType(authType: eAuthType) : eRecyclerItem {
    // Properties
    private val authType: eAuthType

    fun Lcz(): String {
        return authType.Lcz()
    }

    fun AuthType(): eAuthType {
        return authType
    }

    override fun GetViewType(): Int {
        return 0
    }

    init {
        // Create
        this.authType = authType
    }
}
