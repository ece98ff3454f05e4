package com.evrifen.mychain.rest.v2.request;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Asset issue or redeem request: target account and amount, with the chain id and the caller's
 * request info.
 */
@Data
@NoArgsConstructor
public class AssetManageReqInfo {

    private String bizId;

    private ApplicationReqInfo appReq;

    /**
     * Target account name.
     */
    private String to;

    /**
     * Amount.
     */
    private long amount;

    /**
     * Leaves bizId null. Set it with setBizId when the request has to name a chain.
     */
    public AssetManageReqInfo(ApplicationReqInfo appReq, String to, long amount) {
        this.appReq = appReq;
        this.to = to;
        this.amount = amount;
    }
}
