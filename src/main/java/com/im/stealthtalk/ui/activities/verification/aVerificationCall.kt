/*
 * Shows the verification call screen. It can appear over the lock screen, turns the screen on and
 * keeps it on, and the volume keys control the voice-call stream. Start opens it in a new task,
 * which allows launching from a context that is not an activity. The view model's close-state live
 * data drives shutdown, and the activity ends and removes its task when it emits true.
 */
package com.im.stealthtalk.ui.activities.verification

import android.content.Context
import android.content.Intent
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
import com.im.stealthtalk.ui.view_models.verification.call.eViewModelVerificationCall

class aVerificationCall : eActivity<eViewModelVerificationCall>(
    eViewModelVerificationCall::class.java
){
    companion object {

        fun Start( _context: Context)
        {
            val intent = Intent(_context, aVerificationCall::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            _context.startActivity( intent )
        }

    }

    private val TAG = "aVerificationCall"


    override fun OnCreateView(
        _savedInstanceState: Bundle?,
        _container: ViewGroup,
        _layoutInflater: LayoutInflater
    ): View?
    {
        FeaturesSet( 4 )
        // While this activity is in front, the volume keys adjust the call stream rather than the
        // default one.
        setVolumeControlStream( AudioManager.STREAM_VOICE_CALL )

        // окно поверх экрана блокировки
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 )
        {
            // From API 27 the activity-level methods are used for lock-screen display and screen
            // wake-up. The keyguard dismiss request passes a null callback, so its outcome is not
            // observed.
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON )

            setShowWhenLocked(true)
            setTurnScreenOn(true)

            val keyguardManager = eUtilsAppServices.KeyguardManager()
            keyguardManager.requestDismissKeyguard(
                this,
                null
            )
        }
        else
        {
            // Before API 27 the same behaviour comes from window flags.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        }

        return _layoutInflater.inflate(
            R.layout.activity_verification_call,
            _container,
            false
        )
    }

    override fun OnViewCreated(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnViewCreated(_savedInstanceState, _contentView)

        // A false value is ignored, so only a true emission closes the screen.
        GetViewModel().CloseStateLiveData().observe( this, {

            if( it )
            {
                eLog.DEBUG( TAG, "[CloseStateLiveData] finish" )
                // Removes the task as well as the activity, because Start opened it in a new task
                // of its own.
                finishAndRemoveTask()
            }
        } )
    }
}
