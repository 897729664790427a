/*
 * Runs on the IntentService worker thread for each start intent and decides whether to wipe the
 * web cache by age or by size. The time of the last clear is kept in shared preferences under
 * "lastClearCacheTime". The first run only records the current time, so the age rule cannot fire
 * until one full period later. AppUtils.isLocalWebview picks which browser's cache folder is
 * cleared.
 */
package com.telvolio.webapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.utils.AppUtils;
import com.telvolio.webapp.utils.SpUtils;

/**
 * 自动清理网页缓存(AppConfig.isAutoClearCache 时由 SplashActivity 启动):
 * 距上次清理超过 cacheTimeMillis(毫秒, -1 不过期), 或缓存目录超过 cacheLimitSize(MB) 时清理
 */
public class CacheClearService extends IntentService {

    public CacheClearService() {
        super("CacheClearService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppConfig appConfig = AppConfig.getInstance(this);
        long now = System.currentTimeMillis();
        long lastClearTime = (Long) SpUtils.get(this, "lastClearCacheTime", 0L);
        if (lastClearTime == 0) {
            // 首次运行, 从现在开始计时
            lastClearTime = now;
            SpUtils.put(this, "lastClearCacheTime", now);
        }
        // Example: with cacheTimeMillis 3600000 and a last clear 5000000 ms ago, 5000000 >=
        // 3600000 and the cache has expired. A value of 0 or -1 turns the age rule off.
        boolean expired = appConfig.cacheTimeMillis > 0 && now - lastClearTime >= appConfig.cacheTimeMillis;
        // cacheLimitSize is in MB, so 50 becomes 52428800 bytes. With a value of 0 or less, the
        // short-circuit skips the folder walk entirely.
        boolean overSize = appConfig.cacheLimitSize > 0
                && AppUtils.getFolderSize(getCacheDir()) >= appConfig.cacheLimitSize * 1024L * 1024L;
        if (expired || overSize) {
            if (AppUtils.isLocalWebview(this)) {
                LocalBrowser.clearCacheFolder(this);
            } else {
                X5Browser.clearCacheFolder(this);
            }
            // The clock restarts only after an actual clear, so a run that clears nothing keeps
            // the old start time.
            SpUtils.put(this, "lastClearCacheTime", now);
        }
    }
}
