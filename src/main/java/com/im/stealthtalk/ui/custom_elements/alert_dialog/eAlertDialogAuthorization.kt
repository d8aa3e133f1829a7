/*
 * Shows an authorization dialog over the lock screen that takes a passcode, or a biometric prompt
 * when AuthControl allows one, and passes each attempt to AuthControl().AuthReq. Results arrive
 * later as router events. While resumed, the dialog hides its spinner on each result and either
 * dismisses on success, possibly offering to store the passcode for biometrics, or shows an error
 * text. It registers with eEventRouter in onResume and unregisters in onPause and onDestroyView.
 * onPause also dismisses it, so the dialog never survives a pause.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.auth_control.enums.eAuthType
import com.im.stealthtalk.api.controls.eBruteForceResult
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.auth.eEventAuthorizationUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.ui.activities.settings.authorization.aAuthorizationForgot
import com.im.stealthtalk.ui.custom_elements.ePasscodeEdit
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsUiThread

import java.util.concurrent.Executors

import javax.crypto.Cipher

/**
 * Acts as its own event listener and passcode listener, so both the router and ePasscodeEdit call
 * back into this instance.
 */
class eAlertDialogAuthorization: eAlertDialogBase(R.id.alert_dialog_authorize), eEventListener, ePasscodeEdit.ePasscodeListener
{
	companion object
	{
		// Read in Init. If arguments exist but lack this key, the default true makes the dialog
		// non-cancelable.
		const val EXTRA_KEY_AUTH_REQUEST_MODAL = "auth_request_modal"
		// Read in OnAuthUpdate to decide whether the offer to store the passcode for biometrics
		// may appear.
		const val EXTRA_KEY_AUTH_REQUEST_ONLY = "auth_request_only"

		private const val LOG_TAG = "eAlertDialogAuthorization"

		// One shared thread serves every biometric prompt.
		private val bioExecutor = Executors.newSingleThreadExecutor()
	}

	// Filled by AuthBodyInit and null until the body is built, which is why every use goes through
	// safe calls.
	private var subTitle: TextView? = null
	private var passcodeEdit: ePasscodeEdit? = null
	private var errorLayout: FrameLayout? = null
	private var error: TextView? = null
	private var progressBar: ProgressBar? = null
	private var useBio: ImageButton? = null
	private var bioLayout: ConstraintLayout? = null

	// Set true only after AuthReq accepts a biometric request, and reset by the OK button. A login
	// that came from biometrics therefore skips the store offer.
	private var isBioUsedForAuth: Boolean = false

	// Init must run before create(), because it sets the body and buttons that create() builds
	// into the dialog.
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
	{
		this.dialogBuilder = AlertDialog.Builder(this.requireContext(), R.style.AppTheme_AlertDialog)
		this.Init()

		val dialog = this.dialogBuilder.create()
		// Dialog buttons exist only once the dialog is shown, so the OK handler is attached here
		// and replaces the builder's null listener.
		dialog.setOnShowListener { _ ->
			// the positive button keeps the dialog open and sends the entered passcode
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener { _ ->
				eTracker.TrackSelectEvent("button_ok")
				this.isBioUsedForAuth = false

				// Only the two custom code types submit through OK. For any other method, pressing
				// OK does nothing.
				if(eCore.Get().AuthControl().CurrentMethod() == eAuthType.CUSTOM_ALPHANUMERIC_CODE
					|| eCore.Get().AuthControl().CurrentMethod() == eAuthType.CUSTOM_NUMERIC_CODE)
				{
					// Empty input is ignored without showing an error.
					if(this.passcodeEdit?.Passcode()?.isNotEmpty() == true)
					{
						this.progressBar?.visibility = View.VISIBLE
						this.ErrorShow(false)

						// A rejected request hides the spinner at once; otherwise an auth update
						// event hides it.
						if(!eCore.Get().AuthControl().AuthReq(this.passcodeEdit?.Passcode()!!))
						{
							this.progressBar?.visibility = View.GONE
						}
					}
				}
			}
		}

		// Outside touches never close the dialog; whether Back cancels it is decided in Init.
		dialog.setCanceledOnTouchOutside(false)
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
		dialog.requestWindowFeature(Window.FEATURE_RIGHT_ICON)

		// show the dialog over the lock screen
		dialog.window?.also { window: Window ->
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		}

		// Without a window the lock-screen flags are not applied; the missing window is only
		// logged.
		if(dialog.window == null)
		{
			eLog.DEBUG(LOG_TAG, "window is empty")
		}

		return dialog
	}

	// Before onCreateDialog has run, this.dialog is null and the block is skipped. It takes effect
	// only when a dialog already exists on attach.
	override fun onAttach(_context: Context)
	{
		super.onAttach(_context)

		this.dialog?.window?.also { window: Window ->
			window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
			window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
			window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		}
	}

	protected override fun Init()
	{
		eLog.DEBUG(LOG_TAG, "[Init]")
		
		if(this.arguments != null)
		{
			// With no arguments at all, isCancelable keeps its default. With arguments, true (also
			// the default when the key is missing) blocks cancelling.
			val bIsModal = this.requireArguments().getBoolean(EXTRA_KEY_AUTH_REQUEST_MODAL, true)
			eLog.DEBUG(LOG_TAG, "[Init] isModal/${bIsModal}")

			this.isCancelable = !bIsModal
		}

		this.DialogBody(this.AuthBodyInit())
		this.PositiveButtonEnable("ok")
		this.NeutralButtonEnable("authorize_restore")
		
		if(eCore.IsInitialized())
		{
			// The account chooser button appears only when eCore is initialized and there are
			// three or more accounts.
			if(eCore.Get().AccountsCtrl().Accounts().size >= 3)
			{
				this.NegativeButtonEnable("accounts_choose_account")
			}
		}
	}
	
	// If the lobby is offline the dialog dismisses itself at once. Otherwise it marks itself shown
	// in AuthControl and starts receiving events.
	override fun onResume()
	{
		eLog.DEBUG(LOG_TAG, "[Init]")

		if(!eCore.Get().LobbyControl().IsOnline())
		{
			this.dismissAllowingStateLoss()
		}
		else
		{
			eCore.Get().AuthControl().DialogShown(true)

			eEventRouter.Register(this)
		}

		super.onResume()
	}

	// Clears the shown flag every time, even when onResume dismissed before setting it.
	override fun onDismiss(_dialog: DialogInterface)
	{
		this.passcodeEdit?.KeyboardHide()

		eCore.Get().AuthControl().DialogShown(false)

		super.onDismiss(_dialog)
	}

	override fun onDestroyView()
	{
		super.onDestroyView()

		eEventRouter.Unregister(this)
	}

	// Opens the account chooser on the activity's fragment manager; the builder's button still
	// closes this dialog after the click.
	protected override fun NegativeButtonEnable(_buttonTextToken: String)
	{
		this.dialogBuilder.setNegativeButton(eLocalizationControl.Get(_buttonTextToken)) { _dialog: DialogInterface, _id: Int ->
			val alert = eAlertDialogAccountChoose()
			alert.show(this.requireActivity().supportFragmentManager, null)
		}
	}
	
	protected override fun PositiveButtonEnable(_buttonTextToken: String)
	{
		// Null listener, because the real OK handler is set in the show listener in
		// onCreateDialog.
		this.dialogBuilder.setPositiveButton(eLocalizationControl.Get(_buttonTextToken), null)
	}
	
	protected fun NeutralButtonEnable(_buttonTextToken: String)
	{
		// Opens the restore screen only when restore info is available; otherwise shows a dialog
		// saying it is not.
		this.dialogBuilder.setNeutralButton(eLocalizationControl.Get(_buttonTextToken)) { _dialog: DialogInterface, _id: Int ->
			if(this.activity != null)
			{
				if(!eCore.Get().AccountControl().RestoreInfo().IsAvailable())
				{
					val dialog = eAlertDialogRestoreInfoNotAvailable()
					dialog.show(this.requireActivity().supportFragmentManager, null)
				}
				else
				{
					this.startActivity(Intent(this.activity, aAuthorizationForgot::class.java))
				}
			}
		}
	}
	
	// Unregistering before dismissing stops events from reaching a dialog that is closing.
	override fun onPause()
	{
		eLog.DEBUG(LOG_TAG, "[onPause] ")

		eEventRouter.Unregister(this)
		this.dismissAllowingStateLoss()

		super.onPause()
	}
	
	override fun OnEvent(_event: eEvent)
	{
		// Events that arrive while the dialog is not resumed are dropped.
		if(this.isResumed)
		{
			when(_event.ID())
			{
				// Event 100 dismisses only when the lobby is offline, 800 is handled as an
				// authorization update, and 854 hides the biometric row.
				100 -> if(!eCore.Get().LobbyControl().IsOnline())
				{
					eLog.DEBUG(LOG_TAG, "[OnEvent] lobby state update - dismiss")
					this.dismiss()
				}
				
				800 -> this.OnAuthUpdate(_event.Cast())
				854 -> this.bioLayout?.visibility = View.GONE
			}
		}
	}
	
	private fun OnAuthUpdate(_event: eEventAuthorizationUpdate)
	{
		eLog.DEBUG(LOG_TAG, "[OnAuthUpdate]")
		
		// Every update hides the spinner, whatever its result.
		this.progressBar?.visibility = View.INVISIBLE
		
		// Success needs both a SUCCESS result in the event and AuthControl reporting authorized.
		if(_event.bruteForceResult == eBruteForceResult.SUCCESS && eCore.Get().AuthControl().IsAuthorized())
		{
			this.passcodeEdit?.isEnabled = false
			
			var bAuthRequestOnly = false
			
			// The flag ends up true when the key is absent or set to false, and false only when
			// the key is true.
			if(this.arguments != null && this.requireArguments().containsKey(EXTRA_KEY_AUTH_REQUEST_ONLY))
			{
				bAuthRequestOnly = !this.requireArguments().getBoolean(EXTRA_KEY_AUTH_REQUEST_ONLY, false)
			}
			else
			{
				bAuthRequestOnly = true
			}
			
			// ask for bio permission store in the prefs
			if( bAuthRequestOnly && !this.isBioUsedForAuth && eCore.Get().AuthControl().IsBIOAuthPossible(true)
				&& eCore.Get().SettingsControl().settingsApplication.useBiometric && !eCore.Get().AuthControl().IsPasscodeHashEncryptedExist())
			{
				eLog.DEBUG(LOG_TAG, "[OnAuthUpdate] show bio request")
				
				// The store request goes on the activity's fragment manager, so dismissing this
				// dialog right after does not remove it.
				if(this.activity != null)
				{
					val dialog = eAlertDialogAuthStoreRequest()
					dialog.show(this.requireActivity().supportFragmentManager, "request_bio_store")
				}
			}
			
			this.dismiss()
		}
		else if(_event.bruteForceResult == eBruteForceResult.FAIL)
		{
			// A positive nextTryAvailableDT is formatted as a date-time into the suspended text.
			// Zero or less gives the plain error.
			if(_event.nextTryAvailableDT > 0)
			{
				this.error?.text = String.format(eLocalizationControl.Get("alert_dialog_authorization_suspended_body"), eTimestamp.DateTimeAntiBruteForce(_event.nextTryAvailableDT))
			}
			else
			{
				this.error?.text = eLocalizationControl.Get("authorize_error")
			}
			
			// ErrorShow(true) also clears the entered passcode.
			this.ErrorShow(true)
		}
		else if(_event.bruteForceResult == eBruteForceResult.FAIL_NOT_ALLOWED)
		{
			// Unlike FAIL, this case always uses the suspended text, whatever the value of
			// nextTryAvailableDT.
			this.error?.text = String.format(eLocalizationControl.Get("alert_dialog_authorization_suspended_body"), eTimestamp.DateTimeAntiBruteForce(_event.nextTryAvailableDT))
			this.ErrorShow(true)
		}
	}
	
	// Inflates with no parent, since the view becomes the AlertDialog body through DialogBody. It
	// also caches the child views used by every other method.
	private fun AuthBodyInit(): View
	{
		val layout = (LayoutInflater.from(this.requireActivity()).inflate(R.layout.alert_dialog_authorization, null)) as ConstraintLayout

		this.subTitle       = layout.findViewById(R.id.alert_dialog_authorization_subtitle)
		this.passcodeEdit   = layout.findViewById(R.id.alert_dialog_authorization_passcode_edit)
		this.errorLayout    = layout.findViewById(R.id.alert_dialog_authorization_error_layout)
		this.error          = layout.findViewById(R.id.alert_dialog_authorization_error)
		this.progressBar    = layout.findViewById(R.id.alert_dialog_authorization_progressbar)
		this.bioLayout      = layout.findViewById(R.id.alert_dialog_authorization_bio_layout)
		this.useBio         = layout.findViewById(R.id.alert_dialog_authorization_use_bio)

		this.subTitle?.text = eLocalizationControl.Get("authorize_caption")
		this.error?.text = eLocalizationControl.Get("authorize_error")
		this.progressBar?.visibility = View.GONE

		// When biometrics are possible, the prompt opens at once and the button reopens it. The
		// opposite flag is passed to ePasscodeEdit.Init as its third argument.
		val bIsBio = eCore.Get().AuthControl().IsBIOAuthPossible()
		if(bIsBio)
		{
			this.bioLayout?.visibility = View.VISIBLE
			this.BiometricPromptShow()
			this.useBio?.setOnClickListener { _-> this.BiometricPromptShow() }
		}
		else
		{
			this.bioLayout?.visibility = View.GONE
		}

		val authType = eCore.Get().AuthControl().CurrentMethod()
		this.passcodeEdit?.Init(
			authType,
			this,
			!bIsBio)
		
		// PIN types center the error text; all other types align it to the start.
		this.error?.gravity = if(authType.IsPin()) Gravity.CENTER_HORIZONTAL else Gravity.START

		return (layout)
	}

	// With no decrypting cipher, the biometric row is hidden and no prompt appears. Otherwise the
	// prompt is posted with a 100 ms delay and bound to the cipher, so a success returns a
	// CryptoObject. If the activity is gone by then, nothing is shown.
	private fun BiometricPromptShow()
	{
		val cryptoDecryptor: Cipher? = eCore.Get().AuthControl().CryptoDecryptor()
		if(cryptoDecryptor == null)
		{
			this.bioLayout?.visibility = View.GONE
			return
		}
		
		eUtilsUiThread.PostDelayed({
			this.activity?.also { activity ->
				val bioPromptInfo = BiometricPrompt.PromptInfo.Builder()
					.setConfirmationRequired(false)
					.setTitle(eLocalizationControl.Get("authorize_title"))
					.setNegativeButtonText(eLocalizationControl.Get("cancel"))
					.build()
				BiometricPrompt(activity, bioExecutor, this.authCallback).authenticate(bioPromptInfo, BiometricPrompt.CryptoObject(cryptoDecryptor))
			}
		}, 100L)
	}

	// BiometricPrompt runs these callbacks on bioExecutor, so each result is posted back through
	// eUtilsUiThread before views are touched. Only errors (which include cancel) and success are
	// handled here.
	private val authCallback = object : BiometricPrompt.AuthenticationCallback()
	{
		override fun onAuthenticationError(errorCode: Int, errString: CharSequence)
		{
			super.onAuthenticationError(errorCode, errString)
			
			eLog.DEBUG(LOG_TAG, "[Callback][onAuthenticationError] error[$errorCode] - $errString")
			eUtilsUiThread.Post { this@eAlertDialogAuthorization.OnBioAuthenticationComplete(false, null) }
		}
		
		
		override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult)
		{
			super.onAuthenticationSucceeded(result)
			
			eLog.DEBUG(LOG_TAG, "[Callback][onAuthenticationSucceeded] success")
			eUtilsUiThread.Post { this@eAlertDialogAuthorization.OnBioAuthenticationComplete(true, result.cryptoObject) }
		}
	}

	// A false result changes nothing. A true one submits the CryptoObject and shows an error if
	// AuthReq rejects it.
	private fun OnBioAuthenticationComplete(_success: Boolean, _crypto: BiometricPrompt.CryptoObject?)
	{
		eLog.DEBUG(LOG_TAG, "[OnBioAuthenticationComplete] _success/${_success}")
		
		if(_success)
		{
			if(!eCore.Get().AuthControl().AuthReq(_crypto))
			{
				this.ErrorShow(true)
			}
			else
			{
				this.isBioUsedForAuth = true

				this.progressBar?.visibility = View.VISIBLE
			}
		}
	}

	// The spinner stays visible only if AuthReq accepted the PIN, until OnAuthUpdate hides it.
	override fun OnPinEnterComplete(_pin: String)
	{
		eLog.DEBUG(LOG_TAG, "[OnPinEnterComplete]")
		
		this.ErrorShow(false)

		this.progressBar?.visibility = if(eCore.Get().AuthControl().AuthReq(_pin))
		{
			View.VISIBLE
		}
		else
		{
			View.GONE
		}
	}
 
	override fun OnPasscodeChanged()
	{
		eLog.DEBUG(LOG_TAG, "[OnPasscodeChanged]")
	}
	
	// The transition runs only when visibility actually changes. An INVISIBLE error counts as
	// neither shown nor hidden, so it is left unchanged. Showing always clears the passcode, even
	// when the error was already visible.
	private fun ErrorShow(_on: Boolean)
	{
		eLog.DEBUG(LOG_TAG, "[ErrorShow] _on/${_on}, visibility/${this.error?.visibility}")
		var showError = if((_on))
		{
			this.error?.visibility == View.GONE
		}
		else
		{
			this.error?.visibility == View.VISIBLE
		}
		
		if(showError)
		{
			eLog.DEBUG(LOG_TAG, "[ErrorShow] show")
			
			this.errorLayout?.also { errorLayout: FrameLayout ->

				TransitionManager.beginDelayedTransition(
					errorLayout, Slide(Gravity.TOP))
			}

			this.error?.visibility =  if((_on))
			{
				View.VISIBLE
			}
			else
			{
				View.GONE
			}
		}
		
		if((_on))
		{
			this.passcodeEdit?.Clean()
		}
	}
}
