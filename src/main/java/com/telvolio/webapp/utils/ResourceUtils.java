/*
 * Looks up resource ids by name in the app's own package at run time through getIdentifier, which
 * returns 0 when nothing matches.
 */
package com.telvolio.webapp.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * 按名称查找资源
 */
public class ResourceUtils {

    /**
     * 图片资源id: 先找 drawable, 再找 mipmap; 名称为空或找不到时返回 -1
     */
    public static int getResourceId(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // A drawable takes priority over a mipmap with the same name. If both lookups give 0, the
        // method returns -1.
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        }
        return id == 0 ? -1 : id;
    }

    /**
     * 字符串资源: 找不到时返回 ""
     */
    public static String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // If no string resource has this name, the result is an empty string rather than a call to
        // getString with id 0.
        return id == 0 ? "" : context.getString(id);
    }
}
