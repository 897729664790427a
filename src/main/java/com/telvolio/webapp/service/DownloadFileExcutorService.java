/*
 * Downloads files from URLs passed in start intents into external storage, showing a progress
 * notification and reporting each outcome over EventBus. onStartCommand picks the target directory
 * and calls the enqueue helpers, which take a file name from the URL and submit a DownloadTask to
 * a single-thread executor. Each task runs on that worker thread and posts start, progress,
 * completion and failure messages to handler, which updates notificationHelper on the main thread.
 * activeTaskCount goes up once per queued URL and down as each task ends; the task that brings it
 * to zero shuts the executor down, and enqueueDownload creates a new one if a later start finds it
 * shut.
 */
package com.telvolio.webapp.service;

import org.greenrobot.eventbus.EventBus;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telvolio.kbppwfw.R;
import com.telvolio.webapp.modes.EventBusMessage;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadFileExcutorService extends Service {


    /**
     * Has one worker thread, so queued downloads run one after another in submission order;
     * enqueueDownload replaces it after a shutdown.
     */
    private ExecutorService executor;
    private NotificationHelper notificationHelper;
    /**
     * Incremented under the service lock for each queued download and passed on as the task id.
     */
    private int taskCounter;
    /**
     * Set once per service instance from uptime at construction and used as the request code for
     * every notification PendingIntent.
     */
    private int notificationId = (int) SystemClock.uptimeMillis();

    /**
     * Number of queued or running downloads; the task whose finally block brings it to 0 shuts the
     * executor down.
     */
    AtomicInteger activeTaskCount = new AtomicInteger();
    public DownloadFileExcutorService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Receives taskCounter while it is still 0, because no download has been queued when
        // onCreate runs.
        notificationHelper = new NotificationHelper(this,taskCounter);
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 被系统杀死后重启时 intent 为 null, 没有要下载的内容
        if (intent == null) {
            return START_STICKY_COMPATIBILITY;
        }
        Bundle bundle = intent.getExtras();
        int type = bundle.getInt("type");
        // Type 1 saves into <external storage>/<package name>, type 2 into a path relative to
        // external storage; any other type queues nothing but still returns the sticky flag.
        switch (type) {
            case 1://下载到默认目录
                ArrayList<String> urls = bundle.getStringArrayList("urls");
                for (String url : urls) {
                    enqueueDownloadToDefaultDir(url);
                    // Counted once per URL, right after that URL is submitted.
                    activeTaskCount.addAndGet(1);
                }
                break;
            case 2://自定义目录的类型
                ArrayList<String> dirUrls = bundle.getStringArrayList("urls");
                String path = bundle.getString("path");
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        +File.separator+path;
                // Example: path "Download/pics" resolves inside external storage and is accepted;
                // "../other" canonicalizes to a sibling of it, and the whole request is dropped
                // without queuing any URL.
                if (!isInsideDir(new File(dirPath), Environment.getExternalStorageDirectory())) {
                    break;
                }
                for (String url : dirUrls) {
                    enqueueDownloadToPath(url,dirPath);
                    activeTaskCount.addAndGet(1);
                }
                break;
            default:
                break;
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdownNow interrupts the running task and discards queued ones; discarded tasks never
        // reach their finally block, so their counts are not subtracted from activeTaskCount.
        executor.shutdownNow();
    }

    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first; the appended
     * separator keeps "/sdcard0" from counting as inside "/sdcard". The directory itself counts as
     * inside, and any IOException from canonicalizing counts as outside.
     */
    private static boolean isInsideDir(File target, File baseDir) {
        try {
            String base = baseDir.getCanonicalPath();
            String child = target.getCanonicalPath();
            return child.equals(base) || child.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 使用指定的链接到path指定的文件夹中
     * @param url
     */
    private synchronized void enqueueDownload(String url,String saveDirPath,String fileName) {
        // Holds the service lock, the same lock a finishing task takes before shutting the
        // executor, so the isShutdown check and replacement here cannot interleave with that
        // shutdown.
        taskCounter++;
        DownloadTask task = new DownloadTask(url,saveDirPath,fileName, taskCounter);
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }
    private void enqueueDownloadToPath(String url,String path) {
        String fileName = url.substring(url.lastIndexOf("/"));
        enqueueDownload(url,path,fileName);
    }
    /**
     * 使用指定的链接下载到以包名命名的默认文件夹中
     * @param url
     */
    private void enqueueDownloadToDefaultDir(String url) {
        String fileName = url.substring(url.lastIndexOf("/"));
        enqueueDownload(url,Environment.getExternalStorageDirectory().getAbsolutePath()
                +File.separator+getPackageName(),fileName);
    }


    /**
     * Built without a Looper argument, so it binds to the thread that constructs the service, the
     * main thread; tasks post to it from the worker. It dispatches on arg1, not what: 0 start, 1
     * progress in arg2, 2 done, 3 failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 0://开始下载
                    int startProgress = msg.arg2;
                    String nameAndDir = (String) msg.obj;
                    if (!TextUtils.isEmpty(nameAndDir)) {
                        // obj has the form "<prefix><fileName>,<saveDir>", so parts[0] keeps the
                        // prefix and parts[1] is the directory.
                        String[] parts = nameAndDir.split(",");
                        String fileName = parts[0];
                        // Example: a 45-character name ending ".mp4" becomes its first 30
                        // characters + "....." + ".mp4", 39 characters; if there is no dot,
                        // nothing follows the dots.
                        if (fileName.length()>40){
                            String start = fileName.substring(0,30);
                            int dot = fileName.lastIndexOf(".");
                            String end = dot > -1 ? fileName.substring(dot) : "";
                            fileName=start+"....."+end;
                        }
                        // Tapping the notification opens a content picker aimed at the save
                        // directory.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setDataAndType(Uri.parse(parts[1]), "*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),
                                notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        notificationHelper.showNotification(pendingIntent,
                                R.mipmap.ic_launcher,
                                "您有一条新通知",
                                fileName,
                                "正在下载中",
                                false,
                                false,
                                false,
                                startProgress);
                    }
                    break;
                case 1://更新进度
                    int progress = msg.arg2;
                    notificationHelper.updateProgress(100, progress, false);
                    break;
                case 2://下载完毕
                    notificationHelper.showText("下载完成");
                    break;
                case 3://下载失败
                    notificationHelper.showText("下载失败");
                    break;
            }
        }
    };

    /**
     * 发送url给js
     * @param status
     */
    private void sendDownloadEventToJs(int status,String url) {
        // Status 1 means the body was fully saved; 0 covers a non-200 response, a malformed URL
        // and any I/O error.
        EventBusMessage message = new EventBusMessage();
        message.eventName = "js_download";
        message.extraInt = status;
        message.setObject(url);
        EventBus.getDefault().post(message);
    }
    /**
     * 下载的线程
     */
    class DownloadTask implements Runnable {
        String url;
        String savePath;
        String fileName;
        int taskId;

        public DownloadTask(String url,String savePath,String fileName, int taskId) {
            this.url = url;
            this.savePath=savePath;
            this.fileName = fileName;
            this.taskId = taskId;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            File saveDir;
            File realFile = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                // 10 s to connect, then up to 5 s of waiting for each read.
                connection.setConnectTimeout(10 * 1000);
                connection.setReadTimeout(5 * 1000);
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = connection.getInputStream();
                    // getContentLength returns -1 when the server sends no length.
                    int conLenght = connection.getContentLength();
                    saveDir=new File(savePath);
                    if (!saveDir.exists()){
                        // If mkdirs fails, the FileOutputStream constructor below throws and the
                        // failure branch runs.
                        saveDir.mkdirs();
                    }
                    realFile=new File(saveDir, fileName);
                    // Example: a URL ending in "/" gives the name "/", which resolves to saveDir
                    // itself and is rejected; "/.." resolves to the parent and fails isInsideDir.
                    // Both throw IOException and take the failure path.
                    if (!isInsideDir(realFile, saveDir) || realFile.getCanonicalPath().equals(saveDir.getCanonicalPath())) {
                        throw new IOException("Invalid file name: " + fileName);
                    }

                    fileOutputStream = new FileOutputStream(realFile);
                    byte[] buffer = new byte[10240];
                    int hasReadLenght = 0;
                    int readLength = 0;
                    int progress = 0;
                    // obtainMessage() leaves arg2 at 0, so the start notification shows 0%.
                    Message startMsg = handler.obtainMessage();
                    startMsg.arg1=0;
                    startMsg.obj="正在下载-"+fileName+","+saveDir;
                    //通知开始
                    handler.sendMessage(startMsg);

                    while ((readLength = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, readLength);
                        hasReadLenght += readLength;
                        // Example: 5120 of 20480 bytes gives 25. A message goes out only when the
                        // whole percentage rises, or whenever it is 100, so a large file does not
                        // post one message per 10 KB chunk.
                        int newProgress = (int) ((float)hasReadLenght / conLenght * 100);

                        if (newProgress > progress || newProgress == 100) {
                            // what 0, arg1 1, arg2 the percentage, which selects the handler's
                            // progress branch.
                            Message msg = handler.obtainMessage(0, 1, newProgress);
                            handler.sendMessage(msg);
                            progress = newProgress;
                        }
                    }
                    fileOutputStream.flush();
                    Message msg = handler.obtainMessage();
                    msg.arg1 = 2;
                    try {
                        // Delays the installer and the completion notification by 400 ms; an
                        // interrupt here is only logged and the task goes on.
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // A downloaded .apk opens the installer from this worker thread before the
                    // completion notification is posted.
                    if (realFile.getAbsoluteFile().getAbsolutePath().endsWith(".apk")){
                        //如果是apk，则自动进入安装界面
                        AppUtils.installApk(DownloadFileExcutorService.this, realFile);
                    }
                    handler.sendMessage(msg);
                    sendDownloadEventToJs(1,url);
                } else {
                    sendDownloadEventToJs(0,url);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                sendDownloadEventToJs(0,url);
            } catch (IOException e) {
                e.printStackTrace();
                // Drops queued messages whose what is 0, which covers the start and progress
                // messages, so none of them is handled after the failure text.
                handler.removeMessages(0);
                Message msg = handler.obtainMessage();
                msg.arg1=3;
                handler.sendMessage(msg);
                sendDownloadEventToJs(0,url);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs after every task that completes or throws a caught exception, holding the
                // lock shared with enqueueDownload.
                synchronized (DownloadFileExcutorService.this) {
                    activeTaskCount.addAndGet(-1);
                    if (activeTaskCount.get()==0) executor.shutdown();
                }
            }
        }

    }
}
