/*
 * Backs a screen that sends one image, optionally secure and self-destructing, to partnerABRecord.
 * Init stores the user's choices, publishes them, refreshes the online state and starts a preview.
 * GIF files are read whole into bytes on the UI thread, and other images are decoded to a Bitmap
 * by an eImageLoaderTask. Send hands the URI and message to SDSControl and keeps the returned
 * operation id. OnEvent then routes send-state updates carrying that id into the encrypting and
 * completion LiveData, and offline updates into their own LiveData. Views subscribe through the
 * Observe methods, and Init must run before Send, because Send needs imageFileUri.
 */
package com.im.stealthtalk.ui.view_models.chat

import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.sds_control.operations.eOperationImageSend
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.chat.eEventOperationImageSendStateUpdate
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventOfflineUpdate
import com.im.stealthtalk.ui.utils.async_tasks.eImageLoaderTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsNotValidId
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.IsValidId
import com.im.stealthtalk.ui.view_models.eViewModelABRecord
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData
import java.io.InputStream

class eViewModelChatImageSender : eViewModelABRecord()
{
    // region Subclasses
    // endregion Subclasses
    
    // region Types
    // endregion Types
    
    // region Constants
    
    companion object
    {
    
    }
    
    // endregion Constants
    
    // region Delegates and Events
    // endregion Delegates and Events
    
    // region Properties
    
    private     var isSecure                    : Boolean                   = false

    /**
     * Passed to SendImage as it stands at send time; starts at SDP_NEVER and changes only through
     * Init and SelfDestructPeriodUpdate.
     */
    private     var selfDestructPeriod          : eSelfDestructPeriod       = eSelfDestructPeriod.SDP_NEVER
    /**
     * Null until Init; while it is null, Send makes no SDSControl call.
     */
    private     var imageFileUri                : Uri?                      = null

    /**
     * Id returned by the last SendImage call; OnOperationImageSendStateUpdate acts only on events
     * whose operationId equals it, so updates from other sends are ignored.
     */
    private     var imageSendOperationId        : Int                       = Int.INVALID_ID
    
    // endregion Properties
    
    // region Fields
    
    private     val sendAvailableLiveData       : eMutableLiveData<Boolean> = eMutableLiveData(false)
    /**
     * Mirrors isSecure; every write to isSecure in this class is followed by a write here.
     */
    private     val isSecureLiveData            : eMutableLiveData<Boolean> = eMutableLiveData(false)
    private     val selfDestructPeriodLiveData  : eMutableLiveData<eSelfDestructPeriod>
                                                                            = eMutableLiveData(eSelfDestructPeriod.SDP_NEVER)

    /**
     * Filled only for non-GIF images, by imageLoadedListener when the loader finishes; a null
     * result is published as null.
     */
    private     val imagePreviewBitmapLiveData  : eMutableLiveData<Bitmap?> = eMutableLiveData()
    /**
     * Filled only for GIF files, with the bytes of the whole file; stays unset if opening or
     * reading the stream fails.
     */
    private     val gifDataLiveData             : eMutableLiveData<ByteArray?> = eMutableLiveData()
    /**
     * Starts false; for the tracked operation it is set to true on S_COMPLETE and to false on
     * S_FAIL.
     */
    private     val completeLiveData            : eMutableLiveData<Boolean> = eMutableLiveData(false)
    /**
     * Holds -1 until the tracked send reaches S_WAIT_FILE_SEND, then holds that operation's
     * FileSendOperationId.
     */
    private     val fileTransferEncryptingLiveData
                                                : eMutableLiveData<Int>     = eMutableLiveData(-1)
    /**
     * Copies isOffline from each offline update event.
     */
    private     val offlineWorkLiveData         : eMutableLiveData<Boolean> = eMutableLiveData(false)
    
    // endregion Fields
    
    // region Properties implementation
    // endregion Properties implementation
    
    // region Constructors
    // endregion Constructors
    
    // region OS callbacks

    private     var imageAsyncTask                  : eImageLoaderTask?
                                                                            = null
    /**
     * Installed as the result listener of the eImageLoaderTask that Init creates for non-GIF
     * images.
     */
    private     val imageLoadedListener             : eResultListener<Bitmap>
                                                                            = object : eResultListener<Bitmap>
                                                                            {
                                                                                override fun OnResult(
                                                                                    _task   : eAsyncTask<*, *, Bitmap>,
                                                                                    _bmp    : Bitmap?)
                                                                                {
                                                                                    // Uses setValue, not postValue, so this relies on
                                                                                    // OnResult being delivered on the main thread.
                                                                                    imagePreviewBitmapLiveData.setValue(_bmp)
                                                                                }
                                                                            }

    // endregion OS callbacks
    
    // region Methods

    fun ObserveSendAvailable(
        _owner      : LifecycleOwner,
        _observer   : Observer<Boolean>)
    {
        sendAvailableLiveData.observe(_owner, _observer)
    }

    fun ObserveIsSecure(
        _owner      : LifecycleOwner,
        _observer   : Observer<Boolean>)
    {
        isSecureLiveData.observe(_owner, _observer)
    }

    fun ObserveSelfDestructPeriod(
        _owner      : LifecycleOwner,
        _observer   : Observer<eSelfDestructPeriod>)
    {
        selfDestructPeriodLiveData.observe(_owner, _observer)
    }

    fun ObserveBitmap(
        _owner      : LifecycleOwner,
        _observer   : Observer<Bitmap?>)
    {
        imagePreviewBitmapLiveData.observe(_owner, _observer)
    }

    fun ObserveGif(
        _owner      : LifecycleOwner,
        _observer   : Observer<ByteArray?>)
    {
        gifDataLiveData.observe(_owner, _observer)
    }

    fun ObserveFileTransferEncrypting(
        _owner      : LifecycleOwner,
        _observer   : Observer<Int>)
    {
        fileTransferEncryptingLiveData.observe(_owner, _observer)
    }

    fun ObserveCompleted(
        _owner      : LifecycleOwner,
        _observer   : Observer<Boolean>)
    {
        completeLiveData.observe(_owner, _observer)
    }

    fun ObserveOfflineWork(
        _owner          : LifecycleOwner,
        _observer       : Observer<Boolean>)
    {
        offlineWorkLiveData.observe(_owner, _observer)
    }
    
    // endregion Methods

    // region OS callbacks
    override fun onCleared()
    {
        // Both calls are skipped when no loader was started, as happens for GIF files.
        imageAsyncTask?.Release()
        imageAsyncTask?.cancel(true)

        super.onCleared()
    }
    // endregion OS callbacks

    // region Methods
    fun Init(
        _abRec                  : Int,
        _secure                 : Boolean,
        _selfDestructPeriod     : eSelfDestructPeriod,
        _imageFileUri           : Uri
    ) : Boolean
    {
        // Stored before OnEventLobbyStateUpdate runs below, so an offline lobby can turn secure
        // mode off straight away.
        isSecure = _secure
        selfDestructPeriod = _selfDestructPeriod
        imageFileUri = _imageFileUri

        isSecureLiveData.value = isSecure
        selfDestructPeriodLiveData.value = selfDestructPeriod

        // Publishes whether sending is available and, when offline, switches secure off through
        // SecureToggle; it must come after the isSecure assignment above.
        OnEventLobbyStateUpdate()

        if (eUtilsFile.IsGif(_imageFileUri))
        {
            var gifStream   : InputStream?  = null

            try
            {
                // openInputStream can throw or return null; a throw is logged by the outer catch
                // and no GIF bytes are published.
                gifStream = eApplication.Instance().contentResolver.openInputStream(_imageFileUri)

                // The posted block captures this read-only copy, so it reads the stream opened on
                // the line above.
                @Suppress("NAME_SHADOWING")
                val gifStream = gifStream

                // The stream is read and closed inside the posted block, so it stays open until
                // the UI thread runs it. An exception thrown there is logged inside the block.
                eUtilsUiThread.Post {

                    try
                    {
                        // readBytes loads the whole file into memory; a null stream leaves the
                        // value null.
                        gifDataLiveData.value = gifStream?.readBytes()
                    }
                    catch (e : Exception)
                    {
                        eLog.ERROR("eViewModelChatImageSender", "[Init] Can't read stream - ${e.localizedMessage}")
                    }
                    finally
                    {
                        gifStream?.close()
                    }
                }
            }
            catch (e : Exception)
            {
                eLog.ERROR("eViewModelChatImageSender", "[Init] Can't read stream - ${e.localizedMessage}")
            }
        }
        else
        {
            // Non-GIF images are decoded in the background, and the Bitmap comes back through
            // imageLoadedListener.
            imageAsyncTask =
                eImageLoaderTask(_imageFileUri)
                    .apply {
                        SetResultListener(imageLoadedListener)
                    }
        
            imageAsyncTask?.execute()
        }

        // Init returns the result of SetABRecordByUidTRI; the preview load has already started
        // whatever that result is.
        return SetABRecordByUidTRI(_abRec)
    }

    fun SecureToggle()
    {
        // Flips the flag and republishes it; OnEventLobbyStateUpdate also calls this to force
        // secure off when offline.
        isSecure = !isSecure
        isSecureLiveData.value = isSecure
    }

    fun SelfDestructPeriodUpdate(
        _selfDestructPeriod : eSelfDestructPeriod)
    {
        // Only stores and publishes the period; a send already started keeps the value it was
        // given.
        selfDestructPeriod = _selfDestructPeriod

        selfDestructPeriodLiveData.value = selfDestructPeriod
    }

    /**
     * False when nothing was sent: the partner's right to get the image is refused (or there is no partner or image).
     */
    fun Send(_message : String?) : Boolean
    {
        // Both must be set; otherwise imageSendOperationId keeps its previous value, and that
        // value decides the result.
        if (partnerABRecord != null && imageFileUri != null)
        {
            // isSecure and selfDestructPeriod are read now, so later toggles do not affect this
            // send.
            imageSendOperationId =
                eCore.Get().SDSControl().SendImage(
                    partnerABRecord!!.UidTRI(), isSecure, selfDestructPeriod, imageFileUri!!, _message)

            // An invalid id is logged. Later send-state events then never match
            // imageSendOperationId.
            if (imageSendOperationId.IsNotValidId())
            {
                eLog.ERROR("eViewModelChatImageSender",
                    "[Send] imageSendOperationId")
            }
        }
        return imageSendOperationId.IsValidId()
    }
    // endregion Methods

    // region Events handles
    override fun OnEvent(
        _event  : eEvent)
    {
        // Only IDs 5000 and 11000 are handled here; every other ID goes to the base class, so its
        // own handling keeps running.
        when (_event.ID())
        {
            5000 -> {

                val imageSendStatusUpdate = _event.Cast<eEventOperationImageSendStateUpdate>()

                OnOperationImageSendStateUpdate(imageSendStatusUpdate)
            }

            11000 -> {

                val offlineWorkUpdate = _event.Cast<eEventOfflineUpdate>()

                OnEventOfflineWorkUpdate(offlineWorkUpdate)
            }

            else -> {
                super.OnEvent(_event)
            }
        }
    }
    // endregion Events handles

    // region OnEvent implementation
    override fun OnEventLobbyStateUpdate()
    {
        super.OnEventLobbyStateUpdate()

        // Online state comes from LobbyControl, and sending is enabled exactly when it reports
        // online.
        val sdsControl = eCore.Get().LobbyControl()

        sendAvailableLiveData.value = sdsControl.IsOnline()

        // Example: offline with isSecure true gives sendAvailable false and isSecure false;
        // offline with isSecure false changes only sendAvailable.
        if (     sdsControl.IsOnline()  == false
             &&  isSecure               == true)
        {
            SecureToggle()
        }
    }

    private fun OnEventOfflineWorkUpdate(
        _offlineWorkUpdate : eEventOfflineUpdate)
    {
        offlineWorkLiveData.value = _offlineWorkUpdate.isOffline
    }

    private fun OnOperationImageSendStateUpdate(
        _imageSendOperationUpdate : eEventOperationImageSendStateUpdate)
    {
        // Events for any other operation id fall through with no effect.
        when (_imageSendOperationUpdate.operationId)
        {
            imageSendOperationId -> {

                // Only S_WAIT_FILE_SEND, S_COMPLETE and S_FAIL change LiveData; other states are
                // ignored.
                when (_imageSendOperationUpdate.state)
                {
                    eOperationImageSend.eState.S_WAIT_FILE_SEND -> {

                        // The file-send id is read from the live operation; if OperationFind
                        // returns null, the encrypting value stays as it was.
                        val imageSendOperation =
                            eCore.Get().SDSControl().OperationFind(imageSendOperationId)

                        if (imageSendOperation != null)
                        {
                            fileTransferEncryptingLiveData.value = imageSendOperation.FileSendOperationId()
                        }
                    }

                    eOperationImageSend.eState.S_COMPLETE -> {

                        completeLiveData.value = true
                    }

                    eOperationImageSend.eState.S_FAIL -> {

                        completeLiveData.value = false
                    }

                    else -> {
                    }
                }
            }
        }
    }

    // endregion OnEvent implementation
}
