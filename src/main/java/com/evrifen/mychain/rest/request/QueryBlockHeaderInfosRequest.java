package com.evrifen.mychain.rest.request;

import lombok.Data;

/**
 * <p>
 * QueryBlockHeaderInfos request.
 * </p>
 *
 */
@Data
public class QueryBlockHeaderInfosRequest {

    /**
     * 区块高度
     */
    private String blockNumber;

    /**
     * 区块头哈希
     */
    private String hash;

    /**
     * 返回最大数量
     */
    private String maxAmount;

    /**
     * 是否反转
     */
    private String reverse;

}
