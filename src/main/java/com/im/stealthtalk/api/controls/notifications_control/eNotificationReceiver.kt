/*
 * Turns taps on notification action buttons into calls on the app's core controls for billing,
 * calls, message notifications and verification. Register and Unregister are a pair, and both go
 * through the application context. The filter lists the same action strings that
 * eNotificationUtils puts on the broadcast PendingIntents it builds. onReceive first collapses the
 * notification shade and then dispatches on the action. Each core access goes through eCore.Get()
 * with safe calls, so an action that arrives while it returns null does nothing.
 */
package com.im.stealthtalk.api.controls.notifications_control

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aChat
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

class eNotificationReceiver : BroadcastReceiver() {

	// Public
	fun Register()
	{
		val filter = IntentFilter()
		filter.addAction(eNotificationUtils.ACTION_MESSAGE_REPLY)
		filter.addAction(eNotificationUtils.ACTION_MESSAGES_CLEAR)
		filter.addAction(eNotificationUtils.ACTION_CALL_MUTE)
		filter.addAction(eNotificationUtils.ACTION_CALL_SPEAKER)
		filter.addAction(eNotificationUtils.ACTION_CALL_END)
		filter.addAction(eNotificationUtils.ACTION_CALL_INCOMING_ACCEPT)
		filter.addAction(eNotificationUtils.ACTION_CALL_INCOMING_REJECT)
		filter.addAction(eNotificationUtils.ACTION_VERIFICATION_CALL_END)
		filter.addAction(eNotificationUtils.ACTION_VERIFICATION_REJECT)
		filter.addAction(eNotificationUtils.ACTION_VERIFICATION_ACCEPT)
		filter.addAction(eNotificationUtils.ACTION_BILLING_INFO)
		filter.addAction(eNotificationUtils.ACTION_BILLING_ACTIVATE)

		// RECEIVER_NOT_EXPORTED registers the receiver for broadcasts from this app only;
		// ContextCompat picks the right registration call for the device's API level.
		ContextCompat.registerReceiver(eApplication.Instance(), this, filter,
			ContextCompat.RECEIVER_NOT_EXPORTED)
	}

	fun Unregister()
	{
		// The platform throws IllegalArgumentException if this runs without a matching Register
		// call, or runs twice.
		eApplication.Instance().unregisterReceiver(this)
	}

	// Override
	override fun onReceive(_context: Context, _intent: Intent)
	{
		val action = _intent.action
		// An intent with no action is ignored entirely, and the shade is not collapsed for it.
		if (action != null)
		{
			// This runs for every non-null action, including one that falls through to the empty
			// else branch.
			CloseStatusBar()

			when (action)
			{
				// Both billing actions are deferred through PostWhenContextCanWork; every other
				// branch calls its control directly inside onReceive.
				eNotificationUtils.ACTION_BILLING_ACTIVATE ->
					eUtilsUiThread.PostWhenContextCanWork {
						eCore.Get()?.BillingControl()?.NotificationActionActivate()
					}

				eNotificationUtils.ACTION_BILLING_INFO ->
					eUtilsUiThread.PostWhenContextCanWork {
						eCore.Get()?.BillingControl()?.NotificationActionInfo()
					}

				eNotificationUtils.ACTION_CALL_END ->
					OnCallEnd()

				eNotificationUtils.ACTION_CALL_INCOMING_ACCEPT ->
					eCore.Get()?.CallControl()?.CallInAccept()

				// Rejecting an incoming call takes the same two steps as ending an active one; see
				// OnCallEnd.
				eNotificationUtils.ACTION_CALL_INCOMING_REJECT ->
					OnCallIncomingReject()

				eNotificationUtils.ACTION_CALL_MUTE ->
					OnCallMute()

				eNotificationUtils.ACTION_CALL_SPEAKER ->
					OnCallSpeaker()

				eNotificationUtils.ACTION_MESSAGE_REPLY ->
					OnMessageReply(_context, _intent)

				eNotificationUtils.ACTION_MESSAGES_CLEAR ->
					eCore.Get()?.NotificationsControl()?.CancelAllSds()

				eNotificationUtils.ACTION_VERIFICATION_ACCEPT ->
					eCore.Get()?.VerificationControl()?.VerificationAccept()

				eNotificationUtils.ACTION_VERIFICATION_CALL_END ->
					eCore.Get()?.VerificationControl()?.VerificationClose()

				eNotificationUtils.ACTION_VERIFICATION_REJECT ->
					eCore.Get()?.VerificationControl()?.VerificationReject()

				else ->
				{
				}
			}
		}
	}

	/**
	 * The user id comes from the ACTION_EXTRA_UID extra, and GetUid returns -1 when it is missing.
	 * Nothing happens unless IsValidId accepts the id. Otherwise the method opens aChat for that
	 * id and then clears that user's message notifications.
	 */
	private fun OnMessageReply(context: Context, intent: Intent)
	{
		val uid = eNotificationUtils.GetUid(intent)
		if (eExtensionsInt.IsValidId(uid))
		{
			val newIntent = Intent(context, aChat::class.java)
			newIntent.putExtra("bundle_extra_id", uid)
			newIntent.putExtra("bundle_extra_uid", with(eExtensionsInt) { Int.INVALID_ID })
			// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver context.
			// CLEAR_TOP closes any activities stacked above an existing aChat in its task.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
			context.startActivity(newIntent)

			eCore.Get()?.NotificationsControl()?.CancelUserSds(uid)
		}
	}

	private fun OnCallMute()
	{
		eCore.Get()?.MediaControl()?.VoiceMuteToggle()
	}

	private fun OnCallSpeaker()
	{
		eCore.Get()?.MediaControl()?.SpeakerphoneToggle()
	}

	private fun OnCallEnd()
	{
		// The call is stopped before its notification is cancelled, and the whole block is skipped
		// when eCore.Get() returns null.
		eCore.Get()?.run {
			CallControl().CallStop()
			NotificationsControl().CancelCall()
		}
	}

	private fun OnCallIncomingReject()
	{
		eCore.Get()?.run {
			CallControl().CallStop()
			NotificationsControl().CancelCall()
		}
	}

	// Collapses the notification shade through the hidden StatusBarManager API
	private fun CloseStatusBar()
	{
		val service = eApplication.Instance().getSystemService("statusbar")

		// Any reflection failure, such as a missing class or method, a null service, or the
		// platform refusing the call, is only logged at debug level.
		try
		{
			val statusBarManager: Class<*> = Class.forName("android.app.StatusBarManager")
			val collapse = statusBarManager.getMethod("collapsePanels")
			collapse.invoke(service)
		}
		catch (ex: Exception)
		{
			eLog.DEBUG("[CloseStatusBar]", ex.localizedMessage)
		}
	}
}
