/*
 * Downloads images over HTTP into a local folder. Each public method starts its own Thread, which
 * calls the private download routine and then invokes the caller's DownloadCallback on that same
 * thread, so UI work in a callback has to be posted to the main thread. download returns the saved
 * absolute path or null, and extension picks the file suffix. File names start with
 * System.currentTimeMillis, and a batch also adds the URL's index.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程下载图片; 回调在下载线程中执行
 */
public class ImageDownloader {

    public interface DownloadCallback {
        /**
         * 单张图片下载完成后的文件路径
         */
        void onImageDownloaded(String path);

        /**
         * 多张图片全部结束后, 下载成功的文件路径
         */
        void onAllDownloaded(List<String> paths);
    }

    /**
     * 下载多张图片到 dir; 每张成功时回调 onImageDownloaded, 全部结束后回调 onAllDownloaded
     */
    public static void downloadImages(final String[] urls, final String dir, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < urls.length; i++) {
                    String path = download(urls[i], dir, System.currentTimeMillis() + "_" + i + extension(urls[i]));
                    if (path != null) {
                        paths.add(path);
                        callback.onImageDownloaded(path);
                    }
                }
                // Runs once after the loop, even when every download failed, in which case the
                // list is empty. Failed URLs are simply absent, so positions in paths need not
                // match positions in urls.
                callback.onAllDownloaded(paths);
            }
        }).start();
    }

    /**
     * 下载图片到 dir/fileName; 回调 onImageDownloaded, 失败时路径为 null
     */
    public static void downloadWithName(final String url, final String dir, final String fileName, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result is passed straight through, so here the callback receives null when
                // the download fails.
                callback.onImageDownloaded(download(url, dir, fileName));
            }
        }).start();
    }

    /**
     * 下载图片到 外部存储/包名 目录(需要存储权限); 成功时回调 onImageDownloaded
     */
    public static void downloadToPackageDir(final Context context, final String url, final DownloadCallback callback) {
        // The target directory is computed on the calling thread: the external storage root, a
        // separator, then the package name.
        final String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + context.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = download(url, dir, System.currentTimeMillis() + extension(url));
                if (path != null) {
                    callback.onImageDownloaded(path);
                }
            }
        }).start();
    }

    private static String extension(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int dot = path.lastIndexOf('.');
        if (dot > path.lastIndexOf('/')) {
            String ext = path.substring(dot).toLowerCase();
            if (ext.matches("\\.(png|jpg|jpeg|gif|webp|bmp)")) {
                return ext;
            }
        }
        return ".jpg";
    }

    /**
     * @return 保存的文件路径, 失败时为 null
     */
    private static String download(String url, String dir, String fileName) {
        // An empty URL or directory returns null before any file or network work.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dir)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, fileName);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // Any final status other than 200 returns null before the output file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Copies in 8 KB chunks until read returns -1. The inner finally closes both
                // streams before the path is returned.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
