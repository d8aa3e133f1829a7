/*
 * Shows one image in the embedded image-detail fragment, taken either from a URI in the launch
 * intent or from a string held in the companion object. The URI overload of Start passes the image
 * as an extra. The two string overloads put the string in the shared companion field before
 * launching, because it does not travel in the intent. On first creation OnViewCreated hands the
 * image to the fragment and passes both ids to the view model. It also observes the view model's
 * close signal, which finishes the screen.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragmentImageDetail
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModelImageDetail

class aImageDetail : eActivity<eViewModelImageDetail>(eViewModelImageDetail::class.java) {

    companion object {

        /**
         * Single slot shared by every instance of this screen. A second string launch overwrites
         * it, so each screen records in shownImage which string it actually displayed.
         */
        private var imgSource: String? = null

        /**
         * Leaves imgSource untouched, so a string kept for another screen stays until that screen
         * is destroyed.
         */
        fun Start(_context: Context, _imageUri: Uri, uidTri: Int, uid: Int) {
            val intent: Intent =
                Intent(_context, com.im.stealthtalk.ui.activities.aImageDetail::class.java)
            intent.putExtra("EXTRA_IMAGE_URI", _imageUri)
            intent.putExtra("bundle_extra_uid_tri", uidTri)
            intent.putExtra("bundle_extra_uid", uid)
            _context.startActivity(intent)
        }

        fun Start(_context: Context, _image64Base: String, ownerName: String?, date: Long, uidTri: Int, uid: Int) {
            // Set before startActivity, so the value is already in place when the new activity
            // reaches OnViewCreated.
            imgSource = _image64Base
            val intent: Intent =
                Intent(_context, com.im.stealthtalk.ui.activities.aImageDetail::class.java)
            intent.putExtra(
                "EXTRA_IMAGE_OWNER_NAME",
                ownerName
            )
            intent.putExtra("EXTRA_IMAGE_DATE", date)
            intent.putExtra("bundle_extra_uid_tri", uidTri)
            intent.putExtra("bundle_extra_uid", uid)
            _context.startActivity(intent)
        }

        fun Start(_fragment: Fragment, _image64Base: String, ownerName: String?, date: Long, uidTri: Int, uid: Int) {
            // Same as the Context overload, but the activity is started through the fragment.
            imgSource = _image64Base
            val intent: Intent =
                Intent(_fragment.context, com.im.stealthtalk.ui.activities.aImageDetail::class.java)
            intent.putExtra(
                "EXTRA_IMAGE_OWNER_NAME",
                ownerName
            )
            intent.putExtra("EXTRA_IMAGE_DATE", date)
            intent.putExtra("bundle_extra_uid_tri", uidTri)
            intent.putExtra("bundle_extra_uid", uid)
            _fragment.startActivity(intent)
        }
    }

    /**
     * The exact string reference this instance displayed. OnDestroy compares it by identity, so a
     * newer string put there by a later launch is not cleared.
     */
    private var shownImage: String? = null

    override fun OnDestroy() {
        // Drops the image kept in the companion so it does not stay in memory after this screen
        // closes, unless a newer screen has already put its own image there.
        if (imgSource === shownImage) imgSource = null
        super.OnDestroy()
    }

    override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesAdd(2)
        return _layoutInflater.inflate(R.layout.activity_image_datail, _container, false)
    }

    override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)
        // Setup runs only on first creation. With a saved state, only the close observer is set up
        // again.
        if (bundle != null) {
            GetViewModel().ObserveClose(this) { OnClose(_shouldClose = it) }
            return
        }

        val detail =
            supportFragmentManager.findFragmentById(R.id.activity_image_detail_fragment) as eFragmentImageDetail? ?: return
        val intent: Intent = getIntent() ?: return
        val uri = intent.getParcelableExtra<Uri>("EXTRA_IMAGE_URI")
        // A URI launch shows the URI; otherwise the image kept in the companion is shown.
        if (uri != null) {
            detail.Init(uri)
        } else {
            // If the slot is empty, nothing is shown and shownImage stays null.
            imgSource?.let { shownImage = it; detail.Init(it) }
        }

        // A missing extra falls back to INVALID_ID, and the view model receives that value as it
        // is.
        val uidTri: Int = if (intent.hasExtra("bundle_extra_uid_tri")) {
            intent.getIntExtra(
                "bundle_extra_uid_tri",
                Int.INVALID_ID
            )
        } else {
            Int.INVALID_ID
        }

        val uid: Int = if (intent.hasExtra("bundle_extra_uid")) {
            intent.getIntExtra(
                "bundle_extra_uid",
                Int.INVALID_ID
            )
        } else {
            Int.INVALID_ID
        }

        // The close observer is attached before Init, the same as on the restore path above.
        GetViewModel().ObserveClose(this) { OnClose(_shouldClose = it) }
        GetViewModel().Init(uidTri, uid)
    }

    private fun OnClose(_shouldClose: Boolean) {
        eLog.DEBUG("aImageDetail", "[OnClose] _shouldClose/$_shouldClose")
        // False values are only logged; only true closes the screen.
        if (!_shouldClose) return
        finish()
    }

    override fun OnLocalizationUpdated() {
        // The title is looked up by key again on every localization change, so it follows the
        // current language.
        super.OnLocalizationUpdated();SetTitle(eLocalizationControl.Get("zoom_image_actionbar_title"))
    }
}
