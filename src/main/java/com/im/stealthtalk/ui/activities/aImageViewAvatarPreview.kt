/*
 * Hosts the avatar preview fragment and answers its listener calls from the launch intent. The
 * source and destination URIs come from the KEY_SOURCE and KEY_DESTINATION extras. When the
 * fragment reports the image saved, the screen returns RESULT_OK to its caller and closes.
 */
package com.im.stealthtalk.ui.activities

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragmentAvatarPreview
import com.im.stealthtalk.ui.view_models.eViewModelCall

class aImageViewAvatarPreview : eActivity<eViewModelCall>(eViewModelCall::class.java),
    eFragmentAvatarPreview.eAvatarPreviewActionListener {

    companion object {
        const val KEY_SOURCE = "KEY_SOURCE"
        const val KEY_DESTINATION = "KEY_DESTINATION"
    }

    override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesAdd(2)
        return _layoutInflater.inflate(R.layout.activity_image_avatar_preview, _container, false)
    }

    override fun GetImageSource(): Uri? {
        // Returns null only when the activity has no intent.
        return intent?.let { it.getParcelableExtra<Uri>(KEY_SOURCE)!! }
    }

    override fun GetImageDestination(): Uri? {
        return intent?.let { it.getParcelableExtra<Uri>(KEY_DESTINATION)!! }
    }

    override fun OnImageSaved() {
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK)
        finish()
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated();SetTitle(eLocalizationControl.Get("zoom_image_avatar_preview_actionbar_title"))
    }
}
