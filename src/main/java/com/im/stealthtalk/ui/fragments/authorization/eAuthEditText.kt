/*
 * An edit text for authorization input that blocks text selection and its copy/paste menu. It
 * installs a callback that refuses every selection action mode and turns off long clicks. It still
 * takes focus on touch, so typing keeps working.
 */
package com.im.stealthtalk.ui.fragments.authorization

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.widget.AppCompatEditText

class eAuthEditText @JvmOverloads constructor(_context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatEditText(_context, attrs, defStyleAttr)
{
    init
    {
        customSelectionActionModeCallback = eActionModeCallbackInterceptor()
        isLongClickable = false
        isFocusableInTouchMode = true
    }

    /** Refuses the text selection action mode, so no copy/paste menu is shown **/
    private class eActionModeCallbackInterceptor : ActionMode.Callback
    {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return false
        }

        // Returning false here cancels the action mode before any menu is built or shown.
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode) { }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }
}
