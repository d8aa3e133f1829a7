/*
 * Checks that a mapper made by NewMapper keeps its key-to-index records in step with the list it
 * came from: inserts shift later indexes, while removal, replacement and clear drop the old keys.
 */
package com.im.stealthtalk.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The address-book list finds its records by uid through a mapper that must follow every change of the list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class eMappableArrayListTest {
    /**
     * JUnit makes a new instance for each test, so both tests start from [10, 20, 30] keyed by the
     * value itself.
     */
    private val list = eMappableArrayList<Int>().apply { addAll(listOf(10, 20, 30)) }
    private val byKey = list.NewMapper { it }

    @Test
    fun insertAndRemoveKeepIndexesOfShiftedItems() {
        list.add(0, 5)
        assertEquals(0, byKey.GetIndexByKey(5))
        assertEquals(3, byKey.GetIndexByKey(30))

        // After inserting 5 the list is [5, 10, 20, 30]; removing 20 leaves [5, 10, 30], so 30
        // moves from index 3 to 2.
        assertEquals(20, byKey.RemoveByKey(20))
        assertEquals(eMappableArrayList.INVALID_INDEX, byKey.GetIndexByKey(20))
        assertEquals(2, byKey.GetIndexByKey(30))
        assertEquals(30, byKey.GetItemByKey(30))
    }

    @Test
    fun replacedAndClearedItemsLoseTheirRecords() {
        list[1] = 25
        assertNull(byKey.GetItemByKey(20))
        assertEquals(1, byKey.GetIndexByKey(25))

        list.clear()
        list.add(30)
        assertEquals(0, byKey.GetIndexByKey(30))
        assertNull(byKey.GetItemByKey(10))
    }
}
