/*
 * Shows a preview of an image or GIF chosen for a chat partner and lets the user add a caption,
 * toggle the secure flag and pick a self-destruct period before sending. Start puts the partner
 * id, secure flag, period ordinal and file Uri into the intent. OnCreateView binds the views, arms
 * the send button and subscribes to the view model's streams, then passes the arguments to
 * ParseArguments, which initialises the view model or closes the screen. After that the view model
 * drives the screen: each observer updates one part of the UI, and the completion and offline
 * streams close the activity.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogChatSelfDestruct
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogFileTransferPrepare
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.custom_elements.chat_edit.eChatEditTextView
import com.im.stealthtalk.ui.custom_elements.thumbnail.eThumbnailViewPreview
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.chat.eViewModelChatImageSender

class aChatImageSender : eActivity<eViewModelChatImageSender>(eViewModelChatImageSender::class.java)
{
    companion object
    {
        // The period is stored as its ordinal, and ParseArguments maps it back with values(). The
        // extra keys here must match the ones read there.
        @JvmStatic
        fun Start(_context: Context,
                  uid: Int,
                  secure: Boolean,
                  _selfDestructPeriod: eSelfDestructPeriod,
                  _fileUri: Uri )
        {
            val intent = Intent(_context, aChatImageSender::class.java)
            intent.putExtras(bundleOf(
                Pair("bundle_extra_uid_tri", uid),
                Pair("extra_secure", secure),
                Pair("extra_sdp", _selfDestructPeriod.ordinal),
                Pair("bundle_extra_uri", _fileUri)
            ))
            _context.startActivity(intent)
        }
    }

    /**
     * The view references stay null until OnCreateView sets them, so every later use goes through
     * safe calls.
     */
    private var progressBar: ProgressBar? = null
    private var edit: eChatEditTextView? = null
    private var thumbnailView: eThumbnailViewPreview? = null
    private var emptyView: TextView? = null
    /**
     * Both actions are created on the edit view by AddImageAction and AddTextAction rather than
     * found in the layout, so they stay null if the edit view is missing.
     */
    private var secureAction: eChatEditTextView.eImageAction? = null
    private var timerAction: eChatEditTextView.eTextAction? = null

    /**
     * Holds the last non-null partner record from the view model. Send reads it to choose between
     * the blocked dialog and the restricted dialog.
     */
    private var partnerAbRecord: eABRecord? = null
    /**
     * Mirrors the view model's period so the timer dialog opens on the current choice. It is
     * SDP_NEVER until the first update arrives.
     */
    private var selfDestructPeriod: eSelfDestructPeriod = eSelfDestructPeriod.SDP_NEVER


    override fun OnCreateView(
        bundle: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater) : View
    {
        FeaturesRemove(128)
        FeaturesAdd(258)

        val view = _layoutInflater.inflate(R.layout.activity_chat_image_sender, _container, false)

        edit = view.findViewById(R.id.activity_chat_image_sender_chat_edit)
        thumbnailView = view.findViewById(R.id.image_detail_thumbnail)
        progressBar = view.findViewById(R.id.image_detail_progressbar)
        emptyView = view.findViewById(R.id.image_detail_empty_view)
        secureAction = edit?.AddImageAction(R.drawable.chat_action_background, R.drawable.chat_action_secure)
        timerAction = edit?.AddTextAction(
            R.drawable.chat_action_timer
        )
        // The timer action's view is cast to AppCompatTextView for its colour. Its text size is
        // set in pixels because getDimension already returns pixels.
        timerAction?.GetView()?.apply {
            (this as AppCompatTextView).setTextColor(ContextCompat.getColor(context, R.color.text_black))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(
                R.dimen.text_size_buttons
            ))
        }
        edit?.SetMainActionVisible(true, false)
        // The listener clears itself before sending, so repeated taps cannot start a second send.
        // OnCompleteUpdate(false) re-arms it.
        edit?.SetMainActionClickListener {
            edit?.SetMainActionClickListener(null)
            Send()
        }

        // The toggle only asks the view model to change the flag. The button's look changes when
        // ObserveIsSecure reports back.
        secureAction?.GetView()?.setOnClickListener { GetViewModel().SecureToggle() }
        timerAction?.GetView()?.apply {
            setOnClickListener {
                // The dialog starts on the mirrored period and hands the chosen one to the view
                // model. The timer label then changes through OnSelfDestructPeriodUpdate, not
                // here.
                eAlertDialogChatSelfDestruct.NewInstance(
                    selfDestructPeriod
                ) { GetViewModel().SelfDestructPeriodUpdate(it) }.show(
                    supportFragmentManager, null
                )
            }
        }

        // This is the loading state: only the progress bar shows until a bitmap or GIF update
        // arrives.
        thumbnailView?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        progressBar?.visibility = View.VISIBLE

        GetViewModel().apply {
            ABRecordLiveData().observe(this@aChatImageSender, { OnPartnerUpdate(it) })
            ObserveSendAvailable(this@aChatImageSender) { OnSendActionAvailable(it) }
            ObserveIsSecure(this@aChatImageSender) { OnIsSecureUpdate(it) }
            ObserveSelfDestructPeriod(this@aChatImageSender) { OnSelfDestructPeriodUpdate(it) }
            ObserveBitmap(this@aChatImageSender) { OnBitmapUpdate(it) }
            ObserveGif(this@aChatImageSender) { OnGifUpdate(it) }
            ObserveFileTransferEncrypting(this@aChatImageSender) { OnFileEncrypting(it) }
            ObserveCompleted(this@aChatImageSender) { OnCompleteUpdate(it) }
            ObserveOfflineWork(this@aChatImageSender) { OnOfflineWorkUpdated(it) }
        }
        // A non-null saved-state bundle takes priority over the intent extras. If both are null,
        // the screen closes.
        ParseArguments(if (null == bundle) intent.extras else bundle)

        return view
    }

    private fun ParseArguments(bundle: Bundle?)
    {
        if (null == bundle)
        {
            finish()
            return
        }

        // A missing uid falls back to INVALID_ID, which the validity check below then rejects.
        val uid = bundle.getInt("bundle_extra_uid_tri", with(eExtensionsInt) { Int.INVALID_ID })
        val isSecured = bundle.getBoolean("extra_secure", false)
        val sdp = eSelfDestructPeriod.values()[bundle.getInt("extra_sdp", eSelfDestructPeriod.SDP_NEVER.ordinal)]
        val fileUri = bundle.getParcelable<Uri>("bundle_extra_uri")

        // If the uid is invalid or the Uri is missing, the error is logged and the activity
        // finishes without initialising the view model.
        if (eExtensionsInt.IsNotValidId(uid) || null == fileUri)
        {
            eLog.ERROR(
                "aChatImageSender",
                "[ParseArguments] wrong arguments")
            finish()
            return
        }

        // A false result from Init also closes the screen, so no preview or send happens for
        // arguments the view model rejects.
        if (!GetViewModel().Init(
                uid,
                isSecured,
                sdp,
                fileUri
            ))
        {
            eLog.ERROR(
                "aChatImageSender",
                "[ParseArguments] init failed")
            finish()
            return
        }
    }

    private fun OnPartnerUpdate(partner: eABRecord?)
    {
        // Null updates are ignored, so the previously stored partner record stays in place.
        partner?.apply {
            partnerAbRecord = this
        }
    }

    private fun OnSendActionAvailable(isAvailable: Boolean)
    {
        edit?.SetMainActionVisible(isAvailable, true)
    }

    private fun OnIsSecureUpdate(isSecure: Boolean)
    {
        // The secure state is shown only through the view's activated flag.
        secureAction?.GetView()?.apply { isActivated = isSecure }
    }

    private fun OnSelfDestructPeriodUpdate(selfDestructPeriod: eSelfDestructPeriod)
    {
        eLog.DEBUG("aChatImageSender", "[OnSelfDestructPeriodUpdate] _selfDestructPeriod"+selfDestructPeriod)
        this.selfDestructPeriod = selfDestructPeriod

        // SDP_NEVER clears the timer label. Any other period shows the localized text for that
        // period's token.
        when(this.selfDestructPeriod)
        {
            eSelfDestructPeriod.SDP_NEVER -> timerAction?.SetText(null)
            else -> timerAction?.SetText(eLocalizationControl.Get(selfDestructPeriod.LczToken()))
        }
    }

    /**
     * Any update ends loading. A null bitmap shows the empty view and hides the thumbnail, which
     * this method had just made visible.
     */
    private fun OnBitmapUpdate(bitmap: Bitmap?)
    {
        progressBar?.visibility = View.GONE
        thumbnailView?.visibility = View.VISIBLE

        bitmap?.apply {
            emptyView?.visibility = View.GONE
            thumbnailView?.SetThumbnailBitmap(this)

        }?:run{
            emptyView?.visibility = View.VISIBLE
            thumbnailView?.visibility = View.GONE
        }
    }

    /**
     * This follows the same path as the bitmap update, but the raw GIF bytes go to GifViewUpdate
     * instead.
     */
    private fun OnGifUpdate(gif: ByteArray?)
    {
        progressBar?.visibility = View.GONE
        thumbnailView?.visibility = View.VISIBLE

        gif?.apply {
            emptyView?.visibility = View.GONE
            thumbnailView?.GifViewUpdate(this)

        }?:run{
            emptyView?.visibility = View.VISIBLE
            thumbnailView?.visibility = View.GONE
        }
    }

    private fun OnFileEncrypting(operationId: Int)
    {
        eLog.DEBUG("aChatImageSender", "[OnFileEncrypting] _operationId/"+operationId)

        // Only a valid operation id opens the progress dialog. The id travels in the dialog's
        // arguments under "bundle_extra_id", and the dialog is tagged "ENCRYPT_PROGRESS".
        if (eExtensionsInt.IsValidId(operationId))
        {
            val fragment = eAlertDialogFileTransferPrepare()
            fragment.arguments = bundleOf(Pair("bundle_extra_id", operationId))
            fragment.show(supportFragmentManager, "ENCRYPT_PROGRESS")
        }
    }

    private fun OnCompleteUpdate(isComplete: Boolean)
    {
        eLog.DEBUG("aChatImageSender", "[OnCompleteUpdate] _isComplete/"+isComplete)

        // true closes the screen. false re-installs the one-shot send listener, which is needed
        // after any attempt because the listener removed itself on tap.
        when(isComplete)
        {
            true -> finish()
            else ->
            {
                edit
                    ?.SetMainActionClickListener {
                        edit?.SetMainActionClickListener(null)
                        Send()
                    }
            }
        }
    }

    /** A send the partner's rights refuse shows the restricted-action dialog, as the chat does, and Send stays armed. */
    private fun Send()
    {
        // The caption is the edit view's current text. On refusal, the blocked dialog is chosen
        // only when the stored partner record reports blocked; with no record yet, the restricted
        // dialog is shown.
        if (!GetViewModel().Send(edit?.GetText().toString()))
        {
            (if (partnerAbRecord?.UserMode()?.IsBlocked() == true) eAlertDialogPartnerBlocked() else eAlertDialogUserActionRestricted())
                .show(supportFragmentManager, null)
            OnCompleteUpdate(false)
        }
    }

    private fun OnOfflineWorkUpdated(isOffline: Boolean)
    {
        eLog.DEBUG("aChatImageSender", "[OnOfflineWorkUpdated] _isOffline/"+isOffline)

        // Going offline closes the preview; an online update leaves the screen as it is.
        if (isOffline)
            finish()
    }

    /**
     * On every localization change, the title, caption hint and empty-view text are reloaded.
     */
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        SetTitle(eLocalizationControl.Get("achat_image_send_preview_title"))
        edit?.SetHint(eLocalizationControl.Get("achat_enter_message"))
        emptyView?.text = eLocalizationControl.Get("preview_not_available")
    }
}
