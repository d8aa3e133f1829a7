/*
 * Holds one address book record for a call screen in a LiveData and keeps it in step with record
 * events. SetABRecord looks the record up by uid in the core address book and publishes it. A
 * later update event with the same uid replaces it, and a delete event with the same uid clears it
 * to null.
 */
package com.im.stealthtalk.ui.view_models

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordDelete
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

open class eViewModelCallABRecord : eViewModelCall() {

    // eABRecord
    private val recordLiveData = eMutableLiveData<eABRecord?>(null)
    fun ObserveRecord(_owner: LifecycleOwner, _observer: Observer<eABRecord?>) {
        recordLiveData.observe(_owner, _observer)
    }

    /**
     * If the held record already has this uid, returns false without a lookup. Otherwise publishes
     * the lookup result, which may be null, and returns true; e.g. holding uid 7, passing 7
     * returns false and passing 8 returns true.
     */
    open fun SetABRecord(_recordUid: Int): Boolean {

        // Same record already set
        val record: eABRecord? = recordLiveData.value
        if (record != null && record.Uid() == _recordUid) {
            return false
        }

        // Set record
        recordLiveData.value = eCore.Get().AddressBookControl().Records().FindByUid(_recordUid)

        // Record changed
        return true
    }

    fun Record(): eABRecord? = recordLiveData.value

    // Events
    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            // Address book record update
            401 -> OnABRecordUpdate(_event.Cast<eEventABRecordUpdate>())
            // Address book record delete
            402 -> OnABRecordDelete(_event.Cast<eEventABRecordDelete>())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnABRecordDelete(_recordDelete: eEventABRecordDelete) {
        val currentRecord: eABRecord? = recordLiveData.value
        if (currentRecord != null
            && _recordDelete.Uid() == currentRecord.Uid()
        ) {
            recordLiveData.value = null
        }

    }

    /**
     * Replaces the record only while one is held and the uids match, so a record cleared by a
     * delete event stays null.
     */
    protected open fun OnABRecordUpdate(_recordUpdate: eEventABRecordUpdate) {
        val currentRecord: eABRecord? = recordLiveData.value
        val updateRecord: eABRecord = _recordUpdate.record

        if (currentRecord != null
            && updateRecord.Uid() == currentRecord.Uid()
        ) {
            recordLiveData.value = updateRecord
        }

    }

}
