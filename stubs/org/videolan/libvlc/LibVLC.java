// Stand-in for libVLC's LibVLC: the player library instance; here it only holds the context the platform media classes need.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    private final Context context;

    public LibVLC(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The options (libVLC command-line flags such as "-vvv") have no meaning for the platform player and are not used. */
    public LibVLC(Context context, List<String> options) {
        this(context);
    }

    public Context getAppContext() {
        return context;
    }

    public void release() {
    }
}
