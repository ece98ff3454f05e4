package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 租户对一条链的管理请求。
 */
@Data
public class TenantChainAdminRequest {

    private String tenantId;

    private String bizId;
}
