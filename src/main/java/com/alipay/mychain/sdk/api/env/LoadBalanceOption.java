/*
 * Holds load-balancing settings: off by default, node state probed every 3000 ms (3 s), a
 * recent-state window of 300000 ms (300000 / 1000 / 60 = 5 minutes), and the mode
 * CONSENSUS_SINGLE_MODE. NetworkOption creates one of these for each instance.
 */
package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.common.LoadBalanceModeType;

public class LoadBalanceOption {

    /**
     * 是否打开负载均衡
     */
    private boolean enable = false;

    /**
     * 探测节点状态的间隔时间，默认3s
     */
    private int detectionIntervalMs = 3000;

    /**
     * 最近状态数据的时间区间，默认5分钟
     */
    private long lastestElipseTimeMs = 300000;

    /**
     * 负载均衡模式，默认CONSENSUS_SINGLE_MODE
     */
    private LoadBalanceModeType loadBalanceModeType = LoadBalanceModeType.CONSENSUS_SINGLE_MODE;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getDetectionIntervalMs() {
        return detectionIntervalMs;
    }

    /**
     * Stores any int without a range check, including zero or a negative value.
     */
    public void setDetectionIntervalMs(int detectionIntervalMs) {
        this.detectionIntervalMs = detectionIntervalMs;
    }

    public LoadBalanceModeType getLoadBalanceModeType() {
        return loadBalanceModeType;
    }

    public void setLoadBalanceModeType(LoadBalanceModeType loadBalanceModeType) {
        this.loadBalanceModeType = loadBalanceModeType;
    }

    public long getLastestElipseTimeMs() {
        return lastestElipseTimeMs;
    }

    public void setLastestElipseTimeMs(long lastestElipseTimeMs) {
        this.lastestElipseTimeMs = lastestElipseTimeMs;
    }
}
