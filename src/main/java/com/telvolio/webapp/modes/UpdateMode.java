/*
 * Maps the update-check response. version_code keeps the int default 0 when it is absent, and
 * datas stays null unless the response carries it, so callers check both.
 */
package com.telvolio.webapp.modes;

/**
 * 检查更新接口(AppConfig.apiUpdata)返回的json: {"datas":{"version_code":2,"apk_url":".."}}
 */
public class UpdateMode {
    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    public static class Datas {
        private int version_code;//最新版本号
        private String apk_url;//最新版本的安装包地址

        public int getVersion_code() {
            return version_code;
        }

        public String getApk_url() {
            return apk_url;
        }
    }
}
