/*
 * Shows the current call participants as a centred, horizontally scrolling row of contact views,
 * kept in step with each list passed to ParticipantsUpdate. Every view's id is set to its
 * participant's uidTRI, and that id is the only key used to match views against incoming
 * participants. Participants missing from the new list are removed from both participantsViews and
 * the inner LinearLayout, and new ones are built by ParticipantAdd and appended to both. Show and
 * Hide change visibility inside a delayed transition rooted at the parent, sharing one
 * AutoTransition whose duration each call sets again.
 */
package com.im.stealthtalk.ui.custom_elements

import android.content.Context
import android.graphics.BitmapFactory
import android.transition.AutoTransition
import android.transition.Transition
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.HorizontalScrollView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.enums.eABRecordType
import com.im.stealthtalk.api.controls.call_control.types.eCallParticipant
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewDefault

class eCallParticipants @JvmOverloads constructor(
    _context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): HorizontalScrollView(_context, attrs, defStyleAttr) {

    companion object {
        private const val TAG: String = "eCallParticipants"
    }

    // properties
    private val participantsViews: MutableList<eContactViewDefault> = mutableListOf()
    /**
     * Shared by Show and Hide, so its duration is whatever the last caller set.
     */
    private val transition = AutoTransition()
    /**
     * Applied to both sides of each view, so two neighbours sit one full quarter margin apart;
     * integer division truncates, e.g. 8px gives 4px per side, 5px gives 2px.
     */
    private val margin = _context.resources.getDimensionPixelSize(R.dimen.margin_default_quarter) / 2

    // views
    internal val layout: LinearLayout

    // USER INTERFACE
    init {
        // HorizontalScrollView "interface" options
        this.isFillViewport = true
        this.overScrollMode = OVER_SCROLL_NEVER
        this.isHorizontalScrollBarEnabled = false
        this.isVerticalScrollBarEnabled = false

        // horizontal container for the participants views, centered in the scroll view
        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Centring lets a short row sit in the middle of the scroll view instead of starting at
        // the left edge.
        layoutParams.gravity = Gravity.CENTER
        layout = LinearLayout(_context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER
        addView(layout, layoutParams)
    }

    // public methods
    fun Show(): Boolean {
        // Returns true only when the view was not already visible, so a caller can tell whether
        // this call changed anything.
        if (visibility != View.VISIBLE) {
            BeginTransition(true)
            visibility = View.VISIBLE
            return true
        }

        return false
    }
    /**
     * The custom duration stays on the shared transition only until the next Show, which resets it
     * to 250 ms.
     */
    fun Hide(_duration: Long = 250L) {
        if (visibility != View.GONE) {
            transition.duration = _duration
            BeginTransition(true, transition)
            visibility = View.GONE
        }
    }

    /**
     * Removal runs before addition, so views that survive keep their order and new ones are
     * appended at the end.
     */
    fun ParticipantsUpdate(_participants: List<eCallParticipant>) {
        // remove participants views that no longer exist in the call
        participantsViews.removeAll { _participant_view ->
            if (_participant_view.id == -2)
                // A view whose id is -2 is kept here no matter what the new list contains.
                return@removeAll false

            val found = _participants.any { it.uidTRI == _participant_view.id }

            if (!found) {
                // Removing the view inside the predicate keeps the layout's children and
                // participantsViews holding the same views.
                layout.removeView(_participant_view)
                return@removeAll true
            }

            false
        }

        // add new participants
        for (participant: eCallParticipant in _participants)
            // participantsViews grows as each view is added, so a uidTRI that appears twice in the
            // list gets only one view.
            if (!participantsViews.any { it.id == participant.uidTRI })
                ParticipantAdd(participant)

    }

    // businness
    private fun ParticipantAdd(_participant: eCallParticipant) {
        eLog.DEBUG(TAG,"[ParticipantAdd]")
        eLog.DEBUG(TAG,"[ParticipantAdd] create view for participant uidTRI(${_participant.uidTRI})")
        val participant_view = CreateParticipantView(_participant.uidTRI)

        // find address book even for participant creation dynamic creation
        val ab_record = eCore.Get().AddressBookControl().Records().FindByUidTRI(_participant.uidTRI)
        // With no address book record the view is filled from the call data alone, with fixed
        // flags and NOT_VERIFIED; a logo whose bytes cannot be decoded gives a null bitmap.
        if (ab_record == null) {
            // transient participant
            participant_view.Update(
                _participant.logo?.let { BitmapFactory.decodeByteArray(it, 0, it.size) },
                true,
                false,
                true,
                true,
                false,
                eVerificationType.NOT_VERIFIED
            )
        } else {
            // A known contact without its own logo borrows the logo carried by the call but keeps
            // the record's partner, online, authorization and verification values; any other known
            // contact is drawn from the record alone.
            if ((ab_record.Logo() == null) && (_participant.logo != null)) {
                participant_view.Update(
                    _participant.logo?.let { BitmapFactory.decodeByteArray(it, 0, it.size) },
                    true,
                    ab_record.IsPartner(),
                    ab_record.IsOnline(),
                    ab_record.IsAuthorized(),
                    ab_record.type == eABRecordType.DYNAMIC_SUPPORT,
                    ab_record.VerificationType()
                )
            } else {
                participant_view.Update(ab_record)
            }
        }

        // The view goes into both the list and the layout, the same pairing that
        // ParticipantsUpdate removes together.
        participantsViews.add(participant_view)
        layout.addView(participant_view)
    }

    // HELPERS
    private fun BeginTransition(_parentTransition: Boolean, _value: Transition) {
        val root: ViewGroup = if (_parentTransition) {
            // If there is no ViewGroup parent, no transition starts, but the caller still changes
            // visibility, so the change happens without animation.
            parent as? ViewGroup ?: return
        } else {
            this
        }
        TransitionManager.beginDelayedTransition(root, _value)
    }
    private fun BeginTransition(_parentTransition: Boolean) {
        // Resetting to 250 ms here stops a custom duration left by Hide from carrying over into
        // Show.
        transition.duration = 250L
        BeginTransition(_parentTransition, transition)
    }
    private fun CreateParticipantView(_record_id: Int): eContactViewDefault {
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(margin,0, margin,0)

        val view = eContactViewDefault(context)
        // This id is the key ParticipantsUpdate compares with each participant's uidTRI.
        view.id = _record_id
        view.layoutParams = layoutParams

        return view
    }
}
