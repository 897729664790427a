/*
 * Downloads a video from a URL into the app cache as adv_video.mp4 and records its path in shared
 * preferences under "advName"; on an exception it clears "advName" and "advObject". startDownload
 * builds the intent, and IntentService delivers it to onHandleIntent on its worker thread,
 * handling queued requests one at a time. Each download overwrites the same file.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class VideoDownloadService extends IntentService {

    public VideoDownloadService() {
        super("VideoDownloadService");
    }

    /**
     * Starts this service to perform action Foo with the given parameters. If
     * the service is already performing a task this action will be queued.
     * @see IntentService
     */
    public static void startDownload(Context context, String url, String param2) {
        Intent intent = new Intent(context, VideoDownloadService.class);
        // onHandleIntent checks for this exact action string; intents with any other action do
        // nothing.
        intent.setAction("com.telvolio.webapp.service.action.FOO");
        intent.putExtra("url", url);
        intent.putExtra("com.telvolio.webapp.service.extra.PARAM2", param2);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.telvolio.webapp.service.action.FOO".equals(action)) {
                final String url = intent.getStringExtra("url");
                final String param2 = intent.getStringExtra("com.telvolio.webapp.service.extra.PARAM2");
                // IntentService 已在工作线程中, 直接下载, 下载完成前服务不会结束
                downloadVideoFile(url);
            }
        }
    }

    /**
     * 下载视频于本地
     */
    private void startDownloadThread(final String url, final String param2) {
        // Downloads on a new thread of its own, outside the IntentService worker queue.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadVideoFile(url);
            }
        }).start();
    }
    private void downloadVideoFile(final String url) {
        // Fixed file name, so each download replaces the previous video.
        File file = new File(AppGlobals.cacheDir + File.separator,"adv_video.mp4");
        InputStream in = null;
        FileOutputStream os = null;
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 5 s to connect; no read timeout is set here.
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            // On a non-200 response nothing is written and preferences are untouched, so any
            // earlier "advName" stays.
            if (code == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();

                os = new FileOutputStream(file);
                // 1020 * 1024 = 1,044,480 bytes per read.
                byte[] bytes = new byte[1020 * 1024];
                int length;
                while ((length = in.read(bytes)) != -1) {
                    os.write(bytes, 0, length);
                    os.flush();
                }
                os.close();
                in.close();
                connection.disconnect();

                // The path is recorded only after the whole body has been written.
                SpUtils.put(this, "advName", file.getAbsolutePath());

            }
        } catch (Exception e) {
            // Any exception, including one partway through writing, clears both keys; the partly
            // written file is not deleted.
            e.printStackTrace();
            //如果出现异常移除本地广告的相关信息
            SpUtils.remove(this, "advName");
            SpUtils.remove(this, "advObject");

        } finally {

            // Streams closed on success are closed again here; on the exception path this is the
            // only close.
            try {
                if (os != null)
                    os.close();
                if (in != null)
                    in.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
