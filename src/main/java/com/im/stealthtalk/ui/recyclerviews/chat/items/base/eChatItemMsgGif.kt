/*
 * A GIF message with a preview that also tracks the media protocol version for its stored data.
 * Both Update overloads send the common fields through the base Update, which also refreshes
 * dtLast. Only the overload that puts dtSent second and text seventh clears gifData when the
 * version becomes MP_MIGRATED_TO_V1. The other overload stores the version and leaves gifData
 * untouched. IsMigratedToV1 reads whichever version was stored last.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState

abstract class eChatItemMsgGif(id: Int, uidServer: Int,
                                        inState: eChatMessageState, itemType: Int, inSdsId: Int, inText: String?,
                                        inIsProtected: Boolean, inSelfDestructPeriod: eSelfDestructPeriod,
                                        inDTSent: Long, inDTDelivered: Long, inDTRead: Long,
                                        inPartnerWasAuthorized: Boolean, inPartnerVerification: eVerificationType,
                                        var mediaProtocolVersion: eHistoryItemMigrationProtocolVersion)
  : eChatItemMessageWithPreview(id, uidServer,
    inState, itemType, inSdsId, inText, inIsProtected, inSelfDestructPeriod,
    inDTSent, inDTDelivered, inDTRead, inPartnerWasAuthorized, inPartnerVerification)
{
  /**
   * Its setter is private, so code outside this class can only read the bytes.
   */
  var gifData: ByteArray? = null
    private set;

  fun Update(inState: eChatMessageState, inText: String?, inIsProtected: Boolean,
             inSelfDestructPeriod: eSelfDestructPeriod, inDTSent: Long, inDTDelivered: Long,
             inDTRead: Long, inMediaProtocolVersion: eHistoryItemMigrationProtocolVersion)
  {
    super.Update(inState, inText,
        inIsProtected, inSelfDestructPeriod, inDTSent, inDTDelivered, inDTRead);
    mediaProtocolVersion = inMediaProtocolVersion;
  }

  /**
   * The parameter order differs from the overload above, and the compiler picks an overload by
   * that order. Passing dtSent second selects this version, which may clear gifData.
   */
  fun Update(inState: eChatMessageState, inDTSent: Long, inIsProtected: Boolean,
             inSelfDestructPeriod: eSelfDestructPeriod, inDTDelivered: Long, inDTRead: Long,
             inText: String?, inMediaProtocolVersion: eHistoryItemMigrationProtocolVersion)
  {
    super.Update(inState, inText,
        inIsProtected, inSelfDestructPeriod, inDTSent, inDTDelivered, inDTRead);
    mediaProtocolVersion = inMediaProtocolVersion;
    // Once migrated, the held bytes are dropped so they no longer stay in memory on this item.
    if (inMediaProtocolVersion == eHistoryItemMigrationProtocolVersion.MP_MIGRATED_TO_V1)
    {
      gifData = null;
    }
  }

  fun IsMigratedToV1(): Boolean
  {
    return mediaProtocolVersion == eHistoryItemMigrationProtocolVersion.MP_MIGRATED_TO_V1;
  }

  companion object
  {
  }
}
