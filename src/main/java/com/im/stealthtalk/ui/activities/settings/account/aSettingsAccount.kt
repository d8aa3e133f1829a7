/*
 * Shows the account settings screen, whose collapsing header moves the avatar, name and phone
 * number between two layouts. When the app bar is expanded they are large and centred. When it is
 * collapsed they sit small in a row beside the toolbar. OnCreateView attaches an app bar offset
 * listener. On its first callback the Init methods compute each view's collapsed position and its
 * distance from the expanded start. Every callback then passes a 0..1 expansion fraction to the
 * Update methods, which set position and scale. View model updates refresh the texts and rerun the
 * text Init methods. An intent extra opens the one-time password screen.
 */
package com.im.stealthtalk.ui.activities.settings.account

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.text.TextPaint
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewBig
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.view_models.settings.eViewModelSettingsAccount
import kotlin.math.roundToInt

class aSettingsAccount : eActivity<eViewModelSettingsAccount>(eViewModelSettingsAccount::class.java) {
    companion object {
        /**
         * Boolean intent extra; when true, the one-time password activity is opened after resume
         * or on a new intent.
         */
        const val EXTRA_KEY_OTP_REQUEST = "com.app.stealthtalk.settings.otp_request"
    }

    /**
     * With the default factor this returns t*t, so at half expansion the avatar has covered only a
     * quarter of its path and size change.
     */
    private val avatarInterpolator: AccelerateInterpolator = AccelerateInterpolator()

    /**
     * Set in OnCreateView so the next offset callback computes the Init values before any Update
     * method reads them.
     */
    private var reInitLayout: Boolean = false

    private lateinit var avatar: eContactViewBig

    /**
     * Collapsed coordinates in pixels; each delta is start minus final, so final + delta *
     * fraction gives the start at 1 and the final spot at 0.
     */
    private var avatar_finalX: Int = 0
    private var avatar_finalY: Int = 0
    private var avatar_deltaX: Int = 0
    private var avatar_deltaY: Int = 0

    /**
     * Pixels taken off the avatar's 90dp size when fully collapsed (50dp).
     */
    private var deltaAvatar: Int = 0

    private lateinit var title: TextView

    private var title_finalX: Int = 0
    private var title_finalY: Int = 0
    private var title_deltaX: Int = 0
    private var title_deltaY: Int = 0

    private lateinit var subtitle: TextView

    private var subtitle_finalX: Int = 0
    private var subtitle_finalY: Int = 0
    private var subtitle_deltaX: Int = 0
    private var subtitle_deltaY: Int = 0

    private lateinit var layout: RelativeLayout

    /**
     * True when the latest avatar bitmap from the view model is non-null.
     */
    private var isAvatarEnabled: Boolean = false

    /**
     * Copied from the launch intent and cleared on first resume, so the one-time password screen
     * opens once rather than on every resume.
     */
    private var otpRequest: Boolean = false

    override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View {
        FeaturesSet(134)

        val view = _layoutInflater.inflate(R.layout.activity_settings_account, _container, false)

        val toolbar: Toolbar? = view.findViewById(R.id.activity_settings_account_collapsed_toolbar_toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.also {
            it.setDisplayShowHomeEnabled(false)
            it.setDisplayHomeAsUpEnabled(true)

            SetTitle(" ")
        }

        // A null intent or a missing extra both give false.
        otpRequest = intent?.getBooleanExtra(EXTRA_KEY_OTP_REQUEST, false) ?: false

        reInitLayout = true

        val resources = getResources()
        // Toolbar height in pixels, which is also the app bar's height when fully collapsed.
        val heightToolbarPixels: Float = resources.getDimension(R.dimen.toolbar_height)

        avatar = view.findViewById(R.id.activity_settings_account_collapsed_toolbar_avatar)
        title = view.findViewById(R.id.activity_settings_account_collapsed_toolbar_title)
        subtitle = view.findViewById(R.id.activity_settings_account_collapsed_toolbar_subtitle)
        layout = view.findViewById(R.id.activity_settings_account_collapsed_toolbar_layout)

        val appBarLayout: AppBarLayout = view.findViewById(R.id.activity_settings_account_collapsed_toolbar_appbar_layout)

        // verticalOffset is 0 when expanded and falls to -(app bar height - toolbar height) when
        // collapsed.
        appBarLayout.addOnOffsetChangedListener { appBarLayout_sub, verticalOffset ->
            val maxScroll: Float = (appBarLayout_sub.getHeight() - heightToolbarPixels)

            // 1 when fully expanded, 0 when fully collapsed
            var percentage: Float = 1.0f - ((-verticalOffset.toFloat()) / maxScroll)

            // Example: app bar 300px, toolbar 56px, so maxScroll is 244; at offset -122 the
            // percentage is 0.5 and offsetTiTV = 122 + 28 = 150. Translating by -verticalOffset
            // cancels the scroll so the header content stays in view.
            val offsetTiTV: Float = ((-verticalOffset.toFloat()) + (heightToolbarPixels * percentage))

            // Init runs only on the first callback. After that, only TitleInit/SubTitleInit run
            // again, when the view model changes the text.
            if (reInitLayout) {
                reInitLayout = false

                AvatarInit()
                TitleInit()
                SubTitleInit()
            }

            layout.translationY = offsetTiTV

            AvatarUpdate(percentage)
            TitleUpdate(percentage)
            SubTitleUpdate(percentage)
        }

        return view
    }

    override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)

        val buttonFloat: FloatingActionButton? = findViewById(R.id.activity_settings_account_photo_action)

        buttonFloat?.also {
            it.setOnClickListener {
                startActivity(Intent(this, aSettingsAccountProfileInfo::class.java))
            }
        }

        // Init is called only after all four observers are attached.
        val viewModel: eViewModelSettingsAccount? = GetViewModel()

        viewModel?.also {
            it.ObserveAvatar(this) {
                OnAvatarUpdate(it)
            }

            it.ObserveAccountName(this) {
                OnAccountNameUpdate(it)
            }

            it.ObservePhoneNumber(this) {
                OnPhoneNumberUpdate(it)
            }

            it.ObserveAccountIsSupport(this) {
                OnAccountIsSupportUpdate()
            }

            it.Init()
        }
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        eLog.DEBUG("aSettingsAccount", "[onResumeFragments]")

        // The flag is cleared before launching, so coming back from the password screen does not
        // open it again.
        if (otpRequest) {
            otpRequest = false

            RequestOneTimePassword()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(getIntent())

        eLog.DEBUG("aSettingsAccount", "[onNewIntent]")

        // Unlike the launch path, no flag is kept here, so every new intent carrying the extra
        // opens the password screen at once.
        intent?.also {
            val otpExtra: Boolean = it.getBooleanExtra(EXTRA_KEY_OTP_REQUEST, false)

            if (otpExtra) {
                eLog.DEBUG("aSettingsAccount", "[onNewIntent] has otp extra")

                RequestOneTimePassword()
            }
        }
    }

    /**
     * The bitmap is not handed to the view; the avatar view is only told to refresh through
     * UpdateOwn.
     */
    private fun OnAvatarUpdate(_avatar: Bitmap?) {
        isAvatarEnabled = (_avatar != null)

        avatar.UpdateOwn()
    }

    private fun OnPhoneNumberUpdate(_phoneNumber: String?) {
        subtitle.text = _phoneNumber

        // When the name and number show the same text, the title gets the localized "not set up"
        // string so the two lines don't repeat.
        if (subtitle.text == title.text) {
            title.text = eLocalizationControl.Get("settings_account_profile_name_not_setup")
        }

        // The centred start depends on text width. So the subtitle is re-placed at its expanded
        // position and scale, which holds until the next offset callback.
        SubTitleInit()
    }

    private fun OnAccountIsSupportUpdate() {
        avatar.UpdateOwn()
    }

    private fun OnAccountNameUpdate(_accountName: String?) {
        title.text = _accountName

        // The null check keeps a missing name from being replaced by the placeholder.
        if ((subtitle.text == _accountName) &&
            (_accountName != null))
        {
            title.text = eLocalizationControl.Get("settings_account_profile_name_not_setup")
        }

        TitleInit()
    }

    private fun AvatarInit() {
        val display: DisplayMetrics = eApplication.Instance().resources.displayMetrics

        // Pixels per dp, e.g. 3.0 on a screen with density 3.
        val f: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, display)

        val iconY: Int = 90
        val iconShift: Int = 56
        val iconMarginTop: Int = 8

        // Centres the 90dp avatar: 1080px wide at f=3 gives 540 - 135 = 405. The final X is 168,
        // so deltaX is 237. The final Y is 24, so deltaY is -24.
        val startX: Int = (((display.widthPixels / 2) - ((iconY * f) / 2)).roundToInt())
        val startY: Int = 0

        avatar_finalX = ((iconShift * f).roundToInt())
        avatar_finalY = ((iconMarginTop * f).roundToInt())

        avatar_deltaX = (startX - avatar_finalX)
        avatar_deltaY = (startY - avatar_finalY)

        deltaAvatar = ((50 * f).roundToInt())
    }


    private fun TitleInit() {
        val resources = getResources()
        val display: DisplayMetrics = resources.displayMetrics

        val f: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, display)

        val icon1: Int = 8
        val icon2: Int = 168

        val rect: Rect = Rect()

        val paint: TextPaint = title.getPaint()
        val text: String = title.text.toString()

        // Width left for text: screen width minus 176dp, e.g. 1080 - 504 - 24 = 552px at f=3.
        val textX: Int = (display.widthPixels - (f * icon2) - (f * icon1)).roundToInt()
        val textY: Int = (f * 100).roundToInt()

        paint.getTextBounds(text, 0, title.text.length, rect)

        val startX: Int
        val startY: Int = textY

        // Wider text is clamped to textX. Centring uses the width at 1.5× scale: a 400px text
        // gives 540 - 300 = 240.
        if (textX < rect.width()) {
            title.layoutParams.width = textX

            startX = ((display.widthPixels / 2) - ((textX * 1.5f) / 2)).roundToInt()
        }
        else {
            startX = ((display.widthPixels / 2) - ((rect.width() * 1.5f) / 2)).roundToInt()
        }

        // Collapsed title sits at 104dp from the left and 8dp from the top.
        val iconShift: Int = (f * 52 * 2).roundToInt()

        title_finalX = iconShift
        title_finalY = (f * 8).roundToInt()

        title_deltaX = (startX - title_finalX)
        title_deltaY = (startY - title_finalY)

        // Top-left pivot keeps setX/setY as the top-left corner whatever the scale.
        title.setPivotX(0.0f)
        title.setPivotY(0.0f)
        title.setScaleX(1.5f)
        title.setScaleY(1.5f)
        title.setX(startX.toFloat())
        title.setY(startY.toFloat())
    }

    private fun SubTitleInit() {
        val resources = eApplication.Instance().resources
        val display: DisplayMetrics = resources.displayMetrics

        val f: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, display)

        val rect: Rect = Rect()

        val paint: TextPaint = subtitle.getPaint()
        val text: String = subtitle.text.toString()

        paint.getTextBounds(text, 0, subtitle.text.length, rect)

        val icon1: Int = 8
        val icon2: Int = 168

        val textX: Int = (display.widthPixels - (f * icon2) - (f * icon1)).roundToInt()
        val textY: Int = (f * 132).roundToInt()

        val startX: Int
        var startY: Int = textY

        // Same clamping and centring as the title, but at 1.3× scale. The start is 132dp down and
        // the collapsed position is 30dp down.
        if (textX < rect.width()) {
            subtitle.layoutParams.width = textX

            startX = ((display.widthPixels / 2) - ((textX * 1.3f) / 2)).roundToInt()
        }
        else {
            startX = ((display.widthPixels / 2) - ((rect.width() * 1.3f) / 2)).roundToInt()
        }

        subtitle_finalX = ((52 * f * 2).roundToInt())
        subtitle_finalY = ((f * 30).roundToInt())

        subtitle_deltaX = (startX - subtitle_finalX)
        subtitle_deltaY = (startY - subtitle_finalY)

        subtitle.setPivotX(0.0f)
        subtitle.setPivotY(0.0f)
        subtitle.setScaleX(1.3f)
        subtitle.setScaleY(1.3f)
        subtitle.setX(startX.toFloat())
        subtitle.setY(startY.toFloat())
    }

    private fun AvatarUpdate(_percentage: Float) {
        // Scale runs from 1.0 expanded to (90 - 50) / 90 ≈ 0.44 collapsed. At f=3: (270 - 150) /
        // 270.
        val f: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics())

        var interpolated_x: Float = avatarInterpolator.getInterpolation(_percentage)

        val startX: Int = (avatar_finalX + ((avatar_deltaX * interpolated_x))).toInt()
        val startY: Int = (avatar_finalY + (avatar_deltaY * interpolated_x)).toInt()

        var iconSize: Float = (90 * f)

        iconSize -= (deltaAvatar * (1.0f - interpolated_x))

        iconSize = (iconSize / (90 * f))

        avatar.setPivotX(0.0f)
        avatar.setPivotY(0.0f)
        avatar.setScaleX(iconSize)
        avatar.setScaleY(iconSize)
        avatar.setX(startX.toFloat())
        avatar.setY(startY.toFloat())
    }

    private fun TitleUpdate(_percentage: Float) {
        // The typeface is reapplied on every offset callback.
        title.setTypeface(eUtilsFonts.GetRobotoMediumFont())

        // Linear from 1.5 expanded to 1.0 collapsed; unlike the avatar, position and scale use the
        // raw percentage.
        var iconSize: Float = (1.5 - ((1.0f - _percentage) * 0.5)).toFloat()

        title.setScaleX(iconSize)
        title.setScaleY(iconSize)

        title.setX(title_finalX + (title_deltaX * _percentage))
        title.setY(title_finalY + (title_deltaY * _percentage))
    }

    private fun SubTitleUpdate(_percentage: Float) {
        // Linear from 1.3 expanded to 1.0 collapsed.
        var iconSize: Float = (1.3 - ((1.0f - _percentage) * 0.3)).toFloat()

        subtitle.setScaleX(iconSize)
        subtitle.setScaleY(iconSize)

        subtitle.setX(subtitle_finalX + (subtitle_deltaX * _percentage))
        subtitle.setY(subtitle_finalY + (subtitle_deltaY * _percentage))
    }

    /**
     * Shared by the resume path and the new-intent path.
     */
    private fun RequestOneTimePassword() {
        (Intent(this, aOneTimePassword::class.java)).also {
            startActivity(it)
        }
    }
}
