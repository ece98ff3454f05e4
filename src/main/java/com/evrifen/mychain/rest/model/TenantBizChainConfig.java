package com.evrifen.mychain.rest.model;

import lombok.Data;

/**
 * A tenant's settings for one chain as the gateway keeps them.
 */
@Data
public class TenantBizChainConfig {

    /**
     * tenantId and bizId together key this record; every other field applies to that one tenant on
     * that one chain.
     */
    private String tenantId;

    private String bizId;

    /**
     * Chain config version.
     */
    private int version;

    /**
     * Chain config source.
     */
    private String source;

    /**
     * Tenant's maximum TPS.
     */
    private long maxTPS;

    /**
     * Whether the message service is open.
     */
    private boolean messageServiceOpen;
}
