package com.evrifen.mychain.baas.tool.restclient.response;

import java.math.BigInteger;

import lombok.Data;

/**
 * 区块头，对齐sdk中的BlockHeader结构；哈希类字段为十六进制字符串。
 */
@Data
public class BlockHeader {

    private String hash;

    private String parentHash;

    private String transactionRoot;

    private String receiptRoot;

    private String stateRoot;

    private Long version;

    private BigInteger number;

    private BigInteger gasUsed;

    private long timestamp;

    private byte[] logBloom;
}
