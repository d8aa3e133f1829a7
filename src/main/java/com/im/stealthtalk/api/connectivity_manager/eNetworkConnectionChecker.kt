/*
 * Probes real internet reachability off the main thread with an HTTPS request and reports the
 * outcome to the connectivity manager. doInBackground returns true only when the active network is
 * connected and the request answers 200. A non-200 status or any exception yields false.
 * onPostExecute runs on the main thread and forwards the result unless a newer check has cancelled
 * this task.
 */
package com.im.stealthtalk.api.connectivity_manager

import android.os.AsyncTask

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsAppServices

import java.net.URL

import javax.net.ssl.HttpsURLConnection

class eNetworkConnectionChecker : AsyncTask<Void, Void, Boolean>()
{
    override fun doInBackground(vararg params: Void?): Boolean
    {
        eLog.DEBUG("eNetworkConnectionChecker", "[doInBackground]")

        val isOnline = false

        val connectedNetwork = eUtilsAppServices.ConnectivityManager().activeNetworkInfo
        if ((connectedNetwork != null) && connectedNetwork.isConnected)
        {
            try
            {
                val url = URL("https://messenger.example/node-api/network-check")
                val urlc = url.openConnection() as HttpsURLConnection
                urlc.setRequestProperty("User-Agent", "Test")
                urlc.setRequestProperty("Connection", "close")
                // The timeouts are in milliseconds, giving about 3 s to connect and 4 s for each
                // read.
                urlc.connectTimeout = 3000
                urlc.readTimeout = 4000
                try
                {
                    urlc.connect()

                    // Returning from inside try still runs the finally block, so the connection is
                    // released after the status code is read.
                    return (urlc.responseCode == 200)
                }
                finally
                {
                    urlc.disconnect()
                }
            }
            catch (e: Exception)
            {
                // Failures are only logged and fall through to the false result.
                eLog.DEBUG("eNetworkConnectionChecker", "[doInBackground] ${e.localizedMessage}")
            }
        }

        return isOnline
    }

    override fun onPostExecute(result: Boolean)
    {
        super.onPostExecute(result)
        eLog.DEBUG("eNetworkConnectionChecker", "[onPostExecute] _result/${result}")

        if (!isCancelled) {
            eCore.Get().ConnectivityManager().OnConnectionCheckResult(result)
        }
    }

    companion object
}
