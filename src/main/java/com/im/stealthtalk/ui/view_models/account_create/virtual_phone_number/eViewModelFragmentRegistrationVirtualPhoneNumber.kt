/*
 * Builds an OpenID Connect authorization-code request URI for renting a virtual phone number,
 * publishes it to observers, and later reads the rented number back from the redirect URI. Init
 * must run before RedirectURL. Init stores the user mode that RedirectURL forwards together with
 * the number. Until Init runs, that mode stays EXPIRED.
 */
package com.im.stealthtalk.ui.view_models.account_create.virtual_phone_number

import android.net.Uri

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.utils.eUtilsConst

class eViewModelFragmentRegistrationVirtualPhoneNumber: eViewModel() {
	companion object {
		/**
		 * Name of the query parameter that RedirectURL reads the rented number from.
		 */
		const val REDIRECT_KEY_VIRTUAL_PN: String = "virtual_phone_number"
		const val DOMAIN_HYPER_ID_MASTER: String = "login.hypersecureid.com"
		const val DOMAIN_HYPER_ID_DEVELOPMENT: String = "login-stage.hypersecureid.com"
		const val REDIRECT_URI: String = "https://localhost:8443/auth/hyper-id/callback/"
		const val CLIENT_ID_ENTERPRISE: String = "YOUR_ENTERPRISE_CLIENT_ID"
		const val CLIENT_ID_TALK: String = "YOUR_CLIENT_ID"
		const val URI_REALM_HYPER_ID: String = "HyperID"
	}

	private val urlLiveData: eMutableLiveData<Uri?> =
		eMutableLiveData<Uri?>()

	/**
	 * Set by Init and read by RedirectURL, so a redirect handled before Init reports EXPIRED.
	 */
	private var userMode: eUserMode = eUserMode.EXPIRED

	fun ObserveURL(_owner: LifecycleOwner, _observer: Observer<Uri?>) {
		urlLiveData.observe(_owner, _observer)
	}

	fun Init(_userMode: Int) {
		userMode = eUserMode.FromValue(_userMode)
		// The rental mode comes from the first settings entry for this user mode. With no entry,
		// or no phone-number settings, the query carries the INVALID_ID value instead.
		val accountSettings =
			eCore.Get().AccountsCtrl().Settings()
				.firstOrNull { it.userMode == userMode }
		val mode: Int = accountSettings?.phoneNumberSettings?.mode?.toInt()
			?: Int.INVALID_ID
		// Master builds and other builds use different login domains, and the enterprise flag
		// picks the client id.
		val domain =
			if (eUtilsConst.IsMasterRelease) DOMAIN_HYPER_ID_MASTER else DOMAIN_HYPER_ID_DEVELOPMENT
		val clientId: String
		if (eUtilsConst.IsEnterprise) {
			clientId = CLIENT_ID_ENTERPRISE
		} else {
			clientId = CLIENT_ID_TALK
		}

		// Example: on a master, non-enterprise build with rental mode 2, this yields an https URI
		// on the master domain with path auth/realms/<realm>/protocol/openid-connect/auth and a
		// query ending in virtual_pn_rent=1&virtual_pn_rent_mode=2. The builder URL-encodes each
		// value.
		val uri: Uri = Uri.Builder().apply {
			scheme("https")
			authority(domain)
			appendPath("auth")
			appendPath("realms")
			appendPath(URI_REALM_HYPER_ID)
			appendPath("protocol")
			appendPath("openid-connect")
			appendPath("auth")
			appendQueryParameter("response_type", "code")
			appendQueryParameter("client_id", clientId)
			appendQueryParameter("redirect_uri", REDIRECT_URI)
			appendQueryParameter("scope", "openid email user-data-set second-factor-auth-client virtual-phone-numbers")
			appendQueryParameter("ui_locales", "en")
			appendQueryParameter("virtual_pn_rent", "1")
			appendQueryParameter("virtual_pn_rent_mode", mode.toString())
		}.build()
		// Observers registered through ObserveURL receive this URI.
		urlLiveData.value = uri
	}

	fun RedirectURL(_redirectUrl: Uri) {
		// Does nothing when the core is not initialized or the parameter is absent. Otherwise the
		// number and the stored user mode go to the current account's create operation, and the
		// call is skipped if there is no current account or operation.
		if (eCore.IsInitialized()) {
			val number = _redirectUrl.getQueryParameter(REDIRECT_KEY_VIRTUAL_PN)
			if (null != number) {
				eCore.Get().AccountsCtrl().AccountCurrent()?.OperationCreate()
					?.VirtualPhoneNumberReceived(number, userMode)
			}
		}
	}
}
