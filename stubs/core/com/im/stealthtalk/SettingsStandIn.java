/*
 * Part of the native core stand-in (see NativeCoreStandIn): the devices the server knows for each account (a new one
 * waits as an alert until it is blocked or confirmed as the user's own), the one-time password the server issues, and
 * the language files the core downloads for the app.
 */
package com.im.stealthtalk;

import android.os.Handler;
import android.os.Looper;

import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceBlock;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceBlockAck;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceNew;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceSkip;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDeviceSkipAck;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountRegisteringDevicesGetAck;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.one_time_password.eJNIEventOneTimePasswordReceived;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SettingsStandIn {
    /** eAccountRegisteringDeviceState values. */
    private static final int DEVICE_NEW = 0, DEVICE_UNBLOCKED = 1, DEVICE_BLOCKED = 2;

    /** A device that registered on an account. */
    static final class Device {
        int uidTRI;
        String id;
        String model;
        String ip;
        String country;
        int state = DEVICE_NEW;
        long registeringDT;
        long stateChangeDT;
    }

    private static final List<Device> devices = new ArrayList<>();

    private SettingsStandIn() {
    }

    /** Handles the device requests of the loaded account; false when the event isn't one. */
    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICES_GET: {
                List<eJNIEvent> answers = new ArrayList<>();
                synchronized (NativeCoreStandIn.class) {
                    for (Device device : devices) if (device.uidTRI == NativeCoreStandIn.Current().uidTRI) answers.add(Listed(device));
                }
                // The server's answers come after the request, once the screen that asked is up.
                new Handler(Looper.getMainLooper()).post(() -> NativeCoreStandIn.Report(answers.toArray(new eJNIEvent[0])));
                return true;
            }
            case eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_BLOCK: {
                eJNIEventAccountRegisteringDeviceBlockAck ack = new eJNIEventAccountRegisteringDeviceBlockAck();
                ack.setDeviceId(((eJNIEventAccountRegisteringDeviceBlock) event).getDeviceId());
                if (!StateSet(ack.getDeviceId(), DEVICE_BLOCKED)) return false;
                NativeCoreStandIn.Report(ack);
                return true;
            }
            case eJNIEvent.TYPE_ACCOUNT_REGISTERING_DEVICE_SKIP: {
                eJNIEventAccountRegisteringDeviceSkipAck ack = new eJNIEventAccountRegisteringDeviceSkipAck();
                ack.setDeviceId(((eJNIEventAccountRegisteringDeviceSkip) event).getDeviceId());
                if (!StateSet(ack.getDeviceId(), DEVICE_UNBLOCKED)) return false;
                NativeCoreStandIn.Report(ack);
                return true;
            }
            default:
                return false;
        }
    }

    /** The loaded account's device [id] changes state, if it is still an alert. */
    private static boolean StateSet(String id, int state) {
        synchronized (NativeCoreStandIn.class) {
            for (Device device : devices) {
                if (!device.id.equals(id) || device.uidTRI != NativeCoreStandIn.Current().uidTRI || device.state != DEVICE_NEW) continue;
                device.state = state;
                device.stateChangeDT = System.currentTimeMillis() / 1000;
                return true;
            }
            return false;
        }
    }

    private static eJNIEvent Listed(Device device) {
        eJNIEventAccountRegisteringDevicesGetAck item = new eJNIEventAccountRegisteringDevicesGetAck();
        item.setDeviceID(device.id);
        item.setDeviceModel(device.model);
        item.setIp(device.ip);
        item.setCountry(device.country);
        item.setState(device.state);
        item.setRegisteringDT(device.registeringDT);
        item.setStateChangeDT(device.stateChangeDT);
        return item;
    }

    /** A device of [model] at [ip] in [country] registers on the loaded account; the server alerts the account. */
    public static String DeviceNew(String model, String ip, String country) {
        Device device = new Device();
        eJNIEventAccountRegisteringDeviceNew alert = new eJNIEventAccountRegisteringDeviceNew();
        synchronized (NativeCoreStandIn.class) {
            device.uidTRI = NativeCoreStandIn.Current().uidTRI;
            device.id = UUID.randomUUID().toString();
            device.model = model;
            device.ip = ip;
            device.country = country;
            device.registeringDT = System.currentTimeMillis() / 1000;
            devices.add(device);
        }
        alert.setDeviceID(device.id);
        alert.setDeviceModel(model);
        alert.setIp(ip);
        alert.setCountry(country);
        alert.setRegisteringDT(device.registeringDT);
        NativeCoreStandIn.Report(alert);
        return device.id;
    }

    /** The server issues a one-time password for the loaded account, valid for [seconds]; the code is returned. */
    public static String OneTimePasswordIssue(long seconds) {
        eJNIEventOneTimePasswordReceived password = new eJNIEventOneTimePasswordReceived();
        password.setPassword(NativeCoreStandIn.NewApproveCode());
        password.setSecondsToExpiration(seconds);
        NativeCoreStandIn.Report(password);
        return password.getPassword();
    }

    /**
     * The core downloads the server's language files ([files]: file name to content) as one bundle where the app
     * unpacks it, and tells the app.
     */
    public static void LanguagesDownload(Map<String, String> files) throws IOException {
        File bundle = new File(eCore.Get().Config().externalFolderPath + "/lBundle/localization_bundle.zip");
        bundle.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(bundle))) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        NativeCoreStandIn.Report(new eJNIEvent(eJNIEvent.TYPE_LOCALIZATION_DOWNLOADED));
    }
}
