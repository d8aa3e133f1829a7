/*
 * Part of the native core stand-in (see NativeCoreStandIn): account backups. A backup is a file of the account's state
 * (a properties file in the stand-in's own format) written where the app lists backups,
 * <external>/files/accounts/<guid>/backup, and recorded on the server by its id. A restore reads such a file back: the
 * server sends an approve code to the backed-up number (a test reads it with ApproveCodeSent), asks the passcode of
 * the number's user, and the account becomes the one created on this device.
 */
package com.im.stealthtalk;

import android.os.Handler;
import android.os.Looper;

import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreateProgress;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupCreateStateUpdate;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRemove;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRemoveStateUpdate;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreProgress;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStart;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStartResult;
import com.im.stealthtalk.jni.events.account.eJNIEventAccountBackupRestoreStateUpdate;
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReq;
import com.im.stealthtalk.jni.events.auth.eJNIEventAuthReqAck;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.lobby.eJNIEventLobbyRegisterApproveCode;
import com.im.stealthtalk.ui.utils.eUtilsEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public final class BackupStandIn {
    private static final String FORMAT = "stealthtalk-backup-standin/1";
    /** eAccountBackupCreateState values. */
    private static final int CREATE_STARTED = 7, CREATE_PATH = 8, CREATE_COMPLETED = 9;
    /** eAccountBackupRemoveState values and the "backup not found" reason. */
    private static final int REMOVE_COMPLETE = 6, REMOVE_FAIL = 9, REMOVE_NOT_FOUND = -1;
    /** eAccountBackupRestoreNativeState values. */
    private static final int RESTORE_UNPACK = 3, RESTORE_APPROVE_CODE_WAIT = 7, RESTORE_AUTH_CHECK = 10, RESTORE_RESTORE = 11,
        RESTORE_REGISTERED = 14, RESTORE_FAIL_UNPACK = 16, RESTORE_FAIL_SERVER_START = 17, RESTORE_FAIL_APPROVE_CODE = 18, RESTORE_CANCELLED = 22;
    /** The results the restore fails with: no backup info in the file, a backup the server has no record of, a wrong code. */
    private static final int METADATA_NOT_FOUND = -2, SERVER_BACKUP_NOT_FOUND = -3, APPROVE_CODE_WRONG = -2;
    private static final int APPROVE_CODE_SMS = 3, AUTH_FAIL = -1, PROGRESS_STEPS = 10;

    /** The ids of the backups the server keeps a record of. */
    private static final Set<String> server = new HashSet<>();

    /** The restore under way: the backed-up account, the server's user of its number and the code sent to it. */
    private static Backup restoring;
    private static NativeCoreStandIn.Account restoringUser;
    private static String restoreCode;

    /** A backup's fields (format, id, guid, uidTRI, phoneNumber, firstName, lastName), as its file holds them. */
    private static final class Backup extends Properties {
    }

    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_ACCOUNT_BACKUP_CREATE:
                return Create();
            case eJNIEvent.TYPE_ACCOUNT_BACKUP_CREATE_STOP:
                return true;
            case eJNIEvent.TYPE_ACCOUNT_BACKUP_REMOVE:
                return Remove(((eJNIEventAccountBackupRemove) event).getBackupPath());
            case eJNIEvent.TYPE_ACCOUNT_BACKUP_RESTORE_START:
                return RestoreStart(((eJNIEventAccountBackupRestoreStart) event).getBackupPath());
            case eJNIEvent.TYPE_ACCOUNT_BACKUP_RESTORE_STOP:
                synchronized (NativeCoreStandIn.class) { restoring = null; }
                NativeCoreStandIn.Report(RestoreState(RESTORE_CANCELLED));
                return true;
            default:
                return false;
        }
    }

    /** While a restore is under way, the approve code and the passcode that the app sends are the restore's. */
    static boolean RestoreHandles(eJNIEvent event) {
        synchronized (NativeCoreStandIn.class) {
            if (restoring == null) return false;
        }
        switch (event.type) {
            case eJNIEvent.TYPE_LOBBY_REGISTER_APPROVE_CODE:
                return RestoreApproveCode(((eJNIEventLobbyRegisterApproveCode) event).getApproveCode());
            case eJNIEvent.TYPE_AUTH_REQ:
                return RestoreAuth(((eJNIEventAuthReq) event).getPasscode());
            default:
                return false;
        }
    }

    /** A test's own call: a backup of the server's user [user] (made earlier on another device), written to [dir]. */
    static File BackupWrite(NativeCoreStandIn.Account user, String guid, File dir) {
        Backup backup = new Backup();
        backup.setProperty("format", FORMAT);
        backup.setProperty("id", UUID.randomUUID().toString());
        backup.setProperty("guid", guid);
        backup.setProperty("uidTRI", Integer.toString(user.uidTRI));
        backup.setProperty("phoneNumber", user.phoneNumber);
        if (user.firstName != null) backup.setProperty("firstName", user.firstName);
        if (user.lastName != null) backup.setProperty("lastName", user.lastName);
        File file = new File(dir, "backup_" + backup.getProperty("id").substring(0, 8) + ".stb");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            backup.store(out, null);
        } catch (IOException e) {
            return null;
        }
        synchronized (NativeCoreStandIn.class) { server.add(backup.getProperty("id")); }
        return file;
    }

    /** A test's own call: the backup of the server's user with [phoneNumber] written to [dir]. */
    public static File BackupWrite(String phoneNumber, File dir) {
        return BackupWrite(NativeCoreStandIn.ServerUser(phoneNumber.replace("+", "00")), UUID.randomUUID().toString(), dir);
    }

    /** Backs the loaded account up: progress through each step, then the file where the app lists backups. */
    private static boolean Create() {
        NativeCoreStandIn.Account account = NativeCoreStandIn.Current();
        if (account == null) return false;
        NativeCoreStandIn.Report(CreateState(CREATE_STARTED, null));
        for (int step = 0; step < PROGRESS_STEPS; step++) {
            eJNIEventAccountBackupCreateProgress progress = new eJNIEventAccountBackupCreateProgress();
            progress.setStatus(step);
            NativeCoreStandIn.Report(progress);
        }
        File file = BackupWrite(account, account.guid, new File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/files/accounts/" + account.guid + "/backup"));
        if (file == null) return false;
        NativeCoreStandIn.Report(CreateState(CREATE_PATH, file.getPath()), CreateState(CREATE_COMPLETED, null));
        return true;
    }

    /** Deletes a backup file and the server's record of it; a file that is no backup is refused as not found. */
    private static boolean Remove(String path) {
        eJNIEventAccountBackupRemoveStateUpdate update = new eJNIEventAccountBackupRemoveStateUpdate();
        update.setBackupPath(path);
        Backup backup = Read(path);
        if (backup == null) {
            update.setState(REMOVE_FAIL);
            update.setResult(REMOVE_NOT_FOUND);
        } else {
            synchronized (NativeCoreStandIn.class) { server.remove(backup.getProperty("id")); }
            new File(path).delete();
            update.setState(REMOVE_COMPLETE);
        }
        NativeCoreStandIn.Report(update);
        return true;
    }

    /** Reads the backup the app copied: its account's number gets an approve code by SMS. */
    private static boolean RestoreStart(String path) {
        Backup backup = Read(path);
        NativeCoreStandIn.Report(RestoreState(RESTORE_UNPACK));
        if (backup == null) {
            eJNIEventAccountBackupRestoreStateUpdate fail = RestoreState(RESTORE_FAIL_UNPACK);
            fail.setBackupInfoUnpackResult(METADATA_NOT_FOUND);
            NativeCoreStandIn.Report(fail);
            return true;
        }
        NativeCoreStandIn.Account user = NativeCoreStandIn.ServerUser(backup.getProperty("phoneNumber"));
        eJNIEventAccountBackupRestoreStartResult result = new eJNIEventAccountBackupRestoreStartResult();
        synchronized (NativeCoreStandIn.class) {
            if (user == null || !server.contains(backup.getProperty("id"))) {
                eJNIEventAccountBackupRestoreStateUpdate fail = RestoreState(RESTORE_FAIL_SERVER_START);
                fail.setServerStartResult(SERVER_BACKUP_NOT_FOUND);
                NativeCoreStandIn.Report(fail);
                return true;
            }
            restoring = backup;
            restoringUser = user;
            restoreCode = NativeCoreStandIn.NewApproveCode();
        }
        result.setType2FA(APPROVE_CODE_SMS);
        result.setActionParam("+" + user.phoneNumber.substring(2));
        result.setSMSAvailable(true);
        NativeCoreStandIn.Report(result, RestoreState(RESTORE_APPROVE_CODE_WAIT));
        return true;
    }

    /** A test's own call, as a person reads the SMS: the code sent for the restore under way. */
    public static String ApproveCodeSent() {
        synchronized (NativeCoreStandIn.class) { return restoreCode; }
    }

    /** Only the code sent is accepted; then the passcode of the number's user is asked. */
    private static boolean RestoreApproveCode(String code) {
        NativeCoreStandIn.Account user;
        synchronized (NativeCoreStandIn.class) {
            if (!code.equals(restoreCode)) {
                eJNIEventAccountBackupRestoreStateUpdate fail = RestoreState(RESTORE_FAIL_APPROVE_CODE);
                fail.setApproveCodeCheckResult(APPROVE_CODE_WRONG);
                NativeCoreStandIn.Report(fail);
                return true;
            }
            restoreCode = null;
            user = restoringUser;
        }
        NativeCoreStandIn.Report(NativeCoreStandIn.AuthMethodCurrent(user.authMethod), RestoreState(RESTORE_AUTH_CHECK));
        return true;
    }

    /**
     * The passcode of the backed-up number's user: once right, the backup's state is restored into the account being
     * created on this device, which the core then loads (a moment later, once the app has let its creation go).
     */
    private static boolean RestoreAuth(String passcode) {
        eJNIEventAuthReqAck ack = new eJNIEventAuthReqAck();
        NativeCoreStandIn.Account account = new NativeCoreStandIn.Account();
        synchronized (NativeCoreStandIn.class) {
            boolean right = passcode.equals(restoringUser.passcode);
            ack.setAuthorized(right);
            if (!right) {
                ack.setErrorCode(AUTH_FAIL);
                NativeCoreStandIn.Report(ack);
                return true;
            }
            account.uidTRI = restoringUser.uidTRI;
            account.phoneNumber = restoringUser.phoneNumber;
            account.authMethod = restoringUser.authMethod;
            account.passcode = restoringUser.passcode;
            account.email = restoringUser.email;
            account.userMode = restoringUser.userMode;
            account.firstName = restoring.getProperty("firstName");
            account.lastName = restoring.getProperty("lastName");
            account.guid = restoring.getProperty("guid");
            restoring = null;
        }
        NativeCoreStandIn.Report(ack, RestoreState(RESTORE_RESTORE));
        for (int step = 0; step < PROGRESS_STEPS; step++) {
            eJNIEventAccountBackupRestoreProgress progress = new eJNIEventAccountBackupRestoreProgress();
            progress.setStatus(step);
            NativeCoreStandIn.Report(progress);
        }
        NativeCoreStandIn.Restored(account);
        NativeCoreStandIn.Report(RestoreState(RESTORE_REGISTERED));
        new Handler(Looper.getMainLooper()).postDelayed(() -> NativeCoreStandIn.AccountOpen(account), 1000);
        return true;
    }

    /** The backup in the file at [path], or null when it holds none. */
    private static Backup Read(String path) {
        Backup backup = new Backup();
        try (InputStream in = new FileInputStream(path)) {
            backup.load(in);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        return FORMAT.equals(backup.getProperty("format")) ? backup : null;
    }

    private static eJNIEvent CreateState(int state, String path) {
        eJNIEventAccountBackupCreateStateUpdate update = new eJNIEventAccountBackupCreateStateUpdate();
        update.setState(state);
        update.setPath(path);
        return update;
    }

    private static eJNIEventAccountBackupRestoreStateUpdate RestoreState(int state) {
        eJNIEventAccountBackupRestoreStateUpdate update = new eJNIEventAccountBackupRestoreStateUpdate();
        update.setState(state);
        return update;
    }
}
