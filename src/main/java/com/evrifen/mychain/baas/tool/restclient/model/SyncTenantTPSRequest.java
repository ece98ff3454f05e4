package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request string that sets a tenant's maximum transactions per second.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SyncTenantTPSRequest {

    private String tenantId;

    /**
     * A primitive long, so a builder that never sets it sends 0, not null.
     */
    private long maxTPS;
}
