/*
 * Runs the account-creation flow from the view model's state. Each state either shows a screen in
 * a navigation graph hosted by this activity or starts a separate activity, and the complete state
 * opens the main activity and closes this one. Navigate builds the graph lazily on the first state
 * and navigates within it for later states. A destination listener shows or hides the action bar
 * for each screen, and NavigateUp uses the cancellable flag published by the view model to decide
 * how leaving a root screen behaves.
 */
package com.im.stealthtalk.ui.activities.account_create

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.aMainActivity
import com.im.stealthtalk.ui.activities.backup.aAccountBackupRestore
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.account_create.eViewModelAccountCreate

internal class aAccountCreate: eActivity<eViewModelAccountCreate>(eViewModelAccountCreate::class.java){
    companion object {
        @JvmStatic
        fun Start(_context: Context) {
            _context.startActivity(Intent(_context, aAccountCreate::class.java))
        }
    }

    /**
     * Mirrors the view model's cancellable value and stays false until the view model reports one.
     * It is read when the phone-number screen appears and on up navigation.
     */
    private var isCreateCancellable: Boolean = false
    /**
     * Kept as a field so that one listener instance is added to the controller when the graph is
     * first set.
     */
    private val destinationChangeListener = object : NavController.OnDestinationChangedListener {
        override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
            this@aAccountCreate.OnDestinationChanged(destination)
        }
    }
    /**
     * Stays null until Navigate finds the nav host fragment. If the fragment is missing, that
     * state's navigation is dropped and the next Navigate call tries again.
     */
    private var navController: NavController? = null

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesRemove(128)
        return _layoutInflater.inflate(R.layout.activity_with_navigation_controller, _container, false)
    }
    override fun OnViewCreated(savedInstanceState: Bundle?, _contentView: View) {
        super.OnViewCreated(savedInstanceState, _contentView)
        // These up settings are the starting point; the destination listener overrides them for
        // each screen.
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val viewModel: eViewModelAccountCreate = GetViewModel()
        viewModel.ObserveState(this, this::OnStateUpdate)
        viewModel.ObserveCreateCancellable(this, this::OnCreateCancellable)
        // Observers are attached before Init runs, and the activity closes if Init reports
        // failure.
        if(!viewModel.Init()) {
            finish()
        }
    }
    private fun OnStateUpdate(_state: eViewModelAccountCreate.eState) {
        eLog.DEBUG("aAccountCreate", "[OnStateUpdate] _state/" + _state)

        // Registration, virtual number and backup-restore states start other activities without
        // finishing this one, so it stays underneath them. Unlisted states change nothing.
        when(_state) {
            eViewModelAccountCreate.eState.S_PRE_ONBOARDING -> Navigate(R.id.nav_graph_account_create_pre_on_boarding)
            eViewModelAccountCreate.eState.S_ONBOARDING -> Navigate(R.id.nav_graph_account_create_on_boarding)
            eViewModelAccountCreate.eState.S_PHONE_NUMBER -> Navigate(R.id.nav_graph_account_create_phone_number)
            eViewModelAccountCreate.eState.S_REGISTRATION -> startActivity(Intent(this, aAccountCreateRegistration::class.java))
            eViewModelAccountCreate.eState.S_OBTAIN_VPN -> startActivity(Intent(this, aAccountCreateVirtualPhoneNumber::class.java))
            eViewModelAccountCreate.eState.S_BACKUP_RESTORE -> startActivity(Intent(this, aAccountBackupRestore::class.java))
            eViewModelAccountCreate.eState.S_COMPLETE -> {
                aMainActivity.Start(this)
                finish()
            }
            else -> {}
        }
    }
    private fun OnCreateCancellable(isCancellable: Boolean) {
        isCreateCancellable = isCancellable
    }
    /**
     * Destinations not listed here leave the action bar as it was.
     */
    private fun OnDestinationChanged(destination: NavDestination) {
        when(destination.id) {
            R.id.nav_graph_account_create_pre_on_boarding -> {
                supportActionBar?.hide()
            }
            R.id.nav_graph_account_create_on_boarding -> {
                supportActionBar?.hide()
            }
            R.id.nav_graph_account_create_phone_number -> {
                supportActionBar?.apply {
                    show()
                    // Up is offered here only when creation can be cancelled, which matches
                    // NavigateUp's handling of this root screen.
                    setDisplayShowHomeEnabled(isCreateCancellable)
                    setDisplayHomeAsUpEnabled(isCreateCancellable)
                }
            }
            R.id.nav_graph_account_create_countries -> {
                supportActionBar?.apply {
                    show()
                    setDisplayShowHomeEnabled(true)
                    setDisplayHomeAsUpEnabled(true)
                }
            }
        }
    }
    /**
     * Example: if the first state is S_ONBOARDING, the graph is inflated with onboarding as its
     * start and no navigate call is made. A later S_PHONE_NUMBER then moves from onboarding to
     * phone number. If the state matches the current destination, nothing happens, so a repeated
     * state does not push a duplicate screen.
     */
    private fun Navigate(_destinationId: Int) {
        if(navController == null) {
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.activity_with_navigation_controller_controller) as NavHostFragment?
            if(navHostFragment != null) {
                navController = navHostFragment.navController
                val navGraph: NavGraph = navController!!.navInflater.inflate(R.navigation.nav_graph_account_create)
                // The start destination is set before setGraph so that the first screen shown
                // belongs to the current state instead of the graph's default.
                navGraph.setStartDestination(_destinationId)
                navController!!.setGraph(navGraph, null)
                navController!!.addOnDestinationChangedListener(destinationChangeListener)
            }
        } else {
            if(navController?.currentDestination?.id != _destinationId) navController?.navigate(_destinationId)
        }
    }
    /**
     * On a root screen, a cancellable flow asks the view model to switch to the default account,
     * and otherwise the activity finishes. The countries screen pops back to the screen beneath
     * it, and only a missing destination defers to the base behaviour. Any other destination
     * ignores up.
     */
    override fun NavigateUp() {
        val navigateDestinationId: Int? = navController?.currentDestination?.id
        // Leaving the flow from one of its root screens
        if(navigateDestinationId == R.id.nav_graph_account_create_pre_on_boarding
            || navigateDestinationId == R.id.nav_graph_account_create_on_boarding
            || navigateDestinationId == R.id.nav_graph_account_create_phone_number)
        {
            if(isCreateCancellable) GetViewModel().SwitchToDefaultAccount()
            else finish()

        }else if(navigateDestinationId == R.id.nav_graph_account_create_countries) {
            navController?.popBackStack()
        } else if(navigateDestinationId == null) {
            super.NavigateUp()
        }
    }
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        // The title is looked up again on each localization update so that it follows a language
        // change.
        SetTitle(eLocalizationControl.Get("aregistration_actionbar_title"))
    }
    override fun IsAuthorizationRequestPossible(): Boolean {
        return false
    }
}
