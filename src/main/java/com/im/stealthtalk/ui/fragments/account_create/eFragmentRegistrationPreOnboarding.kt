/*
 * Shows a web banner page whose address comes from the view model, and moves on to the onboarding
 * screen when the page reports a banner click. onViewCreated registers OnLinkUpdate as the link
 * observer and then calls Init. Each non-null link is loaded into the WebView that was set up in
 * onCreateView. A click callback and a failed setup both lead to the same onboarding action.
 */
package com.im.stealthtalk.ui.fragments.account_create

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.navigation.fragment.findNavController

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.account_create.eViewModelFragmentAccountCreateOnPreOnboarding

class eFragmentRegistrationPreOnboarding : eFragment<Any, eViewModelFragmentAccountCreateOnPreOnboarding>(null, eViewModelFragmentAccountCreateOnPreOnboarding::class.java) {
    private var webView: WebView? = null

    inner class eJSCallbackListener{
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun OnBannerClick() {
            eLog.DEBUG(
                TAG,
                "[eJSCallbackListener][OnBannerClick]"
            )
            eUtilsUiThread.Post {
                eLog.DEBUG(TAG, "[eJSCallbackListener][OnBannerClick][Continue]")
                if (isAdded) {
                    val _directions = eFragmentRegistrationPreOnboardingDirections.actionNavGraphAccountCreatePreOnBoardingToOnboarding()
                    val _navController = findNavController()
                    // The action is checked on the current destination first. After an earlier
                    // navigation, a second click would otherwise ask navigate for an action the
                    // new destination lacks, and navigate throws in that case.
                    if (_navController.currentDestination?.getAction(_directions.actionId) != null) {
                        _navController.navigate(_directions)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ): View? {
        eLog.DEBUG(TAG, "[onCreateView]")

        // keeps the inflated view even if the web view setup fails afterwards
        var _fragment: View? = null
        // If inflation or setup throws, the fragment jumps straight to onboarding. When inflation
        // itself failed, _fragment stays null and the fragment is left without a view.
        try {
            _fragment = inflater.inflate(R.layout.fragment_with_web_view, _container, false)
            webView = _fragment.findViewById(R.id.fragment_with_web_view_web_view)
            webView?.apply {
                // Clearing the cache and setting LOAD_NO_CACHE makes each visit fetch the banner
                // page fresh instead of showing a stored copy.
                clearCache(true)
                addJavascriptInterface(eJSCallbackListener(), "eJSCallback")
                setBackgroundColor(0x00000000)
                settings?.javaScriptEnabled = true
                settings?.loadWithOverviewMode = true
                // With a wide viewport and overview mode together, the page lays out at its
                // declared width and is zoomed out to fit the screen.
                settings?.useWideViewPort = true
                settings?.domStorageEnabled = true
                settings?.cacheMode = WebSettings.LOAD_NO_CACHE
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        } catch (e: Exception) {
            eLog.DEBUG(TAG, e.localizedMessage)
            findNavController().navigate(eFragmentRegistrationPreOnboardingDirections.actionNavGraphAccountCreatePreOnBoardingToOnboarding())
        }

        return _fragment
    }

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, savedInstanceState)
        GetViewModel().ObserveLink(viewLifecycleOwner) {
            OnLinkUpdate(it)
        }
        GetViewModel().Init()
    }

    private fun OnLinkUpdate(_link: String?) {
        eLog.DEBUG(TAG, "[OnLinkUpdate] _link/$_link")
        // A null link is ignored, which leaves any page already shown in place.
        _link?.apply { webView?.loadUrl(this) }
    }

    companion object {
        private const val TAG = "eFragmentRegistrationPreOnboarding"
    }
}
