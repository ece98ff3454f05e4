package com.alipay.mychain.sdk.common;

/**
 * How requests are spread over the nodes when load balancing is on.
 */
public enum LoadBalanceModeType {

    /**
     * The default and only mode.
     */
    CONSENSUS_SINGLE_MODE
}
