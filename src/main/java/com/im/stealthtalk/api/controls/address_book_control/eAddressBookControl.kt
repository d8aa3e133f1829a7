/*
 * Keeps the app's in-memory address book records in step with native-side events and with the
 * device contacts provider. Native events arrive through OnJNIEventHandle and are dispatched by
 * numeric type to handlers. These handlers create, update or delete eABRecord entries in records
 * and then broadcast eEventRouter events. A device sync runs in two stages: eDeviceRecordsLoader
 * fills deviceRecords and calls OnDeviceRecordsLoaded, which starts eDeviceRecordsDataLoader,
 * whose completion in OnDeviceRecordsDataLoaded pushes each device record to the native side and
 * reports load complete. Contacts permission gates both the sync and a ContentObserver that
 * reports provider changes; a sync requested before the grant is remembered and resumed by
 * PermissionRequest.
 */
package com.im.stealthtalk.api.controls.address_book_control

import android.database.ContentObserver
import android.graphics.BitmapFactory
import android.content.ContentProviderOperation
import android.content.OperationApplicationException
import android.os.RemoteException
import android.provider.ContactsContract

import com.im.stealthtalk.R
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.address_book_control.device_records.eDeviceRecord
import com.im.stealthtalk.api.controls.address_book_control.device_records.eDeviceRecordsDataLoader
import com.im.stealthtalk.api.controls.address_book_control.device_records.eDeviceRecordsLoader
import com.im.stealthtalk.api.controls.address_book_control.enums.eABPropertyGroupType
import com.im.stealthtalk.api.controls.address_book_control.enums.eABRecordType
import com.im.stealthtalk.api.controls.address_book_control.enums.eDeviceOS
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordProperty
import com.im.stealthtalk.api.controls.address_book_control.types.eABRecordPropertyPhone
import com.im.stealthtalk.api.controls.lobby_control.enums.eUserMode
import com.im.stealthtalk.api.controls.permissions_control.ePermission
import com.im.stealthtalk.api.controls.permissions_control.ePermissionCheckListener
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEventABCheckComplete
import com.im.stealthtalk.events.eEventABCheckStarted
import com.im.stealthtalk.events.eEventABPermissionContactsGranted
import com.im.stealthtalk.events.eEventABRecordAdd
import com.im.stealthtalk.events.eEventABRecordDelete
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.events.eEventABRecordUpdateProperty
import com.im.stealthtalk.events.eEventABRecordsUploaded
import com.im.stealthtalk.events.eEventRouter
import com.im.stealthtalk.events.settings.eEventSettingsContactSourcesUpdate
import com.im.stealthtalk.jni.events.address_book.eJNIEventABCreatePhoneContact
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordDelete
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordSetFavorite
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordStatusUpdate
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdate
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdateAvatar
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordUpdateProperty
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordsAvatarLoadedFromDB
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordsChanged
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordsLoadComplete
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordsLoadStarted
import com.im.stealthtalk.jni.events.address_book.eJNIEventABRecordsLoadedFromDB
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.ui.recyclerviews.items.in_app_notification.items.eInAppNotificationItemRecordAdded
import com.im.stealthtalk.ui.utils.eUtilsContact
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt

class eAddressBookControl {
    /**
     * Set when a load-start event arrives without contacts permission; only the grant callback in
     * PermissionRequest reads it, clearing it before loading so one deferred request starts one
     * sync.
     */
    private var isSyncRequestAvailable: Boolean = false
    /**
     * First sync stage. It stays non-null until its result reaches OnDeviceRecordsLoaded, where it
     * is stopped and nulled; DeviceContactsLoad relies on null or not-running to decide whether a
     * new load may start.
     */
    private var contactsLoader: eDeviceRecordsLoader? = null
    /**
     * Second sync stage; created only after the first stage delivered a non-empty map, and nulled
     * when it finishes or when DeviceContactsLoad restarts the first stage.
     */
    private var contactDataLoader: eDeviceRecordsDataLoader? = null
    /**
     * Snapshot of the latest non-empty device load, replaced wholesale in OnDeviceRecordsLoaded
     * and read by the data loader through DeviceRecords(); an empty load leaves the previous
     * snapshot in place.
     */
    private val deviceRecords = HashMap<String, eDeviceRecord>()
    /**
     * True between the check-started and check-complete native events.
     */
    private var isCheckingChanges = false

    /**
     * Created only once contacts permission is granted, either in Init or in the PermissionRequest
     * grant callback; null otherwise.
     */
    private var contentObserver: eDeviceContactsChangeListener? = null

    /**
     * Without the permission at this point, the observer is only registered later, from the grant
     * callback in PermissionRequest.
     */
    fun Init() {
        //----- register contact changes listener if permission is granted
        if (ePermission.CONTACTS.IsGranted()) {
            contentObserver = eDeviceContactsChangeListener()
            contentObserver!!.Init()
        }
    }

    /**
     * Tears down in a fixed order: the observer is unregistered first so no new change
     * notification is queued, then both record stores are emptied and each loader is stopped
     * before its reference is dropped, leaving a state from which Init can start over.
     */
    fun Done() {
        if (contentObserver != null) {
            contentObserver!!.Done()
            contentObserver = null
        }

        //----- clear records
        records.Clear()
        deviceRecords.clear()

        //----- stop contacts loaders
        if (contactsLoader != null) {
            contactsLoader!!.Stop()
        }
        contactsLoader = null
        if (contactDataLoader != null) {
            contactDataLoader!!.Stop()
        }
        contactDataLoader = null
    }

    /**
     * Empties only the app-facing records; deviceRecords, the loaders and the observer keep their
     * state.
     */
    fun Clear() {
        records.Clear()
    }

    /**
     * Asks the permission manager for contacts access. On a grant it registers an observer,
     * resumes a sync that OnJNIEventContactsLoadStart deferred, then broadcasts the grant; a
     * denial changes nothing.
     */
    fun PermissionRequest() {
        eCore.Get().PermissionManager().Check(ePermission.CONTACTS,
            object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _isGranted: Boolean) {
                    if (_isGranted) {
                        //----- register contact changes listener
                        contentObserver = eDeviceContactsChangeListener()
                        contentObserver!!.Init()

                        //----- continue contacts sync if requested
                        if (isSyncRequestAvailable) {
                            // Cleared before DeviceContactsLoad so the deferred request is
                            // consumed exactly once.
                            isSyncRequestAvailable = false
                            DeviceContactsLoad()
                        }

                        // Sent after any deferred sync has been started, so listeners receive the
                        // grant with the load already under way.
                        eEventRouter.Send(eEventABPermissionContactsGranted())
                    }
                }
            })
    }


    /**
     * Flips the favorite flag of the record with this uid; an unknown uid is ignored. The local
     * flag and the tracking event change only when EventSend reports success. Example: a record
     * with favorite false sends true, and on success becomes favorite and tracks ST_ADD_FAVORITE;
     * on failure it stays false.
     */
    fun FavoriteToggle(_uid: Int) {
        val record = records.FindByUid(_uid)
        if (record != null) {
            val favorite = !record.IsFavorite()
            if (eCore.EventSend(eJNIEventABRecordSetFavorite(record.UidTRI(), favorite))) {
                record.IsFavorite(favorite)
                eTracker.TrackSimpleEvent(if (favorite) eTracker.eAction.ST_ADD_FAVORITE else eTracker.eAction.ST_REMOVE_FAVORITE)
            }
        }
    }

    /**
     * First-stage callback. The loader is stopped and nulled so DeviceContactsLoad can start
     * another later. A non-empty map replaces deviceRecords and starts the second stage; an empty
     * map ends the sync at once with load-complete, skipping the data load and the per-record
     * upload.
     */
    internal fun OnDeviceRecordsLoaded(_deviceRecords: HashMap<String, eDeviceRecord>) {
        eLog.DEBUG(TAG, "OnDeviceRecordsLoaded " + _deviceRecords.size)

        //----- stop contacts loader
        if (contactsLoader != null) {
            contactsLoader!!.Stop()
            contactsLoader = null
        }

        if (!_deviceRecords.isEmpty()) {
            //----- refresh device records list
            deviceRecords.clear()
            deviceRecords.putAll(_deviceRecords)

            //----- start contact data loader
            if (contactDataLoader == null) {
                // An existing data loader is reused; it is started again either way.
                contactDataLoader = eDeviceRecordsDataLoader(this)
            }
            contactDataLoader!!.Start()
        } else {
            //----- abort contact sync
            eCore.EventSend(eJNIEventABRecordsLoadComplete())
        }
    }

    /**
     * Second-stage callback. It drops the data loader, sends every device record to the native
     * side through SendToJNI, then signals load-complete; the complete event is sent even when
     * deviceRecords is empty.
     */
    internal fun OnDeviceRecordsDataLoaded() {
        //----- stop contacts data loader
        if (contactDataLoader != null) {
            contactDataLoader!!.Stop()
        }
        contactDataLoader = null

        if (deviceRecords.size > 0) {
            //----- store (or update) device records in eCore
            for ((_, value) in deviceRecords) {
                value.SendToJNI()
            }
        }
        eCore.EventSend(eJNIEventABRecordsLoadComplete())
    }

    /**
     * Each listed type is cast to the concrete event class its handler takes, and the `as` cast
     * throws if Cast() yields another class. Types not listed fall through the when and are
     * ignored.
     */
    fun OnJNIEventHandle(_ev: eJNIEvent) {
        when (_ev.type) {
            1300 -> OnJNIEventContactsLoadStart()
            1305 -> OnJNIEventContactDelete(_ev.Cast() as eJNIEventABRecordDelete)
            1306 -> OnJNIEventContactUpdate(_ev.Cast() as eJNIEventABRecordUpdate)
            1307 -> OnJNIEventContactUpdateProperty(_ev.Cast() as eJNIEventABRecordUpdateProperty)
            1308 -> OnJNIEventContactUpdateAvatar(_ev.Cast() as eJNIEventABRecordUpdateAvatar)
            1311 -> OnJNIEventABCheckStarted()
            1312 -> OnJNIEventABCheckComplete()
            1313 -> OnJNIEventCreatePhoneContact(_ev.Cast() as eJNIEventABCreatePhoneContact)
            1314 -> OnJNIEventABRecordsLoadedFromDB(_ev.Cast() as eJNIEventABRecordsLoadedFromDB)
            1315 -> OnJNIEventABRecordsAvatarsLoadedFromDB(_ev.Cast() as eJNIEventABRecordsAvatarLoadedFromDB)
            1316 -> OnJNIEventABRecordStatusUpdate(_ev.Cast() as eJNIEventABRecordStatusUpdate)
        }
    }


    /**
     * With permission the sync starts immediately; without it only the flag is set, and nothing
     * loads until PermissionRequest observes a grant.
     */
    private fun OnJNIEventContactsLoadStart() {
        eLog.DEBUG(TAG, "OnJNIEventContactsLoadStart")
        if (ePermission.CONTACTS.IsGranted()) {
            DeviceContactsLoad()
        } else {
            //----- process contacts load once permission is granted
            isSyncRequestAvailable = true
        }
    }

    /**
     * Merges a batch read from native storage: each entry refreshes the record with the same uid,
     * or a new record is created and added, and one update event is sent per entry.
     * eEventABRecordsUploaded is sent even when the list is null, so listeners always get the
     * end-of-batch signal.
     */
    private fun OnJNIEventABRecordsLoadedFromDB(_ev: eJNIEventABRecordsLoadedFromDB) {
        eLog.DEBUG(TAG, "[OnJNIEventABRecordsLoadedFromDB]")
        val list = _ev.records
        if (list != null) {
            var record: eABRecord?

            //----- process all records
            for (t in list) {
                //-- search record
                record = records.FindByUid(t.uid)
                if (record == null) {
                    record = eABRecord(t.uid)
                    records.Add(record)
                }

                if (t.firstName.equals("bo", ignoreCase = true)) {
                    eLog.DEBUG(TAG, "[OnJNIEventABRecordsLoadedFromDB] ")
                }

                record.LoadFromJNI(t)
                eEventRouter.Send(eEventABRecordUpdate(record))
            }

        }
        eEventRouter.Send(eEventABRecordsUploaded())

        eLog.DEBUG(TAG, "[OnJNIEventABRecordsLoadedFromDB] loaded/" + records.size)
    }

    /**
     * Applies stored avatar bytes to matching records, skipping entries whose uid has no record or
     * whose bytes are null. A decode exception is logged, and the update event is still posted
     * because the post sits in finally. For bytes that are not an image, decodeByteArray returns
     * null rather than throwing, so Logo then receives null.
     */
    private fun OnJNIEventABRecordsAvatarsLoadedFromDB(_ev: eJNIEventABRecordsAvatarLoadedFromDB) {
        eLog.DEBUG(TAG, "[OnJNIEventABRecordsAvatarsLoadedFromDB]")
        if (_ev.avatars != null) {
            _ev.avatars?.forEach { ava ->
                val record = records.FindByUid(ava.uid)
                val avatar = ava.avatar

                if (record != null && avatar != null) {

                    val runnable = Runnable { eEventRouter.Send(eEventABRecordUpdate(record)) }

                    try {
                        //-- set avatar
                        record.Logo(
                            BitmapFactory.decodeByteArray(
                                avatar,
                                0,
                                avatar.size
                            )
                        )
                    } catch (e: Exception) {
                        eLog.ERROR(
                            TAG,
                            "Can't decode avatar(" + e.localizedMessage + ") for User(uid/" + ava.uid + ")"
                        )
                    } finally {
                        // Posted through eUtilsUiThread instead of being sent directly, unlike the
                        // other handlers in this class.
                        eUtilsUiThread.Post(runnable)
                    }
                }
            }
        }


        // The safe call on avatars means a null list logs "count/null" rather than failing.
        eLog.DEBUG(TAG, "[OnJNIEventABRecordsAvatarsLoadedFromDB] complete  count/" + _ev.avatars?.size)
    }

    /**
     * Copies the four status fields onto the record and sends a single update event only if at
     * least one changed. Repeated identical status reports therefore produce no event. Example:
     * only isTyping goes from false to true, which gives one update; nothing changed gives none.
     * An unknown uid is ignored.
     */
    private fun OnJNIEventABRecordStatusUpdate(_ev: eJNIEventABRecordStatusUpdate) {
        val record = records.FindByUid(_ev.uid)
        if (record != null) {
            eLog.DEBUG(TAG, "[OnJNIEventABRecordStatusUpdate] record found")
            var notify = false

            val userMode = eUserMode.FromValue(_ev.userMode)
            if (record.UserMode() != userMode) {
                record.UserMode(userMode)
                notify = true
            }

            if (record.IsOnline() != _ev.isOnline) {
                record.IsOnline(_ev.isOnline)
                notify = true
            }

            if (record.IsAuthorized() != _ev.isAuthorized) {
                record.IsAuthorized(_ev.isAuthorized)
                notify = true
            }

            if (record.IsTyping() != _ev.isTyping) {
                record.IsTyping(_ev.isTyping)
                notify = true
            }

            if (notify) {
                eEventRouter.Send(eEventABRecordUpdate(record))
            }
        }
    }

    /**
     * The dialog history for the uid is cleared first and the delete event is sent next; the
     * record is removed from records only after that event has been sent.
     */
    private fun OnJNIEventContactDelete(_ev: eJNIEventABRecordDelete) {
        //----- clear related dialogs data
        eCore.Get().HistoryControl().OnABRecordDelete(_ev.uid)

        eEventRouter.Send(eEventABRecordDelete(_ev.uid))
        records.Delete(_ev.uid)
    }

    /**
     * Builds or refreshes a record from a full native snapshot: every field is overwritten and the
     * property list is emptied. A new record is added and announced with an Add event, while an
     * existing one gets an Update event.
     */
    private fun OnJNIEventContactUpdate(_ev: eJNIEventABRecordUpdate) {
        var record = records.FindByUid(_ev.uid)
        val recordIsNew = record == null
        if (recordIsNew) {
            record = eABRecord(_ev.uid)
        }

        // Ends up holding the UidTRI the record had before the overwrite below, which is later
        // compared with the new value.
        var uidTRI = with(eExtensionsInt) { Int.INVALID_ID }
        // record is non-null here in both paths because a missing record was created above; the
        // check only satisfies nullability.
        if (record != null) {
            //-- store current uid TRI
            uidTRI = record.UidTRI()

            //-- collect data
            record.type = eABRecordType.FromValue(_ev.recordType)
            record.InternalId(_ev.internalId)
            record.UidTRI(_ev.uidTRI)
            record.FirstName(_ev.firstName)
            record.LastName(_ev.lastName)
            record.FullName(_ev.fullName)
            val phone = eUtilsContact.PhoneNumberFormat(_ev.phoneNumber)
            // The `!!` requires PhoneNumberFormat to return non-null; a null result throws here,
            // after the fields above were already written and before the record is added or
            // announced.
            record.PhoneNumber(phone!!)
            record.IsFavorite(_ev.isFavorite)
            record.IsPartner(_ev.isPartner)
            record.VerificationType(eVerificationType.FromValue(_ev.verificationType))
            // deviceOS is used as an ordinal index into eDeviceOS.values(), so it must be from 0
            // to the enum's size minus one or the array access throws.
            record.DeviceOS(eDeviceOS.values()[_ev.deviceOS])
            // Properties are emptied on every full update; OnJNIEventContactUpdateProperty appends
            // them back one at a time.
            record.Properties().clear()
            if (_ev.logo != null) {
                record.Logo(BitmapFactory.decodeByteArray(_ev.logo!!, 0, _ev.logo!!.size))
            } else {
                record.Logo(null)
            }
        }

        if (record != null) {
            if (recordIsNew) {
                //-- add new record
                records.Add(record)
                eLog.DEBUG(TAG, "[OnJNIEventContactUpdate][" + record.Uid() + "/" + record.UidTRI() + "]Send ab record Add")

                //-- send add notification
                eEventRouter.Send(eEventABRecordAdd(record))
            } else {
                // When an existing record's UidTRI goes from valid to invalid, its dialog history
                // is cleared as on delete. Example: an old valid value and a new INVALID_ID
                // trigger the clear, while an old invalid and new valid value do nothing.
                if (eExtensionsInt.IsValidId(uidTRI) && eExtensionsInt.IsNotValidId(record.UidTRI())) {
                    //-- clear current dialog
                    eCore.Get().HistoryControl().OnABRecordDelete(record.Uid())
                }

                eLog.DEBUG(TAG, "[OnJNIEventContactUpdate][" + record.Uid() + "] Send ab record Update")
                //-- send update notification
                eEventRouter.Send(eEventABRecordUpdate(record))
            }
        }
    }

    /**
     * Appends one property to a known record; an unknown uid drops the event. The phone group gets
     * the phone-specific property type, and any other group value is mapped with FromValue.
     * Nothing is deduplicated, so a repeated key accumulates until the next full update clears the
     * list.
     */
    private fun OnJNIEventContactUpdateProperty(_ev: eJNIEventABRecordUpdateProperty) {
        val record = records.FindByUid(_ev.uid)
        if (record != null) {
            if (_ev.group == eABPropertyGroupType.DCPT_PHONE.ToValue()) {
                record.Properties().add(
                    eABRecordPropertyPhone(
                        _ev.key,
                        _ev.keyName,
                        _ev.value
                    )
                )
            } else {
                record.Properties().add(
                    eABRecordProperty(
                        eABPropertyGroupType.FromValue(_ev.group),
                        _ev.key,
                        _ev.keyName,
                        _ev.value
                    )
                )
            }

            eEventRouter.Send(eEventABRecordUpdateProperty(record.Uid()))
            // For the group type only, the value is parsed as a Long. Example: "17" sends
            // eEventSettingsContactSourcesUpdate(17), while a null or non-numeric value sends
            // nothing.
            if (_ev.group == eABPropertyGroupType.DCPT_GROUP.ToValue()) _ev.value?.toLongOrNull()?.let { eEventRouter.Send(eEventSettingsContactSourcesUpdate(it)) }
        }
    }

    /**
     * For a known uid, the avatar is replaced, or cleared when the bytes are null, and one update
     * event is always sent; an unknown uid is ignored.
     */
    private fun OnJNIEventContactUpdateAvatar(_ev: eJNIEventABRecordUpdateAvatar) {
        eLog.WARNING(TAG, "OnJNIEventContactUpdateAvatar")
        val record = records.FindByUid(_ev.uid)
        if (record != null) {
            if (_ev.avatar != null) {
                record.Logo(
                    BitmapFactory.decodeByteArray(
                        _ev.avatar,
                        0,
                        _ev.avatar!!.size
                    )
                )
            } else {
                record.Logo(null)
            }

            //-- send update notification
            eEventRouter.Send(eEventABRecordUpdate(record))
        }
    }

    private fun OnJNIEventABCheckStarted() {
        eLog.WARNING(TAG, "OnJNIEventABCheckStarted")
        isCheckingChanges = true
        eEventRouter.Send(eEventABCheckStarted())
    }

    /**
     * Clears the flag, broadcasts completion and removes the in-app notification with id
     * inapp_notification_ab_process.
     */
    private fun OnJNIEventABCheckComplete() {
        eLog.WARNING(TAG, "OnJNIEventABCheckComplete")
        isCheckingChanges = false
        eEventRouter.Send(eEventABCheckComplete())

        //----- hide AB changes notification
        eCore.Get().InAppNotificationsControl().NotificationRemove(R.id.inapp_notification_ab_process)
    }


    /**
     * Creates a device contact after a permission check; a denial drops the request silently. The
     * batch holds three inserts: a raw contact with null account type and name, then a name row
     * and a phone row whose RAW_CONTACT_ID refers back to the result of operation 0.
     */
    private fun OnJNIEventCreatePhoneContact(_ev: eJNIEventABCreatePhoneContact) {
        //----- check contacts permission
        eCore.Get().PermissionManager().Check(ePermission.CONTACTS,
            object : ePermissionCheckListener {
                override fun OnPermissionCheckResult(_permissions: ePermission, _isGranted: Boolean) {
                    if (!_isGranted) {
                        return
                    }

                    //----- create device contact
                    val resolver = eApplication.Instance().contentResolver
                    // Order in this list matters: index 0 must stay the raw-contact insert because
                    // both data rows back-reference it by that index.
                    val ops = ArrayList<ContentProviderOperation>()

                    //-- create contact
                    ops.add(
                        ContentProviderOperation
                            .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(
                                ContactsContract.RawContacts.ACCOUNT_TYPE,
                                null
                            )
                            .withValue(
                                ContactsContract.RawContacts.ACCOUNT_NAME,
                                null
                            )
                            .build()
                    )

                    //-- set display name
                    ops.add(
                        ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                ContactsContract.Data.RAW_CONTACT_ID,
                                0
                            )
                            .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                ContactsContract.Data.DATA2,
                                _ev.displayName
                            )
                            .build()
                    )

                    //-- set phone number
                    ops.add(
                        ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                ContactsContract.Data.RAW_CONTACT_ID,
                                0
                            )
                            .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                            )
                            .withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                eUtilsContact.PhoneNumberFormat(
                                    _ev.phoneNumber
                                )
                            )
                            .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                            )
                            .build()
                    )

                    // The notification is posted only after applyBatch returns. RemoteException
                    // and OperationApplicationException are logged at debug level and end the
                    // request without a notification.
                    try {
                        resolver.applyBatch(ContactsContract.AUTHORITY, ops)

                        //----- show notification about record add
                        eCore.Get().InAppNotificationsControl().NotificationPost(eInAppNotificationItemRecordAdded(_ev.displayName!!))
                    } catch (e: RemoteException) {
                        eLog.DEBUG(javaClass.simpleName, e.localizedMessage)
                    } catch (e: OperationApplicationException) {
                        eLog.DEBUG(javaClass.simpleName, e.localizedMessage)
                    }
                }
            })
    }

    //--------------------------------------------------------------------------------------------------

    private fun DeviceContactsLoad() {
        // A new first-stage loader starts only when none exists or the current one reports it is
        // not running, so a call during a running load does nothing. On restart, any second-stage
        // loader from an earlier sync is stopped and dropped first. Both start paths tell the
        // native side that loading began.
        if (contactsLoader == null) {
            contactsLoader = eDeviceRecordsLoader(this)
            contactsLoader!!.Start()
            eCore.EventSend(eJNIEventABRecordsLoadStarted())
        } else if (!contactsLoader!!.IsRunning()) {
            //----- clear related data
            contactDataLoader?.Stop()
            contactDataLoader = null

            //----- start contact loader
            contactsLoader = eDeviceRecordsLoader(this)
            contactsLoader!!.Start()
            eCore.EventSend(eJNIEventABRecordsLoadStarted())
        }
    }

    //--------------------------------------------------------------------------------------------------

    internal fun DeviceRecords(): HashMap<String, eDeviceRecord> {
        // Returns the live map rather than a copy; callers see and can change the same instance
        // the sync replaces.
        return deviceRecords
    }

    //--------------------------------------------------------------------------------------------------

    private val records = eABRecords()

    /**
     * Returns the same eABRecords instance that the event handlers mutate.
     */
    fun Records(): eABRecords {
        return records
    }


    // content change listener

    private class eDeviceContactsChangeListener : ContentObserver(null) {
        /**
         * Kept as a field so the same instance can be removed from the UI queue, which the
         * debounce in onChange and the cleanup in Done depend on.
         */
        private val onAddressBookChange = Runnable { eCore.EventSend(eJNIEventABRecordsChanged()) }
        private val TAG = "eDeviceContactsChangeListener"

        fun Init() {
            val app = eApplication.Instance()
            val resolver = app.contentResolver
            // notifyForDescendants is true, so changes under any URI below
            // ContactsContract.Data.CONTENT_URI also reach onChange.
            resolver.registerContentObserver(ContactsContract.Data.CONTENT_URI, true, this)
        }

        fun Done() {
            val app = eApplication.Instance()
            val resolver = app.contentResolver
            resolver.unregisterContentObserver(this)
            // Removing the pending callback ensures no changed event fires after the observer is
            // gone.
            eUtilsUiThread.RemoveCallback(onAddressBookChange)
        }

        /**
         * Each notification cancels the pending callback and posts it again, so a burst yields one
         * eJNIEventABRecordsChanged, sent after the delay following the last change. Example:
         * changes at t=0, 200 and 400 with a delay of 500 produce a single send at t=900 in the
         * same unit.
         */
        override fun onChange(_selfChange: Boolean) {
            super.onChange(_selfChange)
            eLog.DEBUG(TAG, "[onChange]")

            //-- delay to coalesce bursts of contacts database updates
            eUtilsUiThread.RemoveCallback(onAddressBookChange)
            eUtilsUiThread.PostDelayed(onAddressBookChange, 500)
        }
    }

    companion object {
        private const val TAG = "eAddressBookControl"
    }
}
