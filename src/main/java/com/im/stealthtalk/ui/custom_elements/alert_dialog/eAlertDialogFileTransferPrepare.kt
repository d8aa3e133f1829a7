/*
 * Shows a non-cancelable progress dialog for preparing a file transfer, identified by an operation
 * id taken from the arguments. Init reads the id and builds a custom body. onActivityCreated then
 * subscribes five handlers to the view model and starts it with that id, so the file name, size,
 * progress and remaining quota are pushed into the cached views. The dialog closes itself on
 * successful completion, or when the user cancels, which also cancels the operation in the view
 * model.
 */
package com.im.stealthtalk.ui.custom_elements.alert_dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.alert_dialog.eViewModelAlertDialogFileTransferPrepare

class eAlertDialogFileTransferPrepare(): eAlertDialogBase(R.id.alert_dialog_file_transfer_prepare) {
	companion object { }

	//
	/// Members

	private var viewModel: eViewModelAlertDialogFileTransferPrepare? = null

	/**
	 * Stays INVALID_ID until Init reads it; an invalid id makes Init dismiss the dialog at once.
	 */
	private var operationId: Int = Int.INVALID_ID

	//
	// Views

	private var titleView: TextView? = null
	/**
	 * These view references are filled only by DialogBodyCreate and are null until then, so every
	 * handler writes through ?. and skips a missing view.
	 */
	private var fileNameView: TextView? = null
	private var fileSizeView: TextView? = null
	private var statusView: TextView? = null
	private var progressView: TextView? = null
	private var progressBarView: ProgressBar? = null
	private var quotaView: TextView? = null
	private var quotaValueView: TextView? = null

	//
	/// Base

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		viewModel = ViewModelProvider(this)[eViewModelAlertDialogFileTransferPrepare::class.java]!!
			.also {
				it.Register()
			}
	}

	override fun onDestroy() {
		// Pairs with Register in onCreate; once the reference is cleared, viewModel?.Cancel() in
		// the button handler does nothing.
		viewModel?.Unregister()
		viewModel = null

		super.onDestroy()
	}

	//
	/// Dismiss

	override fun onDestroyView() {
		super.onDestroyView()
	}

	//
	/// eAlertDialogBase

	override fun Init() {
		isCancelable = false
		operationId = arguments?.getInt(
			"bundle_extra_id",
			Int.INVALID_ID
		) ?: Int.INVALID_ID

		// A missing argument or INVALID_ID leads to dismissAllowingStateLoss, which is allowed
		// even after the instance state has been saved.
		if(operationId.IsValidId()) {
			DialogBody(DialogBodyCreate())
			NegativeButtonEnable("cancel")
		} else {
			dismissAllowingStateLoss()
		}
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// Observers are attached before Init(operationId), so the handlers are in place when the
		// view model starts reporting; operationId here is the value read in Init.
		viewModel?.also {
			it.ObserveFileName(this){ name: String? -> OnFileNameUpdate(name) }
			it.ObserveFileSize(this){ size: Long -> OnFileSizeUpdate(size) }
			it.ObserveProgress(this){ progress: Float -> OnProgressUpdate(progress) }
			it.ObserveLimit(this){ limit: Long -> OnLimitUpdate(limit) }
			it.ObserveComplete(this){ ok: Boolean -> OnComplete(ok) }

			it.Init(operationId)
		}
	}

	//
	/// Handler

	private fun OnFileNameUpdate(name: String?) {
		fileNameView?.text = name
	}

	private fun OnFileSizeUpdate(size: Long) {
		fileSizeView?.text = eUtilsFile.FormatSize(size)
	}

	private fun OnProgressUpdate(progress: Float) {
		// Progress is scaled by 100 and truncated, so 0.567 gives 56, shown as "56%" and set on
		// the bar.
		val percent = (progress * 100).toInt()
		progressView?.text = percent.toString() + "%"
		progressBarView?.progress = percent
	}

	private fun OnLimitUpdate(limit: Long) {
		quotaValueView?.also {
			val str = eLocalizationControl.Get("file_transfer_prepare_dlg_quota_left")
			// The localized quota text is a format string whose placeholder receives the formatted
			// remaining size.
			it.text = String.format(str, eUtilsFile.FormatSize(limit))
		}
	}

	private fun OnComplete(ok: Boolean) {
		// A false result leaves the dialog open; only a successful completion closes it.
		if(ok) { dismissAllowingStateLoss() }
	}

	//
	/// DialogButtons

	override fun NegativeButtonEnable(_buttonTextToken: String) {
		dialogBuilder.setNegativeButton(eLocalizationControl.Get(_buttonTextToken)) { _, _ ->
			viewModel?.Cancel()
			dismiss()
		}
	}

	//
	/// DialogBody

	private fun DialogBodyCreate() : View {
		val view = LayoutInflater.from(requireActivity()).inflate(
			R.layout.alert_dialog_file_transfer_prepare, null)
		// Views are looked up only when the inflated root is a ConstraintLayout; otherwise the
		// fields stay null and the text assignments below are skipped.
		if(view is ConstraintLayout) {
			titleView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_title)
			fileNameView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_file_name)
			fileSizeView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_file_size)
			statusView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_status)
			progressView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_progress)
			progressBarView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_progress_bar)
			quotaView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_quota_title)
			quotaValueView = view.findViewById(R.id.alert_dialog_file_transfer_prepare_quota_value)
		}

		titleView?.also { it.text = eLocalizationControl.Get("file_transfer_prepare_dlg_title") }
		statusView?.also { it.text = eLocalizationControl.Get("file_transfer_prepare_dlg_status_encrypting") }
		quotaView?.also { it.text = eLocalizationControl.Get("file_transfer_prepare_dlg_quota") }

		return view
	}
}
