// Stand-in for libVLC's MediaPlayer: plays a Media with the platform's android.media.MediaPlayer into a VLCVideoLayout and reports libVLC-style events.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int EndReached = 4;
        public static final int EncounteredError = 5;
        public static final int TimeChanged = 6;
        public static final int Vout = 7;

        public final int type;

        Event(int type) { this.type = type; }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    /** The video output: setWindowSize fits the video surface, at the video's aspect ratio, into the given size. */
    public interface VLCVout {
        /**
         * libVLC's VLCVout also has view and callback methods, which this stub leaves out; here
         * setWindowSize does nothing until media is prepared and a surface is attached.
         */
        void setWindowSize(int width, int height);
    }

    private final LibVLC libVLC;
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VLCVout vout = this::fitSurface;
    private EventListener listener;
    private Media media;
    private boolean prepared;
    private SurfaceView surface;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            player.setDisplay(holder);
            emit(Event.Vout);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            player.setDisplay(null);
        }
    };

    /**
     * TimeChanged goes out every 250 ms while playing, whether or not the position moved, where
     * libVLC sends it when the playback time changes.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onEvent(new Event(Event.TimeChanged));
            handler.postDelayed(this, 250);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
        this.libVLC = libVLC;
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(ticker);
            emit(Event.EndReached);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(ticker);
            emit(Event.EncounteredError);
            return true;
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> emit(Event.Vout));
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public Media getMedia() { return media; }

    /** Opens the media and prepares it for play(). */
    public void setMedia(Media media) throws IOException {
        // libVLC's setMedia throws no IOException; this stub opens and prepares the source
        // synchronously and throws when it cannot.
        this.media = media;
        prepared = false;
        player.reset();
        player.setDataSource(libVLC.getAppContext(), media.getUri());
        player.prepare();
        prepared = true;
    }

    public VLCVout getVLCVout() { return vout; }

    /** Shows the video in the layout's surface; the displayManager, subtitle and texture options are not used. */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean enableSubtitles, boolean useTextureView) {
        detachViews();
        surface = layout.getVideoSurface();
        SurfaceHolder holder = surface.getHolder();
        holder.addCallback(surfaceCallback);
        if (holder.getSurface() != null && holder.getSurface().isValid()) surfaceCallback.surfaceCreated(holder);
    }

    public void detachViews() {
        if (surface == null) return;
        surface.getHolder().removeCallback(surfaceCallback);
        player.setDisplay(null);
        surface = null;
    }

    private void fitSurface(int width, int height) {
        int videoWidth = prepared ? player.getVideoWidth() : 0;
        int videoHeight = prepared ? player.getVideoHeight() : 0;
        if (surface == null || videoWidth <= 0 || videoHeight <= 0 || width <= 0 || height <= 0) return;
        float scale = Math.min((float) width / videoWidth, (float) height / videoHeight);
        surface.setLayoutParams(new FrameLayout.LayoutParams(Math.round(videoWidth * scale), Math.round(videoHeight * scale), Gravity.CENTER));
    }

    public void play() {
        player.start();
        emit(Event.Playing);
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pause() {
        player.pause();
        handler.removeCallbacks(ticker);
        emit(Event.Paused);
    }

    public void stop() {
        handler.removeCallbacks(ticker);
        if (prepared) player.stop();
        prepared = false;
        emit(Event.Stopped);
    }

    /** Position in ms, -1 with no prepared media. */
    public long getTime() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void setTime(long time) {
        if (prepared) player.seekTo((int) time);
    }

    /** Length in ms, -1 when unknown. */
    public long getLength() {
        return prepared ? player.getDuration() : -1;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        detachViews();
        prepared = false;
        player.release();
    }

    /** Events reach the listener on the main thread after the call that caused them, as libVLC's do. */
    private void emit(int type) {
        handler.post(() -> {
            if (listener != null) listener.onEvent(new Event(type));
        });
    }
}
