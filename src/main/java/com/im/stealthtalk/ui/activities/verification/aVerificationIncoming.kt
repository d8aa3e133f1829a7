/*
 * Shows an incoming verification full screen, able to appear over the lock screen. It wakes the
 * device, keeps the screen on, asks for the keyguard to be dismissed, and lays content out behind
 * transparent status and navigation bars. Volume keys are routed to the ring stream while it is
 * showing. Back does nothing. The only way out is the view model's close state, which finishes and
 * removes the task immediately. Start launches it in a new task.
 */
package com.im.stealthtalk.ui.activities.verification

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.utils.eUtilsAppServices
import com.im.stealthtalk.ui.view_models.verification.incoming.eViewModelVerificationIncoming

class aVerificationIncoming : eActivity<eViewModelVerificationIncoming>(eViewModelVerificationIncoming::class.java) {

    /**
     * Applies feature value 4 with FeaturesSet, rather than the add and remove calls, before
     * inflating the layout unattached.
     */
    protected override fun OnCreateView(bundle: Bundle?, _container: ViewGroup, _layoutInflater: LayoutInflater): View? {
        FeaturesSet(4)
        return _layoutInflater.inflate(R.layout.activity_verification_incoming, _container, false)
    }

    protected override fun OnViewCreated(bundle: Bundle?, _contentView: View) {
        super.OnViewCreated(bundle, _contentView)
        // Hardware volume keys adjust the ring stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_RING)
        // From API 27, showing over the lock screen and turning the screen on use the activity
        // methods plus a keyguard dismiss request. Only keep-screen-on remains a window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            eLog.DEBUG(TAG, "[OnCreateView] set new style flag")
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            // The null callback means the outcome of the keyguard dismissal is not observed.
            eUtilsAppServices.KeyguardManager().requestDismissKeyguard(this, null)
        } else {
            // Below API 27, the same lock-screen behaviour comes from window flags. Those flags
            // are deprecated from API 27 on.
            getWindow().addFlags(
                    // show on lock screen
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            // to on for screen on
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                            or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }
        // These flags are applied on every API level, after the lock-screen setup.
        getWindow().addFlags(
                // draw behind translucent system bars
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
        )
        // set navigations bars transparent
        getWindow().setStatusBarColor(Color.TRANSPARENT)
        getWindow().setNavigationBarColor(Color.TRANSPARENT)
        // These layout flags let content extend under the status and navigation bars with stable
        // insets. They do not hide the bars.
        getWindow().getDecorView().setSystemUiVisibility(
                // lay the content out behind the status bar and navigation bar
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        )
        // A true close state finishes the task immediately, with no delay. False values are
        // ignored.
        GetViewModel().StateCloseLiveData().observe(this) { aBoolean ->
            if (aBoolean) {
                eLog.DEBUG(TAG, "StateCloseLiveData finish")
                finishAndRemoveTask()
            }
        }
    }

    /**
     * super is not called, so back never finishes this activity.
     */
    override fun onBackPressed() {
        // Back is disable on verification incoming
    }

    companion object {
        private val TAG = "aVerificationIncoming"

        @JvmStatic
        fun Start(_context: Context) {
            val intent = Intent(_context, aVerificationIncoming::class.java)
            // Only NEW_TASK is set, which lets a non-activity context launch it. Without
            // SINGLE_TOP or REORDER_TO_FRONT, an existing instance is not reused by these flags.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            _context.startActivity(intent)
        }
    }
}
