/*
 * Shows one decrypted chat file as a carousel page. It reads two ids from its arguments, passes
 * them to its view model and reacts to two observed values. The date value fills a text view. The
 * preview value picks a child fragment by preview type (video, image or GIF, PDF) and puts it into
 * the holder container. The share and save buttons call the view model directly, with no other
 * checks.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentImageDetail
import com.im.stealthtalk.ui.fragments.eFragmentPreviewPDF
import com.im.stealthtalk.ui.fragments.eFragmentPreviewVideo
import com.im.stealthtalk.ui.utils.eUtilsFile.ePreviewType
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.chat.eViewModelFragmentChatCarouselItemFileDecrypted

class eFragmentCarouselItemFileDecrypted
constructor() : eFragment<Any, eViewModelFragmentChatCarouselItemFileDecrypted>(null, eViewModelFragmentChatCarouselItemFileDecrypted::class.java)
{
    companion object
    {
        private const val TAG = "eFragmentCarouselItemFileDecrypted"

        // Both ids go into the Bundle under the same keys that setupArguments reads. Arguments
        // survive when Android recreates the fragment through its no-argument constructor.
        fun NewInstance(_uidTRI : Int,
                        _itemUid : Int) : eFragmentCarouselItemFileDecrypted
        {
            return eFragmentCarouselItemFileDecrypted().apply {
                arguments = bundleOf(
                    "bundle_extra_uid_tri" to _uidTRI,
                    "bundle_extra_uid" to _itemUid
                )
            }
        }
    }

    //
    // Variables
    //

    private var uidTRI : Int = Int.INVALID_ID

    private var itemUid : Int = Int.INVALID_ID

    // Set only in OnPreviewInfoUpdate, and only after the preview info passes its null and
    // unsupported checks.
    private var fileUri : Uri? = null

    private var dateView : AppCompatTextView? = null

    private var shareButton : AppCompatImageView? = null

    private var saveButton : AppCompatImageView? = null

    //
    // eFragment
    //

    override fun onCreateView(
        _inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ) : View
    {
        // Each view is looked up once and cached in a nullable field. If an id is missing from the
        // layout, the later safe calls skip that view.
        return _inflater.inflate(R.layout.fragment_chat_carousel_item_file_decrypted, _container, false).apply {
            dateView = findViewById(R.id.fragment_chat_carousel_item_file_decrypted_info_layout_date)

            shareButton = findViewById(R.id.fragment_chat_carousel_item_file_decrypted_info_layout_share)

            saveButton = findViewById(R.id.fragment_chat_carousel_item_file_decrypted_info_layout_save)
        }
    }

    override fun onViewCreated(
        _view: View,
        _savedInstanceState: Bundle?
    ) {
        super.onViewCreated(_view, _savedInstanceState)
        // Order matters: the ids must be read before setupViewModel, or Init would receive
        // INVALID_ID. Both observers are registered before Init runs.
        setupArguments()
        setupListeners()
        setupViewModel()
    }

    //
    // Helpers
    //

    private fun setupArguments()
    {
        // With no arguments, or a missing key, the getInt default keeps INVALID_ID for that id.
        arguments?.let {
            uidTRI = it.getInt(
                "bundle_extra_uid_tri",
                Int.INVALID_ID
            )

            itemUid = it.getInt(
                "bundle_extra_uid",
                Int.INVALID_ID
            )
        }
    }

    private fun setupListeners()
    {
        shareButton?.setOnClickListener {
            GetViewModel().SaveToShare()
        }

        saveButton?.setOnClickListener {
            GetViewModel().SaveToDownloads()
        }
    }

    private fun setupViewModel()
    {
        GetViewModel().apply {
            // Observers are bound to the view's lifecycle, so they stop when the view is destroyed
            // even if the fragment lives on.
            ObserveFileDate(viewLifecycleOwner) {
                OnFileDateUpdate(it)
            }

            ObservePreviewInfo(viewLifecycleOwner) {
                OnPreviewInfoUpdate(it)
            }

            Init(
                this@eFragmentCarouselItemFileDecrypted.uidTRI,
                this@eFragmentCarouselItemFileDecrypted.itemUid
            )
        }
    }

    //
    // Handlers
    //

    private fun OnFileDateUpdate(_fileDate : String?)
    {
        eLog.DEBUG(TAG, "[OnFileDateUpdate] _fileDate/$_fileDate")

        // A null date leaves the earlier text in place rather than clearing it.
        _fileDate?.let { dateView?.text = it }
    }

    private fun OnPreviewInfoUpdate(_previewInfo : Pair<ePreviewType?, Uri?>?)
    {
        eLog.DEBUG(TAG, "[OnUriUpdate][$uidTRI][$itemUid]")

        // On early return, fileUri keeps its earlier value. A null type with a non-null uri passes
        // this check and reaches the else branch.
        if (_previewInfo == null
            || _previewInfo.first == ePreviewType.PT_UNSUPPORTED
            || _previewInfo.second == null)
        {
            return
        }

        fileUri = _previewInfo.second

        // Example: (PT_GIF, uri) builds an eFragmentImageDetail and calls Init with the uri, the
        // same as PT_IMAGE. Any unlisted type yields null, and nothing is shown.
        val fragment = when(_previewInfo.first)
        {
            ePreviewType.PT_VIDEO ->
            {
                // checkNotNull turns the mutable field into a non-null Uri. The field was just set
                // from a value checked non-null above.
                eFragmentPreviewVideo.NewInstance(
                    checkNotNull(fileUri),
                    false
                )
            }

            ePreviewType.PT_IMAGE,
            ePreviewType.PT_GIF ->
            {
                eFragmentImageDetail().apply {
                    Init(checkNotNull(fileUri))
                }
            }

            ePreviewType.PT_PDF ->
            {
                eFragmentPreviewPDF.NewInstance(
                    checkNotNull(fileUri)
                )
            }

            else -> null
        }

        // This uses add, so every accepted update places another child into the holder on top of
        // any earlier one.
        fragment?.let {
            childFragmentManager.beginTransaction()
                .add(R.id.fragment_chat_carousel_item_file_decrypted_holder, it)
                .commit()
        }
    }
}
