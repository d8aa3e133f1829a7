package com.im.stealthtalk.api

import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide source of operation and item ids. Ids start at 1, so they never equal INVALID_ID.
 */
object eIdGenerator {
    private val lastId = AtomicInteger(0)

    fun Generate(): Int = lastId.incrementAndGet()
}
