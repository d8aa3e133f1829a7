/*
 * Fills device records that already exist with names, phone numbers, emails, a photo and group
 * memberships taken from the contacts provider's data table, working on an AsyncTask background
 * thread. One query covers five MIME types, sorted by contact id. Each row is matched by lookup
 * key to a record in the address book control's DeviceRecords map, and that record is changed in
 * place. Rows whose key has no record are skipped. A failing row is logged together with a dump of
 * its columns, and the walk goes on to the next row. When the pass ends normally,
 * OnDeviceRecordsDataLoaded is called on the owning control from the main thread.
 */
package com.im.stealthtalk.api.controls.address_book_control.device_records

import android.database.Cursor
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName

import com.im.stealthtalk.api.controls.address_book_control.eAddressBookControl
import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore

internal class eDeviceRecordsDataLoader(private val owner: eAddressBookControl) {
    /**
     * Start and Stop share this one task, and an AsyncTask can be executed only once, so each
     * loader instance can be started a single time.
     */
    private val task by lazy { eDeviceRecordsDataLoaderTask(this) }

    fun Start() {
        task.execute()
    }

    /**
     * cancel(true) may interrupt the worker thread; once cancelled, AsyncTask runs onCancelled
     * instead of onPostExecute, so the owner is not told that loading finished.
     */
    fun Stop() {
        task.cancel(true)
    }

    /**
     * Called from the nested task's onPostExecute, which runs on the main thread; a nested class
     * may call a private member of its outer class in Kotlin.
     */
    private fun OnLoadFinished() {
        owner.OnDeviceRecordsDataLoaded()
    }

    /**
     * The Void result carries nothing, because all output is written into record objects held
     * elsewhere.
     */
    private class eDeviceRecordsDataLoaderTask(private val owner: eDeviceRecordsDataLoader) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg _params: Void?): Void? {
            // Drops repeated column names, such as the doubled LOOKUP_KEY; several CommonDataKinds
            // constants are aliases of the same generic data column, so the same name can appear
            // more than once.
            val listPROJECTION = mutableListOf<String>()
            PROJECTION.forEach { v ->
                if(-1 == listPROJECTION.indexOf(v)) {
                    listPROJECTION.add(v)
                }
            }
            // The selection is built only from MIME type constants, with no arguments; the query
            // may return null, which the check below handles.
            val cursor = eApplication.Instance().contentResolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    listPROJECTION.toTypedArray(),
                    "(" +
                            "(" +
                            "${ContactsContract.Data.MIMETYPE} = '${StructuredName.CONTENT_ITEM_TYPE}'" +
                            " OR ${ContactsContract.Data.MIMETYPE} = '${Email.CONTENT_ITEM_TYPE}'" +
                            " OR ${ContactsContract.Data.MIMETYPE} = '${ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}'" +
                            " OR ${ContactsContract.Data.MIMETYPE} = '${CommonDataKinds.Photo.CONTENT_ITEM_TYPE}'" +
                            " OR ${ContactsContract.Data.MIMETYPE} = '${GroupMembership.CONTENT_ITEM_TYPE}'" +
                            ") " +
                            ")",
                    null,
                    ContactsContract.Data.CONTACT_ID
            )
            // With a null or empty cursor no row is read, yet the owner is still notified from
            // onPostExecute.
            if(cursor != null && cursor.moveToFirst()) {
                eLog.DEBUG("eDeviceRecordsDataLoader", "loaded " + cursor.count + " rows")
                var currentRecord: eDeviceRecord? = null
                var currentRecordLookupKey: String? = null
                val mimeTypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE)
                // Despite its name, this index points at the LOOKUP_KEY column, which is what
                // matches rows to records.
                val contactIdIndex = cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY)
                // Because the kinds share generic data columns, some of these indexes are equal
                // (for example phone number and email address); the row's MIME type decides how
                // that column is read.
                val firstNameIndex = cursor.getColumnIndex(StructuredName.GIVEN_NAME)
                val lastNameIndex = cursor.getColumnIndex(StructuredName.FAMILY_NAME)
                val fullNameIndex = cursor.getColumnIndex(StructuredName.DISPLAY_NAME)
                val phoneTypeIndex = cursor.getColumnIndex(Phone.TYPE)
                val phoneTypeLabelIndex = cursor.getColumnIndex(Phone.LABEL)
                val phoneIndex = cursor.getColumnIndex(Phone.NUMBER)
                val emailTypeIndex = cursor.getColumnIndex(Email.TYPE)
                val emailTypeLabelIndex = cursor.getColumnIndex(Email.LABEL)
                val emailIndex = cursor.getColumnIndex(Email.DATA)
                val photoThumbColumnIndex = cursor.getColumnIndex(CommonDataKinds.Photo.PHOTO)
                do {
                    try {
                        // Rows of one contact come together, so the record is looked up only when the key changes
                        val lookupKey = cursor.getString(contactIdIndex)
                        if (currentRecordLookupKey != lookupKey) {
                            // Yields null when the map holds no record for this key, and the null
                            // is cached with the key, so later rows of that contact skip the map
                            // lookup.
                            currentRecord = eCore.Get().AddressBookControl().DeviceRecords()[lookupKey]
                            currentRecordLookupKey = lookupKey
                        }
                        // A null record means the contact is not in the map, so its rows are
                        // ignored without error.
                        if (null != currentRecord) {
                            when(cursor.getString(mimeTypeIndex)) {
                                StructuredName.CONTENT_ITEM_TYPE -> {
                                    // Only the first name row that sets a first, last or full name
                                    // is used. If a contact has two name rows and the first sets a
                                    // given name, the second row changes nothing.
                                    if(!currentRecord.IsNameExist()) {
                                        currentRecord.FirstName(cursor.getString(firstNameIndex))
                                        currentRecord.LastName(cursor.getString(lastNameIndex))
                                        currentRecord.FullName(cursor.getString(fullNameIndex))
                                    }
                                }
                                Email.CONTENT_ITEM_TYPE -> {
                                    // Each email row appends a new property without checking for
                                    // an equal one already in the list.
                                    currentRecord.Properties().add(
                                            eABRecordProperty(
                                                eABPropertyGroupType.DCPT_EMAIL,
                                                cursor.getInt(emailTypeIndex),
                                                cursor.getString(emailTypeLabelIndex),
                                                cursor.getString(emailIndex)
                                            )
                                    )
                                }
                                Phone.CONTENT_ITEM_TYPE -> {
                                    // Phone properties are what later make the record pass IsValid
                                    // and be sent.
                                    currentRecord.Properties().add(
                                            eABRecordProperty(
                                                eABPropertyGroupType.DCPT_PHONE,
                                                cursor.getInt(phoneTypeIndex),
                                                cursor.getString(phoneTypeLabelIndex),
                                                cursor.getString(phoneIndex)
                                            )
                                    )
                                }
                                // Each photo row overwrites the logo; decodeByteArray returns null
                                // for data it cannot decode, which leaves the logo null.
                                CommonDataKinds.Photo.CONTENT_ITEM_TYPE -> {
                                    val photoData = cursor.getBlob(photoThumbColumnIndex)
                                    if (null != photoData) {
                                        currentRecord.LogoByAB(BitmapFactory.decodeByteArray(photoData, 0, photoData.size))
                                    }
                                }
                                GroupMembership.CONTENT_ITEM_TYPE -> {
                                    // This column index is looked up again on every group row; the
                                    // property keeps the group's source id as its label, the row
                                    // id as text as its value, and -1 as its key.
                                    val groupId = cursor.getLong(cursor.getColumnIndex(GroupMembership.GROUP_ROW_ID))
                                    currentRecord.Properties().add(
                                            eABRecordProperty(
                                                    eABPropertyGroupType.DCPT_GROUP,
                                                    -1,
                                                    cursor.getString(cursor.getColumnIndex(GroupMembership.GROUP_SOURCE_ID)),
                                                    groupId.toString()
                                            )
                                    )
                                }
                            }
                        }
                    } catch (err: Exception) {
                        // Any exception inside one row lands here; the do-while still moves on, so
                        // one bad row does not end the pass.
                        eLog.DEBUG("eDeviceRecordsDataLoader", "Error while loading conacts: ${err.javaClass.simpleName} ${err.localizedMessage}")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "mimeTypeColumnIndex: $mimeTypeIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "contactIdIndex: $contactIdIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "firstNameIndex: $firstNameIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "lastNameIndex: $lastNameIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "fullNameIndex: $fullNameIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "phoneTypeIndex: $phoneTypeIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "phoneTypeLabelIndex: $phoneTypeLabelIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "phoneIndex: $phoneIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "emailTypeIndex: $emailTypeIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "emailTypeLabelIndex: $emailTypeLabelIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "emailIndex: $emailIndex")
                        eLog.DEBUG("eDeviceRecordsDataLoader", "photoThumbColumnIndex: $photoThumbColumnIndex")
                        val countColumns = cursor.columnCount
                        // Dumps the type and value of every column of the failing row, each under
                        // its own try, so one failing getter does not stop the rest of the dump.
                        for(i in 0 until countColumns) {
                            when(cursor.getType(i)) {
                                Cursor.FIELD_TYPE_NULL -> {
                                    try {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", "column ${i}. Type: NULL.")
                                    } catch (columnErr: Exception) {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", columnErr.localizedMessage)
                                    }
                                }
                                Cursor.FIELD_TYPE_INTEGER -> {
                                    try {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", "column ${i}. Type: int. Value: ${cursor.getInt(i)}")
                                    } catch (columnErr: Exception) {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", columnErr.localizedMessage)
                                    }
                                }
                                Cursor.FIELD_TYPE_FLOAT -> {
                                    try {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", "column ${i}. Type: float. Value: ${cursor.getFloat(i)}")
                                    } catch (columnErr: Exception) {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", columnErr.localizedMessage)
                                    }
                                }
                                Cursor.FIELD_TYPE_STRING -> {
                                    try {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", "column ${i}. Type: string. Value: ${cursor.getString(i)}")
                                    } catch (columnErr: Exception) {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", columnErr.localizedMessage)
                                    }
                                }
                                Cursor.FIELD_TYPE_BLOB -> {
                                    try {
                                        // The blob bytes are decoded as text with the platform
                                        // default charset.
                                        eLog.DEBUG("eDeviceRecordsDataLoader", "column ${i}. Type: string. Value: ${String(cursor.getBlob(i))}")
                                    } catch (columnErr: Exception) {
                                        eLog.DEBUG("eDeviceRecordsDataLoader", columnErr.localizedMessage)
                                    }
                                }
                            }
                        }
                    }
                }while (cursor.moveToNext())
            }
            // Reached once the walk ends, since each row's exceptions are caught inside the loop.
            cursor?.close()
            return null
        }

        /**
         * AsyncTask calls this only when the task was not cancelled.
         */
        override fun onPostExecute(v: Void?) {
            owner.OnLoadFinished()
        }


        companion object {
            /**
             * Lists every column that any of the five MIME types needs; repeated names are removed
             * before the query.
             */
            private val PROJECTION = arrayOf(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data.LOOKUP_KEY,
                    ContactsContract.Data.LOOKUP_KEY,
                    StructuredName.FAMILY_NAME,
                    StructuredName.GIVEN_NAME,
                    StructuredName.DISPLAY_NAME,
                    Phone.TYPE,
                    Phone.LABEL,
                    Phone.NUMBER,
                    Email.DATA,
                    Email.LABEL,
                    Email.TYPE,
                    CommonDataKinds.Photo.PHOTO,
                    GroupMembership.GROUP_ROW_ID,
                    GroupMembership.GROUP_SOURCE_ID
            )
        }
    }
}
