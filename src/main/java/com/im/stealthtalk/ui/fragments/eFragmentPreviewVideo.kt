/*
 * Plays one video, given as a URI in the fragment arguments, through LibVLC, with a play/pause
 * button, a seek bar that works in percent and elapsed/total time labels. onCreateView reads the
 * arguments, binds the views, builds the player and wires the listeners. onStart loads the media
 * and may start playback once; onPause pauses, onStop stops and detaches the views, and onDestroy
 * releases the player and the library. isPlaying and isPaused are shared by the button, the seek
 * bar, the lifecycle callbacks and the player's event listener, which updates them and the
 * controls as playback events arrive. A failure at any step hides the controls and shows a "not
 * available" text instead.
 */
package com.im.stealthtalk.ui.fragments

import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView

import androidx.core.view.children

import com.im.stealthtalk.R
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.activities.eActivity
import com.im.stealthtalk.ui.utils.eUtilsFile
import com.im.stealthtalk.ui.view_models.eViewModel

import java.util.concurrent.TimeUnit

import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.util.VLCVideoLayout

class eFragmentPreviewVideo : eFragment<Any, eViewModel>(null, eViewModel::class.java) {

    companion object {
        /**
         * Packs the URI and the autostart flag under the keys that onCreateView reads back.
         */
        fun NewInstance(_videoUri: Uri, autoStart: Boolean): eFragmentPreviewVideo {
            return eFragmentPreviewVideo().apply {
                arguments = Bundle().apply {
                    putParcelable("bundle_extra_uri", _videoUri)
                    putBoolean("auto_start_video", autoStart)
                }
            }
        }
    }

    private var videoUri: Uri? = null
    /**
     * Holds -1 until the first TimeChanged event copies the player's length in; an unknown length
     * of -1 is then stored as 1.
     */
    private var videoDuration: Long = -1L
    /**
     * Both flags false means stopped, either never started or reset after the end. isPaused true
     * means paused with the views still attached.
     */
    private var isPlaying: Boolean = false
    private var isPaused: Boolean = false
    private var isAutoStart: Boolean = false

    /**
     * The library instance the player is built from; the two are created together and released
     * together.
     */
    private var libVLC: LibVLC? = null
    private var mediaPlayer: MediaPlayer? = null

    private var videoPreview: VLCVideoLayout? = null
    private var previewContainer: FrameLayout? = null
    private var playButton: ImageButton? = null
    private var progressBar: SeekBar? = null
    private var currentTime: TextView? = null
    private var allTime: TextView? = null
    private var emptyView: TextView? = null

    /////////////////////////////////////////////////////////////////
    //  Lifecycle
    /////////////////////////////////////////////////////////////////

    override fun onCreateView(_inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            videoUri = getParcelable("bundle_extra_uri")
            isAutoStart = getBoolean("auto_start_video", false)
        }
        // Without a URI no view or player is built; the later lifecycle calls then find
        // mediaPlayer null and do nothing.
        if (videoUri == null) {
            return null
        }
        eLog.DEBUG("eFragmentPreviewVideo","[onCreateView] uri/$videoUri")

        var view = _inflater.inflate(R.layout.fragment_preview_video, container, false)
        videoPreview = view.findViewById(R.id.fragment_preview_video_layout)
        previewContainer = view.findViewById(R.id.fragment_preview_video_container)
        playButton = view.findViewById(R.id.fragment_preview_video_play_button)
        progressBar = view.findViewById(R.id.fragment_preview_video_progress_bar)
        currentTime = view.findViewById(R.id.fragment_preview_video_current_time)
        allTime = view.findViewById(R.id.fragment_preview_video_all_time)
        emptyView = view.findViewById(R.id.fragment_preview_video_preview_not_available)

        // Must run before onStart, whose MediaSetUp builds the Media from libVLC.
        MediaPlayerCreate()
        progressBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                eLog.DEBUG("eFragmentPreviewVideo","[onProgressChanged] progress/$progress, fromUser/$fromUser")
                // While stopped, the bar snaps back to 0, so dragging it before playback has no
                // effect.
                if ((isPlaying == false) && (isPaused == false)) {
                    p0?.progress = 0
                } else {
                    if (fromUser) {
                        // Only user drags seek. Updates made from TimeChanged arrive with fromUser
                        // false, so they don't loop back into the player. Example: a duration of
                        // 90000 ms at progress 25 seeks to 22500 ms.
                        mediaPlayer?.time = ((videoDuration * progress) / 100)
                    }
                }
            }
            override fun onStartTrackingTouch(p0: SeekBar?) { }
            override fun onStopTrackingTouch(p0: SeekBar?) { }
        })
        playButton?.setOnClickListener() { view ->
            eLog.DEBUG("eFragmentPreviewVideo","[onCreateView] isPlaying/$isPlaying")
            // Toggles playback. The flags are set here right away and set again by the
            // Playing/Paused events, which also swap the button icon.
            if (isPlaying == false) {
                try {
                    MediaStart()
                    isPlaying = true
                    isPaused = false
                } catch (e: Exception) {
                    eLog.ERROR("eFragmentPreviewVideo","[MediaStart] failed - ${e.localizedMessage}")
                    UiSceneNoPreview()
                }
            } else {
                try {
                    mediaPlayer?.pause()
                    isPlaying = false
                    isPaused = true
                } catch (e: Exception) {
                    eLog.ERROR("eFragmentPreviewVideo","[pause] failed - ${e.localizedMessage}")
                    UiSceneNoPreview()
                }
            }
        }
        return view
    }
    override fun onDestroy() {
        super.onDestroy()
        try {
            // The player is released before the LibVLC instance it was created from.
            mediaPlayer?.release()
            libVLC?.release()
        } catch (e: Exception) {
            eLog.ERROR("eFragmentPreviewVideo","[onDestroy] failed - ${e.localizedMessage}")
        }
    }
    override fun onStart() {
        super.onStart()
        eLog.DEBUG("eFragmentPreviewVideo","[onStart] uri/${videoUri?.path}")
        try {
            // The media is reloaded on every start because onStop stopped the player and detached
            // its views.
            MediaSetUp()
            // Cleared so that the next MediaStart attaches the views again, since onStop detached
            // them.
            isPaused = false
            if (isAutoStart == true) {
                // Autostart happens only once per instance; coming back from the background does
                // not restart playback.
                isAutoStart = false
                MediaStart()
                isPlaying = true
                isPaused = false
            }
        } catch (e: Exception) {
            eLog.ERROR("eFragmentPreviewVideo","[onStart] failed - ${e.localizedMessage}")
            UiSceneNoPreview()
        }
    }
    override fun onPause() {
        super.onPause()
        eLog.DEBUG("eFragmentPreviewVideo","[onPause]")
        if (isPlaying == true) {
            try {
                mediaPlayer?.pause()
                isPlaying = false
                isPaused = true
            } catch (e: Exception) {
                eLog.ERROR("eFragmentPreviewVideo","[pause] failed - ${e.localizedMessage}")
                UiSceneNoPreview()
            }
        }
    }
    override fun onStop() {
        super.onStop()
        eLog.DEBUG("eFragmentPreviewVideo","[onStop] uri/${videoUri?.path}")
        // Stops and detaches; onStart sets the media again before any new playback.
        MediaStop()
    }

    /////////////////////////////////////////////////////////////////
    //  MediaPlayer
    /////////////////////////////////////////////////////////////////

    private fun MediaPlayerCreate() {
        (requireContext() as eActivity<*>).volumeControlStream = AudioManager.STREAM_MUSIC
        try {
            // Releases any earlier player and library before building new ones.
            mediaPlayer?.release()
            libVLC?.release()
            // "-vvv" is the verbose logging option of VLC.
            libVLC = LibVLC(context, arrayListOf<String>("-vvv"))
            mediaPlayer = MediaPlayer(libVLC)
            mediaPlayer?.setEventListener() { event ->
                when(event.type) {
                    MediaPlayer.Event.Playing-> {
                        eLog.DEBUG("eFragmentPreviewVideo","[SetUpMediaPlayer] Playing")
                        videoPreview?.apply {
                            // Rescales the video children to the layout's current size each time
                            // playback begins.
                            ScaleFactorUpdate(width, height)
                        }
                        isPlaying = true
                        isPaused = false
                        playButton?.setImageResource(R.drawable.ic_pause_button)
                    }
                    MediaPlayer.Event.Paused-> {
                        eLog.DEBUG("eFragmentPreviewVideo","[SetUpMediaPlayer] Paused")
                        isPlaying = false
                        isPaused = true
                        playButton?.setImageResource(R.drawable.ic_play_button)
                    }
                    // At the end, the player goes back to the stopped state. Stopping and
                    // reloading the media lets the next play start from the beginning, and because
                    // isPaused is false the views are attached again.
                    MediaPlayer.Event.EndReached -> {
                        eLog.DEBUG("eFragmentPreviewVideo","[SetUpMediaPlayer] EndReached")
                        isPlaying = false
                        isPaused = false
                        playButton?.setImageResource(R.drawable.ic_play_button)
                        MediaStop()
                        MediaSetUp()
                        currentTime?.text = GetConvertedTime(0)
                        allTime?.text = GetConvertedTime(videoDuration)
                        progressBar?.progress = 0
                    }
                    MediaPlayer.Event.TimeChanged -> {
                        eLog.DEBUG("eFragmentPreviewVideo","[SetUpMediaPlayer] TimeChanged/${mediaPlayer!!.time}, length/${mediaPlayer!!.length}")
                        // The total time label is refreshed only when the reported length differs
                        // from the stored one, or is still unknown.
                        if ((videoDuration != mediaPlayer!!.length) || (videoDuration == -1L)) {
                            videoDuration = mediaPlayer!!.length
                            if (videoDuration == -1L) {
                                videoDuration = 1L
                            }
                            allTime?.text = GetConvertedTime(videoDuration)
                        }
                        currentTime?.text = GetConvertedTime(mediaPlayer!!.time)
                        // The progress is a percent of the duration. Example: 45000 ms into a
                        // 90000 ms video gives 50.
                        progressBar?.progress = (((mediaPlayer!!.time * 100) / videoDuration).toInt())
                    }
                    MediaPlayer.Event.Vout -> {
                        eLog.DEBUG("eFragmentPreviewVideo","[SetUpMediaPlayer] Vout w/${videoPreview!!.width}, h/${videoPreview!!.height}")
                        // Matches the video output window to the layout's current pixel size.
                        mediaPlayer?.vlcVout?.setWindowSize(videoPreview!!.width, videoPreview!!.height)
                    }

                    else -> {
                        eLog.DEBUG("eFragmentPreviewVideo","[SetUpMediaPlayer] ${event.type}")
                    }
                }
            }
        } catch (e: Exception) {
            eLog.ERROR("eFragmentPreviewVideo","[MediaPlayerCreate] ${e.localizedMessage}")
            UiSceneNoPreview()
        }
    }

    /**
     * Fallback scene: hides the player and every control and shows only the text set in
     * OnLocalizationUpdated.
     */
    private fun UiSceneNoPreview() {
        videoPreview?.visibility = View.GONE
        previewContainer?.visibility = View.GONE
        playButton?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        currentTime?.visibility = View.GONE
        allTime?.visibility = View.GONE
        emptyView?.visibility = View.VISIBLE
    }

    private fun MediaSetUp() {
        if (videoUri != null) {
            eLog.DEBUG("eFragmentPreviewVideo","[MediaSetUp]")
            // Media is built from the file path that eUtilsFile resolves from the URI, not from
            // the URI itself.
            val media = Media(libVLC, eUtilsFile.FilePathFromUri(videoUri!!, requireContext()))
            mediaPlayer?.media = media
            // The local reference is released after the media is handed to the player, which keeps
            // the media it was given.
            media.release()
        }
    }
    private fun MediaStart() {
        eLog.DEBUG("eFragmentPreviewVideo","[MediaStart] isPaused/$isPaused")
        mediaPlayer?.apply {
            // Views are attached only on a fresh start. After a pause they are still attached, so
            // resuming only calls play.
            if (isPaused == false) {
                attachViews(videoPreview!!, null, true, false)
            }
            play()
        }
    }
    /**
     * Failures are only logged here; this runs from onStop and at the end of playback, where no
     * fallback scene is shown.
     */
    private fun MediaStop() {
        eLog.DEBUG("eFragmentPreviewVideo","[MediaStop] ")
        try {
            mediaPlayer?.apply {
                stop()
                detachViews()
            }
        } catch (e: Exception) {
            eLog.ERROR("eFragmentPreviewVideo","[MediaStop] failed - ${e.localizedMessage}")
        }
    }

    /**
     * Formats as mm:ss; whole hours are dropped. Example: 3725000 ms gives 62 minutes minus 60 =
     * 02 and 3725 seconds minus 3720 = 05, so "02:05".
     */
    private fun GetConvertedTime(milliseconds: Long): String {
        return String.format("%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(milliseconds)),
            TimeUnit.MILLISECONDS.toSeconds(milliseconds) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)))
    }

    // Scales each child of the video layout so its larger side fits the given size
    private fun ScaleFactorUpdate(w: Int, h: Int) {
        eLog.DEBUG("eFragmentPreviewVideo", "[ScaleFactorUpdate] w/$w, h/$h")
        // Skipped until the layout has a measured size, as on a Playing event before layout.
        if ((w > 0) && (h > 0)) {
            videoPreview?.children?.forEach { child: View ->
                var max = w.toFloat()
                var measure = child.measuredWidth
                // Fits by the child's larger measured side. Example: a 540x960 child in a layout
                // 1920 high gets a scale of 1920/960 = 2.0 on both axes.
                if (child.measuredHeight > child.measuredWidth) {
                    max = h.toFloat()
                    measure = child.measuredHeight
                }
                val scale: Float = max / measure
                child.scaleX = scale
                child.scaleY = scale
            }
        }
    }

    override fun OnLocalizationUpdated() {
        super.OnLocalizationUpdated()
        // Sets the fallback text from the localization control, so it follows language changes.
        emptyView?.text = eLocalizationControl.Get("preview_not_available")
    }
}
