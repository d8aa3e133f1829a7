/*
 * Holds the changeable state of one chat message on top of eChatItemHistory: delivery state, text,
 * protection flag, self-destruct period and the sent, delivered and read times in seconds. The
 * constructor and Update both end in UpdateDTLast, so the inherited dtLast follows dtSent once it
 * is positive. GetViewType swaps in a placeholder view type while protected content is hidden.
 * CalculateDurationToDestruct turns dtRead and the period into the seconds left before
 * destruction.
 */
package com.im.stealthtalk.ui.recyclerviews.chat.items.base

import com.im.stealthtalk.api.controls.sds_control.eSelfDestructPeriod
import com.im.stealthtalk.api.controls.verification_control.enums.eVerificationType
import com.im.stealthtalk.ui.recyclerviews.chat.enums.eChatMessageState

abstract class eChatItemMessage(id: Int, uidServer: Int,
                                inState: eChatMessageState, itemType: Int, inSdsId: Int, inText: String?, inIsProtected: Boolean,
                                inSelfDestructPeriod: eSelfDestructPeriod, inDTSent: Long,
                                inDTDelivered: Long, inDTRead: Long, inPartnerWasAuthorized: Boolean,
                                inPartnerVerification: eVerificationType) : eChatItemHistory(id, uidServer, inDTRead, itemType)
{
  var state: eChatMessageState = inState;
  val sdsId: Int = inSdsId;
  var text: String? = inText;
  var isProtected: Boolean = inIsProtected;
  var selfDestructPeriod: eSelfDestructPeriod = inSelfDestructPeriod;
  var dtSent: Long = inDTSent;
  var dtDelivered: Long = inDTDelivered;
  var dtRead: Long = inDTRead;
  val partnerWasAuthorized: Boolean = inPartnerWasAuthorized;
  val partnerVerification: eVerificationType = inPartnerVerification;
  /**
   * Starts false and is not set in this class; GetViewType reads it together with isProtected.
   */
  var isContentHidden: Boolean = false;

  // Hidden protected content is shown with one of two placeholder view types
  override fun GetViewType(): Int
  {
    if (isContentHidden && isProtected)
    {
      return when (super.GetViewType())
      {
        // The base view types 2, 3, 10, 12 and 13 map to 6; every other base type maps to 7.
        2, 3, 10, 12, 13 -> 6;
        else -> 7;
      }
    }
    else
    {
      return super.GetViewType();
    }
  }

  /**
   * This block comes after the property initializers, so dtSent already holds inDTSent when
   * UpdateDTLast reads it.
   */
  init
  {
    UpdateDTLast();
  }

  /**
   * Example: dtSent 1000 gives dtLast 1000. If dtSent is 0, dtLast keeps its value, and a dtLast
   * of 0 becomes the current time in seconds.
   */
  private fun UpdateDTLast()
  {
    if (dtSent > 0)
    {
      dtLast = dtSent;
    }
    if (dtLast == 0L)
    {
      dtLast = System.currentTimeMillis() / 1000;
    }
  }

  fun Update(inState: eChatMessageState, inText: String?, inIsProtected: Boolean,
             inSelfDestructPeriod: eSelfDestructPeriod, inDTSent: Long, inDTDelivered: Long,
             inDTRead: Long)
  {
    state = inState;
    isProtected = inIsProtected;
    selfDestructPeriod = inSelfDestructPeriod;

    dtSent = inDTSent;
    dtDelivered = inDTDelivered;
    dtRead = inDTRead;

    text = inText;

    // This runs after dtSent is assigned, so dtLast is derived from the new send time.
    UpdateDTLast();
  }

  /**
   * Example: read state, dtRead 1000, SecondsToDestroy 60, now 1030 gives 30. If the message is
   * not read or the period is SDP_NEVER, the result is minus the current time.
   */
  open fun CalculateDurationToDestruct(): Long
  {
    val inSelfDestructPeriod = this.selfDestructPeriod;
    var dtSelfDestruct: Long = 0;
    if (this.state == eChatMessageState.SDS_STATE_READ && inSelfDestructPeriod != eSelfDestructPeriod.SDP_NEVER)
    {
      dtSelfDestruct = dtRead + inSelfDestructPeriod.SecondsToDestroy();
    }
    val dtNow = System.currentTimeMillis() / 1000;
    val toDestructDuration = dtSelfDestruct - dtNow;
    return toDestructDuration;
  }

  fun IsSelfDestruct(): Boolean
  {
    return this.selfDestructPeriod != eSelfDestructPeriod.SDP_NEVER;
  }

  companion object
  {
  }
}
