package com.im.stealthtalk.ui.utils.async_tasks.generic;

/**
 * Receives the result of an eAsyncTask on the UI thread.
 */
public interface eResultListener<eResultType>
{
    void OnResult(eAsyncTask<?, ?, eResultType> task, eResultType result);
}
