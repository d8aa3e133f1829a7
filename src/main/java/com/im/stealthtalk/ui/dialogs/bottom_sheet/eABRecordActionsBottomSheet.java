/*
 * Shows a bottom sheet of actions for one address book record, identified by its UID. It reports
 * the chosen action's ID together with that UID to the listener that the base dialog resolves.
 * NewInstance packs the UID and the action items into the arguments, and onCreateView reads them
 * back, preferring saved instance state, which onSaveInstanceState writes under the same two keys.
 * onViewCreated wires the menu and fills it. OnLocalizationUpdated looks the record up in the
 * address book to set the title to its full name and refresh the items.
 */
package com.im.stealthtalk.ui.dialogs.bottom_sheet;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.address_book_control.eABRecord;
import com.im.stealthtalk.eCore;
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.eRecyclerViewActionMenu;
import com.im.stealthtalk.ui.recyclerviews.items.action_menu.simple.eRecyclerItemActionMenuSimple;

import java.util.Arrays;
import java.util.Objects;

public class eABRecordActionsBottomSheet
        extends eBottomSheetDialogFragment<eABRecordActionsBottomSheet.eActionListener>
{
    public interface eActionListener {
        void OnOptionsSelected(int actionID, int abUID);
    }

    /**
     * -1 means no record; onCreateView calls dismiss when the bundle yields this value or there is
     * no bundle at all.
     */
    private int abUid = -1;

    @Nullable
    private eRecyclerItemActionMenuSimple[] actions = null;

    @Nullable
    private TextView titleView = null;

    @Nullable
    private eRecyclerViewActionMenu menuRecyclerView = null;

    public static eABRecordActionsBottomSheet NewInstance(final int abUid,
            @Nullable final eRecyclerItemActionMenuSimple... actions) {
        final Bundle args = new Bundle();
        args.putInt("KEY_AB_UID", abUid);
        // A null action array is stored as is, so onCreateView leaves actions null and the menu
        // stays empty.
        args.putParcelableArray("KEY_ACTIONS", actions);

        final eABRecordActionsBottomSheet instance = new eABRecordActionsBottomSheet();
        instance.setArguments(args);

        return instance;
    }

    public eABRecordActionsBottomSheet() {
        super(eActionListener.class);
    }

    @Override
    protected void InitBottomSheetBehavior(final BottomSheetDialog sheetDialog,
            final BottomSheetBehavior<View> behavior) {
        super.InitBottomSheetBehavior(sheetDialog, behavior);
        // Skipping the collapsed state makes a downward drag from expanded go straight to hidden,
        // which the base callback turns into a cancel.
        behavior.setSkipCollapsed(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Bundle savedState = savedInstanceState;

        // Saved state takes priority over the arguments because onSaveInstanceState writes the
        // same keys, so a recreated sheet rebuilds from whatever it last held.
        if (savedState == null) {
            savedState = getArguments();
        }

        if (savedState != null) {
            abUid = savedState.getInt("KEY_AB_UID", -1);

            if (abUid == -1) {
                dismiss();
            }

            final Parcelable[] parcelables = savedState.getParcelableArray("KEY_ACTIONS");

            if (parcelables != null) {
                // After unparcelling, the array's runtime type is Parcelable[], so a plain cast to
                // the item array type would fail; copyOf instead builds a typed array of the same
                // length, element by element.
                actions = Arrays.copyOf(parcelables, parcelables.length,
                        eRecyclerItemActionMenuSimple[].class);
            }
        } else {
            dismiss();
        }

        final View view = inflater.inflate(R.layout.bottom_sheet, container, false);

        titleView = view.findViewById(R.id.bottom_sheet_title);
        menuRecyclerView = view.findViewById(R.id.bottom_sheet_recycler_view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The sheet is dismissed first, then the listener receives the item's ID and the record
        // UID; requireNonNull throws if the base dialog bound no listener.
        menuRecyclerView.SetActionListener((position, item) -> {
            dismiss();
            Objects.requireNonNull(GetActionListener()).OnOptionsSelected(item.GetId(), abUid);
        });

        if (actions != null) {
            menuRecyclerView.ItemsSet(Arrays.asList(actions));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("KEY_AB_UID", abUid);
        outState.putParcelableArray("KEY_ACTIONS", actions);
    }

    @Override
    protected void OnLocalizationUpdated() {
        super.OnLocalizationUpdated();

        // The record is looked up again on every localization update; if the UID is not found, the
        // title and items are left as they are.
        final eABRecord abRecord = eCore.Get().AddressBookControl().Records()
                .FindByUid(abUid);

        if (abRecord == null) {
            return;
        }

        Objects.requireNonNull(titleView).setText(abRecord.FullName());
        Objects.requireNonNull(menuRecyclerView).ItemsUpdateAll();
    }
}
