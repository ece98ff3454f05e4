/*
 * Holds a transaction's user data bytes, timestamp and type, with accessors, equals, hashCode and
 * toString generated by Lombok @Data.
 */
package com.evrifen.mychain.rest.model;

import com.alipay.mychain.sdk.domain.transaction.TransactionType;

import lombok.Data;

/**
 * 交易
 */
@Data
public class  TransactionDO {

    // 用户数据
    private byte[] data;

    private long timestamp;

    private TransactionType txType;

}
