/*
 * Chat list adapter that adds one footer row after all chat items. getItemCount adds one, the last
 * position reports the footer view type, and binding skips that position. It also narrows the
 * tracked first and last visible positions as holders detach, and forwards attach and detach
 * events to holders that are eChatMsgHolder.
 */
package com.im.stealthtalk.ui.recyclerviews.chat;

import com.im.stealthtalk.ui.recycler_view_generic.adapters.eRecyclerListAdapter;
import com.im.stealthtalk.ui.recycler_view_generic.eHolderCreator;
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder;
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageType;
import com.im.stealthtalk.ui.recyclerviews.chat.holders.base.eChatMsgHolder;
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem;

import java.util.List;

public class eChatRecyclerAdapter extends eRecyclerListAdapter<eChatItem>
{
	
	private boolean needAnimateNextAttachedHolders = true;
	private int firstVisibleItemPosition, lastVisibleItemPosition;
	
	
	eChatRecyclerAdapter(List<eChatItem> aChatItemList, eHolderCreator<eChatItem> aCreator)
	{
		super(aChatItemList, aCreator);
	}
	
	@Override
	public void onBindViewHolder(eViewHolder<eChatItem,?> holder, int position)
	{
		// Don't bind holder for the footer
		if(!IsPositionFooter(position))
			super.onBindViewHolder(holder, position);
	}
	
	@Override
	public int getItemCount()
	{
		// Add 1 for the footer
		return super.getItemCount() + 1;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		if(IsPositionFooter(position))
			return eChatMessageType.CHAT_TYPE_FOOTER;
		
		// Footer positions return earlier, so only chat item positions reach this lookup.
		return ItemGet(position).GetViewType();
	}
	
	private boolean IsPositionFooter(int position)
	{
		// Uses the count that includes the footer, so with 5 chat items the footer is position 5.
		return position == getItemCount() - 1;
	}
	
	@Override
	public void onViewDetachedFromWindow(eViewHolder<eChatItem,?> holder)
	{
		// A detached holder at the last tracked position lowers that bound by one; otherwise one
		// at the first tracked position raises it. At most one bound moves per detach.
		if(lastVisibleItemPosition == holder.getLayoutPosition())
			--lastVisibleItemPosition;
		else if(firstVisibleItemPosition == holder.getLayoutPosition())
			++firstVisibleItemPosition;
		
		super.onViewDetachedFromWindow(holder);
		
		if(holder instanceof eChatMsgHolder)
			((eChatMsgHolder)holder).OnViewDetachedFromWindow();
	}
	
	@Override
	public void onViewAttachedToWindow(eViewHolder<eChatItem,?> holder)
	{
		super.onViewAttachedToWindow(holder);
		
		if(holder instanceof eChatMsgHolder)
			((eChatMsgHolder)holder).OnViewAttachedToWindow();
	}

	@Override
	public void onViewRecycled(eViewHolder<eChatItem,?> holder)
	{
		super.onViewRecycled(holder);
	}
	
}
