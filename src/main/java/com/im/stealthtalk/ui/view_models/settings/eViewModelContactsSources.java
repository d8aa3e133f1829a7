/*
 * Loads the list of contact sources in the background and republishes it as live data, and
 * forwards per-source updates to the UI. The constructor starts a loader task at once. Its result
 * listener replaces the live data value. At most one loader is tracked at a time: starting a new
 * one cancels the old one, and clearing the view model cancels whatever is still running. Events
 * with ID 301 turn into a UI-safe event carrying the group ID; all other events go to the base
 * handler.
 */
package com.im.stealthtalk.ui.view_models.settings;

import androidx.lifecycle.LiveData;

import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.events.settings.eEventSettingsContactSourcesUpdate;
import com.im.stealthtalk.ui.recyclerviews.items.contact_sources.eContactsSourceRecyclerItem;
import com.im.stealthtalk.ui.utils.async_tasks.eContactsSourcesLoaderTask;
import com.im.stealthtalk.ui.utils.async_tasks.generic.eResultListener;
import com.im.stealthtalk.ui.view_models.eViewModel;
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData;
import com.im.stealthtalk.ui.view_models.generic.eUiSafeEvent;

import java.util.Collection;

public class eViewModelContactsSources extends eViewModel
{
    // Typed as the loader itself: through a wildcard, execute() would hand doInBackground(Void...) an Object[].
    private eContactsSourcesLoaderTask contactsSourcesLoaderTask = null;
    private final eUiSafeEvent<Long> contactsSourceUpdateUiEvent = new eUiSafeEvent<>();
    /**
     * Starts as null, so observers see null until the first loader result arrives.
     */
    private final eMutableLiveData<Collection<eContactsSourceRecyclerItem>> contactsSourcesLiveData = new eMutableLiveData<>(null);
    /**
     * Kept in a field so the same listener instance is attached to each new loader task.
     */
    private final eResultListener<Collection<eContactsSourceRecyclerItem>> contactsSourcesResultListener = (task, items) -> OnContactsSourcesUpdate(items);

    //========================================================================

    public eViewModelContactsSources()
    {
        // Loading starts as soon as the view model is created; no caller needs to trigger it.
        ContactsSourcesUpdate();
    }

    //-------------------------------------------------------------------------

    public eUiSafeEvent<Long> GetContactsSourceUpdateUiEvent() {return contactsSourceUpdateUiEvent;}
    public LiveData<Collection<eContactsSourceRecyclerItem>> GetContactsSourcesLiveData() { return contactsSourcesLiveData;}

    //========================================================================

    @Override
    public void OnEvent(eEvent event)
    {
        switch (event.ID())
        {
            case 301:
            {
                // This branch does not call super.OnEvent, so the base handler never sees ID 301;
                // every other ID reaches it through default.
                OnContactsSourceUpdated((eEventSettingsContactSourcesUpdate) event.Cast());
                break;
            }

            default:
            {
                super.OnEvent(event);
                break;
            }
        }
    }

    //-------------------------------------------------------------------------

    protected void OnContactsSourceUpdated(eEventSettingsContactSourcesUpdate event)
    {
        contactsSourceUpdateUiEvent.SendEventOrUpdate(event.getGroupId(), contactsSourcesLiveData);
    }

    //========================================================================

    @Override
    protected void onCleared()
    {
        super.onCleared();

        // Stops a loader that may still be running, so no result is delivered after the view model
        // is gone.
        ContactsSourcesUpdateCancel();
    }

    //-------------------------------------------------------------------------

    private void ContactsSourcesUpdateCancel()
    {
        if(contactsSourcesLoaderTask != null)
        {
            // Release is called on the task before cancel(true), which asks AsyncTask to interrupt
            // the background thread.
            contactsSourcesLoaderTask.Release();
            contactsSourcesLoaderTask.cancel(true);
            // Nulling the field makes a second cancel call a no-op.
            contactsSourcesLoaderTask = null;
        }
    }

    //-------------------------------------------------------------------------

    private void ContactsSourcesUpdate()
    {
        // Cancels any earlier loader first, so only the newest task's result is tracked.
        ContactsSourcesUpdateCancel();
        contactsSourcesLoaderTask = new eContactsSourcesLoaderTask();
        contactsSourcesLoaderTask.SetResultListener(contactsSourcesResultListener);
        contactsSourcesLoaderTask.execute();
    }

    //-------------------------------------------------------------------------

    private void OnContactsSourcesUpdate(Collection<eContactsSourceRecyclerItem> items)
    {
        // setValue, unlike postValue, must be called on the main thread, and it replaces the whole
        // collection at once.
        contactsSourcesLiveData.setValue(items);
    }
}
