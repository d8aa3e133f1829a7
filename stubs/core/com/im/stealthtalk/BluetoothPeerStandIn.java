/*
 * Stand-in for the partner's phone in an in-person verification over Bluetooth LE, and for the part of the radio that
 * Robolectric's Bluetooth shadows leave out: they keep the advertisement and the GATT server that the app opens, but
 * nothing answers either, and the adapter says it can't filter scans itself. Adapter (a shadow of BluetoothAdapter)
 * says it can once on; Radio (a shadow of BluetoothLeAdvertiser) reports the advertisement started, as the stack
 * does; Manager (a shadow of BluetoothManager) keeps the GATT server the app opens, the one the partner's phone reaches.
 * Exchange(), a test's own call, is what the partner's phone does, as the app itself does in either role. When this
 * phone advertises the session's service, it is the GATT client: it connects, reads the verification data (blobs of an
 * ATT MTU of 23), hands what it read to its core (VerificationStandIn), and writes its own keys as a long write. Else
 * it is the server: it advertises the service for this phone's scan (Robolectric's GATT client shadow then reads its
 * keys and takes this phone's write) and hands the write to its core. Each step comes on the main looper after the
 * app's answer to the one before, as the radio delivers them.
 */
package com.im.stealthtalk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;

import com.im.stealthtalk.api.controls.verification_control.types.in_person.types.eVerificationInfo;
import com.im.stealthtalk.utils.eUtilsConst;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothGattServer;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BluetoothPeerStandIn {
    /** The default ATT MTU: a read response carries MTU - 1 bytes, a prepared write MTU - 5. */
    private static final int MTU = 23;
    /** The partner's phone as this one sees it. */
    private static final String ADDRESS = "02:00:00:00:00:B0";

    private static BluetoothGattServer server;

    private BluetoothPeerStandIn() {
    }

    /** The phone's controller filters and batches scans itself (Robolectric's adapter answers no), once it is on. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean isOffloadedFilteringSupported() {
            return isEnabled();
        }

        @Implementation
        protected boolean isOffloadedScanBatchingSupported() {
            return isEnabled();
        }
    }

    /** The radio: an advertisement starts. */
    @Implements(BluetoothLeAdvertiser.class)
    public static class Radio extends ShadowBluetoothLeAdvertiser {
        @Implementation
        @Override
        protected void startAdvertising(AdvertiseSettings settings, AdvertiseData data, AdvertiseCallback callback) {
            super.startAdvertising(settings, data, callback);
            new Handler(Looper.getMainLooper()).post(() -> callback.onStartSuccess(settings));
        }
    }

    /** The GATT server the app opens is the one the partner's phone connects to. */
    @Implements(BluetoothManager.class)
    public static class Manager extends ShadowBluetoothManager {
        @Implementation
        @Override
        protected BluetoothGattServer openGattServer(Context context, BluetoothGattServerCallback callback, int transport) {
            BluetoothGattServer opened = super.openGattServer(context, callback, transport);
            synchronized (BluetoothPeerStandIn.class) {
                server = opened;
            }
            return opened;
        }
    }

    /** A test's own call: the partner's phone, beside this one, runs its side of the exchange (see the top). */
    public static void Exchange() {
        String uuid = VerificationStandIn.BluetoothServiceUUID();
        if (uuid == null) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeAdvertiser advertiser = adapter.getBluetoothLeAdvertiser();
        AdvertiseData advertised = advertiser == null ? null : ((ShadowBluetoothLeAdvertiser) Shadow.extract(advertiser)).getLastAdvertisingData();
        // This phone serves the session's service: the partner's phone is the client; else it serves, for this one's scan.
        if (server != null && advertised != null && advertised.getServiceUuids() != null
            && advertised.getServiceUuids().contains(ParcelUuid.fromString(uuid))) Client(adapter, uuid);
        else Server(adapter, uuid);
    }

    /** The partner's phone as the client of this one's GATT server. */
    private static void Client(BluetoothAdapter adapter, String uuid) {
        ShadowBluetoothGattServer gatt = Shadow.extract(server);
        BluetoothDevice phone = adapter.getRemoteDevice(ADDRESS);
        byte[] own = Keys();
        Step(() -> {
            gatt.notifyConnection(phone);
            Step(() -> {
                // Service discovery: the session's service with the app's read and write characteristics.
                BluetoothGattService service = server.getService(UUID.fromString(uuid));
                BluetoothGattCharacteristic read = service == null ? null : service.getCharacteristic(eUtilsConst.INSTANCE.getCHARACTERISTIC_READ_UUID());
                BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(eUtilsConst.INSTANCE.getCHARACTERISTIC_WRITE_UUID());
                if (read == null || write == null) return;
                String data = Read(gatt, phone, read);
                if (data == null) return;
                VerificationStandIn.PartnerReceived(data);
                Step(() -> {
                    // Once the app has closed its server the connection is gone.
                    if (!gatt.isClosed()) Write(gatt, phone, write, own);
                });
            });
        });
    }

    /**
     * The partner's phone as the server, as the app builds one: it advertises the session's service, which this
     * phone's scan finds; once this phone connects, its service holds its keys to read and takes this one's write.
     */
    private static void Server(BluetoothAdapter adapter, String uuid) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(eUtilsConst.INSTANCE.getCHARACTERISTIC_READ_UUID(),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(eUtilsConst.INSTANCE.getCHARACTERISTIC_WRITE_UUID(),
            BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        read.setValue(Keys());
        BluetoothDevice phone = adapter.getRemoteDevice(ADDRESS);
        ((ShadowBluetoothDevice) Shadow.extract(phone)).setGattConnectionInterceptor(connection -> Step(() -> {
            ShadowBluetoothGatt link = Shadow.extract(connection);
            link.addDiscoverableService(service);
            link.notifyConnection(adapter.getAddress());
            Written(link, 20);
        }));
        // Its advertisement: flags, then the complete list of 128-bit services (least significant byte first).
        ByteBuffer record = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        UUID id = UUID.fromString(uuid);
        record.put(new byte[] {2, 0x01, 0x06, 17, 0x07}).putLong(id.getLeastSignificantBits()).putLong(id.getMostSignificantBits());
        ScanResult result = new ScanResult(phone, ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
            ReflectionHelpers.ClassParameter.from(byte[].class, record.array())), -50, 0);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        Step(() -> {
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans())
                if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(filter -> filter.matches(result)))
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        });
    }

    /** The server waits, a few deliveries of the radio at most, for this phone's write, and hands it to its core. */
    private static void Written(ShadowBluetoothGatt link, int deliveries) {
        Step(() -> {
            byte[] written = link.getLatestWrittenBytes();
            if (written != null) VerificationStandIn.PartnerReceived(new String(written, StandardCharsets.UTF_8));
            else if (deliveries > 0 && !link.isClosed()) Written(link, deliveries - 1);
        });
    }

    /** The partner's keys, as its core holds them, in the app's verification data. */
    private static byte[] Keys() {
        String[] keys = VerificationStandIn.PartnerKeys();
        return new eVerificationInfo(keys[0], keys[1]).Serialize().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads [characteristic] blob by blob until a response is short; null when the server refuses. */
    private static String Read(ShadowBluetoothGattServer gatt, BluetoothDevice phone, BluetoothGattCharacteristic characteristic) {
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        int request = 1;
        while (true) {
            List<byte[]> responses = gatt.getResponses();
            int before = responses.size();
            gatt.getGattServerCallback().onCharacteristicReadRequest(phone, request++, read.size(), characteristic);
            responses = gatt.getResponses();
            byte[] value = responses.size() > before ? responses.get(responses.size() - 1) : null;
            if (value == null) return null;
            int length = Math.min(value.length, MTU - 1);
            read.write(value, 0, length);
            if (length < MTU - 1) return new String(read.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** Writes [data] in prepared writes, then executes them. */
    private static void Write(ShadowBluetoothGattServer gatt, BluetoothDevice phone, BluetoothGattCharacteristic characteristic, byte[] data) {
        int request = 100;
        for (int offset = 0; offset < data.length; offset += MTU - 5) {
            byte[] part = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + MTU - 5));
            gatt.notifyOnCharacteristicWriteRequest(phone, request++, characteristic, true, true, offset, part);
        }
        gatt.getGattServerCallback().onExecuteWrite(phone, request, true);
    }

    private static void Step(Runnable step) {
        new Handler(Looper.getMainLooper()).post(step);
    }
}
