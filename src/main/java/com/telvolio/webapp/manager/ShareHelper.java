/*
 * Sends shares to WeChat, QQ, Weibo or the system share board without any share SDK, using plain
 * ACTION_SEND intents. share is the single entry point that builds a text or image intent. It
 * either aims that intent at the platform's package or wraps it in a chooser when no package
 * applies. It reports a missing app with a toast and a "shareLose" EventBus post. shareImage
 * downloads first, and shareCutImage renders the web view into a bitmap that shareBitmap saves off
 * the main thread. Both then come back to the main thread and call share with type 1.
 */
package com.telvolio.webapp.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.SHARE_MEDIA;
import com.telvolio.webapp.modes.ShareItem;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.BrowserUtils;
import com.telvolio.webapp.utils.ImageDownloader;
import com.telvolio.webapp.utils.MainHandler;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享: 网页/文字、图片、多图、网页长图。
 * No share SDK is linked into this build: a share to WeChat, QQ or Weibo goes to that app through
 * the system share sheet (or answers "not installed", reported to the page as "shareLose"); a share
 * with no platform opens the system share board.
 */
public class ShareHelper {

    private Context context;

    private ShareHelper(Context context) {
        this.context = context;
    }

    public static ShareHelper getInstance(Context context) {
        // Creates a new helper on every call. Nothing is cached between shares.
        return new ShareHelper(context);
    }

    /**
     * 分享
     *
     * @param platform 分享平台, 为 null 时弹出系统分享面板
     * @param type     0 网页或文字, 1 图片(imageUrl 为本地图片路径)
     * @param callback 分享结果回调的js函数
     */
    public void share(SHARE_MEDIA platform, String title, String content, String targetUrl, String imageUrl, int type, String callback) {
        // Stored before any check, so even a share that stops at "not installed" replaces the
        // previous callback name.
        BrowserUtils.shareCallback = callback;
        // A null platform, or one that getPackageName maps to null, leaves packageName null, and
        // start then shows the chooser.
        String packageName = platform == null ? null : getPackageName(platform);
        if (packageName != null && !AppUtils.isAppInstalled(context, packageName)) {
            AppUtils.showToast(context, "您还未安装" + getAppName(platform) + "客户端");
            // The plain string "shareLose" is posted so subscribers can tell the page the share
            // failed.
            EventBus.getDefault().post("shareLose");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Type 1 sends the local file at imageUrl as a stream. Every other type value is sent as
        // text.
        if (type == 1) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imageUrl)));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(targetUrl) ? content : content + "\n" + targetUrl);
        }
        start(context, intent, packageName);
    }

    /**
     * 系统分享多张本地图片
     */
    public static void shareImages(Context context, String text, List<String> localPaths) {
        // One file Uri per path, in list order. An empty list still opens the chooser, with no
        // images attached.
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : localPaths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null package means multi-image shares always go through the chooser.
        start(context, intent, null);
    }

    /**
     * 下载网络图片后分享(分享平台为空时弹出分享面板)
     */
    public static void shareImage(final Activity activity, final ShareItem item) {
        // Always downloads to the same file name, so each share overwrites the previous
        // shareImage.png in the cache directory.
        ImageDownloader.downloadWithName(item.imageurl, AppGlobals.cacheDir, "shareImage.png", new ImageDownloader.DownloadCallback() {
            @Override
            public void onImageDownloaded(final String path) {
                // Posts to the main handler so the toast and the share intent run on the main
                // thread.
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty path marks a failed download. The share stops there after a
                        // toast.
                        if (TextUtils.isEmpty(path)) {
                            AppUtils.showToast(activity, "图片下载失败");
                            return;
                        }
                        // findPlatform resolves the page's platform text, so text naming no
                        // platform, or several, ends at the share board.
                        getInstance(activity).share(findPlatform(item.platform), item.title, item.content, item.targetUrl, path, 1, item.callbackMethod);
                    }
                });
            }

            @Override
            public void onAllDownloaded(List<String> paths) {
            }
        });
    }

    /**
     * 网页截长图后分享
     *
     * @param data    页面给出的分享平台列表; 只有一个平台时直接分享到该平台, 否则弹出分享面板
     * @param browser LocalBrowser 或 X5Browser
     */
    public static void shareCutImage(String data, ViewGroup browser) {
        int height;
        // The concrete class depends on which web view the app is using, and both expose content
        // height and scale.
        if (AppUtils.isLocalWebview(browser.getContext())) {
            LocalBrowser webView = (LocalBrowser) browser;
            // Content height is in page units, and multiplying by the scale gives pixels. For
            // example 2000 × 2.0 = 4000 px.
            height = (int) (webView.getContentHeight() * webView.getScale());
        } else {
            X5Browser webView = (X5Browser) browser;
            height = (int) (webView.getContentHeight() * webView.getScale());
        }
        // The bitmap is at least as tall as the view itself. RGB_565 uses 2 bytes per pixel, so
        // 1080 × 4000 px needs about 8.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(browser.getWidth(), Math.max(height, browser.getHeight()), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha, so the canvas is painted white first to fill any area the view
        // does not draw.
        canvas.drawColor(Color.WHITE);
        browser.draw(canvas);
        shareBitmap(browser.getContext(), bitmap, findPlatform(data));
    }

    /**
     * 把截图保存到缓存目录后按图片分享(在后台线程保存)
     */
    public static void shareBitmap(final Context context, final Bitmap bitmap, final SHARE_MEDIA platform) {
        // Compressing and writing the file happen on a new thread, which keeps that work off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The timestamp gives each screenshot its own file, so consecutive screenshots do
                // not overwrite each other.
                final File file = new File(AppGlobals.cacheDir, "screenshot_" + System.currentTimeMillis() + ".jpg");
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // JPEG at quality 90. The stream is closed in the inner finally even when
                        // compress throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.showToast(context, "截图保存失败");
                    return;
                } finally {
                    // The bitmap is recycled after both success and failure, so callers must not
                    // use it after passing it in.
                    bitmap.recycle();
                }
                MainHandler.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Screenshot shares send no title, text or link, and a null callback,
                        // which clears any callback name stored by an earlier share.
                        getInstance(context).share(platform, "", "", null, file.getAbsolutePath(), 1, null);
                    }
                });
            }
        }).start();
    }

    /**
     * 文字中只出现一个平台名时返回该平台, 否则返回 null(弹出分享面板)
     */
    private static SHARE_MEDIA findPlatform(String text) {
        // Null or empty text means no platform, so the share board is used.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        SHARE_MEDIA found = null;
        // Splits on anything that is not a letter or underscore, so "WEIXIN_CIRCLE" stays one
        // word. "qq,sina" yields QQ and SINA, which gives null. "qq,QQ" yields QQ.
        for (String word : text.split("[^A-Za-z_]+")) {
            for (SHARE_MEDIA value : SHARE_MEDIA.values()) {
                if (value.toString().equalsIgnoreCase(word)) {
                    // The same platform named twice is still a single platform. Only a second,
                    // different one gives up.
                    if (found != null && found != value) {
                        return null;
                    }
                    found = value;
                }
            }
        }
        return found;
    }

    /**
     * Both WeChat targets share the WeChat package, and both QQ targets the QQ package. Any other
     * platform gets null and goes to the chooser.
     */
    private static String getPackageName(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    private static String getAppName(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "微信";
            case QQ:
            case QZONE:
                return "QQ";
            default:
                // Reached only for SINA in practice, because share calls this only when
                // getPackageName returned a package.
                return "微博";
        }
    }

    /**
     * 有包名时交给该应用, 否则弹出系统分享面板
     */
    private static void start(Context context, Intent intent, String packageName) {
        if (packageName != null) {
            intent.setPackage(packageName);
        } else {
            // The chooser replaces the original intent, so the flag below is added to the chooser
            // itself.
            intent = Intent.createChooser(intent, "分享到");
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // Without it the call throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
