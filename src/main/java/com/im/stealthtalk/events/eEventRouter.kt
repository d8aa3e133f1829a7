/*
 * Process-wide event hub: Register and Unregister queue listener changes, and Send applies them
 * before delivering the event to each listener in list order. An AtomicBoolean serves as a
 * try-lock. A call that finds it held, such as one made by a listener from inside OnEvent, is
 * retried later by posting to the UI thread rather than blocking.
 */
package com.im.stealthtalk.events

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.ui.utils.eUtilsUiThread
import java.util.concurrent.atomic.AtomicBoolean

object eEventRouter {

    // PROPERTIES --------------------------------------------------------------------------------
    private val listeners: MutableList<eEventListener> = mutableListOf();
    /**
     * Pending changes, applied only at the start of the next Send.
     */
    private val listenersToAdd: MutableList<eEventListener> = mutableListOf();
    private val listenersToRemove: MutableList<eEventListener> = mutableListOf();

    private val lock: AtomicBoolean = AtomicBoolean(false);

    // PUBLIC -------------------------------------------------------------------------------------
    @JvmStatic
    fun Register(_listener: eEventListener) {
        if (lock.compareAndSet(false, true)) {
            listenersToAdd.add(_listener);
            lock.set(false);
        }
        else {
            eLog.DEBUG("eEventRouter", "[Register] by post");
            eUtilsUiThread.Post {
                Register(_listener);
            }
        }
    }

    @JvmStatic
    fun Unregister(_listener: eEventListener) {
        if (lock.compareAndSet(false, true)) {
            // Cancelling a pending add means Register then Unregister before a Send leaves the
            // listener unsubscribed.
            listenersToAdd.remove(_listener);
            listenersToRemove.add(_listener);
            lock.set(false);
        }
        else {
            eLog.DEBUG("eEventRouter", "[Unregister] by post");
            eUtilsUiThread.Post {
                Unregister(_listener);
            }
        }
    }

    @JvmStatic
    fun Send(_event: eEvent) {
        if (lock.compareAndSet(false, true)) {
            // Removals run before additions, so Unregister then Register between sends keeps the
            // listener.
            listeners.removeAll(listenersToRemove);
            listeners.addAll(listenersToAdd);

            listenersToRemove.clear();
            listenersToAdd.clear();

            listeners.forEach {
                it.OnEvent(_event);
            }

            lock.set(false);
        }
        else {
            eLog.DEBUG("eEventRouter", "[Send] by post");
            eUtilsUiThread.Post {
                Send(_event);
            }
        }
    }
}
