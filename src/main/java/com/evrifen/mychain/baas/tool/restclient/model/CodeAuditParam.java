package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * Body of a contract code audit call. The fields are public because RestClient fills them
 * directly; the token identifies the caller.
 */
@Data
public class CodeAuditParam {

    /**
     * Task id.
     */
    public String orderId;

    /**
     * Contract code.
     */
    public String code;

    /**
     * Path of the contract code's entry file.
     */
    public String entryPoint;

    /**
     * Request method, for example StaticAnalysis, FUZZ or QueryAuditResult.
     */
    public Method method;

    /**
     * Static analysis type.
     */
    public String staticAnalysisType;

    public String token;
}
