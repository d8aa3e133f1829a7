/*
 * Models one messenger account. It keeps the profile fields, a user mode and a support flag, and
 * it owns the account's running operations, such as creation and backup. Native events arrive at
 * OnJNIEventHandle. That method updates profile, mode or support state itself and forwards every
 * other event to all listed operations, and changes are then announced through eEventRouter.
 * Operations report back through OnOperationComplete or OnOperationFail, which drop them from the
 * list, so Create and BackupCreate can later start a fresh one. The user mode is saved in the
 * "store" preferences and read back at construction, and PhoneNumberInit derives the phone number
 * variants again after each profile update.
 */
package com.im.stealthtalk.api.controls.accounts.types

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.im.stealthtalk.api.controls.accounts.enums.eAccountState
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountBackupCreate
import com.im.stealthtalk.api.controls.accounts.operations.eOperationAccountCreate
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRightType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.lobby.eEventLobbyAccountIsSupportUpdate
import com.im.stealthtalk.events.lobby.eEventLobbyPersonalInfoUpdate
import com.im.stealthtalk.events.lobby.eEventLobbyUserModeUpdate
import com.im.stealthtalk.jni.events.account.eJNIEventAccountIsSupport
import com.im.stealthtalk.jni.events.context.eJNIEventContextIsActionPossible
import com.im.stealthtalk.jni.events.context.eJNIEventContextKDFHexedStringFromString
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyPersonalInfoUpdate
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyUserModeUpdate
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Locale

/**
 * Acts as the owner of its operations, so each one reports its end to this instance through
 * OnOperationComplete or OnOperationFail.
 */
class eAccount(
    val guid: String,
    var uidTRI: Int,
    var phoneNumber: String?,
    var avatar: Bitmap?,
    var firstName: String?,
    var lastName: String?,
    var isDefault: Boolean = false
) : eOperationOwner {

    var isFirstStart = false
    var isSDSDeleteAvailable: Boolean = false
        private set
    private  var isPhoneNumberVirtual = false
    /**
     * Holds at most one operation of each kind that Create or BackupCreate starts, because both
     * first look for an existing instance.
     */
    private val operations: MutableList<eOperation> = ArrayList()
    private var phoneSerialized: String? = null
    var isSupport: Boolean = false
        private set
    private var phoneNumberFormatted: String? = null
    private var phoneNumberWithoutPlus: String? = null

    var userMode = eUserMode.PRO_1
        private set
    /**
     * Has no initializer, so the init block must assign it. It does so only after the folders, the
     * mode and the phone number are set up.
     */
    var state: eAccountState
        private set

    init {
        FolderEnsure("Avatar")
        FolderEnsure("file_transfer")
        FolderEnsure("media")
        FolderEnsure("backup")

        // restore the last known user mode
        val store = eApplication.Instance().getSharedPreferences("store", Context.MODE_PRIVATE)
        // A saved "mode" is applied when "mode_version" is absent, or when it is present and
        // equals 1. Any other version keeps the PRO_1 default, although the update event is still
        // posted.
        if (store != null && store.contains("mode")) {
            val int = store.getInt("mode", 0)
            if (store.contains("mode_version")) {
                if (store.getInt("mode_version", 1) == 1) {
                    userMode = eUserMode.FromValue(int)
                }
            } else {
                userMode = eUserMode.FromValue(int)
            }
            // The mode event is posted through eUtilsUiThread rather than sent directly from the
            // constructor.
            eUtilsUiThread.Post(Runnable {
                eEventRouter.Send(eEventLobbyUserModeUpdate(userMode))
            })
        }

        PhoneNumberInit()

        state = eAccountState.S_OPEN
        isSDSDeleteAvailable = true
    }

    companion object

    private fun OnJNIEventUserModeUpdate(_event: eJNIEventLobbyUserModeUpdate) {
        this.userMode = eUserMode.FromValue(_event.userMode)
        // The SDS delete flag is recomputed on every mode change from the native answer for the
        // SDS_UPDATE_OR_DELETE right, queried with INVALID_ID.
        this.isSDSDeleteAvailable = eCore.EventSend(eJNIEventContextIsActionPossible(
            Int.INVALID_ID, eUserRightType.SDS_UPDATE_OR_DELETE.ToValue()))

        val store: SharedPreferences? =
            eApplication.Instance().getSharedPreferences("store", Context.MODE_PRIVATE)
        if (store != null) {
            val edit = store.edit()
            // Writing mode_version 1 alongside the mode lets the init block accept this value on
            // the next start.
            edit.putInt("mode", userMode.ToValue())
            edit.putInt("mode_version", 1)
            edit.apply()
            edit.apply()
        }

        eEventRouter.Send(eEventLobbyUserModeUpdate(userMode))
    }

    /**
     * Resets the session-dependent state to its defaults. The guid, uidTRI and phone fields are
     * left as they are.
     */
    fun Done() {
        isSDSDeleteAvailable = true
        userMode = eUserMode.PRO_1
        isSupport = false
        firstName = ""
        lastName = ""
        avatar = null
    }

    fun Create(_adCompanyLinks: List<String>) {
        val operation = operations.find { operation -> operation is eOperationAccountCreate }

        if (operation == null) {
            val operationAccountCreate = eOperationAccountCreate(this, _adCompanyLinks)
            operations.add(operationAccountCreate)
            // On a failed start, Stop is called so the operation can end and report back, which
            // removes it from the list.
            if (!operationAccountCreate.Start()) {
                operationAccountCreate.Stop()
            }
        } else {
            eLog.WARNING("eAccount", "[Create] operation already started")
        }

    }

    fun OperationCreate(): eOperationAccountCreate? {
        return operations.find { operation -> operation is eOperationAccountCreate } as eOperationAccountCreate?
    }

    fun PersonalInfoUpdate(_firstName: String?, _lastName: String?, _avatar: Bitmap?) {
        var avatar: ByteArray? = null
        if (_avatar != null) {
            // The avatar is encoded as a full-quality JPEG. Width times height is only the initial
            // buffer capacity, and a null avatar sends null bytes.
            val stream = ByteArrayOutputStream(_avatar.width * _avatar.height)
            _avatar.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            avatar = stream.toByteArray()
        }

        eCore.EventSend(eJNIEventLobbyPersonalInfoUpdate().apply {
            this.firstName = _firstName
            this.lastName = _lastName
            this.avatar = avatar
        })
    }

    /**
     * Joins the present names with one space. For example, "Ann" and "Lee" give "Ann Lee", a null
     * first name with "Lee" gives "Lee", and both null give an empty string.
     */
    fun FullName(): String {
        var result = ""

        if (firstName != null) {
            result += firstName
        }

        if (lastName != null) {
            result += if (result.isEmpty()) lastName
            else " $lastName"
        }

        eLog.DEBUG("eAccount", "[FullName] $result")

        return result
    }

    /**
     * Reuses an existing backup operation. A new one is listed before it starts, so a listener of
     * its first state update that asks again gets this one; a failed start removes it by Stop.
     */
    fun BackupCreate(): eOperationAccountBackupCreate {
        var backupCreate =
            operations.find { operation -> operation is eOperationAccountBackupCreate } as eOperationAccountBackupCreate?
        if (backupCreate == null) {
            backupCreate = eOperationAccountBackupCreate(this)
            operations.add(backupCreate)
            if (!backupCreate.Start()) {
                backupCreate.Stop()
            }
        }

        eLog.DEBUG("eAccount", "[BackupCreate] operation exist")
        return backupCreate
    }

    fun OperationBackupCreate(): eOperationAccountBackupCreate? {
        return operations.find { operation -> operation is eOperationAccountBackupCreate } as eOperationAccountBackupCreate?
    }

    fun OnJNIEventHandle(_event: eJNIEvent) {
        // account and lobby updates are handled here, everything else goes to the running operations
        when (_event.type) {
            // The type code selects the handler, and the cast must match the event class that code
            // carries.
            2330 -> OnJNIEventAccountIsSupportUpdate(_event.Cast() as eJNIEventAccountIsSupport)
            1212 -> OnJNIEventUserModeUpdate(_event.Cast() as eJNIEventLobbyUserModeUpdate)
            1207 -> OnJNIEventPersonalInfoUpdate(_event.Cast() as eJNIEventLobbyPersonalInfoUpdate)
            else -> {
                // Every listed operation receives the event and decides for itself whether it
                // applies.
                operations.forEach { operation -> operation.OnJNIEventHandle(_event) }
            }
        }
    }

    private fun OnJNIEventAccountIsSupportUpdate(_event: eJNIEventAccountIsSupport) {
        // Support updates for other guids are ignored.
        if (_event.guid == guid) {
            isSupport = _event.isSupport
            eEventRouter.Send(eEventLobbyAccountIsSupportUpdate(isSupport))
        }
    }

    private fun OnJNIEventPersonalInfoUpdate(_event: eJNIEventLobbyPersonalInfoUpdate) {
        eLog.DEBUG(
            "eAccount",
            "[OnJNIEventPersonalInfoUpdate] " +
                    "uidTRI/${_event.uidTRI}, " +
                    "phone/${_event.phoneNumber}, " +
                    "fn/${_event.firstName}, " +
                    "ln/${_event.lastName}"
        )

        uidTRI = _event.uidTRI
        phoneSerialized = _event.phoneNumberSerialized
        firstName = _event.firstName
        lastName = _event.lastName
        // Only digits and dots are kept. A leading "00" is then turned into "+", so " 0049 30-1234
        // " becomes "0049301234" and then "+49301234". A "+" in the input is stripped, and no "+"
        // is added back unless the number started with "00".
        phoneNumber = _event.phoneNumber?.trim()?.replace("[^\\d.]".toRegex(), "")
        if (phoneNumber?.startsWith("00") == true) {
            val phone: String = phoneNumber!!.substring(2)
            phoneNumber = "+$phone"
        }

        // Sent after normalization so the native side receives the cleaned number. PhoneNumberInit
        // then rebuilds the derived forms from that same value.
        eCore.EventSend(eJNIEventContextKDFHexedStringFromString().apply { value = phoneNumber })
        PhoneNumberInit()

        // Cleared first so an event without avatar bytes leaves no stale picture. decodeByteArray
        // yields null for bytes it cannot decode.
        avatar = null
        _event.avatar?.let {
            avatar = BitmapFactory.decodeByteArray(it, 0, it.size)
        }
        eEventRouter.Send(eEventLobbyPersonalInfoUpdate())

        // Offline work is initialised only after the profile listeners have been notified.
        eCore.Get().OfflineWorkControl().InitWithAccount()
    }


    private fun FolderEnsure(_folder: String) {
        // An empty guid creates nothing. Otherwise, guid "abc" and folder "media" give
        // ".../files/accounts/abc/media", and mkdirs also creates the missing parent folders.
        if (guid.isNotEmpty()) {
            val path = "${eUtilsEnvironment.PATH_STORAGE_EXTERNAL}/files/accounts/$guid/"
            val dir = File(path, _folder)
            if (!dir.exists()) {
                dir.mkdirs()
            }
        }
    }

    private fun PhoneNumberInit() {
        if (phoneNumber != null) {
            // The setting is matched against the user mode of the current account from
            // AccountsCtrl, not against this instance's own mode.
            val setting = eCore.Get().AccountsCtrl().Settings().find { it.userMode == eCore.Get().AccountsCtrl().AccountCurrent()?.userMode }
            if (setting != null) {
                eLog.DEBUG(javaClass.simpleName, "[IsPhoneNumberVirtual] userMode/${setting.userMode}")

                // The flag is reset only when a setting is found. With no setting, the previous
                // value stays.
                isPhoneNumberVirtual = false
                setting.phoneNumberSettings?.regions?.forEach { region ->
                    if (phoneNumber?.startsWith(region.country + region.carrier) == true) {
                        isPhoneNumberVirtual = true
                        return@forEach
                    }
                }
            }

            val phoneNumberUtil = eApplication.PhoneNumberUtil()
            if(phoneNumberUtil != null) {
                // The argument is still the property. An invalid number, or one that can't be read
                // (empty, or with no country code), leaves phoneNumberFormatted at its previous value.
                try {
                    val phoneNumber = phoneNumberUtil.parse(phoneNumber, Locale.ENGLISH.country)
                    if(phoneNumberUtil.isValidNumber(phoneNumber)) {
                        phoneNumberFormatted = phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                    }
                } catch (e: NumberParseException) {
                }
            }

            // Recomputed on each call by stripping everything but digits and dots from the current
            // number.
            phoneNumberWithoutPlus = phoneNumber?.trim()?.replace("[^\\d.]".toRegex(), "")
        }
    }

    override fun OnOperationComplete(_operation: eOperation) {
        eLog.DEBUG("eAccount", "[OnOperationComplete] ${_operation.javaClass.simpleName}")
        if (_operation is eOperationAccountCreate) {
            // Only the creation operation tells AccountsCtrl that this guid was created and marks
            // the first start.
            eCore.Get().AccountsCtrl().AccountCreated(guid)
            isFirstStart = true
        }
        // Removing the operation lets a later Create or BackupCreate start a new one.
        operations.remove(_operation)
    }

    override fun OnOperationFail(_operation: eOperation) {
        eLog.DEBUG("eAccount", "[OnOperationFail] ${_operation.javaClass.simpleName}")
        operations.remove(_operation)
    }

    fun getPhoneSerialized(): String? {
        return phoneSerialized
    }

    fun isPhoneNumberVirtual(): Boolean {
        return isPhoneNumberVirtual
    }

    fun getPhoneNumberFormatted(): String? {
        return phoneNumberFormatted
    }

    fun getPhoneNumberWithoutPlus(): String? {
        return phoneNumberWithoutPlus
    }
}
