/*
 * Maps numeric codes from the number-check flow to named errors: negative values are server-side
 * conditions, 0 is success and positive values are SMS-side results. A static SparseArray built
 * once at class load lets GetByValue turn a raw int back into its constant.
 */
package com.im.stealthtalk.api.controls.lobby_control;

import android.util.SparseArray;

public enum eNumberCheckerError
{
    NUMBER_CHECKER_ERROR_SRV_UNKNOWN(-3),
    NUMBER_CHECKER_ERROR_SRV_DAY_LIMIT_REACHED(-2),
    NUMBER_CHECKER_ERROR_SRV_UNAVAILABLE(-1),
    NUMBER_CHECKER_ERROR_SMS_SUCCESS(0),
    NUMBER_CHECKER_ERROR_SMS_THROTTLED(1),
    NUMBER_CHECKER_ERROR_SMS_MISSING_PARAMS(2),
    NUMBER_CHECKER_ERROR_SMS_INVALID_PARAMS(3),
    NUMBER_CHECKER_ERROR_SMS_INVALID_CREDENTIALS(4),
    NUMBER_CHECKER_ERROR_SMS_INTERNAL_ERROR(5),
    NUMBER_CHECKER_ERROR_SMS_INVALID_MESSAGE(6),
    NUMBER_CHECKER_ERROR_SMS_NUMBER_BARRED(7),
    NUMBER_CHECKER_ERROR_SMS_PARTNER_ACCOUNT_BARRED(8),
    NUMBER_CHECKER_ERROR_SMS_PARTNER_QUOTA_EXCEEDED(9),
    NUMBER_CHECKER_ERROR_SMS_REST_DISABLED_FOR_ACCOUNT(11),
    NUMBER_CHECKER_ERROR_SMS_MESSAGE_TOO_LONG(12),
    NUMBER_CHECKER_ERROR_SMS_COMMUNICATION_FAILED(13),
    NUMBER_CHECKER_ERROR_SMS_INVALID_SIGNATURE(14),
    NUMBER_CHECKER_ERROR_SMS_INVALID_SENDER_ADDRESS(15),
    NUMBER_CHECKER_ERROR_SMS_INVALID_TTL(16),
    NUMBER_CHECKER_ERROR_SMS_FACILITY_NOT_ALLOWED(19),
    NUMBER_CHECKER_ERROR_SMS_INVALID_MESSAGE_CLASS(20),
    NUMBER_CHECKER_ERROR_SMS_INVALID_DST_PHONE_NUMBER(34);

    private final int id;
    /**
     * Keyed by each constant's id; filled in the static block, which runs after all constants
     * exist.
     */
    private static final SparseArray<eNumberCheckerError> lookup = new SparseArray<>();

    static
    {
        for (eNumberCheckerError s : values())
        {
            lookup.put(s.getValue(), s);
        }
    }

    eNumberCheckerError(int val)
    {
        this.id = val;
    }

    public int getValue()
    {
        return id;
    }

    /**
     * Returns null for any id without a constant, such as 10, 17 or 33, because SparseArray.get
     * yields null for missing keys.
     */
    public static eNumberCheckerError GetByValue(int val)
    {
        return lookup.get(val);
    }
}
