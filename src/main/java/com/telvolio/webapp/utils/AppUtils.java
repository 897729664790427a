/*
 * Static helpers used across the app for device state, system settings, assets and files, URL
 * checks and small UI changes. The only shared state is lastClickTime, which isRapidClick reads
 * and updates. Many helpers catch their own failures and return a fallback such as "", null, 0 or
 * false instead of throwing, so callers test those values. showToast may be called from any thread
 * because it moves itself to the main thread when needed.
 */
package com.telvolio.webapp.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telvolio.webapp.global.AppGlobals;
import com.telvolio.webapp.modes.PhoneInfoModel;
import com.telvolio.webapp.settings.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

/**
 * 应用常用工具方法
 */
public class AppUtils {

    /**
     * Milliseconds of the last click that isRapidClick accepted. It starts at 0, so the first call
     * passes.
     */
    private static long lastClickTime;

    /**
     * 弹出短提示, 可在任意线程调用(JS桥接线程会调用)
     */
    public static void showToast(final Context context, final String msg) {
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main handler. The application context is used so the toast does not hold on to the
        // caller's activity.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * true 表示使用系统WebView(LocalBrowser), 不使用X5; 与 BaseFragment.isLocalWebview 相同
     */
    public static boolean isLocalWebview(Context context) {
        // Any webType other than "1", including null, selects the system WebView.
        return !"1".equals(AppConfig.getInstance(context).webType);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current primary clip with a plain-text clip labelled "text".
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * 设备标识: 有权限且系统提供时为IMEI, 否则为 ANDROID_ID
     */
    @SuppressWarnings("deprecation")
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId can throw SecurityException when the phone permission is missing.
                // That case and a null or empty result both fall through to ANDROID_ID.
                id = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks only for basic package info. The package is present exactly when no
            // NameNotFoundException is thrown.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launcher entry yields a null intent and nothing starts. NEW_TASK is
        // needed because context may not be an Activity.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 当前wifi名称, 以JSON对象返回: {"ssid":"名称"}, 未连接wifi时名称为空
     */
    public static String getWifiSsid(Context context) {
        String ssid = "";
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        // A missing manager, missing info, null SSID or UNKNOWN_SSID all leave the name empty
        // rather than null.
        if (info != null && info.getSSID() != null && !WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            ssid = info.getSSID();
            // The system reports UTF-8 names inside double quotes, so a quoted Home becomes Home.
            // The length check keeps a lone quote character as it is.
            if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", ssid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 设置当前窗口亮度, value 为 0..255
     */
    public static void setScreenBrightness(Activity activity, String value) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Maps 0..255 onto the window's 0..1 scale, so "128" gives about 0.502. This changes
            // only this window, not the system setting. Non-numeric input is logged and ignored.
            lp.screenBrightness = Float.parseFloat(value) / 255f;
            activity.getWindow().setAttributes(lp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入系统亮度(需要 WRITE_SETTINGS), value 为 0..255
     */
    public static void writeSystemBrightness(Context context, String value) {
        try {
            // Fractions are truncated, so "127.9" writes 127. Manual mode is written first so
            // automatic brightness does not replace the value.
            int brightness = (int) Float.parseFloat(value);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统亮度 0..255
     */
    public static int getScreenBrightness(Context context) {
        // Returns 0 when the setting is not found.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a plain file or an unreadable directory, and that item counts
        // as its own length. Directories are summed recursively.
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /**
     * 系统音量, 当前值与最大值之比(0..1), 与 setVolume 的取值相同
     */
    public static String getSystemVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int current = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        // Returns the ratio as a float string, so 3 of 4 gives "0.75". A zero maximum gives "0.0"
        // instead of dividing by zero.
        return String.valueOf(max == 0 ? 0f : (float) current / max);
    }

    /**
     * 媒体音量(当前音量值)
     */
    public static int getMusicVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returns the raw volume index, not a 0..1 ratio like getSystemVolume.
        return am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 网络类型: 0 无网络, 1 wifi, 2 移动网络, 3 其他
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A null active network and a network that is not yet connected both count as 0.
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        // Every connected type that is neither wifi nor mobile maps to 3.
        return 3;
    }

    /**
     * 网络状态: 1 已连接, 0 未连接
     */
    public static int getNetworkState(Context context) {
        return getNetworkType(context) == 0 ? 0 : 1;
    }

    /**
     * 手机号等信息; 需 READ_PHONE_STATE, 系统不提供的项为 null
     */
    @SuppressWarnings("deprecation")
    public static PhoneInfoModel getPhoneInfo(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneInfoModel model = new PhoneInfoModel();
        try {
            // If one of these three getters throws, the later ones in the block are skipped and
            // stay null. The fields set after the catch are always filled.
            model.setPhoneNumber(tm.getLine1Number());
            model.setImei(tm.getDeviceId());
            model.setImsi(tm.getSubscriberId());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        model.setOperator(tm.getNetworkOperatorName());
        model.setModel(Build.MODEL);
        model.setBrand(Build.BRAND);
        model.setSystemVersion(Build.VERSION.RELEASE);
        return model;
    }

    public static int getVersionCode(Context context) {
        try {
            // A failed lookup of the app's own package falls back to 0 here and to "" in
            // getVersionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isNumber(String value) {
        // matches must cover the whole string and accepts unsigned decimals only. "12" and "3.5"
        // pass; "-1", ".5" and "1." fail.
        return !TextUtils.isEmpty(value) && value.matches("\\d+(\\.\\d+)?");
    }

    /**
     * 把 "0..1" 的透明度转为 "0..255" 的整数字符串; 不是数字时返回 ""
     */
    public static String toAlphaValue(String alpha) {
        if (alpha == null) {
            return "";
        }
        try {
            // Scales and truncates: "0.5" gives "127" and "1" gives "255". Values outside 0..1 are
            // not clamped, so "2" gives "510".
            return String.valueOf((int) (Float.parseFloat(alpha) * 255));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 是否为 0..254 的整数字符串, 即半透明 (255 为不透明)
     */
    public static boolean isTranslucentAlpha(String value) {
        try {
            // Only integer strings parse, so "128" is translucent while "255" and "128.0" are not.
            // null also returns false, because parseInt throws NumberFormatException for it.
            int v = Integer.parseInt(value);
            return v >= 0 && v < 255;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 读取assets文件, 返回base64内容
     */
    public static String readBase64(Context context, String assetPath) {
        try {
            // NO_WRAP keeps the Base64 text on one line. A missing or unreadable asset gives ""
            // rather than null.
            return Base64.encodeToString(readAssetBytes(context, assetPath), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 读取assets文本文件(UTF-8), 失败返回 null
     */
    public static String readAssetText(Context context, String assetPath) {
        try {
            // The bytes are always decoded as UTF-8. Unlike readBase64, a failure here returns
            // null.
            return new String(readAssetBytes(context, assetPath), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readAssetBytes(Context context, String assetPath) throws IOException {
        // Reads the whole asset into memory in 4 KB chunks. The asset stream is closed even when
        // reading throws.
        InputStream in = context.getAssets().open(assetPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 清除应用内部缓存目录
     */
    public static void clearCache(Context context) {
        // Empties the cache directory but keeps the directory itself.
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Children are deleted before their directory because File.delete fails on a non-empty
            // directory. A failed delete is ignored and the loop moves on.
            if (f.isDirectory()) {
                deleteContents(f);
            }
            f.delete();
        }
    }

    /**
     * url 的 "协议://主机[:端口]" 部分
     */
    public static String extractDomain(String url) {
        int start = url.indexOf("://");
        int end = url.indexOf('/', start < 0 ? 0 : start + 3);
        return end < 0 ? url : url.substring(0, end);
    }

    public static boolean isImageFile(String url) {
        // The query is removed before the extension test, so "x.PNG?v=1" counts as an image.
        String path = stripQuery(url).toLowerCase();
        return path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")
                || path.endsWith(".gif") || path.endsWith(".webp") || path.endsWith(".bmp");
    }

    public static boolean isWebResource(String url) {
        String path = stripQuery(url).toLowerCase();
        return path.endsWith(".js") || path.endsWith(".css");
    }

    private static String stripQuery(String url) {
        // Cuts at the first '?'. A url without one is returned unchanged.
        int index = url.indexOf('?');
        return index < 0 ? url : url.substring(0, index);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 图片文件的mime类型, 非图片返回 null
     */
    public static String getImageMimeType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only the header is decoded, so no pixel memory is allocated. outMimeType stays null for
        // a missing or undecodable file.
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 is 27.5 and gives 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 打开安装界面(file:// Uri, MainApplication 已放开 VmPolicy)
     */
    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by class name. On newer Android versions getRunningServices
        // lists only the caller's own services, which is enough to check this app's services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 页面配置的url正则是否匹配整个url
     */
    public static boolean matchesPattern(String pattern, String url) {
        return url.matches(pattern);
    }

    /**
     * 可打开http链接的浏览器
     */
    public static List<ResolveInfo> queryBrowsers(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * 文件在媒体库中的content Uri, 不在媒体库时插入; 系统不许按路径插入(Android 11 起)时用文件本身的 Uri
     */
    public static Uri getOrInsertMediaUri(Context context, String path, boolean isImage) {
        Uri base = isImage ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Looks for a row whose DATA column equals the path. The first match's _ID is appended to
        // the collection Uri.
        Cursor cursor = context.getContentResolver().query(base, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return Uri.withAppendedPath(base, String.valueOf(cursor.getLong(0)));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        try {
            // A missing row is inserted by path. When the system rejects inserting by path with
            // IllegalArgumentException, a file Uri is returned instead.
            return context.getContentResolver().insert(base, values);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(new File(path));
        }
    }

    public static boolean isVideoFile(String path) {
        // Guesses the type from the file name only, so "a.mp4" gives video/mp4. An unknown
        // extension gives false.
        String type = URLConnection.guessContentTypeFromName(path);
        return type != null && type.startsWith("video/");
    }

    /**
     * 一秒内的重复点击
     */
    public static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        // A call within 1000 ms of the last accepted click is rejected without moving
        // lastClickTime, so a burst of taps lets one through per second.
        if (now - lastClickTime < 1000) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * 把应用图标保存到缓存目录, 返回文件路径(分享图片用)
     */
    public static String saveLogoToFile(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        // A drawable with no intrinsic size reports 0 or -1. Such sizes are raised to 1 because
        // createBitmap rejects sizes that are not positive.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        // Uses the context's cache directory when AppGlobals.cacheDir is null.
        String dir = AppGlobals.cacheDir != null ? AppGlobals.cacheDir : context.getCacheDir().getAbsolutePath();
        // The name is fixed, so each call overwrites the previous logo.png.
        File file = new File(dir, "logo.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns "" rather than a path.
            return "";
        }
        return file.getAbsolutePath();
    }

    /**
     * 颜色替换透明度, alpha 为 0..255
     */
    public static int colorWithAlpha(int color, int alpha) {
        // Keeps the RGB bits and replaces the top byte, so color 0xFF336699 with alpha 128 gives
        // 0x80336699. alpha is not masked and must stay within 0..255.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * 状态栏文字图标深色(dark=true)或浅色, 6.0及以上生效
     */
    public static void setStatusBarMode(Window window, boolean dark) {
        // The light-status-bar flag exists from API 23, and below that the call does nothing. All
        // other visibility flags are kept as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * application 的 meta-data 整数值, 没有或类型不符时为 0
     */
    public static int getMetaDataInt(Context context, String key, Class<Integer> type) {
        Object value = getMetaData(context, key);
        // isInstance rejects null and any non-Integer value, so a meta-data string such as "12"
        // still gives 0.
        return type.isInstance(value) ? type.cast(value) : 0;
    }

    /**
     * application 的 meta-data 字符串值, 没有或类型不符时为 null
     */
    public static String getMetaDataString(Context context, String key, Class<String> type) {
        Object value = getMetaData(context, key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    private static Object getMetaData(Context context, String key) {
        try {
            // Meta-data is loaded only when GET_META_DATA is passed. metaData is null when the
            // manifest declares none.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
