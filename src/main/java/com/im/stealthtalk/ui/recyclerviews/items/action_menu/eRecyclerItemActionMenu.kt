/*
 * A plain action-menu entry holding an id, an icon resource and an optional localization token,
 * and it can be sent through a Parcel. Items report a view type that selects their holder, and the
 * Parcel read order mirrors the write order.
 */
package com.im.stealthtalk.ui.recyclerviews.items.action_menu

import android.os.Parcel
import android.os.Parcelable
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem

open class eRecyclerItemActionMenu(
    val id: Int,
    val iconResId: Int,
    val tokenName: String?
): eRecyclerItem, Parcelable {

    fun GetId(): Int
    {
        return id
    }

    override fun GetViewType(): Int
    {
        // 0 is the ordinal of SIMPLE, so base items get the plain holder; subclasses override this
        // to pick another layout.
        return 0
    }

    override fun describeContents(): Int {
       return 0
   }

   /**
    * Fields are read in the same order writeToParcel writes them (id, iconResId, tokenName);
    * changing either side alone would shift the values.
    */
   constructor(_in: Parcel) : this(
       _in.readInt(),
       _in.readInt(),
       _in.readString()
   )

   override fun writeToParcel(_dest: Parcel, flags: Int) {
       _dest.writeInt(id)
       _dest.writeInt(iconResId)
       _dest.writeString(tokenName)
   }

   companion object {

       @JvmField
       val CREATOR: Parcelable.Creator<eRecyclerItemActionMenu> = object : Parcelable.Creator<eRecyclerItemActionMenu> {

           override fun createFromParcel(_in: Parcel): eRecyclerItemActionMenu {
               return eRecyclerItemActionMenu(_in)
           }

           override fun newArray(p0: Int): Array<eRecyclerItemActionMenu?> {
               return arrayOfNulls(p0)
           }
       }
   }

}
