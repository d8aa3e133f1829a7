/*
 * Builds an OpenID Connect authorization link for an account whose VPN access was denied,
 * publishes it to observers, and reports the grant once the redirect arrives. Init looks up the
 * pending VPN-access-denied operation and composes the URI only when that operation exists and has
 * a non-blank e-mail. The host follows the master-release flag and the client ID follows the
 * enterprise flag. RedirectUrlReceived looks up the same operation again and tells it that access
 * was granted.
 */
package com.im.stealthtalk.ui.view_models.settings.account.vpn_access_denied

import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import com.im.stealthtalk.utils.eUtilsConst

class eViewModelFragmentSettingsAccountVPNAccessDeniedLink : eViewModel() {

    companion object {
        /**
         * The stage authority is used when IsMasterRelease is false, and the live authority when
         * it is true.
         */
        private const val STAGE_BUILD_AUTHORITY = "login-stage.hypersecureid.com"
        private const val LIVE_BUILD_AUTHORITY = "login.hypersecureid.com"
        /**
         * The enterprise client ID is sent when IsEnterprise is true, otherwise CLIENT_ID.
         */
        private const val ENTERPRISE_CLIENT_ID = "YOUR_ENTERPRISE_CLIENT_ID"
        private const val CLIENT_ID = "YOUR_CLIENT_ID"
    }

    /**
     * Stays null when Init finds no operation or no e-mail, so observers receive no link in that
     * case.
     */
    private val linkLiveData = eMutableLiveData<Uri?>(null)

    fun ObserveLink(_owner: LifecycleOwner, _observer: Observer<Uri?>) {
        linkLiveData.observe(_owner, _observer)
    }

    fun Init() {
        val operation =
            eCore.Get().AccountsCtrl().AccountVpnAccessDeniedOperationFind() ?: return
        if(operation.HidEmail.isNullOrBlank())
            return
        // OpenID Connect authorization link with the account e-mail as login hint
        linkLiveData.value = Uri.Builder()
            .scheme("https")
            .authority(
                if(eUtilsConst.IsMasterRelease)
                    LIVE_BUILD_AUTHORITY
                else
                    STAGE_BUILD_AUTHORITY)
            .appendPath("auth")
            .appendPath("realms")
            .appendPath("HyperID")
            .appendPath("protocol")
            .appendPath("openid-connect")
            .appendPath("auth")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", if (eUtilsConst.IsEnterprise) ENTERPRISE_CLIENT_ID else CLIENT_ID)
            .appendQueryParameter("redirect_uri","https://localhost:8443/auth/hyper-id/callback/")
            .appendQueryParameter("scope","openid email user-data-set second-factor-auth-client virtual-phone-numbers")
            .appendQueryParameter("ui_locales","en")
            .appendQueryParameter("login_hint", operation.HidEmail)
            .appendQueryParameter("is_login_hint_required","1")
            .build()
    }

    /**
     * Does nothing when no denied operation is found at this point.
     */
    fun RedirectUrlReceived() {
        eCore.Get().AccountsCtrl().AccountVpnAccessDeniedOperationFind()?.AccessToVPNGranted()
    }
}
