package com.evrifen.mychain.rest.v2.request;

import lombok.Builder;
import lombok.Data;

/**
 * CustomerIdentity
 * <p>
 * 账号标识
 *
 */
@Data
@Builder
public class CustomerIdentity {

    /**
     * 域标识符
     */
    private String tenantId;

    /**
     * 账号标识
     */
    private String accessId;

}
