/*
 * Keeps the list of media item uids that a session's carousel shows and publishes it through
 * LiveData. Init stores the session id and defers the first refresh until the UI context can work.
 * The same refresh runs again on events 8000, 8002 and 8005, rebuilding the list from the
 * session's media manager.
 */
package com.im.stealthtalk.ui.view_models.media_manager.carousel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModelCall
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData

class eViewModelMediaManagerCarousel : eViewModelCall()
{
	companion object
	{
	}

	//------------------------------------------------------------------------------
	// ##### State #####

	//------------------------------------------------------------------------------
	// Items

	private val items = mutableListOf<Int>()
	/**
	 * Holds uids in the order ItemsMedia returns them; the items list is reused as the buffer for
	 * each rebuild.
	 */
	private val itemsLiveData = eMutableLiveData<List<Int>>()

	fun ObserveItems(
		_owner: LifecycleOwner,
		_observer: Observer<List<Int>>
	)
	{
		itemsLiveData.observe(
			_owner,
			_observer
		)
	}

	//------------------------------------------------------------------------------
	// ##### Data #####

	private var uidTRI = Int.INVALID_ID

	//------------------------------------------------------------------------------
	// ##### Flow control #####

	//------------------------------------------------------------------------------
	// Generic

	fun Init(
		uidTRI : Int
	) : Boolean
	{
		this.uidTRI = uidTRI

		// uidTRI is assigned before the refresh is scheduled, so the deferred refresh looks up the
		// right session.
		eUtilsUiThread.PostWhenContextCanWork {
			ItemsRefresh()
		}

		// The base Init result is returned, while the refresh is already scheduled either way.
		return super.Init()
	}

	//------------------------------------------------------------------------------
	// Events

	override fun OnEvent(_event: eEvent)
	{
		when (_event.ID())
		{
			8000,
			8002,
			8005 ->
			{
				// Each of these events rebuilds the whole list rather than patching it.
				ItemsRefresh()
			}

			else -> super.OnEvent(_event)
		}
	}

	//------------------------------------------------------------------------------
	// Items

	private fun ItemsRefresh()
	{
		eLog.DEBUG(LOG_TAG, "[ItemsRefresh] ")

		// A missing session or media manager leaves the list empty, and that empty list is still
		// published.
		items.clear()

		// Example: item 3 is secure and item 4 is not; with stealth mode off the list is [4], and
		// with it on the list is [3, 4].
		with(eCore.Get().HistoryControl().SessionFind(uidTRI)) {
			with(this?.MediaManager()) {
				// Secure items are only listed while stealth mode is active
				items.addAll(
					this?.ItemsMedia()
						?.filter {
							(this?.isStealthModeActivated == true && it.isSecure) || !it.isSecure
						}
						?.map { it.itemUid }
						?: emptyList()
				)
			}
		}

		// The same list instance is posted on each refresh.
		itemsLiveData.value = items

	}

	//------------------------------------------------------------------------------
	// ##### Conts #####

//------------------------------------------------------------------------------
}

private const val LOG_TAG = "eViewModelMediaManagerCarousel"
