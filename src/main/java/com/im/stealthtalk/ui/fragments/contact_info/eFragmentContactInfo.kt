/*
 * Shows one contact's details and actions: a list of record properties, a secure-call row, a
 * verification row, a favorite toggle in the options menu, and chat-history rows for the media
 * manager and the two erase actions. In onViewCreated the partner uid comes from the host's
 * eActionListener and goes to the view model through SetABRecord. The view model's record,
 * call-restriction, property and delete-availability streams are then observed, and each one
 * drives a private On...Update method. Erase actions open confirmation dialogs on
 * childFragmentManager. A positive result comes back to the listener registered in onCreate, which
 * calls the matching erase method on the view model. The favorite item is refreshed both when the
 * menu is inflated and on every record update, because either of those can happen first.
 */
package com.im.stealthtalk.ui.fragments.contact_info

import android.content.ClipData
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aMediaManager
import com.im.stealthtalk.ui.activities.verification.aVerification
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogSettingsEraseChatsHistoryForEveryone
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogSettingsEraseChatsHistoryOnDevice
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.custom_elements.eSettingsItem
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eItemActionListener
import com.im.stealthtalk.ui.recyclerviews.eABRecordPropertyRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecordPropertyRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.ui.view_models.contact.eViewModelFragmentContactInfo

/**
 * The two Class objects given to eFragment match the types that GetActionListener and GetViewModel
 * return throughout this class.
 */
class eFragmentContactInfo(
) : eFragment<eFragmentContactInfo.eActionListener, eViewModelFragmentContactInfo>(
    eActionListener::class.java,
    eViewModelFragmentContactInfo::class.java
) {
    companion object {
        private const val TAG = "eFragmentContactInfo"
    }

    /**
     * The host supplies both values. GetPartnerUid is read once, in onViewCreated.
     * IsStealthModeActivated is read again each time the media manager is opened.
     */
    interface eActionListener {
        fun GetPartnerUid(): Int
        fun IsStealthModeActivated(): Boolean
    }

    /**
     * These view references stay null until onCreateView runs. Every use goes through a safe call,
     * so an update that arrives earlier does nothing.
     */
    private var communicationSectionTitleView: TextView? = null
    private var trustConditionsSectionTitleView: TextView? = null
    private var trustConditionsSectionIconView: ImageView? = null
    private var actionsSectionView: View? = null
    private var callSecureTitleView: TextView? = null
    private var callSecureSubTitleView: TextView? = null
    private var verificationTitleView: TextView? = null
    private var verificationSubTitleView: TextView? = null
    private var abRecordPropertiesRecyclerView: eABRecordPropertyRecyclerView? = null
    private var chatHistoryTitleView: TextView? = null
    private var chatHistoryBlock: LinearLayout? = null
    /**
     * This stays null until onCreateView's counterpart onCreateOptionsMenu runs. While it is null,
     * OnFavoriteUpdate does nothing.
     */
    private var favoriteMenuItem: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked, so
        // the favorite toggle would not exist.
        setHasOptionsMenu( true )
        // Results of the erase confirmation dialogs shown from this fragment
        childFragmentManager.setFragmentResultListener("bundle_extra_dialog_result_key", this) { requestKey, bundle ->
            val alertDialogId = bundle.getInt("bundle_extra_dialog_result_id", 0)
            val result = bundle.getString("bundle_extra_dialog_result")
            if( result == "bundle_extra_dialog_result_positive" ) {
                when( alertDialogId ) {
                    R.id.alert_dialog_settings_erase_chats_history_for_everyone -> GetViewModel().EraseChatsHistoryForEveryone()
                    R.id.alert_dialog_settings_erase_chats_history_on_device -> GetViewModel().EraseChatsHistoryOnDevice()
                }
            }
        }
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate( R.layout.fragment_contact_info, container, false )

        communicationSectionTitleView = rootView.findViewById(R.id.fragment_contact_info_communication)
        trustConditionsSectionTitleView = rootView.findViewById(R.id.fragment_contact_info_trust_conditions)
        trustConditionsSectionIconView = rootView.findViewById(R.id.fragment_contact_info_trust_conditions_image)
        actionsSectionView = rootView.findViewById(R.id.fragment_contact_info_im_block)
        callSecureTitleView = rootView.findViewById(R.id.fragment_contact_info_call_secure_title)
        callSecureSubTitleView = rootView.findViewById(R.id.fragment_contact_info_call_secure_comment)
        verificationTitleView = rootView.findViewById(R.id.fragment_contact_info_call_trust_conditions_title)
        verificationSubTitleView = rootView.findViewById(R.id.fragment_contact_info_call_trust_conditions_comment)
        abRecordPropertiesRecyclerView = rootView.findViewById( R.id.fragment_contact_info_properties )
        chatHistoryTitleView = rootView.findViewById( R.id.fragment_contact_info_chat_history )

        chatHistoryBlock = rootView.findViewById( R.id.fragment_contact_info_chat_history_block )
        // Three rows are built in this order: media manager, erase on device, erase for everyone.
        // Each row gets its own resource id, which OnChatHistoryItemClick, OnLocalizationUpdated
        // and OnSDSDeleteAvailableUpdate later use to find it.
        var view = eSettingsItem(
            activity,
            R.id.settings_account_chat_contact_info_media_manager,
            R.drawable.ic_contact_info_media_manage,
            "acontact_info_chat_history_media_manager"
        )
        // If the block is not found, the row is never added, but the click listener is still set
        // on the detached view.
        chatHistoryBlock?.addView( view )
        view.setOnClickListener { OnChatHistoryItemClick( it ) }

        view = eSettingsItem(
            activity,
            R.id.settings_account_erase_chats_history_on_device,
            R.drawable.settings_erase_chats_history_on_device,
            "acontact_info_chat_history_erase_on_device"
        )
        chatHistoryBlock?.addView( view )
        view.setOnClickListener { OnChatHistoryItemClick( it ) }

        // Only this row is shown or hidden by OnSDSDeleteAvailableUpdate. The other two rows stay
        // visible.
        view = eSettingsItem(
            activity,
            R.id.settings_account_erase_chats_history_for_everyone,
            R.drawable.settings_erase_chats_history_for_everyone,
            "acontact_info_chat_history_erase_for_everyone"
        )
        chatHistoryBlock?.addView( view )
        view.setOnClickListener { OnChatHistoryItemClick( it ) }

        return rootView
    }


    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        rootView.findViewById<ConstraintLayout>(R.id.fragment_contact_info_call_secure_block).setOnClickListener{
            // The secure call is requested from the view model, behind the passcode. A refusal
            // comes back through ObserveCallActionRestricted.
            GetViewModel().CallSecureStart()
        }
        // Verification starts only for a record that exists and is a partner. A click with a null
        // or non-partner record does nothing.
        rootView.findViewById<ConstraintLayout>(R.id.fragment_contact_info_trust_conditions_block).setOnClickListener{
            val record = GetViewModel().Record()
            if( record != null ) {
                if(record.IsPartner()) {
                    aVerification.Start( this, record.Uid() )
                }
            }
        }
        abRecordPropertiesRecyclerView?.SetActionListener( object :
            eItemActionListener<eABRecordPropertyRecyclerItem> {
            // A short click is deliberately a no-op; only a long press acts.
            override fun OnItemClick(position: Int, item: eABRecordPropertyRecyclerItem) {
            }

            // A property with a null value returns false, so the long press is not consumed and
            // nothing is copied.
            override fun OnItemLongClick(position: Int, item: eABRecordPropertyRecyclerItem): Boolean {
                val value = item.value
                    ?: return false
                val clipboard = eUtilsAppServices.ClipboardManager()
                val clip = ClipData.newPlainText( "", value )
                clipboard.setPrimaryClip( clip )
                var text = eLocalizationControl.Get("acontact_info_property_value_copy")
                // The localized template is formatted with the copied value as its argument, and
                // the resulting text is shown through eCore.ShowAlarm.
                text = String.format( text, value )
                eCore.ShowAlarm( text )
                return true
            }
        })

        // SetABRecord is called before the observers are attached. The observers use
        // viewLifecycleOwner rather than the fragment, so they are tied to this view instance and
        // not to the fragment's longer lifetime.
        GetViewModel().let {
            val actionListener = GetActionListener()
            val uid = actionListener.GetPartnerUid()
            it.SetABRecord(uid)
            it.ObserveRecord(viewLifecycleOwner ) { record -> OnABRecordUpdate( record ) }
            it.ObserveCallActionRestricted(viewLifecycleOwner ) { action -> OnCallActionRestricted( action ) }
            it.GetPropertiesLiveData().observe(viewLifecycleOwner ) { property -> OnPropertiesUpdate( property ) }
            it.ObserveSDSDeleteAvailable(viewLifecycleOwner ) { deleteSDSAvailable -> OnSDSDeleteAvailableUpdate( deleteSDSAvailable ) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.contact_info, menu)
        favoriteMenuItem = menu.findItem(R.id.menu_contact_info_favorite)

        // The record may already be loaded when the menu is created, so its current state is
        // applied at once. If the record is still null, the item stays hidden until
        // OnABRecordUpdate calls OnFavoriteUpdate.
        val record = GetViewModel().Record()
        OnFavoriteUpdate( record )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menu_contact_info_favorite -> {
                // The icon and title are not changed here. They change only when OnFavoriteUpdate
                // runs again with the updated record.
                GetViewModel().FavoriteSwitch()
                return true
            }
        }
        // Every item other than favorite is left to the superclass.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Methods
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        communicationSectionTitleView?.text = eLocalizationControl.Get("acontact_info_communication")
        trustConditionsSectionTitleView?.text = eLocalizationControl.Get("acontact_info_trust_condition")
        callSecureTitleView?.text = eLocalizationControl.Get("acontact_info_call_secure")
        callSecureSubTitleView?.text = eLocalizationControl.Get("acontact_info_call_secure_comment")
        verificationTitleView?.text = eLocalizationControl.Get("acontact_info_verification_title")
        chatHistoryTitleView?.text = eLocalizationControl.Get("acontact_info_chat_history")

        // The local view shadows the fragment's view property. It is null before onCreateView or
        // after the view is destroyed, and in that case the rows are not refreshed. The rows are
        // looked up by id because they are not kept in fields.
        val view = view
        if (view != null) {
            var item: View? = view.findViewById( R.id.settings_account_erase_chats_history_for_everyone )
            if (item != null) {
                (item as eSettingsItem).OnLocalizationUpdated()
            }
            item = view.findViewById( R.id.settings_account_erase_chats_history_on_device )
            if (item != null) {
                (item as eSettingsItem).OnLocalizationUpdated()
            }
            item = view.findViewById( R.id.settings_account_chat_contact_info_media_manager )
            if (item != null) {
                (item as eSettingsItem).OnLocalizationUpdated()
            }
        }

        // The verification subtitle is rebuilt as part of the localization update, because its
        // text depends on the current language.
        LczTrustConditionsUpdate()
    }

    private fun LczTrustConditionsUpdate() {
        val record = GetViewModel().Record()
        // With no record the subtitle is cleared. Otherwise it is derived from the verification
        // type and the authorized flag.
        verificationSubTitleView?.text = if( record != null ) eUtilsContact.StateToString( record.VerificationType(), record.IsAuthorized() ) else null
    }

    private fun OnABRecordUpdate( record: eABRecord? ) {
        // This runs before the null check, so a null record also hides the favorite item.
        OnFavoriteUpdate( record )
        if( record == null ) {
            // A null record hides the whole fragment view.
            view?.visibility = View.GONE
            return
        }

        // Only partners get the actions section, the verification icon and the subtitle. For a
        // non-partner the section is hidden and the icon and subtitle are left unchanged.
        if(record.IsPartner() ) {
            actionsSectionView?.visibility = View.VISIBLE
            trustConditionsSectionIconView?.setImageResource(
                eUtilsContact.VerificationStateIcon(
                    record.VerificationType(),
                    record.IsAuthorized()
                )
            )
            LczTrustConditionsUpdate()
        }else {
            actionsSectionView?.visibility = View.GONE
        }
    }

    private fun OnSDSDeleteAvailableUpdate(deleteAvailable: Boolean ) {
        // Only the erase-for-everyone row is affected. It is shown when deletion is available and
        // hidden otherwise.
        val view = view?.findViewById<View>(R.id.settings_account_erase_chats_history_for_everyone)
        view?.visibility = if( deleteAvailable ) View.VISIBLE else View.GONE
    }

    private fun OnCallActionRestricted( restricted: Boolean ) {
        // Nothing happens when the flag is false or no record is loaded. Otherwise a blocked
        // partner gets the partner-blocked dialog, and any other restricted user mode gets the
        // generic restricted dialog.
        if( restricted && GetViewModel().Record() != null ) {
            if( GetViewModel().Record()!!.UserMode().IsBlocked() )
                eAlertDialogPartnerBlocked().show(childFragmentManager, null)
            else
                eAlertDialogUserActionRestricted().show(childFragmentManager, null )
        }
    }

    private fun OnFavoriteUpdate( record: eABRecord? ) {
        // For example, a partner with IsFavorite true gets a visible item with the favorite_on
        // icon and the title from the "acontact_info_favorive_delete" key. A null or non-partner
        // record hides the item.
        if( favoriteMenuItem != null ) {
            if (record == null) {
                favoriteMenuItem!!.isVisible = false
            } else {
                if (record.IsPartner()) {
                    favoriteMenuItem!!.isVisible = true
                    favoriteMenuItem!!.setIcon( if (record.IsFavorite()) R.drawable.actionbar_favorite_on else R.drawable.actionbar_favorite_off )
                    favoriteMenuItem!!.title = eLocalizationControl.Get( if (record.IsFavorite()) "acontact_info_favorive_delete" else "acontact_info_favorive_add" )
                } else {
                    favoriteMenuItem!!.isVisible = false
                }
            }
        }
    }

    private fun OnPropertiesUpdate( properties: List<eABRecordPropertyRecyclerItem>? ) {
        // A null list hides and clears the recycler view. An empty list leaves it visible with no
        // items.
        if (properties == null) {
            abRecordPropertiesRecyclerView?.visibility = View.GONE
            abRecordPropertiesRecyclerView?.ItemsClear()
        } else {
            abRecordPropertiesRecyclerView?.visibility = View.VISIBLE
            abRecordPropertiesRecyclerView?.ItemsSet(properties)
        }
    }


    /**
     * Handlers
     */
    private fun OnChatHistoryItemClick(view: View) {
        // The dispatch uses the ids assigned in onCreateView. A view with any other id is ignored.
        when(view.id ) {
            R.id.settings_account_chat_contact_info_media_manager -> OnOpenMediaManager()
            R.id.settings_account_erase_chats_history_for_everyone -> OnEraseChatsHistoryForEveryone()
            R.id.settings_account_erase_chats_history_on_device -> OnEraseChatsHistoryOnDevice()
        }
    }

    private fun OnOpenMediaManager() {
        val context = requireContext()
        val actionListener = GetActionListener()
        val record = GetViewModel().Record()

        // When no record is loaded, Int.INVALID_ID from eExtensionsInt is passed. Otherwise UidTRI
        // is passed, not Uid.
        val uid = if (record != null) {
            record.UidTRI()
        } else {
            with(eExtensionsInt) { Int.INVALID_ID }
        }

        // The stealth flag is queried at click time, so it reflects the host's state at that
        // moment.
        aMediaManager.Start( context, uid, actionListener.IsStealthModeActivated() )
    }

    private fun OnEraseChatsHistoryForEveryone() {
        val dialog = eAlertDialogSettingsEraseChatsHistoryForEveryone()
        // The isSingleUser flag is passed to the dialog. A positive result, if it is posted under
        // bundle_extra_dialog_result_key with this dialog's id, is handled by the listener
        // registered in onCreate.
        dialog.arguments = bundleOf("isSingleUser" to true)
        dialog.show( childFragmentManager, null)
    }

    private fun OnEraseChatsHistoryOnDevice() {
        val dialog = eAlertDialogSettingsEraseChatsHistoryOnDevice()
        // This works like the erase-for-everyone case. A positive result leads to
        // EraseChatsHistoryOnDevice on the view model.
        dialog.arguments = bundleOf("isSingleUser" to true)
        dialog.show( childFragmentManager, null)
    }
}
