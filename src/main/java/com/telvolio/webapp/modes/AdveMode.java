/*
 * Splash-screen ad settings parsed from the server's JSON. The whole object is Java-serialized for
 * caching, so the class and its nested Datas must both stay Serializable.
 */
package com.telvolio.webapp.modes;

import java.io.Serializable;

/**
 * 启动页广告配置(服务器返回的json),序列化后缓存在SharedPreferences的"advObject"中
 */
public class AdveMode implements Serializable {
    /**
     * A fixed id lets cached copies still deserialize after the class is rebuilt. Changing it
     * makes earlier cached ads unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Datas datas;

    public Datas getDatas() {
        return datas;
    }

    /**
     * Must be Serializable too, because it is written out as part of the enclosing object.
     */
    public static class Datas implements Serializable {
        private static final long serialVersionUID = 1L;

        private int is_video;//0 图片 1 视频
        private long ad_delay_time;//广告展示时长(毫秒)
        private String ad_url;//点击广告打开的链接
        private String ad_file;//广告图片或视频的下载地址

        public int getIs_video() {
            return is_video;
        }

        public long getAd_delay_time() {
            return ad_delay_time;
        }

        public String getAd_url() {
            return ad_url;
        }

        public String getAd_file() {
            return ad_file;
        }
    }
}
