/*
 * Part of the native core stand-in (see NativeCoreStandIn): the server's billing. It keeps each account's paid period
 * and the file bytes it sent this month, and reports them with the billing state when the account logs in. It checks
 * the Play purchases the app hands over: "not valid" unless a test's own call says otherwise (PurchaseCheckResultSet);
 * a valid one gives the account the bought plan for the bought months. Billing notices and ad campaigns, which the
 * server sends on its own, are a test's own call.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.jni.events.billing.eJNIEventAdCompanyApply;
import com.im.stealthtalk.jni.events.billing.eJNIEventBillingStateNotify;
import com.im.stealthtalk.jni.events.billing.eJNIEventPurchaseCheck;
import com.im.stealthtalk.jni.events.billing.eJNIEventPurchaseCheckResult;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferLimitsUpdate;
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyUserModeUpdate;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingStandIn {
    /** Billing states (eBillingState): never paid or lapsed, blocked after the paid period, paid. */
    private static final int STATE_INVALID = Integer.MAX_VALUE, STATE_BLOCKED = -1, STATE_OK = 0;
    private static final int PURCHASE_SUCCESS = 0, PURCHASE_NOT_VALID = -1;
    /** The plans the Play products name (stealthtalk_<plan>_<months>_month(s)), as user modes Pro 1-3 from 200 on. */
    private static final List<String> PLANS = List.of("pro", "max", "elite");
    private static final int USER_MODE_PRO_1 = 200;
    private static final long DAY = 24 * 60 * 60;

    /** The end of each account's paid period (seconds, 0: never paid), and the file bytes it sent this month, by uidTRI. */
    private static final Map<Integer, Long> paidUntil = new HashMap<>();
    private static final Map<Integer, Long> sentThisMonth = new HashMap<>();

    private BillingStandIn() {
    }

    /** Handles the billing requests; false when the event isn't one. */
    static boolean Handles(eJNIEvent event) {
        if (event.type != eJNIEvent.TYPE_PURCHASE_CHECK) return false;
        PurchaseCheck((eJNIEventPurchaseCheck) event);
        return true;
    }

    /** At login the account hears its billing state and the file bytes it sent this month. */
    static void Login(NativeCoreStandIn.Account account) {
        NativeCoreStandIn.Report(State(account, 0), Limits(account));
    }

    /** A valid purchase (only by a test's own call) of a known product gives the loaded account its plan, from the end of a running period on. */
    private static void PurchaseCheck(eJNIEventPurchaseCheck check) {
        String[] product = check.getProductId().split("_");
        int plan = product.length == 4 ? PLANS.indexOf(product[1]) : -1;
        NativeCoreStandIn.Account account = NativeCoreStandIn.Current();
        eJNIEventPurchaseCheckResult result = new eJNIEventPurchaseCheckResult();
        result.setRequestId(check.getRequestId());
        result.setResult(plan < 0 || account == null ? PURCHASE_NOT_VALID : NativeCoreStandIn.PurchaseCheckResult());
        NativeCoreStandIn.Report(result);
        if (result.getResult() != PURCHASE_SUCCESS) return;
        synchronized (NativeCoreStandIn.class) {
            long from = Math.max(paidUntil.getOrDefault(account.uidTRI, 0L), Now());
            paidUntil.put(account.uidTRI, from + Long.parseLong(product[2]) * 30 * DAY);
        }
        PlanSet(account, USER_MODE_PRO_1 + plan);
    }

    /** The account's plan changes: the app hears its user mode and billing state. */
    private static void PlanSet(NativeCoreStandIn.Account account, int mode) {
        eJNIEventLobbyUserModeUpdate update = new eJNIEventLobbyUserModeUpdate();
        synchronized (NativeCoreStandIn.class) {
            account.userMode = mode;
        }
        update.setUserMode(mode);
        if (account == NativeCoreStandIn.Current()) NativeCoreStandIn.Report(update, State(account, 0));
    }

    /** A test's own call: [account] has paid for the plan [mode] (eUserMode value) until [days] from now. */
    public static void Paid(NativeCoreStandIn.Account account, int mode, long days) {
        synchronized (NativeCoreStandIn.class) {
            paidUntil.put(account.uidTRI, Now() + days * DAY);
        }
        PlanSet(account, mode);
    }

    /** [account] sent [bytes] of files this month: from this device, or from another one as a test's own call. */
    public static void FilesSent(NativeCoreStandIn.Account account, long bytes) {
        synchronized (NativeCoreStandIn.class) {
            sentThisMonth.merge(account.uidTRI, bytes, Long::sum);
        }
    }

    /** A test's own call: the server's billing notice to the loaded account, for [reason] (eBillingNotifyReason value), with its state now. */
    public static void Notice(int reason) {
        NativeCoreStandIn.Report(State(NativeCoreStandIn.Current(), reason));
    }

    /** A test's own call: the server applies an ad campaign to the loaded account; [link] is its banner page. */
    public static void AdCampaign(String link) {
        eJNIEventAdCompanyApply apply = new eJNIEventAdCompanyApply();
        apply.setLink(link);
        NativeCoreStandIn.Report(apply);
    }

    /** Paid while the period runs, blocked once it has ended, invalid when never paid. */
    private static eJNIEvent State(NativeCoreStandIn.Account account, int reason) {
        eJNIEventBillingStateNotify notify = new eJNIEventBillingStateNotify();
        synchronized (NativeCoreStandIn.class) {
            long until = paidUntil.getOrDefault(account.uidTRI, 0L);
            notify.setState(until == 0 ? STATE_INVALID : until > Now() ? STATE_OK : STATE_BLOCKED);
            notify.setExpirationDate(until);
        }
        notify.setReason(reason);
        return notify;
    }

    /** The bytes sent this month and the start of the next month, when the count begins again. */
    static eJNIEvent Limits(NativeCoreStandIn.Account account) {
        eJNIEventFileTransferLimitsUpdate limits = new eJNIEventFileTransferLimitsUpdate();
        synchronized (NativeCoreStandIn.class) {
            limits.setFilesSizeCurrentUsed(sentThisMonth.getOrDefault(account.uidTRI, 0L));
        }
        limits.setNextFilesSizeUsedResetDt(LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC));
        return limits;
    }

    private static long Now() {
        return System.currentTimeMillis() / 1000;
    }
}
