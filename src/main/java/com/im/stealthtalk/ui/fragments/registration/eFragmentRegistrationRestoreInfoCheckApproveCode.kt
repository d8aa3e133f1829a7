/*
 * Adds two extra views to the approve-code screen that the generic base fragment builds. Once that
 * screen's view exists, it adds a centred explanatory text and, under it, a tappable support
 * address. Both views are built in code with ConstraintLayout params and attached to the root
 * layout only if that layout is found. Tapping the address opens a mail composer with a localized
 * subject and body already filled in.
 */
package com.im.stealthtalk.ui.fragments.registration

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.view_models.account_create.register.eViewModelRegistrationRestoreInfoCheckApproveCode

/**
 * The screen layout, view model wiring and code checking come from the generic base class, typed
 * with this screen's view model.
 */
class eFragmentRegistrationRestoreInfoCheckApproveCode: eFragmentApproveCodeCheckGeneric<eViewModelRegistrationRestoreInfoCheckApproveCode>(eViewModelRegistrationRestoreInfoCheckApproveCode::class.java) {

    companion object {}

    override fun onViewCreated(_rootView: View, bundle: Bundle?) {
        // Must run first: getView() returns null before the base has created the view, and then
        // neither text would be attached.
        super.onViewCreated(_rootView, bundle)
        // The comment is created before the link because the link's top constraint names the
        // comment's id.
        CreateSupportComment()
        CreateSupportLink()
    }

    private fun CreateSupportComment() {
// Comment text placed below the error layout
        var layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // Anchored under the error area and stretched between the parent's edges, so the centred
        // gravity centres the text across the full width.
        layoutParams.topToBottom = R.id.fragment_approve_code_error_layout
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // getDimension returns pixels as a float and toInt truncates, so 23.7px becomes 23.
        layoutParams.marginStart = resources.getDimension(R.dimen.margin_default_four).toInt()
        layoutParams.marginEnd = resources.getDimension(R.dimen.margin_default_four).toInt()
        layoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()
        val text = TextView(requireContext())
        eLog.DEBUG("eFragmentRegistrationRestoreInfoCheckApproveCode", "[onCreateView] text init")
        // The support link's topToBottom constraint refers to this id.
        text.setId(R.id.restore_info_check_approve_code_comment)
        text.setLayoutParams(layoutParams)
        val textLocalized: String = eLocalizationControl.Get("registration_email_account_access")
        // The localized pattern's one format specifier is filled with the app name; a pattern
        // needing more arguments makes String.format throw.
        text.text =  String.format(textLocalized, getString(R.string.app_name))
        text.gravity = Gravity.CENTER_HORIZONTAL
        text.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
        // Sized in sp, so it follows the user's font-size setting.
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        val root = getView()
        // If the view or the root layout is missing, the text is built but silently never shown.
        if (root != null) {
            val constrainLayoutRoot: ConstraintLayout? = root.findViewById(R.id.fragment_approve_code_root)
            if (constrainLayoutRoot != null) {
                constrainLayoutRoot.addView(text)
            }
        }
    }

    private fun CreateSupportLink() {
// Support e-mail link placed below the comment text
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.topToBottom = R.id.restore_info_check_approve_code_comment
        // Having both a top and a bottom constraint with WRAP_CONTENT centres the link vertically
        // in the space between the comment and the parent's bottom.
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams.marginStart = resources.getDimension(R.dimen.margin_default_four).toInt()
        layoutParams.marginEnd = resources.getDimension(R.dimen.margin_default_four).toInt()
        layoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()
        layoutParams.topMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()
        val text = TextView(requireContext())
        eLog.DEBUG("eFragmentRegistrationRestoreInfoCheckApproveCode", "[onCreateView] text init")
        text.setId(R.id.restore_info_check_approve_code_link)
        text.setLayoutParams(layoutParams)
        text.text = "support@messenger.example"
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        text.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
        text.setOnClickListener {
            eLog.DEBUG("eFragmentRegistrationRestoreInfoCheckApproveCode", "[CreateSupportLink] text click")
            val textLocalizedTitle = eLocalizationControl.Get("registration_support_request_title")
            val textLocalizedText = eLocalizationControl.Get("registration_support_request_text")
            val intent = Intent(Intent.ACTION_VIEW)
            // Uri.encode percent-escapes spaces, '&' and '?' in the localized texts so they cannot
            // split the mailto query.
            intent.setData(Uri.parse("mailto:support@messenger.example?subject=${Uri.encode(textLocalizedTitle)}&body=${Uri.encode(textLocalizedText)}"))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // If no app handles mailto, the exception is caught and the tap only logs.
                it.context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                eLog.DEBUG("eFragmentRegistrationRestoreInfoCheckApproveCode", "[CreateSupportLink] no mail app")
            }
        }
        val root = getView()
        if (root != null) {
            val constrainLayoutRoot: ConstraintLayout? = root.findViewById(R.id.fragment_approve_code_root)
            if (constrainLayoutRoot != null) {
                constrainLayoutRoot.addView(text)
            }
        }
    }
}
