package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * Request string of a signed WASM contract call. Besides the raw request it carries the TEE public
 * key and the secret key of a confidential call; both stay null for a plain call.
 */
@Data
public class CallWasmContractRequestWithSignature {

    /**
     * As a byte array this field appears Base64-encoded in the JSON request string.
     */
    private byte[] callWasmContractRaw;

    private String hash;

    private long timestamp;

    private String teePublicKey;

    private String secretKey;
}
