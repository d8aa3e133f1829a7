/*
 * Renders one row of the recent-conversations list: the partner's photo and name with an optional
 * PRO icon, the last-activity time, an unread counter, and a one-line preview of the last history
 * item with a status icon on the left and a typing animation on the right. Bind picks the preview
 * text through one priority chain and the left icon through another. For system notifications the
 * text comes from localization keys, and a call notification joins the call kind, a group marker,
 * the word for call, the time and an optional duration. One typing-progress drawable in the
 * companion object serves every row. Clicks and long clicks are passed on by adapter position.
 */
package com.im.stealthtalk.ui.recyclerviews.items.recent

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallReason
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationCallType
import com.im.stealthtalk.api.controls.history_control.enums.eHistorySystemNotificationType
import com.im.stealthtalk.api.controls.history_control.types.eRecentItem
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewDefault
import com.im.stealthtalk.ui.custom_elements.typing.eTypingProgress
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

open class eRecentViewHolder(_itemView: View, _actionListener: eHolderActionListener) :
    eViewHolder<eRecentItem, eHolderActionListener>(_itemView, _actionListener) {

    /**
     * These views are resolved once at construction. Their types are non-null, so the item layout
     * must contain every id.
     */
    private val photoView: eContactViewDefault = itemView.findViewById(R.id.list_recent_item_photo)
    private val nameView: TextView = itemView.findViewById(R.id.list_recent_item_name)
    private val contentView: TextView = itemView.findViewById(R.id.list_recent_item_last_history_item)
    private val timeView: TextView = itemView.findViewById(R.id.list_recent_item_last_activity)
    private val unreadFlagView: TextView = itemView.findViewById(R.id.list_recent_item_unread_flag)


    companion object {
        // One instance shared by every holder of this class. Start and Stop calls from any row act
        // on this same object.
        private val typingDrawable = eTypingProgress(false)
    }

    init {
        nameView.typeface = eUtilsFonts.GetRobotoMediumFont()

        itemView.setOnClickListener {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderClick(position)
        }

        itemView.setOnLongClickListener {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION)
                return@setOnLongClickListener GetActionListener().OnHolderLongClick(position)

            false
        }
    }

    override fun Bind(_item: eRecentItem) {
        // Name and photo come from the address-book record with this uid.
        UpdatePartnerInfo(_item.abRecordUid)

        timeView.text = eTimestamp.DateTimeStringRecent(_item.dt)

        // INVISIBLE rather than GONE keeps the badge's space in the layout when there are no
        // unread items.
        if(_item.unreadCount > 0) {
            unreadFlagView.visibility = View.VISIBLE
            unreadFlagView.text = _item.unreadCount.toString()
        } else {
            unreadFlagView.visibility = View.INVISIBLE
        }

        val isOffline = eCore.Get().OfflineWorkControl().IsOffline()

        val contentText: String?

        val typingTextColor = ContextCompat.getColor(itemView.context, R.color.secondary_text)
        // The color is set again on every Bind because the holder is recycled between rows.
        contentView.setTextColor(typingTextColor)


        // The first matching branch wins: typing, system notification, secure, image, gif, null
        // content, offline, then plain content. For example, a secure image shows the secured text
        // rather than the image text, and being offline hides only plain text content.
        contentText = when {
            _item.isTyping -> eLocalizationControl.Get("efragment_recent_user_typing")
            _item.historyItemType == eHistoryItemType.SYSTEM -> SystemNotificationTextPrepare(_item)
            _item.isSecure   -> eLocalizationControl.Get("efragment_recent_sds_secured")
            _item.isImage    -> eLocalizationControl.Get("efragment_recent_file_type_image")
            _item.isGif      -> eLocalizationControl.Get("efragment_recent_file_type_gif")
            _item.content == null -> ""
            isOffline        -> eLocalizationControl.Get("efragment_recent_sds_hidden")
            else             -> _item.content
        }

        val statusDrawable: Drawable?
        val statusTextDrawable: eTypingProgress?

        statusDrawable = when {
            _item.isTyping || isOffline -> {
                null
            }
            _item.systemNotificationType == eHistorySystemNotificationType.CALL -> {
                SystemNotificationCallDrawablePrepare(_item)
            }
            _item.isSecure -> AppCompatResources.getDrawable(eApplication.Instance(), R.drawable.recent_list_item_message_secure)
            else -> null
        }


        // While typing, the shared animated drawable goes on the right and is started. Otherwise
        // it is stopped and the right side stays empty.
        if (_item.isTyping) {
            statusTextDrawable = typingDrawable
            statusTextDrawable.Start()
        } else {
            statusTextDrawable = null
            typingDrawable.Stop()
        }

        // Title-case the first character if it is lower case
        contentView.text = contentText?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }

        // Applies the status icon on the left and the typing drawable on the right.
        SetTextDrawable(statusDrawable, statusTextDrawable)
    }

    // SYSTEM NOTIFICATION TEXT ---------------------------------------
    private fun SystemNotificationTextPrepare(_item: eRecentItem): String {
        // System notification types with no branch here produce an empty string.
        var result = ""

        when(_item.systemNotificationType) {
            eHistorySystemNotificationType.PARTNER_RE_REGISTER ->
                result = eLocalizationControl.Get("achat_system_notification_re_register")

            eHistorySystemNotificationType.PARTNER_VERIFICATION_COMPLETE ->
                result = eLocalizationControl.Get("achat_system_notification_verification_complete")

            eHistorySystemNotificationType.PARTNER_VERIFICATION_DROP ->
                result = eLocalizationControl.Get("achat_system_notification_verification_drop")

            eHistorySystemNotificationType.PARTNER_LOGO_UPDATE ->
                result = eLocalizationControl.Get("achat_system_notification_logo_update")

            eHistorySystemNotificationType.PARTNER_NAME_UPDATE ->
                result = eLocalizationControl.Get("achat_system_notification_name_update")

            eHistorySystemNotificationType.PARTNER_PAYED -> {
                val payedTemplate = eLocalizationControl.Get("achat_system_notification_partner_payed")
                // The localized template is formatted with the app name string resource.
                result = String.format(payedTemplate, itemView.context.resources.getString(R.string.app_name))
            }

            eHistorySystemNotificationType.CALL -> {
                // Builds, for example, for a group verification call: "<verification> <group>
                // <call>, <date time>(<duration>)".
                result += CallType(_item.callIsVerification, _item.isSecure)

                if(_item.callIsGroup)
                    result += " " + eLocalizationControl.Get("achat_system_notification_call_type_group")

                result += " " + eLocalizationControl.Get("achat_system_notification_call")
                result += TimestampFormat(_item.dt, _item.callDuration, _item.callType, _item.callReason)
            }

            else -> {}
        }

        return result
    }

    private fun CallType(_isVerification: Boolean, _isSecure: Boolean): String {
        // Verification takes precedence over the secure flag when choosing the key.
        val key =
            if(_isVerification)
                "achat_system_notification_call_type_verification"
            else if(_isSecure)
                "achat_system_notification_call_type_stealth"
            else
                "achat_system_notification_call_type_secure"

        return eLocalizationControl.Get(key)
    }

    /**
     * @return ", <date time>", followed by "(<duration>)" for completed calls or calls failed by connection
     */
    private fun TimestampFormat(_dt: Long, _duration: Long, _type: eHistorySystemNotificationCallType, _reason: eHistorySystemNotificationCallReason): String {
        var result = ""
        // #0 TIME
        result += ", "
        result += eTimestamp.DateTimeStringChat(_dt)

        // #1 DURATION (OPTIONALLY)
        if(_duration > 0 &&
            (_type == eHistorySystemNotificationCallType.COMPLETED ||
            (_type == eHistorySystemNotificationCallType.FAILED &&
                    (_reason == eHistorySystemNotificationCallReason.FAILED_BY_CONNECTION_ME || _reason == eHistorySystemNotificationCallReason.FAILED_BY_CONNECTION_PARTNER)))) {
            result += "("
            // The duration string is trimmed before it is put in parentheses.
            result += eTimestamp.Duration(_duration).trim()
            result += ")"
        }

        return result
    }

    private fun SystemNotificationCallDrawablePrepare(_item: eRecentItem): Drawable? {
        eLog.DEBUG("eRecentViewHolder", "[SystemNotificationCallDrawablePrepare] callType/${_item.callType}, isIncome/${_item.isIncome}")

        // Completed calls get an incoming or outgoing icon. Other incoming calls get the missed
        // icon if MISSED, otherwise the failed-incoming icon, and every other outgoing call gets
        // the failed-outgoing icon.
        return AppCompatResources.getDrawable(
                eApplication.Instance(),
                when (_item.callType) {
                    eHistorySystemNotificationCallType.COMPLETED -> {
                        if (_item.isIncome)
                            R.drawable.ic_recent_system_notification_call_complete_incoming
                        else
                            R.drawable.ic_recent_system_notification_call_complete_outgoing
                    }

                    else -> {
                        if (_item.isIncome)
                            if (_item.callType == eHistorySystemNotificationCallType.MISSED)
                                R.drawable.ic_recent_system_notification_call_incoming_missed
                            else // .. STATUS_CALL_FAILED:
                                R.drawable.ic_recent_system_notification_call_failed_incoming
                        else
                            R.drawable.ic_recent_system_notification_call_failed_outgoing
                    }
                }
        )
    }

    private fun SetTextDrawable(_status: Drawable?, _typing: Drawable?) {
        // The 4 dp gap is converted to pixels before it is applied between the text and its icons.
        contentView.compoundDrawablePadding = eExtensionsInt.DpToPixel(4).toInt()
        contentView.setCompoundDrawablesWithIntrinsicBounds(_status, null, _typing, null)
    }

    private fun UpdatePartnerInfo(_abRecordUid: Int) {
        // The block runs only when a record with this uid is found.
        eCore.Get().AddressBookControl().Records().FindByUid(_abRecordUid)?.apply {
            photoView.Update(this)
            nameView.text = FullName()

            // PRO-RIBBON
            nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            // The PRO icon is added at the end side only for partners whose user mode reports PRO.
            if(IsPartner() && UserMode().IsPRO()) {
                nameView.compoundDrawablePadding = eExtensionsInt.DpToPixel(4).toInt()
                nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, UserMode().ProModeIconResourceId(), 0);
            }
        }
    }
}
