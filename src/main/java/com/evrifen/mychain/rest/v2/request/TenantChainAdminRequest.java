package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * A tenant's admin request about one chain.
 */
@Data
public class TenantChainAdminRequest {

    /**
     * Both ids are needed to name one tenant's view of one chain.
     */
    private String tenantId;

    private String bizId;
}
