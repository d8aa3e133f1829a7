/*
 * Builds the starting set of device records on an AsyncTask. One query over the contacts table
 * keeps only contacts whose HAS_PHONE_NUMBER is 1, and turns each row into a new record holding
 * just its id and lookup key, keyed by that lookup key. Names, photo and properties stay empty.
 * When the task ends normally, the map goes to the owning control's OnDeviceRecordsLoaded on the
 * main thread. After Stop, no map is delivered.
 */
package com.im.stealthtalk.api.controls.address_book_control.device_records

import android.os.AsyncTask
import android.provider.ContactsContract.Contacts

import com.im.stealthtalk.api.controls.address_book_control.eAddressBookControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication

import java.util.HashMap

internal class eDeviceRecordsLoader(private val owner: eAddressBookControl) {
    private val task by lazy { eDeviceRecordsLoaderTask(this) }

    fun Start() {
        task.execute()
    }

    fun Stop() {
        // cancel(false) does not interrupt the query, but it still stops onPostExecute, so no map
        // reaches the owner.
        task.cancel(false)
    }

    /**
     * Also true before Start, since a task that has not run yet is PENDING; cancellation ends as
     * FINISHED too.
     */
    fun IsRunning(): Boolean {
        return task.status != AsyncTask.Status.FINISHED
    }

    private fun OnLoadFinished(_deviceRecords:HashMap<String, eDeviceRecord>) {
        owner.OnDeviceRecordsLoaded(_deviceRecords)
    }

    private class eDeviceRecordsLoaderTask(private val owner: eDeviceRecordsLoader) : AsyncTask<Void, Void, HashMap<String, eDeviceRecord>>() {
        private val SELECTION: String = "(" + Contacts.HAS_PHONE_NUMBER + "=1)"
        private val PROJECTION: Array<String> = arrayOf(
                Contacts._ID,
                Contacts.LOOKUP_KEY,
                Contacts.STARRED
        )

        private var cancelled = false
        override fun doInBackground(vararg _params: Void?): HashMap<String, eDeviceRecord> {
            val result = HashMap<String, eDeviceRecord>()
            val contactsCursor = eApplication.Instance().contentResolver.query(Contacts.CONTENT_URI,
                    PROJECTION,
                    SELECTION,
                    null,
                    null)
            eLog.DEBUG("eDeviceRecordsDataLoader", "onLoadFinished: loaded ${contactsCursor?.count?.toString() ?: "undef"} records")
            // A null cursor makes this false, so an empty map is returned and still delivered.
            if(contactsCursor?.moveToFirst() == true) {
                do {
                    val contactId = contactsCursor.getString(contactsCursor.getColumnIndex(Contacts.LOOKUP_KEY))
                    val id: Long = contactsCursor.getLong(contactsCursor.getColumnIndex(Contacts._ID))
                    // If two rows share a lookup key, the later row's record replaces the earlier
                    // one.
                    result[contactId] = eDeviceRecord(id, contactId)
                }while (contactsCursor.moveToNext())
            }
            contactsCursor?.close()
            return result
        }

        override fun onPostExecute(_deviceRecords: HashMap<String, eDeviceRecord>) {
            owner.OnLoadFinished(_deviceRecords)
        }

        /**
         * Runs on the main thread in place of onPostExecute after Stop.
         */
        override fun onCancelled() {
            super.onCancelled()
            cancelled = true
        }

    }

    companion object
}
