/*
 * Shows one billing plan from eAccountSettings as a RecyclerView row. The init block forwards row
 * clicks and long clicks to the action listener by adapter position. The optional TextViews are
 * looked up once when the holder is built. Bind then fills them with localized captions, the
 * joined price list, the file and call quotas, and the country names of the virtual-number
 * regions.
 */
package com.im.stealthtalk.ui.recyclerviews.items.registration

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.types.eAccountSettings
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecords
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.recycler_view_generic.eViewHolder
import com.im.stealthtalk.ui.recycler_view_generic.listeners.eHolderActionListener
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.utils.eUtilsConst
import java.util.Locale

class eViewHolderVirtualPhoneNumberBillingPlan(_itemView: View, _actionListener: eHolderActionListener)
    :
    eViewHolder<eAccountSettings, eHolderActionListener>(_itemView, _actionListener)
{
    companion object {}

    init {

        _itemView.setOnClickListener {
            // bindingAdapterPosition is NO_POSITION while the holder is not bound to an adapter
            // item (for example during removal), so the listener is only called with a real
            // position.
            if (this@eViewHolderVirtualPhoneNumberBillingPlan.bindingAdapterPosition != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderClick(this@eViewHolderVirtualPhoneNumberBillingPlan.bindingAdapterPosition)
        }

        _itemView.setOnLongClickListener {
            // A long-click listener must return a Boolean; false when there is no position leaves
            // the event unconsumed.
            if (this@eViewHolderVirtualPhoneNumberBillingPlan.bindingAdapterPosition != RecyclerView.NO_POSITION)
                GetActionListener().OnHolderLongClick(this@eViewHolderVirtualPhoneNumberBillingPlan.bindingAdapterPosition)
            else
                false
        }
    }

    /**
     * findViewById returns null when the layout lacks the id, so every view is nullable and every
     * write uses ?. to skip missing sections.
     */
    private val billingPlanNameView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_caption)
    private val billingPlanPriceView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_price)

    private val fileTransferTitleView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_file_quota_title)
    private val fileTransferLimitPerFileView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_file_quota_per_file)
    private val fileTransferLimitPerMonthView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_file_quota_per_month)

    private val groupCallTitleView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_call_title)
    private val groupCallLimitView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_call_limit)

    private val virtualPhoneNumberView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_virtual_title)
    private val virtualPhoneNumberCountriesView: TextView? = itemView.findViewById(R.id.registration_virtual_phone_number_billing_virtual_countries)

    override fun Bind(_item: eAccountSettings)
    {
        super.Bind(_item)

        var priceText = ""
        // The currency symbol depends only on eUtilsConst.IsEnterprise, not on the plan data.
        val currency = if(eUtilsConst.IsEnterprise) "£" else "$"

        // Entries are appended in list order with no separator added here, so any separator has to
        // come from the localized format string.
        for (price in _item.prices)
        {
            priceText += String.format(eLocalizationControl.Get("registration_billing_price_format"), currency, price.cost.toString(), price.monthsCount.toString())
        }

        // Strips whitespace and then one trailing comma left by the last entry, so "A, B, "
        // becomes "A, B".
        if (priceText.isNotEmpty()) {
            priceText = priceText.trim()
            if (priceText.endsWith(","))
                priceText = priceText.removeSuffix(",")
        }

        billingPlanNameView?.text = _item.userMode.Lcz()
        // An empty prices list gives empty text, and the price line is hidden rather than left
        // blank.
        billingPlanPriceView?.visibility = if (priceText.isNotEmpty()) View.VISIBLE else View.GONE
        billingPlanPriceView?.text = priceText

        fileTransferTitleView?.text = eLocalizationControl.Get("billing_file_transfer_quota_title")
        fileTransferLimitPerFileView?.text = String.format(eLocalizationControl.Get("billing_file_transfer_quota_file"), eUtilsFile.FormatSize(_item.fileSizeToSendMax))
        fileTransferLimitPerMonthView?.text = String.format(eLocalizationControl.Get("billing_file_transfer_quota_month"), eUtilsFile.FormatSize(_item.fileSizeTotalPerMonthMax))

        groupCallTitleView?.text = eLocalizationControl.Get("billing_group_call_limit_title")
        groupCallLimitView?.text = String.format(eLocalizationControl.Get("billing_group_call_limit"), _item.callParticipantsCountMax)

        virtualPhoneNumberView?.text = eLocalizationControl.Get("billing_plan_registration_virtual_phone_number_title")

        // The default joinToString separator is ", ". If phoneNumberSettings or regions is null,
        // the whole expression is null and the text is set to null.
        virtualPhoneNumberCountriesView?.text = _item.phoneNumberSettings?.regions?.joinToString {
            // Region country values are stored without "+", so it is prepended to match the lookup
            // key.
            val countryCode = eCountryRecords.FindByCountryCode("+${it.country}")?.iso
            // An unmatched code yields an empty name but keeps its separator, so the result can
            // read "France, , Spain".
            countryCode?.let { Locale("", countryCode).getDisplayCountry(eLocalizationControl.LocaleCurrent())} ?: ""
        }

    }
}
