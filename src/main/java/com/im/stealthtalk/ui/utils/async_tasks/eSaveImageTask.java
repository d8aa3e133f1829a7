/*
 * Writes a bitmap as a PNG to the file path of a Uri in the background and reports success as a
 * Boolean. A cancellation before or after compressing, or an I/O failure, deletes the file.
 */
package com.im.stealthtalk.ui.utils.async_tasks;

import android.graphics.Bitmap;
import android.net.Uri;

import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class eSaveImageTask extends eAsyncTask<Void, Void, Boolean>
{
    private final Bitmap bitmap;
    private final Uri destination;

    public eSaveImageTask(Bitmap _bitmap, Uri _destination)
    {
        bitmap = _bitmap;
        destination = _destination;
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // Only the Uri's path is used, so it must name a local file; opening the stream creates or
        // truncates that file before the first cancel check.
        try (OutputStream out = new FileOutputStream(destination.getPath()))
        {
            if (isCancelled())
            {
                TryDeleteFile();
                return false;
            }
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            // A cancellation here still returns true, but a cancelled AsyncTask calls onCancelled
            // instead of onPostExecute, so no result listener sees that value.
            if (isCancelled())
                TryDeleteFile();

            return true;
        }
        catch (IOException ex)
        {
            TryDeleteFile();
            return false;
        }
    }

    /**
     * Deletes only if the file exists; the result of delete is not checked.
     */
    private void TryDeleteFile()
    {
        final File file = new File(destination.getPath());

        if (file.exists())
            file.delete();
    }
}
