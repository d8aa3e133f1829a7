package com.im.stealthtalk.ui.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.im.stealthtalk.R

/**
 * Utilities for Vector Drawables.
 */
object eUtilsVector {

    // <editor-fold desc="------------ RESOURCES ------------">

    /**
     * Get drawable and inflate Vector if need (compatible with any android-versions).
     * !ATTENTION: !DON'T set res to view if use Vector, because Toolbar title or other component will
     * not initialized by drawable-res. </br>
     * Good: setCompoundDrawablesWithIntrinsicBounds(GetDrawable(_context, mResId); </br>
     * Bad: setImageResource(mResId); setIcon(mResId); setTitle("SOME_TITLE", mResId); and etc...
     *
     * @param _context Context for use.
     * @param resId Resource id for drawable.
     * @return Object overloaded from [Drawable].
     */
    @JvmStatic
    fun GetDrawable(_context: Context, resId: Int): Drawable? {
        // Only the two call selectors are built by hand. Every other id goes straight to
        // ContextCompat.
        val pDrawable: Drawable?
        when (resId) {

            R.drawable.call_inactive_mute_selector -> pDrawable = InflateMuteSelector(_context)
            R.drawable.call_inactive_speaker_selector -> pDrawable = InflateSpeakerSelector(_context)
            else -> pDrawable = ContextCompat.getDrawable(_context, resId)
        }

        return pDrawable
    }

    // <editor-fold desc="------------ MUTE SELECTOR ------------">

    private fun InflateMuteSelector(context: Context): Drawable? {
        val pDrawable: Drawable?

        // on new systems return default vector-res (it understand all good and inflate selector).
        val apiVersion = Build.VERSION.SDK_INT
        // "> M" means API 24 and up load the selector XML directly. API 23 and below get a
        // StateListDrawable assembled in code from the single-state drawables.
        if (apiVersion > Build.VERSION_CODES.M) { // MARSHMALLOW
            pDrawable = ContextCompat.getDrawable(context, R.drawable.call_inactive_mute_selector)
            // on old systems need make old compatible selector.
        } else {
            val selector = StateListDrawable()
            // StateListDrawable uses the first entry whose states match. The activated entry must
            // come before the empty set, which matches every state and acts as the default.
            selector.addState(intArrayOf(android.R.attr.state_activated),
                    AppCompatResources.getDrawable(context, R.drawable.call_active_mute))
            selector.addState(intArrayOf(), // default drawable.
                    AppCompatResources.getDrawable(context, R.drawable.call_inactive_mute))
            pDrawable = selector
        }

        return pDrawable
    }

    // </editor-fold desc="------------ MUTE SELECTOR ------------">

    // <editor-fold desc="------------ SPEAKER SELECTOR ------------">

    private fun InflateSpeakerSelector(context: Context): Drawable? {
        val pDrawable: Drawable?

        // on new systems return default vector-res (it understand all good and inflate selector).
        val apiVersion = Build.VERSION.SDK_INT
        // Same split as the mute selector: API 24 and up use the XML selector, older APIs build
        // one in code.
        if (apiVersion > Build.VERSION_CODES.M) { // MARSHMALLOW
            pDrawable = ContextCompat.getDrawable(context, R.drawable.call_inactive_speaker_selector)
            // on old systems need make old compatible selector.
        } else {
            val selector = StateListDrawable()
            // The order matters here as well. Putting the empty default set first would hide the
            // activated drawable.
            selector.addState(intArrayOf(android.R.attr.state_activated),
                    AppCompatResources.getDrawable(context, R.drawable.call_active_speaker))
            selector.addState(intArrayOf(), // default drawable.
                    AppCompatResources.getDrawable(context, R.drawable.call_inactive_speaker))
            pDrawable = selector
        }

        return pDrawable
    }

    // </editor-fold desc="------------ SPEAKER SELECTOR ------------">

    // </editor-fold desc="------------ RESOURCES ------------">

}
