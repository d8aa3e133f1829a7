/*
 * Shows a web page whose address comes from the view model, and reports back when that page tries
 * to open a localhost address. onViewCreated configures the WebView, then observes the link and
 * calls Init, and each link update loads the new address. Both shouldOverrideUrlLoading variants
 * apply the same host test: on a match they cancel the navigation and call RedirectUrlReceived,
 * and otherwise the WebView loads the page itself. onDestroyView destroys the WebView and drops
 * the reference.
 */
package com.im.stealthtalk.ui.fragments.settings.account

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.settings.account.vpn_access_denied.eViewModelFragmentSettingsAccountVPNAccessDeniedLink

class eFragmentSettingsAccountVPNAccessDeniedLink :
    eFragment<Any, eViewModelFragmentSettingsAccountVPNAccessDeniedLink>(null, eViewModelFragmentSettingsAccountVPNAccessDeniedLink::class.java)
{
    /**
     * Held only between onViewCreated and onDestroyView; it is null outside that span, hence the
     * safe calls.
     */
    private var webView: WebView? = null

    override fun onCreateView(_inflater: LayoutInflater, _parent: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        return _inflater.inflate(R.layout.fragment_with_web_view, _parent, false)
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_rootView, _savedInstanceState)
        webView = _rootView.findViewById(R.id.fragment_with_web_view_web_view)
        webView?.let {WebViewInit(it)}
        GetViewModel().let()
        {
            _viewModel ->
            _viewModel.ObserveLink(viewLifecycleOwner) { OnLinkUpdate(it) }
            _viewModel.Init()
        }
    }

    /**
     * Must run before the first loadUrl so that the settings and the client are in place for the
     * first page.
     */
    private fun WebViewInit(_webView: WebView)
    {
        // Start without stored cookies and cache.
        CookieManager.getInstance().removeAllCookies(null)
        _webView.clearCache(true)
        _webView.settings.javaScriptEnabled = true
        _webView.settings.blockNetworkLoads = false
        _webView.settings.domStorageEnabled = true
        // With LOAD_NO_CACHE every page is fetched from the network, matching the cleared cache
        // above.
        _webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        _webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        _webView.webViewClient = object : WebViewClient()
        {
            override fun onPageFinished(_view: WebView?, _url: String?)
            {
                super.onPageFinished(_view, _url)
                eLog.DEBUG(TAG, "[onPageFinished] ${_url ?: "null"}")
            }

            // Used on newer API levels, where the request carries a Uri. Returning true stops the
            // WebView from loading the address, and returning false lets it continue normally.
            override fun shouldOverrideUrlLoading(_view: WebView?, _request: WebResourceRequest?): Boolean
            {
                eLog.DEBUG(TAG, "[shouldOverrideUrlLoading] url/${_request?.url}")
                val _uri = _request?.url
                val _host = _uri?.host
                val _redirect = null != _request && null != _uri && null != _host && _host.contains("localhost")
                if (_redirect)
                {
                    GetViewModel().RedirectUrlReceived()
                    return true
                }
                else
                {
                    return false
                }
            }

            // Older callback that receives a plain string; it parses the URL and applies the same
            // host rule, so both API paths behave alike.
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(_view: WebView?, _url: String?): Boolean
            {
                eLog.DEBUG(TAG, "[shouldOverrideUrlLoading] old style/[${_url ?: "null"}]")
                val _uri = if (null != _url) Uri.parse(_url) else null
                val _host: String? = _uri?.host
                val _redirect = null != _host && _host.contains("localhost")
                if (_redirect)
                {
                    GetViewModel().RedirectUrlReceived()
                    return true
                }
                else
                {
                    return false
                }
            }
        }
    }

    private fun OnLinkUpdate(_link: Uri?)
    {
        webView?.loadUrl(_link.toString())
    }

    override fun onDestroyView()
    {
        // The WebView is destroyed and the field cleared before super, so no later callback
        // reaches a view that has been torn down.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object
    {
        private const val TAG = "eFragmentSettingsAccountVPNAccessDeniedLink"
    }
}
