// Stand-in for gotev uploadservice 4.x UploadService: stops a running upload by its ID (also from the notification's cancel action).
package net.gotev.uploadservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.gotev.uploadservice.protocols.binary.BinaryUploadRequest;

public final class UploadService {
    public static final String ACTION_CANCEL_UPLOAD = "net.gotev.uploadservice.action.CANCEL_UPLOAD";
    public static final String EXTRA_UPLOAD_ID = "uploadId";

    static final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String uploadId = intent.getStringExtra(EXTRA_UPLOAD_ID);
            if (uploadId != null) stopUpload(uploadId);
        }
    };

    private UploadService() {}

    public static void stopUpload(String uploadId) {
        BinaryUploadRequest.cancel(uploadId);
    }
}
