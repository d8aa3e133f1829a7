/*
 * Hosts one carousel item and swaps a child fragment in and out according to the actions its view
 * model emits. The two ids come from the arguments set by NewInstance and are passed to the view
 * model's Init. Each action then replaces the child in the holder with a fragment built for those
 * ids. onSaveInstanceState writes the ids under the same keys as the arguments.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.chat.eViewModelFragmentChatCarouselItem

class eFragmentCarouselItem : eFragment<Any, eViewModelFragmentChatCarouselItem>(null, eViewModelFragmentChatCarouselItem::class.java)
{
    /**
     * Both ids stay INVALID_ID until Initialize reads them from the arguments. If there are no
     * arguments, they remain INVALID_ID when passed to Init.
     */
    private var uidTRI: Int = Int.INVALID_ID
    private var itemUid: Int = Int.INVALID_ID

    //########################################################################
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, savedInstanceState: Bundle?
    ): View?
    {
        val _view:View? = _inflater.inflate(R.layout.fragment_carousel_item, _container, false)
        return _view
    }

    //##############################################################################
    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        val _viewModel:eViewModelFragmentChatCarouselItem = GetViewModel()
        // The observer is set up before Initialize calls Init, so an action emitted during Init
        // has a listener.
        _viewModel.ObserveAction(viewLifecycleOwner) { _action:eViewModelFragmentChatCarouselItem.eAction -> OnActionUpdate(_action) }
        Initialize()
    }

    //######################################################
    override fun onSaveInstanceState(_outState: Bundle)
    {
        // These keys match those in NewInstance; Initialize reads the ids from the arguments only.
        _outState.putInt("bundle_extra_uid_tri", uidTRI)
        _outState.putInt("bundle_extra_uid", itemUid)
        super.onSaveInstanceState(_outState)
    }

    //########################################################################
    private fun Initialize()
    {
        if(arguments != null)
        {
            // A missing key falls back to INVALID_ID.
            uidTRI = requireArguments().getInt("bundle_extra_uid_tri", Int.INVALID_ID)
            itemUid = requireArguments().getInt("bundle_extra_uid", Int.INVALID_ID)
        }
        eLog.DEBUG(TAG, "[Initialize][$uidTRI][$itemUid]")
        GetViewModel().Init(uidTRI, itemUid)
    }

    //########################################################################
    private fun OnActionUpdate(_action: eViewModelFragmentChatCarouselItem.eAction)
    {
        eLog.DEBUG(TAG, "[OnActionUpdate][$uidTRI][$itemUid] action/${_action.id}")
        // The when is an expression over the action type, so every action must map to a fragment.
        // Only the decrypting state is created without the ids.
        val _fragment:eFragment<*, *> = when(_action)
        {
            eViewModelFragmentChatCarouselItem.eAction.eDecrypting -> eFragmentCarouselItemDecrypting()
            eViewModelFragmentChatCarouselItem.eAction.eFileExtracting -> eFragmentCarouselItemFileDecrypting.NewInstance(uidTRI, itemUid)
            is eViewModelFragmentChatCarouselItem.eAction.eImageDataAvailable -> eFragmentCarouselItemImage.NewInstance(uidTRI, itemUid)
            is eViewModelFragmentChatCarouselItem.eAction.eFileExtracted -> eFragmentCarouselItemFileDecrypted.NewInstance(uidTRI, itemUid)
            is eViewModelFragmentChatCarouselItem.eAction.eFileExtractFailed -> eFragmentCarouselItemFileDecryptFailed.NewInstance(uidTRI, itemUid)
        }
        // replace removes the previous child, so only one state fragment occupies the holder at a
        // time. commit is applied asynchronously.
        childFragmentManager.beginTransaction().replace(R.id.fragment_carousel_item_holder, _fragment).commit()
    }

    //########################################################################
    companion object
    {
        private const val TAG: String = "eFragmentCarouselItem"

        // JvmStatic exposes NewInstance to Java as a static method on the class.
        @JvmStatic
        fun NewInstance(_uidTRI: Int, _uid: Int):eFragmentCarouselItem
        {
            val _fragment: eFragmentCarouselItem = eFragmentCarouselItem()
            _fragment.arguments = bundleOf("bundle_extra_uid_tri" to _uidTRI,
                                           "bundle_extra_uid" to _uid)
            return _fragment
        }
    }
}
