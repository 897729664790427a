/*
 * Watches the external images table and posts an EventBus message carrying the file path when a
 * new image looks like a screenshot. registerScreenshotObserver attaches a ContentObserver whose
 * onChange reads the newest row for the changed URI, filters it by path text and a ten-second age
 * window, and skips a path equal to the last one posted. The caller keeps the returned observer
 * and passes it to unregisterScreenshotObserver. The last posted path is static, so every
 * registered observer shares it.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.telvolio.webapp.modes.EventBusMessage;
import org.greenrobot.eventbus.EventBus;

public class ScreenshotMonitor {
    private static final String imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString();
    private static final String[] projection = {MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};

    public static String lastShotPath;

    /**
     * Path of the last posted screenshot, compared case-insensitively to drop repeat change
     * notifications for the same file.
     */
    private static String lastPath;

    private static String logTag = "tag";


    public static ContentObserver registerScreenshotObserver(final Activity activity) {
        final ContentResolver contentResolver = activity.getContentResolver();
        ContentObserver observer = new ContentObserver(null) {

            @Override
            public void onChange(boolean selfChange, Uri uri) {

                Log.d(logTag, "onChange: " + selfChange + ", " + uri.toString());
                // Only URIs under the external images table are queried; other changes go straight
                // to the superclass call.
                if (uri.toString().startsWith(imageUri)) {
                    Cursor cursor = null;
                    try {
                        // Sorting by DATE_ADDED descending makes the first row the newest image
                        // under the changed URI.
                        cursor = contentResolver.query(uri, projection, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                        if (cursor != null && cursor.moveToFirst()) {
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                            // DATE_ADDED is in seconds, so the millisecond clock is divided by
                            // 1000 before comparing.
                            long currentTime = System.currentTimeMillis() / 1000;
                            Log.d(logTag, "path: " + path + ", dateAdded: " + dateAdded + ", currentTime: " + currentTime);
                            if (isScreenshotPath(path) && isRecentlyAdded(currentTime, dateAdded)) {
                                //同一路径只通知一次
                                Log.e(logTag, path);
                                // An empty lastPath means nothing has been posted yet, so the
                                // first matching screenshot always passes.
                                if (TextUtils.isEmpty(lastPath) || !lastPath.equalsIgnoreCase(path)) {
                                    lastPath = path;
                                    //EventBus发事件
                                    EventBusMessage eventBusMessage = new EventBusMessage();
                                    // The event is identified by this eventName string and carries
                                    // the path as its object.
                                    eventBusMessage.eventName = "screenshort_send";
                                    eventBusMessage.setObject(lastPath);
                                    EventBus.getDefault().post(eventBusMessage);

                                } else {
                                    //重复路径:关闭游标后直接返回,不调用父类
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Query errors, and a null path reaching isScreenshotPath, are logged and
                        // swallowed so the observer keeps running.
                        Log.d(logTag, "open cursor fail");
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }

        };
        // Passing true for notifyForDescendants lets changes to individual image rows, whose URIs
        // extend the table URI, reach this observer too.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        return observer;
    }

    /**
     * Expects the observer returned by registerScreenshotObserver.
     */
    public static void unregisterScreenshotObserver(ContentResolver contentResolver, ContentObserver observer) {
        contentResolver.unregisterContentObserver(observer);
    }

    private static boolean isScreenshotPath(String path) {
        // Only the Latin marker is lowercased; the other two markers are matched exactly as
        // written.
        return path.toLowerCase().contains("screenshot")||path.contains("截屏")||path.contains("截图");
    }

    private static boolean isRecentlyAdded(long currentTime, long dateAdded) {
        // True when the image was added within ten seconds either side of now, e.g. now 1000 and
        // added 992 gives 8, accepted; added 985 gives 15, rejected.
        return Math.abs(currentTime - dateAdded) <= 10;
    }


}
