/*
 * Produces a circular bitmap from a source image on the AsyncTask background thread and hands it
 * back on the main thread to a listener. The listener is held only through a weak reference, so
 * the task does not keep it alive; if it has been collected, or the task was cancelled, the result
 * is dropped silently.
 */
package com.im.stealthtalk.ui.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.im.stealthtalk.ui.utils.eUtilsPicture;

import java.lang.ref.WeakReference;

public class eRoundedBitmapTask extends AsyncTask<Integer, Void, Bitmap>
{
    public interface eRoundedBitmapTaskListener
    {
        void OnRoundedBitmapTaskComplete(eRoundedBitmapTask task, Bitmap bitmap);
    }

    /*Private members*/
    private WeakReference<eRoundedBitmapTaskListener> listener = null;
    private Bitmap original;
    private int size;

    /********************************************************
     *          Constructors/deconstructors
     *******************************************************/
    public eRoundedBitmapTask(Bitmap original, int size, eRoundedBitmapTaskListener listener)
    {
        this.original = original;
        this.size = size;
        this.listener = new WeakReference<>(listener);
    }

    /********************************************************
     *                  Private methods
     *******************************************************/
    @Override
    protected Bitmap doInBackground(Integer... _params)
    {
        // The varargs are ignored; the source bitmap and target size come from the constructor.
        return eUtilsPicture.CircleBitmap(original, size);
    }

    @Override
    protected void onPostExecute(Bitmap _result)
    {
        if(isCancelled()) return;

        eRoundedBitmapTaskListener listener = this.listener.get();
        if(listener == null) return;
        listener.OnRoundedBitmapTaskComplete(this, _result);
    }
}
