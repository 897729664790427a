/*
 * Fetches the splash advertisement configuration on a worker thread and makes sure its media file
 * is on disk for the next launch. It shares state with the splash screen through two preference
 * keys: "advObject" holds the serialized configuration and "advName" the local file path. A failed
 * configuration request keeps the previous ad. When the file URL and the stored file still match,
 * only "advObject" is refreshed. Images are downloaded here, while videos go to
 * VideoDownloadService. Any exception after the configuration arrives removes both keys, leaving
 * no ad to show.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.SerializeUtils;
import com.telvolio.webapp.utils.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 获取启动页广告配置并下载广告图片或视频, 供下次启动时 SplashActivity 展示:
 * 配置序列化后存入 "advObject", 本地文件路径存入 "advName"
 */
public class DownloadAdveService extends IntentService {

    public DownloadAdveService() {
        super("DownloadAdveService");
    }

    /**
     * The intent carries no extras, because onHandleIntent reads everything from AppConfig and
     * preferences.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DownloadAdveService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String api = AppConfig.getInstance(this).apiAdve;
        // An empty or null apiAdve turns ads off without touching any stored ad state.
        if (TextUtils.isEmpty(api)) {
            return;
        }
        AdveMode adveMode;
        try {
            adveMode = MainApplication.getServerAPI().getAdve(api).execute().body();
        } catch (Exception e) {
            // 获取不到配置时保留上次的广告
            e.printStackTrace();
            return;
        }
        // A response without datas or ad_file is ignored, and the stored ad stays as it was.
        if (adveMode == null || adveMode.getDatas() == null || TextUtils.isEmpty(adveMode.getDatas().getAd_file())) {
            return;
        }
        String fileUrl = adveMode.getDatas().getAd_file();
        try {
            String savedPath = (String) SpUtils.get(this, "advName", "");
            AdveMode saved = null;
            String savedObject = (String) SpUtils.get(this, "advObject", "");
            if (!TextUtils.isEmpty(savedObject)) {
                saved = (AdveMode) SerializeUtils.deserialize(savedObject);
            }
            // A download is skipped only when all four hold: a saved configuration exists, its
            // ad_file equals the new URL, the saved path is non-empty, and that file still exists.
            // Deleting the file forces a fresh download.
            if (saved != null && saved.getDatas() != null && fileUrl.equals(saved.getDatas().getAd_file())
                    && !TextUtils.isEmpty(savedPath) && new File(savedPath).exists()) {
                // 广告文件没变, 只更新配置
                SpUtils.put(this, "advObject", SerializeUtils.serialize(adveMode));
                return;
            }
            // Only is_video == 1 takes the video path. Any other value is treated as an image.
            if (adveMode.getDatas().getIs_video() == 1) {
                // 视频由 VideoDownloadService 下载, 下载完成后它写入 advName
                SpUtils.remove(this, "advName");
                SpUtils.put(this, "advObject", SerializeUtils.serialize(adveMode));
                VideoDownloadService.startDownload(this, fileUrl, null);
            } else {
                File file = downloadImage(fileUrl);
                // The old image is deleted only when its path differs from the new one. The name
                // comes from the URL hash, so the same URL writes over the same file instead of
                // deleting it.
                if (!TextUtils.isEmpty(savedPath) && !savedPath.equals(file.getAbsolutePath())) {
                    new File(savedPath).delete();
                }
                // Both keys are written only after downloadImage returns. A failed download throws
                // into the catch below, which removes them.
                SpUtils.put(this, "advObject", SerializeUtils.serialize(adveMode));
                SpUtils.put(this, "advName", file.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            //如果出现异常移除本地广告的相关信息
            SpUtils.remove(this, "advName");
            SpUtils.remove(this, "advObject");
        }
    }

    /**
     * 下载广告图片到缓存目录; 文件名随图片地址变化, 以免加载到旧图片的缓存
     */
    private File downloadImage(String url) throws IOException {
        // The name is "adv_image_" plus url.hashCode() in hex. A hash of 255 gives "adv_image_ff",
        // and a negative hash such as -1 gives "adv_image_ffffffff".
        File file = new File(AppGlobals.cacheDir, "adv_image_" + Integer.toHexString(url.hashCode()));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        FileOutputStream os = null;
        try {
            // The connect limit is 5 s. A timeout throws IOException, which the caller handles
            // like any other failure by clearing the stored ad.
            connection.setConnectTimeout(5 * 1000);
            connection.setRequestMethod("GET");
            // Any status other than 200 throws before the output file is opened, so an error body
            // is never written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("广告图片下载失败: " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            os = new FileOutputStream(file);
            byte[] bytes = new byte[10240];
            int length;
            // Copies in 10 KB chunks until read returns -1 at end of stream.
            while ((length = in.read(bytes)) != -1) {
                os.write(bytes, 0, length);
            }
            os.flush();
        } finally {
            // The streams are closed and the connection released on success and on failure alike.
            // The exception still propagates to onHandleIntent.
            if (os != null)
                os.close();
            if (in != null)
                in.close();
            connection.disconnect();
        }
        return file;
    }
}
