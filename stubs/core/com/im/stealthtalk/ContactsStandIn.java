/*
 * Stand-in for the device's contacts provider (Robolectric has none): a content provider for "com.android.contacts"
 * over an in-memory SQLite database with the provider's own table and column names (contacts, data, groups and its
 * summary), so the app's queries run as written. A test installs it and adds the people of the device; each change
 * tells the provider's observers, as the real provider does.
 */
package com.im.stealthtalk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactsStandIn extends ContentProvider {
    private static SQLiteDatabase db;

    /** Puts the contacts provider on this host, with no one in it. */
    public static synchronized void Install() {
        db = SQLiteDatabase.create(null);
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, raw_contact_id INTEGER, lookup TEXT, mimetype TEXT, group_sourceid TEXT");
        for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        db.execSQL(data.append(")").toString());
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT, starred INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, sourceid TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE VIEW groups_summary AS SELECT groups.*, (SELECT COUNT(DISTINCT contact_id) FROM data WHERE mimetype = '"
            + ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE + "' AND data1 = groups._id) AS summ_count FROM groups");
        Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY);
    }

    /** A test's own call: a person saved on the device with a mobile number; returns the contact's id. */
    public static long Add(String firstName, String lastName, String phoneNumber) {
        String name = lastName == null ? firstName : firstName + " " + lastName;
        long id;
        synchronized (ContactsStandIn.class) {
            ContentValues contact = new ContentValues();
            contact.put("display_name", name);
            contact.put("has_phone_number", 1);
            id = db.insert("contacts", null, contact);
            contact.clear();
            contact.put("lookup", "lookup-" + id);
            db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(id)});

            ContentValues row = Row(id, StructuredName.CONTENT_ITEM_TYPE);
            row.put(StructuredName.DISPLAY_NAME, name);
            row.put(StructuredName.GIVEN_NAME, firstName);
            row.put(StructuredName.FAMILY_NAME, lastName);
            db.insert("data", null, row);
            row = Row(id, Phone.CONTENT_ITEM_TYPE);
            row.put(Phone.NUMBER, phoneNumber);
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            db.insert("data", null, row);
        }
        Changed();
        return id;
    }

    /** A test's own call: a contact group of the device (a source such as an account's label) with these contacts in it. */
    public static long GroupAdd(String title, long... contactIds) {
        long id;
        synchronized (ContactsStandIn.class) {
            ContentValues group = new ContentValues();
            group.put("title", title);
            id = db.insert("groups", null, group);
            group.clear();
            group.put("sourceid", "group-" + id);
            db.update("groups", group, "_id = ?", new String[]{String.valueOf(id)});
            for (long contactId : contactIds) {
                ContentValues row = Row(contactId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
                row.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, id);
                row.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_SOURCE_ID, "group-" + id);
                db.insert("data", null, row);
            }
        }
        Changed();
        return id;
    }

    private static ContentValues Row(long contactId, String mimetype) {
        ContentValues row = new ContentValues();
        row.put("contact_id", contactId);
        row.put("raw_contact_id", contactId);
        row.put("lookup", "lookup-" + contactId);
        row.put("mimetype", mimetype);
        return row;
    }

    private static void Changed() {
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the first path segment picks the table, so a URI such as contacts/5 returns every
        // row of contacts in this stub, unlike the Android contacts provider, which limits the
        // result to that one contact.
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        switch (table) {
            case "contacts":
            case "data":
            case "groups":
            case "groups_summary":
                synchronized (ContactsStandIn.class) {
                    return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
                }
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI here, unlike the Android contacts provider, which gives the
        // MIME type of its contact, data and group URIs.
        return null;
    }

    /**
     * An app saves a person: a raw contact (here its own aggregate contact), then its name and phone rows; each
     * change tells the observers.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        long id;
        synchronized (ContactsStandIn.class) {
            if (table.equals("raw_contacts")) {
                // The values given for a raw contact, such as its account, are dropped in this
                // stub, and each raw contact becomes its own contact with the same id; the Android
                // provider keeps those values and may join raw contacts into one aggregate.
                id = db.insert("contacts", "display_name", new ContentValues());
                ContentValues contact = new ContentValues();
                contact.put("lookup", "lookup-" + id);
                db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
            } else if (table.equals("data")) {
                long contactId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
                String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
                ContentValues row = Row(contactId, mimetype);
                row.putAll(values);
                ContentValues contact = new ContentValues();
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    String given = values.getAsString(StructuredName.GIVEN_NAME);
                    String family = values.getAsString(StructuredName.FAMILY_NAME);
                    String name = values.containsKey(StructuredName.DISPLAY_NAME) ? values.getAsString(StructuredName.DISPLAY_NAME)
                        : family == null ? given : given + " " + family;
                    row.put(StructuredName.DISPLAY_NAME, name);
                    contact.put("display_name", name);
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                    contact.put("has_phone_number", 1);
                }
                id = db.insert("data", null, row);
                if (contact.size() > 0) db.update("contacts", contact, "_id = ?", new String[]{String.valueOf(contactId)});
            } else {
                throw new UnsupportedOperationException("no table " + table);
            }
        }
        Changed();
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Always throws here; the Android contacts provider deletes the selected rows.
        throw new UnsupportedOperationException("only a test changes contacts");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always throws here; the Android contacts provider updates the selected rows.
        throw new UnsupportedOperationException("only a test changes contacts");
    }
}
