package com.evrifen.mychain.rest.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A transaction receipt together with the hash of its transaction. An asynchronous call is
 * answered with the hash alone; the other fields are filled once the receipt is known.
 */
@Data
public class ReceiptDecoration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 交易哈希（十六进制）
     */
    private String hash;

    /**
     * 交易输出（JSON 中为 Base64）
     */
    private byte[] output;

    /**
     * 执行结果，0 表示成功
     */
    private long result;

    /**
     * 消耗的 gas
     */
    private long gasUsed;

    /**
     * 交易日志，每一项为日志对象 {to, topics, logData}
     */
    private List<Object> logs;

    /**
     * 交易所在区块高度
     */
    private long blockNumber;
}
