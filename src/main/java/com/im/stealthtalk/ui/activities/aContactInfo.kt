/*
 * Shows one address-book contact in a screen whose collapsing app bar moves, scales and
 * cross-fades its avatar, name and status between a centred expanded header and a compact
 * collapsed row. The contact uid and stealth flag arrive through the Start intent extras, or
 * through the saved state after recreation. Each app bar offset change turns the scroll into a
 * progress value, where 1 is expanded and 0 is collapsed. The three Update methods place the views
 * from that progress. The Init methods, run once per reinitLayout request, work out where each
 * animation starts and ends.
 */
package com.im.stealthtalk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.ui.custom_elements.contact_view.eContactViewBig
import com.im.stealthtalk.ui.fragments.contact_info.eFragmentContactInfo
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.utils.eUtilsFonts
import com.im.stealthtalk.ui.view_models.contact.eViewModelContactInfo
import com.im.stealthtalk.utils.eUtilsConst

import kotlin.math.roundToInt

/**
 * Also serves as the contact-info fragment's action listener, handing it the uid and stealth flag
 * read in OnCreateView.
 */
class aContactInfo : eActivity<eViewModelContactInfo>(eViewModelContactInfo::class.java),
    eFragmentContactInfo.eActionListener {
    companion object {
        const val EXTRA_KEY_CONTACT_UID = "com.app.stealthtalk.KEY_CONTACT_UID"
        const val EXTRA_KEY_STEALTH_MODE = "com.app.stealthtalk.KEY_STEALTH_MODE"

        /**
         * Passes both values as extras under the same keys that OnCreateView and
         * onSaveInstanceState read, so a fresh launch and a restore read the same data.
         */
        @JvmStatic
        fun Start(_context: Context, _partnerUid: Int, _isStealthMode: Boolean) {
            val intent = Intent(_context, aContactInfo::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(EXTRA_KEY_CONTACT_UID, _partnerUid)
            intent.putExtra(EXTRA_KEY_STEALTH_MODE, _isStealthMode)
            _context.startActivity(intent)
        }
    }

    private val avatarInterpolator: AccelerateInterpolator = AccelerateInterpolator()
    private var partnerUid: Int = -1
    private var isStealthMode: Boolean = false
    private var reinitLayout: Boolean = false

    private lateinit var titleFrame: FrameLayout
    private lateinit var layout: RelativeLayout
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var avatar: eContactViewBig
    /**
     * Each *_final pair is the collapsed position in pixels, and each *_delta is the expanded
     * start minus that final position. The Update methods place a view at final + delta *
     * progress. All of these stay 0 until the Init methods run.
     */
    private var title_finalX: Int = 0
    private var title_finalY: Int = 0
    private var title_deltaY: Int = 0
    private var title_deltaX: Int = 0
    private var subtitle_finalX: Int = 0
    private var subtitle_finalY: Int = 0
    private var subtitle_deltaX: Int = 0
    private var subtitle_deltaY: Int = 0
    private var avatar_finalX: Int = 0
    private var avatar_finalY: Int = 0
    private var avatar_deltaX: Int = 0
    private var avatar_deltaY: Int = 0
    /**
     * Number of pixels the 90dp avatar shrinks by when fully collapsed, set to 50dp in AvatarInit.
     */
    private var deltaAvatar: Int = 0

    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View? {
        FeaturesSet(134)

        // Saved state takes precedence over the launch intent, and -1 is the default when the key
        // is absent. An id that fails IsValidId closes the activity and no view is inflated.
        partnerUid = if (_savedInstanceState != null) _savedInstanceState.getInt(EXTRA_KEY_CONTACT_UID, -1)
            else intent.getIntExtra(EXTRA_KEY_CONTACT_UID, -1)
        isStealthMode = if (_savedInstanceState != null) _savedInstanceState.getBoolean(EXTRA_KEY_STEALTH_MODE, false)
            else intent.getBooleanExtra(EXTRA_KEY_STEALTH_MODE, false)
        if (!eUtilsConst.IsValidId(partnerUid)) {
            finish()
            return null
        }

        val view = _layoutInflater.inflate(R.layout.activity_contact_info, _container, false)
        setSupportActionBar(view.findViewById(R.id.activity_collapsed_toolbar_toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false)
            actionBar.setDisplayHomeAsUpEnabled(true)
            SetTitle(" ")
        }

        // Asks the first offset callback to fill in the text and compute positions, because the
        // views have no laid-out size yet at this point.
        reinitLayout = true

        val toolbarHeight = resources.getDimension(R.dimen.toolbar_height)

        avatar = view.findViewById(R.id.activity_collapsed_toolbar_avatar)
        titleFrame = view.findViewById(R.id.activity_collapsed_toolbar_title_frame)
        title = view.findViewById(R.id.activity_collapsed_toolbar_title)
        subtitle = view.findViewById(R.id.activity_collapsed_toolbar_subtitle)
        layout = view.findViewById(R.id.activity_collapsed_toolbar_layout)

        val appBarLayout: AppBarLayout = view.findViewById(R.id.activity_collapsed_toolbar_appbar_layout)
        // progress is 1 when the app bar is fully expanded and 0 when it is collapsed
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _appBarLayout, _verticalOffset ->
            val height = _appBarLayout.height - toolbarHeight
            // The offset goes from 0 down to -(appbar height - toolbar height). For example, with
            // a 300px bar, a 56px toolbar and an offset of -122, dy is 122 and progress is 1 -
            // 122/244 = 0.5.
            val dy = -_verticalOffset.toFloat()
            val progress = 1 - dy / height

            // Runs once after creation and again after each record update. The text is set before
            // the Init calls because TitleInit and SubTitleInit measure it. If the record is not
            // found, the flag is still cleared and the positions keep their zero defaults.
            if (reinitLayout) {
                reinitLayout = false

                val record = eCore.Get().AddressBookControl().Records().FindByUid(partnerUid)
                if (record != null) {
                    avatar.Update(record)

                    // The mode icon is shown only for partners in PRO mode, placed at the end of
                    // the title with 8dp padding.
                    if (record.IsPartner() && record.UserMode().IsPRO()) {
                        title.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)

                        val drawable = ContextCompat.getDrawable(title.context, record.UserMode().ProModeIconResourceId())
                        if (drawable != null) {
                            run {
                                title.compoundDrawablePadding = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    8f, eApplication.ApplicationContext().resources.displayMetrics
                                ).toInt()
                                title.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
                            }
                        }
                    }

                    title.text = record.FullName()
                    subtitle.text = eUtilsContact.StateToString(record.VerificationType(), record.IsAuthorized())

                    AvatarInit()
                    TitleInit()
                    SubTitleInit()
                }
            }

            // Cancels the scroll offset, so the layout stays on screen. When expanded it sits one
            // toolbar height lower (dy 0, translation toolbarHeight); when collapsed the translation equals
            // dy.
            layout.translationY = dy + toolbarHeight * progress
            AvatarUpdate(progress)
            TitleUpdate(progress)
            SubTitleUpdate(progress)
        })

        val fab: ExtendedFloatingActionButton? = view.findViewById(R.id.activity_collapsed_toolbar_fab)
        if (fab != null) {
            val record = eCore.Get().AddressBookControl().Records().FindByUid(partnerUid)
            if (null != record) {
                // Non-partners get the button, which receives its localized "invite" label and
                // expands 300ms later. The click is forwarded to the view model.
                fab.visibility = if (record.IsPartner()) View.GONE else View.VISIBLE

                if (record!!.IsPartner() == false) {
                    fab.postDelayed(Runnable {
                        fab.text = eLocalizationControl.Get("invite")
                        fab.extend()
                    }, 300)
                }
            } else {
                fab.visibility = View.GONE
            }
            fab.setOnClickListener { GetViewModel().OnInviteClick() }
        }

        return view
    }

    override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)

        (GetViewModel() as eViewModelContactInfo).ObserveRecord(this) { OnRecordUpdate(it) }
        // Record changes come back through OnRecordUpdate. A null record closes the screen.
        if (GetViewModel().SetABRecord(partnerUid) == false) {
            eLog.ERROR("aContactInfo", "[OnViewCreated] init failed")
        }
    }

    private fun OnRecordUpdate(_record: eABRecord?) {
        if (_record == null) {
            finish()
            return
        }

        // Only the avatar is refreshed at once. The title, subtitle and positions are rebuilt on
        // the next app bar offset callback.
        reinitLayout = true
        avatar.Update(_record)
    }

    override fun onSaveInstanceState(_outState: Bundle) {
        super.onSaveInstanceState(_outState)
        _outState.putInt(EXTRA_KEY_CONTACT_UID, partnerUid)
        _outState.putBoolean(EXTRA_KEY_STEALTH_MODE, isStealthMode)
    }

    /**
     * The start position centres the 90dp avatar at the top edge. For example, at 2px per dp on a
     * 1080px screen, the start X is 540 - 90 = 450, the final position is (112, 16), the deltas
     * are 338 and -16, and deltaAvatar is 100.
     */
    private fun AvatarInit() {
        val displayMetrics = eApplication.Instance().resources.displayMetrics
        val dipKoef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        val startAvatarPosX: Int = (screenWidth / 2 - 90 * dipKoef / 2).roundToInt()
        val startAvatarPosY = 0
        avatar_finalX = (56 * dipKoef).roundToInt()
        avatar_finalY = (8 * dipKoef).roundToInt()
        avatar_deltaX = startAvatarPosX - avatar_finalX
        avatar_deltaY = startAvatarPosY - avatar_finalY

        deltaAvatar = (50 * dipKoef).roundToInt()
    }

    /**
     * Must run after title.text is set. The title may use the screen width minus 176dp. Longer
     * text is clamped to that width. Because the pivot is the top-left corner, the start X centres
     * the text at 1.5x scale (the variable textWidth holds that X). For example, on a 1080px
     * screen at 2px per dp, 300px of text starts at 540 - 225 = 315, 200px down, and ends at (208,
     * 16).
     */
    private fun TitleInit() {
        val displayMetrics = resources.displayMetrics
        val dipKoef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics)
        val textBounds = Rect()
        val paint: Paint = title.paint
        val screenWidth = displayMetrics.widthPixels
        val txtSize = screenWidth - 168.0f * dipKoef - 8 * dipKoef

        var layoutParams = title.layoutParams
        val width = txtSize.roundToInt()
        paint.getTextBounds(title.text.toString(), 0, title.text.length, textBounds)
        val textHeight = (100 * dipKoef).roundToInt()
        val textWidth: Int

        if (width < textBounds.width()) {
            layoutParams.width = width
            textWidth = (screenWidth / 2 - 1.5f * width / 2).roundToInt()
        } else {
            textWidth = (screenWidth / 2 - 1.5f * textBounds.width() / 2).roundToInt()
        }

        title_finalX = (52.0f * dipKoef * 2).roundToInt()
        title_finalY = (8 * dipKoef).roundToInt()
        title_deltaX = textWidth - title_finalX
        title_deltaY = textHeight - title_finalY

        titleFrame.pivotX = 0.0f
        titleFrame.pivotY = 0.0f
        titleFrame.scaleX = 1.5f
        titleFrame.scaleY = 1.5f
        titleFrame.x = textWidth.toFloat()
        titleFrame.y = textHeight.toFloat()
    }

    /**
     * Works the same way as TitleInit, but with a 1.3x start scale, a 132dp start Y and a 30dp
     * final Y, so the subtitle sits below the title in both states.
     */
    private fun SubTitleInit() {
        val displayMetrics = eApplication.Instance().resources.displayMetrics
        val dipKoef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics)
        val textBounds = Rect()
        val paint: Paint = subtitle.paint
        paint.getTextBounds(subtitle.text.toString(), 0, subtitle.text.length, textBounds)

        val screenWidth = displayMetrics.widthPixels
        val txtSize = screenWidth - 168.0f * dipKoef - 8 * dipKoef
        val layoutParams = subtitle.layoutParams

        val width = txtSize.roundToInt()
        val textHeight = (132 * dipKoef).roundToInt()
        val textWidth: Int

        if (width < textBounds.width()) {
            layoutParams.width = width
            textWidth = (screenWidth / 2 - 1.3f * width / 2).roundToInt()
        } else {
            textWidth = (screenWidth / 2 - 1.3f * textBounds.width() / 2).roundToInt()
        }

        subtitle_finalX = (52.0f * dipKoef * 2).roundToInt()
        subtitle_finalY = (30 * dipKoef).roundToInt()
        subtitle_deltaX = textWidth - subtitle_finalX
        subtitle_deltaY = textHeight - subtitle_finalY

        subtitle.pivotX = 0.0f
        subtitle.pivotY = 0.0f
        subtitle.scaleX = 1.3f
        subtitle.scaleY = 1.3f
        subtitle.x = textWidth.toFloat()
        subtitle.y = textHeight.toFloat()
    }

    /**
     * AccelerateInterpolator with its default factor squares the progress, so the avatar lingers
     * near its collapsed spot. At progress 0.5, pr is 0.25 and X is 112 + 338 * 0.25, which
     * truncates to 196. The scale k goes from 1 when expanded down to (90-50)/90 = 0.44 when
     * collapsed, whatever the density.
     */
    private fun AvatarUpdate(progress: Float) {
        val dKoef = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, resources.displayMetrics)
        val pr = avatarInterpolator.getInterpolation(progress)
        val x = (avatar_finalX + avatar_deltaX * (pr)).toInt()
        val y = (avatar_finalY + avatar_deltaY * (pr)).toInt()
        val k = (90 * dKoef - deltaAvatar * (1 - pr)) / (90 * dKoef)
        avatar.pivotX = 0.0f
        avatar.pivotY = 0.0f
        avatar.scaleX = k
        avatar.scaleY = k
        avatar.x = x.toFloat()
        avatar.y = y.toFloat()
    }

    /**
     * The font is reapplied on every offset change. The scale goes linearly from 1.5 when expanded
     * to 1.0 when collapsed (1.25 at progress 0.5), and the position is linear too, unlike the
     * avatar's.
     */
    private fun TitleUpdate(progress: Float) {
        title.typeface = eUtilsFonts.GetRobotoMediumFont()

        val pr = (1.5 - (1 - progress) * 0.5).toFloat()
        titleFrame.scaleX = pr
        titleFrame.scaleY = pr
        titleFrame.x = title_finalX + title_deltaX * (progress)
        titleFrame.y = title_finalY + title_deltaY * (progress)
    }

    /**
     * The scale goes from 1.3 when expanded to 1.0 when collapsed, and the position uses the final
     * and delta values from SubTitleInit.
     */
    private fun SubTitleUpdate(progress: Float) {
        val pr = (1.3 - (1 - progress) * 0.3).toFloat()
        subtitle.scaleX = pr
        subtitle.scaleY = pr
        subtitle.x = subtitle_finalX + subtitle_deltaX * (progress)
        subtitle.y = subtitle_finalY + subtitle_deltaY * (progress)
    }

    override fun GetPartnerUid(): Int {
        return partnerUid
    }

    override fun IsStealthModeActivated(): Boolean {
        return isStealthMode
    }
}
