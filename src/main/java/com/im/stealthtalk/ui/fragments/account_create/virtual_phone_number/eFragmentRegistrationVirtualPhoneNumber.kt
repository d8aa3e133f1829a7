/*
 * Hosts a remote web flow and watches every link the page follows. The view model's URL observer
 * loads each emitted URL, after Init receives the userModeValue navigation argument. The
 * WebViewClient routes each navigation. A host containing localhost ends the flow by passing the
 * URL to RedirectURL and finishing the activity. Mailto links go to a mail app, resolvable intent:
 * links open an installed app, and everything else stays in the WebView. Cookies and cache are
 * wiped at each setup, so the flow starts without earlier session data.
 */
package com.im.stealthtalk.ui.fragments.account_create.virtual_phone_number

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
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

import androidx.navigation.fragment.navArgs

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.view_models.account_create.virtual_phone_number.eViewModelFragmentRegistrationVirtualPhoneNumber

import java.net.URISyntaxException

class eFragmentRegistrationVirtualPhoneNumber: eFragment<Any, eViewModelFragmentRegistrationVirtualPhoneNumber>(null, eViewModelFragmentRegistrationVirtualPhoneNumber::class.java) {
    private var webView: WebView? = null

    override fun onCreateView(
        _inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ): View? {
        return _inflater.inflate(R.layout.fragment_with_web_view, _container, false)
    }

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, savedInstanceState)

        // The web view is looked up here rather than in onCreateView, so WebViewInit must run
        // after this assignment. Before it, webView is null and every safe call would do nothing.
        webView = _rootView.findViewById(R.id.fragment_with_web_view_web_view)

        WebViewInit()

        GetViewModel().apply {
            ObserveURL(viewLifecycleOwner) {
                OnURLUpdate(it!!)
            }
            // navArgs is a lazy delegate, so the arguments bundle is read only when userModeValue
            // is accessed for Init, which happens after the observer is attached.
            val args: eFragmentRegistrationVirtualPhoneNumberArgs by navArgs()
            Init(args.userModeValue)
        }
    }

    private fun WebViewInit() {
        // Passing null means no completion callback is used. The removal runs asynchronously.
        CookieManager.getInstance().removeAllCookies(null)

        webView?.apply {
            clearCache(true)

            settings.javaScriptEnabled = true
            settings.blockNetworkLoads = false
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            webViewClient = object : WebViewClient() {
                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {
                    super.onPageFinished(view, url)
                    eLog.DEBUG(TAG, "[onPageFinished] $url")
                }

                // The checks run in a fixed order and the first match wins: a localhost host, then
                // mailto text, then an intent: URI that resolves to an installed activity.
                // Returning false lets the WebView load the URL itself. Because contains is used,
                // any host name containing localhost matches, not only localhost exactly.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                )
                        : Boolean {

                    eLog.DEBUG(
                        TAG,
                        "[shouldOverrideUrlLoading] url/" + request?.url
                    )

                    request?.url?.host?.apply {
                        if (this.contains("localhost")) {
                            GetViewModel().RedirectURL(request.url)
                            // This finishes the whole activity, not just this fragment. Returning
                            // true stops the WebView from requesting the localhost address.
                            activity?.finish()
                            return true
                        }
                    }
                    request?.url?.toString()?.apply {
                        // The match ignores case and can occur anywhere in the URL text, so it is
                        // not limited to the mailto: scheme.
                        if (this.contains("mailto", true)) {
                            OpenMailTo(request.url?.toString())
                            return true
                        }
                    }

                    return IsAppInstalled(request?.url)?.let {
                        startActivity(it)
                        true
                    } ?: false

                }

                // Older WebView versions call this string-based overload instead. It repeats the
                // same three checks after parsing the text into a Uri, and it leaves a null url to
                // the WebView.
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    eLog.DEBUG(
                        TAG,
                        "[shouldOverrideUrlLoading] old style/[$url]"
                    )

                    url?.apply {
                        val _uri = Uri.parse(this)
                        _uri.host?.apply {
                            if (this.contains("localhost")) {
                                GetViewModel().RedirectURL(_uri)
                                activity?.finish()
                                return true
                            }
                        }

                        if (_uri.toString().contains("mailto", true)) {
                            OpenMailTo(_uri.toString())
                            return true
                        }

                        return IsAppInstalled(_uri)?.let {
                            startActivity(it)
                            true
                        } ?: false
                    }

                    return false
                }
            }
        }
    }

    private fun OnURLUpdate(_uri: Uri) {
        eLog.DEBUG(TAG, "[OnURLUpdate] _uri/$_uri")
        webView?.loadUrl(_uri.toString())
    }

    /**
     * Returns a launchable Intent only for intent: URIs that resolve to an activity. Any other
     * scheme, a parse error or the lack of a matching app gives null, which the callers treat as a
     * signal to let the WebView load the URL.
     */
    private fun IsAppInstalled(_uri: Uri?): Intent? {
        eLog.DEBUG(TAG, "[IsAppInstalled] $_uri")
        if (_uri?.scheme == "intent") {
            try {
                val _intent = Intent.parseUri(_uri.toString(), Intent.URI_INTENT_SCHEME)
                _intent?.apply {
                    // A web page may only open what a browser may: no chosen component or selector.
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    component = null
                    selector = null
                    // MATCH_DEFAULT_ONLY counts only activities that declare CATEGORY_DEFAULT,
                    // which matches what startActivity would launch with this intent.
                    val _info = context?.packageManager?.resolveActivity(this,
                        PackageManager.MATCH_DEFAULT_ONLY)
                    if (_info != null) {
                        eLog.DEBUG(TAG, "[IsAppInstalled] info/$_info")
                        return this
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                eLog.ERROR(TAG, "[IsAppInstalled] ${e.localizedMessage}")
            } catch (e: URISyntaxException) {
                eLog.ERROR(TAG, "[IsAppInstalled] ${e.localizedMessage}")
            }
        }
        return null
    }

    private fun OpenMailTo(_url: String?) {
        _url?.apply {
            val _intent = Intent(Intent.ACTION_VIEW)
            _intent.data = Uri.parse(_url)
            // NEW_TASK starts the mail app in its own task. If no app handles the URI,
            // ActivityNotFoundException is raised and only logged.
            _intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                context?.startActivity(_intent)
            } catch (e: ActivityNotFoundException) {
                eLog.DEBUG(TAG, "[OpenMailTo] no mail app")
            }
        }
    }

    companion object {
        private const val TAG = "eFragmentRegistrationVirtualPhoneNumber"
    }
}
