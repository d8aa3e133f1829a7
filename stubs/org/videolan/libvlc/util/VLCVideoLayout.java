// Stand-in for libVLC's util.VLCVideoLayout: the frame holding the video surface that the player draws into.
package org.videolan.libvlc.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    private final SurfaceView videoSurface;

    public VLCVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoSurface = new SurfaceView(context);
        addView(videoSurface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public SurfaceView getVideoSurface() {
        return videoSurface;
    }
}
