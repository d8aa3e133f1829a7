/*
 * Downloads one image on a background thread, then on the main thread scales it to fit a square
 * the size of the avatar dimension and hands it to the listener. The task takes two string
 * arguments: the image URL and the item uid as a decimal number. The uid is sent back in every
 * callback. Any download or decode failure ends in a callback with false and a null bitmap.
 */
package com.im.stealthtalk.ui.utils.url_preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.im.stealthtalk.R;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.eApplication;

import java.io.InputStream;
import java.net.URL;

public class eURLImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
    private eURLImageLoadCompleteListener callback = null;
    private int itemUid = -1;

    public eURLImageDownloadTask( eURLImageLoadCompleteListener callback) {
        this.callback = callback;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Bitmap doInBackground(String... url) {
        String urlDisplay = url[0];
        // The second argument must parse as an int; the parse sits outside the try, so it is not
        // handled by the catch below.
        itemUid = Integer.parseInt(url[1]);
        Bitmap mBitmap = null;
        try {
            InputStream in = new URL(urlDisplay).openStream();
            try {
                mBitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A bad URL, a network error or an unreadable stream is logged and leaves mBitmap
            // null. decodeStream also gives null for data it cannot decode; onPostExecute reports
            // both as failure.
            eLog.INSTANCE.DEBUG(getClass().getSimpleName(), e.getLocalizedMessage());
        }
        return mBitmap;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        if( result != null ) {

            int width = result.getWidth();
            int height = result.getHeight();
            float newWidth = (int) eApplication.Instance().getResources().getDimension(R.dimen.icon_contact_view_call_avatar_dimension);
            float newHeight = newWidth;

            // keep aspect ratio: fit the image inside a square of the avatar dimension
            float scaleWidth = (float) newWidth / width;
            float scaleHeight = (float) newHeight / height;
            // The smaller factor wins, so both sides fit inside the square. Example: a 400x200
            // image with a 96 px target gives 0.24 and 0.48, so 0.24 is used and the result is
            // 96x48.
            float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            Bitmap scaledBitmap  = Bitmap.createBitmap(result, 0, 0, width, height, matrix, false);
            // At scale 1 createBitmap hands back the same bitmap, which the callback still needs.
            if (scaledBitmap != result)
                result.recycle();

            callback.OnURLImageLoadComplete(true, itemUid, scaledBitmap);
            // The scaled bitmap is recycled as soon as the callback returns, so the listener must
            // finish with it or copy it synchronously.
            scaledBitmap.recycle();
        } else
            callback.OnURLImageLoadComplete(false, itemUid, null);
    }
}
