/*
 * Base for the app's AsyncTasks that adds one-shot result and cancel listeners. onPostExecute and
 * onCancelled each clear both listeners and call only their own, so a listener fires at most once.
 * A listener set after the task finished goes through TryHandle, which calls it at once with the
 * stored outcome instead of keeping it. Release drops both listeners without calling them.
 */
package com.im.stealthtalk.ui.utils.async_tasks.generic;

import android.os.AsyncTask;

public abstract class eAsyncTask<eParamsType, eProgressType, eResultType> extends AsyncTask<eParamsType, eProgressType, eResultType>
{
    private eResultListener<eResultType> resultListener = null;
    private eCancelListener cancelListener = null;

    /**
     * Runs on the UI thread after a normal finish; the cancel listener is cleared first because a
     * finished task cannot be cancelled any more.
     */
    @Override
    protected void onPostExecute(eResultType item)
    {
        super.onPostExecute(item);

        cancelListener = null;
        if (resultListener == null) return;

        resultListener.OnResult(this, item);
        resultListener = null;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        resultListener = null;
        if (cancelListener == null) return;

        cancelListener.OnCanceled(this);
        cancelListener = null;
    }

    public void Release()
    {
        cancelListener = null;
        resultListener = null;
    }

    /**
     * The finish listener is stored as both kinds, so it receives exactly one of the two
     * callbacks.
     */
    public void SetFinishListener(eFinishListener<eResultType> listener)
    {
        if (TryHandle(listener, listener)) return;

        cancelListener = listener;
        resultListener = listener;
    }

    public void SetCancelListener(eCancelListener listener)
    {
        if (TryHandle(null, listener)) return;

        cancelListener = listener;
    }

    public void SetResultListener(eResultListener<eResultType> listener)
    {
        if (TryHandle(listener, null)) return;

        resultListener = listener;
    }

    /**
     * Returns false while the task is pending or running, so the caller stores the listener. Once
     * FINISHED, it acts on the task's state: a cancelled task calls only a cancel listener, and
     * any other calls only a result listener with get(), which returns at once because the work is
     * done. A null listener for that state still returns true, so nothing is stored. Exceptions
     * from get or the listener are printed and not rethrown.
     */
    private boolean TryHandle(eResultListener<eResultType> result_listener, eCancelListener cancel_listener)
    {
        if (getStatus() != Status.FINISHED) return false;

        if (isCancelled())
        {
            if (cancel_listener == null) return true;

            cancel_listener.OnCanceled(this);
        }
        else
        {
            if (result_listener == null) return true;

            try
            {
                result_listener.OnResult(this, get());
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }


        return true;
    }
}
