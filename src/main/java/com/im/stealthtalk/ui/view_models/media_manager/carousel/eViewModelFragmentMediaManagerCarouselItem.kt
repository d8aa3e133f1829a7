/*
 * Resolves one media-manager item of a session to a local file and publishes what the carousel
 * page should display as an eState through LiveData. Init stores the session and item ids, finds
 * the item, then either runs the file-transfer preview path for named file items or checks for a
 * per-item .bin file. The preview path prefers an extracted copy and falls back to the .bin file,
 * posting a video or image state by the item's flag. When no file exists yet, nothing is posted; a
 * later extraction event for the same item reruns the preview or posts an error.
 */
package com.im.stealthtalk.ui.view_models.media_manager.carousel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager
import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManagerItemFile
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.history.eEventHistoryMediaManagerFileExtracted
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModel
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import java.io.File

class eViewModelFragmentMediaManagerCarouselItem : eViewModel()
{
	companion object
	{
	}

	//------------------------------------------------------------------------------
	// ##### State #####

	//------------------------------------------------------------------------------
	// Generic

	sealed class eState
	{
		// The file the view should render; the error state posted on failed extraction carries
		// null here.
		abstract val filePath : String?

		//------------------------------------------------------------------------------

		data class eStateSDSImage(override val filePath : String?) : eState()
		data class eStateImageFile(override val filePath : String?) : eState()
		data class eStateVideoFile(override val filePath : String?) : eState()
		data class eStateError(override val filePath : String?) : eState()
	}

	//------------------------------------------------------------------------------

	private val stateLiveData = eMutableLiveData<eState>()

	//------------------------------------------------------------------------------

	fun ObserveState(
		_owner: LifecycleOwner,
		_observer: Observer<eState>
	)
	{
		stateLiveData.observe(
			_owner,
			_observer
		)
	}

	//------------------------------------------------------------------------------
	// ##### Data #####

	// Data
	private var uidTRI = Int.INVALID_ID
	/**
	 * Both ids are stored by Init and reused by the preview path and by the extraction event
	 * filter.
	 */
	private var itemUid = Int.INVALID_ID

	//------------------------------------------------------------------------------
	// ##### Flow control #####

	//------------------------------------------------------------------------------
	// Generic

	fun Init(
		uidTRI: Int,
		itemUid: Int
	)
	{
		this.uidTRI = uidTRI
		this.itemUid = itemUid

		// A missing session, media manager or matching item makes the chain yield null, which ends
		// Init at the check below without posting any state.
		with(eCore.Get().HistoryControl().SessionFind(uidTRI)) {
			with(this?.MediaManager()) {
				with(this?.ItemsMedia()?.firstOrNull { it.itemUid == itemUid }) {
					// No matching item (or no session / media list): nothing to show
					if (this == null)
					{
						return
					}

					// Only file items that have a name use the preview path; other items fall
					// through to the .bin lookup.
					if (this is eSessionMediaManagerItemFile && fileName != null)
					{
						PrepareFileTransferPreview(fileTransferId, fileName, isVideo)
						return
					}

					// For example, uidTRI 5 and itemUid 12 give rootPath + "/5_12.bin".
					val filePath = String.format(
						"%s%s%d_%d.bin",
						eSessionMediaManager.rootPath,
						File.separator,
						uidTRI,
						itemUid
					)
					// If the .bin file is absent, no state is posted.
					if (File(filePath).exists())
					{
						State(eState.eStateSDSImage(filePath))
					}
				}
			}
		}
	}

	//------------------------------------------------------------------------------

	private fun PrepareFileTransferPreview(
		_fileTransferId: Int,
		_fileName: String,
		_isVideo: Boolean
	)
	{
		// For example, transfer id 7 and name "a.mp4" give
		// externalFolderPath/cache/extracted/7/a.mp4.
		val filePath = String.format(
			"%s%s%s%s%s%s%s",
			eCore.Get().Config().externalFolderPath,
			File.separator,
			"cache/extracted",
			File.separator,
			_fileTransferId,
			File.separator,
			_fileName
		)

		// An extracted copy takes priority over the .bin file.
		if (File(filePath).exists())
		{
			FileExported(filePath, _isVideo)
			return
		}

		val filePathSDS = String.format(
			"%s%s%d_%d.bin",
			eSessionMediaManager.rootPath,
			File.separator,
			uidTRI,
			itemUid
		)

		// If neither file exists, no state is posted here.
		if (File(filePathSDS).exists())
		{
			FileExported(filePathSDS, _isVideo)
		}
	}

	//------------------------------------------------------------------------------
	// Events

	override fun OnEvent(
		_event: eEvent
	)
	{
		when (_event.ID())
		{
			// Event 8009 is cast to the file-extracted event type.
			8009 ->
					OnEventFileExtracted(_event.Cast())

			else -> super.OnEvent(_event)
		}
	}

	private fun OnEventFileExtracted(
		_event: eEventHistoryMediaManagerFileExtracted
	)
	{
		eLog.DEBUG(LOG_TAG, "[OnEventFileExtracted] ")

		// Extraction results for other items are ignored.
		if (_event.itemUid != itemUid)
		{
			return
		}

		if (!_event.success)
		{
			// A failed extraction posts an error state with no path.
			State(eState.eStateError(null))
			return
		}

		with(eCore.Get().HistoryControl().SessionFind(uidTRI)) {
			with(this?.MediaManager()) {
				with(this?.ItemsMedia()?.firstOrNull { it.itemUid == itemUid }) {
					// On success the preview path runs again and can now find the extracted file;
					// items that are not named file items get no new state.
					if (this is eSessionMediaManagerItemFile && fileName != null)
					{
						PrepareFileTransferPreview(fileTransferId, fileName, isVideo)
					}
				}
			}
		}
	}

	//------------------------------------------------------------------------------
	// State

	private fun FileExported(
		_filePath: String,
		_isVideo: Boolean
	)
	{
		// The item's video flag chooses between the video and image states for the same path.
		State(if (_isVideo) eState.eStateVideoFile(_filePath) else eState.eStateImageFile(_filePath))
	}

	private fun State(
		_state: eState
	)
	{
		eLog.DEBUG(LOG_TAG, "[State] _state/$_state")

		stateLiveData.value = _state
	}

	//------------------------------------------------------------------------------
	// ##### Conts #####

//------------------------------------------------------------------------------
}

private const val LOG_TAG = "eViewModelFragmentMediaManagerCarouselItem"
