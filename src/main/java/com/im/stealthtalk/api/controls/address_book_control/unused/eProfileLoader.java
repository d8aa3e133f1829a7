/*
 * Queries the device owner's profile for display name and thumbnail photo URI on a background
 * thread. Start creates and executes a new AsyncTask each time it is called. Stop asks that task
 * to cancel without interrupting it and drops the reference. The task walks the cursor but hands
 * no result to onPostExecute.
 */
package com.im.stealthtalk.api.controls.address_book_control.unused;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.im.stealthtalk.eApplication;

import java.util.ArrayList;

public class eProfileLoader
{
    private eProfileLoaderTask task = null;

    /**
     * Package-private, so instances can be created only from this package.
     */
    eProfileLoader()
    {
    }

    public void Start()
    {
        // An AsyncTask can execute only once, so each Start builds a fresh task; a second Start
        // without Stop replaces the reference without cancelling the earlier task.
        task = new eProfileLoaderTask();
        task.execute();
    }

    public void Stop()
    {
        if (task != null)
        {
            // Passing false lets a running doInBackground finish; only the completion callback
            // switches to onCancelled.
            task.cancel(false);
            task = null;
        }
    }

    private static class eProfileLoaderTask extends AsyncTask<Void, Void, Void>
    {
        boolean cancelled = false;
        private final String[] PROJECTION =
        {
            ContactsContract.Profile.DISPLAY_NAME,
            ContactsContract.Profile.PHOTO_THUMBNAIL_URI
        };

        @Override
        protected Void doInBackground(Void... params)
        {
            ArrayList<String> projectionList = new ArrayList<>();
            // Copies the projection into a list, skipping duplicates; the query below still uses
            // the array itself.
            for (String field : PROJECTION)
            {
                if (projectionList.indexOf(field) == -1)
                {
                    projectionList.add(field);
                }
            }

            ContentResolver cr = eApplication.Instance().getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Profile.CONTENT_URI, PROJECTION, null, null, null);
            // query may return null, for example when the provider is unavailable, and then there
            // is no cursor to close.
            if (cursor == null)
            {
                return null;
            }

            if (cursor.moveToFirst())
            {
                cursor.getColumnIndex(ContactsContract.Profile.DISPLAY_NAME);
                cursor.getColumnIndex(ContactsContract.Profile.PHOTO_THUMBNAIL_URI);

                while (cursor.moveToNext())
                {
                }
            }
            // Reached on every path that obtained a cursor.
            cursor.close();
            return null;
        }

        @Override
        protected void onCancelled()
        {
            cancelled = true;
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
        }
    }
}
