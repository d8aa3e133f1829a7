/*
 * Extends RecyclerView's DefaultItemAnimator so each of the remove, add, move and change
 * animations can be switched off on its own. One int holds a bit for each kind, and the public
 * setters set or clear that bit. Each animate override checks its bit. If the bit is set, it runs
 * the default animation. Otherwise it reports the holder finished at once and returns false, so
 * RecyclerView is not asked to run a pending animation for it.
 */
package com.im.stealthtalk.ui.recyclerviews.animators;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.im.stealthtalk.ui.utils.eUtilsFlags;

public class eDefaultItemAnimator extends DefaultItemAnimator
{
	
	// Flags: 1 = remove, 2 = add, 4 = move, 8 = change
	private int animate = 15;
	
	public void SetAnimateRemove(boolean aFlag)
	{
		if(aFlag)
			AnimationAdd(1);
		else
			AnimationRemove(1);
	}
	
	public void SetAnimateAdd(boolean aFlag)
	{
		if(aFlag)
			AnimationAdd(2);
		else
			AnimationRemove(2);
	}
	
	public void SetAnimateMove(boolean aFlag)
	{
		if(aFlag)
			AnimationAdd(4);
		else
			AnimationRemove(4);
	}
	
	public void SetAnimateChange(boolean aFlag)
	{
		if(aFlag)
			AnimationAdd(8);
		else
			AnimationRemove(8);
	}
	
	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder)
	{
		if(CanAnimate(1))
			return super.animateRemove(holder);
		else
		{
			// Reporting the finish lets RecyclerView complete this removal even though no
			// animation runs.
			dispatchRemoveFinished(holder);
			return false;
		}
	}
	
	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder)
	{
		if(CanAnimate(2))
			return super.animateAdd(holder);
		else
		{
			dispatchAddFinished(holder);
			return false;
		}
	}
	
	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
	{
		if(CanAnimate(4))
			return super.animateMove(holder, fromX, fromY, toX, toY);
		else
		{
			dispatchMoveFinished(holder);
			return false;
		}
	}
	
	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop)
	{
		if(CanAnimate(8))
			return super.animateChange(oldHolder, newHolder, fromLeft, fromTop, toLeft, toTop);
		else
		{
			// One holder is reported once. With two holders, the new one is finished with oldItem
			// false and the old one with oldItem true.
			if(oldHolder == newHolder)
				dispatchChangeFinished(newHolder, false);
			else
			{
				dispatchChangeFinished(newHolder, false);
				dispatchChangeFinished(oldHolder, true);
			}
				
			return false;
		}
	}
	
	
	private boolean CanAnimate(int aFlag)
	{
		return eUtilsFlags.Has(animate, aFlag);
	}
	
	private void AnimationAdd(int aFlag)
	{
		// OR-ing in a bit that is already set leaves the value unchanged.
		animate |= aFlag;
	}
	
	private void AnimationRemove(int aFlag)
	{
		animate = eUtilsFlags.Remove(animate, aFlag);
	}
	
}
