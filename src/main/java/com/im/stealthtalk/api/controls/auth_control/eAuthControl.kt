/*
 * Tracks whether the current account is authorized and which authentication method it uses. It
 * also keeps an optional biometric shortcut: a passcode hash from native event 1510 is encrypted
 * with a cipher from a BiometricPrompt CryptoObject, then saved per account in SharedPreferences
 * together with its IV and timestamp. Native events enter through OnJNIEventHandle, which updates
 * this state and sends app events and in-app notifications. The biometric order is
 * IsBIOAuthPossible, then CryptoEncryptor or CryptoDecryptor to build the prompt's cipher, then
 * PasscodeStore or AuthReq(CryptoObject). The stored hash is wiped when it is over 30 days old or
 * dated in the future, when biometrics are off or unavailable, the key is reinitialized, a setup
 * or forgot operation completes, or a biometric request is rejected.
 */
package com.im.stealthtalk.api.controls.auth_control

import android.content.Context
import android.os.Build
import android.util.Base64

import androidx.annotation.RequiresApi
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt

import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationForgot
import com.im.stealthtalk.api.controls.auth_control.operations.eOperationAuthorizationSetup
import com.im.stealthtalk.api.controls.auth_control.sub_conrols.eAuthRequestControl
import com.im.stealthtalk.api.controls.crypto.eCryptoManager
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationByBioFailed
import com.im.stealthtalk.events.auth.eEventAuthorizationPINSet
import com.im.stealthtalk.events.auth.eEventAuthorizationPINUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationPasswordSet
import com.im.stealthtalk.events.auth.eEventAuthorizationPasswordUpdate
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthFromStore
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthMethodCurrentUpdate
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthMethodUpdate
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthPasscodeToStore
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReq
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReqAck
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemPINSet
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemPINUpdate
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemPasswordSet
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemPasswordUpdate
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import javax.crypto.Cipher

/**
 * Owns at most one setup or forgot operation at a time and receives its completion callbacks as
 * eOperationOwner.
 */
@RequiresApi(Build.VERSION_CODES.M)
class eAuthControl: eOperationOwner, eEventListener
{
    companion object {
        const val TAG:String = "eAuthCtrl"
        /**
         * 1000 * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is 30 days; it needs Long because it
         * exceeds the Int maximum of 2,147,483,647.
         */
        const val TIME_1MONTH:Long = 1000L * 60L * 60L * 24L * 30L
    }

    // operation
    private var operation:eOperation? = null
    // crypto
    private var cryptoManager:eCryptoManager? = null
    // auth
    private val authRequestControl = eAuthRequestControl(this)
    // Set only from auth acks (event 1501) and reset by Done.
    private var isAuthorized = false
    // Sent as its ToValue code with every manual AuthReq; updated by completed operations and by
    // native events 1503 and 1504.
    private var currentMethod = eAuthType.UNDEFINED
    // Decides whether a rejected ack wipes the stored hash: true only after a successful biometric
    // request.
    private var isAuthRequestedByBio = false
    // Only stored and returned through DialogShown and IsDialogShown; nothing else here reads it.
    private var isDialogShown = false
    // store passcode (BIO)
    private var passcodeHash:String? = null
    // Base64 ciphertext; null means no biometric shortcut, which IsBIOAuthPossible and
    // IsPasscodeHashEncryptedExist report.
    private var passcodeHashEncrypted:String? = null
    // Epoch milliseconds when the hash was stored; 0 means never stored.
    private var passcodeHashDT:Long = 0

    // Reads the preferences file named "store", not the account-named file that the other methods
    // here read and write.
    init
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            cryptoManager = eCryptoManager()
            // get saved passcode hash
            val prefs = eApplication.Instance().getSharedPreferences("store", Context.MODE_PRIVATE)
            passcodeHashEncrypted = prefs.getString("store_key", null)
            passcodeHashDT = prefs.getLong("store_dt", 0)
            // Stored 31 days ago means DT < now - 30 days, so it is cleared; DT 0 skips the age
            // clause; a DT at or after now is also cleared. The clear is posted to the UI thread
            // rather than run during construction.
            if((passcodeHashDT != 0.toLong() && passcodeHashDT < (System.currentTimeMillis() - TIME_1MONTH)) ||
                passcodeHashDT >= System.currentTimeMillis()) eUtilsUiThread.Post { PasscodeHashSavedClear() }
        }
    }

    // ------------------------------------------------------------------------
    private fun PasscodeHashSavedClear()
    {
        eLog.DEBUG(TAG, "[PasscodeHashSavedClear]")
        // With no current account, nothing is cleared, not even the in-memory fields.
        if(eCore.Get().AccountsCtrl().CurrentAccountGuid() == null) return

        val mSharedPreferences = eApplication.Instance().getSharedPreferences(
            eCore.Get().AccountsCtrl().CurrentAccountGuid(), Context.MODE_PRIVATE)
        if (mSharedPreferences != null)
        {
            val editor = mSharedPreferences.edit()
            // The ciphertext, its IV and its timestamp go together, because decryption needs all
            // three.
            editor.remove("store_key")
            editor.remove("store_iv")
            editor.remove("store_dt")
            editor.apply()
            editor.apply()
        }

        // The in-memory copies are reset so later checks see no stored hash without rereading
        // preferences.
        passcodeHash = null
        passcodeHashEncrypted = null
        passcodeHashDT = 0
    }

    // hash for future auth
    @RequiresApi(Build.VERSION_CODES.M)
    fun PasscodeStore(_cryptoObject: BiometricPrompt.CryptoObject?)
    {
        eLog.DEBUG(TAG, "[PasscodeStore][BIO]")
        // Needs the plaintext hash delivered by event 1510 and a cipher from an authenticated
        // prompt built with CryptoEncryptor; otherwise it returns silently.
        if(passcodeHash == null || eCore.Get().AccountsCtrl().CurrentAccountGuid() == null) return
        if(_cryptoObject == null) return
        if(_cryptoObject.cipher == null) return

        val encryptedData = cryptoManager?.Encrypt(passcodeHash!!, _cryptoObject.cipher!!)
        if(encryptedData?.cipherText != null)
        {
            passcodeHashEncrypted = Base64.encodeToString(encryptedData.cipherText, Base64.DEFAULT)
            // This timestamp starts the 30-day window checked by AuthReq(CryptoObject) and
            // IsBIOAuthPossible.
            passcodeHashDT = System.currentTimeMillis()

            // save the String
            val mSharedPreferences = eApplication.Instance().getSharedPreferences(
                eCore.Get().AccountsCtrl().CurrentAccountGuid(), Context.MODE_PRIVATE)
            if (mSharedPreferences != null)
            {
                val editor = mSharedPreferences.edit()
                editor.putString("store_key", passcodeHashEncrypted)
                // The IV is saved because CryptoDecryptor needs it later to build the decrypting
                // cipher.
                editor.putString("store_iv", Base64.encodeToString(encryptedData.initializationVector, Base64.DEFAULT))
                editor.putLong("store_dt", passcodeHashDT)
                editor.apply()
                editor.apply()
            }
        }
    }

    // ------------------------------------------------------------------------
    override fun OnOperationComplete(_operation: eOperation)
    {
        // Reads the field, not the parameter. The type of operation decides where the new method
        // comes from. The stored hash is then cleared, since the passcode was just set or reset.
        eLog.DEBUG(TAG, "[OnOperationComplete]")
        // set current auth method
        if(operation is eOperationAuthorizationForgot) currentMethod = (operation as eOperationAuthorizationForgot).AuthorizationType()
        else if(operation is eOperationAuthorizationSetup) currentMethod = (operation as eOperationAuthorizationSetup).AuthorizationType()
        // clear saved passcode hash
        PasscodeHashSavedClear()
        // drop operation
        operation = null
    }

    // Only drops the operation; currentMethod and any stored hash stay unchanged.
    override fun OnOperationFail(_operation: eOperation)
    {
        eLog.DEBUG(TAG, "[OnOperationFail]")
        // drop operation
        operation = null
    }

    // Registers for app events and hooks key reinitialization on the crypto manager created in
    // init.
    fun Init()
    {
        // Hears the application settings update (303) for good: Done also runs at each account unload, and no Init follows it.
        eEventRouter.Register(this)
        // On key reinit, the stored hash is cleared only if biometrics are enabled and a
        // ciphertext exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // on key reinit
            cryptoManager?.SetOnKeyReInitListener(object:eCryptoManager.eCryptoManagerKeyReInitListener
            {
                override fun OnKeyReInit()
                {
                    eLog.DEBUG(TAG, "[OnKeyReInit]")
                    // clear saved passcode hash
                    if(eCore.Get().SettingsControl().settingsApplication.useBiometric && passcodeHashEncrypted != null)
                        PasscodeHashSavedClear()
                }
            })
        }
    }

    // Resets in-memory state only. The preference entries remain and can be reloaded by
    // OnPersonalInfoUpdate.
    fun Done()
    {
        // operation
        if(operation != null)
        {
            // The operation field itself is not set to null here.
            operation?.Stop()    // stop operation if any
        }
        // dialog
        isDialogShown = false
        // auth
        isAuthorized = false
        currentMethod = eAuthType.UNDEFINED
        // passcode current (BIO)
        passcodeHash = null
        // store passcode (BIO)
        passcodeHashEncrypted = null
        passcodeHashDT = 0
        // biometric
        isAuthRequestedByBio = false
    }

    // ------------------------------------------------------------------------
    fun ForgotStart():Boolean
    {
        // Only one operation may run; a second start returns false.
        if(HasOperation()) return false

        if(!eCore.Get().AccountControl().RestoreInfo().IsAvailable()) return false

        // IsAvailable is checked first, but the !! still throws if the question or email is null.
        operation = eOperationAuthorizationForgot(this,
            eCore.Get().AccountControl().RestoreInfo().SecretQuestion()!!,
            eCore.Get().AccountControl().RestoreInfo().Email()!!)
        // When Start fails, Stop is called and false is returned; the operation field is not set
        // to null here.
        if(!operation!!.Start())
        {
            operation!!.Stop()
            return false
        }

        return true
    }

    // Same flow as ForgotStart, with no restore-info requirement.
    fun SetupStart():Boolean
    {
        if(HasOperation()) return false

        operation = eOperationAuthorizationSetup(this)
        if(!operation!!.Start())
        {
            operation!!.Stop()
            return false
        }

        return true
    }

    // ------------------------------------------------------------------------
    fun AuthReq(_value:String):Boolean
    {
        // Sends the typed value with the current method code; the outcome arrives later as ack
        // event 1501.
        val jniEvent = eJNIEventAuthReq(currentMethod.ToValue(), _value, false)
        if(!eCore.EventSend(jniEvent))
        {
            eLog.ERROR(TAG, "[AuthReq] failed")
            return false
        }
        // The flag is cleared only after a successful send, so a rejection of this manual request
        // leaves the stored hash intact.
        isAuthRequestedByBio = false
        return true
    }

    // request from BIO
    @RequiresApi(Build.VERSION_CODES.M)
    fun AuthReq(_cryptoObject: BiometricPrompt.CryptoObject?):Boolean
    {
        // DT 0 counts as obsolete, because 0 < now - 30 days; with nothing stored this clears and
        // returns false before any other check.
        eLog.DEBUG(TAG, "[AuthReq][BIO]")

        // check is passcode hash obsolete
        if(passcodeHashDT < (System.currentTimeMillis() - TIME_1MONTH))
        {
            eLog.DEBUG(TAG, "[AuthReq][BIO] passcode obsolete")
            PasscodeHashSavedClear()
            return false
        }


        // Preferences are per account, so there is nothing to read without a current account GUID.
        if(eCore.Get().AccountsCtrl().CurrentAccountGuid() == null) return false

        //get instance of XML Preference from memory
        val mSharedPreferences = eApplication.Instance().getSharedPreferences(
            eCore.Get().AccountsCtrl().CurrentAccountGuid(), Context.MODE_PRIVATE)
        if (mSharedPreferences != null)
        {
            // get passcode hash
            val encodedString = mSharedPreferences.getString("store_key", null)
            // Without stored ciphertext, no event is sent and false is returned.
            if(encodedString != null)
            {
                // Without a cipher, any passcodeHash already in memory is reused. If there is
                // none, no event is sent and false is returned.
                if(_cryptoObject != null && _cryptoObject.cipher != null)
                {
                    // decrypt passcode hash
                    passcodeHash = cryptoManager?.Decrypt(Base64.decode(encodedString, Base64.DEFAULT), _cryptoObject.cipher!!)
                }

                // authorize with the stored passcode hash
                if(passcodeHash != null)
                {
                    val jniEvent = eJNIEventAuthFromStore(passcodeHash!!)
                    if (!eCore.EventSend(jniEvent))
                    {
                        eLog.ERROR(TAG, "[AuthReq][BIO] failed")
                        return false
                    }
                }
                else return false

                // Set after the send succeeds, so a rejecting ack (1501) wipes the stored hash.
                isAuthRequestedByBio = true
                return true
            }
        }

        return false
    }

    // ------------------------------------------------------------------------
    fun DialogShown(_isShown:Boolean)
    {
        isDialogShown = _isShown
    }

    // ------------------------------------------------------------------------
    override fun OnEvent(_event: eEvent)
    {
        // application settings update
        if(_event.ID() == 303) OnEventApplicationSettingsUpdate()
    }

    // Runs on event 303, which this object receives after Init registers it.
    private fun OnEventApplicationSettingsUpdate()
    {
        // clear passcodeHash if BIO is disabled
        if(!eCore.Get().SettingsControl().settingsApplication.useBiometric) PasscodeHashSavedClear()
    }

    // ------------------------------------------------------------------------
    fun OnJNIEventHandle(_event: eJNIEvent)
    {
        // Each event goes first to the running operation, then to the request control, and finally
        // to the handlers below; all three see every event.
        if(operation != null) operation!!.OnJNIEventHandle(_event)

        // requests
        authRequestControl.OnJNIEventHandle(_event)

        // handle
        when(_event.type)
        {
            // 1207 reloads stored data, 1501 is the auth ack, 1504 and 1503 change the method, and
            // 1510 delivers the passcode hash.
            1207 -> OnPersonalInfoUpdate()
            1501 -> OnAuthReqAck(_event.Cast<eJNIEventAuthReqAck>())
            1504 -> OnAuthMethodUpdate(_event.Cast<eJNIEventAuthMethodUpdate>())
            1503 -> OnAuthMethodCurrentUpdate(_event.Cast<eJNIEventAuthMethodCurrentUpdate>())
            1510 -> OnAuthPasscodeToStore(_event.Cast<eJNIEventAuthPasscodeToStore>())
            else -> {}
        }
    }

    // ------------------------------------------------------------------------
    private fun OnAuthReqAck(_ack: eJNIEventAuthReqAck)
    {
        eLog.DEBUG(TAG, "[OnAuthReqAck] success/${_ack.isAuthorized}, isAuthRequestedByBio/$isAuthRequestedByBio")

        // The previous value is sent along so listeners can tell a new authorization from a
        // repeated one.
        val prevAuthorization = isAuthorized
        isAuthorized = _ack.isAuthorized
        eEventRouter.Send(eEventAuthorizationUpdate(isAuthorized, prevAuthorization, eBruteForceResult.FromValue(_ack.errorCode), _ack.nextTryAvailableDT))

        // validate future emulations of auth req
        if(IsAuthorized()) authRequestControl.IsAuthRequired(false)
        else if(!_ack.droppedByServer && isAuthRequestedByBio)
        {
            // Reached only when a biometric request was rejected and not dropped by the server.
            // The stored hash is wiped so it is not offered again, and the user is notified.
            eLog.DEBUG(TAG, "[OnAuthReqAck]")
            // clear
            PasscodeHashSavedClear()
            // show to user
            eEventRouter.Send(eEventAuthorizationByBioFailed())
        }
    }

    // Overwrites the method unconditionally, without checking authorization.
    private fun OnAuthMethodCurrentUpdate(_update: eJNIEventAuthMethodCurrentUpdate)
    {
        eLog.DEBUG(TAG, "[OnAuthMethodCurrentUpdate] ")
        currentMethod = eAuthType.FromValue(_update.method)
    }

    private fun OnAuthMethodUpdate(_update: eJNIEventAuthMethodUpdate)
    {
        eLog.DEBUG(TAG, "[OnAuthMethodUpdate] isAuthorized/$isAuthorized, result/${_update.result}, method/${_update.method}")

        // Ignored unless the change succeeded and the account is authorized.
        if(!_update.result || !isAuthorized)
        {
            eLog.ERROR(TAG, "[OnAuthMethodUpdate] failed ")
            return
        }

        // A different method sends the "Set" events, and the same method sends the "Update"
        // events. Example: current PIN, update reports CUSTOM_ALPHANUMERIC_CODE, so the
        // password-set event and notification are sent.
        if(currentMethod != eAuthType.FromValue(_update.method))
        {
            currentMethod = eAuthType.FromValue(_update.method)
            // Every method other than CUSTOM_ALPHANUMERIC_CODE is reported as a PIN.
            if(currentMethod == eAuthType.CUSTOM_ALPHANUMERIC_CODE)
            {
                eEventRouter.Send(eEventAuthorizationPasswordSet())
                eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemPasswordSet())
            }
            else
            {
                eEventRouter.Send(eEventAuthorizationPINSet())
                eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemPINSet())
            }
        }
        else
        {
            if(currentMethod == eAuthType.CUSTOM_ALPHANUMERIC_CODE)
            {
                eEventRouter.Send(eEventAuthorizationPasswordUpdate())
                eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemPasswordUpdate())
            }
            else
            {
                eEventRouter.Send(eEventAuthorizationPINUpdate())
                eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemPINUpdate())
            }
        }
    }

    // The plaintext hash is kept in memory for PasscodeStore to encrypt, and is cleared by Done or
    // PasscodeHashSavedClear.
    private fun OnAuthPasscodeToStore(_store: eJNIEventAuthPasscodeToStore)
    {
        passcodeHash = _store.passcodeHash // save current passcode
    }

    // Runs on event 1207 and reloads the stored ciphertext from the current account's preferences
    // file on the UI thread.
    private fun OnPersonalInfoUpdate()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return

        eUtilsUiThread.Post {
            eLog.DEBUG(TAG, "[OnPersonalInfoUpdate] read data from store")

            // Replaces the crypto manager with a fresh instance each time.
            cryptoManager = eCryptoManager()

            // read data from store
            if(eCore.Get().AccountsCtrl().CurrentAccountGuid() == null) return@Post
            //get instance of XML Preference from memory
            val sharedPreferences = eApplication.Instance().getSharedPreferences(
                eCore.Get().AccountsCtrl().CurrentAccountGuid(), Context.MODE_PRIVATE)
            // store passcode (BIO)
            passcodeHashEncrypted = sharedPreferences.getString("store_key", null)
            passcodeHashDT = sharedPreferences.getLong("store_dt", 0)
            // Any decrypted hash is dropped; a new biometric decrypt is needed to get it again.
            passcodeHash = null
            // Same age and future-date check as init.
            if((passcodeHashDT != 0.toLong() && passcodeHashDT < (System.currentTimeMillis() - TIME_1MONTH)) ||
                passcodeHashDT >= System.currentTimeMillis()) eUtilsUiThread.Post { PasscodeHashSavedClear() }
        }
    }

    // ------------------------------------------------------------------------

    // BIO
    @RequiresApi(Build.VERSION_CODES.M)
    fun IsBIOAuthPossible(_onlySettings:Boolean = false):Boolean
    {
        // Checks run in order: hardware, cipher, then (unless _onlySettings) the setting, the
        // stored ciphertext and its age. Failing hardware, cipher or age also clears the stored
        // hash.
        eLog.DEBUG(TAG, "[IsBIOAuthPossible] _onlySettings/$_onlySettings")

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false

        // check the HW
        val biometricManager = BiometricManager.from(eApplication.Instance())
        // Only strong biometrics count; anything other than BIOMETRIC_SUCCESS means not possible.
        if(biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS)
        {
            eLog.DEBUG(TAG, "[IsBIOAuthPossible] no HW")
            PasscodeHashSavedClear()
            return false
        }

        // check the crypto object
        if(cryptoManager?.CipherForEncryption("store_key") == null)
        {
            // A null encryption cipher means the key cannot be used, so the stored hash is
            // discarded.
            eLog.DEBUG(TAG, "[IsBIOAuthPossible] no crypto object")
            PasscodeHashSavedClear()
            return false
        }

        // only device capabilities requested
        if(_onlySettings) return true

        // from settings??
        if(!eCore.Get().SettingsControl().settingsApplication.useBiometric) return false

        // has saved hash??
        if(passcodeHashEncrypted == null)
        {
            // This check runs before the age check, so with DT 0 and no ciphertext it returns
            // false without clearing.
            eLog.DEBUG(TAG, "[IsBIOAuthPossible][BIO] passcode empty")
            return false
        }

        // check is passcode hash obsolete
        if(passcodeHashDT < (System.currentTimeMillis() - TIME_1MONTH))
        {
            eLog.DEBUG(TAG, "[IsBIOAuthPossible][BIO] passcode obsolete")
            PasscodeHashSavedClear()
            return false
        }

        eLog.DEBUG(TAG, "[IsBIOAuthPossible] possible")
        return true
    }

    // Returns null when there is no account or no saved IV, without clearing; it clears only when
    // the cipher cannot be built.
    @RequiresApi(Build.VERSION_CODES.M)
    fun CryptoDecryptor():Cipher?
    {
        var decryptor:Cipher? = null
        if(eCore.Get().AccountsCtrl().CurrentAccountGuid() != null)
        {
            // get IV data
            val sharedPreferences = eApplication.Instance().getSharedPreferences(
                eCore.Get().AccountsCtrl().CurrentAccountGuid(), Context.MODE_PRIVATE)
            val encodedString = sharedPreferences.getString("store_iv", null)
            if(encodedString != null)
            {
                val decryptionInitializationVector = Base64.decode(encodedString, Base64.DEFAULT)
                if(decryptionInitializationVector != null)
                {
                    // Uses the same "store_key" alias as CryptoEncryptor, with the IV saved by
                    // PasscodeStore.
                    decryptor = cryptoManager?.CipherForDecryption("store_key", decryptionInitializationVector)
                    // problems with cipher
                    if(decryptor == null) PasscodeHashSavedClear()
                }
            }
        }
        return decryptor
    }

    // Builds the cipher for the prompt whose CryptoObject is later passed to PasscodeStore; a null
    // result clears the stored hash.
    @RequiresApi(Build.VERSION_CODES.M)
    fun CryptoEncryptor():Cipher?
    {
        var encryptor:Cipher? = cryptoManager?.CipherForEncryption("store_key")
        // problems with cipher
        if(encryptor == null) PasscodeHashSavedClear()
        return encryptor
    }

    // ------------------------------------------------------------------------
    fun IsAuthRequestedByBio(_requested:Boolean)    { this.isAuthRequestedByBio = _requested }
    fun IsAuthorized():Boolean                      { return isAuthorized }
    fun CurrentMethod():eAuthType                   { return currentMethod }
    fun HasOperation():Boolean                      { return operation != null }
    // Throws when there is no operation; check HasOperation first.
    fun Operation():eOperation                      { return operation!! }
    fun IsPasscodeHashEncryptedExist():Boolean      { return passcodeHashEncrypted != null }
    fun IsDialogShown():Boolean                     { return isDialogShown }
    fun PasscodeHash():String?                      { return passcodeHash }
    fun RequestControl():eAuthRequestControl        { return authRequestControl }
}
