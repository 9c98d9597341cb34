/*
 * Shows one ongoing, low-importance notification with a progress bar and percentage text; show
 * resets it to 0%, update redraws only when the percentage changes, and hide removes it. Every
 * call reuses the same builder and notification id, so each update replaces the previous
 * notification instead of adding another.
 */
package com.talvefen.gamingchair.update;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.talvefen.gamingchair.R;

/**
 * 下载进度通知：进度条加百分比文字。
 */
public class DownloadNotification {
    private static final String CHANNEL_ID = "download";
    private static final int NOTIFICATION_ID = 1001;

    private NotificationManager manager;
    private NotificationCompat.Builder builder;
    /**
     * Last percentage posted; -1 means none yet, so the first update(0) from show is never
     * skipped.
     */
    private int percent = -1;

    public DownloadNotification(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26, where the builder's CHANNEL_ID must name a
        // registered channel.
        if (Build.VERSION.SDK_INT >= 26)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("正在下载新版本")
                .setOngoing(true)
                .setOnlyAlertOnce(true);
    }

    public void show() {
        percent = -1;
        update(0);
    }

    public void update(int percent) {
        // 每收到一块数据都会调用，百分比没变就不重发通知
        if (percent == this.percent)
            return;
        this.percent = percent;
        builder.setProgress(100, percent, false).setContentText(percent + "%");
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void hide() {
        manager.cancel(NOTIFICATION_ID);
    }
}
