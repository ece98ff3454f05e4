package com.alipay.mychain.sdk.common;

/**
 * How requests are spread over the nodes when load balancing is on.
 */
public enum LoadBalanceModeType {

    /**
     * Consensus-bound requests (transactions) go to one node at a time; that node is replaced
     * when its detected state gets worse than another's.
     */
    CONSENSUS_SINGLE_MODE(0);

    private final int code;

    LoadBalanceModeType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
