package com.im.stealthtalk.ui.utils

import android.os.Handler
import android.os.Looper

import com.im.stealthtalk.eCore
import com.im.stealthtalk.events.eEvent
import com.im.stealthtalk.events.eEventListener
import com.im.stealthtalk.events.eEventRouter

/**
 * Posts work to the main thread. Init must run once, from Application.onCreate, before any post.
 */
object eUtilsUiThread {

    private lateinit var handler: Handler

    /**
     * Runnables waiting for the core context to reach the working state, in posting order.
     */
    private val contextWaiters: MutableList<Runnable> = mutableListOf()

    /**
     * Registered with the router on the first wait and kept: each event re-checks the context
     * state while something is waiting.
     */
    private var contextListener: eEventListener? = null

    @JvmStatic
    fun Init() {
        handler = Handler(Looper.getMainLooper())
    }

    @JvmStatic
    fun Post(_runnable: Runnable) {
        handler.post(_runnable)
    }

    @JvmStatic
    fun PostDelayed(_runnable: Runnable, _delayMs: Long) {
        handler.postDelayed(_runnable, _delayMs)
    }

    @JvmStatic
    fun RemoveCallback(_runnable: Runnable) {
        handler.removeCallbacks(_runnable)
        synchronized(contextWaiters) {
            contextWaiters.remove(_runnable)
        }
    }

    /**
     * Posts at once when the core is initialized and its context can work; otherwise the runnable
     * waits and is posted after the router event that finds the context working.
     */
    @JvmStatic
    fun PostWhenContextCanWork(_runnable: Runnable) {
        if (IsContextCanWork()) {
            Post(_runnable)
            return
        }

        synchronized(contextWaiters) {
            contextWaiters.add(_runnable)
        }

        if (contextListener == null) {
            val listener = object : eEventListener {
                override fun OnEvent(_event: eEvent) {
                    ContextWaitersPost()
                }
            }
            contextListener = listener
            eEventRouter.Register(listener)
        }

        // Covers a context that started working between the check above and the registration.
        Post { ContextWaitersPost() }
    }

    private fun ContextWaitersPost() {
        val ready: List<Runnable>
        synchronized(contextWaiters) {
            if (contextWaiters.isEmpty() || !IsContextCanWork()) return
            ready = contextWaiters.toList()
            contextWaiters.clear()
        }
        ready.forEach { Post(it) }
    }

    private fun IsContextCanWork(): Boolean =
        eCore.IsInitialized() && eCore.Get().LobbyControl().IsContextCanWork()
}
