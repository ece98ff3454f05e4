/*
 * Carries the inputs of one REST call as a value made through the generated builder and read
 * through generated getters.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Builder;
import lombok.Data;
import lombok.NonNull;

@Builder
@Data
public class CallRestParam {

    private String accessId;

    private String bizid;

    private String hash;

    private String requestStr;

    private String token;

    /**
     * Lombok adds a null check here, so build() and setMethod throw NullPointerException when
     * method is null.
     */
    @NonNull
    private Method method;

    private String secretKey;

    private String teePublicKey;

    private String gasAccount;

    private String contractName;

}
