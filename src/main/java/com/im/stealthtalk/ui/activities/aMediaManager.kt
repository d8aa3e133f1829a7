/*
 * Opens the contact media manager for one uid. Start writes the uid and the stealth-mode flag into
 * the intent. OnCreateView reads them back, inflates a placeholder layout and puts an
 * eFragmentContactMediaManager, built from those two values, into its holder.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.ui.fragments.contact_info.eFragmentContactMediaManager
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.eViewModelCall

class aMediaManager :
	eActivity<eViewModelCall>(
		eViewModelCall::class.java
	) {

	companion object {
		@JvmStatic
		fun Start(
			context: Context,
			uid: Int,
			isStealthMode: Boolean
		) {
			val starter: Intent = Intent(
				context,
				aMediaManager::class.java
			).apply {
				// The uid is stored under the "bundle_extra_uid_tri" key, which is the key
				// OnCreateView reads.
				putExtra("bundle_extra_uid_tri", uid)
				putExtra("com.app.stealthtalk.KEY_STEALTH_MODE", isStealthMode)
			}
			context.startActivity(starter)
		}
	}

	override fun OnCreateView(
		bundle: Bundle?,
		_container: ViewGroup,
		_layoutInflater: LayoutInflater
	): View? {
		FeaturesAdd(2)

		val uid: Int = intent?.getIntExtra(
			"bundle_extra_uid_tri",
			Int.INVALID_ID
		)?: Int.INVALID_ID

		// With an invalid uid no layout is inflated and no fragment is added.
		if (!uid.IsValidId())
			return null

		val contentView: View = _layoutInflater.inflate(
			R.layout.activity_with_fragment_placeholder,
			_container,
			false
		)

		// The fragment is added only when the holder exists and holds nothing yet. After
		// recreation the fragment manager restores the existing fragment, so this check keeps a
		// second copy from being added.
		if (contentView.findViewById<FrameLayout>(R.id.activity_with_fragment_placeholder_holder) != null
			&& supportFragmentManager.findFragmentById(R.id.activity_with_fragment_placeholder_holder) == null) {
			supportFragmentManager
				.beginTransaction()
				.add(
					R.id.activity_with_fragment_placeholder_holder,
					eFragmentContactMediaManager.NewInstance(
						uid,
						intent?.getBooleanExtra("com.app.stealthtalk.KEY_STEALTH_MODE", false)?: false
					),
					null
				)
				.commit()
		}

		return contentView;
	}

	override fun OnLocalizationUpdated() {
		super.OnLocalizationUpdated()
		SetTitle(eLocalizationControl.Get("contact_info_media_manager_title"))
	}
}
