/*
 * Runs the two-way contact-add screen: it shows this user's QR code and scans the partner's QR
 * code with the back camera. The view model drives the UI through three LiveData streams: the QR
 * bitmap, recognition errors and the exchange state. Camera setup happens in a fixed order.
 * OnViewCreated requests the CameraX provider future, ConfigureCameraProviderListener builds the
 * runnable, and that runnable is attached to the future on the main executor. It then builds the
 * use cases and binds them to this activity's lifecycle. Frames are analysed on a single
 * background thread, and all use cases are unbound once eQrAnalyzer reports a found QR code.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.verification_control.types.qr.eQrAnalyzer
import com.im.stealthtalk.api.controls.verification_control.types.qr.enums.eVerificationQRError
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.eImageView
import com.im.stealthtalk.ui.custom_elements.eOverlayConstraintLayout
import com.im.stealthtalk.ui.custom_elements.eQRCodeScanComplete
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.contact.eViewModelContactAdd
import java.util.concurrent.Executors
import kotlin.math.min

class aContactAdd: eActivity<eViewModelContactAdd>(eViewModelContactAdd::class.java) {
	//	________________________________ PROPERTIES ______________________________________
	/**
	 *	Starts the activity in a new task.
	 *	@param _context Context for the activity.
	 */
	companion object {
		@JvmStatic
		fun Start(_context: Context) {
			// The new-task flag lets callers start this activity from a context that is not an
			// Activity.
			Intent(_context, aContactAdd::class.java).apply {
				flags = Intent.FLAG_ACTIVITY_NEW_TASK
				_context.startActivity(this)
			}
		}
	}

//	_________________________ CAMERA PROPERTIES ___________________________________

	/** Listener to connect camera provider. */
	private var cameraProviderListener: Runnable? = null

	/** Future of the camera provider. */
	private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null

	/** Camera selector to preview. */
	private var cameraSelector: CameraSelector? = null

	/** Analyzer to analysis images from camera. */
	private var imageAnalyzer: ImageAnalysis? = null

	/** Preview use case for the camera. */
	private var preview: Preview? = null

	/** Active camera implementation. */
	private var camera: Camera? = null

	/**
	 * Capture use case; it is built in the provider listener and bound together with preview and
	 * analysis.
	 */
	private var imageCapture: ImageCapture? = null

	/** Single thread on which camera frames are analysed. */
	private val analyzerExecutor = Executors.newSingleThreadExecutor()

//	_________________________ UI PROPERTIES __________________________________________________

	/** Overlay layout. */
	private var overlayLayout: eOverlayConstraintLayout? = null

	/** Text view for QR recognition error. */
	private var qrRecognitionErrorAlert: TextView? = null

	/** Progress view to display when QR bitmap generation in progress. */
	private var qrCodeProgressView: ProgressBar? = null

	/** Qr title text view (e.g. "Let him scan your QR"). */
	private var qrCodeTitleView: TextView? = null

	/** Qr code preview view image view for the bitmap. */
	private var qrCodePreviewView: eImageView? = null

	/** Qr code completed state view. */
	private var qrCodeCompleteView: eQRCodeScanComplete? = null

	/** Qr division line. */
	private var qrCodeDivider: View? = null

	/** Qr scan title text view. */
	private var qrScanTitleView: TextView? = null

	/** Qr scan completed state view. */
	private var qrScanCompleteView: eQRCodeScanComplete? = null

	/** Qr scan camera preview view. */
	private var qrScanCameraPreviewView: PreviewView? = null

	/** Qr scan axis line over the camera preview. */
	private var qrScanCameraLine: View? = null

	/** Action bar layout. */
	private var appBarLayout: View? = null

	//	__________________________________ METHODS ____________________________________________
	/**
	 * @see eActivity.OnCreateView
	 */
	override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _inflater: LayoutInflater): View {
		FeaturesSet(6)
		// Sets this window's brightness to full (1.0) while the screen is shown, so the displayed
		// QR code is as bright as the display allows.
		window.attributes = window.attributes.apply { screenBrightness = 1.0f }

		// Inflated without attaching to the container; every view field is cached here before
		// OnViewCreated reads them.
		return _inflater.inflate(R.layout.activity_contact_add, _container, false).apply {
			overlayLayout = findViewById(R.id.overlay_layout)
			qrRecognitionErrorAlert = findViewById(R.id.qr_recognition_alert)
			qrCodeProgressView = findViewById(R.id.progressbar)
			qrCodeTitleView = findViewById(R.id.qr_code_image_title)
			qrCodePreviewView = findViewById(R.id.qr_code_image_preview)
			qrCodeCompleteView = findViewById(R.id.qr_code_image_recognized)
			qrCodeDivider = findViewById(R.id.qr_code_divider)

			qrScanTitleView = findViewById(R.id.qr_scan_title)
			qrScanCompleteView = findViewById(R.id.qr_code_scan_recognized)
			qrScanCameraPreviewView = findViewById(R.id.qr_code_scan_camera_preview)
			qrScanCameraLine = findViewById(R.id.qr_scan_camera_line)

			appBarLayout = findViewById(R.id.activity_toolbar_appbar_layout)
			// Makes the toolbar the action bar, so its home button arrives in
			// onOptionsItemSelected.
			setSupportActionBar(findViewById(R.id.activity_toolbar_toolbar_layout))
		}
	}

	/**
	 * @see eActivity.OnViewCreated
	 */
	override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
		super.OnViewCreated(bundle, _contentView)

		// Observers are tied to this activity's lifecycle and are attached before Init, so values
		// set during Init reach the UI once the activity is started.
		GetViewModel().QrLiveData().observe(this) { OnQrBitmapGenerated(it) }
		GetViewModel().QRErrorLiveData().observe(this) { OnQrError(it) }
		GetViewModel().StateLiveData().observe(this) { OnStateUpdate(it) }

		// If Init fails, the activity finishes before any camera setup starts.
		if (!GetViewModel().Init()) {
			finish()
			return
		}

		// Setting qr code view height
		qrCodePreviewView?.layoutParams?.height = min(
			resources.displayMetrics.heightPixels,
			resources.displayMetrics.widthPixels
		)

		// Setting scan axis
		overlayLayout?.apply {
			// Centres the scan line and the error alert between the app bar bottom and the overlay
			// edge, but only while the edge is within the app bar plus the camera preview.
			// Example: app bar 150, edge at 950, line height 4 gives an axis of 550 and a line y
			// of 548.
			overlayYListener = com.im.stealthtalk.ui.utils.eOverlayHelper.OverlayYListener { yPosition ->
				if (yPosition <= qrScanCameraPreviewView!!.height + appBarLayout!!.height) {
					val newScanAxis = (yPosition + appBarLayout!!.height) / 2f
					qrScanCameraLine?.y = newScanAxis - qrScanCameraLine!!.height / 2f
					qrRecognitionErrorAlert?.y = newScanAxis - qrRecognitionErrorAlert!!.height / 2f
				}
			}
		}

		cameraSelector = CameraSelector.Builder()
			.requireLensFacing(CameraSelector.LENS_FACING_BACK)
			.build()


		// CameraX hands out the provider asynchronously; the listener added below runs once it is
		// ready.
		cameraProviderFuture = ProcessCameraProvider.getInstance(this)

		// Must run before addListener, which dereferences the listener with !!.
		ConfigureCameraProviderListener()
		// The main executor makes the runnable run on the main thread, where CameraX binding is
		// done.
		cameraProviderFuture?.addListener(cameraProviderListener!!, ContextCompat.getMainExecutor(this))
	}

	private fun ConfigureCameraProviderListener() {
		cameraProviderListener = Runnable {
			// The runnable runs only after the future has completed, so get returns without
			// waiting.
			val cameraProvider = cameraProviderFuture?.get()

			preview = Preview.Builder().build()
			imageCapture = ImageCapture.Builder().build()
			val _qrListener = GetViewModel().QrDataListener()
			// When the analyzer reports a found QR code, every use case is unbound, which stops
			// both the preview and further frames.
			val _analyzer = eQrAnalyzer(_qrListener) { isFoundQR ->
				if (isFoundQR) {
					cameraProvider?.unbindAll()
				}
			}

			ConfigureImageAnalyzer(_analyzer)

			// A binding failure is only logged; the screen stays up without a camera.
			try {
				BindCameraProvider(cameraProvider)
			}
			catch (_exception: Exception) {
				eLog.ERROR("aContactAdd", "Use case binding failed", _exception)
			}
		}
	}

	private fun ConfigureImageAnalyzer(analyzer: ImageAnalysis.Analyzer) {
		// KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so each analysis
		// works on the newest 1280x720-target frame.
		imageAnalyzer = ImageAnalysis.Builder()
			.setTargetResolution(Size(1280, 720))
			.setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
			.build().also {
				// All analysis runs on analyzerExecutor's single thread, never on the main thread.
				it.setAnalyzer(analyzerExecutor, analyzer)
			}


	}

	/**
	 * Function to unbind and bind camera provider and configure settings
	 * @param cameraProvider [ProcessCameraProvider]
	 */
	private fun BindCameraProvider(cameraProvider: ProcessCameraProvider?) {
		// Clears earlier bindings first, so binding again does not conflict with use cases that
		// are already bound.
		cameraProvider?.unbindAll()
		camera = cameraProvider?.bindToLifecycle(
			this,
			cameraSelector!!,
			imageAnalyzer,
			 preview, imageCapture
		)

		// Connects the preview use case to the on-screen PreviewView after binding.
		preview?.setSurfaceProvider(qrScanCameraPreviewView!!.surfaceProvider)
	}

	override fun onPause() {
		super.onPause()
		// Hides the alert immediately and cancels its pending delayed hide, so the alert is not
		// left showing across a pause.
		qrRecognitionErrorAlert?.apply {
			visibility = View.GONE
			removeCallbacks(hideAlertRunnable)
		}
	}

	override fun OnDestroy() {
		// Stops the analysis thread from accepting new frames before the base class tears down.
		analyzerExecutor.shutdown()
		super.OnDestroy()
	}

	//	_________________________________ LISTENERS __________________________________________________

	override fun onOptionsItemSelected(_item: MenuItem): Boolean {
		if (_item.itemId == android.R.id.home) {
			// The up button leaves closing to the view model instead of calling finish here.
			GetViewModel().Close()
			return true
		}

		return super.onOptionsItemSelected(_item)
	}

	override fun onBackPressed() {
		super.onBackPressed()
		// The view model is told to close after the default back handling.
		GetViewModel().Close()
	}

	override fun OnLocalizationUpdated() {
		super.OnLocalizationUpdated()
		// Texts are looked up by localization key each time the localization changes.
		SetTitle(eLocalizationControl.Get("contact_add_actionbar_title"))
		qrCodeTitleView?.text = eLocalizationControl.Get("contact_add_let_scan_title")
		qrScanTitleView?.text = eLocalizationControl.Get("contact_add_scan_qr_title")
	}

	private fun OnQrBitmapGenerated(bitmap: Bitmap?) {
		eLog.DEBUG("aContactAdd", "[OnQrReceived]")

		// A null bitmap means the QR code is still being generated, so the spinner is shown in
		// place of the image.
		if (bitmap == null) {
			qrCodeProgressView?.visibility = View.VISIBLE
			qrCodePreviewView?.visibility=View.GONE
		}
		else {
			qrCodeProgressView?.visibility = View.GONE
			qrCodePreviewView?.visibility=View.VISIBLE
			// Posting defers setting the image until the view has handled its visibility change.
			qrCodePreviewView?.post { qrCodePreviewView!!.setImageBitmap(bitmap) }
		}
	}

	private fun OnCompleteByPartner(isComplete: Boolean) {
		if (isComplete) {
			// The partner has scanned this user's code; the accepted name and phone replace the QR
			// image.
			qrCodeCompleteView?.SetParams(GetViewModel().AcceptedName(), GetViewModel().AcceptedPhone())
			qrCodeCompleteView?.visibility = View.VISIBLE
			qrCodeTitleView?.visibility = View.GONE
			qrCodeProgressView?.visibility = View.GONE
			qrCodePreviewView?.visibility = View.GONE
			// Gives the completion view the same height as the QR preview (the smaller screen
			// dimension), so the layout keeps its size.
			qrCodeCompleteView?.layoutParams?.also { it.height = qrCodePreviewView?.layoutParams?.height!! }
		}
		else {
			qrCodeTitleView?.visibility = View.VISIBLE
			qrCodeDivider?.visibility = View.GONE
			qrCodeCompleteView?.visibility = View.GONE
		}
	}

	private val hideAlert = {
		qrRecognitionErrorAlert?.visibility = View.GONE
	}

	/** Single runnable instance so pending hides can be removed. */
	private val hideAlertRunnable = Runnable { hideAlert() }

	/**
	 * Each error cancels any pending hide, so the alert stays visible 1500 ms after the latest
	 * error. Example: errors at 0 and 1000 ms hide the alert at 2500 ms.
	 */
	private fun OnQrError(error: eVerificationQRError) {
		qrRecognitionErrorAlert?.let { errorView ->
			errorView.removeCallbacks(hideAlertRunnable)
			errorView.visibility = View.VISIBLE
			// Maps each error to its localization key; the when covers both enum values.
			val text = when (error) {
				eVerificationQRError.WRONG_QR -> "wrong_qr_partner"
				eVerificationQRError.ALREADY_VERIFIED -> "already_verified"

			}

			errorView.text = eLocalizationControl.Get(text)

			errorView.postDelayed(hideAlertRunnable, 1500)
		}
	}

	private fun OnStateUpdate(state: eViewModelContactAdd.eState) {
		// NONE resets both halves of the screen, COMPLETE and CLOSED finish the activity, and any
		// other state is ignored.
		when (state) {
			eViewModelContactAdd.eState.COMPLETE_BY_PARTNER -> OnCompleteByPartner(true)
			eViewModelContactAdd.eState.COMPLETE_BY_ME -> OnCompleteByMe(true)
			eViewModelContactAdd.eState.NONE -> {
				OnCompleteByPartner(false)
				OnCompleteByMe(false)
			}
			eViewModelContactAdd.eState.COMPLETE -> OnFinish(true)
			eViewModelContactAdd.eState.CLOSED -> OnFinish(false)
			else -> { }
		}
	}

	private fun OnCompleteByMe(isComplete: Boolean) {
		if (isComplete) {
			qrScanCompleteView?.visibility = View.VISIBLE
			// INVISIBLE hides the alert but keeps its space in the layout; the pending hide is
			// cancelled below.
			qrRecognitionErrorAlert?.visibility = View.INVISIBLE
			qrCodeDivider?.visibility = View.VISIBLE
			qrScanCameraLine?.visibility = View.GONE
			qrScanTitleView?.visibility = View.GONE
			qrScanCameraPreviewView?.visibility = View.GONE
			qrRecognitionErrorAlert?.apply {
				removeCallbacks(hideAlertRunnable)
			}


			// Shows the name and phone recognized from the partner's scanned code.
			qrScanCompleteView?.SetParams(
				GetViewModel().RecognizedName(),
				GetViewModel().RecognizedPhone()
			)

		}
		else {
			// Restores the camera half of the screen to its scanning state.
			qrScanCompleteView?.visibility = View.GONE
			qrScanCameraPreviewView?.visibility = View.VISIBLE
			qrRecognitionErrorAlert?.visibility = View.INVISIBLE
			qrScanCameraLine?.visibility = View.VISIBLE
			qrScanTitleView?.visibility = View.VISIBLE
		}
	}

	private fun OnFinish(isSuccess: Boolean) {
		if (isSuccess) {
			// Finishes after 1000 ms on success or 1500 ms on close, and removes the task started
			// by the new-task flag.
			eUtilsUiThread.PostDelayed({ finishAndRemoveTask() }, 1000)
		} else {
			eUtilsUiThread.PostDelayed({ finishAndRemoveTask() }, 1500)
		}
	}
}
