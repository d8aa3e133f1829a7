/*
 * Shows a chat message in a list row: a progress bar while the message text is empty, a secure or
 * self-destruct icon, and the time block. Bind copies the item's protection flag, read time,
 * destruct period and state into fields. A once-per-second runnable then reads those fields, not
 * the item, to redraw the countdown text. Detach removes that runnable and attach posts it again
 * for items with a period. Taps and long presses pass the adapter position to the action listener.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.holders.base

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.custom_elements.chat_time_block.eChatTimeBlock
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsUiThread

abstract class eChatMsgHolder<eChatItemMessageType : eChatItemMessage, eHolderActionListenerType : eChatHolderActionListener>(
    _itemView: View,
    _holderActionListener: eHolderActionListenerType
) :
    eViewHolder<eChatItemMessageType, eHolderActionListenerType>(_itemView, _holderActionListener) {
    private val secureIcon: TextView?
    private val progressView: ProgressBar?
    protected val timeBlock: eChatTimeBlock?
    private val secureSelfDestructDrawable: Drawable?
    private val selfDestructDrawable: Drawable?
    private var isSecure: Boolean
    private var isSelfDestruct: Boolean
    private var readDt: Long
    private var periodToDestruct: eSelfDestructPeriod
    private var state: eChatMessageState
    /**
     * A single Runnable instance is kept so that RemoveCallback cancels exactly the instance that
     * was posted.
     */
    private val selfDestructUpdater = Runnable { SelfDestructUpdater() }
    /**
     * Taps on a holder with no adapter position are ignored; in selection mode a tap goes to
     * OnHolderClick, otherwise to OnOutSideClick.
     */
    private val itemClickListener = View.OnClickListener {
        val position: Int = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            if (GetActionListener()!!.IsSelectionEnabled()) {
                GetActionListener()!!.OnHolderClick(position)
            } else {
                GetActionListener()!!.OnOutSideClick(position)
            }
        }
    }
    /**
     * The listener's return value tells the view whether the long press was consumed; with no
     * position the press is left unconsumed.
     */
    protected val itemLongClickListener = View.OnLongClickListener {
        val position: Int = bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) {
            GetActionListener()!!.OnHolderLongClick(position)
        } else {
            false
        }
    }

    override fun Bind(_item: eChatItemMessageType) {
        super.Bind(_item)
        SetProgress(_item.text.isNullOrEmpty())
        // Holders are recycled, so a countdown posted for the previous item is cancelled before
        // the new fields are set. Otherwise a second post would make the text update twice per
        // second.
        eUtilsUiThread.RemoveCallback(selfDestructUpdater)
        isSecure = _item.isProtected
        isSelfDestruct = _item.IsSelfDestruct()
        readDt = _item.dtRead
        periodToDestruct = _item.selfDestructPeriod
        state = _item.state
        // Clears the drawable, text and visibility left over from the previous item; the branches
        // below set them again only where needed.
        secureIcon?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        secureIcon?.text = null
        secureIcon?.visibility = View.GONE
        // A destruct period wins over protection: a protected item with a period gets the combined
        // secure self-destruct drawable, not the plain secure icon.
        if (_item.selfDestructPeriod !== eSelfDestructPeriod.SDP_NEVER) {
            secureIcon?.contentDescription = if (isSecure) "secure.self-destruct" else "self-destruct"
            SelfDestructTimerUpdate()
            eUtilsUiThread.PostDelayed(selfDestructUpdater, 1000)
        } else {
            if (_item.isProtected) {
                secureIcon?.visibility = View.VISIBLE
                secureIcon?.setCompoundDrawablesWithIntrinsicBounds(
                    ContextCompat.getDrawable(eApplication.Instance(),
                        R.drawable.chat_message_type_secure),
                    null,
                    null,
                    null)
                secureIcon?.contentDescription = "secure"
            }
        }

        timeBlock?.Update(_item.state,
            _item.dtSent,
            _item.dtRead,
            _item.dtDelivered,
            GetActionListener()!!.IsExpanded(bindingAdapterPosition),
            _item.endOfLogicalGroup)
        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the block is measured at its
        // own desired size.
        timeBlock?.measure(0, 0)
        // Selection is set again on every bind so a recycled view never keeps the activated state
        // of the item it showed before.
        itemView.isActivated = GetActionListener()!!.IsSelected(bindingAdapterPosition)
    }

    protected open fun SetProgress(pVisible: Boolean) {
        progressView?.visibility = if (pVisible) View.VISIBLE else View.GONE
    }

    /**
     * The icon goes in the end (right) slot. Only a read message with remaining seconds of zero or
     * more shows the remaining time. An unread message shows its full period.
     */
    private fun DrawIconForTypeMessage(state: eChatMessageState?, icon: Drawable?, epochTime: Long, period: eSelfDestructPeriod) {
        if (secureIcon != null) {
            secureIcon?.visibility = View.VISIBLE
            secureIcon?.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null)
            if (state === eChatMessageState.SDS_STATE_READ && epochTime >= 0) {
                secureIcon?.text = eTimestamp.Duration(epochTime)
            } else if (period !== eSelfDestructPeriod.SDP_NEVER) {
                secureIcon?.text = eTimestamp.Duration(period.SecondsToDestroy())
            }
        }
    }

    override fun OnViewDetachedFromWindow() {
        eLog.DEBUG(javaClass.simpleName, "[OnViewDetachedFromWindow]")
        // Stops the ticking while the view is off screen; attach starts it again.
        eUtilsUiThread.RemoveCallback(selfDestructUpdater)
    }

    override fun OnViewAttachedToWindow() {
        // Restarts the countdown that detach stopped for a self-destruct item.
        if (periodToDestruct !== eSelfDestructPeriod.SDP_NEVER) {
            eUtilsUiThread.RemoveCallback(selfDestructUpdater)
            SelfDestructTimerUpdate()
            eUtilsUiThread.PostDelayed(selfDestructUpdater, 1000)
        }
    }
    private fun SelfDestructTimerUpdate() {
        eLog.DEBUG(javaClass.simpleName, "[SelfDestructTimerUpdate] ")
        // Example: with readDt 1000 and a 60-second period, deathAge is 1060. At clock second 1030
        // the remaining time passed on is 30. While the message is unread, deathAge is 0, so the
        // value is negative and the full period is shown.
        val icon = if (isSecure) secureSelfDestructDrawable else selfDestructDrawable
        // Moment of destruction in epoch seconds, or 0 while unread or without a period
        val deathAge = if (readDt > 0 && periodToDestruct !== eSelfDestructPeriod.SDP_NEVER) readDt + periodToDestruct.SecondsToDestroy() else 0
        DrawIconForTypeMessage(state, icon, deathAge - System.currentTimeMillis() / 1000, periodToDestruct)
    }

    // Refreshes the countdown every second until the callback is removed
    private fun SelfDestructUpdater() {
        SelfDestructTimerUpdate()
        // The runnable posts itself again, so it keeps ticking until it is removed on the next
        // bind or on detach.
        eUtilsUiThread.PostDelayed(selfDestructUpdater, 1000)
    }

    /**
     * Listeners are attached once for the life of the holder. The fields hold these defaults until
     * the first Bind.
     */
    init {
        secureIcon = itemView.findViewById(R.id.list_chat_item_secure_icon)
        progressView = itemView.findViewById(R.id.list_chat_item_progress)
        timeBlock = itemView.findViewById(R.id.list_chat_item_time_block)
        secureSelfDestructDrawable = AppCompatResources.getDrawable(itemView.context, R.drawable.chat_message_type_secure_self_destruct)
        selfDestructDrawable = AppCompatResources.getDrawable(itemView.context, R.drawable.chat_message_type_self_destruct)
        isSecure = false
        isSelfDestruct = false
        readDt = 0
        periodToDestruct = eSelfDestructPeriod.SDP_NEVER
        state = eChatMessageState.SDS_STATE_SENT
        itemView.setOnClickListener(itemClickListener)
        itemView.setOnLongClickListener(itemLongClickListener)
    }
}
