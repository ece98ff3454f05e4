/*
 * Lombok data holder naming a managed account and its key material.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

@Data
public class ManagedAccountRequest {

    private String accountName;
    private String privateKey;
    private String keyPwd;
    private String kmsKeyId;
}
