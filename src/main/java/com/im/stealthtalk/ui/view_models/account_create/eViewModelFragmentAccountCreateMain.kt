/*
 * Drives the phone-number step of account creation. Init binds the view model to the current
 * account's create operation and copies its country, number and virtual flag into live data that
 * the fragment observes. RegisterPhoneNumber checks the input locally (a country is chosen, the
 * number is not blank, the number is valid unless marked virtual, and no local account already
 * uses it) and only then asks the operation to register. The operation reports back through
 * events, and OperationStateUpdate maps its state and registration error to the processing flag
 * and a UI state. Init must run first, because every call on the operation is skipped while it is
 * null.
 */
package com.im.stealthtalk.ui.view_models.account_create

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreate
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecords
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRegistrationResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelFragmentAccountCreateMain:eViewModel() {

    private val TAG = "eViewModelRegistrationPhoneNumber"

    /**
     * Create operation of the current account; it is assigned only in Init and stays null if the
     * core is not initialized or there is no current account.
     */
    private var operation : eOperationAccountCreate? = null

    /**
     * Holds the last outcome shown to the UI; it is set only on failures and on completion and is
     * never cleared here.
     */
    private val stateLiveData = eMutableLiveData<eState>()
    private val countryLiveData = eMutableLiveData<String>()
    private val phoneNumberLiveData = eMutableLiveData<String>()
    /**
     * True only while the operation is in S_REGISTER_WAIT_ACK; every other handled operation state
     * sets it back to false.
     */
    private val processingLiveData = eMutableLiveData<Boolean>(false)
    /**
     * Copied from the operation only when registration is refused with
     * ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED.
     */
    private val nextTryAvailableDT = eMutableLiveData<Long>()
    private val virtualPhoneNumberPossibleLiveData = eMutableLiveData<Boolean>(false)
    private val isPhoneNumberVirtualLiveData = eMutableLiveData<Boolean>(false)

    fun ObserveState(_owner: LifecycleOwner, _observer : Observer<eState>){
        stateLiveData.observe(_owner, _observer)
    }

    fun ObserveCountry(_owner: LifecycleOwner, _observer : Observer<String>){
        countryLiveData.observe(_owner, _observer)
    }

    fun ObserveProcessingState(_owner: LifecycleOwner, _observer : Observer<Boolean>){
        processingLiveData.observe(_owner, _observer)
    }

    fun ObserveNextTryAvailableDT(_owner: LifecycleOwner, _observer : Observer<Long>){
        nextTryAvailableDT.observe(_owner, _observer)
    }

    fun ObservePhoneNumber(_owner: LifecycleOwner, _observer : Observer<String>){
        phoneNumberLiveData.observe(_owner, _observer)
    }

    fun ObserveVirtualPhoneNumberRegistrationPossible(_owner: LifecycleOwner, _observer : Observer<Boolean>){
        virtualPhoneNumberPossibleLiveData.observe(_owner, _observer)
    }

    fun ObservePhoneNumberIsVirtual(_owner: LifecycleOwner, _observer : Observer<Boolean>){
        isPhoneNumberVirtualLiveData.observe(_owner, _observer)
    }

    /**
     * Does nothing when the core is not initialized, so the flags keep their false defaults.
     * Without a create operation, only the virtual-registration flag is set. OperationStateUpdate
     * runs last so that a state reached before the screen opened, such as waiting for the
     * acknowledgement, shows at once.
     */
    fun Init(){
        eLog.DEBUG(TAG,"[Init] ")

        if(eCore.IsInitialized()){
            val account = eCore.Get().AccountsCtrl().AccountCurrent()
            operation = account?.OperationCreate()

            operation?.let {
                // The country is left unset when the operation has none, so the picker shows no
                // selection.
                it.country?.let{ country ->
                    countryLiveData.value = country.iso
                }
                phoneNumberLiveData.value = it.phoneNumber
                isPhoneNumberVirtualLiveData.value = it.isPhoneNumberVirtual
                OperationStateUpdate()
            }
            virtualPhoneNumberPossibleLiveData.value = eCore.Get().AccountsCtrl().IsVirtualPhoneNumberRegistrationPossible()
        }
    }

    /**
     * A code that FindByISOCode cannot resolve is ignored completely; neither the operation nor
     * the observed country changes.
     */
    fun CountryISOCodeApply(_countryISO: String) {
        eCountryRecords.FindByISOCode(_countryISO)?.let {
            operation?.CountryUpdate(it)
            countryLiveData.value = _countryISO
        }
    }

    /**
     * The checks run in order and stop at the first failure, which sets a UI state. The country,
     * blank-number and parse failures are tracked with the distinct codes -2020, -2010 and -2000.
     * A duplicate number is rejected without tracking.
     */
    fun RegisterPhoneNumber(dialCode: String?, phoneNumber: String?, countryISO: String?) {
        if (countryISO == null) {
            stateLiveData.value = eState.FAIL_UI_COUNTRY_NOT_SELECTED
            eTracker.TrackEventFail(eTracker.eAction.ST_REG_PHONE_NUM_FAIL,
                -2020
            )
            return
        }

        if (phoneNumber == null || phoneNumber.isBlank()) {
            stateLiveData.value = eState.FAIL_UI_PHONE_NUMBER_INVALID
            eTracker.TrackEventFail(eTracker.eAction.ST_REG_PHONE_NUM_FAIL,
                -2010
            )
            return
        }

        // This unparsed concatenation is what gets checked for duplicates when the number is
        // marked virtual or there is no operation.
        var formattedNumber = "$dialCode$phoneNumber"

        // Only numbers not marked virtual are parsed; with a null operation the comparison is also
        // false, so parsing is skipped.
        if (operation?.isPhoneNumberVirtual == false) {
            var phoneNumberParsed = false
            try {
                val phoneUtil: PhoneNumberUtil? =
                    eApplication.PhoneNumberUtil()

                // If no PhoneNumberUtil is available, phoneNumberParsed stays false and the number
                // is rejected as invalid.
                if (phoneUtil != null) {
                    // countryISO is only the region hint for input without a leading +. For
                    // example, "+44" and "7911123456" parse as a UK number and format in
                    // INTERNATIONAL style as "+44 7911 123456".
                    val phoneNumberProto = phoneUtil.parse("$dialCode$phoneNumber", countryISO)
                    if(phoneUtil.isValidNumber(phoneNumberProto)){
                        formattedNumber = phoneUtil.format(phoneNumberProto,
                            PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                        phoneNumberParsed =true
                    }
                }
            } catch (_ex: NumberParseException) {
                eLog.DEBUG(TAG, "[RegisterPhoneNumber] phone number invalid")
            }

            if (!phoneNumberParsed){
                stateLiveData.value = eState.FAIL_UI_PHONE_NUMBER_INVALID
                eTracker.TrackEventFail(eTracker.eAction.ST_REG_PHONE_NUM_FAIL,
                    -2000
                )
                return
            }
        }

        // remove invalid characters
        formattedNumber= formattedNumber.trim().replace("[^+\\d.]".toRegex(), "")

        // The cleanup above keeps only +, digits and dots, so "+44 7911 123456" becomes
        // "+447911123456". That form is compared with the numbers of the stored accounts.
        var foundedAccCount = 0

        // return@forEach ends only the current iteration, so every matching account is counted;
        // any match blocks registration.
        eCore.Get().AccountsCtrl().Accounts().forEach{acc->
            if(acc.phoneNumber == formattedNumber){
                foundedAccCount++
                return@forEach
            }
        }
        if(foundedAccCount!=0) {
            stateLiveData.value = eState.FAIL_UI_PHONE_NUMBER_ALREADY_REGISTERED
            return
        }
        // The result does not come back from this call; it arrives later as operation state events
        // handled by OperationStateUpdate.
        operation?.PhoneNumberRegister()
    }

    /**
     * After passing the raw text on, the operation's virtual flag is read again, so the UI follows
     * any change the update made to it.
     */
    fun PhoneNumberUpdate(s: String?) {
        operation?.let {
            it.PhoneNumberUpdate(s)
            isPhoneNumberVirtualLiveData.value = it.isPhoneNumberVirtual
        }
    }

    /**
     * Hands the URI to the accounts controller; nothing in this view model follows the restore's
     * progress.
     */
    fun BackupRestoreStart(_backupFileUri : Uri){
        eCore.Get().AccountsCtrl().BackupRestore(_backupFileUri)
    }

    override fun OnEvent(_event: eEvent) {
        when(_event.ID()){
            // account settings update
            302 -> OnAccountSettingsUpdate()
            // account create operation state update
            12000 -> OnOperationAccountCreateStateUpdate()
            // virtual phone number state update
            12001  -> OnOperationAccountCreateVPNUpdate()
            else -> super.OnEvent(_event)
        }
    }

    private fun OnAccountSettingsUpdate(){
        virtualPhoneNumberPossibleLiveData.value = eCore.Get().AccountsCtrl().IsVirtualPhoneNumberRegistrationPossible()
    }

    private fun OnOperationAccountCreateStateUpdate(){
        OperationStateUpdate()
    }

    /**
     * Unlike Init, this sets the country to null when the operation has no country.
     */
    private fun OnOperationAccountCreateVPNUpdate(){
        operation?.let {
            countryLiveData.value = it.country?.iso
            phoneNumberLiveData.value = it.phoneNumber
            isPhoneNumberVirtualLiveData.value = it.isPhoneNumberVirtual
        }
    }

    /**
     * States not listed leave both the processing flag and the UI state unchanged. S_FAIL and
     * S_REGISTRATION_START clear the processing flag without posting a UI state.
     */
    private fun OperationStateUpdate(){
        when(operation?.state) {
            eOperationAccountCreate.eState.S_FAIL -> {
                processingLiveData.value = false
            }
            eOperationAccountCreate.eState.S_FAIL_PHONE_NUMBER_INVALID ->{
                processingLiveData.value = false
                stateLiveData.value = eState.FAIL_UI_PHONE_NUMBER_INVALID
            }
            eOperationAccountCreate.eState.S_REGISTRATION_START -> {
                processingLiveData.value = false
            }
            eOperationAccountCreate.eState.S_COMPLETE -> {
                processingLiveData.value = false
                stateLiveData.value = eState.COMPLETE
            }
            eOperationAccountCreate.eState.S_REGISTER_WAIT_ACK -> {
                processingLiveData.value = true
            }
            eOperationAccountCreate.eState.S_FAIL_REGISTER_ACK -> {
                processingLiveData.value = false
                // The !! holds because the state can only match a non-null value when operation is
                // non-null. Several results share CANT_SEND_APPROVE_CODE, and unlisted results
                // only clear the processing flag.
                when (operation!!.phoneNumberRegisterError) {
                    eUserRegistrationResult.CANT_BE_PROCESSED -> {
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_CANT_SEND_APPROVE_CODE
                    }
                    eUserRegistrationResult.CANT_BE_PROCESSED_FOR_RU ->{
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_CANT_SEND_APPROVE_CODE
                    }
                    eUserRegistrationResult.IN_QUEUE ->{
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_IN_QUEUE
                    }
                    eUserRegistrationResult.LIMIT_REACHED ->{
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_LIMIT_REACHED
                    }
                    eUserRegistrationResult.CANT_SEND_APPROVE_CODE ->{
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_CANT_SEND_APPROVE_CODE
                    }
                    eUserRegistrationResult.BLOCKED_DEVICE ->{
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_BLOCKED_DEVICE
                    }
                    eUserRegistrationResult.ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED -> {
                        // The time is set before the state, so an observer that reacts to
                        // FAIL_PHONE_REGISTER_BRUTE_FORCE already sees the new value.
                        nextTryAvailableDT.value = operation?.nextTryAvailableDT
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_BRUTE_FORCE
                    }
                    eUserRegistrationResult.EMPTY_AVAILABLE_2FA -> {
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_EMPTY_AVAILABLE_2FA
                    }
                    eUserRegistrationResult.CANT_CHECK_VIRTUAL_PHONE_NUMBER -> {
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_CANT_CHECK_VIRTUAL_PHONE_NUMBER
                    }
                    eUserRegistrationResult.INVALID_VIRTUAL_PHONE_NUMBER -> {
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_INVALID_VIRTUAL_PHONE_NUMBER
                    }
                    eUserRegistrationResult.EXPIRED_VIRTUAL_PHONE_NUMBER -> {
                        stateLiveData.value = eState.FAIL_PHONE_REGISTER_EXPIRED_VIRTUAL_PHONE_NUMBER
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    /**
     * Returns 0 when there is no operation or it holds no next-try time.
     */
    fun BruteForceDT() : Long{
        return operation?.nextTryAvailableDT?:0
    }

    /**
     * FAIL_UI_ values come from local input checks; FAIL_PHONE_REGISTER_ values come from the
     * operation's registration error.
     */
    enum class eState{
        COMPLETE,
        FAIL_UI_COUNTRY_NOT_SELECTED, FAIL_UI_PHONE_NUMBER_INVALID,
        FAIL_UI_PHONE_NUMBER_ALREADY_REGISTERED,
        FAIL_PHONE_REGISTER_BRUTE_FORCE,
        FAIL_PHONE_REGISTER_BLOCKED_DEVICE,
        FAIL_PHONE_REGISTER_BLOCKED_BY_BILLING,
        FAIL_PHONE_REGISTER_IN_QUEUE,
        FAIL_PHONE_REGISTER_LIMIT_REACHED,
        FAIL_PHONE_REGISTER_CANT_SEND_APPROVE_CODE,
        FAIL_PHONE_REGISTER_EMPTY_AVAILABLE_2FA,
        FAIL_PHONE_REGISTER_CANT_CHECK_VIRTUAL_PHONE_NUMBER,
        FAIL_PHONE_REGISTER_INVALID_VIRTUAL_PHONE_NUMBER,
        FAIL_PHONE_REGISTER_EXPIRED_VIRTUAL_PHONE_NUMBER
    }
}
