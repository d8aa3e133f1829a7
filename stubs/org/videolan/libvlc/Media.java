// Stand-in for libVLC's Media: a media source by path or Uri; parse() reads its tracks with the platform's MediaMetadataRetriever.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Media {
    public static class Track {
        public static class Type {
            public static final int Audio = 0;
            public static final int Video = 1;
        }

        public final int type;

        Track(int type) { this.type = type; }
    }

    public static class VideoTrack extends Track {
        public final int width;
        public final int height;

        VideoTrack(int width, int height) {
            super(Type.Video);
            this.width = width;
            this.height = height;
        }
    }

    public static class AudioTrack extends Track {
        public final int bitrate;

        AudioTrack(int bitrate) {
            super(Type.Audio);
            this.bitrate = bitrate;
        }
    }

    private final LibVLC libVLC;
    private final Uri uri;
    private final List<Track> tracks = new ArrayList<>();

    public Media(LibVLC libVLC, String path) {
        this(libVLC, Uri.fromFile(new File(path)));
    }

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public Uri getUri() { return uri; }

    /** Reads the video and audio tracks; false when the source can't be opened. */
    public boolean parse() {
        tracks.clear();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(libVLC.getAppContext(), uri);
            // At most one video and one audio track are listed, unlike libVLC, which lists every
            // track; the audio bitrate is the source's average bitrate rather than that track's
            // own.
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                tracks.add(new VideoTrack(intValue(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                        intValue(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            }
            if ("yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO))) {
                tracks.add(new AudioTrack(intValue(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE)));
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static int intValue(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public int getTrackCount() { return tracks.size(); }

    public Track getTrack(int index) { return tracks.get(index); }

    /**
     * Empty in this stub, whereas libVLC's Media.release() frees the native media.
     */
    public void release() {
    }
}
