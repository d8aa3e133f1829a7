/*
 * View model that turns event 1305 into a LiveData signal with no payload, so observers of the
 * chat pager can resync. Every other event ID goes to the base class.
 */
package com.im.stealthtalk.ui.view_models.chat;

import androidx.lifecycle.LiveData;

import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.ui.view_models.eViewModel;
import com.im.stealthtalk.ui.view_models.generic.eMutableLiveData;

public class eViewModelChatPager extends eViewModel {

    private eMutableLiveData<Void> syncUiEvent = new eMutableLiveData<>( null );

    public LiveData<Void> GetSyncLiveData() {
        return syncUiEvent;
    }



    @Override
    public void OnEvent(eEvent event) {

        switch (event.ID())
        {

            case 1305:
            {
                OnSyncChatQueue();
            }
            break;

            default:
                super.OnEvent(event);
                break;
        }
    }


    protected void OnSyncChatQueue() {

        // A Void payload can only be null; the emission itself is the signal.
        syncUiEvent.setValue(null);
    }

}
