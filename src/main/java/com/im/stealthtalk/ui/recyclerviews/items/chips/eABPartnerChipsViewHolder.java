/*
 * View holder that shows one address-book partner as a Material Chip. Bind looks up the item's uid
 * in the address book records and shows the partner's rounded small logo and full name. It uses
 * the default avatar when there is no record or no logo. On each bind the action listener decides
 * whether the close icon shows, and a click on that icon passes the adapter position to the
 * listener.
 */
package com.im.stealthtalk.ui.recyclerviews.items.chips;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.address_book_control.eABRecord;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem;

public class eABPartnerChipsViewHolder extends eViewHolder<eABPartnerRecyclerItem, eABPartnerChipsViewHolder.eActionListener>
{
	
	private final Chip contactChipView;
	

	public eABPartnerChipsViewHolder(@NonNull View itemView, eActionListener aActionListener)
	{
		super(itemView, aActionListener);
		
		contactChipView = itemView.findViewById(R.id.contact_chip);
		contactChipView.setOnCloseIconClickListener(v ->
		{
			// NO_POSITION means the holder no longer maps to an adapter item, so such a click is
			// dropped rather than passed on.
			int adapterPosition = getAdapterPosition();
			if(adapterPosition == RecyclerView.NO_POSITION)
				return;
			
			GetActionListener().OnRemoveClick(adapterPosition);
		});
		
		// The background does not depend on the item, so it is set once here instead of on every
		// bind.
		contactChipView.setChipBackgroundColor(ContextCompat.getColorStateList(contactChipView.getContext(), R.color.background_overlay));
	}
	
	@Override
	public void Bind(eABPartnerRecyclerItem aItem)
	{
		super.Bind(aItem);
		
		// Checked on every bind, so a change in the listener's answer takes effect the next time a
		// row binds.
		contactChipView.setCloseIconVisible(GetActionListener().IsRemoveEnabled());
		
		eABRecord mABRecord = eCore.Get().AddressBookControl().Records().FindByUid(aItem.Uid());
		// If the uid has no address book record, the default avatar and no text are shown.
		if(mABRecord == null)
		{
			contactChipView.setChipIcon(ContextCompat.getDrawable(itemView.getContext(), R.drawable.default_avatar));
			// Clearing the text keeps a reused chip from showing the previous partner's name.
			contactChipView.setText("");
			return;
		}
		
		Bitmap mLogoRounded = mABRecord.LogoSmallRounded();
		if(mLogoRounded != null)
			contactChipView.setChipIcon(new BitmapDrawable(itemView.getResources(), mLogoRounded));
		else
			contactChipView.setChipIcon(ContextCompat.getDrawable(itemView.getContext(), R.drawable.default_avatar));
		
		contactChipView.setText(mABRecord.FullName());
	}
	
	
	public interface eActionListener
	{
		void OnRemoveClick(int aPosition);
		boolean IsRemoveEnabled();
	}
	
}
