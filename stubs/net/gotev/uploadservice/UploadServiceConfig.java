// Stand-in for gotev uploadservice 4.x UploadServiceConfig: global upload settings (retry policy) and the cancel-action receiver.
package net.gotev.uploadservice;

import android.content.Context;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import net.gotev.uploadservice.data.RetryPolicyConfig;

public final class UploadServiceConfig {
    public static RetryPolicyConfig retryPolicy;

    private UploadServiceConfig() {}

    public static void initialize(Context context, String defaultNotificationChannel, boolean debug) {
        ContextCompat.registerReceiver(context.getApplicationContext(), UploadService.cancelReceiver,
                new IntentFilter(UploadService.ACTION_CANCEL_UPLOAD), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
}
