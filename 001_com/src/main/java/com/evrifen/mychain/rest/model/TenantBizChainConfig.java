package com.evrifen.mychain.rest.model;

import lombok.Data;

/**
 * A tenant's settings for one chain as the gateway keeps them.
 */
@Data
public class TenantBizChainConfig {

    private String tenantId;

    private String bizId;

    /**
     * 链配置版本
     */
    private int version;

    /**
     * 链配置来源
     */
    private String source;

    /**
     * 租户的最大 TPS
     */
    private long maxTPS;

    /**
     * 消息服务是否已开通
     */
    private boolean messageServiceOpen;
}
