/*
 * Lets the user edit a display name and a profile picture and passes both to the view model. A tap
 * on the avatar opens a bottom sheet. The chosen item runs a permission check and then the camera
 * or gallery launcher. Its result goes to a crop and preview activity, and the cropped file is
 * decoded, scaled and handed to the view model. photoCapturedUri carries the source image from the
 * capture step to the crop step. The save button is enabled by a name edit or a picture change,
 * and pressing it splits the name into first and last parts.
 */
package com.im.stealthtalk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.activities.aImageViewAvatarPreview
import com.im.stealthtalk.ui.dialogs.bottom_sheet.eBottomSheetAccountPhoto
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple
import com.im.stealthtalk.ui.utils.eMediaFileType
import com.im.stealthtalk.ui.utils.eUtilsEnvironment
import com.im.stealthtalk.ui.utils.eUtilsKeyboard
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.view_models.eViewModelFragmentAccountPersonalInfo

import java.io.File

/**
 * Generic over the view model type, whose class is passed to the base eFragment. It implements the
 * bottom sheet's listener, so the sheet's choice comes back through OnItemSelected.
 */
open class eFragmentAccountPersonalInfo<eViewModelProfileType : eViewModelFragmentAccountPersonalInfo>
(
	_viewModelClazz : Class<eViewModelProfileType>
) : eFragment<Any, eViewModelProfileType>(null, _viewModelClazz), eBottomSheetAccountPhoto.eActionListener
{
	companion object
	{
		private const val TAG : String = "eFragmentAccountPersonalInfo"
	}

	private var avatar            : ShapeableImageView? = null
	private var avatarLabel       : TextView?           = null
	private var userNameLabel     : TextView?           = null
	// Subclasses can read the name field, but only this class assigns it.
	protected var userNameEdit    : EditText?           = null
		private set
	private var userNameComment   : TextView?           = null
	private var saveButton        : MaterialButton?     = null
	// True while a real picture is shown. PhotoActionShow uses it to decide whether to offer the
	// remove item.
	private var isAvatarEnabled   : Boolean             = false
	// Source image for cropping: a file uri for the camera temp file, or the uri returned by the
	// gallery picker. It is cleared after a failed crop.
	private var photoCapturedUri  : Uri?                = null
	// The text watcher compares the whole edited text with this value. While it is null, any
	// non-blank text enables saving.
	protected var firstNameOriginal : String? = null

	// launchers
	private val startActivityForPhotoCapture = registerForActivityResult(ActivityResultContracts.TakePicture())
		{ b: Boolean ->
			eLog.DEBUG(TAG, "[startActivityForPhotoCapture] $b")
			// TakePicture reports true when the camera app wrote to the given uri. Success moves
			// on to cropping, and failure deletes the temp file.
			if (b) OnPhotoCapturedFromCamera() else OnPhotoCaptureFromCameraFailed()
		}
	private val startActivityForImageCapture = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
		{
			eLog.DEBUG(TAG, "[startActivityForImageCapture] ")
			// A cancelled or failed gallery pick is ignored, and photoCapturedUri keeps its
			// previous value.
			if (it != null && it.resultCode == Activity.RESULT_OK) this.OnImageCapturedFromGallery(it.data)
		}
	private val startActivityForCropImage = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
		{
			eLog.DEBUG(TAG, "[startActivityForCropImage] ")
			// Any result other than RESULT_OK, including a back press, takes the failure path and
			// removes the source.
			if (it != null && it.resultCode == Activity.RESULT_OK) this.OnImageCropped() else this.OnImageCropFailed()
		}

	// Only inflates the layout and caches the views. Listeners are wired in onViewCreated, once
	// these fields are set.
	override fun onCreateView(_inflater: LayoutInflater, _viewGroup: ViewGroup?, _bundle: Bundle?): View
	{
		eLog.DEBUG(TAG, "[onCreateView]")

		// root view
		val rootView : View = _inflater.inflate(R.layout.fragment_account_personal_info, _viewGroup, false)

		// avatar
		this.avatar              = rootView.findViewById(R.id.fragment_account_personal_info_avatar)
		this.avatarLabel         = rootView.findViewById(R.id.fragment_account_personal_info_avatar_label)

		// user name
		this.userNameLabel       = rootView.findViewById(R.id.fragment_account_personal_info_user_name_label)
		this.userNameEdit        = rootView.findViewById(R.id.fragment_account_personal_info_user_name)
		this.userNameComment     = rootView.findViewById(R.id.fragment_account_personal_info_user_name_comment)

		// save button
		this.saveButton          = rootView.findViewById(R.id.fragment_account_personal_info_save)

		return rootView
	}

	override fun onViewCreated(_rootView: View, _bundle: Bundle?)
	{
		super.onViewCreated(_rootView, _bundle)

		// avatar listener
		this.avatar?.setOnClickListener { this.PhotoActionShow() }
		// The button starts disabled, so nothing can be saved until the name or picture changes.
		this.SaveButtonEnabled(false)

		this.userNameEdit?.addTextChangedListener(object : TextWatcher
			{
				override fun beforeTextChanged(_s: CharSequence?, _start: Int, _count: Int, _after: Int) {}
				override fun afterTextChanged(_editable: Editable?)
				{
					eLog.DEBUG(TAG, "[onViewCreated] afterTextChanged")
					// Example: with firstNameOriginal "Ann", text "Ann" disables the button, "Ann
					// B" enables it, and "   " disables it because it is blank. The comparison
					// uses the untrimmed text, so "Ann " counts as a change.
					this@eFragmentAccountPersonalInfo.SaveButtonEnabled(!(_editable?.isBlank() == true) && _editable.toString() != this@eFragmentAccountPersonalInfo.firstNameOriginal)
				}
				override fun onTextChanged(_s: CharSequence?, _start: Int, _before: Int, _count: Int) {}
			})

		// listen for the profile picture update
		this.GetViewModel().ObserveProfilePicture(this.viewLifecycleOwner) { this.OnProfilePictureUpdate(it) }
	}

	private fun OnProfilePictureUpdate(_profilePicture: Bitmap?)
	{
		eLog.DEBUG(TAG, "[OnProfilePictureUpdate] _profilePicture/${_profilePicture == null}")
		// A null picture shows the default drawable and hides the remove option from the next
		// menu.
		if (_profilePicture == null)
		{
			this.isAvatarEnabled = false
			this.avatar?.setImageResource(R.drawable.ic_account_settings_profile_default)
		}
		else
		{
			this.isAvatarEnabled = true
			this.avatar?.setImageBitmap(_profilePicture)
		}
	}

	private fun PhotoActionShow()
	{
		// Items are added in a fixed order: camera, gallery, then remove only when a picture
		// exists. Each item's id comes back as _order in OnItemSelected.
		val samples : ArrayList<eRecyclerItemActionMenuSimple> = ArrayList()
		samples.add(eRecyclerItemActionMenuSimple(R.id.bottom_sheet_settings_account_photo_create_new, R.drawable.ic_settings_account_bottom_sheet_action_photo, "settings_account_bottom_menu_item_photo_create_new"))
		samples.add(eRecyclerItemActionMenuSimple(R.id.bottom_sheet_settings_account_photo_gallery, R.drawable.ic_settings_account_bottom_sheet_action_gallery, "settings_account_bottom_menu_item_photo_select_from_gallery"))
		if (this.isAvatarEnabled)
		{
			samples.add(eRecyclerItemActionMenuSimple(R.id.bottom_sheet_settings_account_photo_remove, R.drawable.ic_settings_account_bottom_sheet_action_remove, "settings_account_bottom_menu_item_photo_remove"))
		}
		val bshtMenu : eBottomSheetAccountPhoto = eBottomSheetAccountPhoto.Instance(samples)
		bshtMenu.show(this.childFragmentManager, null)
	}

	// section / interface
	override fun OnItemSelected(_order: Int)
	{
		// Ids that match none of the three menu items do nothing.
		when (_order)
		{
			R.id.bottom_sheet_settings_account_photo_create_new -> this.CaptureFromCameraWithCheck()
			R.id.bottom_sheet_settings_account_photo_gallery    -> this.CaptureFromGalleryWithCheck()
			R.id.bottom_sheet_settings_account_photo_remove     -> this.DeleteAvatar()
		}
	}

	// process
	private fun CaptureFromCameraWithCheck()
	{
		eLog.DEBUG(TAG, "[CaptureFromCameraWithCheck]")
		// Before Android M, permissions are granted at install, so capture starts at once. From M
		// on, a denied check just stops the flow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			eCore.Get().PermissionManager().Check(ePermission.CAMERA, object : ePermissionCheckListener
				{
					override fun OnPermissionCheckResult(_permissions: ePermission, _success: Boolean)
					{
						if (_success) this@eFragmentAccountPersonalInfo.CaptureFromCamera()
					}
				})
		}
		else
		{
			this.CaptureFromCamera()
		}
	}

	private fun CaptureFromGalleryWithCheck()
	{
		eLog.DEBUG(TAG, "[CaptureFromGalleryWithCheck]")
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			eCore.Get().PermissionManager().Check(ePermission.STORAGE, object : ePermissionCheckListener
				{
					override fun OnPermissionCheckResult(_permissions: ePermission, _success: Boolean)
					{
						if (_success) this@eFragmentAccountPersonalInfo.CaptureFromGallery()
					}
				})
		}
		else
		{
			this.CaptureFromGallery()
		}
	}

	private fun DeleteAvatar()
	{
		eLog.DEBUG(TAG, "[DeleteAvatar]")
		this.GetViewModel().ProfilePictureRemove()
		// Removing the picture enables saving even when the name is unchanged.
		this.SaveButtonEnabled(true)
	}

	private fun CaptureFromCamera()
	{
		eLog.DEBUG(TAG, "[CaptureFromCamera]")

		val photoCapturedFile : File = File(eUtilsEnvironment.GetTmpImagesFolder(), "avatar_uncropped.jpg")
		// A fixed file name is used, so any leftover from an earlier capture is removed before the
		// camera writes a fresh one.
		photoCapturedFile.delete()

		this.photoCapturedUri = Uri.fromFile(photoCapturedFile)

		if (this.photoCapturedUri == null) return

		// Before Android N, a file uri can be handed to the camera app. From N on, exposing a file
		// uri to another app throws, so a FileProvider content uri is passed instead. The
		// authority must match a provider declared for the app. photoCapturedUri keeps the file
		// uri, and the crop step reads that.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			this.startActivityForPhotoCapture.launch(this.photoCapturedUri!!)
		}
		else
		{
			val contentUri : Uri? = FileProvider.getUriForFile(this.requireContext(), "com.app.stealthtalk" + ".fileprovider", photoCapturedFile)
			if (contentUri != null) this.startActivityForPhotoCapture.launch(contentUri)
		}
	}

	private fun CaptureFromGallery()
	{
		eLog.DEBUG(TAG, "[CaptureFromGallery]")
		val intent : Intent = Intent(Intent.ACTION_GET_CONTENT)
		// CATEGORY_OPENABLE limits results to content that can be opened as a stream. The chooser
		// title comes from localization.
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.type = eMediaFileType.IMAGE_ALL.GetMimeType()
		this.startActivityForImageCapture.launch(Intent.createChooser(intent, eLocalizationControl.Get("settings_account_photo_from_gallery_chooser_hint")))
	}

	private fun OnPhotoCapturedFromCamera()
	{
		eLog.DEBUG(TAG, "[OnPhotoCapturedFromCamera]")
		this.CropImageStart()
	}

	private fun OnPhotoCaptureFromCameraFailed()
	{
		eLog.DEBUG(TAG, "[OnPhotoCaptureFromCameraFailed] ")
		eUtilsEnvironment.FileDelete(this.photoCapturedUri)
	}

	private fun OnImageCapturedFromGallery(_data: Intent?)
	{
		eLog.DEBUG(TAG, "[OnImageCapturedFromGallery]")
		// The picked image replaces photoCapturedUri and becomes the crop source.
		this.photoCapturedUri = _data?.data
		if (this.photoCapturedUri == null) return
		this.CropImageStart()
	}

	@Suppress("DEPRECATION")
	private fun CropImageStart()
	{
		eLog.DEBUG(TAG, "[CropImageStart] photoCapturedUri/${this.photoCapturedUri}")

		val intent : Intent = Intent(this.requireContext(), aImageViewAvatarPreview::class.java)
		// Both callers reach this point only after photoCapturedUri has been set.
		intent.putExtra("KEY_SOURCE", this.photoCapturedUri!!)
		// The crop activity writes its result to cropped.png in the temp folder. OnImageCropped
		// reads back the same name.
		intent.putExtra("KEY_DESTINATION", eUtilsEnvironment.GetUriForFile(eUtilsEnvironment.GetTmpImagesFolder(), "cropped.png"))
		this.startActivityForCropImage.launch(intent)
	}

	private fun OnImageCropped()
	{
		eLog.DEBUG(TAG, "[OnImageCropped]")
		val croppedUri : Uri        = eUtilsEnvironment.GetUriForFile(eUtilsEnvironment.GetTmpImagesFolder(), "cropped.png")
		val dimension  : Int        = this.resources.getDimensionPixelSize(R.dimen.icon_contact_view_call_avatar_dimension)
		// decodeFile returns null if the file is missing or cannot be decoded. In that case the
		// picture and the save button are left unchanged.
		val bitmap     : Bitmap?    = BitmapFactory.decodeFile(croppedUri.path)

		if (bitmap != null)
		{
			// Scales to a square of the dimension resource without filtering. For example, a
			// 300x200 crop with a 96 px dimension becomes 96x96, so a non-square crop is
			// stretched.
			val avatar  : Bitmap = Bitmap.createScaledBitmap(bitmap, dimension, dimension, false)
			this.SaveButtonEnabled(true)
			this.GetViewModel().ProfilePictureUpdate(avatar)
		}

		// The cropped file is deleted whether or not decoding succeeded.
		eUtilsEnvironment.FileDelete(croppedUri)
	}

	private fun OnImageCropFailed()
	{
		eUtilsEnvironment.FileDelete(this.photoCapturedUri)
		this.photoCapturedUri = null
	}

	// utils
	protected fun SaveButtonEnabled(_on:Boolean)
	{
		eLog.DEBUG(TAG, "[SaveButtonEnabled] _on/${_on}")
		// The alpha gives visual state, 1.0 when enabled and 0.5 when disabled. Clickability and
		// the listener give the behaviour.
		if (this.saveButton != null)
		{
			this.saveButton!!.isClickable = _on
			if (_on)
			{
				this.saveButton!!.alpha = 1.0f
				this.saveButton!!.setOnClickListener(
					{
						// first word is the first name, the rest is joined into the last name
						val parts = this.userNameEdit?.text.toString()
						                                .trim()
						                                .split(" ")
						                                .filter { it.isNotBlank() }

						eLog.DEBUG(TAG, "[SaveButtonEnabled] parts/${parts.joinToString { it }}")

						// Example: "  Ann  Marie Lee " is trimmed, split on single spaces and
						// stripped of empty pieces, giving [Ann, Marie, Lee]. Empty text saves
						// nothing and leaves the button enabled.
						if (parts.isNotEmpty())
						{
							if (parts.size == 1)
							{
								this.GetViewModel().PersonalInfoApply(parts[0], null)
							}
							else
							{
								// Joins every word after the first with single spaces. [Ann,
								// Marie, Lee] gives the tail "Marie Lee".
								var tail: String? = null
								parts.forEachIndexed { index, s ->
									if (index > 0) tail = ((tail?.plus(" ")) ?: "") + s
								}
								this.GetViewModel().PersonalInfoApply(parts[0], tail)
							}

							// Posted after the apply call: hides the keyboard, disables the button
							// again and shows the saved message.
							eUtilsUiThread.Post {
								eUtilsKeyboard.Hide(this.userNameEdit)
								this.SaveButtonEnabled(false)
								eCore.ShowAlarmTag("settings_account_profile_saved")
							}
						}
					})
			}
			else
			{
				this.saveButton!!.alpha = 0.5f
				// The no-op listener replaces the saving listener, so a disabled button cannot
				// submit.
				this.saveButton!!.setOnClickListener {  }
			}
		}
	}

	// base fragment
	override fun OnLocalizationUpdated()
	{
		super.OnLocalizationUpdated()
		// The labels are re-read on every localization update, so a language change shows without
		// rebuilding the view.
		this.avatarLabel?.text       = eLocalizationControl.Get("settings_account_profile_picture_label")
		this.userNameLabel?.text     = eLocalizationControl.Get("settings_account_profile_user_name_label")
		this.userNameComment?.text   = eLocalizationControl.Get("settings_account_profile_user_name_comment")
		this.saveButton?.text        = eLocalizationControl.Get("save")
	}
}
