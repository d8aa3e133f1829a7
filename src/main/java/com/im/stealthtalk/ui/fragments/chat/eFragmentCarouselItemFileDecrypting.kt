/*
 * Shows a chat file that is still being decrypted, as a carousel page. It reads two ids from its
 * arguments, starts its view model with them and observes a thumbnail and a progress value. Each
 * thumbnail is shown through an image-detail child in the holder, and progress is printed as a
 * percentage. The label text is reset from the localization store whenever the base class reports
 * a language change. setupArguments must run before setupViewModel so that Init receives the
 * stored ids.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentImageDetail
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.chat.eViewModelFragmentChatCarouselItemFileDecrypting

class eFragmentCarouselItemFileDecrypting
constructor() : eFragment<Any, eViewModelFragmentChatCarouselItemFileDecrypting>(null, eViewModelFragmentChatCarouselItemFileDecrypting::class.java)
{
    companion object
    {
        private const val TAG = "eFragmentCarouselItemFileDecrypting"

        fun NewInstance(_uidTRI : Int,
                        _itemUid : Int) : eFragmentCarouselItemFileDecrypting
        {
            // Both ids travel in the Bundle under the keys that setupArguments reads. This lets
            // the no-argument constructor recreate the page with the same ids.
            return eFragmentCarouselItemFileDecrypting().apply {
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

    private var dateView : AppCompatTextView? = null

    private var decryptingProgressView : AppCompatTextView? = null

    //
    // eFragment
    //

    override fun onCreateView(
        _inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ) : View
    {
        return _inflater.inflate(R.layout.fragment_chat_carousel_item_file_decrypting, _container, false).apply {
            dateView = findViewById(R.id.fragment_chat_carousel_item_file_decrypting_info_layout_date)

            decryptingProgressView = findViewById(R.id.fragment_chat_carousel_item_file_decrypting_info_layout_decrypting_progress)
        }
    }

    override fun onViewCreated(
        _view: View,
        _savedInstanceState: Bundle?
    ) {
        super.onViewCreated(_view, _savedInstanceState)
        setupArguments()
        setupViewModel()
    }

    // The view is looked up at call time through a safe call. If no view exists yet, only the base
    // update runs.
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        view?.findViewById<TextView>(R.id.fragment_chat_carousel_item_file_decrypting_info_layout_decrypting)
            ?.setText(eLocalizationControl.Get("decrypting"))
    }

    //
    // Helpers
    //

    private fun setupArguments()
    {
        // Missing arguments or keys leave both ids at INVALID_ID.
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

    private fun setupViewModel()
    {
        GetViewModel().apply {
            // Both observers use the view lifecycle, so they stop delivering once the view is
            // destroyed.
            ObserveThumbnail(viewLifecycleOwner, this@eFragmentCarouselItemFileDecrypting::OnThumbnailUpdate)

            ObserveDecryptingProgress(viewLifecycleOwner, this@eFragmentCarouselItemFileDecrypting::OnDecryptingProgressUpdate)

            Init(
                this@eFragmentCarouselItemFileDecrypting.uidTRI,
                this@eFragmentCarouselItemFileDecrypting.itemUid
            )
        }
    }

    //
    // Handlers
    //

    private fun OnThumbnailUpdate(_thumbnail : ByteArray)
    {
        eLog.DEBUG(TAG, "[OnThumbnailUpdate][$uidTRI][$itemUid]")

        // Each thumbnail emission adds a new image-detail child holding the raw bytes. Earlier
        // children in the holder are not removed.
        childFragmentManager.beginTransaction()
            .add(R.id.fragment_chat_carousel_item_file_decrypting_holder, eFragmentImageDetail().apply {
                Init(_thumbnail)
            })
            .commit()
    }

    private fun OnDecryptingProgressUpdate(_progress : Int)
    {
        eLog.DEBUG(TAG, "[OnDecryptingProgressUpdate][$uidTRI][$itemUid] _progress/$_progress")
        // Example: a progress value of 42 shows as "42 %". The value is printed as given, with no
        // clamping to 0–100.
        decryptingProgressView?.let { it.text = "${_progress} %" }
    }
}
