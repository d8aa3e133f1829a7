/*
 * Runs phone-number account creation as a state machine. Start posts the first transition to the
 * UI thread. The caller then sets country and phone number, and PhoneNumberRegister sends a lobby
 * register event to the native core. The register ack, handled in OnJNIEventHandle, moves the
 * state on. Every change goes through State, which ignores repeats, broadcasts an update event and
 * runs an entry action for some states. A successful ack starts a registration sub-operation, with
 * this object as its owner, built from the ack's approve-code data. OnOperationComplete or
 * OnOperationFail clears it, and while it exists other JNI events are forwarded to it.
 */
package com.im.stealthtalk.api.controls.accounts.operations

import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.accounts.types.eAccountSettings
import com.im.stealthtalk.api.controls.accounts.types.eAccountUserModeSettingsPhoneNumberSettingsRegion
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecord
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecords
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRegistrationResult
import com.im.stealthtalk.api.types.approve_code.eApproveCodeMethod
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.account.eEventOperationAccountCreateStateUpdate
import com.im.stealthtalk.events.account.eEventOperationAccountCreateVPNUpdate
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.eJNIEventAccountsAccountCreateStopByUser
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegister
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegisterAck
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eOperationAccountCreate(_owner: eOperationOwner, val adCompanyLinks: List<String>) : eOperation(_owner), eOperationOwner {
  enum class eState {
    S_OPEN, S_CREATE_UI, S_SUB_ACTION_FAILED,
    S_WAIT_USER_ACTION, S_REGISTER_WAIT_ACK, S_REGISTRATION_START, S_BACKUP_RESTORE_START, S_COMPLETE, S_FAIL,
    S_FAIL_PHONE_NUMBER_INVALID,
    S_FAIL_REGISTER_ACK
  }

  /**
   * Starts at S_OPEN and changes only through State, which sends an update event on each real
   * change.
   */
  var state = eState.S_OPEN
    private set
  /**
   * Set from the ack only for ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED and reset to 0 by a successful
   * ack; other failures keep the previous value.
   */
  var nextTryAvailableDT: Long = 0
    private set
  var nextApproveCodeResendDT: Long = 0
    private set
  var isPhoneNumberVirtual: Boolean = false
      private set
  private var approveCodeMethod = eApproveCodeMethod.INVALID
  /**
   * Rebuilt on each successful ack from its availability flags in the order SMS, EMAIL,
   * ONE_TIME_PASSWORD, HYPER_ID_AUTHENTICATOR, then handed to the registration sub-operation.
   */
  private val approveCodeMethods = mutableListOf<eApproveCodeMethod>()
  private var approveCodeActionParam: String? = null
  private var approveCodeActionID: Long = 0
  /**
   * Holds the last failing ack result; VirtualPhoneNumberReceived resets it to SUCCESS, while a
   * successful ack leaves it unchanged.
   */
  var phoneNumberRegisterError: eUserRegistrationResult = eUserRegistrationResult.SUCCESS
    private set
  var subOperation: eOperation? = null
    private set

  var country: eCountryRecord? = null
    private set
  /**
   * Unlike the other fields this has a public setter, so it can be assigned without the filtering
   * PhoneNumberUpdate applies.
   */
  var phoneNumber: String? = null

  override fun Start(): Boolean {
    if (!super.Start()) {
      return false
    }
    // Posted rather than applied directly, so the S_CREATE_UI transition and its event happen on
    // the UI thread after Start has returned true.
    eUtilsUiThread.Post { State(eState.S_CREATE_UI) }
    return true
  }

  fun StopByUser() {
    // The native core is told of the user stop before the base Stop runs.
    eCore.EventSend(eJNIEventAccountsAccountCreateStopByUser())
    super.Stop()
  }

  fun CountryUpdate(_country: eCountryRecord) {
    country = _country
  }

  fun PhoneNumberUpdate(_phoneNumber: String?) {
    // Keeps only digits and dots, e.g. " +1 (555) 010" becomes "1555010"; a null input stays null.
    phoneNumber = _phoneNumber?.trim()?.replace("[^\\d.]".toRegex(), "")
    // Cleared first so that the early return below leaves the number marked as not virtual.
    isPhoneNumberVirtual = false
    eLog.DEBUG(TAG, "[PhoneNumberWithoutCodeUpdate] ISO/" + country?.iso + ", phoneNumber/" + this.phoneNumber)
    if (this.phoneNumber == null || this.country == null) {
      return
    }
    // Only accounts whose settings allow virtual phone registration contribute regions.
    val accounts = ArrayList<eAccountSettings>()
    for (settings in eCore.Get().AccountsCtrl().Settings()) {
      if (settings.IsVirtualPhoneRegistrationPossible()) {
        accounts.add(settings)
      }
    }

    val regions = ArrayList<eAccountUserModeSettingsPhoneNumberSettingsRegion>()
    for (settings in accounts) {
      // Both !! assume such settings always carry phoneNumberSettings and regions; a null here
      // throws.
      regions.addAll(settings.phoneNumberSettings!!.regions!!)
    }

    // Keep one region per (country, carrier) pair
    val done = HashSet<Pair<String?, String?>>()
    val filters = ArrayList<eAccountUserModeSettingsPhoneNumberSettingsRegion>()
    for (region in regions) {
      // HashSet.add returns false for a repeated pair, so only the first region per country and
      // carrier is kept.
      if (done.add(Pair<String?, String?>(region.country, region.carrier))) {
        filters.add(region)
      }
    }

    // The number is virtual if the selected country and the carrier prefix match a virtual region
    isPhoneNumberVirtual = filters.any { region ->
      eLog.DEBUG(TAG, "[PhoneNumberWithoutCodeUpdate] check region carrier/" + region.carrier + ", country/" + region.country)
      // region.country is compared with "+" prepended. For example, phoneCode "+44", region
      // country "44" and carrier "79" match the number "7912345".
      region.carrier != null && region.country != null && country != null && country!!.phoneCode == "+" + region.country && this.phoneNumber!!.startsWith(region.carrier!!)
    }
  }

  fun VirtualPhoneNumberReceived(_virtualPhoneNumber: String, _userMode: eUserMode) {
    eLog.DEBUG(TAG, "[VirtualPhoneNumberReceived] _virtualPhoneNumber/$_virtualPhoneNumber")
    phoneNumberRegisterError = eUserRegistrationResult.SUCCESS
    // Same filtering as PhoneNumberUpdate.
    val virtualPhoneNumber = _virtualPhoneNumber.trim().replace("[^\\d.]".toRegex(), "")
    isPhoneNumberVirtual = false
    eLog.DEBUG(TAG, "[VirtualPhoneNumberReceived] virtualPhoneNumber/$virtualPhoneNumber")

    // If any of these three lookups fails, the method returns with the flag false, country and
    // number unchanged and no VPN event.
    val settings = eCore.Get().AccountsCtrl().Settings().firstOrNull { it.userMode == _userMode } ?: return
    val regions = settings.phoneNumberSettings?.regions ?: return
    // The first region whose country code prefixes the number wins. For "447912" and region "44",
    // country becomes the "+44" record and phoneNumber becomes "7912".
    val region = regions.firstOrNull { it.country != null && virtualPhoneNumber.startsWith(it.country!!) } ?: return
    isPhoneNumberVirtual = true
    country = eCountryRecords.FindByCountryCode("+" + region.country)
    phoneNumber = virtualPhoneNumber.substring(region.country!!.length)
    eEventRouter.Send(eEventOperationAccountCreateVPNUpdate())
  }

  fun PhoneNumberRegister() {
    // Missing data goes straight to S_FAIL, whose entry action runs OnFail.
    if (country == null || phoneNumber == null) {
      State(eState.S_FAIL)
      return
    }
    val phoneCode = country!!.phoneCode
    val success = eCore.EventSend(eJNIEventLobbyRegister(phoneCode, phoneNumber!!))
    // If the event cannot be sent, the state moves to S_FAIL without waiting for an ack.
    val state = if (success) eState.S_REGISTER_WAIT_ACK else eState.S_FAIL
    State(state)
  }

  override fun OnJNIEventHandle(_event: eJNIEvent) {
    when (_event.type) {
      // Only these two event types are handled here; any other type goes to the running
      // sub-operation, or is dropped when there is none.
      1202 -> OnJNIEventRegisterPhoneInvalid()
      1203 -> OnJNIEventRegisterAck(_event.Cast() as eJNIEventLobbyRegisterAck)
      else -> if (subOperation != null) {
        subOperation!!.OnJNIEventHandle(_event)
      }
    }
  }

  private fun OnJNIEventRegisterPhoneInvalid() {
    State(eState.S_FAIL_PHONE_NUMBER_INVALID)
    eTracker.TrackEventFail(eTracker.eAction.ST_REG_PHONE_NUM_FAIL, -2000)
  }

  private fun OnJNIEventRegisterAck(ack: eJNIEventLobbyRegisterAck) {
    val result = eUserRegistrationResult.FromValue(ack.result)
    // Any non-SUCCESS result ends in S_FAIL_REGISTER_ACK, which has no entry action, so the error
    // is only exposed through phoneNumberRegisterError.
    if (result !== eUserRegistrationResult.SUCCESS) {
      if (result === eUserRegistrationResult.ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED) {
        nextTryAvailableDT = ack.nextTryAvailableDT
      }
      phoneNumberRegisterError = result
      State(eState.S_FAIL_REGISTER_ACK)
      eTracker.TrackEventFail(eTracker.eAction.ST_REG_PHONE_NUM_FAIL, ack.result)
    } else {
      nextTryAvailableDT = 0
      nextApproveCodeResendDT = ack.nextApproveCodeResendDT
      approveCodeMethod = eApproveCodeMethod.FromValue(ack.approveCodeMethod)
      approveCodeActionParam = ack.approveCodeActionParam
      approveCodeActionID = ack.approveCodeActionId
      if (approveCodeMethod === eApproveCodeMethod.HYPER_ID_AUTHENTICATOR) {
        eLog.DEBUG(TAG, "[OnJNIEventRegisterAck] timer set}")
      }
      // Cleared first so that methods offered by an earlier ack do not carry over.
      approveCodeMethods.clear()
      if (ack.isSMSAvailable) {
        approveCodeMethods.add(eApproveCodeMethod.SMS)
      }
      if (ack.isEmailAvailable) {
        approveCodeMethods.add(eApproveCodeMethod.EMAIL)
      }
      if (ack.isOTPAvailable) {
        approveCodeMethods.add(eApproveCodeMethod.ONE_TIME_PASSWORD)
      }
      if (ack.isHIDAvailable) {
        approveCodeMethods.add(eApproveCodeMethod.HYPER_ID_AUTHENTICATOR)
      }
      eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_PHONE_NUM_DONE)
      eTracker.TrackSimpleEvent(eTracker.eAction.ST_REG_VCODE_START)
      // Entering this state builds the sub-operation from the fields assigned above, so they must
      // be set before this call.
      State(eState.S_REGISTRATION_START)
    }
  }

  private fun State(state: eState) {
    // Repeating the current state is a no-op: no event and no entry action, so OnFail cannot run
    // twice in a row.
    if (this.state === state) {
      return
    }
    eLog.WARNING(TAG, "[State] " + this.state + " => " + state)
    this.state = state
    // The event is sent before the entry action, so listeners see the new state before any
    // sub-operation starts.
    eEventRouter.Send(eEventOperationAccountCreateStateUpdate())
    when (state) {
      eOperationAccountCreate.eState.S_REGISTRATION_START -> OnStateRegistrationStart()
      eOperationAccountCreate.eState.S_BACKUP_RESTORE_START -> OnStateBackupRestoreStart()
      eOperationAccountCreate.eState.S_COMPLETE -> OnComplete()
      eOperationAccountCreate.eState.S_FAIL -> OnFail()
      else -> {}
    }
  }

  private fun OnStateRegistrationStart() {
    // On bad data the state stays S_REGISTRATION_START with no sub-operation.
    if (country == null || phoneNumber == null) {
      eLog.ERROR(TAG, "[OnStateRegistrationStart] invalid data")
      return
    }
    subOperation = eOperationAccountCreateRegistration(this, country!!, phoneNumber!!, approveCodeMethods, approveCodeMethod, approveCodeActionParam, approveCodeActionID, nextApproveCodeResendDT)
    subOperation!!.Start()
  }

  /**
   * Empty, so entering S_BACKUP_RESTORE_START only broadcasts the update event.
   */
  private fun OnStateBackupRestoreStart() {
  }

  override fun OnOperationComplete(_operation: eOperation) {
    eLog.DEBUG(TAG, "[OnOperationComplete] " + _operation.javaClass.simpleName)
    // Only the registration sub-operation's completion copies its final country and number and
    // completes this flow; subOperation is cleared for any operation.
    if (_operation is eOperationAccountCreateRegistration) {
      country = _operation.country
      phoneNumber = _operation.phoneNumber
      State(eState.S_COMPLETE)
    }
    subOperation = null
  }

  override fun OnOperationFail(_operation: eOperation) {
    eLog.DEBUG(TAG, "[OnOperationFail] " + _operation.javaClass.simpleName)
    subOperation = null
    // A sub-operation failure moves the state to S_WAIT_USER_ACTION rather than S_FAIL, so OnFail
    // is not run.
    State(eState.S_WAIT_USER_ACTION)
  }

  companion object {
    private const val TAG = "eOperationAccountCreate"
  }
}
