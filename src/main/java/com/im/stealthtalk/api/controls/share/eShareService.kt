package com.im.stealthtalk.api.controls.share

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.api.types.operation.eOperation
import com.im.stealthtalk.api.types.operation.eOperationOwner
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsUiThread

class eShareService : Service(),eOperationOwner {

    companion object {

        // intent extras
        const val EXTRA_ID              = "com.app.stealthtalk.share.id"
        const val EXTRA_TYPE            = "com.app.stealthtalk.share.type"
        const val EXTRA_URI             = "com.app.stealthtalk.share.uri"
        const val EXTRA_RECIPIENTS      = "com.app.stealthtalk.share.recipients"
        const val EXTRA_COMMENT         = "com.app.stealthtalk.share.comment"
        const val EXTRA_IS_SECURE       = "com.app.stealthtalk.share.is_secure"
        const val EXTRA_FORWARD_ITEMS   = "com.app.stealthtalk.share.forward_items"
        const val EXTRA_FORWARD_FROM    = "com.app.stealthtalk.share.forward_from"
        const val EXTRA_SELF_DESTRUCT_PERIOD = "com.app.stealthtalk.share.self_destruct_period"

        private var shareService: eShareService? = null
        fun Instance(): eShareService? {

            return shareService

        }

    }

    // binder
    private val localBinder = object : Binder() {

        // return this share service
        fun getService() : eShareService {

            return this@eShareService

        }

    }

    // system services
    override fun onBind(intent: Intent?) : IBinder? {

        eLog.DEBUG("eShareService", "[onBind] ")

        return localBinder

    }

    override fun onCreate() {

        super.onCreate()
        eLog.DEBUG("eShareService","[onCreate]")

        // device wakelock
        DeviceLock()

    }

    override fun onDestroy() {

        // Foreground state and the wakelock are both dropped before the instance reference is
        // cleared.
        eLog.DEBUG("eShareService", "[onDestroy]")

        // remove foreground state
        if (isForeground) StopForeground()

        // device unlock
        DeviceUnlock()

        shareService = null

        super.onDestroy()

    }

    override fun onStartCommand(_intent: Intent?, _flags: Int, _startId: Int) : Int {

        eLog.DEBUG("eShareService", "[onStartCommand] _flags/$_flags, _startId/$_startId")

        // Instance() is set only here, not on bind, so it stays null until the first start
        // command; onDestroy clears it again.
        shareService = this
        lastStartId = _startId

        // accept new work
        _intent?.let {

            // activate service in foreground state mode
            StartForeground()

            OperationAdd(_intent)

        }

        // START_NOT_STICKY: if the process is killed, the system does not restart the service, so
        // queued tasks are not restored.
        return START_NOT_STICKY

    }

    // foreground service state for system level recognition
    private var isForeground: Boolean = false

    // wakelock
    private var deviceWakelock: PowerManager.WakeLock? = null

    // tasks list
    private val tasks = mutableListOf<eShareServiceTask>()

    // the head task once it is started
    private var startedTask: eShareServiceTask? = null

    // the last start command's id: a stop for it doesn't stop a later start
    private var lastStartId: Int = 0

    // add task from intent extras
    private fun OperationAdd(_intent: Intent) {

        eLog.DEBUG("eShareService", "[OperationAdd]")

        // get intent extras to pre-initialize work
        val extras: Bundle? = _intent.extras
        // An intent without extras queues no task; the posted check still runs and, with an empty
        // list, stops the service.
        extras?.let {

            // create task
            val task = eShareServiceTask(this, extras)

            // add to list
            tasks.add(task)

        }

        eLog.DEBUG("eShareService", "[OperationAdd] tasks size/${tasks.size}")

        // schedule check
        eUtilsUiThread.Post{

            CheckTasks()

        }

    }

    // check tasks for the first operation
    private fun CheckTasks() {
        
        // Tasks run one at a time: only the first in the list is started, and the next is picked
        // up when it completes or fails.
        eLog.DEBUG("eShareService", "[CheckTasks] tasks count = ${tasks.size}")

        // anything is here to do?
        if (tasks.isNotEmpty()) {

            // get first task
            val task: eShareServiceTask = tasks.first()

            // a head that runs already goes on; a later intent only queues behind it
            if (task === startedTask) return
            startedTask = task

            // start task
            if (!task.Start()) {

                // stop task
                task.Stop()

            }

        } else {

            // remove foreground service
            StopForeground()

            // nothing left to do: onDestroy releases the wakelock
            stopSelf(lastStartId)

        }

    }

    // start foreground service
    private fun StartForeground() {

        // A second start command while already in the foreground neither rebuilds the notification
        // nor calls startForeground again.
        if (isForeground) return

        eLog.DEBUG("eShareService", "[StartForeground]")

        isForeground = true

        val notificationBuilder = NotificationCompat.Builder(this, "com.app.stealthtalk.notification.silent")
        notificationBuilder.setColor(ContextCompat.getColor(eApplication.Instance(), R.color.primary))
        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
        notificationBuilder.setOnlyAlertOnce(true)
        notificationBuilder.setAutoCancel(false)
        notificationBuilder.setCategory(NotificationCompat.CATEGORY_SERVICE)
        notificationBuilder.setContentTitle(eLocalizationControl.Get("share_toolbar_title"))
        notificationBuilder.setContentText(eLocalizationControl.Get("share_notification_text"))

        startForeground(R.id.notification_systembar_share, notificationBuilder.build())

    }

    // stop mode with notification removal
    private fun StopForeground() {

        eLog.DEBUG("eShareService", "[StopForeground] ")

        // Passing true removes the notification together with the foreground state.
        stopForeground(true)

        isForeground = false

    }

    // device wake lock and unlock to process activity in background
    @SuppressLint("WakelockTimeout")
    private fun DeviceLock() {

        // Partial wakelock with no timeout: taken in onCreate and released only in onDestroy,
        // which is why the lint warning is suppressed.
        eLog.DEBUG("eShareService", "[DeviceLock]")

        // get power manamger
        val wakeLockManager: PowerManager = eUtilsAppServices.PowerManager()

        // create wakelock with tag
        deviceWakelock = wakeLockManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.app.stealthtalk:wake_lock.share")

        // acquire lock
        deviceWakelock?.acquire()

    }

    private fun DeviceUnlock() {

        eLog.DEBUG("eShareService", "[DeviceUnlock]")

        // release device lock
        deviceWakelock?.let {
            // release() on a lock that is not held throws, hence the isHeld check.
            if (deviceWakelock!!.isHeld) deviceWakelock!!.release()
        }

    }

    // notification about operation complete
    override fun OnOperationComplete(_operation: eOperation) {

        eLog.DEBUG("eShareService", "[OnOperationComplete]")

        // The task id looks up the matching share operation, which is told the service part is
        // over on success and failure alike. The task is then removed before CheckTasks runs, so
        // first() moves on to the next one.
        val operation: eOperationShare? = eCore.Get().ShareControl().Operation((_operation as eShareServiceTask).id)
        operation?.let {

            operation.ServiceCompleteTask()

        }

        // remove task
        tasks.remove(_operation)

        // check next task to process
        CheckTasks()

    }

    // notification about operation failure
    override fun OnOperationFail(_operation: eOperation) {

        eLog.DEBUG("eShareService", "[OnOperationFail]")

        val operation: eOperationShare? = eCore.Get().ShareControl().Operation((_operation as eShareServiceTask).id)
        operation?.let {

            operation.ServiceCompleteTask()

        }

        // remove operation from list
        tasks.remove(_operation)

        // check next task to process
        CheckTasks()

    }

    // getters
    fun Task (_id: Int) : eShareServiceTask? {

        // find task by id
        return tasks.firstOrNull { it.id == _id }

    }

}
