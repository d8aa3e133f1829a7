/*
 * Item animator that slides removed rows up by their own height while fading them out, and slides
 * added rows down from one height above while fading them in, using the interpolator passed to the
 * constructor.
 */
package com.im.stealthtalk.ui.recyclerviews.animators;

import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class eSlideInDownAnimator extends eBaseItemAnimator
{
	
	private final Interpolator interpolator;
	

	public eSlideInDownAnimator(Interpolator aInterpolator)
	{
		interpolator = aInterpolator;
	}


	@Override
	protected void animateRemoveImpl(final RecyclerView.ViewHolder holder)
	{
		ViewCompat.animate(holder.itemView)
			.translationY(-holder.itemView.getHeight())
			.alpha(0).setDuration(getRemoveDuration())
			.setInterpolator(interpolator)
			.start();
	}
	
	@Override
	protected void preAnimateAddImpl(RecyclerView.ViewHolder holder)
	{
		// Sets the start pose before animateAddImpl runs. A 120-pixel row starts at translationY
		// -120 and alpha 0, then animates to 0 and 1.
		holder.itemView.setTranslationY(-holder.itemView.getHeight());
		holder.itemView.setAlpha(0);
	}
	
	@Override
	protected void animateAddImpl(final RecyclerView.ViewHolder holder)
	{
		ViewCompat.animate(holder.itemView)
			.translationY(0).alpha(1)
			.setDuration(getAddDuration())
			.setInterpolator(interpolator)
			.setListener(new DefaultAddVpaListener(holder)).start();
	}
}
