/*
 * Checks a URL against the ad host entries held by AppConfig and reports whether any entry
 * matches; a null list means no match.
 */
package com.telvolio.webapp.browser;

import android.content.Context;

import com.telvolio.webapp.settings.AppConfig;
import com.telvolio.webapp.db.entity.IpEntry;

import java.util.List;

/**
 * ===============Description===============
 * 主要功能： 广告拦截工具类
 * ==========================================
 *
 */
public class ADFilterTool {

    public static boolean hasAd(Context context, String url) {
        //检查广告ip
        List<IpEntry> ipEntryList = AppConfig.getInstance(context).getIpEntries();
        if (ipEntryList != null) {
            for (IpEntry entry : ipEntryList) {
                // Match mode 0 is a substring test and mode 1 a case-insensitive whole-URL match;
                // entries with any other mode are skipped. The first match returns true.
                if (entry.getMatch() == 0) {
                    if (url.contains(entry.getHots())) {
                        return true;
                    }
                } else if (entry.getMatch() == 1) {
                    if (entry.getHots().equalsIgnoreCase(url)) {
                        return true;
                    }
                }
            }
        }
        return false;

    }


}
