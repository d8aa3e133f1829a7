package com.im.stealthtalk.ui.recyclerviews.drawer_accounts

/**
 * The "create new account" row of the accounts lists; it carries no account.
 */
class eDrawerAccountItemAdd : eDrawerAccountItem("", null, null, null, false)
{
    /**
     * Type 1 is the add row in eRecyclerViewDrawerAccounts.
     */
    override fun GetViewType(): Int
    {
        return 1
    }

    companion object
}
