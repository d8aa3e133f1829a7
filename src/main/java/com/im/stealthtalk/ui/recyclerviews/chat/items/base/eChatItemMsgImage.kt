/*
 * An image message with a preview that stores the media protocol version of its data. Update
 * refreshes the common message fields through the base class and then stores the new version.
 * IsMigratedToV1 compares against that stored value. Unlike the GIF item, this class keeps no
 * media bytes, so a migration has nothing to clear.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import com.im.stealthtalk.api.controls.history_control.enums.eHistoryItemMigrationProtocolVersion
import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState

abstract class eChatItemMsgImage(id: Int, uidServer: Int,
                                          inState: eChatMessageState, itemType: Int, inSdsId: Int, inText: String?,
                                          inIsProtected: Boolean, inSelfDestructPeriod: eSelfDestructPeriod,
                                          inDTSent: Long, inDTDelivered: Long, inDTRead: Long,
                                          inPartnerWasAuthorized: Boolean, inPartnerVerification: eVerificationType,
                                          var mediaProtocolVersion: eHistoryItemMigrationProtocolVersion)
  : eChatItemMessageWithPreview(id, uidServer,
    inState, itemType, inSdsId, inText, inIsProtected, inSelfDestructPeriod,
    inDTSent, inDTDelivered, inDTRead, inPartnerWasAuthorized, inPartnerVerification)
{
  fun Update(inState: eChatMessageState, inText: String?, inIsProtected: Boolean,
             inSelfDestructPeriod: eSelfDestructPeriod, inDTSent: Long, inDTDelivered: Long,
             inDTRead: Long, inMediaProtocolVersion: eHistoryItemMigrationProtocolVersion)
  {
    super.Update(inState, inText,
        inIsProtected, inSelfDestructPeriod, inDTSent, inDTDelivered, inDTRead);
    // This is set after the base Update, so dtLast has already been recalculated.
    mediaProtocolVersion = inMediaProtocolVersion;
  }

  fun IsMigratedToV1(): Boolean
  {
    return mediaProtocolVersion == eHistoryItemMigrationProtocolVersion.MP_MIGRATED_TO_V1;
  }

  companion object
  {
  }
}
