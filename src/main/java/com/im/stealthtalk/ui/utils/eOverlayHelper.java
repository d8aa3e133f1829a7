/*
 * Lets the user drag a view up and down between three resting Y positions: expanded at the view's
 * top (state 1), collapsed at bottom × collapseFactor (state 0), and hidden at its bottom (state
 * -1, reachable by drag or fling only while hideable is set). A press on a trigger view, or on the
 * content when no triggers are given, sets the track flag. The helper's own onTouch then feeds
 * events to a GestureDetector until the finger lifts. Scrolls move the view within bounds, flings
 * and taps pick a state, and on release an optional snap chooses the nearest state. SetState
 * animates to the target and reports each intermediate Y to the listener.
 */
package com.im.stealthtalk.ui.utils;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.im.stealthtalk.api.types.eLog;

import java.lang.ref.WeakReference;

public class eOverlayHelper implements View.OnTouchListener {
	/**
	 * Receives every Y the overlay is moved to, both from drag steps and from each frame of a
	 * state animation.
	 */
	public interface OverlayYListener {
		void OnYChanged(float y);
	}

	public static final float DEFAULT_COLLAPSE_FACTOR = 0.75f;
	public static final long  DEFAULT_DURATION        = 200L;

	private class eContentGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(final MotionEvent event) {
			// GestureDetector only reports the following scroll and fling for a gesture whose down
			// was consumed, so this must return true.
			return true;
		}

		@Override
		public void onShowPress(final MotionEvent event) {
		}

		@Override
		public boolean onSingleTapUp(final MotionEvent event) {
			if (autoToggle)
				Toggle();
			return true;
		}

		@Override
		public boolean onScroll(final MotionEvent event1, final MotionEvent event2, final float distanceX, final float distanceY) {
			final View view = overlayRef.get();
			if (view == null) {
				return false;
			}
			// distanceY is positive when the finger moves up, so subtracting it makes the view
			// follow the finger; the result is clamped between the top and the collapsed Y, or the
			// bottom when hideable. Example: top 0, bottom 1000, factor 0.75, y 500, distanceY
			// -400 gives 900, clamped to 750.
			final float scrollY = Math.min(hideable ? view.getBottom() : view.getBottom() * collapseFactor, Math.max(view.getTop(), view.getY() - distanceY));
			view.setY(scrollY);
			OnYChanged(scrollY);
			return true;
		}

		@Override
		public void onLongPress(final MotionEvent event) {
		}

		@Override
		public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
			final View view = overlayRef.get();
			if (view == null) {
				return false;
			}
			// Slow flings return false and leave the resting position to the snap logic run on
			// release.
			if (Math.abs(velocityY) > velocityThreshold) {
				final float yMin = view.getTop();
				final float yCollapsed = view.getBottom() * collapseFactor;
				final float yMax = view.getBottom();
				// In the upper band a downward fling (positive velocity) collapses and an upward
				// one expands; the lower band is considered only when hideable.
				if (view.getY() >= yMin && view.getY() <= yCollapsed) {
					SetState(velocityY > 0f ? 0 : 1);
					return true;
				} else if (hideable && view.getY() >= yCollapsed && view.getY() <= yMax) {
					SetState(velocityY > 0f ? -1 : 0);
					return true;
				}
			}
			return false;
		}
	}

	private class eTriggerListener implements View.OnTouchListener {
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouch(final View view, final MotionEvent event) {
			// Returns false so the trigger view still gets the event; only the drag start is
			// recorded.
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				track = true;
			}
			return false;
		}
	}

	/**
	 * Held weakly so the helper does not keep the view alive; every method returns early once it
	 * is cleared.
	 */
	private final WeakReference<View>   overlayRef;
	private final TimeInterpolator      defaultSnapInterpolator;
	private final GestureDetector       contentGestureDetector;
	private       long                  defaultDuration  = DEFAULT_DURATION;
	private       float                 collapseFactor   = DEFAULT_COLLAPSE_FACTOR;
	private       float                 velocityThreshold = 3000F;
	private       boolean               autoToggle       = false;
	private       boolean               snap             = false;
	private       boolean               hideable         = false;
	/**
	 * Gates onTouch: set by a trigger press or ForceTrigger, cleared on up or cancel.
	 */
	private       boolean               track            = false;
	private       OverlayYListener      positionListener = null;

	public eOverlayHelper(final Context context, final View overlayContent, final View... dragTriggers) {
		this(context, new AccelerateDecelerateInterpolator(), overlayContent, dragTriggers);
	}

	public eOverlayHelper(final Context context, final TimeInterpolator snapInterpolator, final View overlayContent, final View... dragTriggers) {
		overlayRef              = new WeakReference<>(overlayContent);
        defaultSnapInterpolator = snapInterpolator;
		contentGestureDetector  = new GestureDetector(context, new eContentGestureListener());
		final int triggers = dragTriggers.length;
		final eTriggerListener touchListener = new eTriggerListener();
		// With no triggers the content view itself starts drags.
		if (triggers == 0)
			overlayContent.setOnTouchListener(touchListener);
		else
			for (final View trigger : dragTriggers)
				trigger.setOnTouchListener(touchListener);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View eView, final MotionEvent eEvent) {
        eLog.INSTANCE.DEBUG("eOverlayHelper","[onTouch]");
		// Events arriving before a trigger press are ignored and not consumed.
		if (!track)
			return false;
		final View view = overlayRef.get();
		if (view == null)
			return false;
        eLog.INSTANCE.DEBUG("eOverlayHelper","[onTouch] start");
		final int eventAction = eEvent.getActionMasked();
		if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
			track = false;
			if (snap) {
				// Thresholds are midpoints between states. Example: top 0, bottom 1000, factor
				// 0.75: yCenterExpanded/2 = 375, so y below 375 expands; yCenterHide/2 = 875, so y
				// above 875 hides when hideable; anything between collapses.
				final float yCenterCollapsed = view.getBottom() * collapseFactor;
				final float yCenterExpanded = view.getTop() + yCenterCollapsed;
				final float yCenterHide = view.getBottom() + yCenterCollapsed;
				if (Math.abs(yCenterExpanded / 2f) > view.getY())
					SetState(1);
				else if (hideable && Math.abs(yCenterHide / 2f) < view.getY())
					SetState(-1);
				else
					SetState(0);
			}
		}
		// The up event still reaches the detector after snapping, so a tap or fling can issue its
		// own SetState as well.
		return contentGestureDetector.onTouchEvent(eEvent);
	}

	public void SetSnapEnabled(final boolean enabled) {
		snap = enabled;
	}

	public void SetAutoToggle(final boolean enabled) {
		autoToggle = enabled;
	}

	public void Toggle() {
		Toggle(null);
	}

	public void Toggle(final Runnable runnable) {
		final View view = overlayRef.get();
		if (view == null)
			return;
		final float yCenterCollapsed = view.getBottom() * collapseFactor;
		final float yCenterExpanded = view.getTop() + yCenterCollapsed;
		// With the same midpoint as snapping, a view above it collapses and a view below it,
		// including a hidden one, expands.
		SetState(Math.abs(yCenterExpanded / 2f) >= view.getY() ? 0 : 1, runnable);
	}

	public void Expand() {
		SetState(1);
	}

	public void Expand(final Runnable runnable) {
		SetState(1, runnable);
	}

	public void Collapse() {
		SetState(0);
	}

	public void Collapse(final Runnable runnable) {
		SetState(0, runnable);
	}

	public void Hide() {
		SetState(-1);
	}

	public void Hide(final Runnable runnable) {
		SetState(-1, runnable);
	}

	private void SetState(final int state) {
		SetState(state, null);
	}

	/**
	 * Maps 0, 1 and -1 to their target Y; any other value throws.
	 */
	private void SetState(final int state, final Runnable runnable) {
        eLog.INSTANCE.DEBUG("eOverlayHelper","[SetState]");
		final View view = overlayRef.get();
		if (view == null)
			return;
		final float y = view.getY();
		final float endY;
		switch (state) {
			case 0:
				endY = view.getBottom() * collapseFactor;
				break;
			case 1:
				endY = view.getTop();
				break;
			case -1:
				endY = view.getBottom();
				break;
			default:
				throw new IllegalStateException("Wrong overlay state");
		}
		final float yDistance = endY - y;
        eLog.INSTANCE.DEBUG("eOverlayHelper","[SetState] distance/" + yDistance);
		// When already at the target, nothing animates and the end runnable is run at once.
		if (yDistance == 0f) {
			if (runnable != null)
				runnable.run();
			return;
		}
		view.animate()
		    .setInterpolator(defaultSnapInterpolator)
		    .y(endY)
		    .setDuration(defaultDuration)
		    .setUpdateListener(valueAnimator -> OnYChanged(y + (yDistance * valueAnimator.getAnimatedFraction())))
			.withEndAction(runnable)
		    .start();
	}

	public void SetDefaultDuration(final long duration) {
		defaultDuration = duration;
	}

	public void SetCollapseFactor(final float factor) {
		// Factors outside 0–1 are silently ignored and the previous factor stays.
		if (factor < 0f || factor > 1f)
			return;
		collapseFactor = factor;
	}

	public void SetVelocityThreshold(final float threshold) {
		velocityThreshold = threshold;
	}

	public void SetYListener(final OverlayYListener listener) {
		positionListener = listener;
	}

	public void ForceTrigger() {
		// Lets the next events reaching onTouch drive a drag without a trigger press.
		track = true;
	}

	private void OnYChanged(final float y) {
		if (positionListener != null)
			positionListener.OnYChanged(y);
	}
}
