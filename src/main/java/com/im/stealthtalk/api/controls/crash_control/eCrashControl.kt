/*
 * Saves crash data to a crash folder and later packages it for sending. Init installs a handler
 * that, on an uncaught Java exception, moves the current log files into that folder under a fresh
 * crash ID, writes the stack trace beside them and then hands the exception to the handler that
 * was installed before. ReportSend adds a JSON description, zips the folder and raises a native
 * event, while ReportSkip deletes the folder instead. A native crash event schedules a relaunch
 * and ends the process.
 */
package com.im.stealthtalk.api.controls.crash_control

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.crash.eJNIEventCrashReportSend
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.utils.eTimestamp
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsZIP

import org.json.JSONObject

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.util.Locale
import java.util.UUID

import kotlin.system.exitProcess

class eCrashControl {

    /**
     * Wraps whatever default handler exists at call time, so each further call adds one more
     * layer, and each layer writes its own stack trace file.
     */
    fun Init() {
        Thread.setDefaultUncaughtExceptionHandler(
            eExceptionHandler(Thread.getDefaultUncaughtExceptionHandler())
        )
    }

    /**
     * listFiles returns null when the folder is missing or unreadable, so that case and an empty
     * folder both mean nothing to send.
     */
    fun CanReportSend(): Boolean {
        val directory = File(eUtilsEnvironment.PATH_FOLDER_CRASH)
        val children = directory.listFiles()
        return !(children == null || children.isEmpty())
    }

    /**
     * The description is written into the crash folder before archiving so that it ends up inside
     * the archive.
     */
    fun ReportSend(msg: String?) {

        if (!CanReportSend()) {
            return
        }

        // description
        val filePathDescription = eUtilsEnvironment.GetChildPath(eUtilsEnvironment.PATH_FOLDER_CRASH, "description.txt")
        try {
            FileOutputStream(File(filePathDescription)).use { fileStream ->
                fileStream.write(PrepareCrashDescription(msg))
                fileStream.flush()
            }
        } catch (ex: IOException) {
            eLog.ERROR(eCrashControl::class.java.simpleName, "Can't create crash description", ex)
            // Without a description, no archive is made and no event is sent.
            return
        }

        // zip
        val fileNameZIP = String.format(Locale.getDefault(), "%d.zip", System.currentTimeMillis())
        File(eUtilsEnvironment.PATH_FOLDER_CRASH_ZIP).mkdirs()
        val filePathZIP = eUtilsEnvironment.GetChildPath(eUtilsEnvironment.PATH_FOLDER_CRASH_ZIP,  fileNameZIP)
        val folderPath = eUtilsEnvironment.PATH_FOLDER_CRASH
        val created = eUtilsZIP.Archive(folderPath, filePathZIP)
        // The crash folder is kept here, and the event is sent only when Archive reports success.
        if (created) {
            eCore.EventSend(eJNIEventCrashReportSend())
        }

    }

    /**
     * File.delete does not remove a non-empty subfolder, so if one remains, the final folder
     * delete fails too.
     */
    fun ReportSkip() {
        // delete reports
        val directory = File(eUtilsEnvironment.PATH_FOLDER_CRASH)
        val children = directory.listFiles()
        if (!(children == null || children.isEmpty())) {
            for (child in directory.listFiles().orEmpty()) {
                child.delete()
            }
        }

        // delete folder
        directory.delete()
    }

    inner class eExceptionHandler(private val defaultExceptionHandler: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {

        /**
         * The crash folder must exist before logs are moved into it and the dump is written; if it
         * cannot be made, nothing is saved.
         */
        override fun uncaughtException(_thread: Thread, _exception: Throwable) {

            var folderPath = eUtilsEnvironment.PATH_FOLDER_CRASH
            val directory = File(folderPath)
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    // Failed to create a folder
                    RedirectException(_thread, _exception)
                    return
                }
            }

            // Build Crash ID
            val uuid = UUID.randomUUID().toString()

            // Saving crash logs
            CopyLogs(uuid)

            // Saving a crash stacktrace
            CreateCrash(directory, uuid, _exception)

            // Run default Exception Handler
            RedirectException(_thread, _exception)
        }

        private fun CreateCrash(
            folderPath: File,
            uuid: String,
            exception: Throwable
        ) {
            // An IOException is only printed, so the previous handler still runs afterwards.
            val file = File(folderPath, "$uuid.dmp")
            var printWriter: PrintWriter? = null
            try {
                if (!file.exists() && !file.createNewFile()) {
                    return
                }
                printWriter = PrintWriter(file)
                exception.printStackTrace(printWriter)
                printWriter.flush()
            } catch (ex: IOException) {
                ex.printStackTrace()
            } finally {
                printWriter?.close()
            }
        }

        /**
         * renameTo moves files rather than copying them: app.log becomes <uuid>_app.log in the
         * crash folder. Subfolders are skipped, and a failed rename leaves that file in place
         * while the loop continues.
         */
        private fun CopyLogs(uuid: String) {
            val logsPath = eUtilsEnvironment.PATH_FOLDER_LOGS
            val logsFolder = File(logsPath)
            if (!logsFolder.exists()) {
                return
            }

            val files = logsFolder.listFiles()
            if (files.isNullOrEmpty()) {
                return
            }

            files.forEach { file ->
                if (file.isFile) {
                    val newFileName = "${uuid}_${file.name}"
                    if (!file.renameTo(File(eUtilsEnvironment.PATH_FOLDER_CRASH, newFileName))) {
                        return@forEach
                    }
                }
            }
        }

        private fun RedirectException(
            thread: Thread,
            exception: Throwable
        ) {
            // If no handler existed before Init, nothing more happens once the crash files are
            // written.
            defaultExceptionHandler?.uncaughtException(thread, exception)
        }

    }

    // event

    fun OnJNIEventHandle(_ev: eJNIEvent) {
        // Only type 50 is acted on; other event types are ignored.
        when {
            _ev.type == 50 -> {
                OnJNIEventCrash()
            }
        }
    }

    private fun OnJNIEventCrash() {
        eLog.DEBUG(eCrashControl::class.java.simpleName, "ndk exception")
        ApplicationRestart()
    }

    /**
     * Sets a wall-clock alarm for now plus 1000 ms that starts the launch intent, then exits, so
     * the app restarts after this process is gone.
     */
    private fun ApplicationRestart() {
        eLog.DEBUG(eCrashControl::class.java.simpleName, "Application restart")
        val context = eApplication.Instance()
        val componentName = context.packageManager.getLaunchIntentForPackage(context.packageName)

        val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        } else {
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        }

        val intent = PendingIntent.getActivity(context, 0, componentName, pendingIntentFlag)
        eUtilsAppServices.AlarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + 1000, intent)
        exitProcess(0)
    }

    /**
     * Every value, numbers included, is written as a JSON string, and a null message becomes "No
     * user message".
     */
    private fun PrepareCrashDescription(msg: String?): ByteArray {

        val locale = Locale.getDefault()

        val account = eCore.Get().AccountsCtrl().AccountCurrent()
        val dt = eTimestamp.CurrentTimestampFormatted()
        val uidTRI = account?.uidTRI
        val version = eCore.Get().Config().appVersionNumber
        // escaped so that quotes or line breaks in the user message keep the JSON valid
        val description = JSONObject.quote(msg ?: "No user message").removeSurrounding("\"")
        val model = eCore.Get().Config().deviceModel
        val os = android.os.Build.VERSION.SDK_INT

        val template = "{\"dt\":\"%s\", \"version\":\"%s\", \"msg\":\"%s\", \"uidTRI\":\"%d\", \"model\":\"%s\", \"os\":\"%d\"}"
        val data = String.format(locale, template, dt, version, description, uidTRI, model, os)

        return data.toByteArray(Charsets.UTF_8)

    }

    ////////////////////////////////////// static //////////////////////////////////////

    companion object {

    }

}
