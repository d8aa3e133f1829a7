package com.im.stealthtalk.ui.fragments.account_create

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.navigation.fragment.findNavController

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.accounts.types.eCountryRecords
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.recyclerviews.eCountriesRecyclerView
import com.im.stealthtalk.ui.recyclerviews.items.countries.eCountriesListItem
import com.im.stealthtalk.ui.view_models.eViewModel

import java.text.Collator
import java.util.Locale

/**
 * Country picker of the phone number screen. The chosen ISO code goes back as the
 * eFragmentAccountCreateMain.COUNTRY_CODE fragment result.
 */
class eFragmentAccountCreateCountries : eFragment<Any, eViewModel>(null, eViewModel::class.java),
    eCountriesRecyclerView.eActionListener {

    override fun onCreateView(_inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        _inflater.inflate(R.layout.fragment_countries, container, false)

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, savedInstanceState)
        _rootView.findViewById<eCountriesRecyclerView>(R.id.fragment_countries_list)?.apply {
            ActionListener(this@eFragmentAccountCreateCountries)
            ItemsSet(CountriesList())
        }
    }

    override fun OnCountryClick(item: eCountriesListItem) {
        setFragmentResult(
            eFragmentAccountCreateMain.COUNTRY_CODE,
            bundleOf(eFragmentAccountCreateMain.COUNTRY_ISO to item.countryISOCode)
        )
        findNavController().navigateUp()
    }

    /**
     * Every region with a dialling code, named in the current language and sorted by that name
     * (the list's alphabetical scroll is keyed by it).
     */
    private fun CountriesList(): List<eCountriesListItem> {
        val locale: Locale = eLocalizationControl.LocaleCurrent()
        return PhoneNumberUtil.getInstance().supportedRegions
            .mapNotNull { iso ->
                eCountryRecords.FindByISOCode(iso)?.let {
                    eCountriesListItem(Locale("", iso).getDisplayCountry(locale), it.phoneCode, iso)
                }
            }
            .sortedWith(compareBy(Collator.getInstance(locale)) { it.countryName })
    }
}
