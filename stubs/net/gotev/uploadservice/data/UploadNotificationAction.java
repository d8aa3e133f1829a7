// Stand-in for gotev uploadservice 4.x UploadNotificationAction: a button on the upload notification.
package net.gotev.uploadservice.data;

import android.app.PendingIntent;

public class UploadNotificationAction {
    private final int icon;
    private final String title;
    private final PendingIntent intent;

    public UploadNotificationAction(int icon, String title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }

    public int getIcon() { return icon; }
    public String getTitle() { return title; }
    public PendingIntent getIntent() { return intent; }
}
