/*
 * Shows an image history item as a carousel page. After the ids are read, the view model is
 * started and two values are observed: a date string and a flag for image availability. When the
 * flag is true, the holder is replaced with an image fragment for the same two ids. Share goes
 * straight to the view model. Save first asks the permission manager for storage access and calls
 * SaveToGallery only if access is granted.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentImageDetailForHistoryItem
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.chat.eViewModelFragmentChatCarouselItemImage

class eFragmentCarouselItemImage constructor() : eFragment<Any, eViewModelFragmentChatCarouselItemImage>(null, eViewModelFragmentChatCarouselItemImage::class.java)
{
    companion object
    {
        private const val TAG = "eFragmentCarouselItemImage"

        fun NewInstance(_uidTRI: Int,
                        _itemUid: Int): eFragmentCarouselItemImage
        {
            // The ids go into arguments under the keys that setupArguments reads, so a recreated
            // instance gets them back.
            return eFragmentCarouselItemImage().apply {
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

    private var dateView : TextView? = null

    private var saveButton : ImageView? = null

    private var shareButton : ImageView? = null

    //
    // eFragment
    //

    override fun onCreateView(
        _inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ) : View
    {
        // Views are found once and kept in nullable fields, and the listeners use safe calls on
        // them.
        return _inflater.inflate(R.layout.fragment_chat_carousel_item_image, _container, false).apply {
            dateView = findViewById(R.id.fragment_chat_carousel_item_image_info_layout_date)

            saveButton = findViewById(R.id.fragment_chat_carousel_item_image_info_layout_save)

            shareButton = findViewById(R.id.fragment_chat_carousel_item_image_info_layout_share)
        }
    }

    override fun onViewCreated(
        _view: View,
        _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)
        // Arguments must be read before setupViewModel, because Init takes the ids that
        // setupArguments stores.
        setupArguments()
        setupListeners()
        setupViewModel()
    }

    //
    // Helpers
    //

    private fun setupArguments()
    {
        // Without arguments, or without a key, the matching id stays INVALID_ID.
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
            OnShareClick()
        }

        saveButton?.setOnClickListener {
            OnSaveClick()
        }
    }

    private fun setupViewModel()
    {
        GetViewModel().apply {
            ObserveFileDate(viewLifecycleOwner) {
                OnFileDateUpdate(it)
            }

            ObserveImageDataAvailable(viewLifecycleOwner) {
                // The observed value must be non-null, because `!!` throws a NullPointerException
                // on null.
                OnImageDataAvailable(it!!)
            }

            Init(
                this@eFragmentCarouselItemImage.uidTRI,
                this@eFragmentCarouselItemImage.itemUid
            )
        }
    }

    //
    // Handlers
    //

    private fun OnFileDateUpdate(_fileDate : String?)
    {
        eLog.DEBUG(TAG, "[OnFileDateUpdate] _fileDate/$_fileDate")

        // A null date is ignored, and the earlier text stays.
        _fileDate?.let { dateView?.text = it }
    }

    private fun OnImageDataAvailable(_imageDataAvailable: Boolean)
    {
        eLog.DEBUG(TAG, "[OnImageDataAvailable] _imageDataAvailable/$_imageDataAvailable")

        // A false flag leaves the holder as it was.
        if (!_imageDataAvailable) return

        // replace, not add, so repeated true emissions leave a single image child in the holder.
        childFragmentManager.beginTransaction()
            .replace(R.id.fragment_chat_carousel_item_image_holder, eFragmentImageDetailForHistoryItem.NewInstance(
                uidTRI,
                itemUid
            ))
            .commit()
    }

    private fun OnShareClick()
    {
        eLog.DEBUG(TAG, "[OnShareClick]")

        GetViewModel().SaveToShare()
    }

    private fun OnSaveClick()
    {
        eLog.DEBUG(TAG, "[OnSaveClick]")

        // The save runs only after the storage check returns granted. A denial does nothing, with
        // no message.
        eCore.Get().PermissionManager().Check(
            ePermission.STORAGE,
            object : ePermissionCheckListener
            {
                // GetViewModel is called when the result arrives, not when the click happens.
                override fun OnPermissionCheckResult(_permissions: ePermission, _granted: Boolean)
                {
                    if (_granted)
                    {
                        GetViewModel().SaveToGallery()
                    }
                }
            }
        )
    }
}
