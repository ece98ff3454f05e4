/*
 * Holds one REST call's parameters, built through the Lombok builder, with generated accessors and
 * equality.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Builder
@Data
public class CallRestParam {
    private String orderId;
    private String tenantid;
    private String accessId;
    private String bizid;
    private String hash;
    private String requestStr;
    private String token;
    /**
     * Lombok makes build() and the setter throw NullPointerException when method is null.
     */
    @NonNull
    private Method method;

    private String secretKey;
    private String teePublicKey;
    private String address;
    private String gasAccount;
    private String contractName;
}
