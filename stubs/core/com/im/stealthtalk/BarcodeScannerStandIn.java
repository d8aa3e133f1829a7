// Stand-in for ML Kit's barcode scanner (its detector is a native library or a Google Play services module, neither of
// which runs here): a Robolectric shadow of BarcodeScanning.getClient whose scanner decodes QR codes with ZXing.
package com.im.stealthtalk;

import android.graphics.Point;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** A scanner that finds the QR code in a camera frame's luminance (its first plane) and hands back its text. */
@Implements(value = BarcodeScanning.class, isInAndroidSdk = false)
public class BarcodeScannerStandIn {
    @Implementation
    protected static BarcodeScanner getClient() {
        return new Scanner();
    }

    private static final class Scanner implements BarcodeScanner {
        @Override
        public Task<List<Barcode>> process(InputImage image) {
            Image frame = image.getMediaImage();
            List<Barcode> found = new ArrayList<>();
            if (frame == null) return Tasks.forResult(found);
            Image.Plane luminance = frame.getPlanes()[0];
            ByteBuffer buffer = luminance.getBuffer().duplicate();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            try {
                // Only QR codes are looked for, unlike ML Kit's default client, which scans every
                // supported format.
                Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                    bytes, luminance.getRowStride(), frame.getHeight(), 0, 0, frame.getWidth(), frame.getHeight(), false))));
                found.add(new Barcode(new Code(result)));
            } catch (ReaderException e) {
                // No QR code in this frame.
            }
            return Tasks.forResult(found);
        }

        @Override
        public Task<List<Barcode>> process(MlImage image) {
            // ML Kit also scans MlImage, Bitmap and raw buffer input; this stub throws for all but
            // media images.
            throw new UnsupportedOperationException("only camera frames are scanned");
        }

        @Override
        public void close() {
        }

        @Override
        public int getDetectorType() {
            return TYPE_BARCODE_SCANNING;
        }

        @Override
        public Task<List<Barcode>> process(android.graphics.Bitmap bitmap, int rotation) {
            throw new UnsupportedOperationException("only camera frames are scanned");
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotation) {
            return process(InputImage.fromMediaImage(image, rotation));
        }

        @Override
        public Task<List<Barcode>> process(Image image, int rotation, android.graphics.Matrix matrix) {
            return process(InputImage.fromMediaImage(image, rotation, matrix));
        }

        @Override
        public Task<List<Barcode>> process(ByteBuffer buffer, int width, int height, int rotation, int format) {
            throw new UnsupportedOperationException("only camera frames are scanned");
        }

        @Override
        public Feature[] getOptionalFeatures() {
            return new Feature[0];
        }
    }

    /** A decoded QR code: its text and corners. */
    private static final class Code implements BarcodeSource {
        private final Result result;

        Code(Result result) {
            this.result = result;
        }

        @Override public int getFormat() { return Barcode.FORMAT_QR_CODE; }
        /**
         * The value type is always text here, whereas ML Kit sorts a QR code's content into types
         * such as URL or Wi-Fi.
         */
        @Override public int getValueType() { return Barcode.TYPE_TEXT; }
        /**
         * No box here and, below, no corners, though ML Kit reports where a found code lies in the
         * frame.
         */
        @Override public Rect getBoundingBox() { return null; }
        @Override public Barcode.CalendarEvent getCalendarEvent() { return null; }
        @Override public Barcode.ContactInfo getContactInfo() { return null; }
        @Override public Barcode.DriverLicense getDriverLicense() { return null; }
        @Override public Barcode.Email getEmail() { return null; }
        @Override public Barcode.GeoPoint getGeoPoint() { return null; }
        @Override public Barcode.Phone getPhone() { return null; }
        @Override public Barcode.Sms getSms() { return null; }
        @Override public Barcode.UrlBookmark getUrl() { return null; }
        @Override public Barcode.WiFi getWifi() { return null; }
        @Override public String getDisplayValue() { return result.getText(); }
        @Override public String getRawValue() { return result.getText(); }
        @Override public byte[] getRawBytes() { return result.getRawBytes(); }
        @Override public Point[] getCornerPoints() { return new Point[0]; }
    }
}
