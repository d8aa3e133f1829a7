/*
 * About screen with no listener. It makes two text links open web pages. It fills the version
 * line, body text and link labels from localized strings on every localization update, including
 * the first call made by the base onViewCreated.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.utils.eUtilsUrl
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentAbout : eFragment<Any, eViewModel>(null, eViewModel::class.java) {
	companion object {}

	override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? {
		return _inflater.inflate(R.layout.fragment_about, _container, false)
	}

	override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
		super.onViewCreated(_view, _savedInstanceState)

		// These click listeners are set after super.onViewCreated, which has already run
		// OnLocalizationUpdated and set the link labels.
		requireView().findViewById<TextView>(R.id.fragment_about_links_website).setOnClickListener { eUtilsUrl.URLOpen("https://chat-app.example/") }
		requireView().findViewById<TextView>(R.id.fragment_about_links_contact_us).setOnClickListener { eUtilsUrl.URLOpen("https://chat-app.example/contact-us") }
	}

	/**
	 * The hook is made public here, and requireView throws if it is called while no view exists.
	 */
	public override fun OnLocalizationUpdated() {
		// The localized about_version string is used as the format pattern and the version is its
		// first argument; if the pattern has no placeholder, the version is left out.
		requireView().findViewById<TextView>(R.id.fragment_about_title_block_version).text = String.format(eLocalizationControl.Get("about_version"), "1.16.28")
		requireView().findViewById<TextView>(R.id.fragment_about_text).text = eLocalizationControl.Get("about_text")
		requireView().findViewById<TextView>(R.id.fragment_about_links_website).text = eLocalizationControl.Get("about_link_website")
		requireView().findViewById<TextView>(R.id.fragment_about_links_contact_us).text = eLocalizationControl.Get("about_link_contact_us")
	}
}
