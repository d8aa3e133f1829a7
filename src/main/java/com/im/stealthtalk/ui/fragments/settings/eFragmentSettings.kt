/*
 * Builds the application settings screen as a stack of custom rows with fixed ids, keeps those
 * rows in step with the view model and turns row taps into navigation or setting toggles.
 * onCreateView creates the rows, and onViewCreated then subscribes handlers that find rows by id
 * and update their checked state or comment text. OnSettingsItemClick either opens another
 * settings activity or asks the view model to toggle a boolean field, and the new value reaches
 * the row only through its observer. A flag makes sure the authorization dialog opens only after
 * the view model confirms biometrics were switched on.
 */
package com.im.stealthtalk.ui.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.settings_control.enums.eApplicationSettingsFieldType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.settings.aSettingsContactsSources
import com.im.stealthtalk.ui.activities.settings.aSettingsLanguage
import com.im.stealthtalk.ui.custom_elements.eSettingsGroupDivider
import com.im.stealthtalk.ui.custom_elements.eSettingsGroupHeader
import com.im.stealthtalk.ui.custom_elements.eSettingsItem
import com.im.stealthtalk.ui.custom_elements.eSettingsItemBool
import com.im.stealthtalk.ui.custom_elements.eSettingsItemCommented
import com.im.stealthtalk.ui.custom_elements.eSettingsItemDivider
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eUtilsAuthorization
import com.im.stealthtalk.ui.view_models.settings.eViewModelFragmentSettings
import com.im.stealthtalk.utils.eUtilsConst

class eFragmentSettings : eFragment<Any, eViewModelFragmentSettings>(null, eViewModelFragmentSettings::class.java)
{
    companion object
    {
        private const val tag: String = "eFragmentSettings"
    }


    /**
     * Set when a tap on the biometrics row starts from the unchecked state. OnUseBiometricsUpdate
     * clears it the first time the view model then reports biometrics on, so the authorization
     * dialog opens once per switch-on and not on later reports of the same value.
     */
    private var waitUseBiometricsOn: Boolean = false


    override fun onCreateView(_inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View?
    {
        eLog.DEBUG(Companion.tag, "[onCreateView]")

        val view: View = _inflater.inflate(R.layout.fragment_settings, parent, false)
        val container: ViewGroup = view.findViewById(R.id.fragment_settings_container)

        // In enterprise builds the language header and row are never added, so later lookups of
        // settings_language or settings_header_language return null and the ?. calls skip them.
        if (!eUtilsConst.IsEnterprise)
        {
            container.addView(eSettingsGroupHeader(activity, R.id.settings_header_language, "settings_language"))
            // The comment shows the current language with its first character title-cased, for
            // example "english" becomes "English". SetValueString applies the same rule to later
            // updates.
            container.addView(eSettingsItemCommented(activity, R.id.settings_language, R.drawable.ic_settings_language, "settings_app_language", eLocalizationControl.LanguageCurrent().replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }).also { it.setOnClickListener { content: View -> OnSettingsItemClick(content) } })
            container.addView(eSettingsGroupDivider(activity))
        }

        container.addView(eSettingsGroupHeader(activity, R.id.settings_header_communication, "settings_communication"))
        // Each row gets the id that its observer and OnLocalizationUpdated later search for with
        // findViewById, and all tappable rows share OnSettingsItemClick, which branches on that
        // id.
        container.addView(eSettingsItemBool(_inflater.context, R.id.settings_hide_text_in_notification, R.drawable.ic_settings_hide_text_in_notification, "settings_hide_text_in_notification").also { it.setOnClickListener { content: View -> OnSettingsItemClick(content) } })
        container.addView(eSettingsItemDivider(activity))
        container.addView(eSettingsItemBool(_inflater.context, R.id.settings_outgoing_message_sound, R.drawable.ic_settings_outgoing_message_sound, "settings_outgoing_message_sound").also { it.setOnClickListener { content: View -> OnSettingsItemClick(content) } })
        container.addView(eSettingsGroupDivider(activity))

        container.addView(eSettingsGroupHeader(activity, R.id.settings_header_general, "settings_group_header_general"))
        container.addView(eSettingsItemBool(_inflater.context, R.id.settings_disable_autolock, R.drawable.ic_settings_disable_autolock, "settings_disable_screen_autolock").also { it.setOnClickListener { content: View -> OnSettingsItemClick(content) } })
        container.addView(eSettingsItemDivider(activity))
        container.addView(eSettingsItemBool(_inflater.context, R.id.settings_use_biometrics, R.drawable.ic_biometric, "settings_use_biometric").also { it.setOnClickListener { content: View -> OnSettingsItemClick(content) } })
        container.addView(eSettingsItemDivider(activity))
        container.addView(eSettingsItem(activity, R.id.settings_contacts_sources, R.drawable.main_tab_contacts, "settings_contacts_sources").also { it.setOnClickListener { content: View -> OnSettingsItemClick(content) } })

        return view
    }

    override fun onResume()
    {
        super.onResume()
        // Availability is checked again on every resume, not only when the view is created, and
        // the result arrives through OnBiometricsAvailable.
        GetViewModel().ReCheckBiometricAvailability()
    }

    override fun onViewCreated(_view: View, bundle: Bundle?)
    {
        super.onViewCreated(_view, bundle)

        eLog.DEBUG(Companion.tag, "[onViewCreated]")

        GetViewModel().apply()
        {
            ObserveLanguage(viewLifecycleOwner) { OnLanguageUpdate(it) }
            ObserveHideTextInNotification(viewLifecycleOwner) { OnHideTextInNotificationChanged(it) }
            ObserveOutgoingMessageSound(viewLifecycleOwner) { OnOutgoingMessageSoundOnChanged(it) }
            ObserveDisableAutoLock(viewLifecycleOwner) { OnDisableAutoLockUpdate(it) }
            ObserveUseBiometrics(viewLifecycleOwner) { OnUseBiometricsUpdate(it) }
            ObserveBiometricsAvailable(viewLifecycleOwner) { OnBiometricsAvailable(it) }

            // Init is called only after all six observers are registered, so every handler is in
            // place before it runs.
            Init()
        }
    }

    private fun OnLanguageUpdate(_language: String?)
    {
        eLog.DEBUG(Companion.tag, "[OnLanguageUpdate] _language/$_language")
        SetValueString(R.id.settings_language, _language)
    }

    private fun OnHideTextInNotificationChanged(_on: Boolean)
    {
        eLog.DEBUG(Companion.tag, "[OnHideTextInNotificationChanged] _on/$_on")
        SetValueBool(R.id.settings_hide_text_in_notification, _on)
    }

    private fun OnOutgoingMessageSoundOnChanged(_on: Boolean)
    {
        eLog.DEBUG(Companion.tag, "[OnOutgoingMessageSoundOnChanged] _on/$_on")
        SetValueBool(R.id.settings_outgoing_message_sound, _on)
    }

    private fun OnDisableAutoLockUpdate(_on: Boolean)
    {
        eLog.DEBUG(Companion.tag, "[OnDisableAutoLockUpdate] _on/$_on")
        SetValueBool(R.id.settings_disable_autolock, _on)
    }

    private fun OnUseBiometricsUpdate(_on: Boolean)
    {
        eLog.DEBUG(Companion.tag, "[OnUseBiometricsUpdate] _on/$_on")
        SetValueBool(R.id.settings_use_biometrics, _on)

        // Example: a tap on the unchecked row sets the flag, the view model reports true, the flag
        // is cleared and the dialog starts. A report of true without that tap leaves the dialog
        // closed, and a report of false keeps the flag waiting.
        if (_on && waitUseBiometricsOn)
        {
            waitUseBiometricsOn = false
            eUtilsAuthorization.AuthorizationStartDialog(this, false, false)
        }
    }

    private fun OnBiometricsAvailable(_on: Boolean)
    {
        eLog.DEBUG(Companion.tag, "[OnBiometricsAvailable] _on/$_on")
        // The biometrics row is disabled while this reports false. Its checked value is left
        // unchanged.
        view?.findViewById<eSettingsItemBool>(R.id.settings_use_biometrics)?.isEnabled = _on
    }

    private fun OnSettingsItemClick(_item: View)
    {
        when (_item.id)
        {
            R.id.settings_language -> startActivity(Intent(activity, aSettingsLanguage::class.java))
            R.id.settings_contacts_sources -> startActivity(Intent(activity, aSettingsContactsSources::class.java))
            R.id.settings_hide_text_in_notification -> GetViewModel().BooleanFieldToggle(eApplicationSettingsFieldType.HIDE_TEXT_IN_NOTIFICATIONS)
            R.id.settings_outgoing_message_sound -> GetViewModel().BooleanFieldToggle(eApplicationSettingsFieldType.SDS_OUTGOING_SOUND)
            R.id.settings_disable_autolock -> GetViewModel().BooleanFieldToggle(eApplicationSettingsFieldType.AUTO_LOCK_DISABLE)
            // IsChecked is read before the toggle, so it gives the old state. Unchecked sets the
            // flag to true, checked sets it to false, and a missing view or row falls back to
            // true, which leaves the flag false.
            R.id.settings_use_biometrics ->
            {
                // Remember that the user is switching biometrics on, so authorization starts once the change is confirmed
                waitUseBiometricsOn = !(view?.findViewById<eSettingsItemBool>(R.id.settings_use_biometrics)?.IsChecked() ?: true)
                GetViewModel().BooleanFieldToggle(eApplicationSettingsFieldType.USE_BIOMETRICS)
            }
        }
    }

    private fun SetValueBool(_id: Int, _value: Boolean)
    {
        // Does nothing when the view is gone or no row with that id exists.
        view?.findViewById<eSettingsItemBool>(_id)?.CheckUpdate(_value)
    }

    private fun SetValueString(_id: Int, _value: String?)
    {
        // A null value reaches SetComment as null. Otherwise only the first character is
        // title-cased, and an empty string stays empty.
        view?.findViewById<eSettingsItemCommented>(_id)?.SetComment(_value?.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() })
    }

    /**
     * After the base class handles the change, each row refreshes its own text. Rows that were
     * never added, such as the language pair in enterprise builds, are skipped by the null-safe
     * lookups.
     */
    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()

        view?.apply()
        {
            findViewById<eSettingsGroupHeader>(R.id.settings_header_language)?.OnLocalizationUpdated()
            findViewById<eSettingsItemCommented>(R.id.settings_language)?.OnLocalizationUpdated()
            findViewById<eSettingsGroupHeader>(R.id.settings_header_communication)?.OnLocalizationUpdated()
            findViewById<eSettingsItemBool>(R.id.settings_hide_text_in_notification)?.OnLocalizationUpdated()
            findViewById<eSettingsItemBool>(R.id.settings_outgoing_message_sound)?.OnLocalizationUpdated()
            findViewById<eSettingsGroupHeader>(R.id.settings_header_general)?.OnLocalizationUpdated()
            findViewById<eSettingsItemBool>(R.id.settings_disable_autolock)?.OnLocalizationUpdated()
            findViewById<eSettingsItemBool>(R.id.settings_use_biometrics)?.OnLocalizationUpdated()
            findViewById<eSettingsItem>(R.id.settings_contacts_sources)?.OnLocalizationUpdated()
        }
    }
}
