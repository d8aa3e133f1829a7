/*
 * Base type for events that holds one immutable integer id taken from the constant table below.
 * Subclasses add payload fields and pass their own constant to the constructor. A receiver reads
 * ID() to tell events apart, then calls Cast() to get the subclass that goes with that id. Ids are
 * grouped by feature in numeric bands, but the bands are not declared in numeric order and some
 * groups are split across bands. All current values are distinct, yet nothing here rejects a
 * duplicate, so a new id must be checked against every existing constant.
 */
package com.im.stealthtalk.events;

public class eEvent {
    /**
     * Core lifecycle ids take the bottom values 0 and 1.
     */
    public static final int EVENT_CORE_INITIALIZED                          =  0;
    public static final int EVENT_TEMP                                      =  1;

    /**
     * Context ids mostly use the 200 band, but EVENT_CONTEXT_HISTORY_CLEARED is 50, so this group
     * does not sit in one band. No constant here takes 201.
     */
    public static final int EVENT_CONTEXT_STATE_UPDATE                      = 200;
    public static final int EVENT_CONTEXT_CLIENT_VERSION_OUTDATE            = 202;
    public static final int EVENT_CONTEXT_HISTORY_CLEARED                   =  50;

	/**
	 * Lobby ids run from 100 to 109, and the registration state update sits at 150 in the same
	 * band.
	 */
	public static final int EVENT_LOBBY_STATE_UPDATE 						= 100;
    public static final int EVENT_LOBBY_PERSONAL_INFO_UPDATE                = 105;
    public static final int EVENT_LOBBY_LOGIN_ACCOUNT_BLOCKED               = 109;

    public static final int EVENT_LOBBY_REGISTRATION_STATE_UPDATE           = 150;

    /**
     * EVENT_ACCOUNT_UNLOADED is 10000, far from the 300 to 303 settings ids declared right after
     * it.
     */
    public static final int EVENT_ACCOUNT_UNLOADED                          = 10000;
	public static final int EVENT_SETTINGS_LOCALIZATION_UPDATED 			= 300;
	public static final int EVENT_SETTINGS_CONTACTS_SOURCES_UPDATE 			= 301;
	public static final int EVENT_ACCOUNT_SETTINGS_UPDATE					= 302;
	public static final int EVENT_APPLICATION_SETTINGS_UPDATE				= 303;

    /**
     * Authorization ids are split: 800 to 804 cover setting and updating the PIN and password, and
     * 850 to 854 cover state updates, the required signal and the bio failure.
     */
    public static final int EVENT_AUTHORIZATION_UPDATE                      = 800;
    public static final int EVENT_AUTHORIZATION_PIN_SET                     = 801;
    public static final int EVENT_AUTHORIZATION_PIN_UPDATE                  = 802;
    public static final int EVENT_AUTHORIZATION_PASSWORD_SET                = 803;
    public static final int EVENT_AUTHORIZATION_PASSWORD_UPDATE             = 804;
    public static final int EVENT_AUTHORIZATION_FORGOT_STATE_UPDATE         = 850;
    public static final int EVENT_AUTHORIZATION_SETUP_STATE_UPDATE          = 851;
    public static final int EVENT_AUTHORIZATION_CHECK_STATE_UPDATE          = 852;
    public static final int EVENT_AUTHORIZATION_REQUIRED                    = 853;
    public static final int EVENT_AUTHORIZATION_BY_BIO_FAILED               = 854;

    /**
     * Verification ids run without gaps from 900 to 903.
     */
    public static final int EVENT_VERIFICATION_QR_INFO_UPDATE               = 900;
    public static final int EVENT_VERIFICATION_QR_RECOGNITION_ERROR         = 901;
    public static final int EVENT_VERIFICATION_STATE_UPDATE                 = 902;
    public static final int EVENT_VERIFICATION_IN_PERSON_ESTABLISH_SUBSTATE_UPDATE            = 903;

	/**
	 * Recent-list ids run from 600 to 605, covering the unread count and adding, moving, updating
	 * and deleting sessions.
	 */
	public static final int EVENT_RECENT_COUNT_UNREAD_MESSAGE 				= 600;
	public static final int EVENT_RECENT_SESSION_ADD_TOP			 		= 601;
	public static final int EVENT_RECENT_SESSION_ADD_BOTTOM 		 		= 602;
	public static final int EVENT_RECENT_SESSION_MOVE_TO_TOP		 		= 603;
	public static final int EVENT_RECENT_SESSION_UPDATE 					= 604;
	public static final int EVENT_RECENT_SESSION_DELETE 					= 605;

    public static final int EVENT_SESSION_CHAT_USER_UI_DATA_UPDATE          = 700;

    /**
     * AB ids run without gaps from 400 to 408.
     */
    public static final int EVENT_AB_RECORD_ADD                             = 400;
    public static final int EVENT_AB_RECORD_UPDATE                          = 401;
    public static final int EVENT_AB_RECORD_DELETE                          = 402;
    public static final int EVENT_AB_RECORD_UPDATE_PROPERTY                 = 403;
    public static final int EVENT_AB_CLEAR                                  = 404;
    public static final int EVENT_AB_CHECK_START                            = 405;
    public static final int EVENT_AB_CHECK_COMPLETE                         = 406;
    public static final int EVENT_AB_RECORDS_UPLOADED                       = 407;
    public static final int EVENT_AB_PERMISSION_CONTACTS_GRANTED            = 408;

    /**
     * Chat item ids start at 1301; no constant here takes 1300.
     */
    public static final int EVENT_CHAT_MULTI_CHOICE_ITEM_DELETE             = 1301;
    public static final int EVENT_CHAT_ITEM_DELETE                          = 1302;
    public static final int EVENT_CHAT_ITEM_INSERT                          = 1303;
    public static final int EVENT_CHAT_ITEM_UPDATE                          = 1304;
    public static final int EVENT_CHAT_QUEUE_UPDATE                         = 1305;
    public static final int EVENT_CHAT_ITEM_UPDATE_TYPE                     = 1306;

    /**
     * Call ids run without gaps from 500 to 507.
     */
    public static final int EVENT_CALL_STATE_UPDATE                         = 500;
    public static final int EVENT_CALL_PARTICIPANTS_UPDATE                  = 501;
    public static final int EVENT_CALL_PARTICIPANT_ADD                      = 502;
    public static final int EVENT_CALL_PARTICIPANT_DELETE                   = 503;
    public static final int EVENT_CALL_ACTIVE_DEBUG_INFO                    = 504;
    public static final int EVENT_CALL_ACTIVE_TALKING_UPDATE                = 505;
    public static final int EVENT_CALL_ACTIVE_TALKING_DELETE                = 506;
    public static final int EVENT_CALL_ACTIVE_CONNECTION_STATE_UPDATE       = 507;

    /**
     * Media ids run from 1100 to 1103.
     */
    public static final int EVENT_MEDIA_VOICE_MUTE_SWITCHED                 = 1100;
    public static final int EVENT_MEDIA_OUTPUT_BITRATE_UPDATE               = 1101;
    public static final int EVENT_MEDIA_SPEAKER_SWITCHED                    = 1102;
    public static final int EVENT_MEDIA_BLUETOOTH_STATE_UPDATE              = 1103;

    public static final int EVENT_BILLING_STATE_UPDATE                      = 1400;

    /**
     * Device-registration and restore ids share the 1500 band out of order. They are 1507, 1509 to
     * 1517, 1519 to 1522 and 1550 to 1552, leaving 1508 and 1518 free. The ids 1509 to 1512 are
     * the ones the account event subclasses pass to this constructor.
     */
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICES       = 1509;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICE_SKIP   = 1510;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_BLOCKED_DEVICE_BLOCK  = 1511;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICES_GET_ACK_ALERTS                = 1512;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICE_BLOCK_ACK                      = 1513;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICE_NEW                            = 1514;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICE_SKIP_ACK                       = 1515;
    public static final int EVENT_ACCOUNT_REGISTERING_DEVICE_UNBLOCK_ACK                    = 1516;
    public static final int EVENT_ACCOUNT_RESTORE_INFO_UPDATE                               = 1517;
    public static final int EVENT_ACCOUNT_RESTORE_INFO_SET                                  = 1507;
    public static final int EVENT_ACCOUNT_RESTORE_INFO_SETUP_STATE_UPDATE                   = 1550;
    public static final int EVENT_ACCOUNT_RESTORE_INFO_CHECK_STATE_UPDATE                   = 1551;
    public static final int EVENT_ACCOUNT_RESTORE_INFO_UPDATE_STATE_UPDATE                  = 1552;
    public static final int EVENT_ACCOUNT_RESTORE_INFO_UPDATE_COMMON_QUESTION_SELECTED      = 1520;

    public static final int EVENT_ACCOUNT_VPN_ACCESS_DENIED                                 = 1521;
    /**
     * Although its name starts with OPERATION, this id sits next to the account VPN id at 1522,
     * not in an operation band.
     */
    public static final int EVENT_OPERATION_ACCOUNT_VPN_ACCESS_DENIED_STATE_UPDATE          = 1522;

    public static final int EVENT_ACCOUNT_REMOVED                                           = 1519;

    /**
     * Registration follow-up ids run from 1900 to 1902.
     */
    public static final int EVENT_REGISTRATION_APPROVE_CODE_RESEND_RESULT                   = 1900;
    public static final int EVENT_REGISTRATION_RESTORE_INFO_CHECK_STATE_UPDATE              = 1901;
    public static final int EVENT_APPROVE_CODE_FROM_SMS                                     = 1902;

    public static final int EVENT_BACKGROUND_MODE_ACTIVATED                                 = 1600;

    public static final int EVENT_IN_APP_NOTIFICATION_POSTED                                = 1700;
    public static final int EVENT_IN_APP_NOTIFICATION_UPDATED                               = 1701;
    public static final int EVENT_IN_APP_NOTIFICATION_REMOVED                               = 1702;

    public static final int EVENT_ONE_TIME_PASSWORD                                         = 1800;

    /**
     * Stands alone at 7000.
     */
    public static final int EVENT_ACCOUNTS_UPDATE                                           = 7000;

    /**
     * File-transfer ids run without gaps from 2000 to 2006.
     */
    public static final int EVENT_FILE_TRANSFER_LIMITS_UPDATE                               = 2000;
    public static final int EVENT_FILE_TRANSFER_UPLOAD_STATE_UPDATE                         = 2001;
    public static final int EVENT_FILE_TRANSFER_UPLOAD_PREPARE_ERROR                        = 2002;
    public static final int EVENT_FILE_TRANSFER_UPLOAD_PROGRESS_UPDATE                      = 2003;
    public static final int EVENT_FILE_TRANSFER_EXTRACT_PROGRESS_UPDATE                     = 2004;
    public static final int EVENT_FILE_TRANSFER_EXTRACT_COMPLETE                            = 2005;
    public static final int EVENT_FILE_TRANSFER_EXTRACT_FAILED                              = 2006;

    /**
     * Declared before EVENT_USER_MODE_UPDATE although its value is one higher.
     */
    public static final int EVENT_ACCOUNT_IS_SUPPORT_UPDATE                                 = 6001;

    public static final int EVENT_USER_MODE_UPDATE                                          = 6000;

    /**
     * History ids are spread over three bands: 5100 for opening a preview, 3000 for the upload
     * range, and 8000 to 8009 for session and media-manager changes.
     */
    public static final int EVENT_HISTORY_ITEM_OPEN_PREVIEW                                 = 5100;

    public static final int EVENT_HISTORY_SESSION_UPLOAD_ITEMS_RANGE                        = 3000;
    public static final int EVENT_HISTORY_SESSION_ITEMS_UPDATE                              = 8000;
    public static final int EVENT_HISTORY_SESSION_CLOSE                                     = 8001;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_ITEM_ADD_MEDIA                      = 8002;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_ITEM_ADD_FILE                       = 8003;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_ITEM_ADD_GIF                        = 8004;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_ITEM_REMOVE_MEDIA                   = 8005;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_ITEM_REMOVE_FILE                    = 8006;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_ITEM_REMOVE_GIF                     = 8007;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_STEALTH_MODE_UPDATE                 = 8008;
    public static final int EVENT_HISTORY_MEDIA_MANAGER_FILE_EXTRACTED                      = 8009;

	/**
	 * The image-send operation uses 5000 and the share operation uses 4000 to 4004, so operation
	 * ids do not share one band.
	 */
	public static final int EVENT_OPERATION_IMAGE_SEND_STATE_UPDATE                         = 5000;

	public static final int EVENT_OPERATION_SHARE_STATE_UPDATE                              = 4000;
	public static final int EVENT_OPERATION_SHARE_RECIPIENTS_UPDATE                         = 4001;
	public static final int EVENT_OPERATION_SHARE_FILE_SENDING_LIST_UPDATE                  = 4002;
	public static final int EVENT_OPERATION_SHARE_FILE_SENDING_PROGRESS_UPDATE              = 4003;
	public static final int EVENT_OPERATION_SHARE_FILE_SENDING_STATUS_UPDATE                = 4004;

    /**
     * Offline work stands alone at 11000.
     */
    public static final int EVENT_OFFLINE_WORK                                              = 11000;

    /**
     * Backup restore is 13000 and is declared before account create at 12000 and 12001.
     */
    public static final int EVENT_OPERATION_ACCOUNT_BACKUP_RESTORE_STATE_UPDATE             = 13000;

    public static final int EVENT_OPERATION_ACCOUNT_CREATE_STATE_UPDATE                     = 12000;
    public static final int EVENT_OPERATION_ACCOUNT_CREATE_VPN_UPDATE                       = 12001;

    /**
     * Backup-create ids are 14000 and 14001, and the backup list update follows at 14002.
     */
    public static final int EVENT_OPERATION_ACCOUNT_BACKUP_CREATE_STATE_UPDATE              = 14000;
    public static final int EVENT_OPERATION_ACCOUNT_BACKUP_CREATE_PROGRESS_UPDATE           = 14001;

    public static final int EVENT_BACKUP_LIST_UPDATE                                        = 14002;

    /**
     * The only instance state here. It is final and set once by the constructor. equals is not
     * overridden, so two events with the same id still compare by reference.
     */
    private final int mEventId;

    /**
     * Accepts any int, whether or not it matches a constant above.
     */
    public eEvent(int eventId) {
        this.mEventId = eventId;
    }

    public int ID() {
        return mEventId;
    }

    @Override
    public String toString() {
        return "eventId/" + mEventId;
    }

    /**
     * An unchecked cast whose target type is inferred from the caller's assignment. Erasure
     * removes the check inside this method, so a mismatch throws ClassCastException at the
     * caller's assignment. For example, eEventAccountRegisteringDevicesGetAckAlerts a = e.Cast()
     * works only if e is that subclass, which is what an ID() of 1512 signals for the shown
     * subclasses.
     */
    public <eEventType extends eEvent> eEventType Cast() {
        return (eEventType)this;
    }
}
