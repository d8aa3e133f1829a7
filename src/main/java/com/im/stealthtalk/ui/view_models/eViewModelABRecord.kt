/*
 * Binds one address-book record to a screen on top of the base view model. The record is kept in
 * partnerABRecord and mirrored in recordLiveData. SetABRecord and SetABRecordByUidTRI look it up
 * by one of two keys. OnEvent handles record update and delete events for the bound record and
 * passes every other ID to the base class.
 */
package com.im.stealthtalk.ui.view_models

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordDelete
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

open class eViewModelABRecord : eViewModel() {

    companion object {
        private val TAG = eViewModelABRecord::class.java.simpleName
    }

    protected var partnerABRecord: eABRecord? = null
      private set

    private val recordLiveData = eMutableLiveData<eABRecord>(null)

    /**
     * Returns false without a lookup when the bound record already has this uid. Otherwise it
     * stores the lookup result, which may be null, and returns true even then.
     */
    protected open fun SetABRecord(uid: Int): Boolean {
        if (partnerABRecord != null && partnerABRecord!!.Uid() == uid) return false
        partnerABRecord = eCore.Get().AddressBookControl().Records().FindByUid(uid)
        recordLiveData.value = partnerABRecord
        return true
    }

    protected open fun SetABRecordByUidTRI(uid: Int): Boolean {
        if (partnerABRecord != null && partnerABRecord!!.UidTRI() == uid) return false
        partnerABRecord = eCore.Get().AddressBookControl().Records().FindByUidTRI(uid)
        recordLiveData.value = partnerABRecord
        return true
    }

    override fun OnEvent(_event: eEvent) {
        when (_event.ID()) {
            401 -> OnABRecordUpdate(_event.Cast())
            402 -> OnABRecordDelete(_event.Cast())
            else -> super.OnEvent(_event)
        }
    }

    private fun OnABRecordDelete(delete: eEventABRecordDelete) {
        // Deletes and updates are matched by Uid only, even when the record was bound through
        // SetABRecordByUidTRI.
        if (partnerABRecord != null && delete.Uid() == partnerABRecord!!.Uid()) {
            partnerABRecord = null
            recordLiveData.value = partnerABRecord
        }
    }

    private fun OnABRecordUpdate(update: eEventABRecordUpdate) {
        if (partnerABRecord != null && update.record.Uid() == partnerABRecord!!.Uid()) {
            partnerABRecord = update.record
            recordLiveData.value = partnerABRecord
        }
    }

    fun ABRecordLiveData(): eMutableLiveData<eABRecord> {
        return recordLiveData
    }
}
