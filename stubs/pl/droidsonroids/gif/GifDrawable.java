// Stand-in for android-gif-drawable's GifDrawable (its decoder is native): shows a GIF's first frame, decoded by the platform's BitmapFactory.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    /** Throws IOException when the file is missing or can't be decoded. */
    public GifDrawable(String filePath) throws IOException {
        super((Resources) null, decode(filePath));
    }

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    /** Frees the frame; the drawable is not drawn afterwards. */
    public void recycle() {
        getBitmap().recycle();
    }

    /** The frame keeps its pixel size: intrinsic width and height are the GIF's own. */
    private static Bitmap decode(String filePath) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) throw new IOException("Cannot decode GIF " + filePath);
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        return bitmap;
    }
}
