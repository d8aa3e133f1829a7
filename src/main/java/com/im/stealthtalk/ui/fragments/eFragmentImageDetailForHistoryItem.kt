/*
 * Shows a full-screen preview of one chat-history image, looked up by the session and item ids
 * passed in its arguments. The view model delivers the picture either as raw bytes or as a file
 * path. Each route decides between GIF playback and a decoded bitmap, then swaps the progress bar
 * for the content. The arguments are read and the preview hidden before the observers and Init
 * run, so the spinner shows until the first usable picture arrives.
 */
package com.im.stealthtalk.ui.fragments

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import com.im.stealthtalk.R
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.custom_elements.thumbnail.eThumbnailViewPreview
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.utils.extentions.eExtensionsInt.INVALID_ID
import com.im.stealthtalk.ui.view_models.eViewModelFragmentImageDetailForHistoryItem

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class eFragmentImageDetailForHistoryItem : eFragment<Any, eViewModelFragmentImageDetailForHistoryItem>(viewModelClass = eViewModelFragmentImageDetailForHistoryItem::class.java) {

    /**
     * Bound in onCreateView; it is null before that, or if the layout has no view with that id.
     */
    var thumbnailView: eThumbnailViewPreview? = null

    /**
     * Both ids stay INVALID_ID when the arguments or their keys are missing, and they are passed
     * to Init unchanged.
     */
    private var uidTRI: Int = Int.INVALID_ID
    private var itemUid: Int = Int.INVALID_ID

    private var progressbarView: View? = null
    private var contentView: View? = null

    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View{
        val view: View = _inflater.inflate(R.layout.image_detail, _container, false)
        contentView = view.findViewById(R.id.image_detail_content)
        thumbnailView = view.findViewById(R.id.image_detail_thumbnail)
        progressbarView = view.findViewById(R.id.image_detail_progressbar)

        // The empty placeholder is hidden at once, so while no picture has arrived only the
        // progress bar is visible.
        val emptyView: View? = view.findViewById(R.id.image_detail_empty_view)
        emptyView?.visibility = View.GONE

        return view
    }

    override fun onViewCreated(_rootView: View, _savedInstanceState: Bundle?){
        super.onViewCreated(_rootView, _savedInstanceState)

        arguments?.apply {
            uidTRI = getInt("bundle_extra_uid_tri", Int.INVALID_ID)
            itemUid = getInt("bundle_extra_uid", Int.INVALID_ID)
        }

        // Starts in the loading state: content gone, progress bar shown.
        PreviewEnabled(_on = false)

        GetViewModel().apply {
            ObserveRawData(viewLifecycleOwner)      { data -> OnRawDataAvailable(_data = data) }
            ObserveFilePath(viewLifecycleOwner)     { path -> OnFilePathAvailable(_path = path) }

            // Called only after both observers are attached, using the ids just read from the
            // arguments.
            Init(_sessionUid = uidTRI, _chatItemUid = itemUid)
        }
    }

    private fun OnRawDataAvailable(_data: ByteArray?){
        eLog.DEBUG("eFragmentImageDetailForHistoryItem", "[OnRawDataAvailable]")
        _data?.apply {
            // GIF data is recognized by its leading "GIF" signature
            if(String(this, Charsets.ISO_8859_1).startsWith("gif", true)){
                eLog.DEBUG("eFragmentImageDetailForHistoryItem", "[OnRawDataAvailable] gif")
                PreviewEnabled(_on = true)
                thumbnailView?.GifViewUpdate(bytes = this)
            }else{
                // decodeByteArray returns null for data it cannot decode; the preview then stays
                // off and the progress bar keeps showing.
                BitmapFactory.decodeByteArray(this, 0, this.size)?.apply {
                    eLog.DEBUG("eFragmentImageDetailForHistoryItem", "[OnRawDataAvailable] image")
                    PreviewEnabled(_on = true)
                    thumbnailView?.SetThumbnailBitmap(bitmap = this)
                }
            }
        }
    }

    private fun OnFilePathAvailable(_path: String?){
        _path?.apply{
            val file: File = File(this)

            // A path to a missing file is dropped without a message, leaving the loading state in
            // place.
            if(!file.exists()){
                return
            }

            val uri: Uri = Uri.fromFile(file)

            if(eUtilsFile.IsGif(_fileUri = uri)){
                eLog.DEBUG("eFragmentImageDetailForHistoryItem", "[OnFilePathAvailable] gif")
                PreviewEnabled(_on = true)
                thumbnailView?.GifViewUpdateByUri(uri = uri)
            }else{
                // Decoding runs on the IO dispatcher and only the view updates go back to Main;
                // the job belongs to the fragment's lifecycleScope, so it is cancelled when the
                // fragment is destroyed.
                lifecycleScope.launch(Dispatchers.IO) {
                    // this@apply names the nearest enclosing apply: here it is the path string,
                    // and inside the next block it is the decoded bitmap.
                    BitmapFactory.decodeFile(this@apply)?.apply {
                        withContext(Dispatchers.Main) {
                            PreviewEnabled(_on = true)
                            thumbnailView?.SetThumbnailBitmap(bitmap = this@apply)
                        }
                    }
                }
            }
        }
    }

    /**
     * Content and progress bar are always opposite: true shows the picture and hides the spinner,
     * false does the reverse.
     */
    internal fun PreviewEnabled(_on: Boolean){
        eLog.DEBUG("eFragmentImageDetailForHistoryItem", "[PreviewEnabled] _on/$_on")
        contentView?.visibility = if(_on) View.VISIBLE else View.GONE
        progressbarView?.visibility = if(_on) View.GONE else View.VISIBLE
    }

    companion object {

        /**
         * The keys written here must match the ones read in onViewCreated.
         */
        @JvmStatic
        fun NewInstance(_uidTRI: Int, _uid: Int): eFragmentImageDetailForHistoryItem =
            eFragmentImageDetailForHistoryItem().apply { arguments = bundleOf(
                "bundle_extra_uid_tri" to _uidTRI,
                "bundle_extra_uid" to _uid
            ) }

    }

}
