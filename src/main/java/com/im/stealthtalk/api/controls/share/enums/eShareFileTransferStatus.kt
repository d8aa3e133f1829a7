/*
 * Lists the stages a shared file passes through while being sent, and maps each stage to its
 * localized display text.
 */
package com.im.stealthtalk.api.controls.share.enums

import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl

enum class eShareFileTransferStatus(
) {
    S_PREPARING,
    S_ENCRYPTING,
    S_SENDING,
    S_SENT,
    S_FAIL;

    /**
     * Each value looks up its own localization key, so a new value also needs a branch here for
     * the when to compile.
     */
    fun Lcz(): String { return when (this) {
        S_PREPARING -> eLocalizationControl.Get("share_file_sending_status_preparing")
        S_ENCRYPTING -> eLocalizationControl.Get("share_file_sending_status_encrypting")
        S_SENDING -> eLocalizationControl.Get("share_file_sending_status_sending")
        S_SENT -> eLocalizationControl.Get("share_file_sending_status_sent")
        S_FAIL -> eLocalizationControl.Get("share_file_sending_status_fail")
    } }
}
