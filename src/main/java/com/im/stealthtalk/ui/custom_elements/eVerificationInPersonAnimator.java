/*
 * Plays an animated picture of the in-person verification steps: scanning, connecting, exchanging,
 * then success, error or a stopped scan. Callers set only a target state, and the
 * eStepSequenceRouter enum decides which drawable comes next, including transition animations
 * between steps. onCreateDrawableState adds the current state as a drawable-state attribute, so
 * the StateListDrawable picks the matching animation. drawableStateChanged starts that animation
 * and listens for its end. At the end, a looping state repeats until the target changes, and a
 * transition moves one step on, so currentState walks toward targetState one animation at a time.
 */
package com.im.stealthtalk.ui.custom_elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.im.stealthtalk.R;

public class eVerificationInPersonAnimator extends AppCompatImageView {
    /**
     * Each constant pairs a drawable-state attribute with whether its animation repeats.
     * GetNextStateTo gives the state to show after this one on the way to a target. The order of
     * the constants matters because ForceNotify compares ordinals. Example: from SCAN with target
     * SUCCESS, the chain runs SCAN, TO_CONNECTING, CONNECTING, TO_EXCHANGING, EXCHANGING,
     * TO_EXCHANGING_SUCCESS, SUCCESS.
     */
    private enum eStepSequenceRouter {
        /**
         * NO_STATE and the three end states pass true for forceNotify, so once one of them is the
         * target, any new target is applied at once.
         */
        NO_STATE(0, false, true),
        /**
         * From SCAN, every later step first plays TO_CONNECTING. Targets without a case, such as
         * SCAN_STOP, fall through to the default and are shown directly.
         */
        SCAN(R.attr.verification_in_person_state_search, true) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                switch (to) {
                    case CONNECTING:
                    case EXCHANGING:
                    case SUCCESS:
                    case ERROR:
                        return eStepSequenceRouter.TO_CONNECTING;
                }
                return super.GetNextStateTo(to);
            }
        },
        /**
         * CONNECTING reaches EXCHANGING or SUCCESS only through TO_EXCHANGING, and reaches ERROR
         * only through TO_CONNECTION_ERROR.
         */
        CONNECTING(R.attr.verification_in_person_state_connecting, true) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                switch (to) {
                    case EXCHANGING:
                    case SUCCESS:
                        return eStepSequenceRouter.TO_EXCHANGING;
                    case ERROR:
                        return eStepSequenceRouter.TO_CONNECTION_ERROR;
                }
                return super.GetNextStateTo(to);
            }
        },
        /**
         * EXCHANGING leaves through its own success or error transition.
         */
        EXCHANGING(R.attr.verification_in_person_state_exchanging, true) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                if (to == eStepSequenceRouter.SUCCESS) {
                    return eStepSequenceRouter.TO_EXCHANGING_SUCCESS;
                } else if (to == eStepSequenceRouter.ERROR) {
                    return eStepSequenceRouter.TO_EXCHANGING_ERROR;
                }
                return super.GetNextStateTo(to);
            }
        },
        /**
         * Transition states are not looped. When their single run ends they go to the next resting
         * state; for example, TO_CONNECTING with target SUCCESS goes to CONNECTING, which then
         * routes on to TO_EXCHANGING.
         */
        TO_CONNECTING(R.attr.verification_in_person_state_to_connecting, false) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                switch (to) {
                    case CONNECTING:
                    case EXCHANGING:
                    case SUCCESS:
                    case ERROR:
                        return eStepSequenceRouter.CONNECTING;
                }
                return super.GetNextStateTo(to);
            }
        },
        /**
         * ERROR has no case here, so from TO_EXCHANGING an error target is shown directly.
         */
        TO_EXCHANGING(R.attr.verification_in_person_state_to_exchanging, false) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                if (to == eStepSequenceRouter.SUCCESS || to == eStepSequenceRouter.EXCHANGING) {
                    return eStepSequenceRouter.EXCHANGING;
                }
                return super.GetNextStateTo(to);
            }
        },
        TO_EXCHANGING_SUCCESS(R.attr.verification_in_person_state_to_exchanging_success_complete, false) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                if (to == eStepSequenceRouter.SUCCESS) {
                    return eStepSequenceRouter.SUCCESS;
                }
                return super.GetNextStateTo(to);
            }
        },
        /**
         * Both error transitions end in ERROR.
         */
        TO_CONNECTION_ERROR(R.attr.verification_in_person_state_to_connection_error, false) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                if (to == eStepSequenceRouter.ERROR) {
                    return eStepSequenceRouter.ERROR;
                }
                return super.GetNextStateTo(to);
            }
        },
        TO_EXCHANGING_ERROR(R.attr.verification_in_person_state_to_exchanging_error, false) {
            @Override
            public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
                if (to == eStepSequenceRouter.ERROR) {
                    return eStepSequenceRouter.ERROR;
                }
                return super.GetNextStateTo(to);
            }
        },
        /**
         * End states are not looped, so their animation plays once and they stay put until a new
         * target arrives.
         */
        SUCCESS(R.attr.verification_in_person_state_success_complete, false, true),
        ERROR(R.attr.verification_in_person_state_error, false, true),
        /**
         * SCAN_STOP is reached straight from SCAN, because SCAN's override has no case for it.
         */
        SCAN_STOP(R.attr.verification_in_person_state_search_stop, false, true);

        private final int attrId;
        private final boolean looped;
        private final boolean forceNotify;

        eStepSequenceRouter(int attrId, boolean looped) {
            this(attrId, looped, false);
        }

        eStepSequenceRouter(int attrId, boolean looped, boolean forceNotify) {
            this.attrId = attrId;
            this.looped = looped;
            this.forceNotify = forceNotify;
        }

        public boolean IsLooped() {
            return looped;
        }

        public int GetAttrId() {
            return attrId;
        }

        /**
         * Default route: go straight to the target whenever an override has no matching case.
         */
        public eStepSequenceRouter GetNextStateTo(eStepSequenceRouter to) {
            return to;
        }

        /**
         * Called on the current target, not on currentState. A true result jumps straight to the
         * new target and skips the transitions. That happens when the old target has forceNotify,
         * or when the new target is declared earlier. Example: with target EXCHANGING (ordinal 3),
         * Scan() gives SCAN (1), and 1 < 3 snaps the view back. With target SCAN, Connecting()
         * gives 2 < 1, which is false, so the change waits for the animations.
         */
        public boolean ForceNotify(eStepSequenceRouter to) {
            return forceNotify || (to.ordinal() < this.ordinal());
        }
    }

    /**
     * currentState is what is drawn now, and targetState is where the chain is heading. Both are
     * changed by the public setters and by the animation end callbacks.
     */
    private eStepSequenceRouter currentState = eStepSequenceRouter.NO_STATE;
    private eStepSequenceRouter targetState = eStepSequenceRouter.NO_STATE;
    /**
     * Optional; OnAnimatorStateChanged does nothing while it is null.
     */
    private AnimationListener animationListener = null;

    public interface AnimationListener {
        void OnStateCleared();

        void OnScanState();

        void OnConnectingState();

        void OnExchangingState();

        void OnSuccessState();

        void OnScanStopState();

        void OnErrorState();
    }

    /**
     * One-element buffer reused on each call to hold the extra drawable-state attribute.
     */
    private final int[] state = new int[1];

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Field initializers run only after the superclass constructor returns. If the drawable
        // state is built during construction, currentState and state are still null at this point.
        if (null == currentState) {
            return super.onCreateDrawableState(extraSpace);
        }
        state[0] = currentState.GetAttrId();
        // Reserves one extra slot and merges in the current state's attribute, which the
        // StateListDrawable from the constructor matches to choose its drawable.
        return View.mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), state);
    }

    public eVerificationInPersonAnimator(Context context) {
        this(context, null);
    }

    public eVerificationInPersonAnimator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public eVerificationInPersonAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // One entry is added for each state except NO_STATE, and the entry whose attribute is in
        // the view's drawable state is the one drawn.
        final StateListDrawable stateListDrawable = new StateListDrawable();

        // From API 23 the platform AnimatedVectorDrawable offers Animatable2 callbacks. Below
        // that, the AndroidX compat drawable is used, so drawableStateChanged can still hear when
        // an animation ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stateListDrawable.addState(new int[]{eStepSequenceRouter.SCAN.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_search));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_CONNECTING.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_transformation_search_to_connecting));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.CONNECTING.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_connecting));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_EXCHANGING.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_transformation_connecting_to_exchanging));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.EXCHANGING.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_exchanging));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_EXCHANGING_SUCCESS.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_transformation_exchanging_to_success));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_CONNECTION_ERROR.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_transformation_connecting_to_error));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_EXCHANGING_ERROR.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_transformation_exchanging_to_error));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.SCAN_STOP.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_search_stop));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.SUCCESS.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_success));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.ERROR.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_error));
        } else {
            stateListDrawable.addState(new int[]{eStepSequenceRouter.SCAN.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_state_search));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_CONNECTING.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_transformation_search_to_connecting));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.CONNECTING.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_state_connecting));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_EXCHANGING.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_transformation_connecting_to_exchanging));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.EXCHANGING.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_state_exchanging));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_EXCHANGING_SUCCESS.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_transformation_exchanging_to_success));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_CONNECTION_ERROR.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_transformation_connecting_to_error));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.TO_EXCHANGING_ERROR.GetAttrId()}, AnimatedVectorDrawableCompat.create(context, R.drawable.verification_in_person_transformation_exchanging_to_error));
            // These three come from context.getDrawable, which returns platform drawables. In this
            // branch they do not pass the AnimatedVectorDrawableCompat check in
            // drawableStateChanged, so no animation is started for them.
            stateListDrawable.addState(new int[]{eStepSequenceRouter.SCAN_STOP.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_search_stop));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.SUCCESS.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_success));
            stateListDrawable.addState(new int[]{eStepSequenceRouter.ERROR.GetAttrId()}, context.getDrawable(R.drawable.verification_in_person_state_error));
        }

        setImageDrawable(stateListDrawable);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // getCurrent returns the child the StateListDrawable chose for the current state. A child
        // that is not an animated vector ends the handling here.
        final Drawable current = drawable.getCurrent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(current instanceof AnimatedVectorDrawable)) {
                return;
            }
            final AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) current;
            // A looping state keeps one callback across its repeats. The callback is removed when
            // currentState has moved on, or when it advances the chain itself.
            if (currentState.IsLooped()) {
                animatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    // Records the state this callback was registered for, so a callback left over
                    // from an earlier state can tell it is no longer current.
                    private final eStepSequenceRouter startState = currentState;

                    @Override
                    @SuppressLint("NewApi")
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        // Something else, such as a SetTarget jump or a restore, has already
                        // changed the state, so this callback only detaches.
                        if (currentState != startState) {
                            animatedVectorDrawable.unregisterAnimationCallback(this);
                            return;
                        }
                        if (targetState == startState) {
                            // Still in this state and the target is the same, so the loop plays
                            // again. Posting delays the restart until after this end callback
                            // returns.
                            eVerificationInPersonAnimator.this.post(animatedVectorDrawable::start);
                        } else {
                            animatedVectorDrawable.unregisterAnimationCallback(this);
                            // Advance one step. refreshDrawableState switches the drawable and
                            // runs drawableStateChanged again, which starts the next animation
                            // with its own callback.
                            currentState = currentState.GetNextStateTo(targetState);
                            refreshDrawableState();
                            OnAnimatorStateChanged(currentState);
                        }
                    }
                });
            } else {
                // A transition plays once, so its callback always detaches. It then advances the
                // chain unless the state has already changed.
                animatedVectorDrawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    private final eStepSequenceRouter startState = currentState;

                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        animatedVectorDrawable.unregisterAnimationCallback(this);
                        if (startState != currentState) {
                            return;
                        }
                        currentState = currentState.GetNextStateTo(targetState);
                        refreshDrawableState();
                        OnAnimatorStateChanged(currentState);
                    }
                });
            }
            animatedVectorDrawable.start();
        } else {
            // Same logic as the branch above, for the compat drawable below API 23.
            if (!(current instanceof AnimatedVectorDrawableCompat)) {
                return;
            }
            final AnimatedVectorDrawableCompat animatedVectorDrawable = (AnimatedVectorDrawableCompat) current;
            if (currentState.IsLooped()) {
                animatedVectorDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    private final eStepSequenceRouter startState = currentState;

                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        if (currentState != startState) {
                            animatedVectorDrawable.unregisterAnimationCallback(this);
                            return;
                        }
                        if (targetState == startState) {
                            eVerificationInPersonAnimator.this.post(animatedVectorDrawable::start);
                        } else {
                            animatedVectorDrawable.unregisterAnimationCallback(this);
                            currentState = currentState.GetNextStateTo(targetState);
                            refreshDrawableState();
                            OnAnimatorStateChanged(currentState);
                        }
                    }
                });
            } else {
                animatedVectorDrawable.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    private final eStepSequenceRouter startState = currentState;

                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        animatedVectorDrawable.unregisterAnimationCallback(this);
                        if (startState != currentState) {
                            return;
                        }
                        currentState = currentState.GetNextStateTo(targetState);
                        refreshDrawableState();
                        OnAnimatorStateChanged(currentState);
                    }
                });
            }
            animatedVectorDrawable.start();
        }
    }

    /**
     * Transition states have no case, so the listener hears only resting and end states. A chain
     * from SCAN to SUCCESS reports CONNECTING, EXCHANGING and SUCCESS, and none of the TO_ steps.
     */
    private void OnAnimatorStateChanged(eStepSequenceRouter state) {
        if (null == animationListener) {
            return;
        }
        switch (state) {
            case NO_STATE:
                animationListener.OnStateCleared();
                break;
            case SCAN:
                animationListener.OnScanState();
                break;
            case CONNECTING:
                animationListener.OnConnectingState();
                break;
            case EXCHANGING:
                animationListener.OnExchangingState();
                break;
            case SUCCESS:
                animationListener.OnSuccessState();
                break;
            case ERROR:
                animationListener.OnErrorState();
                break;
            case SCAN_STOP:
                animationListener.OnScanStopState();
                break;
        }
    }

    // Keeps the 145:105 aspect ratio of the artwork within the available space
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: for 290 by 300, wn is 2 and hn is about 2.86, so width is the limit and height
        // becomes 290 / 1.3809524 = 210. The constant 1.3809524 is 145 / 105.
        float width = MeasureSpec.getSize(widthMeasureSpec);
        float height = MeasureSpec.getSize(heightMeasureSpec);
        // If either size is 0, the artwork's own 145 by 105 is used as pixel sizes.
        if (width == 0 || height == 0) {
            width = 145.0f;
            height = 105.0f;
        } else {
            float wn = width / 145.0f;
            float hn = height / 105.0f;
            if (wn < hn) {
                height = width / 1.3809524f;
            } else {
                width = height * 1.3809524f;
            }
        }
        setMeasuredDimension((int) width, (int) height);
    }

    /**
     * Both states are stored by enum name. A name that no longer matches a constant makes valueOf
     * throw when the state is read back.
     */
    public static class eVerificationInPersonAnimatorState extends AbsSavedState {
        private eStepSequenceRouter currentState;
        private eStepSequenceRouter targetState;

        private eVerificationInPersonAnimatorState(Parcelable superState) {
            super(superState);
        }

        private eVerificationInPersonAnimatorState(Parcel source) {
            super(source);
            // Read in the same order in which writeToParcel writes them.
            currentState = eStepSequenceRouter.valueOf(source.readString());
            targetState = eStepSequenceRouter.valueOf(source.readString());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(currentState.name());
            out.writeString(targetState.name());
        }

        public static final Parcelable.Creator<eVerificationInPersonAnimatorState> CREATOR = new Parcelable.Creator<eVerificationInPersonAnimatorState>() {
            @Override
            public eVerificationInPersonAnimatorState createFromParcel(Parcel source) {
                return new eVerificationInPersonAnimatorState(source);
            }

            @Override
            public eVerificationInPersonAnimatorState[] newArray(int size) {
                return new eVerificationInPersonAnimatorState[size];
            }
        };
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The target is saved along with the current state, so after a restore the end callbacks
        // keep walking toward it.
        eVerificationInPersonAnimatorState state = new eVerificationInPersonAnimatorState(super.onSaveInstanceState());
        state.currentState = currentState;
        state.targetState = targetState;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof eVerificationInPersonAnimatorState)) {
            return;
        }
        final eVerificationInPersonAnimatorState stepSequenceRouterState = (eVerificationInPersonAnimatorState) state;
        super.onRestoreInstanceState(stepSequenceRouterState.getSuperState());
        currentState = stepSequenceRouterState.currentState;
        targetState = stepSequenceRouterState.targetState;
        // Selects the drawable for the restored currentState, which starts its animation through
        // drawableStateChanged. The listener is not notified here.
        refreshDrawableState();
    }

    public void Scan() {
        SetTarget(eStepSequenceRouter.SCAN);
    }

    public void Connecting() {
        SetTarget(eStepSequenceRouter.CONNECTING);
    }

    public void Exchanging() {
        SetTarget(eStepSequenceRouter.EXCHANGING);
    }

    public void Success() {
        SetTarget(eStepSequenceRouter.SUCCESS);
    }

    /**
     * An error while the target is SCAN stops the scan instead of showing ERROR. The choice is
     * based on targetState, so a scan already heading to CONNECTING gets ERROR and plays SCAN,
     * TO_CONNECTING, CONNECTING, TO_CONNECTION_ERROR, ERROR.
     */
    public void Error() {
        final eStepSequenceRouter state;
        if (targetState == eStepSequenceRouter.SCAN) {
            state = eStepSequenceRouter.SCAN_STOP;
        } else {
            state = eStepSequenceRouter.ERROR;
        }
        SetTarget(state);
    }

    private void SetTarget(eStepSequenceRouter target) {
        // Setting the same target again does nothing, so the listener gets no duplicate call.
        if (targetState == target) {
            return;
        }
        if (targetState.ForceNotify(target)) {
            // Jump: both states are set at once, the transitions are skipped and the listener is
            // told right away.
            currentState = targetState = target;
            refreshDrawableState();
            OnAnimatorStateChanged(currentState);
        } else {
            // Only the target moves. The end callback of the running animation walks currentState
            // toward it.
            targetState = target;
        }
    }

    /**
     * For any target other than NO_STATE, NO_STATE's ordinal 0 is lower, so the reset is immediate
     * and OnStateCleared is called.
     */
    public void Clear() {
        SetTarget(eStepSequenceRouter.NO_STATE);
    }

    /**
     * Replaces any earlier listener; passing null turns notifications off.
     */
    public void SetAnimatorStateListener(AnimationListener listener) {
        animationListener = listener;
    }
}
