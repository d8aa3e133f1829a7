/*
 * Shows the account-removal confirmation screen, where the user must choose between keeping or
 * deleting the virtual phone number before the delete button becomes usable. OnCreateView inflates
 * the layout. OnViewCreated looks up the views, shows the number taken from the view model and
 * wires the two option panels. OnLocalizationUpdated fills in every caption, and its title also
 * embeds the same number. Picking a panel highlights it, resets the other, enables the button and
 * replaces the button's click listener, so a press runs only the view-model action for the last
 * chosen panel and then closes the activity.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.view_models.settings.account.eViewModelSettingsAccountRemoveVirtualPhoneNumber

class aSettingsAccountRemoveVirtualPhoneNumber :
    eActivity<eViewModelSettingsAccountRemoveVirtualPhoneNumber>(eViewModelSettingsAccountRemoveVirtualPhoneNumber::class.java) {
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    companion object {
        @JvmStatic
        public fun Start(_context : Context) {
            _context.startActivity(Intent(_context, aSettingsAccountRemoveVirtualPhoneNumber::class.java))
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private var title : TextView? = null
    private var subTitle : TextView? = null
    private var vpn : TextView? = null

    /**
     * Panel for the keep option; its background marks it as selected or unselected.
     */
    private var vpnKeepLayout : ConstraintLayout? = null
    private var vpnKeepTitle : TextView? = null
    private var vpnKeepComment : TextView? = null

    /**
     * Panel for the delete option, toggled against the keep panel so only one looks selected at a
     * time.
     */
    private var vpnDeleteLayout : ConstraintLayout? = null
    private var vpnDeleteTitle : TextView? = null
    private var vpnDeleteComment : TextView? = null

    /**
     * Stays disabled until one of the two panels is tapped.
     */
    private var delete : Button? = null

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected override fun OnCreateView(bundle : Bundle?, _container : ViewGroup, _layoutInflater : LayoutInflater) : View {
        // Feature flags are adjusted before the layout is inflated; eActivity interprets the
        // numeric values.
        this.FeaturesAdd(2)
        this.FeaturesRemove(4)
        this.FeaturesRemove(128)

        // attachToRoot is false, so the returned view is not yet added to _container and is left
        // for the caller to place.
        return _layoutInflater.inflate(R.layout.activity_settings_account_remove_virtual_phone_number, _container, false)

    }
    protected override fun OnViewCreated(bundle : Bundle?, _contentView : View) {
        // The base setup runs before any of this screen's views are looked up.
        super.OnViewCreated(bundle, _contentView)

        // findViewById returns null for an id that is not in the inflated layout, which leaves
        // that field null.
        this.title = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_title)
        this.subTitle = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_sub_title)

        this.vpn = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_vpn)

        this.vpnKeepLayout = this.findViewById<ConstraintLayout>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_keep)
        this.vpnKeepTitle = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_keep_title)
        this.vpnKeepComment = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_keep_comment)

        this.vpnDeleteLayout = this.findViewById<ConstraintLayout>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_delete)
        this.vpnDeleteTitle = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_delete_title)
        this.vpnDeleteComment = this.findViewById<TextView>(R.id.activity_settings_account_remove_virtual_phone_number_vpn_delete_comment)

        this.delete = this.findViewById<Button>(R.id.activity_settings_account_remove_virtual_phone_number_delete)

        // The number is set once here and is not refreshed if the view model's value changes
        // later.
        this.vpn?.text = this.GetViewModel().PhoneNumber()
        // With no option chosen the button cannot fire, so neither removal action can run without
        // an explicit choice.
        this.delete?.isEnabled = false

        this.vpnKeepLayout?.setOnClickListener{ _view: View ->
            this.vpnKeepLayout!!.setBackgroundResource(R.drawable.billing_plan_background_current)
            // Resetting the other panel's background keeps exactly one panel highlighted after
            // each tap.
            this.vpnDeleteLayout?.setBackgroundResource(R.drawable.billing_plan_background)

            this.delete?.isEnabled = true
            // Each tap installs a new listener in place of the old one. For example, tapping keep
            // and then delete leaves the button calling only RemoveAccountAndDeleteVpn.
            this.delete?.setOnClickListener { _view : View ->
                this.GetViewModel().RemoveAccountAndKeepVpn()
                // The activity closes right after the view-model call returns, without waiting for
                // any outcome of the removal.
                this.finish()
            }
        }

        // Mirrors the keep handler, with the highlight reversed and the delete action bound to the
        // button.
        this.vpnDeleteLayout?.setOnClickListener { _view: View ->
            this.vpnKeepLayout?.setBackgroundResource(R.drawable.billing_plan_background)
            this.vpnDeleteLayout!!.setBackgroundResource(R.drawable.billing_plan_background_current)

            this.delete?.isEnabled = true
            this.delete?.setOnClickListener { _view : View ->
                this.GetViewModel().RemoveAccountAndDeleteVpn()
                this.finish()
            }
        }
    }

    protected override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()

        // Sets the action bar caption through the base class.
        this.SetTitle(eLocalizationControl.Get("settings_account_remove_vpn_caption"))

        // The localized template receives the phone number as its only format argument; if the
        // template has no placeholder, the number is simply not shown.
        this.title?.text = String.format(eLocalizationControl.Get("settings_account_remove_vpn_title"), this.GetViewModel().PhoneNumber())
        this.subTitle?.text = eLocalizationControl.Get("settings_account_remove_vpn_sub_title")

        this.vpnKeepTitle?.text = eLocalizationControl.Get("settings_account_remove_vpn_keep_title")
        this.vpnKeepComment?.text = eLocalizationControl.Get("settings_account_remove_vpn_keep_comment")

        this.vpnDeleteTitle?.text = eLocalizationControl.Get("settings_account_remove_vpn_delete_title")
        this.vpnDeleteComment?.text = eLocalizationControl.Get("settings_account_remove_vpn_delete_comment")

        // The button's caption is localized here, while its enabled state is managed only by the
        // panel taps.
        this.delete?.text = eLocalizationControl.Get("settings_account_remove_vpn_delete")
    }
}
