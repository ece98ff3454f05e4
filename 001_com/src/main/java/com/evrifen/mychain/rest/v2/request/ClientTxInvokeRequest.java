package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 提交客户端签名交易的请求。async 为 true 时网关只返回交易哈希，不等待回执。
 */
@Data
public class ClientTxInvokeRequest {

    private SignedTxReqInfo txReq;

    private String bizId;

    private boolean async;

    private ApplicationReqInfo appReq;
}
