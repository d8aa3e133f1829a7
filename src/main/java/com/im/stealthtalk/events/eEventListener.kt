package com.im.stealthtalk.events

/**
 * Receives every event sent through eEventRouter while registered there.
 */
fun interface eEventListener {
    fun OnEvent(_event: eEvent)
}
