/*
 * Keeps a uid-keyed map of filtered address-book items, refilled by a background filter pass and
 * patched by record add, update and delete events. A full pass runs on Init, on a changed query
 * and after records are uploaded. It replaces the whole map, which is then published. Single-item
 * changes go out through separate add, update and delete LiveData. While a pass runs, events only
 * queue uids, and OnAddressBookUpdate replays them against the fresh result, so changes that
 * arrive mid-pass are not lost.
 */
package com.im.stealthtalk.ui.view_models.adress_book

import android.os.Handler
import android.util.SparseArray

import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventABRecordAdd
import com.im.stealthtalk.events.eEventABRecordDelete
import com.im.stealthtalk.events.eEventABRecordUpdate
import com.im.stealthtalk.ui.recyclerviews.items.address_book.eABRecyclerItem
import com.im.stealthtalk.ui.utils.async_tasks.eFilterTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

import java.util.concurrent.atomic.AtomicBoolean

abstract class eViewModelAddressBook<eABRecyclerItemType : eABRecyclerItem> constructor(
	protected val filter: eFilterTask.eFilter<eABRecord, eABRecyclerItemType>,
) : eViewModel() {
	/**
	 * The same SparseArray instance is reused and republished, so holders of it see it change in
	 * place between publications.
	 */
	private val addressBookItems: SparseArray<eABRecyclerItemType> =
		SparseArray()
	private val addressBookItemsLiveData: eMutableLiveData<SparseArray<eABRecyclerItemType>> =
		eMutableLiveData(addressBookItems)
	private val addressBookItemAddLiveData: eMutableLiveData<eABRecyclerItemType> =
		eMutableLiveData()
	private val addressBookItemUpdateLiveData: eMutableLiveData<eABRecyclerItemType> =
		eMutableLiveData()
	private val addressBookItemDeleteLiveData: eMutableLiveData<eABRecyclerItemType> =
		eMutableLiveData()
	/**
	 * True while a filter pass runs. Meanwhile new update requests are dropped, and record adds,
	 * updates and deletes are only noted by uid and applied after the pass.
	 */
	private val isProcessingABRecords: AtomicBoolean = AtomicBoolean(false)
	/**
	 * Filled only by the event handlers during a pass and drained only by OnAddressBookUpdate. A
	 * uid queued twice is replayed twice.
	 */
	private val postUpdateABRecordUids: MutableList<Int> = ArrayList()

	/**
	 * Bound to the looper of the thread that constructs the view model. Single-item notifications
	 * are posted through it, so they arrive after the current handler returns.
	 */
	private val handler: Handler = Handler()
	private val TAG: String = "eViewModelAddressBook"

	protected var query: String? = null
		private set

	private var filterTask: eFilterTask<eABRecord, eABRecyclerItemType>? = null

	override fun onCleared() {
		super.onCleared()
		AddressBookUpdateCancel()
	}

	fun Init() {
		eLog.DEBUG(TAG, "[Init]")
		// Forced, so the pass runs even though the stored query may already equal this one, such
		// as the initial null.
		AddressBookUpdateInternal(query, true)
	}

	fun AddressBookUpdate(_query: String?) {
		eLog.DEBUG(TAG, "[AddressBookUpdate]")
		AddressBookUpdateInternal(_query, false)
	}

	fun HasQuery(): Boolean {
		return !(query == null || query!!.isEmpty())
	}

	override fun OnEvent(_event: eEvent) {
		// Dispatches by numeric event ID, and any ID not listed goes to the base view model.
		when (_event.ID()) {
			400 -> OnABRecordAdd(_event.Cast())
			401 -> OnABRecordUpdate(_event.Cast())
			402 -> OnABRecordDelete(_event.Cast())
			404 -> OnABClear()
			407 -> OnABRecordsUploaded()
			else -> super.OnEvent(_event)
		}
	}

	private fun OnABRecordsUploaded() {
		eLog.DEBUG(TAG, "[OnABRecordsLoadingStateUpdate]")
		// A forced pass with a null query, so any active search text is dropped and the whole
		// filtered list is rebuilt.
		AddressBookUpdateInternal(null, true)
	}

	private fun OnABRecordAdd(_event: eEventABRecordAdd) {
		eLog.DEBUG(TAG, "[OnABRecordAdd]")
		// During a pass the uid is queued whether or not the record matches, and the replay checks
		// acceptance later.
		if (isProcessingABRecords.get())
			postUpdateABRecordUids.add(_event.Record().Uid())
		else if (filter.Acceptable(query, _event.Record()))
			RecordAdd(_event.Record())
	}

	protected open fun OnABRecordUpdate(_event: eEventABRecordUpdate) {
		if (isProcessingABRecords.get()) {
			postUpdateABRecordUids.add(_event.record.Uid())
		} else {
			RecordUpdate(_event.record.Uid())
		}
	}

	private fun OnABRecordDelete(_event: eEventABRecordDelete) {
		if (isProcessingABRecords.get())
			postUpdateABRecordUids.add(_event.Uid())
		else
			RecordRemove(_event.Uid())
	}

	private fun OnABClear() {
		addressBookItems.clear()
		addressBookItemsLiveData.setValue(addressBookItems)
	}

	/**
	 * Overwrites any item already stored for the uid. The map changes at once, while the add
	 * notification is posted.
	 */
	protected fun RecordAdd(_record: eABRecord) {
		val item: eABRecyclerItemType = filter.Transform(_record)
		addressBookItems.put(_record.Uid(), item)
		handler.post(Runnable { addressBookItemAddLiveData.setValue(item) })
	}

	protected fun RecordRemove(uid: Int) {
		// A uid that is not in the map, such as a record the filter rejected, produces no delete
		// notification.
		val item = addressBookItems.get(uid)
		if (null != item) {
			addressBookItems.remove(uid)
			handler.post(Runnable { addressBookItemDeleteLiveData.setValue(item) })
		}
	}

	/**
	 * Replaces only an item that is already listed and still accepted. A listed record that no
	 * longer matches is left unchanged, and an unlisted one is not added, so subclasses handle
	 * those cases themselves.
	 */
	private fun RecordUpdate(uid: Int) {
		val record: eABRecord? =
			eCore.Get().AddressBookControl().Records().FindByUid(uid);
		if (null != record) {
			eLog.DEBUG(TAG, "[RecordUpdate] uid/" + uid)
			val position = addressBookItems.indexOfKey(record.Uid())
			if (position >= 0 && filter.Acceptable(query, record)) {
				val item: eABRecyclerItemType = filter.Transform(record)
				addressBookItems.setValueAt(position, item)
				handler.post(Runnable { addressBookItemUpdateLiveData.setValue(item) })
			}
		} else eLog.DEBUG(TAG, "[RecordUpdate] uid/" + uid + " not found")
	}

	private fun AddressBookUpdateInternal(_query: String?, forceUpdate: Boolean) {
		var query: String? = _query
		eLog.DEBUG(TAG, "[AddressBookUpdateInternal]")

		if (!eCore.IsInitialized()) {
			eLog.DEBUG(TAG, "[AddressBookUpdateInternal] return 1")
			return
		}

		if (isProcessingABRecords.get()) {
			eLog.DEBUG(TAG, "[AddressBookUpdateInternal] return 2")
			return
		}

		eLog.DEBUG(TAG, "[AddressBookUpdateInternal] start")

		// Example: "  Ann   Lee " becomes "Ann Lee", and null or "" becomes null. A string of only
		// spaces trims to "" and is kept.
		if (null != query && !query!!.isEmpty()) {
			query = query.trim()
			query = query.replace(" +".toRegex(), " ")
		} else {
			query = null
		}

		// Without force, an unchanged query skips the pass, so input that differs only in extra
		// spaces does not refilter.
		if (!forceUpdate && this.query == query)
			return
		eLog.DEBUG(TAG, "[AddressBookUpdateInternal] start filtering")
		// Raised before the stored query changes and the task starts, so events arriving from here
		// on are queued.
		isProcessingABRecords.set(true)
		this.query = query

		// Any earlier task is cancelled before the new one is stored, leaving at most one task
		// referenced.
		AddressBookUpdateCancel()
		val records = eCore.Get().AddressBookControl().Records().values.toMutableList()
		// With no records the empty result is applied synchronously, which also lowers the
		// processing flag at once.
		if (records.isEmpty()) {
			OnAddressBookUpdate(emptyList())
		} else {
			val task = eFilterTask(
				filter,
				records,
				this.query
			)
			filterTask = task
			task.SetResultListener(object : eResultListener<List<eABRecyclerItemType>> {
				override fun OnResult(
					_task: eAsyncTask<*, *, List<eABRecyclerItemType>>,
					_result: List<eABRecyclerItemType>?,
				) {
					OnAddressBookUpdate(_result)
				}
			})
			task.execute()
		}
	}

	private fun OnAddressBookUpdate(_items: List<eABRecyclerItemType>?) {
		eLog.DEBUG(TAG, "[OnAddressBookUpdate] clean before set")
		addressBookItems.clear()
		// A null result is treated like an empty one and leaves the map cleared.
		if (null != _items && !_items.isEmpty()) {
			eLog.DEBUG(TAG, "[OnAddressBookUpdate] size/" + _items.size)
			for (record in _items) {
				addressBookItems.put(record.Uid(), record)
			}
		}
		addressBookItemsLiveData.setValue(addressBookItems)
		// Lowered before the replay, so events arriving after this point are applied directly
		// instead of being queued to a list that is about to be cleared.
		isProcessingABRecords.set(false)

		// Changes that came during the pass are applied to its result: a record that is gone is
		// removed, a new one that matches is added, any other is updated.
		for (uid in postUpdateABRecordUids) {
			val record: eABRecord? = eCore.Get().AddressBookControl().Records().FindByUid(uid)
			if (record == null)
				RecordRemove(uid)
			else if (!HasRecordWithUid(uid) && filter.Acceptable(query, record))
				RecordAdd(record)
			else
				RecordUpdate(uid)
		}
		postUpdateABRecordUids.clear()
	}

	private fun AddressBookUpdateCancel() {
		val task = filterTask
		if (null != task) {
			// Released first, then cancelled with interruption, and dropped so a later pass starts
			// fresh.
			task.Release()
			task.cancel(true)
			filterTask = null
		}
	}

	protected fun HasRecordWithUid(uid: Int): Boolean {
		return null != addressBookItems.get(uid)
	}

	fun AddressBookItemsLiveData(): eMutableLiveData<SparseArray<eABRecyclerItemType>> {
		return addressBookItemsLiveData
	}

	fun AddressBookItemAddLiveData(): eMutableLiveData<eABRecyclerItemType> {
		return addressBookItemAddLiveData
	}

	fun AddressBookItemUpdateLiveData(): eMutableLiveData<eABRecyclerItemType> {
		return addressBookItemUpdateLiveData
	}

	fun AddressBookItemDeleteLiveData(): eMutableLiveData<eABRecyclerItemType> {
		return addressBookItemDeleteLiveData
	}

	fun AddressBookItems(): SparseArray<eABRecyclerItemType> {
		return addressBookItems
	}
}
