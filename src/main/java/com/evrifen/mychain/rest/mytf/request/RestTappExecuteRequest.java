/*
 * Carries a Tapp execute request: domain and region, Tapp id and version, encryption and signing
 * algorithm names, payload strings and a public key, with Lombok builder, constructors and
 * accessors.
 */
package com.evrifen.mychain.rest.mytf.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestTappExecuteRequest {
    private String domain;
    private String region;
    private String TappId;
    private Integer TappVersion;

    private String encryptAlgo;
    private String signAlgo;

    private String plainExecuteDataPacked;
    private String encryptReqestBody;
    private String publicKey;
}
