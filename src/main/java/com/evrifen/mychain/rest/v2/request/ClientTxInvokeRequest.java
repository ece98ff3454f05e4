package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * Sends a transaction signed on the client. With async true the gateway answers with the hash and
 * does not wait for the receipt.
 */
@Data
public class ClientTxInvokeRequest {

    private SignedTxReqInfo txReq;

    private String bizId;

    /**
     * When true, the answer carries the hash only; the receipt fields stay unset.
     */
    private boolean async;

    private ApplicationReqInfo appReq;
}
