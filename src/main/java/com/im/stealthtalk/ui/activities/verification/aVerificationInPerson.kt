/*
 * Hosts the in-person verification screen and lets the view model's live data decide when it
 * closes. A true close state finishes and removes the task after 4000 ms, and a true success state
 * after 5000 ms. A failed Init ends the screen at once. The toolbar home button and system back
 * both cancel the verification on the view model. The result of the location-enable request is
 * passed to the view model as a boolean, and the title is reloaded whenever localization changes.
 */
package com.im.stealthtalk.ui.activities.verification

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.verification.verification_in_person.eViewModelVerificationInPerson

/**
 * Binds the screen to eViewModelVerificationInPerson through the base activity, which GetViewModel
 * returns below.
 */
class aVerificationInPerson : eActivity<eViewModelVerificationInPerson>(eViewModelVerificationInPerson::class.java) {
    private val TAG = "aVerificationInPerson"

    /**
     * Adds feature value 2 and removes 128 through the base activity before inflating. The layout
     * is inflated with attachToRoot false, so the container only supplies layout params.
     */
    protected override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View? {
        FeaturesAdd(2)
        FeaturesRemove(128)
        return _layoutInflater.inflate(R.layout.activity_verification_in_person, _container, false)
    }

    protected override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)
        // A true close state closes the whole task after a 4000 ms delay posted on the UI thread.
        // False values are ignored.
        GetViewModel().CloseStateLiveData().observe(this) { aBoolean -> if (aBoolean) {
            eLog.DEBUG(TAG, "[CloseStateLiveData] finish")
            eUtilsUiThread.PostDelayed({ this@aVerificationInPerson.finishAndRemoveTask() }, 4000)
        } }
        // Success waits 5000 ms, one second longer than close. The log line reuses the close-state
        // label.
        GetViewModel().SuccessStateLiveData().observe(this) { aBoolean -> if (aBoolean) {
            eLog.DEBUG(TAG, "[CloseStateLiveData] finish after success")
            eUtilsUiThread.PostDelayed({ this@aVerificationInPerson.finishAndRemoveTask() }, 5000)
        } }
        // When Init reports false, the activity finishes immediately, without the delay the
        // observers use.
        if (!GetViewModel().Init()) {
            finishAndRemoveTask()
        }
    }

    /**
     * The toolbar home button cancels the verification before finishing, so the view model is told
     * the user left. Any other item falls through to the default handling.
     */
    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        if (_item.getItemId() == android.R.id.home) {
            GetViewModel().VerificationCancel()
            finish()
            return true
        }

        return super.onOptionsItemSelected(_item)
    }

    /**
     * The default back handling runs first, and the verification is cancelled afterwards.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        GetViewModel().VerificationCancel()
    }

    /**
     * Only results for REQUEST_LOCATION_ENABLE are handled. RESULT_OK maps to true and
     * RESULT_CANCELED to false, and any other result code is ignored.
     */
    protected override fun onActivityResult(_requestCode: Int, _resultCode: Int, _data: Intent?) {
        super.onActivityResult(_requestCode, _resultCode, _data)
        eLog.DEBUG(TAG, "[onActivityResult] _requestCode = $_requestCode _resultCode = $_resultCode")

        if (_requestCode == REQUEST_LOCATION_ENABLE) {
            when (_resultCode) {
                Activity.RESULT_OK -> GetViewModel().OnLocationEnabled(true)
                Activity.RESULT_CANCELED -> GetViewModel().OnLocationEnabled(false)
            }
        }
    }

    protected override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("verification_in_person_actionbar_title"))
    }

    companion object {

        /**
         * Request code that onActivityResult matches for the location-enable prompt.
         */
        const val REQUEST_LOCATION_ENABLE = 12334

        /**
         * NEW_TASK lets a non-activity context start the screen. SINGLE_TOP and REORDER_TO_FRONT
         * bring an existing instance forward instead of stacking a second one.
         */
        fun Start(_context: Context) {
            val intent = Intent(_context, aVerificationInPerson::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            _context.startActivity(intent)
        }
    }
}
