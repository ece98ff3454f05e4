package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 由网关代为签名的存证请求：存证内容（JSON 中为 Base64）和签名账户。
 */
@Data
public class ServerTxDepositRequest {

    private String bizId;

    private byte[] content;

    private ApplicationReqInfo appReq;

    private boolean async;

    private long gas;

    private TxSigningAccount signAccount;
}
