/*
 * Base for dialog fragments shown as Material bottom sheets, keeping the sheet's state across
 * recreation. onCreateDialog restores the last state from the saved bundle. Once the dialog is
 * shown, it finds the sheet container and passes that container's behavior to
 * InitBottomSheetBehavior, which subclasses extend after calling the base version. The callback
 * installed there writes every state change into the same field that onSaveInstanceState saves,
 * and cancels the dialog when the sheet becomes hidden.
 */
package com.im.stealthtalk.ui.dialogs.bottom_sheet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.dialogs.eDialogFragment;

public abstract class eBottomSheetDialogFragment<eActionListener>
        extends eDialogFragment<eActionListener>
{
    /**
     * Starts expanded, so a first show opens the sheet fully.
     */
    private int sheetState = BottomSheetBehavior.STATE_EXPANDED;

    public eBottomSheetDialogFragment() {
        super();
    }

    public eBottomSheetDialogFragment(final Class<eActionListener> actionClazz) {
        super(actionClazz);
    }

    @Override
    public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            sheetState = savedInstanceState.getInt("KEY_SHEET_STATE",
                    BottomSheetBehavior.STATE_EXPANDED);
        }

        final Context context = getContext();

        // Without a context no BottomSheetDialog can be built, so the superclass's plain dialog is
        // returned and InitBottomSheetBehavior never runs.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context, getTheme());

        // The sheet container can only be found after the dialog is shown, which is why the
        // behavior is set up in the show listener.
        sheetDialog.setOnShowListener(dialogInterface -> {
            // design_bottom_sheet is the Material library's id for the sheet container; if it is
            // absent, the behavior setup is skipped.
            final View view = sheetDialog.findViewById(R.id.design_bottom_sheet);

            if (view == null) {
                return;
            }

            final BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(view);
            InitBottomSheetBehavior(sheetDialog, behavior);
        });

        return sheetDialog;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_SHEET_STATE", sheetState);
    }

    protected void InitBottomSheetBehavior(final BottomSheetDialog sheetDialog,
            final BottomSheetBehavior<View> behavior) {
        behavior.setState(sheetState);

        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull final View view, final int state) {
                // Recording each state here is what lets onSaveInstanceState restore, for example,
                // a sheet the user left half expanded.
                sheetState = state;

                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    // A sheet swiped to hidden would otherwise leave the dialog open; cancel
                    // closes it and triggers the cancel path.
                    sheetDialog.cancel();
                }
            }

            @Override
            public void onSlide(@NonNull final View view, final float v) {
            }
        });
    }
}
