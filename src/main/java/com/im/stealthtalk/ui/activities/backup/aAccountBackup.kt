/*
 * Shows the account's backup files and lets the user create, export or delete them. Each list the
 * view model publishes goes to onItemsUpdate, which replaces the recycler's whole contents. A long
 * press stores the backup in selectedItem and opens a bottom sheet with two actions. The sheet
 * calls back into OnItemSelected: id 0 shares the stored file and id 1 hands its path to the view
 * model for removal. The create button opens aAccountBackupCreate.
 */
package com.im.stealthtalk.ui.activities.backup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.button.MaterialButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.dialogs.bottom_sheet.eBottomSheetBackupActions
import com.im.stealthtalk.ui.recyclerviews.eBackupRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple
import com.im.stealthtalk.ui.recyclerviews.items.backup.eBackupRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelAccountBackup

import java.io.File

/**
 * Implements both listener interfaces so that the recycler's long presses and the bottom sheet's
 * choices both call back into this activity.
 */
internal class aAccountBackup : eActivity<eViewModelAccountBackup>(
    eViewModelAccountBackup::class.java
),
    eBackupRecyclerView.eActionListener,
    eBottomSheetBackupActions.eActionListener {
    companion object
    private var list: eBackupRecyclerView? = null
    private var createNewBackupButton: MaterialButton? = null

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View {
        FeaturesAdd(256)
        FeaturesRemove(128)
        FeaturesRemove(4)
        return _layoutInflater.inflate(
            R.layout.activity_account_backup,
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
        list = _contentView.findViewById(R.id.activity_account_backup_list)
        createNewBackupButton =
            _contentView.findViewById(R.id.activity_account_backup_create_new_button)
        // The listener is attached before any items arrive, so every row the view model publishes
        // can reach OnBackupLongClick.
        list?.ActionListener(this)
        val vm = GetViewModel()
        // Observation is registered before Init() is called, so whatever list Init publishes is
        // delivered to onItemsUpdate.
        vm.ObserveItems(this) { onItemsUpdate(itemsUpdated = it) }
        vm.Init()
    }

    override fun OnResume() {
        super.OnResume()
        // The click handler clears itself on the first tap, so repeated taps start only one create
        // screen. Because it is set again in OnResume, it is re-armed when the user returns.
        createNewBackupButton?.setOnClickListener {
            createNewBackupButton?.setOnClickListener(null)
            val intent = Intent(
                this@aAccountBackup,
                aAccountBackupCreate::class.java
            )
            startActivity(intent)
        }
    }

    /**
     * Holds the last long-pressed backup, which OnItemSelected reads. It is never reset after an
     * action, and while it is null every sheet choice is ignored.
     */
    private var selectedItem: eBackupRecyclerItem? = null

    /**
     * Clearing and then setting replaces the list rather than appending to it. If an update
     * arrives while list is still null, it is dropped.
     */
    private fun onItemsUpdate(itemsUpdated: List<eBackupRecyclerItem>) {
        list?.let {
            it.ItemsClear()
            it.ItemsSet(itemsUpdated)
        }
    }

    override fun OnBackupLongClick(_item: eBackupRecyclerItem) {
        eLog.DEBUG(
            "aAccountBackup",
            "[OnBackupLongClick] ${_item.fileName}"
        )
        this@aAccountBackup.selectedItem = _item
        // The action ids 0 and 1 are the values OnItemSelected switches on, so the two places must
        // change together. The labels are passed as raw strings, not localization keys.
        eBottomSheetBackupActions.Companion.Instance(
            _actions = arrayListOf(
                eRecyclerItemActionMenuSimple(
                    0,
                    R.drawable.ic_backup_export,
                    "export"
                ),
                eRecyclerItemActionMenuSimple(
                    1,
                    R.drawable.ic_settings_account_remove_account,
                    "delete"
                )
            )
        ).show(
            this@aAccountBackup.supportFragmentManager,
            null
        )
    }

    override fun OnItemSelected(_itemId: Int) {
        // Nothing happens when no item has been selected or its filePath is null. Ids other than 0
        // and 1 fall through the when without effect.
        this@aAccountBackup.selectedItem?.filePath?.let { file ->
            when (_itemId) {
                0 -> eUtilsFile.ShareFile(File(file), false)

                1 -> {
                    val viewModel = GetViewModel()
                    viewModel.BackupRemove(
                        _backupFilePath = file
                    )
                }
            }
        }
    }

    /**
     * Both texts are re-read on every localization update. The title uses the same key as the
     * create screen's toolbar title.
     */
    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        SetTitle(eLocalizationControl.Get("account_backup_create_toolbar_title"))
        createNewBackupButton?.text =
            eLocalizationControl.Get("account_backup_create_create_new_backup")
    }
}
