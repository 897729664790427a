// Stand-in for the Tencent location SDK (not served here): the update interval of a location request.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private long interval;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /**
     * @param interval 定位间隔(毫秒)
     */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /**
     * @param requestLevel 结果包含的信息级别; 这里每一级都只给出经纬度
     */
    public TencentLocationRequest setRequestLevel(int requestLevel) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
