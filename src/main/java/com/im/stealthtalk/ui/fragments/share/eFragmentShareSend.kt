/*
 * Drives a screen that sends shared content into a chat: forwarded messages, plain text, or a set
 * of images and files shown as swipeable previews. onCreateView looks up the views, and
 * onViewCreated wires the pager adapter, the secure and timer actions, and the dialog result
 * listener. It then registers view-model observers and calls Init with the argument id. Observer
 * callbacks switch which views are visible, fill the pager and update the action states. The
 * isSendAvailable and isProcessing flags are shared with the options-menu callbacks, which are
 * re-run through invalidateOptionsMenu whenever either flag changes.
 */
package com.im.stealthtalk.ui.fragments.share

import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.share.eOperationShare
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogChatSelfDestruct
import com.im.stealthtalk.ui.custom_elements.chat_edit.eChatEditTextView
import com.im.stealthtalk.ui.custom_elements.toolbar_menu_item.eActionBarMenuItemSendView
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentImageDetail
import com.im.stealthtalk.ui.fragments.eFragmentPreviewPDF
import com.im.stealthtalk.ui.fragments.eFragmentPreviewVideo
import com.im.stealthtalk.ui.recyclerviews.eForwardItemsRecyclerView
import com.im.stealthtalk.ui.types.eForwardItem
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.share.eViewModelShareSend

class eFragmentShareSend: eFragment<Any, eViewModelShareSend>(null, eViewModelShareSend::class.java) {

    companion object {
        private const val TAG = "eFragmentShareSend"
    }

    /**
     * Pages are built from sharedUris. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible
     * page's fragment reach RESUMED, while the other kept pages stop at STARTED.
     */
    private inner class ePagerAdapter: FragmentStatePagerAdapter {

        // region Constructors

        public constructor(
            _fm: FragmentManager) :
            super(_fm /*androidx.fragment.app.FragmentManager*/,
                BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        }

        // endregion Constructors

        // region Override

        override fun getCount(): Int {
            // Each shared uri maps to exactly one page, so page positions and list indices match.
            return sharedUris.size;
        }

        /**
         * The GIF check runs before any extension lookup, so GIFs always get the image preview.
         * For other uris the extension is mapped to a MIME type and then to a media type. PDF gets
         * the PDF preview, video gets the video preview, and anything else falls back to the image
         * preview.
         */
        override fun getItem(position: Int): androidx.fragment.app.Fragment {
            val uri = sharedUris[position]
            if (eUtilsFile.IsGif(uri)) {
                return eFragmentImageDetail.NewInstance(uri)
            } else {
                eUtilsFile.FileExtension(uri)?.let { fileExtension ->
                    val type = eMediaFileType.GetFileTypeForMimeType(
                        MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(fileExtension))
                    if (type.IsPdf()) {
                        return eFragmentPreviewPDF.NewInstance(uri)
                    } else if (type.IsVideoFileType()) {
                        return eFragmentPreviewVideo.NewInstance(uri, false)
                    } else {
                        return eFragmentImageDetail.NewInstance(uri)
                    }
                } ?: return eFragmentImageDetail.NewInstance(sharedUris.get(position))
            }
        }

        // endregion Override

        // region Public

        fun ItemsSet(_uris: List<Uri>) {
            // The list is replaced wholesale, and notifyDataSetChanged makes the pager ask for
            // getCount and the pages again.
            sharedUris.clear()
            sharedUris.addAll(_uris)
            notifyDataSetChanged()
        }

        // endregion Public

        // region Data

        val sharedUris: MutableList<Uri> = mutableListOf();

        // endregion Data


    } // class ePagerAdapter

    // region Constructors

    init {
        // Without this flag the fragment's options-menu callbacks below are never called; setting
        // it in init applies it before any menu is built.
        setHasOptionsMenu(true)
    }

    // endregion Constructors

    // region Override

    override fun onCreateView(
        _inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated with attach set to false because the fragment machinery adds the
        // returned view to the container itself.
        val rootView = _inflater.inflate(R.layout.fragment_share_sending, container, false);

        chatEditView = rootView.findViewById<eChatEditTextView>(R.id.fragment_share_send_chat_edit)
        progressbarView = rootView.findViewById<View>(R.id.fragment_share_sending_progressbar);
        contentView = rootView.findViewById<View>(R.id.fragment_share_content);
        emptyView = rootView.findViewById<TextView>(R.id.fragment_share_empty);

        chatEditView?.let {
            // The secure and timer controls are added as actions on the chat edit view. Their
            // views are later read in onViewCreated, OnSecureUpdate and
            // OnSelfDestructPeriodUpdate.
            secureAction = it.AddImageAction(
                R.drawable.chat_action_background,
                R.drawable.chat_action_secure)
            timerAction = it.AddTextAction(
                R.drawable.chat_action_timer)?.also {
                it.GetView()?.let { view ->
                    view.setTextColor(
                        ContextCompat.getColor(view.context, R.color.text_black));
                    // getDimension already returns pixels, so COMPLEX_UNIT_PX applies that value
                    // without scaling it again.
                    view.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        view.resources.getDimension(R.dimen.text_size_buttons));
                }
            }

            // The preview views live inside the chat edit's chat view, not the root layout. If
            // GetChatView returns null they stay null, and every later use of them is null-safe.
            it.GetChatView()?.let { chatView ->
                pagerView = chatView.findViewById<ViewPager>(
                    R.id.fragment_share_sending_files_preview_pager)
                currentPageView = chatView.findViewById<TextView>(
                    R.id.fragment_share_sending_files_preview_pager_current_page)
                imagesView = chatView.findViewById<View>(
                    R.id.fragment_share_sending_images)
                sharedTextView = chatView.findViewById<TextView>(
                    R.id.fragment_share_sending_text_share)
                forwardItemsRecyclerView = chatView.findViewById<eForwardItemsRecyclerView>(
                    R.id.fragment_share_sending_forward_messages)
                fileNameView = chatView.findViewById<TextView>(
                    R.id.fragment_share_sending_files_preview_file_info_name)
                fileSizeView = chatView.findViewById<TextView>(
                    R.id.fragment_share_sending_files_preview_file_info_size)
            }
        }

        return rootView;
    }

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, savedInstanceState);

        progressbarView?.visibility = View.GONE;
        // The adapter uses childFragmentManager so page fragments are nested in this fragment. It
        // is kept in pagerAdapter for OnImageUrisUpdate and OnPageChanged.
        ePagerAdapter(childFragmentManager).let {
            pagerAdapter = it;
            pagerView?.adapter = it;
        }

        pagerView?.addOnPageChangeListener(pageChangeListener);

        secureAction?.let { action ->
            action.GetView()?.setOnClickListener {
                // Only the view model is told here. The button's activated state changes when the
                // new value comes back through ObserveSecure into OnSecureUpdate.
                GetViewModel().SecureToggle();
            }
        }

        timerAction?.let { action ->
            action.GetView()?.setOnClickListener {
                // The dialog receives the current selfDestructPeriod, and its choice comes back
                // through the fragment result listener registered below.
                eAlertDialogChatSelfDestruct.NewInstance(selfDestructPeriod, null)
                    .show(childFragmentManager, "TAG_SELF_DESTRUCT_DIALOG");
            }
        }

        // The empty state stays shown until a share type arrives and one of the UiScene methods
        // replaces it.
        ShowEmpty();

        // The listener sits on childFragmentManager, the same manager the dialog is shown with.
        // Only a positive result from the self-destruct dialog that carries the nested extra
        // bundle is applied. The int is converted with FromValue, and the timer text updates only
        // after the view model reports back.
        childFragmentManager.setFragmentResultListener("bundle_extra_dialog_result_key",
            this) { _requestKey: String, _bundle: Bundle ->
            val resultId = _bundle.getInt("bundle_extra_dialog_result_id");
            val result = _bundle.getString("bundle_extra_dialog_result");
            if (resultId == R.id.alert_dialog_chat_self_destruct) {
                if (result == "bundle_extra_dialog_result_positive") {
                    if (_bundle.containsKey("bundle_extra_dialog_extra_result_positive_key"))
                        _bundle.getBundle("bundle_extra_dialog_extra_result_positive_key")
                            ?.let { params ->
                                GetViewModel().SelfDestructPeriodApply(
                                    eSelfDestructPeriod.FromValue(
                                        params.getInt("bundle_extra_dialog_extra_result_positive")));
                            }
                }
            }
        }

        // Falls back to INVALID_ID both when there are no arguments and when the key is absent.
        val id = arguments?.getInt("bundle_extra_id", Int.INVALID_ID) ?: Int.INVALID_ID;

        // view model
        GetViewModel().also {
            // Observers are attached before Init(id) so the values Init produces reach these
            // handlers. Every handler except the shared-text one asserts a non-null value.
            it.ObserveShareType(viewLifecycleOwner) { v -> OnShareTypeUpdate(v!!) }
            it.ObserveSharedText(viewLifecycleOwner,::OnSharedTextUpdate);
            it.ObserveForwardItems(viewLifecycleOwner) { v -> OnForwardItemsUpdate(v!!) };
            it.ObserveImageUris(viewLifecycleOwner) { v -> OnImageUrisUpdate(v!!) };
            it.ObserveSecure(viewLifecycleOwner) { v -> OnSecureUpdate(v!!) };
            it.ObserveSelfDestructPeriod(viewLifecycleOwner) { v -> OnSelfDestructPeriodUpdate(v!!) };
            it.ObserveSendAvailable(viewLifecycleOwner) { v -> OnSendAvailableUpdate(v!!) };

            it.Init(id);
        }
    }

    override fun onCreateOptionsMenu(_menu: Menu, _inflater: MenuInflater) {
        super.onCreateOptionsMenu(_menu, _inflater);
        // The send item exists only while sending is available; OnSendAvailableUpdate invalidates
        // the menu so this runs again.
        if (isSendAvailable)
            _inflater.inflate(R.menu.share_sending, _menu);
    }

    override fun onPrepareOptionsMenu(_menu: Menu) {
        // While processing, the item stays visible but disabled and shows a spinner. Otherwise a
        // custom send view is installed. Its click calls performIdentifierAction because an action
        // view does not trigger item selection on its own, so the click ends up in
        // onOptionsItemSelected.
        _menu.findItem(R.id.menu_share)?.also { item ->
            context?.let { context ->
                if (isProcessing) {
                    item.setVisible(true);
                    item.setEnabled(false);
                    item.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    eActionBarMenuItemSendView(context).also { actionItemView ->
                        actionItemView.setOnClickListener {
                            _menu.performIdentifierAction(item.itemId, 0);
                        }
                        item.actionView = actionItemView;
                        item.setTitle(eLocalizationControl.Get("send"));
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        when (_item.itemId) {
            R.id.menu_share -> {
                GetViewModel().also {
                    // Passes the typed text, or null if there is no edit view or text, to the view
                    // model.
                    it.ApplyParams(chatEditView?.GetText()?.toString())
                }
                // Setting the flag and invalidating the menu makes onPrepareOptionsMenu swap the
                // send view for the disabled spinner.
                isProcessing = true;
                activity?.invalidateOptionsMenu();
            }
        }
        return super.onOptionsItemSelected(_item)
    }

    // endregion Override

    // region Private

    private fun OnShareTypeUpdate(_type: eOperationShare.eShareType) {
        // Images and files share one scene. Any other type leaves visibility unchanged, so the
        // empty view set by ShowEmpty can remain.
        when (_type) {
            eOperationShare.eShareType.T_FORWARD -> {
                UiSceneForward();
            }
            eOperationShare.eShareType.T_TEXT -> {
                UiSceneText();
            }
            eOperationShare.eShareType.T_IMAGE -> {
                UiSceneImage();
            }
            eOperationShare.eShareType.T_FILE -> {
                UiSceneImage();
            }
            else -> {

            }
        }
    }

    private fun OnSharedTextUpdate(_text: String?) {
        sharedTextView?.text = _text;
    }

    private fun OnForwardItemsUpdate(_items: List<eForwardItem>) {
        forwardItemsRecyclerView?.ItemsSet(_items);
    }

    /**
     * After the adapter is refilled, every page is kept off screen by setting the limit to the
     * item count. ViewPager raises a limit below 1, so an empty list still gives the default of 1.
     * onPageSelected is not sent for the first page, so page 0 is shown by hand. For example,
     * three uris give a limit of 3 and counter arguments 1 and 3.
     */
    private fun OnImageUrisUpdate(_items: List<Uri>) {
        pagerAdapter?.ItemsSet(_items);
        pagerView?.offscreenPageLimit = _items.size;
        if (_items.isNotEmpty())
            OnPageChanged(0);
    }

    /**
     * Hiding the chat edit view also hides the previews, text and forwarded items placed inside
     * it.
     */
    private fun ShowEmpty() {
        chatEditView?.visibility = View.GONE;
        emptyView?.visibility = View.VISIBLE;
    }

    /**
     * Each scene sets the visibility of all the views it involves, so a later scene fully replaces
     * an earlier one.
     */
    private fun UiSceneForward() {
        forwardItemsRecyclerView?.visibility = View.VISIBLE;

        chatEditView?.visibility = View.VISIBLE;
        imagesView?.visibility = View.GONE;
        emptyView?.visibility = View.GONE;
        sharedTextView?.visibility = View.GONE;
    }

    private fun UiSceneImage() {
        chatEditView?.visibility = View.VISIBLE;
        imagesView?.visibility = View.VISIBLE;
        sharedTextView?.visibility = View.GONE;
        emptyView?.visibility = View.GONE;
        forwardItemsRecyclerView?.visibility = View.GONE;
    }

    private fun UiSceneText() {
        sharedTextView?.visibility = View.VISIBLE;
        chatEditView?.visibility = View.VISIBLE;
        imagesView?.visibility = View.GONE;
        emptyView?.visibility = View.GONE;
        forwardItemsRecyclerView?.visibility = View.GONE;
    }

    private fun OnSecureUpdate(_secure: Boolean) {
        secureAction?.let {
            it.GetView()?.isActivated = _secure;
        }
    }

    private fun OnSelfDestructPeriodUpdate(_period: eSelfDestructPeriod) {
        // Stored so the next timer dialog opens with this period. SDP_NEVER clears the timer text,
        // and any other period shows its localized label.
        selfDestructPeriod = _period;
        timerAction?.let {
            it.SetText(when (_period) {
                eSelfDestructPeriod.SDP_NEVER -> {
                    null;
                }
                else -> {
                    eLocalizationControl.Get(_period.LczToken());
                }
            })
        }
    }

    private fun OnSendAvailableUpdate(_isAvailable: Boolean) {
        eLog.DEBUG(TAG, "[OnSendAvailableUpdate] _isAvailable/$_isAvailable");
        // Stored for onCreateOptionsMenu, and invalidateOptionsMenu rebuilds the menu so the send
        // item appears or disappears.
        isSendAvailable = _isAvailable;
        activity?.invalidateOptionsMenu();
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        // Re-applies localized strings to the views that show them.
        emptyView?.text = eLocalizationControl.Get("empty_share");

        chatEditView?.SetHint(eLocalizationControl.Get("achat_enter_message"));
    }

    private fun OnPageChanged(_position: Int) {
        eLog.DEBUG(TAG, "[OnPageChanged] to $_position");
        // The counter is 1-based: page position 1 of 4 pages gives arguments 2 and 4.
        currentPageView?.text =
            String.format(
                eLocalizationControl.Get("share_pager_counter_page_current"),
                _position + 1, pagerAdapter?.count);

        pagerAdapter?.let {
            // The position comes from the pager, whose pages match sharedUris, so the index is in
            // range.
            val uri = it.sharedUris.get(_position);
            // If no display info is found, the name and size from the previous page stay on
            // screen.
            eUtilsFile.FileDisplayInfoByUri(uri)?.let { displayInfo ->
                fileNameView?.text = displayInfo.fileName;
                fileSizeView?.text = eUtilsFile.FormatSize(displayInfo.fileSize);
            }
        }

        chatEditView?.let {
            it.SetHint(eLocalizationControl.Get(
                "achat_enter_message"));
        }
    }

    // endregion Private

    // region Data

    private var contentView: View? = null;
    private var progressbarView: View? = null;
    private var emptyView: TextView? = null;
    private var chatEditView: eChatEditTextView? = null;
    private var pagerView: ViewPager? = null;
    private var currentPageView: TextView? = null;
    private var imagesView: View? = null;
    private var sharedTextView: TextView? = null;
    private var forwardItemsRecyclerView: eForwardItemsRecyclerView? = null;
    private var fileNameView: TextView? = null;
    private var fileSizeView: TextView? = null;

    private var pagerAdapter: ePagerAdapter? = null;

    private var secureAction: eChatEditTextView.eImageAction? = null;
    private var timerAction: eChatEditTextView.eTextAction? = null;

    /**
     * The period the timer dialog opens with, kept in step with the view model by
     * OnSelfDestructPeriodUpdate.
     */
    private var selfDestructPeriod = eSelfDestructPeriod.SDP_NEVER;

    /**
     * Starts false, so no send item is shown until the view model reports that sending is
     * available.
     */
    private var isSendAvailable = false;
    /**
     * Set when send is tapped; while true, onPrepareOptionsMenu shows the disabled spinner instead
     * of the send view.
     */
    private var isProcessing = false;

    /**
     * Held in a field so one listener instance is registered with the pager.
     */
    private val pageChangeListener = object: ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            OnPageChanged(position);
        }
    }

    // endregion Data

}
