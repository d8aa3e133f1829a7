/*
 * Runs the screen that takes content shared from other apps, or chat items forwarded through
 * Start, and guides the user through choosing recipients, previewing and sending. PrepareArguments
 * reads the intent into sharedText, sharedUris, forwardItems and forwardSessionUidTRI. PrepareWork
 * subscribes to the view model's state, operation id, error and recipient streams and then passes
 * those fields to Init. Each state the view model emits picks the fragment shown in the container,
 * and every fragment gets the latest operationId. The payload fields go into the saved instance
 * state, so a recreated activity sends the same payload to Init again.
 */
package com.im.stealthtalk.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogShareError
import com.im.stealthtalk.ui.fragments.share.eFragmentShareFileSending
import com.im.stealthtalk.ui.fragments.share.eFragmentShareRecipients
import com.im.stealthtalk.ui.fragments.share.eFragmentShareSend
import com.im.stealthtalk.ui.recyclerviews.eABPartnerChipsRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABPartnerRecyclerItem
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.share.eViewModelShare
import java.util.Arrays

class aShare: eActivity<eViewModelShare>(eViewModelShare::class.java)
{
    companion object {
        private const val KEY_SHARED_URIS = "KEY_SHARED_URIS"
        private const val KEY_SHARED_TEXT = "KEY_SHARED_TEXT"
        /**
         * Argument key under which every child fragment receives operationId; BUNDLE_EXTRA_TEXT
         * carries the error text to the error dialog.
         */
        private const val BUNDLE_EXTRA_ID = "bundle_extra_id"
        private const val BUNDLE_EXTRA_TEXT = "bundle_extra_text"
        /**
         * Fragment tags used by findFragmentByTag and replace, so each screen can be found and
         * swapped out later.
         */
        private const val FRAGMENT_SELECT_DESTINATIONS = "com.app.stealthtalk_FRAGMENT_SELECT_DESTINATIONS"
        private const val FRAGMENT_SEND = "com.app.stealthtalk_FRAGMENT_SEND"
        private const val FRAGMENT_SEND_FILE = "com.app.stealthtalk_FRAGMENT_SEND_FILE"
        /**
         * Custom action that sends an intent to the forward path; every other action, including
         * none, goes to the share path.
         */
        private const val ACTION_FORWARD = "com.app.stealthtalk_ACTION_FORWARD"
        private const val KEY_FORWARD_ITEMS = "KEY_FORWARD_ITEMS"
        private const val KEY_FORWARD_SESSION_UID_TRI = "KEY_FORWARD_SESSION_UID_TRI"
        
        /**
         * Does nothing when the fragment has no context. The item list and session id travel as
         * extras that PrepareArgumentsForward reads back.
         */
        fun Start(_fragment: Fragment, _forwardSessionUidTRI: Int, _forwardItems: ArrayList<Int>)
        {
            _fragment.context?.let { context ->
                Intent(context, aShare::class.java).let { intent ->
                    intent.action = ACTION_FORWARD
                    intent.putExtras(
                        bundleOf(
                            KEY_FORWARD_ITEMS to _forwardItems,
                            KEY_FORWARD_SESSION_UID_TRI to _forwardSessionUidTRI,
                        )
                    )
                    
                    _fragment.startActivity(intent)
                }
            }
        }
    }
    
    /**
     * The views are null until OnCreateView has found them, so every use goes through a safe call.
     */
    private var emptyView: TextView? = null
    private var fragmentsContainer: FrameLayout? = null
    private var chipsRecyclerView: eABPartnerChipsRecyclerView? = null
    private var chipsSeparator: View? = null
    
    /**
     * The payload fields survive recreation through onSaveInstanceState and the restore branch in
     * OnCreateView.
     */
    private var sharedUris: Array<Uri>? = null
    private var sharedText: String? = null
    private var forwardItems: ArrayList<Int>? = null
    /**
     * Stays INVALID_ID until the view model emits one through OnOperationIdUpdate.
     */
    private var operationId: Int = Int.INVALID_ID
    private var forwardSessionUidTRI: Int = Int.INVALID_ID
    
    override fun onNewIntent(intent: Intent)
    {
        super.onNewIntent(intent)
        eLog.DEBUG("aShare","[onNewIntent] ")
        
        // Clears the chips, reads the new intent and calls Init again, so the view model works on
        // the new payload in place of the old one.
        if(intent != null)
        {
            chipsRecyclerView?.ItemsClear()
            PrepareArguments(intent)
            PrepareWork()
        }
    }
    
    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View
    {
        // activity feature bit flags
        FeaturesRemove(128)
        
        FeaturesAdd(266)
        
        val view = _layoutInflater.inflate(R.layout.activity_share, _container, false)
        
        emptyView = view.findViewById(R.id.activity_share_empty)
        chipsRecyclerView = view.findViewById(R.id.fragment_multi_choice_contacts_chips)
        chipsSeparator = view.findViewById(R.id.fragment_multi_choice_contacts_divider)
        fragmentsContainer = view.findViewById(R.id.activity_share_fragment_container)
        
        // On recreation the payload comes from the saved bundle, not the intent. If the key is
        // absent, getInt returns 0 for forwardSessionUidTRI.
        if(_savedInstanceState != null)
        {
            (_savedInstanceState.getParcelableArray(KEY_SHARED_URIS))?.let {
                // getParcelableArray gives an Array<Parcelable>. copyOf with the Uri array class
                // builds a new array whose runtime type is Uri[], so it can be assigned to
                // Array<Uri>.
                sharedUris = Arrays.copyOf(it, it.size, Array<Uri>::class.java)
            }
            sharedText = _savedInstanceState.getString(KEY_SHARED_TEXT, null)
            forwardItems = _savedInstanceState.getIntegerArrayList(KEY_FORWARD_ITEMS)
            forwardSessionUidTRI = _savedInstanceState.getInt(KEY_FORWARD_SESSION_UID_TRI)
        }
        else
        {
            // A first launch reads the payload from the intent that started the activity.
            PrepareArguments(intent)
        }
        
        
        return view
    }
    
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)
        
        // Removing a chip asks the view model to drop that recipient by Uid. The new list then
        // returns through OnRecipientsUpdate, which resets the chips.
        chipsRecyclerView?.SetActionListener { GetViewModel().RecipientRemove(it.Uid()) }
        // The chips and divider stay hidden until OnRecipientsUpdate receives a non-empty list.
        chipsRecyclerView?.visibility = View.GONE
        chipsSeparator?.visibility = View.GONE
        
        PrepareWork()
    }
    override fun onSaveInstanceState(_outState: Bundle)
    {
        super.onSaveInstanceState(_outState)
        
        _outState.putParcelableArray(KEY_SHARED_URIS, sharedUris)
        _outState.putString(KEY_SHARED_TEXT, sharedText)
        _outState.putIntegerArrayList(KEY_FORWARD_ITEMS, forwardItems)
        _outState.putInt(KEY_FORWARD_SESSION_UID_TRI, forwardSessionUidTRI)
    }
    override fun IsShouldBeClosedToWaitCore(): Boolean? { return false }
    
    /**
     * Maps each view model state to a screen. States not listed leave the UI as it is.
     */
    private fun OnShareStateUpdate(_state: eViewModelShare.eState)
    {
        eLog.DEBUG("aShare","[OnShareStateUpdate] _state/$_state")
        
        when(_state)
        {
            eViewModelShare.eState.S_EMPTY ->
            {
                eLog.DEBUG("aShare","[OnShareStateUpdate] STATE_EMPTY/$_state")
                
                // With nothing to share, the empty text takes the container's place.
                emptyView?.visibility = View.VISIBLE
                fragmentsContainer?.visibility = View.GONE
            }
            eViewModelShare.eState.S_RECIPIENT_SELECT ->
            {
                NavigateToRecipients()
            }
            eViewModelShare.eState.S_PREVIEW ->
            {
                NavigateToPreview()
            }
            eViewModelShare.eState.S_FILE_SENDING ->
            {
                NavigateToSending()
            }
            eViewModelShare.eState.S_COMPLETE ->
            {
                // After completion the main activity is opened, and finish removes this screen
                // from the back stack.
                val intent = Intent(this, aMainActivity::class.java)
                startActivity(intent)
                finish()
            }
            else -> {}
        }
    }
    /**
     * Turns chip removal back on, because the preview screen turns it off. The recipients and send
     * fragments are each removed in their own transaction, and a fresh recipients fragment is then
     * added with the current operationId.
     */
    private fun NavigateToRecipients()
    {
        eLog.DEBUG("aShare","[NavigateToRecipients]")
        
        chipsRecyclerView?.SetRemoveEnabled(true)
        fragmentsContainer?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        
        supportFragmentManager.findFragmentByTag(FRAGMENT_SELECT_DESTINATIONS)?.let {
            supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
    
        supportFragmentManager.findFragmentByTag(FRAGMENT_SEND)?.let {
            supportFragmentManager
                .beginTransaction()
                .remove(it)
                .commit()
        }
        
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.activity_share_fragment_container,
                eFragmentShareRecipients().apply {
                    arguments =
                        bundleOf(
                            BUNDLE_EXTRA_ID to operationId
                        )
                },
                FRAGMENT_SELECT_DESTINATIONS
            )
            .commit()
    }
    /**
     * The send fragment is shown only after the STORAGE check reports allowed. When it is denied,
     * the current fragment stays on screen. Chip removal is turned off so recipients can't change
     * during the preview.
     */
    private fun NavigateToPreview()
    {
        eLog.DEBUG("aShare","[NavigateToPreview]")
        
        val callback =
            object : ePermissionCheckListener
            {
                override fun OnPermissionCheckResult(
                    _permissions: ePermission,
                    _allowed: Boolean
                )
                {
                    if(_allowed)
                    {
                        chipsRecyclerView?.SetRemoveEnabled(false)
                        emptyView?.visibility = View.GONE
                        
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.activity_share_fragment_container,
                                eFragmentShareSend().apply {
                                    arguments =
                                        bundleOf(BUNDLE_EXTRA_ID to operationId)
                                },
                                FRAGMENT_SEND
                            )
                            .commit()
                    }
                }
            }
            
        eCore.Get().PermissionManager().Check(
            ePermission.STORAGE,
            callback
        )
    }
    /**
     * Hides the chips and divider for the rest of the flow. Passing 0 to ActionBarSubtitleUpdate
     * clears the subtitle.
     */
    private fun NavigateToSending()
    {
        eLog.DEBUG("aShare","[NavigateToSending]")
        
        chipsRecyclerView?.visibility = View.GONE
        chipsSeparator?.visibility = View.GONE
        emptyView?.visibility = View.GONE
        
        ActionBarSubtitleUpdate(0)
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.activity_share_fragment_container,
                eFragmentShareFileSending().apply {
                    arguments =
                        bundleOf(BUNDLE_EXTRA_ID to operationId)
                },
                FRAGMENT_SEND_FILE
            )
            .commit()
    }
    /**
     * The subtitle always shows the count, but chip visibility changes only when the list moves
     * between empty and non-empty. Going from 2 recipients to 0 hides the chips and divider; going
     * from 0 to 1 shows them and calls requestLayout.
     */
    private fun OnRecipientsUpdate(_recipients: List<eABPartnerRecyclerItem>)
    {
        eLog.DEBUG("aShare","[OnRecipientsUpdate] _recipients/${_recipients.joinToString { it.FullName() } }")
        
        ActionBarSubtitleUpdate(_recipients.size)
        
        chipsRecyclerView?.let { _chips ->
    
            _chips.ItemsSet(_recipients)
            
            if(_recipients.isEmpty())
            {
                if(_chips.visibility == View.VISIBLE)
                {
                    _chips.visibility = View.GONE
                    chipsSeparator?.visibility = View.GONE
                }
            }
            else if(_chips.visibility == View.GONE)
            {
                eLog.DEBUG("aShare","[OnRecipientsUpdate] show")
                
                _chips.visibility = View.VISIBLE
                chipsSeparator?.visibility = View.VISIBLE
                _chips.requestLayout()
            }
        }
    }
    /**
     * Only fragments created after this call get the new id; those already shown keep the id in
     * their arguments.
     */
    private fun OnOperationIdUpdate(_operationId: Int)
    {
        eLog.DEBUG("aShare","[OnOperationIdUpdate] _operationId/$_operationId")
        
        operationId = _operationId
    }
    private fun OnErrorUpdate(_error: String?)
    {
        eLog.DEBUG("aShare","[OnErrorUpdate]")
        
        // A null or empty error shows nothing. Any other text opens the share error dialog, shown
        // without a tag.
        if(!_error.isNullOrEmpty())
        {
            eLog.DEBUG("aShare","[OnErrorUpdate] show dlg")
            
            eAlertDialogShareError().apply {
                arguments = bundleOf(BUNDLE_EXTRA_TEXT to _error)
                show(supportFragmentManager, null)
            }
        }
    }
    
    //  private
    private fun PrepareArguments(_intent: Intent)
    {
        // A new intent's payload replaces the text of an earlier one.
        sharedText = null
        // The comparison ignores case. String?.equals returns false for a null action, so an
        // intent with no action goes to PrepareArgumentsShare.
        if(_intent.action.equals(ACTION_FORWARD, true))
            PrepareArgumentsForward(_intent)
        else
            PrepareArgumentsShare(_intent)
    }
    private fun PrepareArgumentsForward(_intent: Intent)
    {
        eLog.DEBUG("aShare","[PrepareArgumentsForward] ACTION_FORWARD")
        
        // Without extras, the values from before are kept, so the check below decides on those.
        _intent.extras?.let { bundle ->
        
            forwardSessionUidTRI = bundle.getInt(KEY_FORWARD_SESSION_UID_TRI)
            forwardItems = bundle.getIntegerArrayList(KEY_FORWARD_ITEMS)
        }
        
        // An invalid session id or an empty item list sends the user to the main activity and ends
        // this one; return skips the log below.
        if(forwardSessionUidTRI.IsValidId().not() || forwardItems?.size!! <= 0)
        {
            startActivity(
                Intent(this, aMainActivity::class.java)
            )
            finish()
            return
        }
        
        eLog.DEBUG("aShare","[PrepareArgumentsForward] forwarded item count/${forwardItems!!.size}")
    }
    private fun PrepareArgumentsShare(_intent: Intent)
    {
        val action = _intent.action
        val type = _intent.type
        
        eLog.DEBUG("aShare","[PrepareArgumentsShare] action/$action, type = $type")
        
        // ACTION_SEND takes text only when the MIME type maps to a text type. If no text was
        // taken, whether the type isn't text or EXTRA_TEXT is missing, EXTRA_STREAM is tried as a
        // single URI.
        if(action == Intent.ACTION_SEND)
        {
            if(eMediaFileType.GetFileTypeForMimeType(type).IsTextType())
            {
                sharedText = _intent.getStringExtra(Intent.EXTRA_TEXT)
            }
            
            if(sharedText == null)
            {
                (_intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let {
                    sharedUris = arrayOf(it)
                }
            }
        }
        else if(action == Intent.ACTION_SEND_MULTIPLE)
        {
            (_intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))?.let { listUris ->
                sharedUris = Array<Uri>(listUris.size) { listUris[it] }
            }
        }
    }
    /**
     * Registers the four observers, passing this activity to each, then hands the current payload
     * fields to Init. Both OnViewCreated and onNewIntent call it.
     */
    private fun PrepareWork()
    {
        GetViewModel()
            .apply {
                ObserveState(this@aShare, ::OnShareStateUpdate)
                ObserveOperationId(this@aShare, ::OnOperationIdUpdate)
                ObserveError(this@aShare, ::OnErrorUpdate)
                ObserveRecipients(this@aShare, ::OnRecipientsUpdate)
                
                Init(sharedText, sharedUris, forwardItems, forwardSessionUidTRI)
            }
    }
    /**
     * For 3 selected recipients, the localized pattern is formatted with 3. Zero or a negative
     * count clears the subtitle.
     */
    private fun ActionBarSubtitleUpdate(_selected: Int)
    {
        if(_selected > 0)
        {
            val count = String.format(
                eLocalizationControl.Get("chips_contacts_toolbar_count_selected_contacts"),
                _selected
            )
            SetSubtitle(count)
        }
        else
        {
            SetSubtitle(null)
        }
    }
    
    //  eActivity
    override fun OnLocalizationUpdated()
    {
        // Rereads the localized title and empty text whenever the localization changes.
        super.OnLocalizationUpdated()
    
        SetTitle(eLocalizationControl.Get("share_toolbar_title"))
    
        emptyView?.text = eLocalizationControl.Get("empty_share")
    }
}
