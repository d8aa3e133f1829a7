/*
 * Builds the app's navigation drawer. Its inflated header shows the current account's avatar, name
 * and phone number, plus a collapsible list of accounts, and the menu titles are localized. The
 * constructor inflates and wires the header, inflates the menu, and then fills in the profile and
 * titles. Callers refresh the view through OwnInfoUpdate, OnLocalizationUpdated and
 * AccountsUpdate. Taps in the account list go to one eOnAccountSelected listener, and the header
 * toggle animates the list open or shut using the number of accounts last passed in.
 */
package com.im.stealthtalk.ui.custom_elements.drawer_main

import android.animation.ValueAnimator
import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.animation.doOnEnd
import androidx.core.content.ContextCompat

import com.google.android.material.navigation.NavigationView
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewBig
import com.im.stealthtalk.ui.recycler_view_generic.eRecyclerItem
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItem
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eDrawerAccountItemAdd
import com.im.stealthtalk.ui.recyclerviews.drawer_accounts.eRecyclerViewDrawerAccounts
import com.im.stealthtalk.ui.utils.eTypefaceSpan
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt
import com.im.stealthtalk.utils.eUtilsConst

class eDrawerNavigationMenu @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NavigationView(_context, attrs, defStyleAttr) {

    //# UI elements
    private var profileImage: eContactViewBig? = null
    private var profileName: TextView? = null
    private var profilePhoneNumber: TextView? = null
    private var accountsListLayout: FrameLayout? = null
    private var accountsToggle: ImageView? = null
    /**
     * Unlike the other header views, this one is internal, so other code in the module can reach
     * the list directly.
     */
    internal var accountsList: eRecyclerViewDrawerAccounts? = null

    //# Callback
    private var accountSelectorListener: eOnAccountSelected? = null

    //# Data
    private val accounts: MutableList<eRecyclerItem> = ArrayList()
    /**
     * Starts as true to match the zero height given to the list container in InitHeader. Each
     * toggle click flips it after choosing which branch to run.
     */
    private var isAccountCollapsed = true

    /**
     * The order matters here. InitHeader must find the header views before OwnInfoUpdate and
     * OnLocalizationUpdated use them, and the menu must be inflated before MenuUpdate loops over
     * its items.
     */
    init {
        overScrollMode = OVER_SCROLL_NEVER
        // Clearing the tint list lets menu icons keep their own colours.
        itemIconTintList = null
        setItemTextAppearance(R.style.AppTheme_Text_SingleLine_Common)
        setBackgroundResource(R.color.background_app_bar)
        itemTextColor = ContextCompat.getColorStateList(_context, R.color.drawer_list_item_text_color_state_list)
        // The header is inflated without a parent; addHeaderView on the next line is what attaches
        // it.
        val header = LayoutInflater.from(_context).inflate(R.layout.drawer_user_info, null, false)
        addHeaderView(header)
        InitHeader(header)
        inflateMenu(R.menu.main_drawer)
        setItemIconSize(resources.getDimensionPixelSize(R.dimen.icon_height_small))
        OwnInfoUpdate()
        OnLocalizationUpdated()
    }

    /**
     * If there is no current account, the texts keep their previous values. The name row is hidden
     * when FullName() equals the phone number, so the same text is not shown twice.
     */
    fun OwnInfoUpdate() {
        profileImage?.UpdateOwn()
        eCore.Get().AccountsCtrl().AccountCurrent()?.let {
            profilePhoneNumber?.text = it.phoneNumber
            profileName?.visibility = if (it.phoneNumber == it.FullName()) View.GONE else View.VISIBLE
            profileName?.text = it.FullName()
        }
    }

    fun OnLocalizationUpdated() {
        MenuUpdate()
        accountsList?.UpdateAll()
    }

    fun SetProfileImageClickListener(listener: OnClickListener) {
        profileImage?.setOnClickListener(listener)
    }

    fun SetAccountSelectedListener(callback: eOnAccountSelected?) {
        accountSelectorListener = callback
    }

    /**
     * The copy kept in accounts sets the expand height on the next toggle click. An already-open
     * list keeps its old height until it is toggled again.
     */
    fun AccountsUpdate(_accounts: ArrayList<eDrawerAccountItem>) {
        accounts.clear()
        accounts.addAll(_accounts)
        accountsList?.ItemsSet(_accounts)
    }

    fun AccountIsSupportUpdate() {
        profileImage?.UpdateOwn()
    }

    private fun InitHeader(_header: View) {
        profileImage = _header.findViewById(R.id.drawer_header_current_account_avatar)
        profileName = _header.findViewById(R.id.drawer_header_current_account_name)
        profilePhoneNumber = _header.findViewById(R.id.drawer_header_current_account_phone_number)
        accountsListLayout = _header.findViewById(R.id.drawer_header_accounts_list_layout)
        accountsList = _header.findViewById(R.id.drawer_header_accounts_list)
        accountsToggle = _header.findViewById(R.id.drawer_account_item_account_list_toggle)
        // The container starts at zero height, which matches isAccountCollapsed being true.
        val params = accountsListLayout?.layoutParams
        params?.height = 0
        accountsListLayout?.layoutParams = params
        accountsToggle?.setOnClickListener {
            // Each account row takes 72 dp, so three accounts give 216 dp, converted to pixels.
            // The height is recomputed on every click, so it follows the latest AccountsUpdate.
            val desiredHeight = eExtensionsInt.DpToPixel(72) * accounts.size
            eLog.DEBUG(TAG, "[InitHeader][accountsToggle -> OnClick] desiredHeight/$desiredHeight")
            // Takes the value from before the flip, so the toggle is activated while the list is
            // opening or open.
            it.isActivated = isAccountCollapsed
            if (isAccountCollapsed) {
                eLog.DEBUG(TAG, "[InitHeader][accountsToggle -> OnClick] notify items add")
                val startFromTranslate = -desiredHeight
                // This 500 ms view animation runs alongside the ValueAnimator below, which has no
                // duration set and so uses the platform default.
                val animation = TranslateAnimation(0f, 0f, startFromTranslate.toFloat(), 0f)
                animation.duration = 500
                animation.fillAfter = false
                // Expanding: the value runs from -H to 0. The list is shifted by the value, and
                // the container height is H plus the value. With H = 216 px and a value of -108,
                // the height is 108 and the list sits 108 px up, so it slides down as the
                // container grows.
                ValueAnimator.ofFloat(startFromTranslate.toFloat(), 0f).apply {
                    addUpdateListener {
                        val listTranslate = it.animatedValue as Float
                        val h = listTranslate.toInt() + desiredHeight
                        eLog.DEBUG(TAG, "[InitHeader] addUpdateListener/$listTranslate, height/$h")
                        accountsList!!.translationY = listTranslate
                        val layoutParams = accountsListLayout!!.layoutParams
                        layoutParams.height = desiredHeight.toInt() + listTranslate.toInt()
                        accountsListLayout!!.layoutParams = layoutParams
                    }
                }.start()
                accountsList?.startAnimation(animation)
            } else {
                eLog.DEBUG(TAG, "[InitHeader][accountsToggle -> OnClick] notify items remove")
                val endFromTranslate = desiredHeight
                val animation = TranslateAnimation(0f, 0f, 0f, endFromTranslate.toFloat())
                animation.duration = 500
                animation.fillAfter = false
                // Collapsing: the value runs from H to 0. The height equals the value, and the
                // list is shifted by value minus H. With H = 216 and a value of 54, the height is
                // 54 and the shift is -162.
                ValueAnimator.ofFloat(desiredHeight.toFloat(), 0f).apply {
                    addUpdateListener {
                        val value = it.animatedValue as Float
                        val listTranslate = -(desiredHeight - value)
                        val h = desiredHeight - (desiredHeight - value.toInt())
                        eLog.DEBUG(TAG, "[InitHeader] removeUpdateListener/$value, height/$h, listTranslate/$listTranslate")
                        accountsList!!.translationY = listTranslate
                        val layoutParams = accountsListLayout!!.layoutParams
                        layoutParams.height = desiredHeight.toInt() - (desiredHeight.toInt() - value.toInt())
                        accountsListLayout!!.layoutParams = layoutParams
                    }

                    // Clears the view animation once the height has reached zero, so its leftover
                    // transform does not stay on the list.
                    doOnEnd {
                        accountsList!!.clearAnimation()
                    }
                }.start()
                accountsList?.startAnimation(animation)
            }
            isAccountCollapsed = !isAccountCollapsed
        }
        // The add entry is recognised by its eDrawerAccountItemAdd type and sent to
        // OnCreateNewAccountClick. Every other item goes to OnAccountClick. If no listener is set,
        // the tap is ignored.
        accountsList?.SetAccountSelectedListener(object : eRecyclerViewDrawerAccounts.eDrawerAccountSelected {
            override fun OnAccountSelected(_account: eDrawerAccountItem) {
                eLog.DEBUG(TAG, "[OnAccountSelected] pn/${_account.phoneNumber}")
                if (_account is eDrawerAccountItemAdd) {
                    accountSelectorListener?.OnCreateNewAccountClick()
                } else {
                    accountSelectorListener?.OnAccountClick(_account)
                }
            }
        })
        // Returns true, consuming the long press, only when there is a non-empty number to copy.
        // Otherwise it returns false so the event passes on.
        profilePhoneNumber?.setOnLongClickListener {
            profilePhoneNumber?.text?.let { value ->
                if (value.isNotEmpty()) {
                    // VibrationEffect exists only from API 26. Older devices use the plain
                    // millisecond overload with the same 350 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        eUtilsAppServices.Vibrator().vibrate(VibrationEffect.createOneShot(350, VibrationEffect.DEFAULT_AMPLITUDE))
                    } else {
                        eUtilsAppServices.Vibrator().vibrate(350)
                    }
                    eUtilsAppServices.ClipboardManager().setPrimaryClip(ClipData.newPlainText("Phone number", value.toString()))
                    // The localized template gets the copied number inserted before it is shown as
                    // an alarm.
                    val info = String.format(eLocalizationControl.Get("acontact_info_property_value_copy"), value.toString())
                    eCore.ShowAlarm(info)
                    return@setOnLongClickListener true
                }
            }
            return@setOnLongClickListener false
        }
    }

    /**
     * Maps each known menu id to a localization key. Items without a mapping get a null title.
     */
    private fun MenuUpdate() {
        for (idx in 0 until menu.size()) {
            val item = menu.getItem(idx)
            val key = when (item.itemId) {
                R.id.drawer_menu_item_support  -> "support"
                R.id.drawer_menu_item_feedback -> "feedback"
                R.id.drawer_menu_item_settings -> "settings"
                R.id.drawer_menu_item_account  -> "account"
                R.id.drawer_menu_item_about    -> "about"
                else                           -> null
            }
            key?.let {
                val titleUpdated = SpannableStringBuilder(eLocalizationControl.Get(it))
                // Enterprise builds set titles in a different font. Either way, the span covers
                // the whole title.
                if (eUtilsConst.isEnterprise) {
                    titleUpdated.setSpan(eTypefaceSpan("futura_medium_c.ttf"), 0, titleUpdated.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                } else {
                    titleUpdated.setSpan(eTypefaceSpan("Roboto_Medium.ttf"), 0, titleUpdated.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                item.title = titleUpdated
            } ?: kotlin.run { item.title = null }
        }
    }

    //# PUBLIC
    interface eOnAccountSelected {

        /**
         * Called for any selected account except the add entry.
         */
        fun OnAccountClick(_account: eDrawerAccountItem)

        /**
         * Called when the add entry in the account list is tapped.
         */
        fun OnCreateNewAccountClick()
    }

    companion object {
        /**
         * Tag used for every debug log written by this view.
         */
        private const val TAG = "eDrawerNavigationMenu"
    }
}
