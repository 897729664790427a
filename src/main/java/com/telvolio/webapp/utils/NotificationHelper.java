/*
 * Drives one notification, identified by the id given to the constructor, whose progress bar can
 * be updated in place. The constructor creates the "download" channel on Android O and later, plus
 * one NotificationCompat.Builder. showNotification, updateProgress and showText all change that
 * same builder and repost under the same id. Fields set by an earlier call, such as the title or
 * content intent, therefore carry over into later posts.
 */
package com.telvolio.webapp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 一条可更新进度的通知(下载用)
 */
public class NotificationHelper {

    /**
     * Every instance registers its notification on, and posts to, this one channel id.
     */
    private static final String CHANNEL_ID = "download";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    private final int notificationId;

    public NotificationHelper(Context context, int notificationId) {
        this.notificationId = notificationId;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // 下载失败时可能未显示过进度通知就结束(showText), 没有小图标的通知会被系统拒绝
        builder.setSmallIcon(context.getApplicationInfo().icon);
    }

    /**
     * @param sound    是否响铃
     * @param vibrate  是否震动
     * @param lights   是否闪灯
     * @param progress 初始进度(0..100)
     */
    public void showNotification(PendingIntent pendingIntent, int smallIcon, String ticker, String title,
                                 String content, boolean sound, boolean vibrate, boolean lights, int progress) {
        // Builds the defaults bit mask from the three flags. For example, sound and lights without
        // vibrate give DEFAULT_SOUND | DEFAULT_LIGHTS.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // setOnlyAlertOnce limits sound, vibration and lights to the first post under this id, so
        // later progress updates stay silent. setProgress uses a fixed maximum of 100.
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(content)
                .setDefaults(defaults)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setProgress(100, progress, false);
        manager.notify(notificationId, builder.build());
    }

    public void updateProgress(int max, int progress, boolean indeterminate) {
        // Reposts with the new bar. When indeterminate is true, the bar animates without showing
        // the progress value.
        builder.setProgress(max, progress, indeterminate);
        manager.notify(notificationId, builder.build());
    }

    /**
     * 结束进度, 只显示文字
     */
    public void showText(String text) {
        // setProgress(0, 0, false) removes the bar. Only the content text is replaced; the title
        // and intent from earlier calls stay.
        builder.setContentText(text).setProgress(0, 0, false);
        manager.notify(notificationId, builder.build());
    }
}
