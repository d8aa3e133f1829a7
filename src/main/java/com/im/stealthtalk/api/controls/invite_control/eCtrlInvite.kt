/*
 * Sends invitations for address book contacts to the native core and tracks each one until its
 * acknowledgement arrives. Invite assigns an id and records the invitation only if eCore.EventSend
 * accepted the event. OnJNIEventHandle later finds the record by that id, runs eUtilsInvite.Invite
 * on success and drops the record either way.
 */
package com.im.stealthtalk.api.controls.invite_control

import android.util.SparseArray
import com.im.stealthtalk.analitics.eTracker
import com.im.stealthtalk.api.controls.address_book_control.eABRecord
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.eJNIEvent
import com.im.stealthtalk.jni.events.invite.eJNIEventInvite
import com.im.stealthtalk.jni.events.invite.eJNIEventInviteAck
import com.im.stealthtalk.ui.utils.eUtilsInvite

class eCtrlInvite
{
    enum class eInviteSource { CONTACT_LIST, USER_INFO }

    private val invitations    = SparseArray <eInvitationInfo> ()
    private var idGenerator    = -1

    fun Invite (_target : eABRecord, _source : eInviteSource)
    {
        // A contact that already has a pending invitation, or has no phone number, is ignored, so
        // repeated taps send only one invite.
        if (HasInvitation (_target) || _target.PhoneNumber () == null) return

        // The pre-increment from -1 makes the first id 0; an id is used up even when the send
        // below fails.
        val id = ++idGenerator

        val event = eJNIEventInvite (id, _target.PhoneNumber ()!!, _target.FullName ().toString ())

        if (eCore.EventSend (event))
        {
            when (_source)
            {
                eInviteSource.CONTACT_LIST -> {

                    eTracker.TrackSimpleEvent (eTracker.eAction.ST_INVITE_CLIST)
                }
                eInviteSource.USER_INFO -> {

                    eTracker.TrackSimpleEvent (eTracker.eAction.ST_INVITE_USR_INFO)
                }
                else ->{}
            }

            eTracker.TrackSimpleEvent (eTracker.eAction.ST_INVITE_CLICK)

            val info = eInvitationInfo (id, _target)

            invitations.put (id, info)
        }
    }

    fun OnJNIEventHandle (_ev : eJNIEvent)
    {
        when (_ev.type)
        {
            2401 -> {

                OnJNIEventInviteAck (_ev.Cast () as eJNIEventInviteAck)
            }
        }
    }

    private fun OnJNIEventInviteAck (ack : eJNIEventInviteAck)
    {
        val information = invitations.get (ack.id)

        if (ack.success && information != null)
        {
            eUtilsInvite.Invite ()
        }

        // The record is removed whether or not the invite succeeded, so the same contact can be
        // invited again.
        invitations.remove (ack.id)
    }

    private fun HasInvitation (_target : eABRecord) : Boolean
    {
        val size = invitations.size ()

        for (i in 0 until size)
        {
            val id = invitations.keyAt (i)

            // Matches by reference identity, not by comparing contact fields.
            if (invitations.get (id).target === _target)
            {
                return true
            }
        }

        return false
    }
}
