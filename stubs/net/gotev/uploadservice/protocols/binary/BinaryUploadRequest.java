// Stand-in for gotev uploadservice 4.x BinaryUploadRequest: sends one file's bytes as the HTTP request body, with a notification and observer callbacks.
package net.gotev.uploadservice.protocols.binary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.jvm.functions.Function2;

import net.gotev.uploadservice.UploadServiceConfig;
import net.gotev.uploadservice.data.RetryPolicyConfig;
import net.gotev.uploadservice.data.UploadInfo;
import net.gotev.uploadservice.data.UploadNotificationAction;
import net.gotev.uploadservice.data.UploadNotificationConfig;
import net.gotev.uploadservice.data.UploadNotificationStatusConfig;
import net.gotev.uploadservice.network.ServerResponse;
import net.gotev.uploadservice.observer.request.RequestObserverDelegate;

public class BinaryUploadRequest {
    private static final Map<String, BinaryUploadRequest> running = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Context context;
    private final String serverUrl;
    private String method = "POST";
    private String uploadId = UUID.randomUUID().toString();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private String filePath;
    private Function2<? super Context, ? super String, UploadNotificationConfig> notificationConfigFactory;

    private UploadNotificationConfig notificationConfig;
    private final List<Observer> observers = new ArrayList<>();
    private Handler mainHandler;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private int lastPercent = -1;

    public BinaryUploadRequest(Context context, String serverUrl) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
    }

    public BinaryUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public BinaryUploadRequest setUploadID(String uploadId) {
        this.uploadId = uploadId;
        return this;
    }

    public BinaryUploadRequest setNotificationConfig(Function2<? super Context, ? super String, UploadNotificationConfig> config) {
        this.notificationConfigFactory = config;
        return this;
    }

    public BinaryUploadRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public BinaryUploadRequest setFileToUpload(String path) {
        this.filePath = path;
        return this;
    }

    /** Starts the upload; the delegate hears of it while lifecycleOwner is at least RESUMED. */
    public String subscribe(Context context, LifecycleOwner lifecycleOwner, RequestObserverDelegate delegate) {
        observers.add(new Observer(context, lifecycleOwner, delegate));
        mainHandler = new Handler(Looper.getMainLooper());
        if (notificationConfigFactory != null) notificationConfig = notificationConfigFactory.invoke(this.context, uploadId);
        running.put(uploadId, this);
        // In this stub the upload runs on the class's own cached thread pool inside the app's
        // process, while the library hands the request to its UploadService, which runs it.
        executor.execute(this::run);
        return uploadId;
    }

    /** Cancels the running upload with this ID; an unknown ID does nothing. */
    public static void cancel(String uploadId) {
        BinaryUploadRequest request = running.get(uploadId);
        if (request == null) return;
        request.cancelled = true;
        HttpURLConnection c = request.connection;
        if (c != null) c.disconnect();
    }

    private void run() {
        File file = new File(filePath);
        long total = file.length();
        RetryPolicyConfig policy = UploadServiceConfig.retryPolicy;
        int retries = 0;
        long wait = policy.initialWaitTimeSeconds;
        post(() -> progress(new UploadInfo(0, total, 0)));
        while (true) {
            try {
                int code = send(file, total, retries);
                UploadInfo info = new UploadInfo(total, total, retries);
                if (code >= 200 && code < 300) finish(info, new ServerResponse(code), null);
                else finish(info, null, new IOException("HTTP " + code + " from " + method + " upload"));
                return;
            } catch (IOException e) {
                if (cancelled) {
                    finish(new UploadInfo(0, total, retries), null, new CancellationException("Upload cancelled"));
                    return;
                }
                if (retries >= policy.defaultMaxRetries) {
                    finish(new UploadInfo(0, total, retries), null, e);
                    return;
                }
                try {
                    Thread.sleep(wait * 1000L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
                wait = Math.min(wait * policy.multiplier, policy.maxWaitTimeSeconds);
                retries++;
            }
        }
    }

    private int send(File file, long total, int retries) throws IOException {
        if (cancelled) throw new IOException("cancelled");
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl).openConnection();
        connection = c;
        try {
            c.setRequestMethod(method);
            c.setDoOutput(true);
            c.setUseCaches(false);
            c.setFixedLengthStreamingMode(total);
            for (Map.Entry<String, String> h : headers.entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
            try (InputStream in = new FileInputStream(file); OutputStream out = c.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (cancelled) throw new IOException("cancelled");
                    out.write(buffer, 0, n);
                    sent += n;
                    UploadInfo info = new UploadInfo(sent, total, retries);
                    int percent = info.getProgressPercent();
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(() -> progress(info));
                    }
                }
            }
            return c.getResponseCode();
        } finally {
            c.disconnect();
            connection = null;
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void finish(UploadInfo info, ServerResponse response, Throwable error) {
        running.remove(uploadId);
        post(() -> {
            if (notificationConfig != null) {
                UploadNotificationStatusConfig status = error == null ? notificationConfig.getSuccess()
                        : error instanceof CancellationException ? notificationConfig.getCancelled() : notificationConfig.getError();
                if (status.getAutoClear()) NotificationManagerCompat.from(context).cancel(uploadId.hashCode());
                else notify(status, -1);
            }
            for (Observer o : observers) {
                if (error == null) o.onSuccess(info, response);
                else o.onError(info, error);
                o.onCompleted(info);
            }
        });
    }

    private void progress(UploadInfo info) {
        if (notificationConfig != null) notify(notificationConfig.getProgress(), info.getProgressPercent());
        for (Observer o : observers) o.onProgress(info);
    }

    /** Shows the upload's notification in the given state; a percent of 0..100 shows an ongoing progress bar. */
    private void notify(UploadNotificationStatusConfig status, int percent) {
        // This stub shows the title and message exactly as configured, while the library first
        // replaces any of its placeholders written in them.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationConfig.getNotificationChannelId())
                .setContentTitle(status.getTitle())
                .setContentText(status.getMessage())
                .setSmallIcon(status.getIconResourceID())
                .setColor(status.getIconColorResourceID())
                .setLargeIcon(status.getLargeIcon())
                .setContentIntent(status.getClickIntent())
                .setAutoCancel(status.getClearOnAction())
                .setOnlyAlertOnce(true)
                .setSilent(!notificationConfig.isRingToneEnabled())
                .setOngoing(percent >= 0);
        if (percent >= 0) builder.setProgress(100, percent, false);
        for (UploadNotificationAction a : status.getActions()) builder.addAction(a.getIcon(), a.getTitle(), a.getIntent());
        NotificationManagerCompat.from(context).notify(uploadId.hashCode(), builder.build());
    }

    /** Delivers to the delegate only while its owner is RESUMED; a completion missed meanwhile is told on the next resume. */
    private static final class Observer implements LifecycleEventObserver {
        private final Context context;
        private final LifecycleOwner owner;
        private final RequestObserverDelegate delegate;
        private boolean missedCompletion;

        Observer(Context context, LifecycleOwner owner, RequestObserverDelegate delegate) {
            this.context = context;
            this.owner = owner;
            this.delegate = delegate;
            owner.getLifecycle().addObserver(this);
        }

        private boolean active() {
            return owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_RESUME && missedCompletion) {
                missedCompletion = false;
                delegate.onCompletedWhileNotObserving();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
            }
        }

        void onProgress(UploadInfo info) { if (active()) delegate.onProgress(context, info); }
        void onSuccess(UploadInfo info, ServerResponse response) { if (active()) delegate.onSuccess(context, info, response); }
        void onError(UploadInfo info, Throwable error) { if (active()) delegate.onError(context, info, error); }

        void onCompleted(UploadInfo info) {
            if (active()) delegate.onCompleted(context, info);
            else if (owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) missedCompletion = true;
        }
    }
}
