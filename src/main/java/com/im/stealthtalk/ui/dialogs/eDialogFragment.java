/*
 * Base for the app's dialog fragments, binding an optional typed action listener and keeping text
 * in step with localization events. When a listener class is given, onAttach takes the parent
 * fragment if it implements that class, otherwise the host context, and onDetach drops the
 * reference. The fragment stays registered with the event router from view creation until view
 * destruction. OnLocalizationUpdated runs once after the activity is created and again on each
 * localization event, so subclasses place their text setup there.
 */
package com.im.stealthtalk.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;

import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.events.eEventListener;
import com.im.stealthtalk.events.eEventRouter;

public abstract class eDialogFragment<eActionListener>
        extends AppCompatDialogFragment
        implements eEventListener
{
    private final Class<eActionListener> actionClazz;
    private eActionListener actionListener = null;

    public eDialogFragment() {
        // With a null class, onAttach binds nothing and GetActionListener stays null.
        this(null);
    }

    public eDialogFragment(final Class<eActionListener> actionClazz) {
        super();
        this.actionClazz = actionClazz;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        if (actionClazz == null) {
            return;
        }

        final Fragment parent = getParentFragment();

        // The parent fragment is checked before the context, so a nested dialog reports to that
        // fragment even when the activity also implements the interface.
        if (actionClazz.isInstance(parent)) {
            actionListener = (actionClazz.cast(parent));
        } else if (actionClazz.isInstance(context)) {
            actionListener = (actionClazz.cast(context));
        } else {
            // Attaching fails at once when neither the parent fragment nor the context implements
            // the listener class.
            throw new ClassCastException("Parent must inherit from " + actionClazz);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eEventRouter.Register(this);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, so overrides can fill in text views directly.
        OnLocalizationUpdated();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eEventRouter.Unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    @Override
    public void OnEvent(@NonNull final eEvent event) {
        switch (event.ID()) {
            // Localization updated
            case 300:
                OnLocalizationUpdated();
                break;
        }
    }

    /**
     * Returns null before attach, after detach, or when no listener class was given.
     */
    @Nullable
    protected eActionListener GetActionListener() {
        return actionListener;
    }

    protected void OnLocalizationUpdated() {
    }
}
