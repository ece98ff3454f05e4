package com.evrifen.mychain.baas.tool.restclient.model;

import java.math.BigInteger;

import lombok.Builder;
import lombok.Data;

/**
 * Groups eight contract-related fields as a value object; Lombok generates its accessors, equals,
 * hashCode, toString and a builder.
 */
@Data
@Builder
public class UpdateContractRequest {

    private String contractName;

    private String contractCode;

    private String vmType;

    private String secretKey;

    private BigInteger gas;

    private byte[] updateContractRaw;

    private Boolean isLocalTransaction;

    private BigInteger blockNumber;

}
