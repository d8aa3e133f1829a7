/*
 * Adds two extra text views below the approve-code error area on the approve-code check screen it
 * inherits. The first is a localized comment; the second is a support address that opens a mail
 * composer when tapped. onViewCreated runs the base setup first, then builds the comment, then the
 * link. The link is constrained to the bottom of the comment by the comment's id, so the comment
 * must be created first. Both views go into the root ConstraintLayout found by id; if the view or
 * that layout is absent, nothing is added.
 */
package com.im.stealthtalk.ui.fragments.backup

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.eFragmentApproveCodeCheckGeneric
import com.im.stealthtalk.ui.view_models.account_create.backup.eViewModelBackupRestoreRestoreInfoCheckApproveCode

class eFragmentBackupRestoreRestoreInfoCheckApproveCode : eFragmentApproveCodeCheckGeneric<eViewModelBackupRestoreRestoreInfoCheckApproveCode>(eViewModelBackupRestoreRestoreInfoCheckApproveCode::class.java)
{
    //###################################################################################
    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?)
    {
        // The base setup must run first so that the root layout and the error layout, which the
        // new views are constrained to, already exist.
        super.onViewCreated(_rootView, _savedInstanceState)
        // Keep this order: CreateSupportLink constrains its view to the id that
        // CreateSupportComment assigns.
        CreateSupportComment()
        CreateSupportLink()
    }

    //###################################################################################
    private fun CreateSupportComment()
    {
        // Both sizes wrap the text, and the view is constrained to the parent's start and end, so
        // it is centred horizontally between the two margins.
        val _layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // With a top constraint and a bottom constraint, the view sits centred in the space
        // between the bottom of the error layout and the bottom of the parent, less the bottom
        // margin.
        _layoutParams.topToBottom = R.id.fragment_approve_code_error_layout
        _layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        _layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        _layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // getDimension returns pixels as a float and toInt truncates, so a value of 24.75 px
        // becomes 24.
        _layoutParams.marginStart = resources.getDimension(R.dimen.margin_default_four).toInt()
        _layoutParams.marginEnd = resources.getDimension(R.dimen.margin_default_four).toInt()
        _layoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()

        val _createdEditText: TextView = TextView(requireContext())
        eLog.DEBUG(TAG, "[onCreateView] text init")
        // A fixed id lets the link below reference this view as its top anchor. It must not clash
        // with another child of the root.
        _createdEditText.id = R.id.restore_info_check_approve_code_comment
        _createdEditText.layoutParams = _layoutParams
        _createdEditText.text = eLocalizationControl.Get("registration_email_account_access")
        _createdEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.secondary_text))
        // Units are sp, so the text scales with the user's font-size setting.
        _createdEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        // If the fragment has no view, or the layout has no child with this id, the view is never
        // attached.
        val _rootLayout:ConstraintLayout? = view?.findViewById<ConstraintLayout>(R.id.fragment_approve_code_root)
        _rootLayout?.addView(_createdEditText)
    }

    //###################################################################################
    private fun CreateSupportLink()
    {
        val _layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT)
        // The link sits under the comment and depends on CreateSupportComment having already added
        // a view with this id.
        _layoutParams.topToBottom = R.id.restore_info_check_approve_code_comment
        _layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        _layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        _layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        _layoutParams.marginStart = resources.getDimension(R.dimen.margin_default_four).toInt()
        _layoutParams.marginEnd = resources.getDimension(R.dimen.margin_default_four).toInt()
        _layoutParams.bottomMargin = resources.getDimension(R.dimen.margin_default_and_half).toInt()

        val _createdEditText: TextView = TextView(requireContext())
        eLog.DEBUG(TAG, "[onCreateView] text init")
        _createdEditText.id = R.id.restore_info_check_approve_code_link
        _createdEditText.layoutParams = _layoutParams
        _createdEditText.text = "support@messenger.example"
        _createdEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        _createdEditText.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text))
        _createdEditText.setOnClickListener {
            eLog.DEBUG(TAG, "[CreateSupportLink] text click")
            val _subject: String = eLocalizationControl.Get("registration_support_request_title")
            val _body: String = eLocalizationControl.Get("registration_support_request_text")
            // ACTION_VIEW with a mailto URI is resolved by whatever app handles mail on the
            // device.
            val _intent: Intent = Intent(Intent.ACTION_VIEW)
            // Uri.encode percent-escapes the localized subject and body so that spaces, '&' or '?'
            // in them cannot split the query. For example, "A & B" becomes "A%20%26%20B".
            _intent.data = Uri.parse("mailto:support@messenger.example?subject=${Uri.encode(_subject)}&body=${Uri.encode(_body)}")
            // Assigning flags replaces any existing flags with NEW_TASK alone.
            _intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // startActivity throws ActivityNotFoundException when no app can handle mailto. The
            // exception is only logged, so the tap has no visible effect.
            try
            {
                it.context.startActivity(_intent)
            }
            catch (_exception: ActivityNotFoundException)
            {
                eLog.DEBUG(TAG, "[CreateSupportLink] no mail handler")
            }
        }

        val _rootLayout:ConstraintLayout? = view?.findViewById<ConstraintLayout>(R.id.fragment_approve_code_root)
        _rootLayout?.addView(_createdEditText)
    }

    //###################################################################################
    companion object
    {
        // Both log calls in this class use this tag.
        const val TAG: String = "eFragmentRegistrationRestoreInfoCheckApproveCode"
    }
}
