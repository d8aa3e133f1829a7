/*
 * Screen that inflates a layout for one address-book group, identified by a long groupId passed in
 * the launching Intent. Start builds that Intent. OnCreateView reads the id from the Intent on
 * first creation or from saved state on recreation, and onSaveInstanceState writes it back under
 * the same key. Code using the eFragmentAddressBookMembership.eActionListener interface gets the
 * id through GetGroupId, plus an item listener whose handlers do nothing.
 */
package com.im.stealthtalk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.ui.fragments.ab.eFragmentAddressBookMembership;
import com.im.stealthtalk.ui.recyclerviews.eABRecyclerView;
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem;
import com.im.stealthtalk.ui.view_models.eViewModelCall;

public class aAddressBookMembership extends eActivity<eViewModelCall> implements eFragmentAddressBookMembership.eActionListener
{
    public static void Start(Context context, long groupId)
    {
        Intent intent = new Intent(context, aAddressBookMembership.class);
        intent.putExtra(KEY_GROUP_MEMBERSHIP, groupId);
        context.startActivity(intent);
    }

    /**
     * Builds the Intent from the fragment's context but launches it through the fragment; when the
     * fragment has no context, nothing starts and no error is raised.
     */
    public static void Start(Fragment fragment, long groupId)
    {
        Context context = fragment.getContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, aAddressBookMembership.class);
        intent.putExtra(KEY_GROUP_MEMBERSHIP, groupId);
        fragment.startActivity(intent);
    }





    /**
     * Key shared by the Intent extra and the saved-state Bundle, so both sources are read the same
     * way.
     */
    private static final String KEY_GROUP_MEMBERSHIP = "KEY_GROUP_MEMBERSHIP";
    private long groupId;




    public aAddressBookMembership()
    {
        super(eViewModelCall.class);
    }

    @Override
    protected View OnCreateView(Bundle savedInstanceState, ViewGroup root, LayoutInflater inflater)
    {
        FeaturesAdd(2);

        // Without saved state the id comes from the Intent; after recreation it comes from the
        // Bundle. Either source yields -1 when the key is missing.
        groupId = savedInstanceState == null ?
                getIntent().getLongExtra(KEY_GROUP_MEMBERSHIP, -1) :
                savedInstanceState.getLong(KEY_GROUP_MEMBERSHIP, -1);


        View view = inflater.inflate(R.layout.activity_address_book_membership, root, false);
        return view;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores groupId under the key OnCreateView reads, so a recreated screen restores the same
        // group from the Bundle.
        outState.putLong(KEY_GROUP_MEMBERSHIP, groupId);
    }

    @Override
    protected void OnLocalizationUpdated()
    {
        super.OnLocalizationUpdated();

        SetTitle(eLocalizationControl.Get("settings_contacts_sources"));
    }

    @Override
    public long GetGroupId()
    {
        return groupId;
    }

    @Override
    public eABRecyclerView.eActionListener GetABItemActionListener()
    {
        // Both click handlers are empty and the long-click reports false, so items on this screen
        // trigger no action here.
        return new eABRecyclerView.eActionListener() {
            @Override
            public void OnNonPartnerClick(eABRecyclerItem item)
            {

            }
            @Override
            public void OnPartnerClick(eABRecyclerItem item)
            {

            }
            @Override
            public boolean OnPartnerLongClick(eABRecyclerItem item) {
                return false;
            }
        };
    }
}
