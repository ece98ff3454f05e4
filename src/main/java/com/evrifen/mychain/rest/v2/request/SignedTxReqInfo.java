package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * A transaction signed on the client: the RLP of the signed request (Base64 in JSON).
 */
@Data
public class SignedTxReqInfo {

    /**
     * Holds the whole signed request; changing any byte breaks the signature.
     */
    private byte[] reqData;
}
