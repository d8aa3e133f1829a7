/*
 * Runs row animations for a RecyclerView and leaves only how a row enters and leaves to
 * subclasses. Each animate call first ends whatever the holder still has in progress, then queues
 * it. runPendingAnimations turns the queues into batches: removals start at once, while moves,
 * changes and additions wait out delays. Running holders are tracked in the four *Animations
 * lists. Every finish is reported per holder, and as soon as isRunning sees every list empty, the
 * whole pass is reported finished. EndAnimation and endAnimations cut this short for one holder or
 * for all, putting views back to alpha 1 with no translation.
 */
package com.im.stealthtalk.ui.recyclerviews.animators;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose subclasses only describe how a row is added and removed. Moves slide rows to
 * their new place and changes cross-fade the old and new holders, as in DefaultItemAnimator.
 */
public abstract class eBaseItemAnimator extends SimpleItemAnimator
{
	/**
	 * Filled by the animate calls of one layout pass and emptied by runPendingAnimations.
	 */
	private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
	private final ArrayList<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
	private final ArrayList<eMoveInfo> pendingMoves = new ArrayList<>();
	private final ArrayList<eChangeInfo> pendingChanges = new ArrayList<>();

	/**
	 * Batches waiting out their delay; a batch leaves here either when its runnable starts it or
	 * when it is ended early.
	 */
	private final ArrayList<ArrayList<RecyclerView.ViewHolder>> additionsList = new ArrayList<>();
	private final ArrayList<ArrayList<eMoveInfo>> movesList = new ArrayList<>();
	private final ArrayList<ArrayList<eChangeInfo>> changesList = new ArrayList<>();

	/**
	 * Holders whose animation has started and has not yet reported its end.
	 */
	private final ArrayList<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
	private final ArrayList<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();
	private final ArrayList<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
	private final ArrayList<RecyclerView.ViewHolder> changeAnimations = new ArrayList<>();

	private static class eMoveInfo
	{
		final RecyclerView.ViewHolder holder;
		final int fromX, fromY, toX, toY;

		eMoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
		{
			this.holder = holder;
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}
	}

	private static class eChangeInfo
	{
		/**
		 * Not final because each side is nulled once it is ended; an info with both sides null is
		 * finished.
		 */
		RecyclerView.ViewHolder oldHolder, newHolder;
		final int fromX, fromY, toX, toY;

		eChangeInfo(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY)
		{
			this.oldHolder = oldHolder;
			this.newHolder = newHolder;
			this.fromX = fromX;
			this.fromY = fromY;
			this.toX = toX;
			this.toY = toY;
		}
	}

	// SUBCLASS HOOKS

	/**
	 * Starts the removal animation. The base has already set a listener that reports the end; a
	 * subclass that sets its own must use DefaultRemoveVpaListener.
	 */
	protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

	/** Puts an added row into the state its add animation starts from. */
	protected void preAnimateAddImpl(RecyclerView.ViewHolder holder)
	{
	}

	/** Starts the add animation; it must end with DefaultAddVpaListener (set by the base too). */
	protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

	// SimpleItemAnimator

	@Override
	public boolean animateRemove(RecyclerView.ViewHolder holder)
	{
		// Ending first reports any earlier animation of this holder as finished and can leave its
		// view at rest.
		EndAnimation(holder);
		pendingRemovals.add(holder);
		return true;
	}

	@Override
	public boolean animateAdd(RecyclerView.ViewHolder holder)
	{
		EndAnimation(holder);
		// The start state is set after EndAnimation, since its reset to alpha 1 and no translation
		// would otherwise undo it.
		preAnimateAddImpl(holder);
		pendingAdditions.add(holder);
		return true;
	}

	@Override
	public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY)
	{
		final View view = holder.itemView;
		// Adds the current offset so a row caught mid-animation starts from where it is drawn:
		// fromY 100 with translationY -30 becomes 70.
		fromX += (int) view.getTranslationX();
		fromY += (int) view.getTranslationY();
		EndAnimation(holder);
		int deltaX = toX - fromX;
		int deltaY = toY - fromY;
		// Nothing to move, so the move is reported finished at once; false tells RecyclerView that
		// no runPendingAnimations call is needed for it.
		if (deltaX == 0 && deltaY == 0)
		{
			dispatchMoveFinished(holder);
			return false;
		}
		// The view is shifted back to its old place after layout, and the animation later returns
		// the translation to 0: moving from 70 to 200 sets translationY to -130.
		if (deltaX != 0) view.setTranslationX(-deltaX);
		if (deltaY != 0) view.setTranslationY(-deltaY);
		pendingMoves.add(new eMoveInfo(holder, fromX, fromY, toX, toY));
		return true;
	}

	@Override
	public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY)
	{
		// A change that reuses the same holder is animated as a plain move.
		if (oldHolder == newHolder)
			return animateMove(oldHolder, fromX, fromY, toX, toY);

		// The old row's offset and alpha are saved before EndAnimation resets them and are then
		// put back, so the cross-fade starts from what is on screen.
		final float prevTranslationX = oldHolder.itemView.getTranslationX();
		final float prevTranslationY = oldHolder.itemView.getTranslationY();
		final float prevAlpha = oldHolder.itemView.getAlpha();
		EndAnimation(oldHolder);
		oldHolder.itemView.setTranslationX(prevTranslationX);
		oldHolder.itemView.setTranslationY(prevTranslationY);
		oldHolder.itemView.setAlpha(prevAlpha);
		if (newHolder != null)
		{
			EndAnimation(newHolder);
			// The new row starts transparent, at the place where the old one is drawn: fromY 100,
			// toY 160 and no earlier offset give translationY -60.
			newHolder.itemView.setTranslationX(-(int) (toX - fromX - prevTranslationX));
			newHolder.itemView.setTranslationY(-(int) (toY - fromY - prevTranslationY));
			newHolder.itemView.setAlpha(0);
		}
		pendingChanges.add(new eChangeInfo(oldHolder, newHolder, fromX, fromY, toX, toY));
		return true;
	}

	/**
	 * Removals run first; moves and changes start once they are done, and additions after those.
	 */
	@Override
	public void runPendingAnimations()
	{
		final boolean removalsPending = !pendingRemovals.isEmpty();
		final boolean movesPending = !pendingMoves.isEmpty();
		final boolean changesPending = !pendingChanges.isEmpty();
		final boolean additionsPending = !pendingAdditions.isEmpty();
		if (!removalsPending && !movesPending && !additionsPending && !changesPending)
			return;

		for (RecyclerView.ViewHolder holder : pendingRemovals)
			DoAnimateRemove(holder);
		pendingRemovals.clear();

		// With no removals, moves and changes start at once, and additions wait only for those.
		final long removeDuration = removalsPending ? getRemoveDuration() : 0;

		if (movesPending)
		{
			// Copied and then cleared, so animate calls made during the delay fill a fresh queue.
			final ArrayList<eMoveInfo> moves = new ArrayList<>(pendingMoves);
			movesList.add(moves);
			pendingMoves.clear();
			Runnable mover = () -> {
				// False when the batch was already ended early, so it is not animated.
				if (movesList.remove(moves))
				{
					for (eMoveInfo info : moves)
						AnimateMoveImpl(info);
				}
			};
			// The delay is posted on the first row's view; the batch cannot be empty here.
			if (removalsPending)
				ViewCompat.postOnAnimationDelayed(moves.get(0).holder.itemView, mover, removeDuration);
			else
				mover.run();
		}

		if (changesPending)
		{
			final ArrayList<eChangeInfo> changes = new ArrayList<>(pendingChanges);
			changesList.add(changes);
			pendingChanges.clear();
			Runnable changer = () -> {
				if (changesList.remove(changes))
				{
					for (eChangeInfo info : changes)
						AnimateChangeImpl(info);
				}
			};
			if (removalsPending)
				ViewCompat.postOnAnimationDelayed(changes.get(0).oldHolder.itemView, changer, removeDuration);
			else
				changer.run();
		}

		if (additionsPending)
		{
			final ArrayList<RecyclerView.ViewHolder> additions = new ArrayList<>(pendingAdditions);
			additionsList.add(additions);
			pendingAdditions.clear();
			Runnable adder = () -> {
				if (additionsList.remove(additions))
				{
					for (RecyclerView.ViewHolder holder : additions)
						DoAnimateAdd(holder);
				}
			};
			// Additions wait for the removals plus the longer of moves and changes: removals of
			// 120 ms, moves of 250 ms and no changes give 370 ms.
			if (removalsPending || movesPending || changesPending)
			{
				long moveDuration = movesPending ? getMoveDuration() : 0;
				long changeDuration = changesPending ? getChangeDuration() : 0;
				long totalDelay = removeDuration + Math.max(moveDuration, changeDuration);
				ViewCompat.postOnAnimationDelayed(additions.get(0).itemView, adder, totalDelay);
			}
			else
				adder.run();
		}
	}

	@Override
	public void endAnimation(@NonNull RecyclerView.ViewHolder item)
	{
		EndAnimation(item);
		// After one holder is ended, the pass is reported finished if nothing else remains.
		DispatchFinishedWhenDone();
	}

	@Override
	public boolean isRunning()
	{
		// True while anything is queued, waiting in a batch or running.
		return !pendingAdditions.isEmpty() || !pendingChanges.isEmpty() || !pendingMoves.isEmpty()
				|| !pendingRemovals.isEmpty() || !moveAnimations.isEmpty() || !removeAnimations.isEmpty()
				|| !addAnimations.isEmpty() || !changeAnimations.isEmpty() || !movesList.isEmpty()
				|| !additionsList.isEmpty() || !changesList.isEmpty();
	}

	@Override
	public void endAnimations()
	{
		// Queued and batched work is finished directly here, because no listener is attached to it
		// yet.
		for (int i = pendingMoves.size() - 1; i >= 0; i--)
		{
			eMoveInfo info = pendingMoves.remove(i);
			ResetView(info.holder.itemView);
			dispatchMoveFinished(info.holder);
		}
		for (int i = pendingRemovals.size() - 1; i >= 0; i--)
			dispatchRemoveFinished(pendingRemovals.remove(i));
		for (int i = pendingAdditions.size() - 1; i >= 0; i--)
		{
			RecyclerView.ViewHolder holder = pendingAdditions.remove(i);
			ResetView(holder.itemView);
			dispatchAddFinished(holder);
		}
		for (int i = pendingChanges.size() - 1; i >= 0; i--)
			EndChangeAnimationIfNecessary(pendingChanges.remove(i));

		for (int i = movesList.size() - 1; i >= 0; i--)
		{
			for (eMoveInfo info : movesList.remove(i))
			{
				ResetView(info.holder.itemView);
				dispatchMoveFinished(info.holder);
			}
		}
		for (int i = additionsList.size() - 1; i >= 0; i--)
		{
			for (RecyclerView.ViewHolder holder : additionsList.remove(i))
			{
				ResetView(holder.itemView);
				dispatchAddFinished(holder);
			}
		}
		for (int i = changesList.size() - 1; i >= 0; i--)
		{
			for (eChangeInfo info : changesList.remove(i))
				EndChangeAnimationIfNecessary(info);
		}

		// Cancelling a running animation calls its listener, which dispatches the finish.
		CancelAll(removeAnimations);
		CancelAll(moveAnimations);
		CancelAll(addAnimations);
		CancelAll(changeAnimations);

		// Reported even when nothing was running.
		dispatchAnimationsFinished();
	}

	@Override
	public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @NonNull List<Object> payloads)
	{
		// With payloads the same holder is kept, so animateChange takes its move path instead of
		// cross-fading two holders.
		return !payloads.isEmpty() || super.canReuseUpdatedViewHolder(viewHolder, payloads);
	}

	// LISTENERS

	/** Ends an add or remove animation: restores the row and reports the step as finished. */
	private class eEndVpaListener implements ViewPropertyAnimatorListener
	{
		private final RecyclerView.ViewHolder holder;
		private final boolean isRemove;

		eEndVpaListener(final RecyclerView.ViewHolder holder, final boolean isRemove)
		{
			this.holder = holder;
			this.isRemove = isRemove;
		}

		@Override
		public void onAnimationStart(@NonNull View view)
		{
			if (isRemove) dispatchRemoveStarting(holder);
			else dispatchAddStarting(holder);
		}

		@Override
		public void onAnimationCancel(@NonNull View view)
		{
			// A cancel only resets the view; reporting the finish is left to onAnimationEnd.
			ResetView(view);
		}

		@Override
		public void onAnimationEnd(@NonNull View view)
		{
			ResetView(view);
			// The view's animator is shared between animations, so the listener is cleared before
			// it can fire for a later one.
			ViewCompat.animate(view).setListener(null);
			if (isRemove)
			{
				removeAnimations.remove(holder);
				dispatchRemoveFinished(holder);
			}
			else
			{
				addAnimations.remove(holder);
				dispatchAddFinished(holder);
			}
			DispatchFinishedWhenDone();
		}
	}

	/**
	 * Subclasses hand these to their own setListener so that their animation still reports its
	 * end.
	 */
	protected class DefaultAddVpaListener extends eEndVpaListener
	{
		public DefaultAddVpaListener(final RecyclerView.ViewHolder holder)
		{
			super(holder, false);
		}
	}

	protected class DefaultRemoveVpaListener extends eEndVpaListener
	{
		public DefaultRemoveVpaListener(final RecyclerView.ViewHolder holder)
		{
			super(holder, true);
		}
	}

	// INTERNAL

	private void DoAnimateRemove(RecyclerView.ViewHolder holder)
	{
		// Tracked before starting, so isRunning already counts it.
		removeAnimations.add(holder);
		// The animator of a view is shared, so the listener set here stays for the subclass's
		// animation unless it sets its own.
		ViewCompat.animate(holder.itemView).setListener(new DefaultRemoveVpaListener(holder));
		animateRemoveImpl(holder);
	}

	private void DoAnimateAdd(RecyclerView.ViewHolder holder)
	{
		addAnimations.add(holder);
		ViewCompat.animate(holder.itemView).setListener(new DefaultAddVpaListener(holder));
		animateAddImpl(holder);
	}

	private void AnimateMoveImpl(final eMoveInfo info)
	{
		final RecyclerView.ViewHolder holder = info.holder;
		final View view = holder.itemView;
		final int deltaX = info.toX - info.fromX;
		final int deltaY = info.toY - info.fromY;
		// Only an axis that moved is animated back to 0.
		if (deltaX != 0) ViewCompat.animate(view).translationX(0);
		if (deltaY != 0) ViewCompat.animate(view).translationY(0);
		moveAnimations.add(holder);
		final ViewPropertyAnimatorCompat animation = ViewCompat.animate(view);
		animation.setDuration(getMoveDuration()).setListener(new ViewPropertyAnimatorListener() {
			@Override
			public void onAnimationStart(@NonNull View v)
			{
				dispatchMoveStarting(holder);
			}

			@Override
			public void onAnimationCancel(@NonNull View v)
			{
				// A cancel snaps the moved axes home.
				if (deltaX != 0) v.setTranslationX(0);
				if (deltaY != 0) v.setTranslationY(0);
			}

			@Override
			public void onAnimationEnd(@NonNull View v)
			{
				// Cleared first, since the view's animator could otherwise carry this listener
				// into later animations.
				animation.setListener(null);
				moveAnimations.remove(holder);
				dispatchMoveFinished(holder);
				DispatchFinishedWhenDone();
			}
		}).start();
	}

	private void AnimateChangeImpl(final eChangeInfo info)
	{
		final RecyclerView.ViewHolder oldHolder = info.oldHolder;
		final RecyclerView.ViewHolder newHolder = info.newHolder;
		if (oldHolder != null)
		{
			// The old row slides to the new place while fading out, and the new row slides from
			// its offset to 0 while fading in, both over the change duration.
			final ViewPropertyAnimatorCompat oldAnimation = ViewCompat.animate(oldHolder.itemView).setDuration(getChangeDuration());
			changeAnimations.add(oldHolder);
			oldAnimation.translationX(info.toX - info.fromX).translationY(info.toY - info.fromY).alpha(0)
					.setListener(new eChangeListener(oldHolder, true, oldAnimation)).start();
		}
		if (newHolder != null)
		{
			final ViewPropertyAnimatorCompat newAnimation = ViewCompat.animate(newHolder.itemView);
			changeAnimations.add(newHolder);
			newAnimation.translationX(0).translationY(0).setDuration(getChangeDuration()).alpha(1)
					.setListener(new eChangeListener(newHolder, false, newAnimation)).start();
		}
	}

	private class eChangeListener implements ViewPropertyAnimatorListener
	{
		private final RecyclerView.ViewHolder holder;
		private final boolean oldItem;
		private final ViewPropertyAnimatorCompat animation;

		eChangeListener(RecyclerView.ViewHolder holder, boolean oldItem, ViewPropertyAnimatorCompat animation)
		{
			this.holder = holder;
			this.oldItem = oldItem;
			this.animation = animation;
		}

		@Override
		public void onAnimationStart(@NonNull View view)
		{
			dispatchChangeStarting(holder, oldItem);
		}

		@Override
		public void onAnimationCancel(@NonNull View view)
		{
		}

		@Override
		public void onAnimationEnd(@NonNull View view)
		{
			animation.setListener(null);
			ResetView(view);
			changeAnimations.remove(holder);
			dispatchChangeFinished(holder, oldItem);
			DispatchFinishedWhenDone();
		}
	}

	private void EndChangeAnimation(List<eChangeInfo> infoList, RecyclerView.ViewHolder item)
	{
		// Walks backwards so that removing an entry keeps the next index valid; an entry is
		// dropped only once both of its sides are ended.
		for (int i = infoList.size() - 1; i >= 0; i--)
		{
			eChangeInfo info = infoList.get(i);
			if (EndChangeAnimationIfNecessary(info, item) && info.oldHolder == null && info.newHolder == null)
				infoList.remove(info);
		}
	}

	private void EndChangeAnimationIfNecessary(eChangeInfo info)
	{
		if (info.oldHolder != null) EndChangeAnimationIfNecessary(info, info.oldHolder);
		if (info.newHolder != null) EndChangeAnimationIfNecessary(info, info.newHolder);
	}

	private boolean EndChangeAnimationIfNecessary(eChangeInfo info, RecyclerView.ViewHolder item)
	{
		boolean oldItem;
		// The new holder is checked first. The matching side is nulled so it is not reported
		// twice, and false means the item is on neither side.
		if (info.newHolder == item)
		{
			info.newHolder = null;
			oldItem = false;
		}
		else if (info.oldHolder == item)
		{
			info.oldHolder = null;
			oldItem = true;
		}
		else
			return false;
		ResetView(item.itemView);
		dispatchChangeFinished(item, oldItem);
		return true;
	}

	/**
	 * Ends everything pending or running for one holder and puts its view back to rest.
	 */
	private void EndAnimation(RecyclerView.ViewHolder item)
	{
		final View view = item.itemView;
		// Cancelling the view's animator first lets a running animation end through its listener.
		ViewCompat.animate(view).cancel();

		// Each queue and batch is searched for the holder; each match is reset and reported
		// finished, and batches left empty are dropped.
		for (int i = pendingMoves.size() - 1; i >= 0; i--)
		{
			if (pendingMoves.get(i).holder == item)
			{
				ResetView(view);
				dispatchMoveFinished(item);
				pendingMoves.remove(i);
			}
		}
		EndChangeAnimation(pendingChanges, item);
		if (pendingRemovals.remove(item))
		{
			ResetView(view);
			dispatchRemoveFinished(item);
		}
		if (pendingAdditions.remove(item))
		{
			ResetView(view);
			dispatchAddFinished(item);
		}

		for (int i = changesList.size() - 1; i >= 0; i--)
		{
			ArrayList<eChangeInfo> changes = changesList.get(i);
			EndChangeAnimation(changes, item);
			if (changes.isEmpty()) changesList.remove(i);
		}
		for (int i = movesList.size() - 1; i >= 0; i--)
		{
			ArrayList<eMoveInfo> moves = movesList.get(i);
			for (int j = moves.size() - 1; j >= 0; j--)
			{
				if (moves.get(j).holder == item)
				{
					ResetView(view);
					dispatchMoveFinished(item);
					moves.remove(j);
					if (moves.isEmpty()) movesList.remove(i);
					break;
				}
			}
		}
		for (int i = additionsList.size() - 1; i >= 0; i--)
		{
			ArrayList<RecyclerView.ViewHolder> additions = additionsList.get(i);
			if (additions.remove(item))
			{
				ResetView(view);
				dispatchAddFinished(item);
				if (additions.isEmpty()) additionsList.remove(i);
			}
		}

		// Running animations end through their listeners when cancelled above; these removals
		// only cover a listener that was replaced.
		if (removeAnimations.remove(item)) dispatchRemoveFinished(item);
		if (addAnimations.remove(item)) dispatchAddFinished(item);
		// A change cut short here is reported as the new-holder side.
		if (changeAnimations.remove(item)) dispatchChangeFinished(item, false);
		if (moveAnimations.remove(item)) dispatchMoveFinished(item);
	}

	private static void ResetView(View view)
	{
		// The rest state: fully opaque and untranslated.
		view.setAlpha(1);
		view.setTranslationX(0);
		view.setTranslationY(0);
	}

	private void CancelAll(List<RecyclerView.ViewHolder> viewHolders)
	{
		for (int i = viewHolders.size() - 1; i >= 0; i--)
			ViewCompat.animate(viewHolders.get(i).itemView).cancel();
	}

	private void DispatchFinishedWhenDone()
	{
		// Called after each single finish, so the whole pass is reported once nothing is queued or
		// running.
		if (!isRunning())
			dispatchAnimationsFinished();
	}
}
