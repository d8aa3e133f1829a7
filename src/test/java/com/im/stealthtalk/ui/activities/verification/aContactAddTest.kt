package com.im.stealthtalk.ui.activities.verification

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.Image
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.zxing.qrcode.QRCodeWriter
import com.im.stealthtalk.ContactsStandIn
import com.im.stealthtalk.NativeCoreStandIn
import com.im.stealthtalk.R
import com.im.stealthtalk.VerificationStandIn
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.eTestApp
import com.im.stealthtalk.ui.activities.aContactAdd
import com.im.stealthtalk.ui.custom_elements.alert_dialog.eAlertDialogUserActionRestricted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer

/** Adding and verifying a contact by QR code: the Trusted tab's button, the own code drawn, a partner's code scanned. */
@RunWith(RobolectricTestRunner::class)
class aContactAddTest {
    @Test
    fun scanningAPartnersCodeAddsAndVerifiesThem() {
        val app = RuntimeEnvironment.getApplication()
        ContactsStandIn.Install()
        NativeCoreStandIn.ServerUserAdd("+447400123457", "Bob", 2, "111111")
        NativeCoreStandIn.AccountStore("+447400123456", "Alice", 2, "123456")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val main = eTestApp.LaunchUnlocked("123456")
        // The Trusted tab, tapped.
        (main as com.im.stealthtalk.ui.activities.eActivity<*>).GetTabLayout().getTabAt(2)!!.select()
        eTestApp.Rest()
        fun Fab() {
            main.findViewById<View>(R.id.activity_main_fab).performClick()
            eTestApp.Rest()
        }
        // Unpaid, the right is refused; granted, the screen opens.
        Fab()
        assertTrue(main.supportFragmentManager.fragments.any { it is eAlertDialogUserActionRestricted })
        NativeCoreStandIn.ActionPossibleSet(21, true)
        Fab()
        val add = eTestApp.Follow(shadowOf(app).nextStartedActivity) as aContactAdd
        // The own code is drawn off the main thread.
        val own = add.findViewById<ImageView>(R.id.qr_code_image_preview)
        for (i in 0 until 100) { if (own.drawable is BitmapDrawable) break; Thread.sleep(50); eTestApp.Rest() }
        val bitmap = (own.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val ownText = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertTrue(ownText.contains("00447400123456"))

        // The camera hands its frames to the analyzer that the screen set on its image analysis.
        // The camera provider starts in the background; its listener on the main thread sets the analysis up.
        val field = aContactAdd::class.java.getDeclaredField("imageAnalyzer").apply { isAccessible = true }
        for (i in 0 until 200) { if (field.get(add) != null) break; Thread.sleep(50); eTestApp.Rest() }
        val analysis = field.get(add) as ImageAnalysis
        val analyzer = ImageAnalysis::class.java.getDeclaredField("mSubscribedAnalyzer").apply { isAccessible = true }.get(analysis) as ImageAnalysis.Analyzer
        fun Scan(text: String) {
            analyzer.analyze(Frame(text))
            eTestApp.Rest()
        }
        // A code that is no verification code is refused on the screen.
        Scan("https://example.invalid/")
        assertTrue(eTestApp.Texts(add.window.decorView).contains(eLocalizationControl.Get("wrong_qr_partner")))
        // Bob's code: he is added as a contact; once he has scanned Alice's, both are verified.
        Scan(VerificationStandIn.QRCode("+447400123457"))
        assertTrue(eTestApp.Texts(add.window.decorView).containsAll(listOf("Bob", "+447400123457")))
        VerificationStandIn.PartnerComplete(true)
        eTestApp.Rest()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(add.isFinishing)
        eTestApp.Return(main)
        // Bob is saved on the device, the address book takes him up, and he shows verified in the Trusted tab.
        val trusted = main.supportFragmentManager.fragments.single { it is com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookPartners }.requireView()
        for (i in 0 until 100) { if (eTestApp.Names(trusted).isNotEmpty()) break; Thread.sleep(50); eTestApp.Rest() }
        assertEquals(listOf("Bob"), eTestApp.Names(trusted))
        assertTrue(eTestApp.Texts(trusted).contains(eLocalizationControl.Get("verification_state_verified_by_person_not_authorized")))
    }

    /** A camera frame (YUV 4:2:0, 640x640) that shows a QR code of [text]. */
    private fun Frame(text: String): ImageProxy {
        val size = 640
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val y = ByteArray(size * size) { if (matrix[it % size, it / size]) 0 else -1 }
        val chroma = ByteArray(size * size / 4) { -128 }
        fun Plane(bytes: ByteArray, stride: Int) = object : Image.Plane() {
            override fun getRowStride() = stride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(bytes)
        }
        val image = object : Image() {
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = size
            override fun getHeight() = size
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf(Plane(y, size), Plane(chroma, size / 2), Plane(chroma, size / 2))
            override fun close() {}
        }
        val info = object : ImageInfo {
            override fun getTagBundle() = androidx.camera.core.impl.TagBundle.emptyBundle()
            override fun getTimestamp() = 0L
            override fun getRotationDegrees() = 0
            override fun populateExifData(exifBuilder: androidx.camera.core.impl.utils.ExifData.Builder) {}
        }
        return object : ImageProxy {
            override fun close() {}
            override fun getCropRect() = Rect(0, 0, size, size)
            override fun setCropRect(rect: Rect?) {}
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getHeight() = size
            override fun getWidth() = size
            override fun getPlanes(): Array<ImageProxy.PlaneProxy> = emptyArray()
            override fun getImageInfo() = info
            override fun getImage() = image
        }
    }
}
