// Stand-in for the Tencent location SDK: how often fixes are wanted and how much detail (kept, not used: the
// stand-in hands on the phone's own fixes).
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private long interval;
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
