/*
 * Tracks whether the device has a connected network and usable internet, and tells the native core
 * and in-app notifications when that changes. Init registers a network callback whose onLost and
 * onAvailable both rerun Check. Check recomputes the interface and internet flags from the active
 * network and posts a network-changed event. ResolveConnection probes the internet with an
 * eNetworkConnectionChecker, whose result comes back through OnConnectionCheckResult and
 * overwrites the internet flag. Done unregisters the callback that Init registered, so the two
 * calls pair up on the same instance.
 */
package com.im.stealthtalk.api.connectivity_manager

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.os.Build

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.context.eJNIEventContextNetworkChanged
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eConnectivityManager
{
    // True when the active network reports itself connected, whether or not it reaches the
    // internet; ResolveConnection probes only when this is set.
    private var isInterfaceEnabled: Boolean = false
    private var isNetEnabled: Boolean = false

    // Only the latest checker is kept; starting a new one cancels the old one, whose isCancelled
    // test then drops its stale result.
    private var checker: eNetworkConnectionChecker? = null

    private val networkCallback = object: ConnectivityManager.NetworkCallback() {
        override fun onLost(_network: Network) {
            super.onLost(_network)
            eLog.DEBUG("eConnectivityManager", "[NetworkCallback][onLost]")
            Check()
        }

        override fun onAvailable(_network: Network) {
            super.onAvailable(_network)
            eLog.DEBUG("eConnectivityManager", "[NetworkCallback][onAvailable]")
            Check()
        }
    }

    fun Init()
    {
        // The callback fires only for Wi-Fi or cellular networks with unrestricted internet; from
        // API level M they must also be validated.
        val req = NetworkRequest.Builder()
        req.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        req.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
        req.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        req.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            req.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }

        val connectivityManager = eUtilsAppServices.ConnectivityManager()
        connectivityManager.registerNetworkCallback(req.build(), networkCallback)

        // Runs once right away, so the flags and the native core reflect the current network
        // before any callback arrives.
        Check()
    }

    fun Done()
    {
        val connectivityManager = eUtilsAppServices.ConnectivityManager()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

    private fun Check()
    {
        var isWiFiEnabledNow = false

        // Both flags are reset first, so an exception in either branch returns with them false and
        // sends no event.
        isNetEnabled = false
        isInterfaceEnabled = false

        if (Build.VERSION.SDK_INT < 23)
        {
            try {
                val activeNetwork: NetworkInfo? = eUtilsAppServices.ConnectivityManager().activeNetworkInfo
                isInterfaceEnabled = activeNetwork?.isConnected ?: false
                // Below API 23 there is no capability check, so the internet flag simply mirrors
                // the connected state.
                isNetEnabled = eUtilsAppServices.ConnectivityManager().activeNetworkInfo?.isConnected ?: false

                eLog.DEBUG("eConnectivityManager", "[Check][API 21] isNetEnabled/${isNetEnabled}")
            }
            catch (e: Exception) {
                eLog.ERROR("eConnectivityManager", "[Check] active network info get failed: ${e.localizedMessage}")
                return
            }
        }
        else
        {
            try {
                val activeNetwork: Network? = eUtilsAppServices.ConnectivityManager().activeNetwork
                eLog.DEBUG("eConnectivityManager", "[Check][active network]")
                val activeNetworkInfo: NetworkInfo? = eUtilsAppServices.ConnectivityManager().activeNetworkInfo
                isInterfaceEnabled = activeNetworkInfo?.isConnected ?: false
                val caps = eUtilsAppServices.ConnectivityManager().getNetworkCapabilities(activeNetwork)
                if (caps != null)
                {
                    // Internet needs both capabilities, and any non-cellular transport counts as
                    // Wi-Fi here: a validated Ethernet network gives isInternetOn true and
                    // isInternetOverWiFi true.
                    if ((caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                        (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)))
                    {
                        isNetEnabled = true;
                        if (!caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                        {
                            isWiFiEnabledNow = true
                        }
                        eLog.DEBUG("eConnectivityManager", "[Check][active network] isNetEnabled/${isNetEnabled}, isWiFiEnabled/${isWiFiEnabledNow}")
                    }
                }
            }
            catch (e: Exception)
            {
                eLog.ERROR("eConnectivityManager", "[Check] active network get failed: ${e.localizedMessage}")
                return
            }
        }

        val networkChanged = eJNIEventContextNetworkChanged()
        networkChanged.isInternetOn = isNetEnabled
        networkChanged.isInternetOverWiFi = isWiFiEnabledNow
        // Posting to the UI thread keeps the event send and the notification update there, even
        // when Check runs from a network callback.
        eUtilsUiThread.Post(Runnable {
            eCore.EventSend(networkChanged)
            eCore.Get().InAppNotificationsControl().OnNetworkChange()
        })

        eLog.DEBUG("eConnectivityManager", "[Check] isInterfaceEnabled/${isInterfaceEnabled}, isNetEnabled/${isNetEnabled}")
    }

    fun ResolveConnection()
    {
        eLog.DEBUG("eConnectivityManager", "[ResolveConnection]")
        // Without a connected interface there is nothing to probe, so the result is reported as
        // offline at once.
        if (isInterfaceEnabled)
        {
            if (checker != null)
            {
                checker?.cancel(true)
                checker = null
            }
            checker = eNetworkConnectionChecker()
            checker?.execute()
        }
        else
        {
            OnConnectionCheckResult(false)
        }
    }

    fun OnConnectionCheckResult(_isOnline: Boolean)
    {
        eLog.DEBUG("eConnectivityManager", "[OnConnectionCheckResult] _isOnline/${_isOnline}")
        // Unlike Check, this path updates only the flag and notifications; it sends no
        // network-changed event to the native core.
        isNetEnabled = _isOnline

        eLog.DEBUG("eConnectivityManager", "[OnConnectionCheckResult] isInterfaceEnabled/${isInterfaceEnabled}, isNetEnabled/${isNetEnabled}")

        eCore.Get().InAppNotificationsControl().OnNetworkChange()
    }

    fun IsInternetAvailable(): Boolean
    {
        return isNetEnabled
    }

    fun IsInterfaceAvailable(): Boolean
    {
        return isInterfaceEnabled
    }

    companion object
}
