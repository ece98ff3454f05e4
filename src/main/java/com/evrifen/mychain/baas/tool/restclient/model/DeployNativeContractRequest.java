/*
 * Lombok-built request holding a native contract's name, code and secret key.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DeployNativeContractRequest {

    private String contractName;
    private String nativeContractCode;
    private String secretKey;

    /**
     * The builder's build() calls this constructor, so its parameters must stay in field order.
     */
    DeployNativeContractRequest(String contractName,String nativeContractCode,String secretKey){
        this.contractName=contractName;
        this.nativeContractCode=nativeContractCode;
        this.secretKey=secretKey;
    }
}
