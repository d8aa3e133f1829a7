/*
 * Shows the decrypt-failed state of one carousel item: a thumbnail inside a child image-detail
 * fragment, plus the file date. onViewCreated reads the two ids from the arguments, subscribes to
 * thumbnail and date updates, and then calls Init with the ids.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.fragments.eFragmentImageDetail
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.chat.eViewModelFragmentChatCarouselItemFileDecryptFailed

class eFragmentCarouselItemFileDecryptFailed : eFragment<Any, eViewModelFragmentChatCarouselItemFileDecryptFailed>(null, eViewModelFragmentChatCarouselItemFileDecryptFailed::class.java)
{
    /**
     * Assigned in onCreateView; date updates write into it only while it is set.
     */
    private var dateView     : TextView? = null
    private var uidTRI: Int = Int.INVALID_ID
    private var itemUid: Int = Int.INVALID_ID

    //##############################################################################
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, savedInstanceState: Bundle?
    ): View
    {
        val _view = _inflater.inflate(R.layout.fragment_chat_carousel_item_file_decrypt_failed, _container, false)
        dateView = _view.findViewById<TextView>(R.id.fragment_chat_carousel_item_file_decrypt_failed_info_layout_date)
        return _view
    }

    //##############################################################################
    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)
        // The elvis operator covers null arguments, and the getInt default covers a missing key;
        // either way the id becomes INVALID_ID.
        uidTRI = arguments?.getInt("bundle_extra_uid_tri", Int.INVALID_ID) ?: Int.INVALID_ID
        itemUid = arguments?.getInt("bundle_extra_uid", Int.INVALID_ID) ?: Int.INVALID_ID

        val _viewModel: eViewModelFragmentChatCarouselItemFileDecryptFailed = GetViewModel()
        // Both observers are registered before Init, so values produced during Init are delivered.
        _viewModel.ObserveThumbnail(viewLifecycleOwner) { _bytes:ByteArray -> OnThumbnailUpdate(_bytes) }
        _viewModel.ObserveFileDate(viewLifecycleOwner) { _fileDate:String? -> OnFileDateUpdate(_fileDate) }
        _viewModel.Init(uidTRI, itemUid)
    }

    //##############################################################################
    private fun OnThumbnailUpdate(_thumbnail:ByteArray)
    {
        eLog.DEBUG(TAG, "[OnThumbnailUpdate][$uidTRI][$itemUid]")
        val _fragmentImageDetail:eFragmentImageDetail = eFragmentImageDetail()
        // The thumbnail bytes are handed to the child fragment before it is added.
        _fragmentImageDetail.Init(_thumbnail)
        // add does not remove earlier children, so each thumbnail update puts one more
        // image-detail fragment into the holder.
        childFragmentManager.beginTransaction().add(R.id.fragment_chat_carousel_item_file_decrypt_failed_holder, _fragmentImageDetail).commit()
    }

    //##############################################################################
    private fun OnFileDateUpdate(_date:String?)
    {
        // A null date leaves the text view unchanged.
        if(_date != null)
        {
            dateView?.text = _date
        }
    }

    //##############################################################################
    companion object
    {
        private const val TAG: String = "eFragmentCarouselItemFileDecryptFailed"

        // These keys match the ones read in onViewCreated. eFragmentCarouselItem calls this when
        // decryption of a file fails.
        fun NewInstance(_uidTRI: Int, _uid: Int):eFragmentCarouselItemFileDecryptFailed
        {
            val _fragment: eFragmentCarouselItemFileDecryptFailed = eFragmentCarouselItemFileDecryptFailed()
            _fragment.arguments = bundleOf("bundle_extra_uid_tri" to _uidTRI,
                                           "bundle_extra_uid" to _uid)
            return _fragment
        }
    }
}
