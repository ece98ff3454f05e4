package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * Contract call that the gateway signs. Values, parameter types and return types are JSON array
 * text.
 */
@Data
public class ServerTxContractRequest {

    private String bizId;

    private String contractName;

    /**
     * Method name, without parameter types.
     */
    private String method;

    private String inputParamTypeListJson;

    private String inputParamListJson;

    private String outTypeListJson;

    private ApplicationReqInfo appReq;

    private boolean async;

    private long gas;

    /**
     * kmType picks how the gateway gets the signing key. keyId is empty when kmType is Local.
     */
    private TxSigningAccount signAccount;
}
