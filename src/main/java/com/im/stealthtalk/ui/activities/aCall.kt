/*
 * Hosts the active call screen and acts as the action listener for the call fragment. Start brings
 * an existing instance to the front or creates a new one. The window is set to keep the screen on,
 * show over the lock screen and use transparent system bars. If the launch intent carries the
 * accept extra, the view model accepts the call. When the call stops in the foreground, a laser
 * sweep clips the layout away and then finishes the activity; when it stops in the background, or
 * the user navigates up, the task is removed at once.
 */
package com.im.stealthtalk.ui.activities

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.fragments.call.eFragmentCall
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.view_models.eViewModelCall

class aCall: eActivity<eViewModelCall>(eViewModelCall::class.java), eFragmentCall.eActionListener{
    companion object{
        @JvmStatic
        fun Start(_context: Context, _flags: Int = 0){
            eLog.DEBUG("aCall","[Start]")

            val intent = Intent(_context, aCall::class.java)
            intent.flags = _flags or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            _context.startActivity(intent)
        }
    }

    private lateinit var callLayout: ConstraintLayout
    private lateinit var laserImage: ImageView

    private var useAnimation: Boolean = true
    /**
     * Guards StartAnimation so that repeated stop callbacks start the sweep only once. It is never
     * reset, because the activity finishes when the sweep ends.
     */
    private var animationShowing = false

    override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View? {
        eLog.DEBUG("aCall","[OnCreateView]")

        FeaturesSet(4)
        // While this screen is shown, the hardware volume keys adjust the voice call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)

        val mainView = _layoutInflater.inflate(R.layout.activity_call_active, _container, false)

        callLayout = mainView.findViewById(R.id.activity_call_layout)
        laserImage = mainView.findViewById(R.id.activity_call_layout_lazer_image)

        return mainView
    }

    override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)

        // From API 27 on, activity methods take the place of the older window flags for showing
        // over the lock screen and turning the screen on. The keyguard dismissal request is made
        // with no callback.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
            eLog.DEBUG("aCall","[OnCreateView] set new style flag")
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            setShowWhenLocked(true)
            setTurnScreenOn(true)

            eUtilsAppServices.KeyguardManager().requestDismissKeyguard(this, null)
        }else{
            eLog.DEBUG("aCall","[OnCreateView] set old style flag")

            val flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            window.addFlags(flags)
        }

        // Runs on every API level: makes the status and navigation bars transparent and lets the
        // layout extend underneath them.
        val flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        window.addFlags(flags)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

        val intent = getIntent()
        // Accepts the call only when the launch intent has action_extra_call_accept set to true. A
        // missing extra counts as false.
        if(intent != null && intent.getBooleanExtra("action_extra_call_accept", false)){
            GetViewModel().Accept()
        }
    }

    override fun OnCallStopped() {
        StartAnimationOrFinish()
    }

    override fun OnCallStoppedInBackground() {
        finishAndRemoveTask()
    }

    override fun NavigateUp() {
        finishAndRemoveTask()
    }

    private fun StartAnimationOrFinish(){
        if(useAnimation) {
            StartAnimation()
        }else{
            finishAndRemoveTask()
        }
    }

    // Sweeps the laser image from bottom to top, clipping the call layout behind it, then closes
    private fun StartAnimation(){
        if(animationShowing)
            return

        // Marks the layout as disabled before the sweep starts clipping it.
        callLayout.isEnabled = false

        animationShowing = true

        laserImage.alpha = 1f

        // Subtracting half the image height centres the laser image on the moving clip edge.
        val size = laserImage.height/2

        // Counts down from the layout height to 0 over 1.5 seconds. For example, with a 2000 px
        // layout and a 200 px image, a value of 1000 puts the top of the laser at 900 and leaves
        // only rows 0 to 1000 visible.
        val laserMoveAnimator: ValueAnimator = ValueAnimator.ofInt(callLayout.height, 0)
        laserMoveAnimator.duration = 1500
        laserMoveAnimator.addUpdateListener { valueAnimator ->
            val animatedValue = valueAnimator.animatedValue as Int
            laserImage.y = animatedValue.toFloat() - size
            callLayout.clipBounds = Rect(0, 0, callLayout.width, animatedValue)
        }
        laserMoveAnimator.addListener(object : Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {
            }

            // Hides the laser and calls finish, unlike the other exit paths, which call
            // finishAndRemoveTask.
            override fun onAnimationEnd(animation: Animator) {
                laserImage.alpha = 0f
                finish()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        laserMoveAnimator.start()
    }

    /**
     * Always returns false, so this screen never reports that an authorization request is
     * possible.
     */
    override fun IsAuthorizationRequestPossible(): Boolean {
        return false
    }
}
