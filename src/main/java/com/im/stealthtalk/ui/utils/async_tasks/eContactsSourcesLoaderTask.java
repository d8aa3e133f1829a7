/*
 * Lists the contact groups from the contacts provider's group summary that are not deleted and
 * hold at least one contact. Each becomes a recycler item carrying the group id, title and contact
 * count. The query runs in doInBackground, and the list reaches listeners through the base task's
 * onPostExecute.
 */
package com.im.stealthtalk.ui.utils.async_tasks;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.ui.recyclerviews.items.contact_sources.eContactsSourceRecyclerItem;
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class eContactsSourcesLoaderTask extends eAsyncTask<Void, Void, Collection<eContactsSourceRecyclerItem>>
{
    /**
     * SUMMARY_COUNT exists only on the summary URI queried below, which adds a per-group contact
     * count to each group row.
     */
    private static final String[] PROJECTION = new String[]
            {
                    ContactsContract.Groups._ID,
                    ContactsContract.Groups.TITLE,
                    ContactsContract.Groups.SUMMARY_COUNT
            };

    @Override
    protected Collection<eContactsSourceRecyclerItem> doInBackground(Void... voids)
    {
        // The filtering happens in SQL: deleted groups and groups with a count of 0 are dropped,
        // so every returned item has a count above 0.
        final Cursor cursor = eApplication.Instance().getContentResolver().query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
                                            PROJECTION,
                                            ContactsContract.Groups.DELETED + " = 0 AND " +
                                                    ContactsContract.Groups.SUMMARY_COUNT + " > 0",
                                            null,
                                            null);

        if (cursor == null)
            return Collections.emptyList();

        // Same empty-result test as in the properties loader: at position -1, isLast is true only
        // when the row count is 0.
        if (cursor.isLast())
        {
            cursor.close();
            return Collections.emptyList();
        }
        final Collection<eContactsSourceRecyclerItem> result = new LinkedList<>();

        while (cursor.moveToNext())
        {
            final long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Groups._ID));
            final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.Groups.TITLE));
            final int count = cursor.getInt(cursor.getColumnIndex(ContactsContract.Groups.SUMMARY_COUNT));
            result.add(new eContactsSourceRecyclerItem(id, label, count));
        }

        cursor.close();
        return result;
    }
}
