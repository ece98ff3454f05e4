package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 由网关代为签名的合约调用请求。参数、参数类型和返回类型都是 JSON 数组文本。
 */
@Data
public class ServerTxContractRequest {

    private String bizId;

    private String contractName;

    /**
     * 方法名（不含参数类型）
     */
    private String method;

    private String inputParamTypeListJson;

    private String inputParamListJson;

    private String outTypeListJson;

    private ApplicationReqInfo appReq;

    private boolean async;

    private long gas;

    private TxSigningAccount signAccount;
}
