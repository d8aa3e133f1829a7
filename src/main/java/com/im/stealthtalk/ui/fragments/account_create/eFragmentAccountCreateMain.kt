/*
 * Runs the phone-number step of account creation: the user picks a country, types a number that is
 * reformatted while typing, and the number is sent to the view model for registration. A country
 * can come from the SIM on first display, from the countries screen as a fragment result, or from
 * the view model's observed country. The SIM country and the observed country are both applied
 * through CountryISOCodeApply, which sets the shown name, the dial code and the formatter, while a
 * picked country is handed to the view model. The Next button disables the UI and starts
 * registration, and the view model's state, processing flag and retry time re-enable it or show an
 * error. A file picker starts backup restore, and a separate button opens the virtual-number
 * activity.
 */
package com.im.stealthtalk.ui.fragments.account_create

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.google.android.material.button.MaterialButton
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecords
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserRegistrationResult
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.account_create.aAccountCreateVirtualPhoneNumber
import com.im.stealthtalk.ui.activities.backup.aAccountBackupRestore
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.view_models.account_create.eViewModelFragmentAccountCreateMain
import com.im.stealthtalk.ui.view_models.account_create.eViewModelFragmentAccountCreateMain.eState
import java.util.Locale

/**
 * Binds to eViewModelFragmentAccountCreateMain, which every handler here reaches through
 * GetViewModel().
 */
class eFragmentAccountCreateMain :
    eFragment<Any, eViewModelFragmentAccountCreateMain>(
        null,
        eViewModelFragmentAccountCreateMain::class.java
    ) {

    companion object {
        /**
         * Used both as the fragment-result key listened for in onViewCreated and as the key
         * OnCountrySelected checks; the bundle carries the ISO code under COUNTRY_ISO.
         */
        const val COUNTRY_CODE = "country_code"
        const val COUNTRY_ISO = "country_iso"
        const val COUNTRY_NAME = "country_name"
    }

    private var countryNameView: TextView? = null
    private var countryCodeView: TextView? = null
    private var countryButton: ConstraintLayout? = null
    private var phoneNumberView: EditText? = null
    private var nextButton: MaterialButton? = null
    private var virtualNumberButton: MaterialButton? = null
    private var restoreBackupButton: MaterialButton? = null
    private var errorViewLayout: FrameLayout? = null
    private var errorView: TextView? = null
    /**
     * Stays null until a country is applied; while it is null the text watcher leaves typed input
     * unformatted.
     */
    private var formatter: AsYouTypeFormatter? = null
    /**
     * Null until a country has been applied; being a fragment field, it outlives view recreation,
     * so the SIM default is only used when nothing was chosen before.
     */
    private var selectedCountryISO: String? = null
    private var virtualNumberIcon: TextView? = null

    /**
     * Cached copy of the view model's flag, so that UiEnabled(true) restores the virtual-number
     * button to the last reported visibility; it starts as true.
     */
    private var isVirtualPhoneNumberPossible = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_registration_phone_number, container, false)
        countryNameView = rootView.findViewById(R.id.registration_phone_number_country_name)
        countryCodeView = rootView.findViewById(R.id.registration_phone_number_country_code)
        errorView = rootView.findViewById(R.id.registration_phone_number_error)
        errorViewLayout = rootView.findViewById(R.id.registration_phone_number_error_layout)
        phoneNumberView = rootView.findViewById(R.id.registration_phone_number_phone)
        countryButton = rootView.findViewById(R.id.registration_phone_number_country)
        virtualNumberIcon = rootView.findViewById(R.id.registration_phone_number_virtual_number_icon)
        nextButton = rootView.findViewById(R.id.registration_phone_number_next_button)
        virtualNumberButton = rootView.findViewById(R.id.registration_phone_number_virtual_number)
        restoreBackupButton = rootView.findViewById(R.id.registration_phone_number_restore_backup)
        return rootView
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[onViewCreated]")
        super.onViewCreated(rootView, savedInstanceState)

        // Registered here so the country picked on the screen opened by countrySelectorStart comes
        // back to OnCountrySelected.
        setFragmentResultListener(COUNTRY_CODE) { _key, bundle ->
            OnCountrySelected(_key, bundle)
        }
        countryCodeView?.setOnClickListener(countrySelectorStart)
        countryButton?.setOnClickListener(countrySelectorStart)
        // The limit counts every character in the field, including the separators the formatter
        // inserts, not just digits.
        phoneNumberView?.filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(15)
        )
        phoneNumberView?.addTextChangedListener(ePhoneNumberChangeListener())
        nextButton?.setOnClickListener {
            errorViewLayout?.let {
                TransitionManager.beginDelayedTransition(
                    it,
                    Slide(Gravity.TOP)
                )
            }
            // The old error is hidden with a slide animation before a new attempt; the UI stays
            // disabled until a processing or state update enables it again.
            errorView?.visibility = View.GONE
            UiEnabled(false)
            GetViewModel().RegisterPhoneNumber(
                "${countryCodeView?.text}",
                "${phoneNumberView?.text}",
                selectedCountryISO
            )
        }
        restoreBackupButton?.setOnClickListener {
            eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[onViewCreated] restoreBackupButton")
            // Any file type can be chosen; the result is handled by backupPickFile.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            backupPickFile.launch(intent)
        }
        virtualNumberButton?.setOnClickListener {
            eUtilsKeyboard.Hide(phoneNumberView)
            startActivity(
                Intent(context, aAccountCreateVirtualPhoneNumber::class.java)
            )
        }

        UiEnabled(true)

        // The SIM country (for example "de" becomes "DE") is only a default when nothing is
        // selected yet; with no SIM the string is empty and nothing is applied.
        if (selectedCountryISO == null) {
            val countryISOCode: String =
                eUtilsAppServices.TelephonyManager().simCountryIso.uppercase(Locale.ROOT)
            if (countryISOCode.isNotEmpty()) CountryISOCodeApply(countryISOCode)
        }

        // setup observers
        val viewModel = GetViewModel()
        // Every observer is attached before Init() so that values the view model publishes during
        // Init reach this view.
        viewModel.ObserveState(viewLifecycleOwner, ::OnStateUpdate)
        viewModel.ObserveCountry(viewLifecycleOwner, ::OnCountryUpdate)
        viewModel.ObserveProcessingState(viewLifecycleOwner, ::OnProcessingStateUpdate)
        viewModel.ObserveNextTryAvailableDT(viewLifecycleOwner, ::OnNextTryAvailableDTUpdate)
        viewModel.ObservePhoneNumber(viewLifecycleOwner, ::OnPhoneNumberUpdate)
        viewModel.ObserveVirtualPhoneNumberRegistrationPossible(
            viewLifecycleOwner,
            ::OnVirtualPhoneNumberPossible
        )
        viewModel.ObservePhoneNumberIsVirtual(viewLifecycleOwner, ::OnPhoneNumberIsVirtual)
        viewModel.Init()
        // The country shown (the SIM's default or a kept selection) is the create operation's too.
        selectedCountryISO?.let { viewModel.CountryISOCodeApply(it) }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the form when coming back from the virtual-number or backup-restore activity;
        // OnBackupFileCaptured disables it before leaving.
        UiEnabled(true)
    }

    /**
     * Enabling also moves the cursor to the end of the number and opens the keyboard; disabling
     * hides the virtual-number and restore buttons so no second action starts meanwhile.
     */
    private fun UiEnabled(on: Boolean) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[UiEnabled] _on/${on}")
        if (on) {
            nextButton?.isEnabled = true
            phoneNumberView?.let {
                it.isEnabled = true
                it.setSelection(it.text.length)
                eUtilsKeyboard.Show(it)
            }
            virtualNumberButton?.visibility =
                if (isVirtualPhoneNumberPossible) View.VISIBLE else View.GONE
            restoreBackupButton?.visibility = View.VISIBLE
        } else {
            nextButton?.isEnabled = false
            phoneNumberView?.isEnabled = false
            virtualNumberButton?.visibility = View.GONE
            restoreBackupButton?.visibility = View.GONE
        }
    }

    /**
     * Every state first re-enables the UI; each failure case sets the error text and then falls
     * through to the slide-in below, COMPLETE only hides the keyboard, and any other state returns
     * with the error left hidden.
     */
    private fun OnStateUpdate(state: eState) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnStateUpdate] _state/${state}")
        UiEnabled(true)
        when (state) {
            eState.FAIL_UI_COUNTRY_NOT_SELECTED -> {
                errorView?.text = eLocalizationControl.Get("aregistration_coutry_not_selected")
            }
            eState.FAIL_UI_PHONE_NUMBER_INVALID -> {
                errorView?.text = eLocalizationControl.Get("aregistration_phone_number_error")
            }

            eState.FAIL_UI_PHONE_NUMBER_ALREADY_REGISTERED -> {
                errorView?.text = eLocalizationControl.Get("aregistration_phone_number_error_already_registered")
            }

            eState.FAIL_PHONE_REGISTER_BLOCKED_DEVICE -> {
                errorView?.text = eUserRegistrationResult.BLOCKED_DEVICE.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_BLOCKED_BY_BILLING -> {
                errorView?.text = eLocalizationControl.Get("error_register_phone_number_blocked_by_billing")
            }

            eState.FAIL_PHONE_REGISTER_IN_QUEUE -> {
                errorView?.text = eUserRegistrationResult.IN_QUEUE.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_LIMIT_REACHED -> {
                errorView?.text = eUserRegistrationResult.LIMIT_REACHED.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_CANT_SEND_APPROVE_CODE -> {
                errorView?.text = eUserRegistrationResult.CANT_SEND_APPROVE_CODE.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_BRUTE_FORCE -> {
                // Reuses the retry-time text builder with the view model's blocked-until value,
                // then the error is revealed like the other failures.
                OnNextTryAvailableDTUpdate(GetViewModel().BruteForceDT())
            }

            eState.FAIL_PHONE_REGISTER_EMPTY_AVAILABLE_2FA -> {
                errorView?.text = eUserRegistrationResult.EMPTY_AVAILABLE_2FA.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_CANT_CHECK_VIRTUAL_PHONE_NUMBER -> {
                errorView?.text = eUserRegistrationResult.CANT_CHECK_VIRTUAL_PHONE_NUMBER.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_INVALID_VIRTUAL_PHONE_NUMBER -> {
                errorView?.text = eUserRegistrationResult.INVALID_VIRTUAL_PHONE_NUMBER.Lcz()
            }

            eState.FAIL_PHONE_REGISTER_EXPIRED_VIRTUAL_PHONE_NUMBER -> {
                errorView?.text = eUserRegistrationResult.EXPIRED_VIRTUAL_PHONE_NUMBER.Lcz()
            }

            eState.COMPLETE -> {
                eUtilsKeyboard.Hide(phoneNumberView)
                return
            }

            else -> return
        }
        errorViewLayout?.let {
            TransitionManager.beginDelayedTransition(
                it,
                Slide(Gravity.TOP)
            )
        }
        errorView?.visibility = View.VISIBLE
    }

    private fun OnVirtualPhoneNumberPossible(on: Boolean) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnVirtualPhoneNumberPossible] _on/${on}")
        // Stored so later calls to UiEnabled(true) keep the button's visibility in line with this
        // value.
        isVirtualPhoneNumberPossible = on
        virtualNumberButton?.visibility =
            if (on) View.VISIBLE else View.GONE
    }

    private fun OnProcessingStateUpdate(isProcessing: Boolean) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnProcessingStateUpdate] _isProcessing/${isProcessing}")
        // The UI is disabled for as long as the view model reports work in progress.
        UiEnabled(!isProcessing)
    }

    private fun OnNextTryAvailableDTUpdate(nextTryAvailableDT: Long) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnNextTryAvailableDTUpdate] _nextTryAvailableDT/${nextTryAvailableDT}")
        // A positive value is shown as a formatted time inside the localized template; zero or a
        // negative value falls back to a generic message. Only the text changes here; visibility
        // is left to OnStateUpdate.
        errorView?.text = if (nextTryAvailableDT > 0L) {
            String.format(
                eLocalizationControl.Get("error_register_phone_number_brute_force"),
                eTimestamp.DateTimeAntiBruteForce(nextTryAvailableDT)
            )
        } else {
            eLocalizationControl.Get("aregistration_phone_number_error_brute_force")
        }
    }

    private fun OnPhoneNumberUpdate(_phoneNumber: String?) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnPhoneNumberUpdate] _phoneNumber/${_phoneNumber}")
        phoneNumberView?.let {
            // setText runs the text watcher, which reports the text back to the view model and
            // reformats it; the cursor is moved to the end after a 300 ms delay.
            it.setText(_phoneNumber)
            it.postDelayed({
                it.setSelection(it.text.length)
            }, 300)
        }
    }

    private fun OnCountryUpdate(_countryISOCode: String?) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnCountryUpdate] _countryISOCode/${_countryISOCode}")
        CountryISOCodeApply(_countryISOCode)
    }

    private val countrySelectorStart = View.OnClickListener {
        // Opens the countries destination, whose choice comes back under COUNTRY_CODE.
        findNavController().navigate(
            eFragmentAccountCreateMainDirections.actionNavGraphAccountCreatePhoneNumberToCountries()
        )
    }

    internal fun OnCountrySelected(_key: String, bundle: Bundle) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnCountrySelected] _key/${_key}")
        if (_key == COUNTRY_CODE) {
            // The result can arrive before the fragment is resumed, so the ISO code is passed to
            // the view model only once it is resumed; a bundle without COUNTRY_ISO is ignored.
            lifecycleScope.launchWhenResumed {
                bundle.getString(COUNTRY_ISO)?.let { GetViewModel().CountryISOCodeApply(it) }
            }
        }
    }

    /**
     * Reformats the number with the current country's formatter each time the text changes,
     * keeping the dial code out of the field.
     */
    private inner class ePhoneNumberChangeListener() : TextWatcher {
        /**
         * True while this watcher replaces the text itself, because editable.replace calls
         * afterTextChanged again.
         */
        private var selfChange = false
        override fun afterTextChanged(editable: Editable?) {
            // The view model receives every change, both the typed text and the reformatted text
            // from the nested call.
            GetViewModel().PhoneNumberUpdate(editable.toString())
            // Formatting is skipped during the nested call, for an empty field, or when no dial
            // code or formatter is set.
            if (selfChange || editable?.length == 0 || countryCodeView?.text == null || formatter == null) return
            // keep only the digits (and dots) of the input phone number
            val editableNum = editable.toString().replace("[^\\d.]".toRegex(), "")
            // reset formatter state
            formatter?.clear()
            // feed formatter with prefix text
            val prefixFormat = countryCodeView?.text!!.fold(
                "",
                { _, it -> formatter!!.inputDigit(it) }
            )
            // continue feeding the formatter with the phone number digits
            val formatedNumber = editableNum.fold(
                prefixFormat,
                { _, it -> formatter!!.inputDigit(it) }
            )
            // exclude prefix numbers
            val excludePrefix: Int = if (formatedNumber.startsWith(prefixFormat)) {
                // Each fold ignores its accumulator and keeps the formatter's latest output. If
                // the dial code is "+49" and the formatter returns "+49 301234", the prefix "+49"
                // is followed by a space, so 4 characters are cut and the field gets "301234". If
                // the output no longer starts with the prefix, as many characters as the dial code
                // text has are cut instead.
                if (prefixFormat.length == formatedNumber.length || formatedNumber[prefixFormat.length].isDigit())
                    prefixFormat.length
                else
                    prefixFormat.length + 1
            } else
                countryCodeView?.text!!.length
            // replace the text without handling the change made here again
            selfChange = true
            // Replacing through the Editable keeps the field's length filter in force on the
            // formatted text.
            editable?.replace(0, editable.length, formatedNumber.substring(excludePrefix))
            selfChange = false
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * A null or empty code keeps the current country but still re-enables the UI. Otherwise the
     * name is shown in the app's current locale, the dial code comes from eCountryRecords, and a
     * formatter for that region is created; it stays null if PhoneNumberUtil() returns null.
     */
    private fun CountryISOCodeApply(_countryISOCode: String?) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[CountryISOCodeApply] _countryISOCode/${_countryISOCode}")
        if ((_countryISOCode?.length ?: 0) > 0) {
            val country = Locale("", _countryISOCode!!)
            countryNameView?.text = country.getDisplayCountry(eLocalizationControl.LocaleCurrent())
            countryCodeView?.text = eCountryRecords.FindByISOCode(country.country)?.phoneCode
            formatter = eApplication.PhoneNumberUtil()?.getAsYouTypeFormatter(country.country)
            selectedCountryISO = _countryISOCode
        }
        UiEnabled(true)
    }

    /**
     * Created as a property initializer so the launcher is registered while the fragment is being
     * built, before it is started, as registerForActivityResult requires.
     */
    private val backupPickFile: ActivityResultLauncher<Intent> =
        registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
        ) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[backupPickFile] ")
            // A file is used only when the picker returns RESULT_OK with a non-null content URI;
            // cancelling does nothing.
            if (it != null && it.resultCode == Activity.RESULT_OK && it.data?.data != null) {
                OnBackupFileCaptured(it.data!!.data!!)
            }
        }

    private fun OnBackupFileCaptured(uri: Uri) {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnBackupFileCaptured] _uri/${uri}")
        // The view model starts the restore from the URI before the restore activity opens, and
        // the form stays disabled until onResume.
        GetViewModel().BackupRestoreStart(uri)
        startActivity(Intent(requireContext(), aAccountBackupRestore::class.java))
        UiEnabled(false)
    }

    private fun OnPhoneNumberIsVirtual(on: Boolean) {
        virtualNumberIcon?.visibility =
            if (on) View.VISIBLE else View.GONE
    }

    /**
     * Runs only while the view exists. It also resets the error text and replaces the country name
     * and dial code with template strings, whatever country is currently selected.
     */
    override fun OnLocalizationUpdated() {
        eLog.DEBUG("eFragmentRegistrationPhoneNumber", "[OnLocalizationUpdated] ")
        super.OnLocalizationUpdated()
        view?.let {
            v -> 
            v.findViewById<TextView>(R.id.registration_phone_number_subtitle).text =
                eLocalizationControl.Get("aregistration_phone_number_select_country_subtitle")
            nextButton?.text = eLocalizationControl.Get("next")
            errorView?.text = eLocalizationControl.Get("aregistration_phone_number_error")
            countryNameView?.text = eLocalizationControl.Get("aregistration_country_name_template")
            countryCodeView?.text = eLocalizationControl.Get("aregistration_country_code_template")
            virtualNumberIcon?.text = eLocalizationControl.Get("aregistration_phone_number_virtual_phone_number")
            virtualNumberButton?.text = eLocalizationControl.Get("aregistration_phone_number_virtual_phone_number_obtain")
            restoreBackupButton?.text =
                eLocalizationControl.Get("account_create_backup_restore")
        }
    }
}
