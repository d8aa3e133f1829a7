package com.im.stealthtalk.ui.utils.async_tasks.generic;

/**
 * Told that an eAsyncTask was cancelled instead of delivering a result.
 */
public interface eCancelListener
{
    void OnCanceled(eAsyncTask<?, ?, ?> task);
}
