/*
 * Provides a process-wide logger that writes to Android logcat and appends formatted lines to a
 * log file. Init must run first: it sets the bitmask level and opens the file. Until then, or if
 * the file cannot be opened, writer is null and only logcat output can happen. Each level method
 * checks its bit through Enabled and drops null messages. It writes to logcat only when bit 32 is
 * also set, then passes the message to WriteFileLog.
 */
package com.im.stealthtalk.api.types

import android.util.Log

import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.utils.eUtilsConst

import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Locale

object eLog {

    // Bits: 1 debug, 2 error, 4 info, 8 verbose, 16 warning, 32 logcat output for error/info/verbose/warning
    private var logLvl = 0
    /**
     * Stays null until Init opens the file, and WriteFileLog skips all file output while it is
     * null.
     */
    private var writer: Writer? = null
    /**
     * SimpleDateFormat is not thread-safe, so WriteFileLog formats under a lock on this instance.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy HH:mm:ss:SSS", Locale.US)

    fun Init() {
        // 1|2|4|8|16|32 equals 63, which turns on every level plus logcat. Any build where either
        // flag is true gets 0, so nothing is logged at all.
        logLvl = if (!eUtilsConst.IsMasterRelease && !eUtilsConst.IsEnterpriseProd) 1 or 2 or 4 or 8 or 16 or 32 else 0
        // First, find path
        try {
            val path: String = eUtilsEnvironment.GetChildPath(eUtilsEnvironment.PATH_FOLDER_LOGS, "stealthtalk_java_ui.log")
            // Append mode keeps the existing file contents and adds new lines at the end.
            val fos = FileOutputStream(path, true)
            val bos = BufferedOutputStream(fos)
            writer = OutputStreamWriter(bos)
        } catch (fnf_ex: FileNotFoundException) {
            fnf_ex.printStackTrace()
        }
    }

    /**
     * Unlike the other levels, this one writes to logcat without checking bit 32.
     */
    fun DEBUG(_tag: String, msg: String?) {
        if (Enabled(1)) {
            msg?.let {
                Log.d(_tag, msg)
                WriteFileLog(_tag, msg, 'd')
            }
        }
    }

    fun ERROR(_tag: String, msg: String?) {
        if (Enabled(2)) {
            msg?.let {
                if (Enabled(32)) {
                    Log.e(_tag, msg)
                }
                WriteFileLog(_tag, msg, 'e')
            }
        }
    }

    /**
     * The throwable reaches logcat only; the file gets just the message text.
     */
    fun ERROR(_tag: String, msg: String?, _thr: Throwable) {
        if (Enabled(2)) {
            msg?.let {
                if (Enabled(32)) {
                    Log.e(_tag, msg, _thr)
                }
                WriteFileLog(_tag, msg, 'e')
            }
        }
    }

    /**
     * If localizedMessage is null, nothing is logged, not even the stack trace. Otherwise each
     * stack frame becomes its own line, in the form "at Class(File : 42)".
     */
    fun ERROR_EXCEPTION(_tag: String, _exception: Exception) {
        if (Enabled(2)) {
            _exception.localizedMessage?.let {
                if (Enabled(32)) {
                    Log.e(_tag, it)
                }
                WriteFileLog(_tag, it, 'e')
                _exception.stackTrace.forEach { stackTraceElement ->
                    String.format(
                            Locale.US,
                            "at %s(%s : %d)",
                            stackTraceElement.className,
                            stackTraceElement.fileName,
                            stackTraceElement.lineNumber
                    ).also { line ->
                        if (Enabled(32)) {
                            Log.e(_tag, line)
                        }
                        WriteFileLog(_tag, line, 'e')
                    }
                }
            }
        }
    }

    fun INFO(_tag: String, msg: String?) {
        if (Enabled(4)) {
            msg?.let {
                if (Enabled(32)) {
                    Log.i(_tag, msg)
                }
                WriteFileLog(_tag, msg, 'i')
            }
        }
    }

    fun VERBOSE(_tag: String, msg: String?) {
        if (Enabled(8)) {
            msg?.let {
                if (Enabled(32)) {
                    Log.v(_tag, msg)
                }
                WriteFileLog(_tag, msg, 'v')
            }
        }
    }

    fun WARNING(_tag: String, msg: String?) {
        if (Enabled(16)) {
            msg?.let {
                if (Enabled(32)) {
                    Log.w(_tag, msg)
                }
                WriteFileLog(_tag, msg, 'w')
            }
        }
    }

    /**
     * Parsed as (i and logLvl) != 0. For example, with logLvl 63, Enabled(32) is true; with logLvl
     * 0, every check is false.
     */
    private fun Enabled(i: Int) = i and logLvl != 0

    private fun WriteFileLog(t: String, m: String, s: Char) {
        if (writer != null) {
            val currentThread = Thread.currentThread()
            // Formatting happens under the dateFormat lock, because several threads may log at
            // once.
            synchronized(dateFormat) { dateFormat.format(System.currentTimeMillis()) }.let {
                // Produces "[time=<timestamp> tid=<id>[<thread name>]] [<level char>/<tag>] -
                // <message>" followed by a newline.
                String.format(
                        Locale.US,
                        "[time=%s tid=%d[%s]] [%s/%s] - %s\n",
                        it,
                        currentThread.id,
                        currentThread.name,
                        s,
                        t,
                        m
                ).also { message ->
                    try {
                        writer?.append(message)
                        // Flushing after every line pushes it through the buffered stream at once,
                        // instead of leaving it in the buffer.
                        writer?.flush()
                    } catch (ex: IOException) {
                        // An I/O failure drops only this line; the writer is kept and used again
                        // on later calls.
                        ex.printStackTrace()
                    }
                }
            }
        }
    }
}
