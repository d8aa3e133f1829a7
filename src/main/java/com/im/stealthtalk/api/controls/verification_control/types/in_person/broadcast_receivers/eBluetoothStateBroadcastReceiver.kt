/*
 * Listens for Bluetooth adapter state changes through the application context and passes each new
 * state to an eVerificationInPerson that it holds only weakly, so the receiver does not keep that
 * owner alive. Register must run before any broadcast can arrive, because it sets the owner that
 * onReceive reads. The isRegistered flag makes repeated UnRegister calls unregister at most once.
 */
package com.im.stealthtalk.api.controls.verification_control.types.in_person.broadcast_receivers

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.im.stealthtalk.api.controls.verification_control.types.in_person.eVerificationInPerson
import com.im.stealthtalk.eApplication

import java.lang.ref.WeakReference

class eBluetoothStateBroadcastReceiver : BroadcastReceiver()
{
    /* Properties */
    private lateinit var owner: WeakReference<eVerificationInPerson>
    private var isRegistered = false

    /* Registration */
    internal fun Register(_owner: eVerificationInPerson)
    {
        owner = WeakReference(_owner)

        val _intentFilter = IntentFilter()
        _intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        eApplication.Instance().registerReceiver(this, _intentFilter)

        isRegistered = true
    }

    fun UnRegister()
    {
        if (isRegistered)
        {
            isRegistered = false
            // The flag is cleared first, so a second call returns without unregistering again.
            eApplication.Instance().unregisterReceiver(this)
        }
    }

    /* Implementation BroadcastReceiver */
    override fun onReceive(_context: Context, _intent: Intent)
    {
        if (BluetoothAdapter.ACTION_STATE_CHANGED == _intent.action)
            // The state defaults to STATE_OFF when the intent has no state extra. If the owner has
            // already been collected, the update is dropped.
            owner.get()?.OnBluetoothAdapterStateUpdate(_intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
    }
}
