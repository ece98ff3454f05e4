package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * Request string of a signed deposit: the RLP of the signed deposit request (Base64 in JSON), its
 * transaction hash and timestamp.
 */
@Data
public class DepositWithSignature {

    private byte[] depositRaw;

    /**
     * Transaction hash of the signed deposit, in hex as ClientParam carries it.
     */
    private String hash;

    private long timestamp;
}
