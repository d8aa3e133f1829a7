package com.im.stealthtalk.ui.utils.async_tasks.generic;

/**
 * Receives whichever comes first from an eAsyncTask: its result or its cancellation.
 */
public interface eFinishListener<eResultType> extends eResultListener<eResultType>, eCancelListener
{
}
