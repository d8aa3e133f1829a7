/*
 * Guides the user through setting restore info: an intro, a security question, an email and an
 * emailed approval code, with view model state choosing each screen. A skip flag, taken from saved
 * state or the start intent, decides whether the user may back out of the whole flow. When the
 * flag is false, the up icon is hidden on the intro and back at the root does nothing. Each back
 * press logs a per-screen analytics event and then pops the nav stack. State updates push the next
 * screen, and COMPLETE or either FAIL state closes the activity.
 */
package com.im.stealthtalk.ui.activities.settings.restore_info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.settings.restore_info.setup.eViewModelRestoreInfoSetup

class aRestoreInfoSetup
    :
    eActivity<eViewModelRestoreInfoSetup>(
        eViewModelRestoreInfoSetup::class.java
    )
{
    companion object
    {
        // Launches the activity with the skip flag in an extra. The default of true lets the user
        // leave the flow.
        @JvmStatic
        fun Start(_context: Context, _isSkipAvailable: Boolean = true)
        {
            eLog.DEBUG("aRestoreInfoSetup", "[Start] _isSkipAvailable/$_isSkipAvailable")
            val _intent = Intent(_context, aRestoreInfoSetup::class.java)
            _intent.putExtra("com.app.stealthtalk.extra_key.is_skip_available", _isSkipAvailable)
            _context.startActivity(_intent)
        }
    }

    private val TAG = "aRestoreInfoSetup"

    private lateinit var navigationController: NavController

    // Overwritten in OnCreateView and written to the saved bundle, so recreation keeps the value.
    private var isSkipAvailable = true

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View?
    {
        FeaturesRemove(4)
        FeaturesRemove(128)
        FeaturesAdd(2)

        // A saved bundle wins over the intent. If neither holds the key, the flag is true.
        isSkipAvailable = _savedInstanceState?.getBoolean("com.app.stealthtalk.extra_key.is_skip_available", true) ?: intent.getBooleanExtra(
            "com.app.stealthtalk.extra_key.is_skip_available", true)
        eLog.DEBUG("aRestoreInfoSetup", "[Start] isSkipAvailable/$isSkipAvailable")

        // forceStart is read from the intent extra, with isSkipAvailable used only when the extra
        // is absent. On failure the activity finishes and returns no view.
        if(!GetViewModel().Init(forceStart = intent.getBooleanExtra("com.app.stealthtalk.extra_key.is_skip_available", isSkipAvailable)))
        {
            finish()
            return null
        }

        return _layoutInflater.inflate(R.layout.activity_restore_info_setup, _container, false)
    }
    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)

        // The up icon starts visible only when skipping is allowed; later states can enable it.
        BackFunctionEnable(isSkipAvailable)

        navigationController = findNavController(R.id.activity_restore_info_setup_nav_fragment)
        // Observed after the nav controller is bound, since OnStateUpdate navigates.
        GetViewModel().ObserveState(this) { OnStateUpdate(_state = it) }
    }

    override fun onSaveInstanceState(_outState: Bundle)
    {
        super.onSaveInstanceState(_outState)
        // Uses the same key as the intent extra, so OnCreateView reads either source with one
        // name.
        _outState.putBoolean("com.app.stealthtalk.extra_key.is_skip_available", isSkipAvailable)
    }

    override fun NavigateUp()
    {
        eLog.DEBUG(TAG, "[NavigateUp]")
        // The event is chosen by the screen being left, before it is popped. Other screens send no
        // event.
        when(navigationController.currentDestination?.id)
        {
            R.id.nav_graph_restore_info_setup_question_setup ->
            { eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_RINFO_SET_BCK_ANSW) }
            R.id.nav_graph_restore_info_setup_email_setup ->
            { eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_RINFO_SET_BCK_EM) }
            R.id.nav_graph_restore_info_setup_approve_code_setup ->
            { eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_RINFO_SET_BCK_EMCODE) }
            else -> {}
        }

        // navigateUp is true only when a screen was popped. If that lands on the intro while
        // skipping is barred, the up icon is hidden again.
        if(navigationController.navigateUp())
        {
            if(navigationController.currentDestination?.id == R.id.nav_graph_restore_info_setup_intro)
            {
                if(!isSkipAvailable)
                {
                    eLog.DEBUG(TAG, "[NavigateUp] disable back function")
                    BackFunctionEnable(false)
                }
            }
            return
        }
        // Nothing was left to pop. The activity closes only when skipping is allowed. For example,
        // with the flag false on the intro, navigateUp returns false and back is ignored.
        if(isSkipAvailable)
        {
            eLog.DEBUG(TAG, "[NavigateUp] close")
            GetViewModel().Cancel()
            finish()
        }
    }

    private fun OnStateUpdate(_state: eViewModelRestoreInfoSetup.eState)
    {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
        when(_state)
        {
            eViewModelRestoreInfoSetup.eState.WAIT_QUESTION ->
            {
                // The question and email screens re-enable back so the user can return even when
                // skipping is barred. The approve-code state leaves the icon as it was.
                BackFunctionEnable(true)
                navigationController.navigate(R.id.nav_graph_restore_info_setup_question_setup)
            }
            eViewModelRestoreInfoSetup.eState.WAIT_EMAIL ->
            {
                BackFunctionEnable(true)
                navigationController.navigate(R.id.nav_graph_restore_info_setup_email_setup)
            }
            eViewModelRestoreInfoSetup.eState.WAIT_APPROVE_CODE ->
            {
                navigationController.navigate(R.id.nav_graph_restore_info_setup_approve_code_setup)
            }
            eViewModelRestoreInfoSetup.eState.COMPLETE,
            eViewModelRestoreInfoSetup.eState.FAIL,
            eViewModelRestoreInfoSetup.eState.FAIL_AUTHORIZATION_DROPPED ->
            {
                // Success and both failure states close the activity; other states are ignored.
                finish()
            }
            else -> {}
        }
    }
    // Shows or hides the home icon and up affordance together. Both calls do nothing when there is
    // no support action bar.
    private fun BackFunctionEnable(_isEnable: Boolean)
    {
        if(_isEnable)
        {
            eLog.DEBUG(TAG, "[BackFunctionEnable] enable back icon")
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        else
        {
            eLog.DEBUG(TAG, "[BackFunctionEnable] disable back icon")
            supportActionBar?.setDisplayShowHomeEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
        }
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("restore_info_setup_activity_title"))
    }
}
