/*
 * Shows a bundled onboarding page in a WebView and turns the page's JavaScript calls into
 * analytics events and one navigation step. The page reaches the inner listener through the object
 * registered as eJSCallback. Page changes are tracked by position, and the register click records
 * completion and then moves to the phone number screen. The isFinished flag is shared between the
 * fragment and those callbacks, so the move happens at most once per fragment instance.
 */
package com.im.stealthtalk.ui.fragments.account_create

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.navigation.fragment.findNavController

import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragment
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.eViewModel

class eFragmentAccountCreateOnboarding : eFragment<Any, eViewModel>(null, eViewModel::class.java) {
    private var webView: WebView? = null
    /**
     * Set on the first register click that navigates and never cleared, so later clicks still send
     * the completion event but do not navigate again.
     */
    private var isFinished = false

    inner class eJSCallbackListener{
        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun OnBoardChange(_action:Int,_position: Int,_timeSpent:Long){
            eLog.DEBUG(
                TAG,
                "[OnBoardChange] _action/$_action, _position/$_position, _timeSpent/$_timeSpent"
            )
            // Positions 0 to 4 each map to one page-start action. Any other position is logged but
            // sends nothing; for example, position 5 produces no event.
            when(_position){
                0->{//first page
                    eTracker.TrackEventOnboarding(eTracker.eAction.ST_ONBOARDING_PAGE0_START,_action,_timeSpent)
                }
                1->{//second page
                    eTracker.TrackEventOnboarding(eTracker.eAction.ST_ONBOARDING_PAGE1_START,_action,_timeSpent)
                }
                2->{//third page
                    eTracker.TrackEventOnboarding(eTracker.eAction.ST_ONBOARDING_PAGE2_START,_action,_timeSpent)
                }
                3->{//fourth page
                    eTracker.TrackEventOnboarding(eTracker.eAction.ST_ONBOARDING_PAGE3_START,_action,_timeSpent)
                }
                4->{//fifth page
                    eTracker.TrackEventOnboarding(eTracker.eAction.ST_ONBOARDING_PAGE4_START,_action,_timeSpent)
                }
            }
        }

        @SuppressLint("JavascriptInterface")
        @JavascriptInterface
        fun OnRegisterClick(_action: Int, _timeSpent: Long) {
            eLog.DEBUG(
                TAG,
                "[eJSCallbackListener][OnRegisterClick] _timeSpent/$_timeSpent"
            )
            // Navigation is handed to eUtilsUiThread.Post instead of running on the bridge thread.
            // The isAdded check skips navigation once the fragment is no longer attached to its
            // activity.
            eUtilsUiThread.Post {
                eLog.DEBUG(TAG, "[eJSCallbackListener][OnRegisterClick][Continue]")
                eTracker.TrackEventOnboardingComplete(_action, _timeSpent)
                if (isAdded && isFinished.not()) {
                    isFinished = true
                    findNavController().navigate(eFragmentAccountCreateOnboardingDirections.actionNavGraphAccountCreateOnBoardingToPhoneNumber())
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ): View? {
        val _fragment =
            inflater.inflate(R.layout.fragment_with_web_view, _container, false)

        webView = _fragment.findViewById(R.id.fragment_with_web_view_web_view)
        // Exposes the listener to page scripts as the global object eJSCallback, so the page must
        // call the methods by exactly the names OnBoardChange and OnRegisterClick.
        webView?.addJavascriptInterface(eJSCallbackListener(), "eJSCallback")
        webView?.setBackgroundColor(0x00000000)
        // JavaScript must be enabled for the page to reach the bridge at all. DOM storage lets the
        // page keep state in localStorage.
        webView?.getSettings()?.setJavaScriptEnabled(true);
        webView?.getSettings()?.setLoadWithOverviewMode(true);
        webView?.getSettings()?.setDomStorageEnabled(true);
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        return _fragment
    }

    override fun onViewCreated(_rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(_rootView, savedInstanceState)
        // The page is loaded only after onCreateView has registered the bridge and applied the
        // settings, so the page's first calls already find eJSCallback.
        webView?.loadUrl("file:///android_asset/onboarding.html");
    }

    companion object {
        private const val TAG = "eFragmentRegistrationOnboarding"
    }
}
