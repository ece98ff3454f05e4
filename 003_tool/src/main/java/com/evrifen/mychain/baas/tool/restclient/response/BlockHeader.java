package com.evrifen.mychain.baas.tool.restclient.response;

import java.math.BigInteger;

import lombok.Data;

/**
 * Block header shaped like the SDK's BlockHeader; hashes are hex strings.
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
