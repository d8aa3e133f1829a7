/*
 * Shows an advertising page in a full-screen web view. Start launches the activity in a new task
 * and puts the link in the intent. OnCreateView builds and configures the WebView, and OnResume
 * loads the link into it. The page can call back through the JavaScript object named eJSCallback.
 * A banner click clears the campaign in the billing control and closes the activity.
 */
package com.im.stealthtalk.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.eViewModel

class aAdCampaign : eActivity<eViewModel>(eViewModel::class.java) {
    companion object {
        private val TAG = "aAdCampaign"

        const val ACTION_EXTRA_LINK = "extra_link"

        @JvmStatic
        fun Start(_adCompanyLink: String) {
            eLog.DEBUG(TAG, "[Start] _adCompanyLink/$_adCompanyLink")
            val intent = Intent(eApplication.ApplicationContext(), aAdCampaign::class.java)
            intent.putExtra(ACTION_EXTRA_LINK, _adCompanyLink)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            eApplication.Instance().startActivity(intent)
        }
    }

    private var webView: WebView? = null

    override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View? {
        eLog.DEBUG(TAG, "[OnCreateView]")
        FeaturesRemove(164)
        FeaturesAdd(2)
        try{
            val view = _layoutInflater.inflate(R.layout.fragment_with_web_view, _container, false)
            val webView = view.findViewById<WebView>(R.id.fragment_with_web_view_web_view)
            this.webView = webView
            // The configuration runs only when the layout contains the web view. If it does not,
            // the view is still returned and the null-safe loadUrl in OnResume does nothing.
            if (webView != null) {
                webView.addJavascriptInterface(eJSCallbackListener(), "eJSCallback")
                webView.setBackgroundColor(Color.TRANSPARENT)
                webView.settings.javaScriptEnabled = true
                webView.settings.loadWithOverviewMode = true
                webView.settings.useWideViewPort = true
                webView.settings.domStorageEnabled = true
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            return view
        }catch (e: Exception){
            eLog.DEBUG(TAG, "[OnCreateView] failed create webView")
            finish()
            return null
        }
    }

    override fun OnResume() {
        super.OnResume()

        eLog.DEBUG(TAG, "[OnResume]")

        // This runs on every resume, so coming back to the activity reloads the link. If the extra
        // is missing, the web view stays empty.
        val link = intent.extras?.getString(ACTION_EXTRA_LINK, null)
        if(link != null){
            eLog.DEBUG(TAG, "[OnResume] link/$link")
            webView?.loadUrl(link)
        }
    }

    @SuppressLint("JavascriptInterface")
    inner class eJSCallbackListener(){
        @JavascriptInterface
        fun OnBannerClick(){
            eLog.DEBUG(TAG, "[eJSCallbackListener][OnBannerClick]")

            // JavaScript callbacks arrive off the UI thread
            eUtilsUiThread.Post {
                eLog.DEBUG(TAG, "[eJSCallbackListener][OnBannerClick][Continue]")

                // The campaign is cleared before finish, and both steps run in the posted
                // UI-thread block.
                eCore.Get().BillingControl().AdCompanyClean()

                finish()
            }
        }
    }
}
