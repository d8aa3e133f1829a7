/*
 * Hosts a one-to-one chat screen: it reads the partner's address-book record id from the launch
 * intent or saved state, passes it to the embedded chat fragment and the view model, and then
 * shows the partner in the toolbar from the view model's live data. While messages are selected in
 * the fragment, a contextual action mode shows the selection count and forwards delete, copy,
 * forward and info actions back to the fragment. The screen finishes itself when the id is
 * invalid, the partner record becomes null, the view model asks to close the UI, or offline mode
 * is reported.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewDefaultActionBarHomeIcon
import com.im.stealthtalk.ui.custom_elements.typing.eTypingProgress
import com.im.stealthtalk.ui.fragments.chat.eFragmentChat
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.chat.eViewModelChats

class aChat : eActivity<eViewModelChats>(eViewModelChats::class.java), eFragmentChat.eActionListener {

    companion object {
        private const val TAG: String = "aChat"

        /**
         * Held in the companion object, so every instance of this activity shares one typing
         * indicator; starting or stopping it from one instance affects them all.
         */
        private val typingDrawable = eTypingProgress(true)


        /**
         * Kotlin picks this overload over the defaulted one below when only two arguments are
         * given, so the uid extra is written as INVALID_ID either way.
         */
        fun Start(_context: Context, _partnerABRecordId: Int) {
            val intent = CreateIntent(_context, _partnerABRecordId)
            _context.startActivity(intent)
        }

        fun Start(_context: Context, _partnerABRecordId: Int, _partnerUid: Int = Int.INVALID_ID) {
            val intent = CreateIntent(_context, _partnerABRecordId, _partnerUid)
            _context.startActivity(intent)
        }

        /**
         * Returns without launching anything if the fragment is not attached to a context.
         */
        fun Start(_fragment: Fragment, _partnerABRecordId: Int) {
            val context = _fragment.context ?: return
            val intent = CreateIntent(context, _partnerABRecordId)
            _fragment.startActivity(intent)
        }


        /**
         * The extras written here are read back in ResolveIntent; a missing extra is read as
         * INVALID_ID, which makes the screen finish. FLAG_ACTIVITY_CLEAR_TOP clears any activities
         * above an existing instance of this screen in the task.
         */
        fun CreateIntent(_context: Context, _partnerABRecordId: Int, _partnerUid: Int = Int.INVALID_ID): Intent {
            val intent = Intent(_context, aChat::class.java)
            intent.putExtra("bundle_extra_id", _partnerABRecordId)
            intent.putExtra("bundle_extra_uid", _partnerUid)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            return intent
        }
    }

    private var opened = false
    private var actionMode: ActionMode? = null
    private var chatFragment: eFragmentChat? = null
    private val chatSelectionCallback = eChatActionModeCallback()
    private var avatar: View? = null
    private var title: View? = null
    private var subtitle: TextView? = null

    private var partnerABRecord: eABRecord? = null


    /**
     * The count is stored before the mode is started or invalidated, because onPrepareActionMode
     * reads it for the title. For example, with 3 selected the title becomes "3". At 0, finishing
     * the mode runs onDestroyActionMode, which turns off selection in the fragment.
     */
    override fun OnSelectionChange(_count: Int) {
        chatSelectionCallback.SetSelectedCount(_count)

        if (_count <= 0) {
            actionMode?.finish()
            actionMode = null
        } else {
            if (actionMode == null) {
                actionMode = startSupportActionMode(chatSelectionCallback)
            } else {
                actionMode?.invalidate()
            }
        }
    }

    override fun OnCreateView(savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        // The feature value is passed to the base class as it stands.
        FeaturesAdd(258)

        return _layoutInflater.inflate(R.layout.activity_chat, _container, false)
    }


    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View) {
        super.OnViewCreated(_savedInstanceState, _contentView)

        // The fragment must be found before ResolveIntent or PartnerUpdate runs, since both
        // forward the partner ids to it.
        chatFragment = supportFragmentManager.findFragmentById(R.id.activity_chat_fragment_chat) as eFragmentChat?

        if (_savedInstanceState == null) {
            ResolveIntent(intent)
        } else {
            // On restore, only the record id written by onSaveInstanceState is available; the
            // partner uid is not saved, so it falls back to INVALID_ID.
            opened = _savedInstanceState.getBoolean("KEY_SLIDER_OPENED")

            val abRecordUid = _savedInstanceState.getInt("bundle_extra_id", Int.INVALID_ID)

            eLog.DEBUG(TAG, "[OnViewCreated] restore partner/$abRecordUid")

            if (!abRecordUid.IsValidId()) {
                finish()
                return
            }

            PartnerUpdate(abRecordUid)
        }

        val viewModel = GetViewModel()
        // All observers use this activity as the lifecycle owner, so updates only arrive while it
        // is active, and they are removed when it is destroyed.
        viewModel.UiCloseLiveData().observe(this) {
            OnUiClose(it)
        }

        viewModel.GetABRecordLiveData().observe(this) {
            OnPartnerUpdate(it)
        }

        viewModel.TypingLiveData().observe(this) {
            OnTypingUpdate(it)
        }

        viewModel.ObserveOfflineWork(this) {
            OnOfflineModeUpdate(it)
        }
    }

    override fun onSaveInstanceState(_outState: Bundle) {
        super.onSaveInstanceState(_outState)

        // If no partner record was loaded, the id key is not written, and a restore then reads
        // INVALID_ID and finishes.
        _outState.putBoolean("KEY_SLIDER_OPENED", opened)

        partnerABRecord?.let {
            _outState.putInt("bundle_extra_id", it.Uid())
        }

        // Ending the action mode here also disables selection in the fragment through
        // onDestroyActionMode.
        actionMode?.finish()
    }

    override fun onNewIntent(_intent: Intent) {
        super.onNewIntent(_intent)

        // Replaces the stored intent so later reads of intent see the new partner, then defers
        // resolving it until the helper allows UI work.
        setIntent(_intent)

        eUtilsUiThread.PostWhenContextCanWork {
            ResolveIntent(_intent)
        }
    }

    override fun InitActionBar(_actionBar: ActionBar, _toolbar: Toolbar?) {
        super.InitActionBar(_actionBar, _toolbar)

        // A single space rather than an empty string leaves the action bar's own title and
        // subtitle blank while the custom toolbar fields show the partner.
        _actionBar.title = " "
        _actionBar.subtitle = " "
        _actionBar.setIcon(R.color.transparent)

        _toolbar?.let {
            SetToolbarItemsId(it)

            _toolbar.setContentInsetEndWithActions(0)
            _toolbar.setContentInsetStartWithNavigation(0)
            _toolbar.setContentInsetsRelative(0, 0)

            avatar = _toolbar.findViewById(R.id.toolbar_field_logo_image)
            title = _toolbar.findViewById(R.id.toolbar_field_title_text)
            subtitle = _toolbar.findViewById(R.id.toolbar_field_subtitle_text)


            // Opens contact info only for a loaded partner with a non-negative uid; the stealth
            // flag defaults to false when the fragment is missing.
            val contactClickListener = View.OnClickListener {
                val partner = partnerABRecord ?: return@OnClickListener

                if (partner.Uid() >= 0) {
                    val abRecordId = partner.Uid()
                    val isStealthModeOn = chatFragment?.IsStealthModeActivated() ?: false
                    aContactInfo.Start(this, abRecordId, isStealthModeOn)
                }
            }


            avatar?.setOnClickListener(contactClickListener)
            title?.setOnClickListener(contactClickListener)
            subtitle?.setOnClickListener(contactClickListener)
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        chatSelectionCallback.UpdateLocalization()
    }

    private fun OnUiClose(_ui: Boolean) {
        if (_ui) finish()
    }

    private fun OnPartnerUpdate(_partnerABRecord: eABRecord?) {
        eLog.DEBUG(TAG, "[OnPartnerUpdate] ${_partnerABRecord?.UidTRI()}")

        partnerABRecord = _partnerABRecord

        // Cancels any running toolbar animations before the views are updated for the new record.
        avatar?.animate()?.cancel()
        title?.animate()?.cancel()
        subtitle?.animate()?.cancel()

        // A null record means the partner is gone, so the screen closes instead of showing an
        // empty header.
        if (partnerABRecord == null) {
            finish()
        } else {
            val avatarView = eContactViewDefaultActionBarHomeIcon(this)
            avatarView.Update(partnerABRecord)

            SetTitle(partnerABRecord!!.FullName().toString(), 16, partnerABRecord!!.UserMode())

            PartnerStatusUpdate()
        }
    }


    private fun OnTypingUpdate(_isTyping: Boolean) {
        eLog.DEBUG(TAG, "[OnTypingUpdate] _isTyping/$_isTyping")

        // While the partner is typing, the shared animated drawable sits to the left of the
        // subtitle with the localized typing text. When typing stops, the drawable is removed and
        // the verification status text is shown again.
        if (_isTyping) {
            typingDrawable.Start()

            subtitle?.setCompoundDrawablesWithIntrinsicBounds(typingDrawable, null, null, null)
            SetSubtitle(eLocalizationControl.Get("efragment_recent_user_typing"))
        } else {
            typingDrawable.Stop()

            subtitle?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            PartnerStatusUpdate()
        }
    }


    private fun OnOfflineModeUpdate(_isOffline: Boolean) {
        eLog.DEBUG(TAG, "[OnOfflineModeUpdate] _isOffline/$_isOffline")

        if (_isOffline) {
            finish()
        }
    }


    /**
     * Does nothing when no partner record is loaded. Both spans cover the whole status string: one
     * sets the secondary text color and the other sets a size of 14 dip, because the second
     * argument is true.
     */
    private fun PartnerStatusUpdate() {
        partnerABRecord?.let {
            val stateString = eUtilsContact.StateToString(it.VerificationType(), it.IsAuthorized())

            val partnerStateText = SpannableStringBuilder(stateString)

            partnerStateText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.secondary_text)),
                0,
                partnerStateText.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )

            partnerStateText.setSpan(
                AbsoluteSizeSpan(14, true),
                0,
                partnerStateText.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            SetSubtitle(partnerStateText)
        }
    }

    override fun OnLobbyStateUpdate() {
        super.OnLobbyStateUpdate()

        // Ends the selection action mode when the lobby control reports being offline.
        if (!eCore.Get().LobbyControl().IsOnline()) {
            actionMode?.finish()
        }
    }


    /**
     * Missing extras become INVALID_ID, and PartnerUpdate then finishes the screen; a null intent
     * finishes it directly.
     */
    private fun ResolveIntent(_intent: Intent?) {
        eLog.DEBUG(TAG, "[ResolveIntent]")

        if (_intent != null) {
            val partnerABRecordUid = _intent.getIntExtra("bundle_extra_id", Int.INVALID_ID)
            val partnerUid = _intent.getIntExtra("bundle_extra_uid", Int.INVALID_ID)

            eLog.DEBUG(TAG, "[ResolveIntent] partnerABRecordUid/$partnerABRecordUid")

            PartnerUpdate(partnerABRecordUid, partnerUid)
        } else {
            finish()
        }
    }


    /**
     * The fragment gets both the record id and the partner uid, while the view model gets only the
     * record id. The header itself is refreshed through the record live data observed in
     * OnViewCreated, which calls OnPartnerUpdate.
     */
    private fun PartnerUpdate(_abRecordUid: Int, _uid: Int = Int.INVALID_ID) {
        eLog.DEBUG(TAG, "[PartnerUpdate] _abRecordUid/$_abRecordUid")

        if (_abRecordUid.IsValidId()) {
            chatFragment?.PartnerUpdate(_abRecordUid, _uid)

            val viewModel = GetViewModel()
            viewModel?.PartnerUpdate(_abRecordUid)
        } else {
            finish()
        }
    }


    /**
     * This is an inner class so that it can use the activity's menuInflater and chatFragment. The
     * menu-item fields are set only in onCreateActionMode, so UpdateLocalization is a no-op on
     * them before a mode has been created.
     */
    private inner class eChatActionModeCallback : ActionMode.Callback {

        private var count: Int = 0

        private var infoToggleMenuItem: MenuItem? = null
        private var deleteMenuItem: MenuItem? = null
        private var copyMenuItem: MenuItem? = null
        private var forwardMenuItem: MenuItem? = null


        override fun onCreateActionMode(_mode: ActionMode, _menu: Menu): Boolean {
            menuInflater.inflate(R.menu.chat_action_mode, _menu)

            infoToggleMenuItem = _menu.findItem(R.id.chat_menu_action_mode_info_toggle)
            deleteMenuItem = _menu.findItem(R.id.chat_menu_action_mode_delete)
            copyMenuItem = _menu.findItem(R.id.chat_menu_action_mode_copy)
            forwardMenuItem = _menu.findItem(R.id.chat_menu_action_mode_forvard)

            UpdateLocalization()

            return true
        }

        /**
         * Runs after creation and again on every invalidate from OnSelectionChange. Forward and
         * copy are looked up again from the given menu and hidden whenever the fragment is missing
         * or reports that the action is not possible.
         */
        override fun onPrepareActionMode(_mode: ActionMode, _menu: Menu): Boolean {
            _mode.title = count.toString()

            val forwardMenuItem = _menu.findItem(R.id.chat_menu_action_mode_forvard)
            forwardMenuItem?.let {
                var isForwardPossible = false

                chatFragment?.let {
                    isForwardPossible = it.IsForwardPossible()
                }

                it.isVisible = isForwardPossible
            }

            val copyMenuItem = _menu.findItem(R.id.chat_menu_action_mode_copy)
            copyMenuItem?.let {
                var isCopyPossible = false

                chatFragment?.let {
                    isCopyPossible = it.IsCopyPossible()
                }

                it.isVisible = isCopyPossible
            }

            return true
        }

        /**
         * Returns false for unknown ids so the click is left unconsumed; the mode stays open after
         * a handled action unless the fragment changes the selection.
         */
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.chat_menu_action_mode_info_toggle -> chatFragment?.ToggleInfo()
                R.id.chat_menu_action_mode_delete -> chatFragment?.Delete()
                R.id.chat_menu_action_mode_copy -> chatFragment?.Copy()
                R.id.chat_menu_action_mode_forvard -> chatFragment?.Forward()
                else -> return false
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            chatFragment?.DisableSelection()
        }


        fun UpdateLocalization() {
            infoToggleMenuItem?.title = eLocalizationControl.Get("chat_menu_action_mode_info_toggle")
            deleteMenuItem?.title = eLocalizationControl.Get("chat_menu_action_mode_delete")
            copyMenuItem?.title = eLocalizationControl.Get("chat_menu_action_mode_copy")
            forwardMenuItem?.title = eLocalizationControl.Get("chat_menu_action_mode_forvard")
        }


        /**
         * Only stores the value; the title changes on the next prepare pass.
         */
        fun SetSelectedCount(_count: Int) {
            count = _count
        }

    }

}
