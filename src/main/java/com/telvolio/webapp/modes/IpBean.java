/*
 * Parses the ad-filter list response: a version string and a list of address entries, each with an
 * operator and a match mode.
 */
package com.telvolio.webapp.modes;

import java.util.List;

/**
 * 广告过滤地址接口返回的json: {"datas":{"vno":"..","list":[{"hots":"..","operator":1,"match":0}]}}
 */
public class IpBean {
    private IpData datas;

    public IpData getDatas() {
        return datas;
    }

    public static class IpData {
        /**
         * The version of the filter list, which can be compared with a stored value to tell
         * whether the list changed.
         */
        private String vno;//过滤列表的版本号
        private List<Ip> list;

        public String getVno() {
            return vno;
        }

        public List<Ip> getList() {
            return list;
        }
    }

    public static class Ip {
        private String hots;//广告地址
        /**
         * Unlike a stored IpEntry, an incoming entry can also carry 0, meaning the address should
         * be removed.
         */
        private int operator;//1 添加 0 删除
        private int match;//0 包含匹配 1 完全匹配(忽略大小写)

        public String getHots() {
            return hots;
        }

        public int getOperator() {
            return operator;
        }

        public int getMatch() {
            return match;
        }
    }
}
