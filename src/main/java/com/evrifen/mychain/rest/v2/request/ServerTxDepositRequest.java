package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * Deposit that the gateway signs: the content (Base64 in JSON) and the signing account.
 */
@Data
public class ServerTxDepositRequest {

    private String bizId;

    private byte[] content;

    private ApplicationReqInfo appReq;

    private boolean async;

    private long gas;

    /**
     * Its kmType says where the gateway finds the signing key.
     */
    private TxSigningAccount signAccount;
}
