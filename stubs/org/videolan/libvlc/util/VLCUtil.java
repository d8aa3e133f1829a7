// Stand-in for libVLC's util.VLCUtil: a video frame as raw pixels, taken with the platform's MediaMetadataRetriever.
package org.videolan.libvlc.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.videolan.libvlc.LibVLC;

public class VLCUtil {
    /** ARGB_8888 pixels of a frame scaled to width x height, or null when no frame can be read. */
    public static byte[] getThumbnail(LibVLC libVLC, Uri uri, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(libVLC.getAppContext(), uri);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) return null;
            Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true).copy(Bitmap.Config.ARGB_8888, false);
            ByteBuffer buffer = ByteBuffer.allocate(scaled.getByteCount());
            scaled.copyPixelsToBuffer(buffer);
            return buffer.array();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}
