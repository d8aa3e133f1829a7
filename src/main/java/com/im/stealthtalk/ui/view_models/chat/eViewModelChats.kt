/*
 * Tracks one chat partner for the chats screen and tells the view when to close. PartnerUpdate
 * looks the partner up by uid and publishes the record and its typing flag, and later record
 * update, delete and session-close events are matched against that held partner. The close signal
 * is raised on event ID 50, when the partner's session closes, or when an update shows the record
 * is no longer a partner. Offline-mode updates are republished whatever the partner is, and
 * unhandled events go to eViewModelCall.
 */
package com.im.stealthtalk.ui.view_models.chat

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordDelete
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.events.eEventOfflineUpdate
import com.im.stealthtalk.events.history.eEventHistorySessionClose
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelChats : eViewModelCall()
{
    // region Subclasses
    // endregion Subclasses
    
    // region Types
    // endregion Types
    
    // region Constants
    
    companion object
    {
    
    }
    
    // endregion Constants
    
    // region Delegates and Events
    // endregion Delegates and Events
    
    // region Properties
    // endregion Properties
    
    // region Fields

    private     var partnerABRecord         : eABRecord?                = null

    /**
     * Only ever set to true; nothing in this class resets it.
     */
    private     val uiCloseLiveData         : eMutableLiveData<Boolean> = eMutableLiveData(false)
    /**
     * Null until PartnerUpdate finds a record, and null again after the partner is deleted or not
     * found.
     */
    private     val recordLiveData          : eMutableLiveData<eABRecord?>
                                                                        = eMutableLiveData()
    /**
     * Mirrors IsTyping of the held partner, and is false when there is none.
     */
    private     val typingLiveData          : eMutableLiveData<Boolean> = eMutableLiveData(false)
    private     val offlineModeLiveData     : eMutableLiveData<Boolean> = eMutableLiveData(false)

    // endregion Fields
    
    // region Properties implementation
    // endregion Properties implementation
    
    // region Constructors
    // endregion Constructors
    
    // region OS callbacks
    // endregion OS callbacks
    
    // region Methods
    fun ObserveOfflineWork(
        _owner          : LifecycleOwner,
        _observer       : Observer<Boolean>)
    {
        offlineModeLiveData.observe(_owner, _observer)
    }

    fun PartnerUpdate(
        _partnerABRecordUidNew : Int)
    {
        eLog.DEBUG("eViewModelChats", "[PartnerUpdate] _partnerABRecordUidNew/$_partnerABRecordUidNew")

        // The lookup is skipped when the uid matches the held partner: with a partner uid of 7,
        // PartnerUpdate(7) publishes nothing, while PartnerUpdate(9) reloads and republishes.
        if (     partnerABRecord == null
             ||  partnerABRecord!!.Uid() != _partnerABRecordUidNew)
        {
            eLog.DEBUG("eViewModelChats", "[PartnerUpdate] update partner")

            // If FindByUid gives null, the record LiveData is set to null and typing to false.
            partnerABRecord =
                eCore.Get().AddressBookControl().Records().FindByUid(_partnerABRecordUidNew)

            recordLiveData.value = partnerABRecord

            typingLiveData.value = partnerABRecord?.IsTyping() ?: false
        }
    }
    // endregion Methods

    // region Events handles
    override fun OnEvent(
        _event  : eEvent)
    {
        // IDs 401, 402, 11000, 8001 and 50 are handled here; every other ID goes to
        // eViewModelCall.
        when (_event.ID())
        {
            401 -> {

                val abRecordUpdateEvent = _event.Cast<eEventABRecordUpdate>()

                OnABRecordUpdate(abRecordUpdateEvent)
            }

            402 -> {

                val abRecordUpdateEvent = _event.Cast<eEventABRecordDelete>()

                OnRecordDelete(abRecordUpdateEvent)
            }

            11000 -> {

                val offlineWorkUpdate = _event.Cast<eEventOfflineUpdate>()

                OnEventOfflineWork(offlineWorkUpdate)
            }

            8001 -> {

                val historySessionCloseEvent = _event.Cast<eEventHistorySessionClose>()

                OnEventSessionClose(historySessionCloseEvent)
            }

            50 -> {

                OnHistoryCleared()
            }

            else -> {
                super.OnEvent(_event)
            }
        }
    }
    // endregion Events handles

    // region On event implementation
    private fun OnHistoryCleared()
    {
        uiCloseLiveData.value = true
    }

    private fun OnRecordDelete(
        _recordDelete   : eEventABRecordDelete)
    {
        // Only a delete of the held partner clears it; deletes of other records are ignored.
        if (     partnerABRecord != null
             &&  partnerABRecord?.Uid() == _recordDelete.Uid())
        {
            partnerABRecord = null

            recordLiveData.value = null
        }
    }

    private fun OnABRecordUpdate(
        _recordUpdate   : eEventABRecordUpdate)
    {
        if (     partnerABRecord != null
             &&  partnerABRecord?.Uid() == _recordUpdate.record.Uid())
        {
            // Republishes the held record object, not the one carried by the event, so observers
            // are notified again with the same reference.
            recordLiveData.value = partnerABRecord

            typingLiveData.value = partnerABRecord?.IsTyping() ?: false

            // The held record is checked after the update; once IsPartner is false, the screen is
            // told to close.
            if (partnerABRecord!!.IsPartner() == false)
            {
                uiCloseLiveData.value = true
            }
        }
    }

    private fun OnEventOfflineWork(
        _offlineWork : eEventOfflineUpdate)
    {
        eLog.DEBUG("eViewModelChats", "[OnLobbyStateUpdate] state/${_offlineWork.isOffline}")

        offlineModeLiveData.value = _offlineWork.isOffline
    }

    private fun OnEventSessionClose(
        _sessionClose   : eEventHistorySessionClose)
    {
        // Matched by UidTRI, while update and delete events are matched by Uid.
        if (     partnerABRecord != null
             &&  partnerABRecord?.UidTRI() == _sessionClose.uidTRI)
        {
            uiCloseLiveData.value = true
        }
    }
    // endregion On event implementation

    // region Getters

    fun GetABRecordLiveData() : LiveData<eABRecord?>
    {
        // Returned as read-only LiveData, so only this class can set values.
        return recordLiveData
    }

    fun UiCloseLiveData() : LiveData<Boolean>
    {
        return uiCloseLiveData
    }

    fun TypingLiveData() : LiveData<Boolean>
    {
        return typingLiveData
    }

    // endregion Getters
}
