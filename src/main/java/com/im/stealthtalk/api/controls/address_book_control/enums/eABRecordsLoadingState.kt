/*
 * Stages of loading address-book records, declared in order from waiting to complete.
 */
package com.im.stealthtalk.api.controls.address_book_control.enums

enum class eABRecordsLoadingState {
    WAIT_LOADING,
    LOADING,
    COMPLETE
}
