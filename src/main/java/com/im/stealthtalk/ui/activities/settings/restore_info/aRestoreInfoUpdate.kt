/*
 * Runs a multi-step flow for updating restore information, driven by the view model's state. The
 * view model must initialize in OnCreateView, or the activity closes before any layout is
 * inflated. OnViewCreated resolves the navigation controller and then subscribes to state changes.
 * OnStateUpdate loads the graph, navigates to the screen for the current step, or closes the
 * activity on a final state. NavigateUp and OnStateUpdate share the controller: back either steps
 * within the graph or cancels the whole flow.
 */
package com.im.stealthtalk.ui.activities.settings.restore_info

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.settings.restore_info.update.eViewModelRestoreInfoUpdate

class aRestoreInfoUpdate : eActivity<eViewModelRestoreInfoUpdate>
    (eViewModelRestoreInfoUpdate::class.java)
{
    companion object
    {
        private const val TAG = "aRestoreInfoUpdate"
    }

    /**
     * Stays null until OnViewCreated finds the nav host; every use goes through ?. so calls made
     * earlier do nothing.
     */
    private var navigationController: NavController? = null




    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View?
    {
        FeaturesRemove( 4 )
        FeaturesRemove( 128 )
        FeaturesAdd( 2 )

        // When Init reports false, the activity finishes and returns null, so no layout is
        // inflated and no observers are set up.
        if( ! GetViewModel().Init() )
        {
            finish()
            return null
        }

        return _layoutInflater.inflate(
            R.layout.activity_restore_info_update,
            _container,
            false
        )
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated( _savedInstanceState, _contentView )

        // Assigned before the state observer is attached, so a state delivered at once on
        // subscription can already navigate instead of being dropped on a null controller.
        navigationController = findNavController( R.id.activity_restore_info_update_nav_fragment )

        GetViewModel().ObserveState( this ) { OnStateUpdate( it ) }
    }

    override fun NavigateUp()
    {
        // True only when a controller exists and the question-select screen is showing. Only then
        // does back pop within the graph; on any other screen, or with no controller, the view
        // model is cancelled and the activity closes.
        val destination: Boolean = (
            null != navigationController ) &&
            ( R.id.nav_graph_restore_info_update_question_select == navigationController?.currentDestination?.id
        )

        if( destination ) {
            navigationController?.navigateUp()
        }
        else
        {
            GetViewModel().Cancel()
            finish()
        }
    }


    private fun OnStateUpdate(_state: eViewModelRestoreInfoUpdate.eState )
    {
        eLog.DEBUG( TAG, "[OnStateUpdate] _state/${ _state }" )

        when( _state )
        {
            eViewModelRestoreInfoUpdate.eState.WAIT_CHOOSE_MODE ->
            {
                // Setting a freshly inflated graph replaces the current graph and back stack and
                // shows its start destination, so this state restarts the flow from mode
                // selection.
                navigationController?.navInflater?.inflate(
                    R.navigation.nav_graph_restore_info_update

                )?.let { navGraph ->

                    navigationController?.graph = navGraph
                }

            }

            eViewModelRestoreInfoUpdate.eState.WAIT_CHECK_QUESTION ->
            {
                // Each remaining waiting state maps to exactly one destination in the graph loaded
                // for WAIT_CHOOSE_MODE.
                navigationController?.navigate(
                    R.id.nav_graph_restore_info_update_check_question
                );

            }

            eViewModelRestoreInfoUpdate.eState.WAIT_CHECK_EMAIL_APPROVE_CODE ->
            {
                navigationController?.navigate(
                    R.id.nav_graph_restore_info_update_check_email
                );

            }

            eViewModelRestoreInfoUpdate.eState.WAIT_QUESTION_SETUP ->
            {
                navigationController?.navigate(
                    R.id.nav_graph_restore_info_update_setup_question
                );

            }

            eViewModelRestoreInfoUpdate.eState.WAIT_EMAIL_SETUP ->
            {
                navigationController?.navigate(
                    R.id.nav_graph_restore_info_update_setup_email
                );

            }

            eViewModelRestoreInfoUpdate.eState.WAIT_EMAIL_SETUP_APPROVE_CODE_CHECK ->
            {
                navigationController?.navigate(
                    R.id.nav_graph_restore_info_update_setup_approve_code
                );

            }

            // Success, failure and dropped authorization all end the same way, closing the
            // activity with no message from this class.
            eViewModelRestoreInfoUpdate.eState.COMPLETE ->
            {
                finish()
            }

            eViewModelRestoreInfoUpdate.eState.FAIL ->
            {
                finish()
            }

            eViewModelRestoreInfoUpdate.eState.FAIL_AUTHORIZATION_DROPPED ->
            {
                finish()
            }
        }
    }


    /**
     * Re-reads the title string on every localization change so the action bar follows the current
     * language.
     */
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        SetTitle(
            eLocalizationControl.Get("restore_info_actionbar_title")
        )
    }
}
