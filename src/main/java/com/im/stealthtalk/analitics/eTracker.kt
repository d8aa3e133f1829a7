/*
 * Wraps one FirebaseAnalytics instance in static helpers that turn app actions into logged events.
 * Init must run first, because until it does every helper either returns early or drops the event
 * through a safe call. Event names come from eAction constants or fixed strings, lowercased with
 * Locale.US so the name does not change with the device locale. Each helper builds a Bundle of
 * parameters, except TrackSimpleEvent, which sends none, and TrackCampaign, which sends the bundle
 * it is given.
 */
package com.im.stealthtalk.analitics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eApplication
import java.util.Locale

/**
 * Google Analitics wrapper
 */
object eTracker{

    /**
     * Null until Init runs; every helper checks it or uses a safe call, so calls made before Init
     * log nothing and do not crash.
     */
    private var analytics: FirebaseAnalytics? = null

    /**
     * Takes the instance from the application object; calling Init again replaces the stored
     * reference.
     */
    @JvmStatic
    fun Init(){
        eLog.DEBUG("eTracker", "[Init]")
        analytics = FirebaseAnalytics.getInstance(eApplication.Instance())
        analytics!!.setSessionTimeoutDuration(1800L)
    }

    /**
     * A null id is ignored, so this method never clears a user id that was already set.
     */
    @JvmStatic
    fun IDUpdate(user_id: String?){
        if (user_id == null || analytics == null)
            return

        analytics!!.setUserId(user_id)
    }

    /**
     * Logs the event "st_click" with the label as the item name; an empty label is dropped by
     * TrackEvent.
     */
    @JvmStatic
    fun TrackSelectEvent(_label: String){
        TrackEvent("ST_CLICK".lowercase(Locale.US), _label)
    }

    /**
     * An empty value skips the event. The action is passed unchanged, so a caller's casing reaches
     * Firebase as is, unlike the eAction-based helpers.
     */
    @JvmStatic
    fun TrackEvent(_action: String, _value: String){
        if (analytics == null || _value.length <= 0)
            return

        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, _value)
        eLog.DEBUG("eTracker", "[TrackEvent] action/" + _action + ", label/" + _value)
        analytics?.logEvent(_action, bundle)
    }

    /**
     * The event name is the enum name lowercased, e.g. ST_ONBOARDING_PAGE2_START becomes
     * "st_onboarding_page2_start"; the user action and time spent go in as st_action and
     * st_timeout.
     */
    @JvmStatic
    fun TrackEventOnboarding(_action: eAction, _userAction: Int, _timeSpent: Long){
        if (analytics == null)
            return

        val bundle = Bundle()
        bundle.putInt("st_action", _userAction)
        bundle.putLong("st_timeout", _timeSpent)
        eLog.DEBUG("eTracker", "[TrackEventOnboarding] action/" + _action + ", _userAction/" + _userAction + ", _timeSpent/" + _timeSpent)
        analytics?.logEvent(_action.name.lowercase(Locale.US), bundle)
    }

    fun TrackEventFail(_action: eAction, _reason: Int){
        if (analytics == null)
            return

        val bundle = Bundle()
        bundle.putInt("st_reason", _reason)
        eLog.DEBUG("eTracker", "[TrackEventFail] action/" + _action + ", _reason/" + _reason)
        analytics?.logEvent(_action.name.lowercase(Locale.US), bundle)
    }

    /**
     * Sends the same two parameters as TrackEventOnboarding under the fixed name
     * "st_onboarding_done", which matches ST_ONBOARDING_DONE lowercased.
     */
    @JvmStatic
    fun TrackEventOnboardingComplete(_userAction: Int, _timeSpent: Long){
        if (analytics == null)
            return

        val bundle = Bundle()
        bundle.putInt("st_action", _userAction)
        bundle.putLong("st_timeout", _timeSpent)
        eLog.DEBUG("eTracker", "[TrackEventOnboardingComplete] _timeSpent/" + _timeSpent)
        analytics?.logEvent("ST_ONBOARDING_DONE".lowercase(Locale.US), bundle)
    }

    /**
     * Has no early return; the debug line reports whether analytics is null, and in that case the
     * safe call drops the event.
     */
    @JvmStatic
    fun TrackSimpleEvent(_action: eAction){
        eLog.DEBUG("eTracker", "[TrackSimpleEvent] action/$_action, google analytics is null = " + (analytics == null))
        analytics?.logEvent(_action.name.lowercase(Locale.US), null)
    }

    /**
     * Logs "st_referrer" with the caller's bundle as it is; the campaign receiver fills it with
     * any utm_* values it finds and the raw referrer.
     */
    @JvmStatic
    fun TrackCampaign(_bundle: Bundle){
        analytics?.logEvent("ST_REFERRER".lowercase(Locale.US), _bundle)
    }


    /**
     * Renaming a constant changes the event name reported for it, because names are derived from
     * name().
     */
    enum class eAction(){
        LOGIN,
        ST_CLICK,
        ST_CLICK_LONG,
        ST_REFERRER,

        ST_INVITE_CLICK,
        ST_RE_REGISTER,

        ST_SPLASH_START,
        ST_ONBOARDING_PAGE0_START,
        ST_ONBOARDING_PAGE1_START,
        ST_ONBOARDING_PAGE2_START,
        ST_ONBOARDING_PAGE3_START,
        ST_ONBOARDING_PAGE4_START,
        ST_ONBOARDING_DONE,

        ST_REG_START,
        ST_REG_PHONE_NUM_START,
        ST_REG_PHONE_NUM_DONE,
        ST_REG_PHONE_NUM_FAIL,

        ST_REG_VCODE_START,
        ST_REG_VCODE_DONE,
        ST_REG_VCODE_FAIL,
        ST_REG_VCODE_BCK,

        ST_REG_PCODE_SET_START,
        ST_REG_PCODE_SET_DONE,
        ST_REG_PCODE_SET_FAIL,
        ST_REG_PCODE_SET_BCK,

        ST_REG_PCODE_CHK_START,
        ST_REG_PCODE_CHK_DONE,
        ST_REG_PCODE_CHK_FAIL,

        ST_REG_RINFO_CHK_START,
        ST_REG_RINFO_CHK_DONE,
        ST_REG_RINFO_CHK_FAIL,

        ST_REG_RINFO_SET_START,
        ST_REG_RINFO_SET_DONE,
        ST_REG_RINFO_SET_FAIL,
        ST_REG_RINFO_SET_BCK_ANSW,
        ST_REG_RINFO_SET_BCK_EM,
        ST_REG_RINFO_SET_BCK_EMCODE,

        ST_REG_DONE,

        ST_PERM_CONT_GRANT,
        ST_PERM_CONT_DEN,
        ST_PERM_CONT_DEN_NASK,

        ST_INVITE_CLIST,
        ST_INVITE_USR_INFO,

        ST_ADD_FAVORITE,
        ST_REMOVE_FAVORITE,

        ST_CALL_SEC_CLIST,
        ST_CALL_SEC_CLIST_CNTX,
        ST_CALL_SEC_USR_INFO,
        ST_CALL_SEC_USR_CHAT,

        ST_CALL_SEC_USR_ATCH_START,
        ST_CALL_SEC_USR_ATCH_DONE,

        ST_CALL_ST_CLIST,
        ST_CALL_ST_CLIST_CNTX,
        ST_CALL_ST_USR_INFO,
        ST_CALL_ST_USR_CHAT,

        ST_CALL_ST_USR_ATCH_START,
        ST_CALL_ST_USR_ATCH_DONE,

        // CHAT
        ST_CHAT_START,
        ST_CHAT_SEC_MSG_SEND,
        ST_CHAT_ST_MSG_SEND,
        ST_CHAT_SEC_IMG_SEND,
        ST_CHAT_ST_IMG_SEND,

        ST_KEYS_EXCH_BT_START,
        ST_KEYS_EXCH_BT_DONE,
        ST_KEYS_EXCH_CALL_START,
        ST_KEYS_EXCH_CALL_DONE,
        ST_KEYS_EXCH_QR_START,
        ST_KEYS_EXCH_QR_DONE,

        ST_SMODE_ENBL_CHAT,
        ST_SMODE_DISB_CHAT,
        ST_SMODE_ENBL_DRAWER,
        ST_SMODE_DISB_DRAWER
    }

}
