package com.evrifen.mychain.rest.v2.request;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 资产发行或回收请求：目标账户和金额，连同链ID和调用方请求标识。
 */
@Data
@NoArgsConstructor
public class AssetManageReqInfo {

    private String bizId;

    private ApplicationReqInfo appReq;

    /**
     * 目标账户名
     */
    private String to;

    /**
     * 金额
     */
    private long amount;

    public AssetManageReqInfo(ApplicationReqInfo appReq, String to, long amount) {
        this.appReq = appReq;
        this.to = to;
        this.amount = amount;
    }
}
