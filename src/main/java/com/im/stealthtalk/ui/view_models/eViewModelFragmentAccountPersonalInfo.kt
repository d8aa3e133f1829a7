/*
 * Base view model for account personal info screens; subclasses supply PersonalInfoApply. It
 * publishes a profile picture and a display name. The picture can be set or removed locally, and
 * both values are reloaded from the current account on event 105 or when a subclass calls
 * PersonalInfoUpdate.
 */
package com.im.stealthtalk.ui.view_models

import android.graphics.Bitmap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.accounts.types.eAccount
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

abstract class eViewModelFragmentAccountPersonalInfo : eViewModel() {

    /**
     * Mirrors the last picture published, so subclasses can read it without observing; only this
     * class writes it.
     */
    protected var accountPicture: Bitmap? = null
        private set
    private var profilePictureLiveData = eMutableLiveData<Bitmap?>()
    fun ObserveProfilePicture(_owner: LifecycleOwner, _observer: Observer<Bitmap?>){
        profilePictureLiveData.observe(_owner, _observer)
    }
    private var userNameLiveData = eMutableLiveData<String?>()
    fun ObserveUserName(_owner: LifecycleOwner, _observer: Observer<String?>){
        userNameLiveData.observe(_owner, _observer)
    }

    abstract fun PersonalInfoApply(_firstName: String?, _lastName: String?)

    fun ProfilePictureUpdate(_picture: Bitmap){
        accountPicture = _picture
        profilePictureLiveData.value = _picture
    }

    fun ProfilePictureRemove(){
        accountPicture = null
        profilePictureLiveData.value = null
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()){
            // Personal info update
            105 -> OnEventPersonalInfoUpdate()
            else -> super.OnEvent(_event)
        }
    }

    private fun OnEventPersonalInfoUpdate() {
        eLog.DEBUG(LOG_TAG, "[OnEventPersonalInfoUpdate] ")
        PersonalInfoUpdate()
    }

    /**
     * Does nothing when there is no current account, which keeps the previous values. The name
     * joins first and last with a space and trims it, so first "Ann" with a null last gives "Ann".
     */
    protected fun PersonalInfoUpdate(){
        val account: eAccount? = eCore.Get().AccountsCtrl().AccountCurrent()
        if(account != null){
            accountPicture = account.avatar
            profilePictureLiveData.value = accountPicture
            userNameLiveData.value = ("${account.firstName.orEmpty()} ${account.lastName.orEmpty()}").trim()
        }
    }

    companion object {
        private const val LOG_TAG: String = "eViewModelFragmentAccountPersonalInfo"
    }

}
