/*
 * Keeps one application-wide core object that loads the native libraries, holds every feature
 * control, and routes events between native code and those controls. Init builds localization,
 * config and crash control at once. It then waits for router event 300, where the remaining
 * controls are built, native initialisation runs through JNIInit, and, on success, the controls
 * are initialised and eEventCoreInitialized is broadcast. Native events arrive in two ways.
 * OnEventsRecv queues a message whose handler drains events with JNIEventsGet, and EventRecv
 * passes one event to OnJNIEventHandle, which fans it out to the controls. Done and AccountUnload
 * tear the controls down, and AccountUnload then re-initialises some of them.
 */
package com.im.stealthtalk;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.im.stealthtalk.analitics.eTracker;
import com.im.stealthtalk.api.connectivity_manager.eConnectivityManager;
import com.im.stealthtalk.api.controls.account_control.eAccountControl;
import com.im.stealthtalk.api.controls.accounts.eAccountsCtrl;
import com.im.stealthtalk.api.controls.address_book_control.eAddressBookControl;
import com.im.stealthtalk.api.controls.auth_control.eAuthControl;
import com.im.stealthtalk.api.controls.billing.eBillingControl;
import com.im.stealthtalk.api.controls.billing.ePurchaseControl;
import com.im.stealthtalk.api.controls.call_control.eCallControl;
import com.im.stealthtalk.api.controls.crash_control.eCrashControl;
import com.im.stealthtalk.api.controls.feedback_control.eFeedbackControl;
import com.im.stealthtalk.api.controls.file_transfer.eFileTransferControl;
import com.im.stealthtalk.api.controls.history_control.eHistoryControl;
import com.im.stealthtalk.api.controls.in_app_notifications.eInAppNotificationsControl;
import com.im.stealthtalk.api.controls.invite_control.eCtrlInvite;
import com.im.stealthtalk.api.controls.lobby_control.eLobbyControl;
import com.im.stealthtalk.api.controls.localization_control.eLocalizationControl;
import com.im.stealthtalk.api.controls.media_control.eMediaControl;
import com.im.stealthtalk.api.controls.notifications_control.eNotificationsControl;
import com.im.stealthtalk.api.controls.offline_control.eOfflineWorkControl;
import com.im.stealthtalk.api.controls.one_time_password.eCtrlOneTimePassword;
import com.im.stealthtalk.api.controls.permissions_control.ePermissionManager;
import com.im.stealthtalk.api.controls.sds_control.eSDSControl;
import com.im.stealthtalk.api.controls.settings_control.eSettingsControl;
import com.im.stealthtalk.api.controls.share.eShareControl;
import com.im.stealthtalk.api.controls.verification_control.eVerificationControl;
import com.im.stealthtalk.api.display.eDisplayStateListener;
import com.im.stealthtalk.api.eTypingTracker;
import com.im.stealthtalk.api.file_manager.eFileManager;
import com.im.stealthtalk.api.power_manager.ePowerManagerState;
import com.im.stealthtalk.api.types.eLog;
import com.im.stealthtalk.events.eEvent;
import com.im.stealthtalk.events.eEventCoreInitialized;
import com.im.stealthtalk.events.eEventListener;
import com.im.stealthtalk.events.eEventRouter;
import com.im.stealthtalk.jni.events.context.eJNIEventContextKDFHexedStringFromString;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.ui.utils.eUtilsFonts;

import java.lang.ref.WeakReference;

public class eCore
{
    /**
     * Created by the first Get call and never reset in this class, so every static helper works on
     * this one object.
     */
    private static eCore core = null;
    /**
     * The value is -1 before Init, 0 while waiting for event 300, and 1 once the set-up listener
     * has run and native initialisation succeeded. Only Init and that listener change it.
     */
    private static int status = -1;

    /**
     * Runs once when the class is first used, so the libraries are loaded before any native method
     * below can be called. The shared C++ runtime is loaded first, so it is present when
     * stealthtalk_api is loaded.
     */
    static
    {
        System.loadLibrary("c++_shared");
        System.loadLibrary("stealthtalk_api");
    }
    
    /**
     * Creates the core lazily on the first call and returns the same object after that.
     * Constructing it only builds the fields that have initialisers; Init must still be called.
     */
    public static eCore Get()
    {
        return core != null ? core : (core = new eCore());
    }

    /**
     * Passes the event to the native JNIEventSend of the core and returns the boolean that native
     * code gives back.
     */
    public static boolean EventSend(eJNIEvent event)
    {
        return Get().JNIEventSend(event);
    }
    public static boolean EventPost(eJNIEvent event)
    {
        return Get().JNIEventPost(event);
    }
    /**
     * Does not read any events itself. It queues an empty message, so JNIEventsGet later runs on
     * the thread that owns the handler's Looper rather than on the caller's thread.
     */
    public static void OnEventsRecv()
    {
        Get().NativeHandler().obtainMessage().sendToTarget();
    }
    /**
     * Unlike OnEventsRecv, this delivers one event synchronously on the caller's thread.
     */
    public static void EventRecv(eJNIEvent event)
    {
        Get().OnJNIEventHandle(event);
    }

    /**
     * Holds the core only weakly, so queued messages do not keep it reachable. Every message,
     * whatever its content, triggers one native drain call.
     */
    private static class eNativeHandler extends Handler
    {
        protected final WeakReference<eCore> owner;

        private eNativeHandler(eCore owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            owner.get().JNIEventsGet();
        }
    }

    /**
     * Fields that start as null stay null until Init (config, crash control) or the event-300
     * listener runs. Their getters return null before that.
     */
    private eConfig                 config = null;
    private eDisplayStateListener   displayStateListener = null;
    private eFileManager            fileManager = null;
    /**
     * Built with the core, which is why the asynchronous token callback in the set-up listener can
     * always reach it.
     */
    private eLobbyControl           lobbyControl = new eLobbyControl();
    private eSettingsControl        settingsControl = null;
    private eCrashControl           crashControl = null;
    private eAddressBookControl     addressBookControl = null;
    private eAuthControl            authControl = null;
    /**
     * Final controls exist from construction, so their getters never return null. Only some of
     * them get an Init call, and only after native set-up.
     */
    private final eVerificationControl     verificationControl = new eVerificationControl();
    private final eHistoryControl          historyControl = new eHistoryControl();
    private eInAppNotificationsControl     inAppNotificationsControl = null;
    private eCallControl            callControl = null;
    private eSDSControl             sdsControl = null;
    private eFeedbackControl        feedbackControl = null;
    private eMediaControl           mediaControl = null;
    private final eNotificationsControl    notificationControl = new eNotificationsControl();
    private eLocalizationControl    lczControl = null;
    /**
     * Created in the set-up listener with the no-argument Handler constructor, so it binds to the
     * Looper of the thread that delivered event 300.
     */
    private eNativeHandler          nativeHandler = null;
    private eBillingControl         billingControl = null;
    private eAccountControl         accountControl = null;
    private eCtrlInvite             inviteControl = null;
    private eCtrlOneTimePassword    oneTimePasswordControl = null;
    private eConnectivityManager    connectivityManager = null;
    private final ePermissionManager       permissionManager = new ePermissionManager();
    private final eFileTransferControl     fileTransferControl = new eFileTransferControl();
    private final eShareControl            shareControl = new eShareControl();
    private final ePurchaseControl         purchaseControl = new ePurchaseControl();
    private final eTypingTracker           typingTracker = new eTypingTracker();
    private final eAccountsCtrl            accountsCtrl = new eAccountsCtrl();
    private final eOfflineWorkControl      offlineWorkControl = new eOfflineWorkControl();
    
    /**
     * Logs on every call. It returns true only after the set-up listener saw JNIInit succeed, not
     * merely after Init was called.
     */
    static public boolean IsInitialized()
    {
        eLog.INSTANCE.DEBUG("eCore", "[IsInitialized] " + (status == 1));
        return status == 1;
    }
    
    /**
     * Uses the application context, so a toast can be shown without any activity.
     */
    public static void ShowAlarm(String message)
    {
        Toast.makeText(eApplication.Instance(), message, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Looks up the localized text for the tag through the static localization helper, then shows
     * it as a short toast.
     */
    public static void ShowAlarmTag(String tag)
    {
        ShowAlarm(eLocalizationControl.Get(tag));
    }
    
    /**
     * The guard makes Init run once. Status becomes 0 before the listener is registered, so a
     * second call returns early even while event 300 is still pending.
     */
    public void Init()
    {
        if(status != -1)
            return;
        
        eLog.INSTANCE.DEBUG(this.getClass().getSimpleName(), "[Init] ");
        status = 0;

        eLocalizationControl.Init();
        config = new eConfig();
        crashControl = new eCrashControl();
        crashControl.Init();

        // Controls are constructed here, before JNIInit, but their Init calls run only after
        // native initialisation succeeds.
        eEventRouter.Register(new eEventListener() {
            @Override
            public void OnEvent(eEvent event) {
                // 300: the event that triggers the core set-up
                if (event.ID() != 300)
                    return;
                displayStateListener = new eDisplayStateListener();
                addressBookControl = new eAddressBookControl();
                settingsControl = new eSettingsControl();
                authControl = new eAuthControl();
                sdsControl = new eSDSControl();
                callControl = new eCallControl();
                feedbackControl = new eFeedbackControl();
                mediaControl = new eMediaControl();
                lczControl = new eLocalizationControl();
                fileManager = new eFileManager();
                // Native event draining becomes possible only from this point, because
                // OnEventsRecv posts to this handler.
                nativeHandler = new eNativeHandler(eCore.this);
                billingControl = new eBillingControl();
                accountControl = new eAccountControl();
                inviteControl = new eCtrlInvite();
                inAppNotificationsControl = new eInAppNotificationsControl();
                oneTimePasswordControl = new eCtrlOneTimePassword();
                connectivityManager = new eConnectivityManager();

                // If JNIInit returns false, the Init calls below are skipped. Status then stays
                // 0 and eEventCoreInitialized is not sent, so IsInitialized reports false.
                if(JNIInit(config, eApplication.Instance().getAssets()))
                {
                    purchaseControl.Init();
                    authControl.Init();
                    notificationControl.Init();
                    fileManager.Init();
                    verificationControl.Init();
                    mediaControl.Init();
                    callControl.Init();
                    displayStateListener.Init();
                    addressBookControl.Init();
                    connectivityManager.Init();
                    fileTransferControl.Init();
                    // The power-state object is created and initialised here, and no reference to
                    // it is kept in this class.
                    new ePowerManagerState().Init();
                    status = 1;
                }

                // The token arrives asynchronously, after status has been set. It goes to the
                // lobby control, which exists from construction.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
                        s -> eCore.Get().LobbyControl().FirebaseTokenUpdate(s));
                // The listener removes itself after the first event 300 whether or not set-up
                // succeeded. For example, if JNIInit returns false, status stays 0, a later event
                // 300 is ignored, and a repeated Init call also returns at once, so set-up is not
                // retried.
                eEventRouter.Unregister(this);
                // The broadcast is sent only after unregistering, so code reacting to it cannot
                // re-enter this set-up.
                if(status == 1)
                    eEventRouter.Send(new eEventCoreInitialized());
            }
        });

    }
    
    /**
     * Does nothing unless set-up succeeded. Native shutdown runs first, then the Java controls are
     * shut down, and fonts are released last. Status is left at 1.
     */
    public void Done()
    {
        eLog.INSTANCE.DEBUG("eCore", "[Done]");
        if(status != 1)
            return;
        JNIDone();
        fileManager.Done();
        displayStateListener.Done();
        verificationControl.Done();
        mediaControl.Done();
        callControl.Done();
        addressBookControl.Done();
        authControl.Done();
        lobbyControl.Done();
        notificationControl.Done();
        connectivityManager.Done();
        inAppNotificationsControl.Done();
        eLog.INSTANCE.DEBUG("eCore", "[Done] complete");
        eUtilsFonts.Done();
    }

    /**
     * Before set-up, authControl is null and the request is silently dropped.
     */
    public void BackgroundModeUpdate(boolean value)
    {
        if(authControl != null)
            authControl.RequestControl().BackgroundModeUpdate(value);
    }

    /**
     * Works in two phases. First it shuts down or clears the controls that hold per-account data;
     * the address book and history are cleared rather than shut down. Then it re-initialises only
     * the file manager, verification, media, call and address book controls. Status is not checked
     * here.
     */
    public void AccountUnload()
    {
        eLog.INSTANCE.DEBUG("eCore", "[AccountUnload]");
        verificationControl.Done();
        mediaControl.Done();
        callControl.Done();
        addressBookControl.Clear();
        authControl.Done();
        lobbyControl.Done();
        notificationControl.Done();
        inAppNotificationsControl.Done();
        historyControl.Clear();
        accountControl.Done();
        fileTransferControl.Done();
        sdsControl.Done();
        shareControl.Done();
        eLog.INSTANCE.DEBUG("eCore", "[AccountUnload] complete");

        fileManager.Init();
        verificationControl.Init();
        mediaControl.Init();
        callControl.Init();
        addressBookControl.Init();
    }
    
    /**
     * Event 1107 is consumed here and never reaches the controls. Every other event is offered, in
     * the fixed order below, to the eighteen listed controls, and each one decides whether it
     * applies. Controls not listed, such as file manager, sds, share or typing tracker, never see
     * native events through this method.
     */
    public void OnJNIEventHandle(eJNIEvent event)
    {
        // 1107: KDF hexed string result, used as the tracker id
        if(event.type == 1107)
        {
            // Cast gives the context object of the KDF result, and its string value becomes the
            // tracker's id.
            eTracker.IDUpdate(((eJNIEventContextKDFHexedStringFromString)event.Cast()).getValue());
            return;
        }

        crashControl.OnJNIEventHandle(event);
        lobbyControl.OnJNIEventHandle(event);
        settingsControl.OnJNIEventHandle(event);
        addressBookControl.OnJNIEventHandle(event);
        authControl.OnJNIEventHandle(event);
        verificationControl.OnJNIEventHandle(event);
        historyControl.OnJNIEventHandle(event);
        callControl.OnJNIEventHandle(event);
        mediaControl.OnJNIEventHandle(event);
        notificationControl.OnJNIEventHandle(event);
        lczControl.OnJNIEventHandle(event);
        billingControl.OnJNIEventHandle(event);
        accountControl.OnJNIEventHandle(event);
        inviteControl.OnJNIEventHandle(event);
        oneTimePasswordControl.OnJNIEventHandle(event);
        fileTransferControl.OnJNIEventHandle(event);
        purchaseControl.OnJNIEventHandle(event);
        accountsCtrl.OnJNIEventHandle(event);
    }
    
    /**
     * Each getter returns the field as it stands, with no lazy creation, so callers before set-up
     * receive null for the non-final controls.
     */
    public eConfig                  Config()                    { return config; }
    public eCrashControl            CrashControl()              { return crashControl; }
    public eFileManager             FileManager()               { return fileManager; }
    public eLobbyControl            LobbyControl()              { return lobbyControl; }
    public eAddressBookControl      AddressBookControl()        { return addressBookControl; }
    public eSettingsControl         SettingsControl()           { return settingsControl; }
    public eAuthControl             AuthControl()               { return authControl; }
    public eVerificationControl     VerificationControl()       { return verificationControl; }
    public eHistoryControl          HistoryControl()            { return historyControl; }
    public eSDSControl              SDSControl()                { return sdsControl; }
    public eCallControl             CallControl()               { return callControl; }
    public eFeedbackControl         FeedbackControl()           { return feedbackControl; }
    public eMediaControl            MediaControl()              { return mediaControl; }
    public eNotificationsControl    NotificationsControl()      { return notificationControl; }
    public eBillingControl          BillingControl()            { return billingControl; }
    public eAccountControl          AccountControl()            { return accountControl; }
    public eCtrlInvite              InviteControl()             { return inviteControl; }
    public eInAppNotificationsControl InAppNotificationsControl()  { return inAppNotificationsControl; }
    public eCtrlOneTimePassword     OneTimePasswordControl()    { return oneTimePasswordControl; }
    public eConnectivityManager     ConnectivityManager()       { return connectivityManager; }
    public ePermissionManager       PermissionManager()         { return permissionManager; }
    public eFileTransferControl     FileTransferControl()       { return fileTransferControl; }
    public eShareControl            ShareControl()              { return shareControl; }
    public ePurchaseControl         PurchaseControl()           { return purchaseControl; }
    public eTypingTracker           TypingTracker()             { return typingTracker; }
    public eAccountsCtrl            AccountsCtrl()              { return accountsCtrl; }
    public eOfflineWorkControl      OfflineWorkControl()        { return offlineWorkControl; }

    /**
     * Used only by OnEventsRecv to reach the handler that drains native events.
     */
    private eNativeHandler          NativeHandler()             { return nativeHandler; }
    
    // JNI
    private native boolean JNIInit(eConfig config,AssetManager am);
    /**
     * Called only from Done, after set-up succeeded and before any Java control is shut down.
     */
    private native void JNIDone();
    /**
     * EventSend and EventPost return these booleans to their callers unchanged.
     */
    public native boolean JNIEventSend(eJNIEvent event);
    public native boolean JNIEventPost(eJNIEvent event);
    /**
     * Invoked from eNativeHandler once for each queued message, on the handler's thread.
     */
    public native void JNIEventsGet();
}
