/*
 * Delivers one-shot events to one observer, but only while the observer's lifecycle owner is
 * STARTED or RESUMED. When no observer is active, SendEvent keeps one pending event. That event is
 * replayed when the owner becomes active or when a new observer is set. The OrUpdate and OrSet
 * variants drop any pending event and fall back to a LiveData instead. The inner wrapper registers
 * with the owner's lifecycle and detaches itself when the owner is destroyed.
 */
package com.im.stealthtalk.ui.view_models.generic;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

public class eUiSafeEvent<eEventType> {

    private eLifecycleWrapper lifecycleWrapper = null;

    public void SetObserver( LifecycleOwner owner, eUiEventObserver<eEventType> observer ) {
        // The old wrapper is detached from its lifecycle first, so events only reach the newest
        // observer.
        RemoveObserver();
        lifecycleWrapper = new eLifecycleWrapper( owner, observer );
        // If the new owner is not yet started, the event stays pending and onStateChanged delivers
        // it later.
        if( hasPending ) {
            SendEvent( pendingEvent );
        }
    }

    private void RemoveObserver() {
        if( lifecycleWrapper == null )
            return;

        lifecycleWrapper.ReleaseLifecycle();
        lifecycleWrapper = null;
    }

    public boolean SendEventUnsafe() {
        return SendEventUnsafe( null );
    }

    /**
     * Unlike SendEvent, this clears any pending event and drops data when no observer is active.
     */
    private boolean SendEventUnsafe( eEventType data ) {
        hasPending = false;
        pendingEvent = null;

        if( lifecycleWrapper != null && lifecycleWrapper.IsActive() ) {
            lifecycleWrapper.observer.OnEvent( data );
            return true;
        }

        return false;
    }

    public boolean SendEvent() {
        return SendEvent( null );
    }

    public boolean SendEvent( eEventType data ) {


        if( lifecycleWrapper != null && lifecycleWrapper.IsActive() ) {
            hasPending = false;
            pendingEvent = null;

            lifecycleWrapper.observer.OnEvent( data );
            return true;
        }

        // no active observer yet: keep the event until the lifecycle becomes active
        pendingEvent = data;
        hasPending = true;
        return false;
    }

    public boolean SendEventOrUpdate( eMutableLiveData<?> liveData ) {
        return SendEventOrUpdate( null, liveData );
    }

    public boolean SendEventOrUpdate( eEventType data, eMutableLiveData<?> liveData ) {

        hasPending = false;
        pendingEvent = null;

        if( lifecycleWrapper != null && lifecycleWrapper.IsActive() ) {
            lifecycleWrapper.observer.OnEvent( data );
            return true;
        } else
            liveData.Update();

        return false;
    }

    public boolean SendEventOrSet( MutableLiveData<eEventType> liveData ) {
        return SendEventOrSet( null, liveData );
    }

    public boolean SendEventOrSet( eEventType data, MutableLiveData<eEventType> liveData ) {

        hasPending = false;
        pendingEvent = null;

        if( lifecycleWrapper != null && lifecycleWrapper.IsActive() ) {
            lifecycleWrapper.observer.OnEvent( data );
            return true;
        } else
            liveData.setValue(data);

        return false;
    }

    private eEventType pendingEvent = null;
    private boolean hasPending = false;

    private class eLifecycleWrapper implements LifecycleEventObserver {

        private final LifecycleOwner owner;
        private final eUiEventObserver<eEventType> observer;

        private eLifecycleWrapper( LifecycleOwner owner, eUiEventObserver<eEventType> observer ) {
            this.owner = owner;
            this.observer = observer;

            // addObserver brings the new observer up to the current state, which can call
            // onStateChanged during construction and deliver a pending event there.
            if( !IsDestroyed() )
                this.owner.getLifecycle().addObserver(this);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event lifecycleEvent) {
            if( IsActive() ) {
                if (hasPending) {
                    // Pending state is cleared before calling out, so a send made inside OnEvent
                    // is not wiped.
                    eEventType pEvent = pendingEvent;
                    hasPending = false;
                    pendingEvent = null;

                    observer.OnEvent( pEvent );
                }
            } else if( IsDestroyed() ) {
                ReleaseLifecycle();
                // Also clears the outer reference, so later SendEvent calls queue instead of
                // delivering.
                RemoveObserver();
            }
        }

        private boolean IsActive() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
        }

        private boolean IsDestroyed() {
            return owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED;
        }

        private void ReleaseLifecycle() {
            owner.getLifecycle().removeObserver( this );
        }

    }

}
