/*
 * Loads, on a background thread, the extra details of one address-book contact from the Android
 * contacts provider: IM handles, postal addresses, websites, SIP addresses, relations, notes,
 * organisations and events. Each data row becomes an eABRecordProperty tagged with its group type.
 * doInBackground runs one query over the Data table, limited to the contact and those eight MIME
 * types, and reads each row according to its MIMETYPE. The list then goes to onPostExecute, where
 * the base task hands it to any registered result listener.
 */
package com.im.stealthtalk.ui.utils.async_tasks;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType;
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty;
import com.im.stealthtalk.eApplication;
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class eContactPropertiesLoaderTask extends eAsyncTask<Void, Void, Collection<eABRecordProperty>>
{
    /**
     * Columns read from ContactsContract.Data. The per-kind constants are aliases of the table's
     * generic data columns: for every kind here, value, type and label are data1, data2 and data3,
     * so the same names repeat. Only a row's MIMETYPE decides what those columns mean.
     */
    private static final String[] PROJECTION = new String[]
            {
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.CONTACT_ID,

                    ContactsContract.CommonDataKinds.Im.DATA,
                    ContactsContract.CommonDataKinds.Im.TYPE,
                    ContactsContract.CommonDataKinds.Im.LABEL,
                    ContactsContract.CommonDataKinds.Im.PROTOCOL,
                    ContactsContract.CommonDataKinds.Im.CUSTOM_PROTOCOL,

                    ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                    ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.LABEL,

                    ContactsContract.CommonDataKinds.Website.DATA,
                    ContactsContract.CommonDataKinds.Website.TYPE,
                    ContactsContract.CommonDataKinds.Website.LABEL,

                    ContactsContract.CommonDataKinds.SipAddress.LABEL,
                    ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS,
                    ContactsContract.CommonDataKinds.SipAddress.TYPE,

                    ContactsContract.CommonDataKinds.Relation.NAME,
                    ContactsContract.CommonDataKinds.Relation.LABEL,
                    ContactsContract.CommonDataKinds.Relation.TYPE,

                    ContactsContract.CommonDataKinds.Note.NOTE,

                    ContactsContract.CommonDataKinds.Organization.COMPANY,
                    ContactsContract.CommonDataKinds.Organization.TYPE,
                    ContactsContract.CommonDataKinds.Organization.LABEL,

                    ContactsContract.CommonDataKinds.Event.START_DATE,
                    ContactsContract.CommonDataKinds.Event.LABEL,
                    ContactsContract.CommonDataKinds.Event.TYPE
            };

    /**
     * Contacts-provider contact id whose data rows are loaded; it is bound as the first selection
     * argument.
     */
    private final long contactId;

    public eContactPropertiesLoaderTask(long _contactId)
    {
        contactId = _contactId;
    }

    @Override
    protected Collection<eABRecordProperty> doInBackground(Void... voids)
    {
        // The order must match the placeholders of the selection below: the contact id first, then
        // one argument for each "MIMETYPE = ?" placeholder. Adding a kind needs a new argument, a
        // new placeholder and a new switch case together.
        final String[] selection_args = new String[] { String.valueOf(contactId),
                                                       ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                                                       ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE };

        // No sort order is passed, so the rows, and the resulting list, follow the provider's
        // default order.
        final Cursor cursor = eApplication.Instance().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                            PROJECTION,
                                            ContactsContract.Data.CONTACT_ID + " = ? AND (" +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ? OR " +
                                                ContactsContract.Data.MIMETYPE + " = ?)",
                                            selection_args,
                                            null);

        // ContentResolver.query may return null; the caller then gets an empty immutable list and
        // no cursor needs closing.
        if (cursor == null)
            return Collections.emptyList();

        // A new cursor sits before the first row, at position -1, and isLast is true only when the
        // position equals count - 1. This therefore holds only for zero rows (-1 == 0 - 1); a
        // one-row result gives -1 != 0 and goes on to the loop.
        if (cursor.isLast())
        {
            cursor.close();
            return Collections.emptyList();
        }

        // A LinkedList keeps the properties in cursor row order.
        final Collection<eABRecordProperty> result = new LinkedList<>();
        // Looked up once, because every row has the MIMETYPE column; the per-kind column indexes
        // below are looked up again on each row.
        final int mime_type_id = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);

        while (cursor.moveToNext())
        {
            final String mime_type = cursor.getString(mime_type_id);

            // The selection admits only the eight listed MIME types, so each row lands in exactly
            // one case. continue moves to the next row, and the last case simply ends the loop
            // body.
            switch (mime_type)
            {
                case ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
                {
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA));
                    // The type is the provider's numeric kind code for the entry, and the label is
                    // the user's own text that goes with the custom kind code.
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_IM, type, label, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
                {
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_ADDRESS, type, label, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
                {
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.DATA));
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_WEBSITE, type, label, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
                {
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_SIP, type, label, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE:
                {
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME));
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_RELATIONS, type, label, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                {
                    // Notes carry no type or label, so -1 and null are passed instead. A null or
                    // empty note adds nothing, unlike the other kinds, which add a property even
                    // when their value is empty.
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
                    if (key != null && !key.isEmpty())
                        result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_NOTE, -1, null, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                {
                    // Only the company name becomes the value; other organisation fields are not
                    // read.
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_ORGANISATION, type, label, key));
                    continue;
                }

                case ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
                {
                    // The event's start date is kept as the provider's raw text, unparsed.
                    final String key = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
                    final int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
                    final String label = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL));
                    result.add(new eABRecordProperty(eABPropertyGroupType.DCPT_EVENT, type, label, key));
                }
            }
        }

        // This closes the cursor on the normal path; the empty-result path above closes it before
        // returning.
        cursor.close();
        return result;
    }

    /**
     * Only forwards to the base class, which delivers the list to a result listener and then drops
     * the listeners.
     */
    @Override
    protected void onPostExecute(Collection<eABRecordProperty> result)
    {
        super.onPostExecute(result);
    }
}
