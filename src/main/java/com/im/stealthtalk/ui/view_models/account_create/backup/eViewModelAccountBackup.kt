/*
 * Lists the regular files in the current account's backup folder on a background thread and
 * publishes them as recycler items through LiveData. Init and event 14002 both start the same
 * rescan, and observers registered through ObserveItems get each new list on the main thread.
 * BackupRemove only passes the path to the accounts controller and does not rescan itself, so the
 * list changes again only on Init or that event.
 */
package com.im.stealthtalk.ui.view_models.account_create.backup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.recyclerviews.items.backup.eBackupRecyclerItem
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class eViewModelAccountBackup: eViewModel() {

    companion object {

    }

    private val itemsLiveData= eMutableLiveData<List<eBackupRecyclerItem>>()

    fun ObserveItems(_owner: LifecycleOwner, _observer: Observer<List<eBackupRecyclerItem>>) {
        this.itemsLiveData.observe(_owner, _observer)
    }

    fun Init() {
        this.BackupFileListUpdate()
    }

    fun BackupRemove(_backupFilePath: String) {
        eCore.Get().AccountsCtrl().BackupRemove(_backupFilePath)
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            14002 -> this.BackupFileListUpdate()
            else -> super.OnEvent(_event)
        }
    }

    private fun BackupFileListUpdate() {
        viewModelScope.launch(Dispatchers.IO) {
            // The path is rebuilt on every scan from external storage, the current account GUID
            // and "/backup", so each scan reads the folder of whichever account is current at that
            // moment.
            val backupPath: String = eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/files/accounts/" + eCore.Get().AccountsCtrl().CurrentAccountGuid() + "/backup"
            val backupDir = File(backupPath)

            // When the folder is missing, nothing is posted and observers keep whatever list they
            // last had.
            if (backupDir.exists() && backupDir.isDirectory()) {
                val items: MutableList<eBackupRecyclerItem> = mutableListOf()
                // A null result from listFiles adds nothing, so an empty list is posted.
                backupDir.listFiles()?.forEach { file ->
                    eLog.DEBUG("eViewModelAccountBackup", "[BackupFileListUpdate] " + file.name)

                    if (file.isFile()) {
                        // The modification time is turned from milliseconds into whole seconds,
                        // for example 5999 becomes 5. Subdirectories are skipped.
                        items.add(eBackupRecyclerItem(file.lastModified() / 1000, file.getPath(), file.length(), file.name))
                    }
                }

                // LiveData.value may only be set on the main thread, so the finished list is
                // handed over there.
                withContext(Dispatchers.Main) {
                    this@eViewModelAccountBackup.itemsLiveData.value = items
                }
            }
        }
    }

}
