/*
 * Holds link-optimization settings. The switch is off by default and is a Boolean, so it can also
 * be set to null. Cached block heights are judged stale with a range of 1, and node status is
 * queried every 9500 ms, that is 9.5 s. NetworkOption creates one of these for each instance.
 */
package com.alipay.mychain.sdk.api.env;

public class OptimalNetworkLinkOption {
    /**
     * 是否开启优化模式
     */
    private Boolean enable = false;

    /**
     * 缓存区块高度过期标准
     */
    private int blockNumIntervalRange = 1;

    /**
     * 每隔固定时间查询（默认9.5s）
     */
    private int queryNodeStatusIntervalMs = 9500;

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public int getBlockNumIntervalRange() {
        return blockNumIntervalRange;
    }

    public void setBlockNumIntervalRange(int blockNumIntervalRange) {
        this.blockNumIntervalRange = blockNumIntervalRange;
    }

    public int getQueryNodeStatusIntervalMs() {
        return queryNodeStatusIntervalMs;
    }

    public void setQueryNodeStatusIntervalMs(int queryNodeStatusIntervalMs) {
        this.queryNodeStatusIntervalMs = queryNodeStatusIntervalMs;
    }
}
