/*
 * Shows one conversation. It connects a chat edit view, a chat recycler list and a file-attachment
 * preview to eViewModelChat: its LiveData streams update the screen, and user actions go back to
 * it (send, attach, secure toggle, self-destruct timer, call, delete, copy, forward). onCreateView
 * looks up the views and adds the secure and timer actions. onViewCreated attaches listeners and
 * observers and only then calls Init(uid), so every stream for the chat already has an observer
 * when data starts. Camera, gallery and file picks pass a permission check and then an
 * activity-result launcher; they end in aChatImageSender or in the view model's upload
 * preparation. A requested item that is not yet loaded is held in itemIdScrollTo and shouldScroll,
 * and the scroll is retried until that item sits next to the first visible row.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.sds_control.enums.eSDSSendResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aChatCarouselPreview
import com.im.stealthtalk.ui.activities.aChatImageSender
import com.im.stealthtalk.ui.activities.aShare
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogChatSelfDestruct
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogFileTransferPrepare
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogFileTransferPrepareError
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogPartnerBlocked
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import com.im.stealthtalk.ui.custom_elements.chat_edit.eChatEditTextView
import com.im.stealthtalk.ui.custom_elements.eFastNavigationView
import com.im.stealthtalk.ui.custom_elements.eOverlayFrameLayout
import com.im.stealthtalk.ui.dialogs.bottom_sheet.eBottomSheetChatAttachTypeSelect
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recyclerviews.chat.eChatRecyclerView
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItem
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemFile
import com.im.stealthtalk.ui.recyclerviews.chat.items.base.eChatItemMessage
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eOverlayHelper
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.chat.eViewModelChat
import java.io.File

/**
 * Also implements the attach-type bottom sheet's listener, so the choice made in that sheet comes
 * back here and starts the matching capture path.
 */
class eFragmentChat : eFragment<eFragmentChat.eActionListener, eViewModelChat>(eActionListener::class.java, eViewModelChat::class.java),
    eBottomSheetChatAttachTypeSelect.eActionListener {

    /**
     * Implemented by the host; gets the number of selected items, reset to 0 after every full list
     * reload.
     */
    interface eActionListener {
        fun OnSelectionChange(count: Int)
    }

    /**
     * Passed to the chat edit view; a Uri it reports is sent at once as an image, using the
     * current secure flag and self-destruct period.
     */
    interface eInputConnectionListener {
        fun OnUriAvailable(_uri: Uri)
    }

    /**
     * Launchers are created as field initializers so they are registered before the fragment
     * reaches the started state, as the Activity Result API requires. On RESULT_OK the captured
     * photo is handed to the image sender; on any other result the temporary file made for the
     * camera is deleted.
     */
    private val startActivityCameraCapture = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        eLog.DEBUG("eFragmentChat", "[startActivityCameraCapture] ")
        if(it.resultCode == Activity.RESULT_OK) {
            eLog.DEBUG("eFragmentChat", "[startActivityCameraCapture] capture img to uri/$photoCapturedUri")
            // If the partner, the captured uri, the secure action or the context is missing, the
            // photo is dropped without a message. The secure flag is read from the button's
            // activated state, which OnSecureUpdate keeps in step with the view model.
            if (partnerAbRecord != null && photoCapturedUri != null && secureAction != null && context != null) {
                aChatImageSender.Start(
                    requireContext(),
                    partnerAbRecord!!.UidTRI(),
                    (secureAction!!.GetView() as AppCompatImageButton).isActivated,
                    selfDestructPeriod,
                    photoCapturedUri!!
                )
            }
        }
        else {
            // photoCapturedUri is always built with Uri.fromFile in CaptureFromCamera, so its path
            // is a local file path and the unused temporary image can be deleted directly.
            if(photoCapturedUri != null) {
                val file = File(photoCapturedUri!!.path!!)
                if(file.exists()) {
                    file.delete()
                }
            }
        }

        // Cleared on both outcomes so that a later result or a saved state never reuses the uri of
        // a finished capture.
        photoCapturedUri = null
    }

    /**
     * The picked image or video uri goes to the image sender just like a camera photo. There is no
     * temporary file, so a cancel needs no cleanup.
     */
    private val startActivityGalleryCapture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        eLog.DEBUG("eFragmentChat", "[startActivityGalleryCapture] ")
        if(it.resultCode == Activity.RESULT_OK) {
            if (it.data != null && partnerAbRecord != null) {
                val data = it.data!!.data
                if (data != null) {
                    aChatImageSender.Start(
                        requireContext(),
                        partnerAbRecord!!.UidTRI(),
                        (secureAction!!.GetView() as AppCompatImageButton).isActivated,
                        selfDestructPeriod,
                        data
                    )
                }
            }
        }
    }

    /**
     * Only starts upload preparation in the view model; the preview row appears later, when
     * FileNameLiveData and FileSizeLiveData emit.
     */
    private val startActivityFileCapture = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        eLog.DEBUG("eFragmentChat", "[startActivityFileCapture] ")
        if(it.resultCode == Activity.RESULT_OK) {
            if (it.data != null) {
                val data = it.data!!.data
                if (data != null) {
                    GetViewModel().FileTransferUploadPrepareStart(data)
                }
            }
        }
    }

    /**
     * Address-book uid of the chat partner. It is restored from saved state, replaced by
     * PartnerUpdate and passed to the view model's Init.
     */
    private var uid: Int = Int.INVALID_ID
    /**
     * Assigned only by OnPartnerUpdate, and only for non-null values, so a null emission keeps the
     * previous partner.
     */
    private var partnerAbRecord: eABRecord? = null
    private var secureAction: eChatEditTextView.eImageAction? = null
    private var timerAction: eChatEditTextView.eTextAction? = null
    /**
     * Mirrors the view model's period through OnUpdateSelfDestructPeriod. It is attached to every
     * image send and is the initial value of the timer dialog.
     */
    private var selfDestructPeriod: eSelfDestructPeriod = eSelfDestructPeriod.SDP_NEVER
    /**
     * Saved and restored with the instance state, so the camera result can still find its file if
     * the fragment is recreated while the camera app is open.
     */
    private var photoCapturedUri: Uri? = null
    /**
     * Set by OnUpdateTypedText just before the restored draft is placed in the edit view, so that
     * programmatic change is not reported as typing. The next text change clears it again.
     */
    private var isRestored = false

    private var chatEmptyView: View? = null
    private var emptyView: TextView? = null
    private var chatSwipeRefreshView: SwipeRefreshLayout? = null
    private var chatRecyclerView: eChatRecyclerView? = null
    private var navigationDownView: eFastNavigationView? = null
    private var chatView: eChatEditTextView? = null
    private var overlayHelper: eOverlayHelper? = null
    private var fileTransferPreview: ConstraintLayout? = null
    private var fileTransferName: TextView? = null
    private var fileTransferSize: TextView? = null
    private var fileTransferRemove: ImageView? = null

    /**
     * Changed only through SetFragmentForeground, which compares against it so menu visibility and
     * the foreground update run only on a real change.
     */
    private var isForeground: Boolean = true
    /**
     * True while the view model reports an attached file name. An attachment makes the main action
     * count as send even when the text is empty.
     */
    private var isFileAttached: Boolean = false

    /**
     * Pending scroll target and flag, set by PartnerUpdate when the requested item is not loaded
     * yet. They are consumed by OnUpdateChatItems and ScrollToSelected.
     */
    private var itemIdScrollTo = Int.INVALID_ID
    private var shouldScroll = false
    /**
     * The four item observers are fields so that the same instances given to observeForever can be
     * removed in onDestroyView.
     */
    private val updateChatItemObserver = Observer<eChatItem?> {
        OnChatItemUpdate(it)
    }
    private val deleteChatItemObserver = Observer<eChatItem> {
        OnChatItemDelete(it)
    }
    private val addChatItemObserver = Observer<Pair<Int, eChatItem>> {
        OnChatItemAdd(it)
    }
    private val itemTypeUpdateObserver = Observer<eViewModelChat.eItemTypeUpdate> {
        OnChatItemTypeUpdate(it)
    }

    companion object {}

    /**
     * Inflates the layout and caches its views. The list views live inside the content view
     * returned by the chat edit view's GetChatView, not directly in the fragment layout.
     */
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)

        val view = _inflater.inflate(R.layout.fragment_chat, _container, false)

        // The cast is nullable, and every later use goes through safe calls, so a layout without
        // this view leaves the fragment inert instead of crashing here.
        val chatView = view?.findViewById<View>(R.id.fragment_chat_chat) as eChatEditTextView?
        this.chatView = chatView

        this.emptyView = view?.findViewById(R.id.fragment_chat_empty)
        this.fileTransferPreview = view?.findViewById(R.id.fragment_chat_file_transfer)
        this.fileTransferName = view?.findViewById(R.id.fragment_chat_file_transfer_name)
        this.fileTransferSize = view?.findViewById(R.id.fragment_chat_file_transfer_size)
        this.fileTransferRemove = view?.findViewById(R.id.fragment_chat_file_transfer_remove)

        chatView?.run {
            // This local shadows the outer chatView: inside run it is the content container, not
            // the edit view.
            val chatView = GetChatView()
            if(chatView != null) {
                chatEmptyView = chatView.findViewById(R.id.chat_content_empty_view)
                chatSwipeRefreshView = chatView.findViewById(R.id.chat_content_swipe_refresh_layout)
                chatRecyclerView = chatView.findViewById<eChatRecyclerView?>(R.id.chat_content_recycler)
                navigationDownView = chatView.findViewById(R.id.chat_content_navigation_down)
            }
            // The secure and timer actions are added to the edit view here; onViewCreated gives
            // them click listeners, and their state comes later from OnSecureUpdate and
            // OnUpdateSelfDestructPeriod.
            secureAction = AddImageAction(
                R.drawable.chat_action_background,
                R.drawable.chat_action_secure
            )
            timerAction = AddTextAction(
                R.drawable.chat_action_timer
            )
            timerAction?.GetView()?.run {
                setTextColor(ContextCompat.getColor(this.context, R.color.text_black))
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    this.resources.getDimension(R.dimen.text_size_buttons)
                )
            }

            val overlayFrameLayout = chatView as eOverlayFrameLayout?
            overlayHelper = overlayFrameLayout?.GetHelper()

            // Colors the pull-to-refresh spinner; this block is skipped when the content view has
            // no swipe layout.
            chatSwipeRefreshView?.run {
                setColorSchemeResources(R.color.primary_icon)
                setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this.context, R.color.background_app_bar))
            }
        }

        return view
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, _savedInstanceState)

        // The uid is taken only from saved state. A new fragment starts with INVALID_ID until
        // PartnerUpdate supplies a partner.
        uid = if(_savedInstanceState != null) {
            _savedInstanceState.getInt("bundle_extra_ab_record_uid", Int.INVALID_ID)
        }
        else {
            Int.INVALID_ID
        }

        eLog.DEBUG("eFragmentChat", "[onViewCreated] uid/$uid")

        if(_savedInstanceState != null) {
            // Restores the pending camera uri so the result callback can still use it or delete
            // its file.
            photoCapturedUri = _savedInstanceState.getParcelable("KEY_CAPTURED_PHOTO_PATH")
            eLog.DEBUG("eFragmentChat", "[onViewCreated] uri/$photoCapturedUri")
        }

        // Hidden until OnUpdateFileName reports a non-null name.
        fileTransferPreview?.visibility = View.GONE

        // Jumps to the newest item. When the last visible item is within 20 of the end it scrolls
        // smoothly; otherwise it jumps at once. With 500 items, a last visible index of 490 (above
        // 480) scrolls smoothly, while 100 jumps directly.
        navigationDownView?.setOnClickListener {
            chatRecyclerView?.run {
                val itemCount = adapter!!.getItemCount()
                if(this.GetLastVisibleItem(true) > itemCount - 20) {
                    this.smoothScrollToPosition(itemCount - 1)
                }
                else {
                    this.scrollToPosition(itemCount - 1)
                }
            }
        }

        chatView?.run {
            AddTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(_charSequence: CharSequence, _start: Int, _count: Int, _after: Int) {}
                // The main action is activated when there is text or an attached file. Activated
                // means send; otherwise a tap opens the attach sheet.
                override fun onTextChanged(_charSequence: CharSequence, _start: Int, _before: Int, _count: Int) {
                    run {
                        val action = GetMainActionView()
                        action?.isActivated = _charSequence.length > 0 || isFileAttached
                    }
                    // Only edits made by the user report typing. A restored draft has set
                    // isRestored first, so its change is skipped once and the flag is then reset.
                    if(isRestored == false) {
                        GetViewModel().OnTypingStarted()
                    }
                    isRestored = false
                }
                override fun afterTextChanged(_editable: Editable) {}
            })
            SetMainActionClickListener({

                // On OK the field is cleared and typing is reported finished. FAIL_RESTRICTED
                // shows the blocked-partner dialog or the restricted-action dialog, depending on
                // the partner's user mode, and nothing is shown if the partner is unknown. Any
                // other result leaves the text in place with no feedback.
                if(it.isActivated == true) {
                    val result = GetViewModel().SendMessage(GetText()?.toString())
                    if(result == eSDSSendResult.OK) {
                        SetText(null)
                        GetViewModel().OnTypingFinished()
                    }
                    else if(result == eSDSSendResult.FAIL_RESTRICTED) {
                        partnerAbRecord?.let {
                            if (it.UserMode().IsBlocked()) {
                                val dialog = eAlertDialogPartnerBlocked()
                                dialog.show(childFragmentManager, null)
                            }
                            else {
                                val dialog = eAlertDialogUserActionRestricted()
                                dialog.show(childFragmentManager, null)
                            }
                        }
                    }
                }
                else {
                    // With no text and no file, the button opens the attach-type sheet instead.
                    // Its choices return through the OnBottomSheetClick callbacks at the end of
                    // the class.
                    eBottomSheetChatAttachTypeSelect().show(childFragmentManager, null)
                }
            })

            // Content the keyboard commits through the input connection is sent straight away as
            // an image. This assumes partnerAbRecord and secureAction are already set.
            SetInputConnectionListener(object : eInputConnectionListener {
                override fun OnUriAvailable(_uri: Uri) {
                    eLog.DEBUG("eFragmentChat", "[OnUriAvailable] $_uri")
                    aChatImageSender.Start(
                        requireContext(),
                        partnerAbRecord!!.UidTRI(),
                        (secureAction!!.GetView() as AppCompatImageButton).isActivated,
                        selfDestructPeriod,
                        _uri
                    )
                }
            })
        }

        (secureAction?.GetView() as AppCompatImageButton?)?.setOnClickListener {
            // The toggle only asks the view model; the button's look changes when
            // GetSecureLiveData emits back.
            GetViewModel().SecureToggle()
        }

        (timerAction?.GetView() as AppCompatTextView?)?.setOnClickListener {
            // The dialog opens with the current period. The user's choice comes back through the
            // fragment result listener registered at the end of onViewCreated.
            eAlertDialogChatSelfDestruct.NewInstance(selfDestructPeriod, null
            ).show(childFragmentManager, "TAG_SELF_DESTRUCT_DIALOG")
        }

        chatSwipeRefreshView?.run {
            // Pull-to-refresh asks for older items and hides the spinner at once, without waiting
            // for the load to finish.
            setOnRefreshListener {
                GetViewModel().LoadMore()
                setRefreshing(false)
            }
        }

        chatRecyclerView?.run {
            SetActionListener(object : eChatRecyclerView.eChatItemActionListener {
                // Reports isResumed, not the isForeground field set by SetFragmentForeground.
                override fun IsForeground(): Boolean = isResumed

                override fun SecureToggle() {
                    GetViewModel().SecureToggle()
                }

                override fun OnSelectionChanged(_count: Int) {
                    GetActionListener().OnSelectionChange(_count)
                }

                override fun OnOutsideClick() {
                    eUtilsKeyboard.Hide(chatView?.GetEditView())
                }

                override fun OnImageMessageClick(_item: eChatItemMessage) {
                    if(partnerAbRecord != null) {
                        aChatCarouselPreview.Start(requireContext(), partnerAbRecord!!.UidTRI(), _item.itemUid)
                    }
                }

            })
        }

        // Every scroll updates the jump-down button. While a target is pending, each scroll also
        // retries ScrollToSelected, which ends the loop once the target is in place.
        chatRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(_recyclerView: RecyclerView, _dx: Int, _dy: Int) {
                super.onScrolled(_recyclerView, _dx, _dy)
                UpdateNavigation()
                if(shouldScroll) {
                    ScrollToSelected()
                }
            }
        })

        fileTransferRemove?.setOnClickListener {
            GetViewModel().FileTransferUploadPrepareStop()
        }

        eLog.DEBUG("eFragmentChat", "[onViewCreated] uid/$uid")
        val viewModel = GetViewModel()
        viewModel.run {
            // Observers bound to viewLifecycleOwner are dropped with the view. The four item
            // streams below use observeForever and must be removed by hand in onDestroyView.
            GetSecureLiveData().observe(viewLifecycleOwner, Observer {
                OnSecureUpdate(it)
            })
            GetSelfDestructPeriodLiveData().observe(viewLifecycleOwner, Observer {
                OnUpdateSelfDestructPeriod(it)
            })
            MainActionAvailableLiveData().observe(viewLifecycleOwner, Observer {
                OnUpdateSendAction(it)
            })
            SelfDestructUpdateLiveData().observe(viewLifecycleOwner, Observer {
                chatRecyclerView?.ItemsUpdateAll()
            })
            ChatItemsLiveData().observe(viewLifecycleOwner, Observer {
                OnUpdateChatItems(it)
            })
            ChatItemUpdateLiveData().observeForever(updateChatItemObserver)
            ChatItemDeleteLiveData().observeForever(deleteChatItemObserver)
            ChatItemAddLiveData().observeForever(addChatItemObserver)
            ChatItemTypeUpdateLiveData().observeForever(itemTypeUpdateObserver)
            TypedTextLiveData().observe(viewLifecycleOwner, Observer {
                OnUpdateTypedText(it)
            })
            FileNameLiveData().observe(viewLifecycleOwner, Observer {
                OnUpdateFileName(it)
            })
            FileSizeLiveData().observe(viewLifecycleOwner, Observer {
                OnUpdateFileSize(it!!)
            })
            FilePrepareErrorLiveData().observe(viewLifecycleOwner, Observer {
                OnFilePrepareError(it)
            })
            FileTransferEncryptingLiveData().observe(viewLifecycleOwner, Observer {
                OnFileEncrypting(it)
            })
            PartnerABRecordLiveData().observe(viewLifecycleOwner, Observer {
                OnPartnerUpdate(it)
            })
            FileTransferOpenPreviewLiveData().observe(viewLifecycleOwner, Observer {
                OnFileTransferOpenPreview(it)
            })

            // Init runs after every observer is in place, so the first values published for this
            // uid reach the screen.
            viewModel.Init(uid)
        }

        // All child dialogs report under one result key, and the id tells them apart. Only a
        // positive self-destruct result that carries the extra bundle is handled. Its int becomes
        // a period through FromValue and goes to the view model, which then emits it back through
        // GetSelfDestructPeriodLiveData.
        childFragmentManager.setFragmentResultListener("bundle_extra_dialog_result_key", this, {
                _, result ->
            val id = result.getInt("bundle_extra_dialog_result_id")
            val dialogResult = result.getString("bundle_extra_dialog_result")

            if(id == R.id.alert_dialog_chat_self_destruct) {
                if(dialogResult == "bundle_extra_dialog_result_positive" &&
                    result.containsKey("bundle_extra_dialog_extra_result_positive_key")) {
                    val extraParams = result.getBundle("bundle_extra_dialog_extra_result_positive_key")
                    extraParams?.run {
                        val selfDestructValue = extraParams.getInt("bundle_extra_dialog_extra_result_positive")
                        val selfDestructPeriod = eSelfDestructPeriod.FromValue(selfDestructValue)
                        GetViewModel().SetSelfDestructPeriod(selfDestructPeriod)
                    }
                }
            }
        })

    }

    /**
     * Removes the forever observers, then saves the typed text as a draft and closes the session,
     * all before the superclass tears the view down.
     */
    override fun onDestroyView() {
        eLog.DEBUG("eFragmentChat", "[onDestroyView]")

        val viewModel = GetViewModel()
        viewModel.run {
            ChatItemUpdateLiveData().removeObserver(updateChatItemObserver)
            ChatItemDeleteLiveData().removeObserver(deleteChatItemObserver)
            ChatItemAddLiveData().removeObserver(addChatItemObserver)
            ChatItemTypeUpdateLiveData().removeObserver(itemTypeUpdateObserver)

            val text = chatView?.GetText()?.toString()
            viewModel.SaveUiData(text)
            viewModel.SessionClose()
        }

        super.onDestroyView()
    }

    /**
     * Acts only when the state really changes. It hides the options menu of a chat that is not in
     * the foreground and then refreshes or saves through UpdateForegroundState.
     */
    fun SetFragmentForeground(_isForeground: Boolean) {
        if(isForeground != _isForeground) {
            isForeground = _isForeground
            eLog.DEBUG("eFragmentChat", "[SetFragmentForeground] uid/$uid, isForeground/$isForeground")
            setMenuVisibility(isForeground)
            UpdateForegroundState()
        }
    }

    /**
     * Stores the partner uid and the pending camera uri; onViewCreated reads both back.
     */
    override fun onSaveInstanceState(_outState: Bundle) {
        eLog.DEBUG("eFragmentChat", "[onSaveInstanceState] uid/$uid")
        _outState.putInt("bundle_extra_ab_record_uid", uid)
        _outState.putParcelable("KEY_CAPTURED_PHOTO_PATH", photoCapturedUri)

        super.onSaveInstanceState(_outState)
    }

    /**
     * The call item gets its secure icon and localized title each time the menu is inflated.
     */
    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater) {

        _inflater.inflate(R.menu.chat, _menu)

        _menu.findItem(R.id.menu_chat_call)?.run {
            setIcon(R.drawable.actionbar_call_secure)
            title = eLocalizationControl.Get("call_secure")
        }

    }

    override fun onOptionsItemSelected(_item: MenuItem): Boolean {

        // When Call returns false, a dialog explains why: one for a blocked partner, another for a
        // restricted action; nothing is shown if the partner is unknown. The item counts as
        // handled either way.
        if (_item.getItemId() == R.id.menu_chat_call) {
            if(GetViewModel().Call() == false) {
                partnerAbRecord?.run {
                    if(partnerAbRecord!!.UserMode().IsBlocked()) {
                        val dialog = eAlertDialogPartnerBlocked()
                        dialog.show(childFragmentManager, null)
                    }
                    else {
                        val dialog = eAlertDialogUserActionRestricted()
                        dialog.show(childFragmentManager, null)
                    }
                }
            }
            return true
        }

        return super.onOptionsItemSelected(_item)
    }

    /**
     * UpdateForegroundState reads isResumed, so it runs after the superclass call in both onResume
     * and onPause.
     */
    override fun onResume() {
        eLog.DEBUG("eFragmentChat", "[onResume] ")
        super.onResume()
        UpdateForegroundState()
    }

    override fun onPause() {
        eLog.DEBUG("eFragmentChat", "[onPause] ")
        super.onPause()
        UpdateForegroundState()
    }

    /**
     * Toggles extra info for the selected items and then ends selection mode.
     */
    fun ToggleInfo() {
        chatRecyclerView!!.ToggleSelected()
        DisableSelection()
    }

    /**
     * Works only in selection mode. Removal from the list happens later, when the view model emits
     * on ChatItemDeleteLiveData.
     */
    fun Delete() {
        chatRecyclerView?.run {
            if(IsSelectionEnabled()) {
                val guids = GetSelectedUids()
                GetViewModel().MessagesDelete(guids)
                DisableSelection()
            }
        }

    }

    /**
     * The view model builds the text from the selected uids. A null result leaves the clipboard
     * untouched, and selection ends either way.
     */
    fun Copy() {
        chatRecyclerView?.run {
            if(IsSelectionEnabled()) {
                val text = GetViewModel().Copy(GetSelectedUids())
                if(text != null) {
                    eUtilsAppServices.ClipboardManager().setPrimaryClip(ClipData.newPlainText("", text))
                }
                DisableSelection()
            }
        }
    }

    /**
     * Opens the share screen with the selected uids. Selection ends even when nothing was
     * forwarded because the selection was empty or the partner unknown.
     */
    fun Forward() {
        chatRecyclerView?.run {
            if(this.IsSelectionEnabled()) {
                val guids = this.GetSelectedUids()
                if(guids != null && guids.isNotEmpty() && partnerAbRecord != null) {
                    aShare.Start(this@eFragmentChat, partnerAbRecord!!.UidTRI(), guids)
                }
                DisableSelection()
            }
        }
    }

    /**
     * Outside selection mode forwarding is not possible. An empty selection returns true;
     * otherwise the view model decides by checking the selected items for file transfers.
     */
    fun IsForwardPossible(): Boolean {
        chatRecyclerView?.run {
            if(this.IsSelectionEnabled()) {
                val guids = this.GetSelectedUids()
                if(guids.isNotEmpty()) {
                    return GetViewModel().CheckForFileTransfer(guids)
                }
                else {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Same pattern as IsForwardPossible, but the view model decides by checking whether only text
     * items are selected.
     */
    fun IsCopyPossible(): Boolean {
        chatRecyclerView?.run {
            if(this.IsSelectionEnabled()) {
                val guids = this.GetSelectedUids()
                if(guids.isNotEmpty()) {
                    return GetViewModel().CheckForTextOnlySelected(guids)
                }
                else {
                    return true
                }
            }
        }

        return false
    }

    fun DisableSelection() {
        chatRecyclerView?.DisableSelection()
    }

    /**
     * When resumed, the visible items are refreshed; when not, the current text is saved as the
     * draft, so leaving the screen does not lose typed input.
     */
    private fun UpdateForegroundState() {
        eLog.DEBUG("eFragmentChat", "[UpdateForegroundState] sessionForeground/$isResumed, uid/$uid")
        if(isResumed == true) {
            chatRecyclerView?.UpdateVisibleItems()
        }
        else {
            val viewModel = GetViewModel()
            val text = chatView?.GetText()?.toString()
            viewModel.SaveUiData(text)
        }
    }

    /**
     * Reapplies the localized hint, jump-button label and empty-state text.
     */
    override fun OnLocalizationUpdated() {
        eLog.DEBUG("eFragmentChat", "[OnLocalizationUpdated] ")
        chatView?.SetHint(eLocalizationControl.Get("achat_enter_message"))
        navigationDownView?.SetText(eLocalizationControl.Get("achat_scroll_down"))
        emptyView?.setText(eLocalizationControl.Get("user_not_partner"))
    }

    /**
     * A missing recycler counts as not empty, because only an explicit true selects the empty
     * branch. emptyView is hidden in both branches, and the jump button is hidden only when the
     * chat is empty.
     */
    private fun UpdateChatVisibility() {
        eLog.DEBUG("eFragmentChat", "[UpdateChatVisibility] isEmpty/${chatRecyclerView?.IsEmpty()}")
        val isEmpty = chatRecyclerView?.IsEmpty() == true
        if(isEmpty) {
            chatSwipeRefreshView?.visibility = View.GONE
            chatEmptyView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
            navigationDownView?.SetVisible(false, false)
        }
        else {
            chatEmptyView?.visibility = View.GONE
            chatSwipeRefreshView?.visibility = View.VISIBLE
            emptyView?.visibility = View.GONE
        }
    }

    private fun OnChatItemDelete(_item: eChatItem) {
        eLog.DEBUG("eFragmentChat", "[OnChatItemDelete]")
        chatRecyclerView?.ItemRemove(_item)
        UpdateChatVisibility()
    }

    /**
     * The pair holds an index and an item. View type 1 is inserted at that exact index. Index 0
     * inserts at the top. Any other index uses the one-argument ItemAdd and scrolls only if the
     * user was already at the bottom: with 30 items and a last visible index of 29, the list
     * smoothly scrolls to position 30.
     */
    private fun OnChatItemAdd(_pair: Pair<Int, eChatItem>) {
        eLog.DEBUG("eFragmentChat", "[OnChatItemAdd]")
        chatRecyclerView?.run {
            val item = _pair.second
            if(item.GetViewType() == 1) {
                this.ItemAdd(_pair.first, item)
            }
            else if(_pair.first != 0) {
                val lastVisiblePosition = this.GetLastVisibleItem(false)
                val itemsCount = this.adapter?.itemCount ?: 0
                this.ItemAdd(item)
                eLog.DEBUG("eFragmentChat", "[OnChatItemAdd] lastVisiblePosition/$lastVisiblePosition, itemsCount/${itemsCount}")
                if(itemsCount - 1 == lastVisiblePosition) {
                    eLog.DEBUG("eFragmentChat", "[OnChatItemAdd] count = " + this.adapter?.itemCount)
                    this.smoothScrollToPosition(itemsCount)
                }
            }
            else {
                this.ItemAdd(0, item)
            }

            UpdateChatVisibility()
        }
    }

    /**
     * Replaces the item at the given index with the new instance. Only the eItemTypeUpdateEvent
     * case is handled.
     */
    private fun OnChatItemTypeUpdate(_typeUpdate: eViewModelChat.eItemTypeUpdate) {
        when(_typeUpdate) {
            is eViewModelChat.eItemTypeUpdate.eItemTypeUpdateEvent -> {
                eLog.DEBUG("eFragmentChat", "[OnChatItemTypeUpdate]")
                chatRecyclerView?.run {
                    this.ItemSet(_typeUpdate.index, _typeUpdate.item)
                }
            }
        }
    }

    /**
     * A full reload: the list is cleared and refilled, and the visibility is updated. A pending
     * target is scrolled to 50 ms later, so its position is looked up after the new items are
     * posted. The host's selection count is reset to 0 because the old selection is gone.
     */
    private fun OnUpdateChatItems(_items: List<eChatItem>) {
        eLog.DEBUG("eFragmentChat", "[OnUpdateChatItems]")
        chatRecyclerView?.ItemsClear()
        chatRecyclerView?.ItemsSet(_items)
        UpdateChatVisibility()
        if(shouldScroll) {
            eUtilsUiThread.PostDelayed({

                chatRecyclerView?.run {
                    val position = this.GetPositionByUid(itemIdScrollTo)
                    chatRecyclerView?.scrollToPosition(position)
                }

            }, 50)
        }
        GetActionListener().OnSelectionChange(0)
    }

    /**
     * Null updates are ignored.
     */
    private fun OnChatItemUpdate(_item: eChatItem?) {
        eLog.DEBUG("eFragmentChat", "[OnChatItemUpdate] itemUid/${(_item as? eChatItemMessage)?.itemUid}")
        if(_item != null) {
            chatRecyclerView?.ItemUpdate(_item)
        }
    }

    /**
     * Marks the next text change as a restore, so placing the draft does not report typing.
     */
    private fun OnUpdateTypedText(_text: String?) {
        isRestored = true
        chatView?.SetText(_text)
    }

    /**
     * A null name means no attachment: the preview is hidden and the flag cleared. Otherwise the
     * preview shows the name.
     */
    private fun OnUpdateFileName(_name: String?) {
        if(_name == null) {
            isFileAttached = false
            fileTransferPreview?.visibility = View.GONE
        }
        else {
            isFileAttached = true
            fileTransferPreview?.visibility = View.VISIBLE
            fileTransferName?.text = _name
        }

        eLog.DEBUG("eFragmentChat", "[OnUpdateFileName] isFileAttached/${isFileAttached}")

        chatView?.run {
            GetMainActionView()?.run {
                // The elvis operator binds tighter than the comparison, so this reads (length ?:
                // 0) > 0 OR isFileAttached. Removing the file from an empty field turns the button
                // back into the attach action.
                isActivated =
                    GetEditView()?.text?.length ?: 0 > 0 ||
                            isFileAttached
            }
        }
    }

    /**
     * Sizes of zero or below leave the previous size text unchanged.
     */
    private fun OnUpdateFileSize(_size: Long) {
        if(_size > 0) {
            fileTransferSize?.text = eUtilsFile.FormatSize(_size)
        }
    }

    private fun OnFilePrepareError(_error: String?) {
        if(_error != null) {
            val dialog = eAlertDialogFileTransferPrepareError()
            dialog.arguments = bundleOf("bundle_extra_text" to _error)
            dialog.show(childFragmentManager, null)
        }
    }

    /**
     * Only a valid operation id opens the progress dialog. The dialog receives that id and is
     * tagged so it can be found again.
     */
    private fun OnFileEncrypting(_operationId: Int) {
        eLog.DEBUG("eFragmentChat", "[OnFileEncrypting] _operationId/${_operationId}")
        if(_operationId.IsValidId()) {
            val dialog = eAlertDialogFileTransferPrepare()
            dialog.arguments = bundleOf("bundle_extra_id" to _operationId)
            dialog.show(childFragmentManager, "ENCRYPT_PROGRESS")
        }
    }

    private fun OnPartnerUpdate(_partnerAbRecord: eABRecord?) {
        if (_partnerAbRecord != null) {
            partnerAbRecord = _partnerAbRecord
        }
        eLog.DEBUG("eFragmentChat", "[OnPartnerUpdate] partner/${partnerAbRecord?.FullName()}")
    }

    /**
     * File items are first refreshed in the list. A GIF preview stops there; any other item opens
     * the carousel at that item. Nothing happens while the partner is unknown.
     */
    private fun OnFileTransferOpenPreview(_item: eChatItemMessage?) {
        eLog.DEBUG("eFragmentChat", "[OnFileTransferOpenPreview]")
        if(_item != null) {
            if(partnerAbRecord != null) {
                if(_item is eChatItemFile) {
                    chatRecyclerView?.ItemUpdate(_item)
                    if(_item.previewInfo.previewType == eUtilsFile.ePreviewType.PT_GIF) {
                        eLog.DEBUG("eFragmentChat", "[OnFileTransferOpenPreview] skip open carousel for gif")
                        return
                    }
                }
                aChatCarouselPreview.Start(
                    requireContext(),
                    partnerAbRecord!!.UidTRI(),
                    _item.itemUid
                )
            }
        }

    }

    /**
     * Stores the period for later sends. SDP_NEVER clears the timer label; any other period shows
     * its localized token.
     */
    private fun OnUpdateSelfDestructPeriod(_selfDestructPeriod: eSelfDestructPeriod) {
        eLog.DEBUG("eFragmentChat", "[OnUpdateSelfDestructPeriod] _selfDestructPeriod${_selfDestructPeriod}")
        selfDestructPeriod = _selfDestructPeriod
        if(_selfDestructPeriod == eSelfDestructPeriod.SDP_NEVER) {
            timerAction?.SetText(null)
        }
        else {
            timerAction?.SetText(eLocalizationControl.Get(_selfDestructPeriod.LczToken()))
        }

    }

    /**
     * Shows or hides the main action; isResumed is passed as the second flag.
     */
    private fun OnUpdateSendAction(_available: Boolean) {
        eLog.DEBUG("eFragmentChat", "[OnUpdateSendAction]")
        chatView?.SetMainActionVisible(_available, isResumed)
    }

    /**
     * Needs a device with any camera and a granted camera permission; otherwise nothing happens
     * and no message is shown.
     */
    private fun CaptureFromCameraWithCheck() {
        val context = activity ?: return
        if(context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            eCore.Get().PermissionManager().Check(ePermission.CAMERA, object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean) {
                    if(_granted) {
                        CaptureFromCamera()
                    }
                }
            })
        }
    }

    private fun CaptureFromGalleryWithCheck() {
        // Runtime permission is checked only on Android M and later. Older versions grant storage
        // at install time, so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            eCore.Get().PermissionManager().Check(ePermission.STORAGE, object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean) {
                    if(_granted) {
                        CaptureFromGallery()
                    }
                }
            })
        }
        else {
            CaptureFromGallery()
        }
    }

    private fun CaptureFileWithCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            eCore.Get().PermissionManager().Check(ePermission.STORAGE, object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean) {
                    if(_granted) {
                        CaptureFile()
                    }
                }
            })
        }
        else {
            CaptureFile()
        }
    }

    private fun CaptureFromCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val file = File(eUtilsEnvironment.GetTmpImagesFolder(), "photo_" + System.currentTimeMillis() + ".jpg")
        photoCapturedUri = Uri.fromFile(file)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoCapturedUri)
        } else {
            val uri = FileProvider.getUriForFile(requireContext(), "com.app.stealthtalk.fileprovider", file)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        }

        // The camera is launched only while the fragment is added, so a permission result that
        // arrives after detaching starts nothing.
        if(this.isAdded == true) {
            startActivityCameraCapture.launch(intent)
        }
    }

    private fun CaptureFromGallery() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf(eMediaFileType.IMAGE_ALL.GetMimeType(), eMediaFileType.VIDEO_ALL.GetMimeType()))
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityGalleryCapture.launch(Intent.createChooser(intent, eLocalizationControl.Get("settings_account_photo_from_gallery_chooser_hint")))
    }

    /**
     * Any file type may be picked, but only local content, since EXTRA_LOCAL_ONLY is set.
     */
    private fun CaptureFile() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.type = "*/*"
        startActivityFileCapture.launch(Intent.createChooser(intent, eLocalizationControl.Get("file_chooser_hint")))
    }

    /**
     * The jump-down button is shown while the last visible index is below count minus 2. With 50
     * items, index 47 or lower shows it; 48 or 49 hides it.
     */
    private fun UpdateNavigation() {
        eLog.DEBUG("eFragmentChat", "[UpdateNavigation]")
        chatRecyclerView?.run {
            adapter?.run {
                val itemsCount = this.itemCount
                val lastVisibleItem = chatRecyclerView!!.GetLastVisibleItem(false)
                navigationDownView?.SetVisible(
                    lastVisibleItem < itemsCount - 2
                )
            }
        }
    }

    /**
     * Moves the secure button to the new state and asks the recycler to refresh every item.
     */
    private fun OnSecureUpdate(_secure : Boolean) {
        eLog.DEBUG("eFragmentChat", "[OnSecureUpdate] _secure/" + _secure)
        (secureAction?.GetView() as AppCompatImageButton?)?.isActivated = _secure
        chatRecyclerView?.UpdateAll()
    }

    /**
     * For a different partner, the draft is saved, the old session closed and the view model
     * started on the new uid, whose items then arrive through ChatItemsLiveData. For the same
     * partner, a loaded item is smoothly scrolled to after 50 ms; an item not yet loaded becomes
     * the pending target.
     */
    fun PartnerUpdate(_abRecordUid: Int, _itemUid: Int = Int.INVALID_ID) {
        eLog.DEBUG("eFragmentChat", "[PartnerUpdate] _abRecordUid/" + _abRecordUid)
        if(uid != _abRecordUid) {
            val viewModel = GetViewModel()
            val text = chatView?.GetText()?.toString()
            viewModel.SaveUiData(text)
            viewModel.SessionClose()
            uid = _abRecordUid
            viewModel.Init(uid)
        }
        else if(chatRecyclerView!!.IsItemLoaded(_itemUid)) {
            eUtilsUiThread.PostDelayed({
                chatRecyclerView?.run {
                    val position = this.GetPositionByUid(_itemUid)
                    this@eFragmentChat.chatRecyclerView?.smoothScrollToPosition(position)
                }

            }, 50)
        }
        else {
            itemIdScrollTo = _itemUid
            shouldScroll = true
        }
    }

    /**
     * When the target lies next to the first visible row, the pending state is cleared. Otherwise
     * another scroll is posted, which fires onScrolled and calls this method again until the check
     * passes.
     */
    fun ScrollToSelected() {
        if(IsScrollComplete()) {
            itemIdScrollTo = Int.INVALID_ID
            shouldScroll = false
        }
        else {
            eUtilsUiThread.PostDelayed({

                chatRecyclerView?.run {
                    val position = this.GetPositionByUid(itemIdScrollTo)
                    chatRecyclerView?.scrollToPosition(position)
                }

            }, 50)
        }
    }

    /**
     * No target counts as complete. Otherwise the target must be within one position of the first
     * visible item: with a first visible index of 10, positions 9 to 11 pass.
     */
    private fun IsScrollComplete(): Boolean {
        if(itemIdScrollTo == Int.INVALID_ID) {
            return true
        }

        val recyclerView = chatRecyclerView!!
        val firstVisiblePosition = recyclerView.GetFirstVisibleItem(true)
        val scrollToPosition = recyclerView.GetPositionByUid(itemIdScrollTo)
        return scrollToPosition >= firstVisiblePosition - 1 && scrollToPosition <= firstVisiblePosition + 1
    }

    /**
     * Stealth mode is read from the secure button's activated state, not from the view model.
     */
    fun IsStealthModeActivated(): Boolean {
        return (secureAction?.GetView() as AppCompatImageButton?)?.isActivated == true
    }

    /**
     * Bottom-sheet choices map to the capture paths: image opens the gallery, photo opens the
     * camera, file opens the generic file picker.
     */
    override fun OnBottomSheetClickAttachImage() {
        CaptureFromGalleryWithCheck()
    }

    override fun OnBottomSheetClickAttachPhoto() {
        CaptureFromCameraWithCheck()
    }

    override fun OnBottomSheetClickAttachFile() {
        CaptureFileWithCheck()
    }

}
