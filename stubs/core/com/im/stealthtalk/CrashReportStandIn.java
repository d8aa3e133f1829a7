/*
 * Part of the native core stand-in (see NativeCoreStandIn): the core's crash reporting. The app packs each crash report
 * (stack trace, logs and the user's description) as a zip file into the "crashes" folder under the external folder it
 * gives the core; asked to send them, the core uploads each report to the server, which keeps its files, and deletes it.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.jni.events.eJNIEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class CrashReportStandIn {
    /** The external folder the app gave the core at start. */
    static String folder;
    /** The reports the server got: each one's files by name, with their text. */
    private static final List<Map<String, String>> sent = new ArrayList<>();

    private CrashReportStandIn() {
    }

    static boolean Handles(eJNIEvent event) {
        if (event.type != eJNIEvent.TYPE_CRASH_REPORT_SEND) return false;
        File[] reports = new File(folder, "crashes").listFiles();
        if (reports == null) return true;
        for (File report : reports) {
            Map<String, String> files = new LinkedHashMap<>();
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(report))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    files.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                continue;
            }
            synchronized (NativeCoreStandIn.class) { sent.add(files); }
            report.delete();
        }
        return true;
    }

    /** A test's own call: the crash reports the server has got, each one's files by name with their text. */
    public static List<Map<String, String>> Sent() {
        synchronized (NativeCoreStandIn.class) { return new ArrayList<>(sent); }
    }
}
