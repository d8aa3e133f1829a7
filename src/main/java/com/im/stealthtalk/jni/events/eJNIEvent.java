/*
 * Defines numeric event codes and a base event object that carries one of them. Each constant is
 * an int in a range that groups related events, such as 1800 to 1814 for calls and 5300 to 5307
 * for downloads, and each constant in this class has a distinct value. An event stores its code in
 * the public field type, set by a constructor and changeable afterwards. Code that handles an
 * event can read type to decide which subclass the object is, then call Cast to get that subclass
 * without writing the cast itself.
 */
package com.im.stealthtalk.jni.events;

/**
 * Base event type: a value object with no behaviour beyond holding its code, meant to be extended
 * by classes that add data for particular codes, which Cast then hands back with their own type.
 */
public class eJNIEvent
{
	/**
	 * Marks an event that has no code yet; the no-argument constructor sets it. It is the only
	 * negative constant, so it cannot collide with any real code.
	 */
	static public final int TYPE_UNDEF								= -1;

	/**
	 * Written in hex but equal to 1, which no other constant in this class uses.
	 */
	static public final int TYPE_TEMP								= 0x1;

	/**
	 * Crash codes use 50 and 51, well below every other group except the debug code 10.
	 */
	static public final int TYPE_CRASH_DETECTED						= 50;
	static public final int TYPE_CRASH_REPORT_SEND					= 51;
	
	/**
	 * Background codes occupy 500 to 502.
	 */
	static public final int TYPE_BACKGROUND_UI_HIDDEN				= 500;
	static public final int TYPE_BACKGROUND_MODE_ACTIVATED			= 501;
	static public final int TYPE_BACKGROUND_PUSH_NOTIFICATION_RECEIVED= 502;

	/**
	 * Media codes run from 1000 to 1011 in one block, including the focus, volume button, mute,
	 * bitrate, talking-user and recorder entries below.
	 */
	static public final int TYPE_MEDIA_FOCUS_REQUEST					= 1000;
	static public final int TYPE_MEDIA_FOCUS_ABANDON					= 1001;
	static public final int TYPE_MEDIA_FOCUS_GRANTED					= 1002;
	static public final int TYPE_MEDIA_FOCUS_LOSS					= 1003;
	static public final int TYPE_MEDIA_FOCUS_GAIN					= 1004;
	static public final int TYPE_MEDIA_VOLUME_BUTTON_PRESSED		= 1005;

	/**
	 * Names differ only in tense: 1006 reads as a request and 1007 as its outcome. The same
	 * pattern recurs below, for example CALL_OUT_START 1800 and CALL_OUT_STARTED 1803.
	 */
	static public final int TYPE_MEDIA_VOICE_MUTE_SWITCH			= 1006;
	static public final int TYPE_MEDIA_VOICE_MUTE_SWITCHED			= 1007;

	static public final int TYPE_MEDIA_OUTCOME_BITRATE_UPDATE		= 1008;

	/**
	 * ADD 1009 and REMOVE 1010 are adjacent, so the pair can be told apart by value alone.
	 */
	static public final int TYPE_MEDIA_OUTPUT_TALKING_USER_ADD		= 1009;
	static public final int TYPE_MEDIA_OUTPUT_TALKING_USER_REMOVE	= 1010;
	
	// recorder
	static public final int TYPE_MEDIA_RECORDER_DATA_READ			= 1011;

	/**
	 * Doze mode uses 600, between the background range (500s) and the media range (1000s), even
	 * though it is declared after the media block.
	 */
	static public final int TYPE_DOZE_MODE_STATE_CHANGED			= 600;

	/**
	 * Context codes span 1100 to 1109 with no gaps.
	 */
	static public final int TYPE_CONTEXT_STATE_UPDATE				= 1100;
	static public final int TYPE_CONTEXT_SCREEN_OFF						= 1101;
	static public final int TYPE_CONTEXT_GCM_REGISTER				= 1102;
	static public final int TYPE_CONTEXT_NOTIFICATION_ADD			= 1103;
	static public final int TYPE_CONTEXT_CONNECTION_CHANGED			= 1104;
	static public final int TYPE_CONTEXT_CLIENT_VERSION_OUTDATE		= 1105;
	static public final int TYPE_CONTEXT_READ_ONLY_ACTION_PREVENTED	= 1106;

	/**
	 * Continues the context range at 1107, so a range check from 1100 to 1109 covers it.
	 */
	static public final int TYPE_CONTEXT_KDF_HEXED_STRING_FROM_STRING= 1107;
	static public final int TYPE_CONTEXT_IS_ACTION_POSSIBLE			= 1108;

	static public final int TYPE_CONTEXT_NOTIFICATION_MISSED_CALL	= 1109;

	/**
	 * Settings use 1400 and 1401, while application settings below use the lower 1350 and 1351, so
	 * declaration order does not follow numeric order.
	 */
	static public final int TYPE_SETTINGS_UPDATE					= 1400;
	static public final int TYPE_SETTINGS_SET						= 1401;

	static public final int TYPE_APPLICATION_SETTINGS_UPDATE		= 1350;
	static public final int TYPE_APPLICATION_SETTINGS_SET			= 1351;

	/**
	 * Address-book codes are declared out of numeric order: the values fill 1300 to 1317 exactly
	 * once each, but the block begins with 1311 and 1310. Sorting by value gives 1300 LOAD_START,
	 * 1301 LOAD_STARTED, 1302 INTERNAl_CREATE, and so on.
	 */
	static public final int TYPE_AB_CHECK_STARTED					= 1311;
	static public final int TYPE_AB_RECORDS_CHANGED					= 1310;
	static public final int TYPE_AB_RECORDS_LOAD_START				= 1300;
	static public final int TYPE_AB_RECORDS_LOAD_STARTED			= 1301;
	static public final int TYPE_AB_RECORDS_LOAD_COMPLETE			= 1304;
	static public final int TYPE_AB_CHECK_COMPLETE					= 1312;
	static public final int TYPE_AB_RECORD_DELETE					= 1305;
	static public final int TYPE_AB_RECORD_SET_FAVORITE				= 1309;
	static public final int TYPE_AB_RECORD_UPDATE					= 1306;
	static public final int TYPE_AB_RECORD_UPDATE_PROPERTY			= 1307;
	static public final int TYPE_AB_RECORD_UPDATE_AVATAR			= 1308;
	static public final int TYPE_AB_RECORD_INTERNAl_CREATE			= 1302;
	static public final int TYPE_AB_RECORD_INTERNAL_SET_PROPERTY	= 1303;
	static public final int TYPE_AB_CREATE_PHONE_CONTACT			= 1313;
	static public final int TYPE_AB_RECORDS_LOADED_FROM_DB			= 1314;
	static public final int TYPE_AB_RECORDS_AVATAR_LOADED_FROM_DB	= 1315;
	static public final int TYPE_AB_RECORD_STATUS_UPDATE			= 1316;
	static public final int TYPE_AB_USER_TYPING_STATE_UPDATE		= 1317;

	/**
	 * Auth codes run contiguously from 1500 to 1510.
	 */
	static public final int TYPE_AUTH_REQ							= 1500;
	static public final int TYPE_AUTH_REQ_ACK						= 1501;
	static public final int TYPE_AUTH_METHOD_SETUP					= 1502;
	static public final int TYPE_AUTH_METHOD_CURRENT_UPDATE			= 1503;
	static public final int TYPE_AUTH_METHOD_UPDATE					= 1504;
	static public final int TYPE_AUTH_DROP							= 1505;
	static public final int TYPE_AUTH_RESTORE_START					= 1506;
	static public final int TYPE_AUTH_RESTORE_START_ACK				= 1507;
	static public final int TYPE_AUTH_RESTORE_CANCEL				= 1508;
	static public final int TYPE_AUTH_FROM_STORE					= 1509;
	static public final int TYPE_AUTH_PASSCODE_TO_STORE				= 1510;

	/**
	 * Lobby codes span 1200 to 1213. Request and reply pairs sit next to each other, for example
	 * REGISTER 1201 with REGISTER_ACK 1203 and APPROVE_CODE 1204 with APPROVE_CODE_ACK 1205.
	 */
	static public final int TYPE_LOBBY_STATE_UPDATE					= 1200;
	static public final int TYPE_LOBBY_REGISTER						= 1201;
	static public final int TYPE_LOBBY_REGISTER_PHONE_INVALID		= 1202;
	static public final int TYPE_LOBBY_REGISTER_ACK					= 1203;
	static public final int TYPE_LOBBY_REGISTER_APPROVE_CODE		= 1204;
	static public final int TYPE_LOBBY_REGISTER_APPROVE_CODE_ACK	= 1205;
	static public final int TYPE_LOBBY_LOGIN_ACCOUNT_BLOCKED		= 1206;
	static public final int TYPE_LOBBY_PERSONAL_INFO_UPDATE			= 1207;
	static public final int TYPE_LOBBY_ACCOUNT_INFO_UPDATE			= 1208;
	static public final int TYPE_LOBBY_LAST_USER_ACTIVITY_UPDATE	= 1209;
	static public final int TYPE_LOBBY_REGISTER_APPROVE_CODE_RESEND			= 1210;
	static public final int TYPE_LOBBY_REGISTER_APPROVE_CODE_RESEND_ACK		= 1211;
	static public final int TYPE_LOBBY_USER_MODE									= 1212;

	/**
	 * Takes the next free lobby value, 1213, after USER_MODE at 1212.
	 */
	static public final int TYPE_LOBBY_RE_REGISTER					= 1213;

	// messages
	static public final int TYPE_SDS_SEND							= 1700;
	/**
	 * Message codes are 1700 to 1702; SDS_SEND at 1700 opens the block.
	 */
	static public final int TYPE_IMAGE_SEND							= 1701;
	static public final int TYPE_IMAGE_FORWARD						= 1702;


	/**
	 * History codes sit in the 1900s: 1900 to 1904 for recent sessions, 1950 to 1959 for per-user
	 * sessions, and 1980 to 1993 for trim, clear and load. They are declared in a different order
	 * from their values.
	 */
	static public final int TYPE_HISTORY_TRIM_MEMORY				= 1980;
	static public final int TYPE_HISTORY_SESSION_USER_TRIM_TO_SIZE	= 1981;
	static public final int TYPE_HISTORY_SESSION_RECENT_ADD			= 1900;
	static public final int TYPE_HISTORY_SESSION_RECENT_UPDATE		= 1901;
	static public final int TYPE_HISTORY_SESSION_RECENT_DELETE		= 1902;
	static public final int TYPE_HISTORY_SESSION_RECENT_MOVE_TO_TOP	= 1903;
	static public final int TYPE_HISTORY_SESSION_RECENT_ARCHIVE		= 1904;
	static public final int TYPE_HISTORY_SESSION_USER_SYSTEM_UPDATE = 1950;
	static public final int TYPE_HISTORY_SESSION_USER_CALL_UPDATE	= 1951;
	static public final int TYPE_HISTORY_SESSION_USER_SDS_UPDATE	= 1952;
	static public final int TYPE_HISTORY_SESSION_USER_CLOSE			= 1953;
	static public final int TYPE_HISTORY_SESSION_USER_LOAD			= 1954;
	static public final int TYPE_HISTORY_SESSION_USER_SDS_SEEN		= 1955;
	static public final int TYPE_HISTORY_SESSION_USER_UI_DATA		= 1956;
	static public final int TYPE_HISTORY_SESSION_USER_SDS_DELETE	= 1957;
	static public final int TYPE_HISTORY_SESSION_USER_SDS_UPLOAD_BEGIN	= 1958;
	static public final int TYPE_HISTORY_SESSION_USER_SDS_UPLOAD_END= 1959;
	/**
	 * ITEMS_LOAD 1993, CLEAR_INCOMING 1991, PREVIEW_EXTRACTED 1992 and ERASE_CHATS_HISTORY 1990
	 * together fill 1990 to 1993, listed in reverse-mixed order.
	 */
	static public final int TYPE_HISTORY_SESSION_ITEMS_LOAD			= 1993;
	static public final int TYPE_HISTORY_SESSION_CLEAR_INCOMING		= 1991;
	static public final int TYPE_HISTORY_SESSION_ITEM_PREVIEW_EXTRACTED=1992;
	static public final int TYPE_HISTORY_ERASE_CHATS_HISTORY		= 1990;

	// FILE TRANSFER 
	static public final int TYPE_FILE_TRANSFER_UPLOAD_START			= 5100;
	/**
	 * Upload codes run 5100 to 5106, above the control codes at 5000 and 5001 and below progress
	 * and status at 5200 and 5201.
	 */
	static public final int TYPE_FILE_TRANSFER_UPLOAD_START_RESULT	= 5101;
	static public final int TYPE_FILE_TRANSFER_UPLOAD_CANCEL		= 5102;
	static public final int TYPE_FILE_TRANSFER_UPLOAD_COMPLETE		= 5103;
	static public final int TYPE_FILE_TRANSFER_UPLOAD_START_TO_SERVER= 5104;
	static public final int TYPE_FILE_TRANSFER_UPLOAD_TO_SERVER_FAILED = 5105;
	static public final int TYPE_FILE_TRANSFER_UPLOAD_TO_SERVER_STARTED = 5106;

	/**
	 * Control and limits codes take 5000 and 5001, the lowest values of the file-transfer groups.
	 */
	static public final int TYPE_FILE_TRANSFER_CONTROL_INITIALIZED	= 5000;
	static public final int TYPE_FILE_TRANSFER_LIMITS_UPDATE		= 5001;
	static public final int TYPE_FILE_TRANSFER_PROGRESS_UPDATE		= 5200;
	static public final int TYPE_FILE_TRANSFER_STATUS_CHANGED		= 5201;

	// DOWNLOAD
	static public final int TYPE_DOWNLOAD_START						= 5300;
	/**
	 * Download codes run 5300 to 5307, and the export group below uses 5500 to 5502, leaving 5400
	 * unused.
	 */
	static public final int TYPE_DOWNLOAD_START_FROM_AZURE			= 5301;
	static public final int TYPE_DOWNLOAD_START_FROM_AZURE_STARTED	= 5302;
	static public final int TYPE_DOWNLOAD_START_FROM_AZURE_START_FAILED= 5303;
	static public final int TYPE_DOWNLOAD_FROM_AZURE_COMPLETE		= 5304;
	static public final int TYPE_DOWNLOAD_CANCEL					= 5305;
	static public final int TYPE_DOWNLOAD_RECEIVE_SAS_TOKEN_FAILED	= 5306;
	static public final int TYPE_DOWNLOAD_CANCEL_BY_HISTORY_CLEAR	= 5307;

	// download export things
	static public final int TYPE_DOWNLOAD_EXPORT_START				= 5500;
	static public final int TYPE_DOWNLOAD_EXPORT_START_FAILED		= 5501;
	static public final int TYPE_DOWNLOAD_EXPORT_COMPLETE			= 5502;

	// Verification
	static public final int TYPE_VERIFICATION_OUT_START				= 1600;
	/**
	 * Verification codes run contiguously from 1600 to 1614, with QR codes at the top of that
	 * range.
	 */
	static public final int TYPE_VERIFICATION_IN_ACCEPT				= 1601;
	static public final int TYPE_VERIFICATION_REJECT				= 1602;
	static public final int TYPE_VERIFICATION_COMPLETE				= 1603;
	static public final int TYPE_VERIFICATION_OUT_STARTED			= 1604;
	static public final int TYPE_VERIFICATION_IN_STARTED			= 1605;
	static public final int TYPE_VERIFICATION_CLOSED				= 1606;
	static public final int TYPE_VERIFICATION_ESTABLISHED			= 1607;
	static public final int TYPE_VERIFICATION_COMPLETED_BY_PARTNER	= 1608;
	static public final int TYPE_VERIFICATION_COMPLETED				= 1609;
	static public final int TYPE_VERIFICATION_CLOSE					= 1610;
	static public final int TYPE_VERIFICATION_DROP					= 1611;
	static public final int TYPE_VERIFICATION_QR_RECOGNIZED			= 1612;
	static public final int TYPE_VERIFICATION_QR_ACCEPTED			= 1613;
	static public final int TYPE_VERIFICATION_QR_YOURS_ACCEPTED		= 1614;


	// history
	static public final int TYPE_HISTORY_MEDIA_MANAGER_START		= 10000;
	/**
	 * History media manager codes use 10000 to 10003, separate from the 1900s history codes.
	 */
	static public final int TYPE_HISTORY_MEDIA_MANAGER_STOP			= 10001;
	static public final int TYPE_HISTORY_MEDIA_MANAGER_ITEM_ADD		= 10002;
	static public final int TYPE_HISTORY_MEDIA_MANAGER_ITEM_REMOVE	= 10003;

	// call
	static public final int TYPE_CALL_OUT_START						= 1800;
	/**
	 * Call codes span 1800 to 1814; start, accept and stop requests use 1800 to 1802, and their
	 * STARTED, STOPPED and ESTABLISHED outcomes use 1803 to 1806.
	 */
	static public final int TYPE_CALL_IN_ACCEPT						= 1801;
	static public final int TYPE_CALL_STOP							= 1802;
	static public final int TYPE_CALL_OUT_STARTED					= 1803;
	static public final int TYPE_CALL_IN_STARTED					= 1804;
	static public final int TYPE_CALL_STOPPED						= 1805;
	static public final int TYPE_CALL_ESTABLISHED					= 1806;

	/**
	 * Active-call codes continue the same range from 1807 to 1814.
	 */
	static public final int TYPE_CALL_ACTIVE_USER_ATTACH			= 1807;
	static public final int TYPE_CALL_ACTIVE_PARTICIPANT_ADD		= 1808;
	static public final int TYPE_CALL_ACTIVE_PARTICIPANT_REMOVE		= 1809;
	static public final int TYPE_CALL_CELLULAR_CALL_STATE			= 1810;
	static public final int TYPE_CALL_OFFLINE_APPLY_CALL_ID			= 1811;
	static public final int TYPE_CALL_ACTIVE_PARTICIPANT_UPDATE		= 1812;
	static public final int TYPE_CALL_ACTIVE_CONNECTION_STATE_UPDATE = 1813;
	static public final int TYPE_CALL_ACTIVE_RESTART				= 1814;
	/**
	 * Unlike the other call codes, this one is 10, outside 1800 to 1814. A check for calls by
	 * range alone would not match it.
	 */
	static public final int TYPE_CALL_ACTIVE_DEBUG_INFO				= 10;

	// update files
	static public final int TYPE_LOCALIZATION_DOWNLOADED			= 2100;

	// BILLING
	static public final int TYPE_BILLING_STATE_NOTIFY				= 2200;
	/**
	 * Billing uses 2200 and 2201; localization above uses 2100.
	 */
	static public final int TYPE_BILLING_STATE_UPDATE_BY_PUSH		= 2201;

	// account
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_NEW		= 2300;
	/**
	 * Account codes fill 2300 to 2330. Each device request has its ACK at the next value: BLOCK
	 * 2301 and 2302, UNBLOCK 2303 and 2304, SKIP 2305 and 2306, GET 2307 and 2308.
	 */
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_BLOCK	= 2301;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_BLOCK_ACK= 2302;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_UNBLOCK	= 2303;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_UNBLOCK_ACK= 2304;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_SKIP	= 2305;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICE_SKIP_ACK= 2306;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICES_GET	= 2307;
	static public final int TYPE_ACCOUNT_REGISTERING_DEVICES_GET_ACK= 2308;
	static public final int TYPE_ACCOUNT_REMOVE						= 2309;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_UPDATE		= 2310;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_SET_WITH_EMAIL= 2311;
	static public final int TYPE_ACCOUNT_RESTORE_SECRET_ANSWER_CHECK= 2312;
	static public final int TYPE_ACCOUNT_RESTORE_SECRET_QUESTION_UPDATE= 2313;
	static public final int TYPE_ACCOUNT_RESTORE_EMAIL_REQ			= 2314;
	static public final int TYPE_ACCOUNT_RESTORE_EMAIL_APPROVE_CODE	= 2315;
	static public final int TYPE_ACCOUNT_RESTORE_EMAIL_UPDATE		= 2316;
	/**
	 * REMOVE_ACK is 2317, not next to REMOVE at 2309, because 2310 to 2316 were already taken by
	 * restore codes.
	 */
	static public final int TYPE_ACCOUNT_REMOVE_ACK					= 2317;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_SET_ACK		= 2318;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_SECRET_ANSWER_ACK= 2319;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_SECRET_UPDATE_ACK= 2320;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_EMAIL_REQ_ACK	= 2321;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_EMAIL_APPROVE_CODE_ACK	= 2322;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_EMAIL_UPDATE_ACK			= 2323;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_UPDATE_START	= 2324;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_UPDATE_START_ACK = 2325;
	static public final int TYPE_ACCOUNT_RESTORE_INFO_UPDATE_CANCEL = 2326;
	static public final int TYPE_ACCOUNT_SETTINGS_UPDATE			= 2327;
	static public final int TYPE_ACCOUNT_VPN_ACCESS_DENIED			= 2328;
	static public final int TYPE_ACCOUNT_VPN_ACCESS_GRANT_RESULT	= 2329;
	/**
	 * IS_SUPPORT at 2330 is the highest value in the account range.
	 */
	static public final int TYPE_ACCOUNT_IS_SUPPORT					= 2330;

	// invite
	static public final int TYPE_INVITE								= 2400;
	/**
	 * INVITE and its ACK are adjacent at 2400 and 2401.
	 */
	static public final int TYPE_INVITE_ACK							= 2401;

	// application
	static public final int TYPE_FEEDBACK_SEND						= 2000;

	// security
	static public final int TYPE_ONE_TIME_PASSWORD_RECEIVED			= 3000;
	/**
	 * Security codes use 3000 and 3001.
	 */
	static public final int TYPE_ONE_TIME_PASSWORD					= 3001;

	// backup
	static public final int TYPE_ACCOUNT_BACKUP_CREATE_STOP			= 20001;
	/**
	 * Backup create codes run 20000 to 20003, with CREATE itself at 20000 declared last. Restore
	 * uses 21000 to 21005 and remove uses 23000 and 23001, leaving 22000 for the account-create
	 * group below.
	 */
	static public final int TYPE_ACCOUNT_BACKUP_CREATE_PROGRESS		= 20002;
	static public final int TYPE_ACCOUNT_BACKUP_CREATE_STATE_UPDATE	= 20003;
	static public final int TYPE_ACCOUNT_BACKUP_CREATE				= 20000;
	static public final int TYPE_ACCOUNT_BACKUP_RESTORE_START		= 21000;
	static public final int TYPE_ACCOUNT_BACKUP_RESTORE_STOP		= 21001;
	static public final int TYPE_ACCOUNT_BACKUP_RESTORE_OVERWRITE_ACCOUNT = 21002;
	static public final int TYPE_ACCOUNT_BACKUP_RESTORE_START_RESULT= 21003;
	static public final int TYPE_ACCOUNT_BACKUP_RESTORE_PROGRESS	= 21004;
	static public final int TYPE_ACCOUNT_BACKUP_RESTORE_STATE_UPDATE= 21005;
	static public final int TYPE_ACCOUNT_BACKUP_REMOVE				= 23000;
	static public final int TYPE_ACCOUNT_BACKUP_REMOVE_STATE_UPDATE	= 23001;

	// AD_COMPANY
	static public final int TYPE_AD_COMPANY_GET_ACK					= 4000;
	/**
	 * Ad codes use 4000 and 4001.
	 */
	static public final int TYPE_AD_COMPANY_APPLY					= 4001;

	// accounts
	static public final int TYPE_ACCOUNTS_LOADED					= 7000;
	/**
	 * Multi-account codes fill 7000 to 7007 contiguously, with the logout pair at 7006 and 7007.
	 */
	static public final int TYPE_ACCOUNTS_ACCOUNT_CREATE			= 7001;
	static public final int TYPE_ACCOUNTS_ACCOUNT_CREATE_STOP		= 7002;
	static public final int TYPE_ACCOUNTS_ACCOUNT_LOAD				= 7003;
	static public final int TYPE_ACCOUNTS_ACCOUNT_ADD				= 7004;
	static public final int TYPE_ACCOUNTS_ACCOUNT_REMOVED			= 7005;

	static public final int TYPE_ACCOUNTS_ACCOUNT_LOGOUT			= 7006;
	static public final int TYPE_ACCOUNTS_ACCOUNT_LOGOUT_COMPLETE	= 7007;

	// purchases
	static public final int TYPE_PURCHASE_CHECK						= 6000;
	/**
	 * Purchase codes use 6000 and 6001.
	 */
	static public final int TYPE_PURCHASE_CHECK_RESULT				= 6001;

	// account create new
	static public final int TYPE_ACCOUNT_CREATE_START				= 22000;
	/**
	 * Account-create codes take 22000 to 22002, between the backup restore (21000s) and backup
	 * remove (23000s) ranges.
	 */
	static public final int TYPE_ACCOUNT_CREATE_REGISTER_STATE_UPDATE= 22001;
	static public final int TYPE_ACCOUNT_CREATE_REGISTER_CANCELLED	= 22002;

	/**
	 * Event code, expected to hold one of the constants above; it is public and non-final, so any
	 * holder of the object can change it after construction.
	 */
	public int type;

	/**
	 * Leaves the code as TYPE_UNDEF, i.e. -1, until a caller assigns type directly.
	 */
	public eJNIEvent()
	{
		type = TYPE_UNDEF;
	}
	/**
	 * Stores the given code unchecked; for example, new eJNIEvent(TYPE_CALL_STOP) yields type
	 * 1802, and any int is accepted, including values not defined here.
	 */
	public eJNIEvent(int Type)
	{
		type = Type;
	}

	/**
	 * Returns this object typed as whatever subclass the caller's target expects, inferred from
	 * the assignment. Because of generic erasure, nothing is checked inside the method. The check
	 * happens where the result is assigned, so choosing a subclass that does not match the object
	 * throws ClassCastException at the call site. Callers therefore read type first to pick the
	 * right target.
	 */
	public <eJNIEventType extends eJNIEvent> eJNIEventType Cast()
	{
		return (eJNIEventType)this;
	}

}
