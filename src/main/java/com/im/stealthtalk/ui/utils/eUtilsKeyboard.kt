package com.im.stealthtalk.ui.utils

import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Utilities for Keyboard.
 */
object eUtilsKeyboard {
    // the delay for post keyboard and fields set actions (ms).
    private const val KEYBOARD_DELAY = 50L

    // <editor-fold desc="------------- SHOW KEYBOARD -------------">

    /**
     * Show keyboard after the given delay (default delay if not set).
     */
    fun Show(view: View?, timeout: Long = KEYBOARD_DELAY) {
        if (view != null) {
            // The runnable fires on the view's UI thread after timeout ms. This lets pending
            // layout finish, and focus is requested before the input method is asked to show.
            view.postDelayed({
                view.requestFocus()
                // SHOW_IMPLICIT marks the request as not made directly by the user.
                eUtilsAppServices.InputMethodService().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }, timeout)
        }
    }

    // </editor-fold desc="------------- SHOW KEYBOARD -------------">

    // <editor-fold desc="------------- HIDE KEYBOARD -------------">

    /**
     * Method hide the soft keyboard for the given views (null views are skipped).
     */
    fun Hide(vararg _views: View?) {
        for (view in _views) {
            if (view != null) {
                eUtilsAppServices.InputMethodService().hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    // </editor-fold desc="------------- HIDE KEYBOARD -------------">

    // <editor-fold desc="------------- ADDITIONAL METHODS -------------">

    /**
     * Return TRUE - if any keyboard already displayed on activity for user.
     */
    fun IsShown(): Boolean {
        // This reflects the input method's isAcceptingText, that is, whether a view is currently
        // bound for text input.
        return eUtilsAppServices.InputMethodService().isAcceptingText
    }

    // </editor-fold desc="------------- ADDITIONAL METHODS -------------">
}
