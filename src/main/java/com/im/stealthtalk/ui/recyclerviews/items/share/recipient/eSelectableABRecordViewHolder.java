/*
 * Binds one selectable address-book row: Bind looks the item's uid up in the shared address book,
 * fills the name, status and contact view, and restores the check mark, while a click toggles that
 * mark. The selection is held by the action listener and keyed by adapter position, not by the
 * holder, so a recycled holder redraws the state of whichever position it now shows.
 */
package com.im.stealthtalk.ui.recyclerviews.items.share.recipient;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.address_book_control.eABRecord;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewDefault;
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem;
import com.im.stealthtalk.ui.utils.eUtilsContact;

public class eSelectableABRecordViewHolder extends eViewHolder<eABPartnerRecyclerItem, eSelectableABRecordViewHolder.eActionListener>
{
    /*Private members*/
    private final eContactViewDefault contactView;
    private final TextView name;
    private final TextView status;

    /********************************************************
     *          Constructors/deconstructors
     *******************************************************/

    public eSelectableABRecordViewHolder(View view, eActionListener actionListener)
    {
        super(view, actionListener);

        contactView = view.findViewById(R.id.list_item_photo);
        name = view.findViewById(R.id.list_item_name);
        status = view.findViewById(R.id.list_item_status);

        itemView.setOnClickListener(_v ->
        {
            int position = getAdapterPosition();

            // -1: holder has no adapter position
            if(position == RecyclerView.NO_POSITION) return;

            // Toggle must flip the stored selection and return the new value, which is drawn at
            // once with true as the second argument, whereas Bind passes false.
            contactView.Check(GetActionListener().Toggle(position), true);
        });
    }

    /********************************************************
     *                  Public methods
     *******************************************************/
    @Override
    public void Bind(eABPartnerRecyclerItem item)
    {
        // The record is resolved on every bind from the global address book instead of being
        // cached in the item, so the row shows the record's current data.
        eABRecord record = eCore.Get().AddressBookControl().Records().FindByUid(item.Uid());
        // When the uid has no record, the views are cleared so a recycled row shows nothing stale.
        if(record == null)
        {
            name.setText(null);
            status.setText(null);
            // INVISIBLE rather than GONE keeps the photo's layout space, so the text views do not
            // shift.
            contactView.setVisibility(View.INVISIBLE);
            return;
        }

        contactView.setVisibility(View.VISIBLE);
        name.setText(record.FullName());
        status.setText(eUtilsContact.StateToString(record.VerificationType(), record.IsAuthorized()));
        contactView.Update(record);
        contactView.Check(GetActionListener().IsChecked(getAdapterPosition()), false);
    }

    public interface eActionListener
    {
        boolean Toggle(int position);
        boolean IsChecked(int position);
    }
}
