/*
 * Holds the identifiers shared by the app's notifications: channel ids, PendingIntent request
 * codes, broadcast action strings and intent-extra keys. It also holds helpers that build parts of
 * a notification. The public ActionAdd overloads all lead to one private builder. That builder
 * wraps an explicit broadcast Intent to eNotificationReceiver in a PendingIntent. The receiver
 * reads the attached ids back with GetUid and GetUidTRI, and both sides use -1 to mean "absent".
 * NewPendingIntent covers activity launches, UserLogo produces a round avatar bitmap, and GetNames
 * joins address-book short names.
 */
package com.im.stealthtalk.api.controls.notifications_control

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.app.NotificationCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsPicture

import kotlin.math.roundToInt

object eNotificationUtils {

	const val CHANNEL_SILENT: String = "com.app.stealthtalk.notification.silent"
	const val CHANNEL_BILLING: String = "com.app.stealthtalk.notification.billing"
	const val CHANNEL_SDS: String = "com.app.stealthtalk.notification.sds"
	const val CHANNEL_CALL_INCOMING: String = "com.app.stealthtalk.notification.call_incoming"
	const val CHANNEL_CALL_ACTIVE: String = "com.app.stealthtalk.notification.call_active"
	const val CHANNEL_CALL_MISSED: String = "com.app.stealthtalk.notification.call_missed"

	const val CHANNEL_VERIFICATION_INCOMING: String = "com.app.stealthtalk.notification.verification.incoming"
	const val CHANNEL_VERIFICATION_CALL: String = "com.app.stealthtalk.notification.verification.call"
	const val CHANNEL_VERIFICATION_IN_PERSON: String = "com.app.stealthtalk.notification.verification.in_person"

	const val CHANNEL_UPLOADING_FILE: String = "com.app.stealthtalk.notification.uploading_file"

	/**
	 * getActivity and getBroadcast return the same PendingIntent for an equal intent with the same
	 * request code. Distinct codes therefore stop FLAG_UPDATE_CURRENT from overwriting the extras
	 * of a different kind of notification.
	 */
	const val REQUEST_CODE_BILLING: Int = 54238
	const val REQUEST_CODE_CALL: Int = 54231
	const val REQUEST_CODE_SDS_GROUP: Int = 54233
	const val REQUEST_CODE_SDS_CLEAR: Int = 54234
	const val REQUEST_CODE_SDS_PERSON: Int = 54235
	const val REQUEST_CODE_VERIFICATION_CALL_ACTIVE: Int = 54236
	const val REQUEST_CODE_VERIFICATION_INCOMING: Int = 54237
	const val REQUEST_CODE_UPLOADING_FILE: Int = 54239

	const val ACTION_MESSAGE_REPLY: String = "com.app.stealthtalk.notification.message.reply"
	const val ACTION_MESSAGES_CLEAR: String = "com.app.stealthtalk.notification.message.clear"

	const val ACTION_CALL_MUTE: String = "com.app.stealthtalk.notification.call.mute"
	const val ACTION_CALL_SPEAKER: String = "com.app.stealthtalk.notification.call.speaker"
	const val ACTION_CALL_END: String = "com.app.stealthtalk.notification.call.end"
	const val ACTION_CALL_INCOMING_ACCEPT: String = "com.app.stealthtalk.notification.call.incoming.accept"
	const val ACTION_CALL_INCOMING_REJECT: String = "com.app.stealthtalk.notification.call.incoming.reject"

	const val ACTION_VERIFICATION_CALL_END: String = "com.app.stealthtalk.notification.verification.call.end"
	const val ACTION_VERIFICATION_REJECT: String = "com.app.stealthtalk.notification.verification.reject"
	const val ACTION_VERIFICATION_ACCEPT: String = "com.app.stealthtalk.notification.verification.accept"

	const val ACTION_BILLING_INFO: String = "com.app.stealthtalk.notification.billing.info"
	const val ACTION_BILLING_ACTIVATE: String = "com.app.stealthtalk.notification.billing.activate"

	/**
	 * These keys are written by ActionAdd and read back by GetUid and GetUidTRI, so both sides
	 * must use the same key.
	 */
	const val ACTION_EXTRA_UID: String = "action_extra_uid"
	const val ACTION_EXTRA_UID_TRI: String = "action_extra_uid_tri"
	const val ACTION_EXTRA_CALL_ACCEPT: String = "action_extra_call_accept"

	/**
	 * Every action button's broadcast uses this one request code, so its PendingIntents differ
	 * only by action string. Extras are not compared, so a later button with the same action
	 * replaces the extras of the earlier one through FLAG_UPDATE_CURRENT.
	 */
	const val BROADCAST_REQUEST_CODE: Int = 1870

	// Public
	fun UserLogo(_bitmap: Bitmap?): Bitmap?
	{
		var bitmap = _bitmap
		if (bitmap == null)
		{
			// With no bitmap given, default_avatar is rendered at its intrinsic size into an
			// ARGB_8888 bitmap. The method returns null if the drawable cannot be loaded.
			bitmap = AppCompatResources.getDrawable(eApplication.Instance(),
				R.drawable.default_avatar)?.run {
				val newBitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
					Bitmap.Config.ARGB_8888)
				val canvas = Canvas(newBitmap)
				setBounds(0, 0, canvas.width, canvas.height)
				draw(canvas)

				return@run newBitmap
			} ?: return null
		}

		// Scale to 64dp (by xdpi) and crop to a circle
		val size = (64 * eApplication.Instance().resources.displayMetrics.xdpi / 160).roundToInt()
		// With xdpi 320, size is 64*320/160 = 128 px, and with xdpi 440 it is 176 px. Scaling runs
		// unfiltered, and CircleBitmap then crops the square to a circle of that size.
		val resized = Bitmap.createScaledBitmap(bitmap, size, size, false)
		return eUtilsPicture.CircleBitmap(resized, size)
	}

	/**
	 * The title is a localization token resolved through eLocalizationControl when the button is
	 * built. This overload passes 0 as the icon id.
	 */
	fun ActionAdd(_builder: NotificationCompat.Builder,
				  _action: String, _titleToken: String)
	{
		ActionAdd(_builder, _action, 0, _titleToken)
	}

	fun ActionAdd(_builder: NotificationCompat.Builder, _action: String,
				  _iconId: Int, _titleToken: String)
	{
		// Passing -1 for both ids means the intent carries neither uid extra.
		ActionAdd(_builder, _action, _iconId, _titleToken, -1, -1)
	}

	fun ActionAddUidTri(_builder: NotificationCompat.Builder, _action: String,
						_iconId: Int, _titleToken: String, _uidTRI: Int)
	{
		ActionAdd(_builder, _action, _iconId, _titleToken, _uidTRI, -1)
	}

	fun ActionAddUid(_builder: NotificationCompat.Builder, _action: String,
					 _iconId: Int, _titleToken: String, _uid: Int)
	{
		ActionAdd(_builder, _action, _iconId, _titleToken, -1, _uid)
	}

	/**
	 * This is the activity-launch counterpart of the broadcast PendingIntent in ActionAdd, with
	 * the request code chosen by the caller. FLAG_IMMUTABLE only exists from API 23 (M), so older
	 * devices get FLAG_UPDATE_CURRENT alone.
	 */
	fun NewPendingIntent(_intent: Intent, _requestCode: Int): PendingIntent
	{
		var flags = PendingIntent.FLAG_UPDATE_CURRENT
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags = flags or PendingIntent.FLAG_IMMUTABLE

		return PendingIntent.getActivity(eApplication.Instance(),
			_requestCode,
			_intent,
			flags)
	}

	// Internal
	internal fun GetUidTRI(_intent: Intent): Int
	{
		// Returns -1 when the intent has no extras or lacks the key. This matches the sentinel
		// ActionAdd uses to skip the extra, so a real id of -1 cannot be carried.
		val bundle = _intent.extras
		if (bundle != null)
		{
			return bundle.getInt(ACTION_EXTRA_UID_TRI, -1)
		}

		return -1
	}

	/**
	 * This is the same lookup for ACTION_EXTRA_UID, and the receiver's OnMessageReply relies on
	 * it.
	 */
	internal fun GetUid(_intent: Intent): Int
	{
		val bundle = _intent.extras
		if (bundle != null)
		{
			return bundle.getInt(ACTION_EXTRA_UID, -1)
		}

		return -1
	}

	// Private
	private fun ActionAdd(_builder: NotificationCompat.Builder, _action: String,
						  _iconId: Int, _titleToken: String, _uidTRI: Int, _uid: Int)
	{
		// The intent names the receiver class explicitly, and the action string is what onReceive
		// dispatches on.
		val intent = Intent(eApplication.Instance(), eNotificationReceiver::class.java)
		intent.action = _action
		if (_uidTRI != -1)
		{
			intent.putExtra(ACTION_EXTRA_UID_TRI, _uidTRI)
		}

		if (_uid != -1)
		{
			intent.putExtra(ACTION_EXTRA_UID, _uid)
		}

		var flags: Int = PendingIntent.FLAG_UPDATE_CURRENT
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			flags = flags or PendingIntent.FLAG_IMMUTABLE
		}

		val pendingIntent = PendingIntent.getBroadcast(
			eApplication.Instance(),
			BROADCAST_REQUEST_CODE,
			intent,
			flags
		)

		// The button is only added to the caller's builder. The caller still has to build and post
		// the notification.
		val actionMute = NotificationCompat.Action.Builder(_iconId, eLocalizationControl.Get(_titleToken), pendingIntent)
		_builder.addAction(actionMute.build())
	}

	/**
	 * Items whose uid has no address-book record are skipped. The separator is added only before
	 * the second and later names, so records A and B plus one unknown uid give "A, B". An empty or
	 * all-unknown list gives an empty string.
	 */
	fun GetNames(_items: eNotificationItems): String {
		val builder = StringBuilder()
		for (item in _items) {
			val ref = eCore.Get().AddressBookControl().Records().FindByUid(item.Uid())
			if (ref != null) {
				if (builder.isNotEmpty()) builder.append(", ")
				builder.append(ref.ShortName())
			}
		}
		return builder.toString()
	}
}
