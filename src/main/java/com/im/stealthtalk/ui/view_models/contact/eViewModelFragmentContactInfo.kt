/*
 * Backs the contact info screen for one address book record chosen through SetABRecord. When a
 * record is set, it publishes whether SDS deletion is available and starts an async loader for
 * device contact properties if the contacts permission is granted. The loader's result is merged
 * with a phone item and the record's own properties into propertiesLiveData. Record and property
 * events restart the loader for the shown record, and onCleared cancels it. Secure calls need
 * authorization: waitAuthForCall is set before AuthRequest, then used and cleared by the
 * authorization update or cleared by OnAuthorizationWaitDropped.
 */
package com.im.stealthtalk.ui.view_models.contact

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty
import com.im.stealthtalk.api.controls.call_control.enums.eCallSource
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.events.eEventABRecordUpdateProperty
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecordPropertyRecyclerItem
import com.im.stealthtalk.ui.utils.async_tasks.eContactPropertiesLoaderTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.view_models.eViewModelCallABRecord
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentContactInfo : eViewModelCallABRecord()
{
    /// LiveData with list of contact propertys
    private val propertiesLiveData = eMutableLiveData<MutableList<eABRecordPropertyRecyclerItem>?>(null)
    
    /// Indicates call action is restricted
    private val callActionRestricted = eMutableLiveData<Boolean>(false)
    
    /// LiveData attendant to know when SDS deletion allowed or disallowed
    private val sdsDeleteAvailableLiveData = eMutableLiveData<Boolean>(false)
    
    /// Properties loader
    private var propertiesLoaderTask : eAsyncTask<Void, Void, Collection<eABRecordProperty>>? = null
    
    /// Flag indicates that fragment is waiting for auth event to proceed with call button press
    private var waitAuthForCall = false
    
    private val TAG = "eViewModelContactInfo"
    
    
    
    /// Registers observer for callActionRestricted livedata
    fun ObserveCallActionRestricted(_owner : LifecycleOwner, _observer : Observer<Boolean>)
    {
        callActionRestricted.observe(_owner, _observer)
    }
    
    
    /// Registers observer for sdsDeleteAvailableLiveData
    fun ObserveSDSDeleteAvailable(_owner : LifecycleOwner, _observer : Observer<Boolean>)
    {
        sdsDeleteAvailableLiveData.observe(_owner, _observer)
    }
    
    
    /// Returns LiveData with list of contact propertys
    fun GetPropertiesLiveData() : LiveData<MutableList<eABRecordPropertyRecyclerItem>?>
    {
        return propertiesLiveData
    }
    
    
    override fun onCleared()
    {
        super.onCleared()
        
        // Releases and cancels a running loader when the view model is cleared.
        PropertiesUpdateCancel()
    }
    
    
    override fun SetABRecord(_recordId: Int) : Boolean
    {
        if (super.SetABRecord(_recordId))
        {
            // Null when there is no current account.
            sdsDeleteAvailableLiveData.value = eCore.Get().AccountsCtrl().AccountCurrent()?.isSDSDeleteAvailable
            PropertiesUpdate()
            return true
        }
        return false
    }
    
    
    fun CallStart()
    {
        val record = Record() ?: return
        // A false result from CallOutStart is reported through callActionRestricted. This class
        // sets it to true but never back to false.
        if (!eCore.Get().CallControl().CallOutStart(record.Uid(), false, eCallSource.USER_INFO))
        {
            callActionRestricted.value = true
        }
    }
    
    
    fun CallSecureStart()
    {
        if (eCore.Get().AuthControl().IsAuthorized())
        {
            val record = Record() ?: return
            if (!eCore.Get().CallControl().CallOutStart(record.Uid(), true, eCallSource.USER_INFO))
            {
                callActionRestricted.value = true
            }
        }
        else
        {
            // The flag is set before AuthRequest so the authorization handler knows to retry this
            // secure call.
            waitAuthForCall = true
            AuthRequest()
        }
    }
    
    
    fun FavoriteSwitch()
    {
        val record = Record() ?: return
        // Favorites can only be toggled for partner records; other records are ignored.
        if (record.IsPartner())
        {
            eCore.Get().AddressBookControl().FavoriteToggle(record.Uid())
        }
    }
    
    
    fun EraseChatsHistoryForEveryone()
    {
        eLog.DEBUG(TAG, "[EraseChatsHistoryForEveryone]")
        val record = Record() ?: return
        // The two erase methods differ only in the boolean passed to EraseChatsHistory: false
        // here, true in EraseChatsHistoryOnDevice.
        eCore.Get().HistoryControl().EraseChatsHistory(record.UidTRI(), false)
    }
    
    
    
    fun EraseChatsHistoryOnDevice()
    {
        eLog.DEBUG(TAG, "[EraseChatsHistoryOnDevice]")
        val record = Record() ?: return
        eCore.Get().HistoryControl().EraseChatsHistory(record.UidTRI(), true)
    }
    
    
    /// Update contact properties
    private fun PropertiesUpdate()
    {
        // Cancelling first means only the newest loader's result is applied when updates come
        // close together.
        PropertiesUpdateCancel()
        
        val record = Record() ?: return
        
        // Without the permission no loader runs, so propertiesLiveData keeps its previous value,
        // which starts as null.
        if (ePermission.CONTACTS.IsGranted())
        {
            propertiesLoaderTask = eContactPropertiesLoaderTask(record.InternalId())
            // The listener is attached before execute so the result is not missed.
            propertiesLoaderTask!!.SetResultListener(propertiesLoadedListener)
            propertiesLoaderTask!!.execute()
        }
    }
    
    
    
    /// baseview method
    override fun OnEvent(_event: eEvent)
    {
        when(_event.ID())
        {
            403 ->
                OnABRecordUpdateProperty(_event.Cast())
            
            6000 ->
                OnUserModeUpdate()
            
            else ->
                super.OnEvent(_event)
        }
    }
    
    
    private fun OnABRecordUpdateProperty(property : eEventABRecordUpdateProperty)
    {
        val record = Record() ?: return
        // Property changes for other records are ignored.
        if (record.Uid() == property.Uid())
        {
            PropertiesUpdate()
        }
    }
    
    
    private fun OnUserModeUpdate()
    {
        sdsDeleteAvailableLiveData.value = eCore.Get().AccountsCtrl().AccountCurrent()?.isSDSDeleteAvailable
    }
    
    
    override fun OnEventAuthorizationUpdate(_authUpdate : eEventAuthorizationUpdate)
    {
        super.OnEventAuthorizationUpdate(_authUpdate)
        
        if (waitAuthForCall)
        {
            // Cleared before the record check, so a missing record also drops the pending call.
            waitAuthForCall = false
            
            val record = Record() ?: return
            // The update may not mean success, so authorization is checked again before the secure
            // call is started.
            if (eCore.Get().AuthControl().IsAuthorized() && !eCore.Get().CallControl().CallOutStart(record.Uid(), true, eCallSource.USER_INFO))
            {
                callActionRestricted.value = true
            }
        }
    }
    
    
    private fun PropertiesUpdateCancel()
    {
        if (propertiesLoaderTask != null)
        {
            // Release is called before cancel(false); the reference is then cleared so a later
            // PropertiesUpdate starts fresh.
            propertiesLoaderTask!!.Release()
            propertiesLoaderTask!!.cancel(false)
            propertiesLoaderTask = null
        }
    }
    
    
    /// baseview method
    override fun OnABRecordUpdate(_recordUpdate : eEventABRecordUpdate)
    {
        super.OnABRecordUpdate(_recordUpdate)
        
        val record = Record()
        // Only updates for the record on screen reload the properties; the base class handles the
        // rest first.
        if (record != null && _recordUpdate.record.Uid() == record.Uid())
        {
            PropertiesUpdate()
        }
    }
    
    
    /// Called when contact info load complete
    private fun OnABRecordInfoLoaded(_properties: Collection<eABRecordProperty>)
    {
        val record = Record() ?: return
        
        // Order is fixed: the phone item, then the record's own properties, then the device
        // properties just loaded.
        val items: MutableList<eABRecordPropertyRecyclerItem> = ArrayList()
        
        //-----------------------------------------
        // Phone number is always the first
        //
        items.add(CreatePhoneProperty(record))
        
        //-----------------------------------------
        // in condition if we have internal record
        //
        for (property in record.Properties())
        {
            // Record properties must have a title token, because the !! throws on null; device
            // properties below are skipped instead when their title is null or empty.
            items.add(eABRecordPropertyRecyclerItem(
                property.group,
                property.key,
                eUtilsContact.GetPropertyIconRes(property.group),
                property.value,
                eUtilsContact.GetPropertyTitleLczToken(property)!!
            ))
        }
        
        //-----------------------------------------
        // appending device records
        //
        for (property in _properties)
        {
            val title = eUtilsContact.GetPropertyTitleLczToken(property)
            if (title != null && title.isNotEmpty())
            {
                items.add(eABRecordPropertyRecyclerItem(
                    property.group,
                    property.key,
                    eUtilsContact.GetPropertyIconRes(property.group),
                    property.value,
                    title
                ))
            }
        }
        
        // Replaces the whole list, so observers always get a complete set instead of incremental
        // changes.
        propertiesLiveData.value = items
    }
    
    
    /// Creates Phone property item for list
    private fun CreatePhoneProperty(_abRecord : eABRecord) : eABRecordPropertyRecyclerItem
    {
        val group = eABPropertyGroupType.DCPT_PHONE
        // Partner records get key 21 and the others get key 2, paired with the registered or
        // mobile title below.
        val key = if (_abRecord.IsPartner()) 21 else 2
        val icon = R.drawable.user_info_call
        //-----------------------------------------
        // "00" prefix is turned into "+", then everything but digits, '+' and '.' is dropped
        //
        var value = if (_abRecord.PhoneNumber()?.startsWith("00") == true) {
            _abRecord.PhoneNumber()!!.replaceFirst("00", "+").replace("""[^+\d.]""".toRegex(), "");
        } else {
            _abRecord.PhoneNumber()?.replace("""[^+\d.]""".toRegex(), "");
        }
        val title = if (_abRecord.IsPartner()) "acontact_info_phone_type_registered" else "acontact_info_phone_type_mobile"
        
        val item = eABRecordPropertyRecyclerItem(
            group,
            key,
            icon,
            value,
            title
        )
        
        return item
    }
    
    
    /// Called by baseview
    override fun OnAuthorizationWaitDropped()
    {
        super.OnAuthorizationWaitDropped()
        
        eLog.DEBUG(TAG, "[OnAuthorizationWaitDropped]")
        
        // Drops a pending secure call, so a later authorization update will not start it.
        waitAuthForCall = false
    }
    
    
    /// result listener used to trigger ui update when some loader successfully completed
    private val propertiesLoadedListener: eResultListener<Collection<eABRecordProperty>> = object : eResultListener<Collection<eABRecordProperty>>
    {
        override fun OnResult(_task: eAsyncTask<*, *, Collection<eABRecordProperty>>, _result: Collection<eABRecordProperty>)
        {
            // The loaded device properties are passed to OnABRecordInfoLoaded, which builds the
            // list against the current record.
            OnABRecordInfoLoaded(_result)
        }
    }
}
