/*
 * Serves as the base for warning screens built from one layout with an icon, a label and two
 * buttons. A subclass supplies the icon resource and the localized texts through the abstract
 * hooks. It reaches the buttons through ButtonPrimary and ButtonSecondary to attach its own
 * behavior. The icon is set once when the view is created, while the texts are refreshed in
 * OnLocalizationUpdated.
 */
package com.im.stealthtalk.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.view_models.eViewModelWarning

abstract class eFragmentWarning<eViewModelWarningType: eViewModelWarning>(
    viewModelClazz: Class<eViewModelWarningType>
): eFragment<Any, eViewModelWarningType>(
    null,
    viewModelClazz
)
{
    private val TAG: String = "eFragmentWarning"

    /**
     * These are lateinit and bound in onCreateView. Reading them before then, including through
     * ButtonPrimary or ButtonSecondary, throws UninitializedPropertyAccessException.
     */
    private lateinit var icon: ImageView
    private lateinit var label: TextView
    private lateinit var buttonPrimary: Button
    private lateinit var buttonSecondary: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View?
    {
        eLog.DEBUG(TAG, "[onCreateView]")
        val root: View? = inflater.inflate(
            R.layout.fragment_warning,
            container,
            false
        )
        if (root != null)
        {
            icon = root.findViewById(R.id.fragment_warning_icon)
            label = root.findViewById(R.id.fragment_warning_label)
            buttonPrimary = root.findViewById(R.id.fragment_warning_button_primary)
            buttonSecondary = root.findViewById(R.id.fragment_warning_button_secondary)
        }
        // The icon resource is read only here, so a subclass cannot change it through a later
        // localization pass.
        icon.setImageResource(IconSrcResourceId())
        return root
    }

    override fun OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated()
        eLog.DEBUG(TAG, "[OnLocalizationUpdated]")
        label.text = LabelLocalizedText()
        buttonPrimary.text = ButtonPrimaryLocalizedText()
        // The secondary text defaults to null, which leaves that button with empty text unless a
        // subclass overrides ButtonSecondaryLocalizedText.
        buttonSecondary.text = ButtonSecondaryLocalizedText()
    }

    protected abstract fun IconSrcResourceId(): Int
    protected abstract fun LabelLocalizedText(): String?
    protected open fun ButtonSecondaryLocalizedText(): String? = null
    protected abstract fun ButtonPrimaryLocalizedText(): String?

    protected fun ButtonPrimary(): Button
    {
        return buttonPrimary
    }

    protected fun ButtonSecondary(): Button
    {
        return buttonSecondary
    }
}
