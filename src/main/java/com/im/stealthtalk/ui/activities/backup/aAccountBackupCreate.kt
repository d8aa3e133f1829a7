/*
 * Hosts the backup-creation flow as a single navigation host whose screen follows the view model's
 * state. OnViewCreated subscribes to the state before calling Init, and each change passes through
 * OnStateUpdate. OnStateUpdate maps the intro and progress states to destinations in the
 * backup-create graph and leaves the open and complete states without effect. Navigate builds the
 * graph on the first mapped state, using that destination as the start, and afterwards navigates
 * only when the target differs from the current destination.
 */
package com.im.stealthtalk.ui.activities.backup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelAccountBackupCreate

internal class aAccountBackupCreate : eActivity<eViewModelAccountBackupCreate>(
    eViewModelAccountBackupCreate::class.java
) {
    companion object

    /**
     * Stays null until the first Navigate call finds the NavHostFragment. A non-null value means
     * the graph has already been set.
     */
    private var navController: NavController? = null

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View {
        FeaturesRemove(128)
        return _layoutInflater.inflate(
            R.layout.activity_with_navigation_controller,
            _container,
            false
        )
    }

    override fun OnViewCreated(
        _savedInstanceState: Bundle?,
        _contentView: View
    ) {
        super.OnViewCreated(
            _savedInstanceState,
            _contentView
        )
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        eLog.DEBUG(
            "aAccountCreateBackupCreate",
            "[OnViewCreated] "
        )
        val vm = GetViewModel()

        // The observer is registered before Init() so that the state Init sets is routed through
        // OnStateUpdate.
        vm.ObserveState(
            this
        ) { OnStateUpdate(_state = it) }
        vm.Init()
    }

    private fun OnStateUpdate(_state: eViewModelAccountBackupCreate.eState) {
        eLog.DEBUG(
            "aAccountCreateBackupCreate",
            "[OnStateUpdate] _state/$_state"
        )
        when (_state) {
            // The open and complete states change nothing here. In particular, reaching completion
            // does not close the activity.
            eViewModelAccountBackupCreate.eState.eStateOpen -> {}

            eViewModelAccountBackupCreate.eState.eStateIntro -> {
                Navigate(R.id.nav_graph_account_backup_create_intro)
            }

            eViewModelAccountBackupCreate.eState.eStateProgress -> {
                Navigate(R.id.nav_graph_account_backup_create_progress)
            }

            eViewModelAccountBackupCreate.eState.eStateComplete -> {
            }
        }
    }

    /**
     * The first call inflates the graph with the requested destination as its start, so the first
     * screen is shown directly rather than pushed. For example, Intro then Progress sets the graph
     * starting at intro and then pushes progress, and a repeated Progress is dropped by the id
     * check.
     */
    private fun Navigate(_navDestination: Int) {
        val currentNavController = this@aAccountBackupCreate.navController
        if (currentNavController == null) {
            // If the host fragment is not found, navController stays null and the next call tries
            // the lookup again.
            val fragment =
                supportFragmentManager.findFragmentById(R.id.activity_with_navigation_controller_controller) as NavHostFragment?
            this@aAccountBackupCreate.navController = fragment?.navController
            this@aAccountBackupCreate.navController?.let {
                val graph =
                    it.navInflater.inflate(R.navigation.nav_graph_backup_create)
                graph.setStartDestination(_navDestination)
                it.setGraph(graph, null)
            }
        } else {
            // Without this check, a state emitted twice would stack the same screen twice on the
            // back stack.
            if (currentNavController.currentDestination?.id == _navDestination) {
                return
            } else {
                navController?.navigate(_navDestination)
            }
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("account_backup_create_toolbar_title"))
    }
}
