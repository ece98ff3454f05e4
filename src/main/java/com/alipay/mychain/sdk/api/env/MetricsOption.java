/*
 * Holds the metrics switch, off by default, and an interval of 1000. The interval is an Integer,
 * so it can also be set to null.
 */
package com.alipay.mychain.sdk.api.env;

public class MetricsOption {

    /**
     * 启用埋点
     */
    private boolean enableMetrics = false;

    /**
     * 埋点间隔
     */
    private Integer interval = 1000;

    public boolean isEnableMetrics() {
        return this.enableMetrics;
    }

    public void setEnableMetrics(boolean enableMetrics) {
        this.enableMetrics = enableMetrics;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }
}
