/*
 * Holds file-transfer quotas and the group-call participant limit for the user mode given at
 * construction. The values are read from that mode's AccountsCtrl settings and from
 * FileTransferControl. Init fills all of them once the core is initialized, while the event with
 * ID 2000 refreshes only the file-transfer values. Init is open, so subclasses can override it.
 */
package com.im.stealthtalk.ui.view_models.settings.account

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

open class eViewModelFragmentSettingsBillingPlan(protected val userMode: eUserMode): eViewModel() {
    private val fileTransferQuotaPerFileLiveData = eMutableLiveData(0L)
    private val fileTransferQuotaPerMonthLiveData = eMutableLiveData(0L)
    private val fileTransferQuotaLimitLiveData = eMutableLiveData(0L)
    private val fileTransferRenewLimitLiveData = eMutableLiveData(0L)
    /**
     * Created without an initial value, unlike the quota fields, which start at 0.
     */
    private val groupCallLimitLiveData = eMutableLiveData<Int>()

    fun ObserveQuotaPerFile(_owner: LifecycleOwner, _observer: Observer<Long>) {
        fileTransferQuotaPerFileLiveData.observe(_owner, _observer)
    }

    fun ObserveQuotaPerMonth(_owner: LifecycleOwner, _observer: Observer<Long>) {
        fileTransferQuotaPerMonthLiveData.observe(_owner, _observer)
    }

    fun ObserveFileTransferLimit(_owner: LifecycleOwner, _observer: Observer<Long>) {
        fileTransferQuotaLimitLiveData.observe(_owner, _observer)
    }

    fun ObserveFileTransferRenewDt(_owner: LifecycleOwner, _observer: Observer<Long>) {
        fileTransferRenewLimitLiveData.observe(_owner, _observer)
    }

    fun ObserveGroupCallLimit(_owner: LifecycleOwner, _observer: Observer<Int>) {
        groupCallLimitLiveData.observe(_owner, _observer)
    }

    open fun Init() {
        if (!eCore.IsInitialized())
            return

        FileTransferLimitsUpdate()
        GroupCallLimitUpdate()
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            2000 -> FileTransferLimitsUpdate()
            else -> super.OnEvent(_event)
        }
    }

    /**
     * When the mode has no settings, all four values keep their previous ones. The remaining quota
     * is the monthly maximum minus the bytes sent this month: a maximum of 1000 with 250 sent
     * gives 750.
     */
    private fun FileTransferLimitsUpdate() {
        eCore.Get().AccountsCtrl().SettingsForUserMode(userMode)?.let {
            fileTransferQuotaPerFileLiveData.value = it.fileSizeToSendMax
            fileTransferQuotaPerMonthLiveData.value = it.fileSizeTotalPerMonthMax
            fileTransferQuotaLimitLiveData.value = it.fileSizeTotalPerMonthMax - eCore.Get().FileTransferControl().currentMonthTransferredBytes
            fileTransferRenewLimitLiveData.value = eCore.Get().FileTransferControl().limitRenewDt
        }
    }

    /**
     * Unlike the file-transfer values, this falls back to 0 when the mode has no settings.
     */
    private fun GroupCallLimitUpdate() {
        groupCallLimitLiveData.value = eCore.Get().AccountsCtrl().SettingsForUserMode(userMode)?.run {
            this.callParticipantsCountMax
        }?: 0
    }
}
