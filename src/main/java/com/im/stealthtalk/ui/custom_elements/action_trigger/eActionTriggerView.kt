/*
 * A swipe-to-answer control with a looping arrow hint and two draggable buttons, accept and
 * reject, each driven by its own nested MotionLayout. The arrows run a first transition from end
 * to start, and every completion after that re-arms start-to-end and plays it again, so the hint
 * keeps repeating. Dragging one button hides the arrows, disables the other button's transition,
 * tints the dragged button and fades the other out as the drag progresses. If the drag springs
 * back to its start state, everything is restored. If it completes, the other button is hidden and
 * the matching callback from the two setters runs.
 */
package com.im.stealthtalk.ui.custom_elements.action_trigger

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import com.im.stealthtalk.R
import kotlin.math.abs

@SuppressLint("ViewConstructor")
class eActionTriggerView(_context: Context, _attrs: AttributeSet): MotionLayout(_context, _attrs)
{
    /**
     * Run when the accept button's transition completes anywhere other than its start state; while
     * null, a completed accept swipe changes only the visuals.
     */
    private var acceptButtonActionListener: (() -> Unit)? = null
    private var rejectButtonActionListener: (() -> Unit)? = null

    /**
     * Nullable because findViewById returns null when the inflated layout lacks the id; every use
     * goes through a safe call.
     */
    private var arrowsLayout: MotionLayout? = null
    private var acceptButtonLayout: MotionLayout? = null
    private var acceptButton: ImageView? = null
    private var rejectButtonLayout: MotionLayout? = null
    private var rejectButton: ImageView? = null

    init {

        // Passing this as root attaches the inflated children to this view, so the lookups below
        // search inside this control.
        val inflater = inflate(_context, R.layout.action_trigger_view, this)

        arrowsLayout = inflater.findViewById(R.id.action_trigger_arrows_layout)
        acceptButtonLayout = inflater.findViewById(R.id.action_trigger_accept_button_layout)
        acceptButton = inflater.findViewById(R.id.action_trigger_accept_button)
        rejectButtonLayout = inflater.findViewById(R.id.action_trigger_reject_button_layout)
        rejectButton = inflater.findViewById(R.id.action_trigger_reject_button)

        // Each completion switches the arrows to the start-to-end transition and plays it, so the
        // hint animation repeats on its own.
        val onArrowsShown = object: TransitionListener {
            override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) { }
            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) { }
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {

                p0?.setTransition(R.id.action_trigger_arrows_scene_start, R.id.action_trigger_arrows_scene_end)
                p0?.transitionToEnd()
            }
            override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) { }
        }

        val acceptButtonListener = object: TransitionListener {
            // Runs once when the accept drag begins, before any progress updates.
            override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {

                arrowsLayout?.visibility = GONE

                // Disabling the reject transition stops both buttons being dragged at the same
                // time.
                rejectButtonLayout?.getTransition(R.id.action_trigger_reject_call_transition)?.setEnabled(false)
                acceptButton?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.button_accept_pressed)
            }
            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) {

                // For progress p3 in 0..1 this is 1 - p3: at 0.25 the reject button shows at alpha
                // 0.75, and at 1 it is fully transparent.
                rejectButtonLayout?.alpha = abs(p3 - 1)
            }
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {

                // Ending in the start state means the drag was released and sprang back, so the
                // control returns to idle; any other end state counts as a completed accept.
                if (p0 != null && p1 == p0.startState) {

                    // The arrows were hidden and left wherever they stopped, so their loop is
                    // re-armed and restarted before they are shown again.
                    arrowsLayout?.setTransition(R.id.action_trigger_arrows_scene_start, R.id.action_trigger_arrows_scene_end)
                    arrowsLayout?.transitionToEnd()

                    arrowsLayout?.visibility = VISIBLE

                    rejectButtonLayout?.getTransition(R.id.action_trigger_reject_call_transition)?.setEnabled(true)
                    acceptButton?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.primary_icon)
                }
                else {

                    // Forces the reject button fully hidden whatever progress was last reported,
                    // then hands control to the caller.
                    rejectButtonLayout?.alpha = 0.0f
                    acceptButtonActionListener?.invoke()
                }
            }
            override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) { }
        }

        // Mirror of the accept listener, with the roles of the two buttons swapped.
        val rejectButtonListener = object: TransitionListener {
            override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {

                arrowsLayout?.visibility = GONE

                acceptButtonLayout?.getTransition(R.id.action_trigger_accept_call_transition)?.setEnabled(false)
                rejectButton?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.button_cancel_pressed)
            }
            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) {

                acceptButtonLayout?.alpha = abs(p3 - 1)
            }
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {

                if (p0 != null && p1 == p0.startState) {

                    arrowsLayout?.setTransition(R.id.action_trigger_arrows_scene_start, R.id.action_trigger_arrows_scene_end)
                    arrowsLayout?.transitionToEnd()

                    arrowsLayout?.visibility = VISIBLE

                    acceptButtonLayout?.getTransition(R.id.action_trigger_accept_call_transition)?.setEnabled(true)
                    // Restores the reject button's idle tint; the accept side restores to a
                    // different colour resource.
                    rejectButton?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.button_cancel)
                }
                else {

                    acceptButtonLayout?.alpha = 0.0f
                    rejectButtonActionListener?.invoke()
                }
            }
            override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) { }
        }

        // The listener is attached before the first run so that its completion starts the
        // repeating start-to-end loop.
        arrowsLayout?.setTransitionListener(onArrowsShown)
        arrowsLayout?.setTransition(R.id.action_trigger_arrows_scene_end, R.id.action_trigger_arrows_scene_start)
        arrowsLayout?.transitionToEnd()

        // Each button layout reports to its own listener, which also drives the other button's
        // alpha and enabled state.
        acceptButtonLayout?.setTransitionListener(acceptButtonListener)
        rejectButtonLayout?.setTransitionListener(rejectButtonListener)
    }

    /**************************************************************************
     * Public control methods
     **************************************************************************/

    fun SetAcceptButtonActionListener(acceptButtonActionListener: (() -> Unit)?) {
        // Replaces any earlier callback; passing null removes it.
        this.acceptButtonActionListener = acceptButtonActionListener
    }

    fun SetRejectButtonActionListener(rejectButtonActionListener: (() -> Unit)?) {
        // Replaces any earlier callback; passing null removes it.
        this.rejectButtonActionListener = rejectButtonActionListener
    }
}
