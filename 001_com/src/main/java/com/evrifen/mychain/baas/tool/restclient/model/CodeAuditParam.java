package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * Body of a contract code audit call. The fields are public because RestClient fills them
 * directly; accessId and token identify the caller.
 */
@Data
public class CodeAuditParam {

    /**
     * 任务ID
     */
    public String orderId;

    /**
     * 合约代码
     */
    public String code;

    /**
     * 合约代码入口文件路径
     */
    public String entryPoint;

    /**
     * 请求方法类型，例如 StaticAnalysis、FUZZ、QueryAuditResult
     */
    public Method method;

    /**
     * 静态分析类型
     */
    public String staticAnalysisType;

    public String accessId;

    public String token;
}
