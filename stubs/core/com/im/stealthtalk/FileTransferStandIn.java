/*
 * Part of the native core stand-in (see NativeCoreStandIn): the core's file transfers. A file the app hands over (its
 * copy in the app's cache) becomes a file message of the chat and an encrypted file of the core's own (this stand-in
 * keeps the bytes as they are), whose upload the app makes to the blob store (BlobStoreStandIn) by the SAS URL given
 * here; the message is uploaded when the store has the bytes, suspended when the app reports the upload failed, and
 * cancelled when the app cancels it. Its bytes count towards the account's file bytes of this month, which the
 * server's billing (BillingStandIn) keeps and reports. A file another user sends (a test's own call) waits in the store
 * until the app downloads it by the SAS URL given here. The thumbnail the app hands with a file to send is the message's
 * preview, written where the app reads previews. A file the app wants in the clear (to preview, save or share)
 * is decrypted from the core's copy into the app's extracting folder. The media manager of a chat lists the chat's
 * file messages, with a preview, where the core has the file, written where the app reads previews; a file deleted
 * there leaves the chat.
 */
package com.im.stealthtalk;

import com.im.stealthtalk.api.controls.history_control.media_manager.eSessionMediaManager;
import com.im.stealthtalk.jni.events.eJNIEvent;
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerItemAdd;
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerSDSDelete;
import com.im.stealthtalk.jni.events.eJNIEventHistoryMediaManagerStart;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadCancel;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadFromAzureComplete;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStart;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStartFromAzure;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferDownloadStartFromAzureStartFailed;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferExportComplete;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferExportStart;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferExportStartFiled;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferProgressUpdate;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferStatusUpdate;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadCancel;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadComplete;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStart;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStartResult;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadStartToServer;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadToServerFailed;
import com.im.stealthtalk.jni.events.file_transfer.eJNIEventFileTransferUploadToServerStarted;
import com.im.stealthtalk.ui.utils.eUtilsEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public final class FileTransferStandIn {
    /** eFileTransferState values of a file message. */
    private static final int UPLOADING = 1, UPLOADING_SUSPENDED = 2, UPLOADING_CANCELLED = 3, UPLOADED = 4, DOWNLOADING = 6, DOWNLOADED = 7, DOWNLOADING_SUSPENDED = 9;
    /** eFileTransferStatus values. */
    private static final int ORIGINAL_FILE_ENCRYPTING = 1, TRANSFERRED = 11;
    private static final int START_SUCCESS = 0, START_FAIL_BY_SOURCE_FILE_ACCESS = -7;
    private static final int SDS_FILE = 2;

    /** A file on its way: the app's operation, the chat and its message, and the blob it goes to. */
    static final class Transfer {
        int id;
        int transferId;
        int uidTRI;
        HistoryStandIn.Message message;
        String blob;
    }

    private static final List<Transfer> transfers = new ArrayList<>();
    private static int nextTransferId = 1;

    private FileTransferStandIn() {
    }

    static boolean Handles(eJNIEvent event) {
        switch (event.type) {
            case eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_START:
                UploadStart((eJNIEventFileTransferUploadStart) event);
                return true;
            case eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_TO_SERVER_STARTED: {
                // An upload started again (retry) is uploading once more, unless its bytes have already arrived.
                Transfer transfer = Find(((eJNIEventFileTransferUploadToServerStarted) event).getId());
                if (transfer != null && transfer.message.transferState == UPLOADING_SUSPENDED) StateSet(transfer, UPLOADING);
                return true;
            }
            case eJNIEvent.TYPE_DOWNLOAD_START:
                DownloadStart((eJNIEventFileTransferDownloadStart) event);
                return true;
            case eJNIEvent.TYPE_DOWNLOAD_FROM_AZURE_COMPLETE: {
                // The encrypted file is where the app keeps downloads: the file is downloaded.
                Transfer transfer = Find(((eJNIEventFileTransferDownloadFromAzureComplete) event).getId());
                if (transfer != null && Downloaded(transfer).isFile()) StateSet(transfer, DOWNLOADED);
                return true;
            }
            case eJNIEvent.TYPE_DOWNLOAD_START_FROM_AZURE_START_FAILED:
                StateSet(Find(((eJNIEventFileTransferDownloadStartFromAzureStartFailed) event).getId()), DOWNLOADING_SUSPENDED);
                return true;
            case eJNIEvent.TYPE_DOWNLOAD_EXPORT_START:
                ExportStart((eJNIEventFileTransferExportStart) event);
                return true;
            case eJNIEvent.TYPE_DOWNLOAD_CANCEL:
                // A cancelled download may start again: the file is still on the server.
                StateSet(Find(((eJNIEventFileTransferDownloadCancel) event).getId()), UPLOADED);
                return true;
            case eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_TO_SERVER_FAILED:
                StateSet(Find(((eJNIEventFileTransferUploadToServerFailed) event).getId()), UPLOADING_SUSPENDED);
                return true;
            case eJNIEvent.TYPE_HISTORY_MEDIA_MANAGER_START:
                MediaManagerStart(((eJNIEventHistoryMediaManagerStart) event).getUidTRI());
                return true;
            case eJNIEvent.TYPE_HISTORY_MEDIA_MANAGER_STOP:
                return true;
            case eJNIEvent.TYPE_HISTORY_MEDIA_MANAGER_ITEM_REMOVE: {
                eJNIEventHistoryMediaManagerSDSDelete delete = (eJNIEventHistoryMediaManagerSDSDelete) event;
                HistoryStandIn.Remove(delete.getUidTRI(), delete.getItemUid(), delete.isOutgoing());
                return true;
            }
            case eJNIEvent.TYPE_FILE_TRANSFER_UPLOAD_CANCEL: {
                eJNIEventFileTransferUploadCancel cancel = (eJNIEventFileTransferUploadCancel) event;
                Transfer transfer = null;
                synchronized (NativeCoreStandIn.class) {
                    for (Transfer known : transfers) if (known.transferId == cancel.getTransferId() || known.id == cancel.getId()) transfer = known;
                }
                StateSet(transfer, UPLOADING_CANCELLED);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The app's copy of a file to send: it is encrypted into the core's folder, shown in the chat as uploading, and
     * the app gets the SAS URL to upload it to.
     */
    private static void UploadStart(eJNIEventFileTransferUploadStart event) {
        eJNIEventFileTransferUploadStartResult result = new eJNIEventFileTransferUploadStartResult();
        result.setId(event.getId());
        File copy = new File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/cache/copy/" + event.getFileCacheFolderName(), event.getFileName());
        Transfer transfer = new Transfer();
        transfer.id = event.getId();
        transfer.uidTRI = event.getPartnerUidTRI();
        synchronized (NativeCoreStandIn.class) { transfer.transferId = nextTransferId++; }
        File encrypted = Sent(transfer.transferId);
        try {
            encrypted.getParentFile().mkdirs();
            Files.copy(copy.toPath(), encrypted.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            result.setResult(START_FAIL_BY_SOURCE_FILE_ACCESS);
            NativeCoreStandIn.Report(result);
            return;
        }
        result.setResult(START_SUCCESS);
        eJNIEventFileTransferStatusUpdate encrypting = new eJNIEventFileTransferStatusUpdate();
        encrypting.setId(transfer.id);
        encrypting.setStatus(ORIGINAL_FILE_ENCRYPTING);
        eJNIEventFileTransferProgressUpdate progress = new eJNIEventFileTransferProgressUpdate();
        progress.setId(transfer.id);
        progress.setProgress(1f);
        NativeCoreStandIn.Report(result, encrypting, progress);

        HistoryStandIn.Message message = new HistoryStandIn.Message();
        message.text = event.getCaption();
        message.secure = event.isSecure();
        message.period = event.getSelfDestructPeriod();
        message.sdsType = SDS_FILE;
        message.fileName = event.getFileName();
        message.fileSize = encrypted.length();
        message.transferId = transfer.transferId;
        message.transferState = UPLOADING;
        transfer.message = HistoryStandIn.Add(transfer.uidTRI, message);
        if (event.getFileThumbnailData() != null) HistoryStandIn.Preview(transfer.uidTRI, message, event.getFileThumbnailData());
        transfer.blob = "transfer-" + transfer.transferId;
        synchronized (NativeCoreStandIn.class) { transfers.add(transfer); }

        eJNIEventFileTransferUploadStartToServer toServer = new eJNIEventFileTransferUploadStartToServer();
        toServer.setId(transfer.id);
        toServer.setPartnerUidTRI(transfer.uidTRI);
        toServer.setFileName(event.getFileName());
        toServer.setEncryptedFilePath(encrypted.getAbsolutePath());
        toServer.setSasToken(BlobStoreStandIn.SasUrl(transfer.blob, FileTransferStandIn::Uploaded));
        toServer.setSasTokenExpirationDT(System.currentTimeMillis() / 1000 + 3600);
        toServer.setTransferId(transfer.transferId);
        toServer.setHistoryItemUid(message.uid);
        NativeCoreStandIn.Report(toServer);
    }

    /** The store has the bytes of [blob]: the file is uploaded, and counts towards this month's volume. */
    private static void Uploaded(String blob) {
        Transfer transfer = null;
        synchronized (NativeCoreStandIn.class) {
            for (Transfer known : transfers) if (known.blob.equals(blob)) transfer = known;
            if (transfer == null || transfer.message.transferState == UPLOADING_CANCELLED || transfer.message.transferState == UPLOADED) return;
        }
        NativeCoreStandIn.Account account = NativeCoreStandIn.Current();
        BillingStandIn.FilesSent(account, BlobStoreStandIn.Blob(blob).length);
        StateSet(transfer, UPLOADED);
        eJNIEventFileTransferStatusUpdate transferred = new eJNIEventFileTransferStatusUpdate();
        transferred.setId(transfer.id);
        transferred.setStatus(TRANSFERRED);
        eJNIEventFileTransferUploadComplete complete = new eJNIEventFileTransferUploadComplete();
        complete.setId(transfer.id);
        NativeCoreStandIn.Report(transferred, complete, BillingStandIn.Limits(account));
    }

    /**
     * A test's own call: the user with [phoneNumber] sends this account the file [fileName] of [bytes]; its encrypted
     * bytes (kept as they are) wait in the store, and the chat gets the file message, ready to download.
     */
    public static void FileReceive(String phoneNumber, String fileName, byte[] bytes) {
        Transfer transfer = new Transfer();
        transfer.id = -1;
        transfer.uidTRI = NativeCoreStandIn.ServerUser(NativeCoreStandIn.ServerNumber(phoneNumber)).uidTRI;
        synchronized (NativeCoreStandIn.class) { transfer.transferId = nextTransferId++; }
        transfer.blob = "transfer-" + transfer.transferId;
        BlobStoreStandIn.Put(transfer.blob, bytes);
        HistoryStandIn.Message message = new HistoryStandIn.Message();
        message.income = true;
        message.sdsType = SDS_FILE;
        message.fileName = fileName;
        message.fileSize = bytes.length;
        message.transferId = transfer.transferId;
        message.transferState = UPLOADED;
        synchronized (NativeCoreStandIn.class) { transfers.add(transfer); }
        transfer.message = HistoryStandIn.Add(transfer.uidTRI, message);
    }

    /** The app downloads a received file: it gets the file's SAS URL and the name of the encrypted file to keep. */
    private static void DownloadStart(eJNIEventFileTransferDownloadStart event) {
        Transfer transfer = null;
        synchronized (NativeCoreStandIn.class) {
            for (Transfer known : transfers) if (known.transferId == event.getFileTransferId()) transfer = known;
        }
        if (transfer == null) return;
        transfer.id = event.getId();
        StateSet(transfer, DOWNLOADING);
        eJNIEventFileTransferDownloadStartFromAzure start = new eJNIEventFileTransferDownloadStartFromAzure();
        start.setId(transfer.id);
        start.setPartnerUidTRI(transfer.uidTRI);
        start.setTransferId(transfer.transferId);
        start.setHistoryItemUid(transfer.message.uid);
        start.setEncryptedFileName(Downloaded(transfer).getName());
        start.setFileName(transfer.message.fileName);
        start.setSasToken(BlobStoreStandIn.SasUrl(transfer.blob, FileTransferStandIn::Uploaded));
        start.setFileSize(transfer.message.fileSize);
        NativeCoreStandIn.Report(start);
    }

    /**
     * The app asks for a file of the chat in the clear: the core's encrypted copy (one sent, or one downloaded) is
     * decrypted where the app extracts files, or the export fails when the copy isn't there.
     */
    private static void ExportStart(eJNIEventFileTransferExportStart event) {
        Transfer transfer = null;
        synchronized (NativeCoreStandIn.class) {
            for (Transfer known : transfers) if (known.transferId == event.getTransferId()) transfer = known;
        }
        File encrypted = transfer == null ? null : transfer.message.income ? Downloaded(transfer) : Sent(transfer.transferId);
        File clear = new File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/cache/extracting", event.getFileName());
        try {
            if (encrypted == null) throw new IOException("no such transfer");
            clear.getParentFile().mkdirs();
            Files.copy(encrypted.toPath(), clear.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            eJNIEventFileTransferExportStartFiled failed = new eJNIEventFileTransferExportStartFiled();
            failed.setId(event.getId());
            failed.setFileName(event.getFileName());
            NativeCoreStandIn.Report(failed);
            return;
        }
        eJNIEventFileTransferProgressUpdate progress = new eJNIEventFileTransferProgressUpdate();
        progress.setId(event.getId());
        progress.setProgress(1f);
        eJNIEventFileTransferExportComplete complete = new eJNIEventFileTransferExportComplete();
        complete.setId(event.getId());
        NativeCoreStandIn.Report(progress, complete);
    }

    /**
     * The media manager of [uidTRI]'s chat starts: each file message of the chat is listed, oldest first; one whose file
     * the core has (sent, or downloaded) gets its preview where the app reads it.
     */
    private static void MediaManagerStart(int uidTRI) {
        List<eJNIEvent> items = new ArrayList<>();
        List<Transfer> known;
        synchronized (NativeCoreStandIn.class) { known = new ArrayList<>(transfers); }
        for (Transfer transfer : known) {
            HistoryStandIn.Message message = transfer.message;
            if (transfer.uidTRI != uidTRI || !HistoryStandIn.Holds(uidTRI, message)) continue;
            File copy = message.income ? Downloaded(transfer) : Sent(transfer.transferId);
            File preview = new File(eSessionMediaManager.PathForExtractedPreview(uidTRI, message.uid));
            try {
                if (copy.isFile()) Files.copy(copy.toPath(), preview.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                preview.delete();
            }
            eJNIEventHistoryMediaManagerItemAdd item = new eJNIEventHistoryMediaManagerItemAdd();
            item.setUidTRI(uidTRI);
            item.setSdsId(message.uid);
            item.setItemUid(message.uid);
            item.setItemType(message.sdsType);
            item.setFileTransferId(message.transferId);
            item.setFileName(message.fileName);
            item.setFileSize(message.fileSize);
            item.setDtSent(message.dt);
            item.setSecure(message.secure);
            item.setOutgoing(!message.income);
            items.add(item);
        }
        NativeCoreStandIn.Report(items.toArray(new eJNIEvent[0]));
    }

    /** The core's encrypted copy of the file it sent as [transferId]. */
    private static File Sent(int transferId) {
        return new File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/file_transfer/" + transferId + ".enc");
    }

    /** A test's own call: the core's encrypted copy of the file sent as [transferId] is lost (its storage was cleared). */
    public static void SentCopyLose(int transferId) {
        Sent(transferId).delete();
    }

    /** Where the app keeps the downloaded encrypted file of [transfer]. */
    private static File Downloaded(Transfer transfer) {
        return new File(eUtilsEnvironment.PATH_STORAGE_EXTERNAL + "/file_transfer/download/" + transfer.transferId + ".enc");
    }

    private static Transfer Find(int id) {
        synchronized (NativeCoreStandIn.class) {
            for (Transfer known : transfers) if (known.id == id) return known;
        }
        return null;
    }

    /** The file message of [transfer] takes the eFileTransferState [state], and the chat shows it. */
    private static void StateSet(Transfer transfer, int state) {
        if (transfer == null) return;
        synchronized (NativeCoreStandIn.class) {
            if (transfer.message.transferState == state) return;
            transfer.message.transferState = state;
        }
        HistoryStandIn.Changed(transfer.uidTRI, transfer.message);
    }

    /** A test's own call: the bytes the store holds of the file sent as [transferId]. */
    public static byte[] Stored(int transferId) {
        return BlobStoreStandIn.Blob("transfer-" + transferId);
    }

    /** A test's own call: the file storage refuses (or takes again) every upload. */
    public static void StoreRefuse(boolean refuse) {
        BlobStoreStandIn.Refuse(refuse);
    }

    /** A test's own call: the network to the file storage stalls (uploads wait for their answer) or runs again. */
    public static void StoreStall(boolean stall) {
        BlobStoreStandIn.Stall(stall);
    }
}
