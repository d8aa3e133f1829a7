/*
 * Shows a localized "decrypting" placeholder for a carousel item, and sets its text whenever
 * localization updates arrive.
 */
package com.im.stealthtalk.ui.fragments.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentCarouselItemDecrypting : eFragment<Any, eViewModel>(null, eViewModel::class.java)
{
    //#############################################################################
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return _inflater.inflate(R.layout.fragment_chat_carousel_item_decrypting, _container, false)
    }

    //#############################################################################
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        val _textView: TextView? = view?.findViewById(R.id.fragment_chat_carousel_item_decrypting_text)
        // Nothing is set if there is no view yet or the layout lacks this text view.
        _textView?.text = eLocalizationControl.Get("decrypting")
    }

    //#############################################################################
    companion object
}
