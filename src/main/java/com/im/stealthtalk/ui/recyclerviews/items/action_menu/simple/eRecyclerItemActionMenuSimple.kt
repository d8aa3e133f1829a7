package com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple

import android.os.Parcel
import android.os.Parcelable

import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerItemActionMenu

/**
 * Plain action of a bottom sheet menu. It has its own CREATOR, so it comes back from a bundle as
 * this class.
 */
class eRecyclerItemActionMenuSimple(
    id: Int,
    iconResId: Int,
    tokenName: String?
) : eRecyclerItemActionMenu(id, iconResId, tokenName)
{
    /**
     * Reads the fields in the order the base class writes them.
     */
    constructor(_in: Parcel) : this(_in.readInt(), _in.readInt(), _in.readString())

    companion object
    {
        @JvmField
        val CREATOR: Parcelable.Creator<eRecyclerItemActionMenuSimple> = object : Parcelable.Creator<eRecyclerItemActionMenuSimple>
        {
            override fun createFromParcel(_in: Parcel): eRecyclerItemActionMenuSimple
            {
                return eRecyclerItemActionMenuSimple(_in)
            }

            override fun newArray(_size: Int): Array<eRecyclerItemActionMenuSimple?>
            {
                return arrayOfNulls(_size)
            }
        }
    }
}
