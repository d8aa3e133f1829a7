/*
 * Settings screen that lists contact sources in a recycler view fed by eViewModelContactsSources.
 * A null collection from the view model means the list is not ready: the progress view shows, and
 * the list is hidden and emptied. A non-null collection replaces all items and shows the list. A
 * separate per-source event names one id whose row is redrawn in place. Tapping a row opens the
 * address book membership screen for that source's id.
 */
package com.im.stealthtalk.ui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.im.stealthtalk.R;
import com.im.stealthtalk.ui.activities.aAddressBookMembership;
import com.im.stealthtalk.ui.fragments.eFragment;
import com.im.stealthtalk.ui.recyclerviews.eContactsSourcesRecyclerView;
import com.im.stealthtalk.ui.recyclerviews.items.contact_sources.eContactsSourceRecyclerItem;
import com.im.stealthtalk.ui.view_models.settings.eViewModelContactsSources;

import java.util.Collection;

public class eFragmentSettingsContactsSources extends eFragment<Object, eViewModelContactsSources> {
    private eContactsSourcesRecyclerView contactsSourcesRecyclerView = null;
    private View contactsSourcesProgressView = null;

    public eFragmentSettingsContactsSources() {
        // Passes null as the listener type; this fragment never calls an action listener.
        super(null, eViewModelContactsSources.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both observers use the fragment itself as owner and are registered once per instance.
        // LiveData delivers only while its owner is at least started, which comes after
        // onCreateView has set the view fields.
        GetViewModel().GetContactsSourcesLiveData().observe(this, this::OnContactsSourcesUpdate);
        GetViewModel().GetContactsSourceUpdateUiEvent().SetObserver(this, this::OnContactsSourceUpdate);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_settings_contacts_sources, container, false);
        contactsSourcesRecyclerView = view.findViewById(R.id.fragment_contacts_sources);
        contactsSourcesProgressView = view.findViewById(R.id.fragment_contacts_sources_progress);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactsSourcesRecyclerView.SetActionListener(new eContactsSourcesRecyclerView.eActionListener() {
            @Override
            public void OnItemClick(final int position, final @NonNull eContactsSourceRecyclerItem item) {
                // The row's id, not its position, identifies the source to open.
                aAddressBookMembership.Start(eFragmentSettingsContactsSources.this, item.GetId());
            }

            @Override
            public boolean OnCheckChanged(final @NonNull eContactsSourceRecyclerItem item, final boolean checked) {
                // Check changes do nothing here and are always answered with false.
                return false;
            }
        });
    }

    private void OnContactsSourcesUpdate(final @Nullable Collection<eContactsSourceRecyclerItem> contactSources) {
        // Null is the loading state; clearing the items as well as hiding them leaves no old rows
        // behind.
        if (contactSources == null) {
            contactsSourcesProgressView.setVisibility(View.VISIBLE);
            contactsSourcesRecyclerView.setVisibility(View.GONE);
            contactsSourcesRecyclerView.ItemsClear();
        } else {
            contactsSourcesProgressView.setVisibility(View.GONE);
            contactsSourcesRecyclerView.setVisibility(View.VISIBLE);
            contactsSourcesRecyclerView.ItemsSet(contactSources);
        }
    }

    private void OnContactsSourceUpdate(final long id) {
        final int position = contactsSourcesRecyclerView.FindById(id);
        // A negative position means the id is not in the current list, for example an update that
        // arrives while the list is still loading and empty; such events are ignored.
        if (position < 0) return;
        contactsSourcesRecyclerView.ItemUpdate(position);
    }
}
