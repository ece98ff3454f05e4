/*
 * Mutable holder for a signed contract deployment, with generated accessors but no builder:
 * identities, parameters, value, VM type, nonce, gas, hash, signatures, code and raw bytes.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import lombok.Data;

import java.math.BigInteger;
import java.util.List;

@Data
public class DeployContractWithSignature {

    private Identity acctId;

    private Identity contractId;

    private Parameters parameters;

    private BigInteger value;

    private VMTypeEnum vmTypeEnum;

    /**
     * Stays 0 until a caller sets it, as does period below.
     */
    private long timestamp = 0L;

    private long period = 0L;

    private BigInteger nonceV;

    private String groupIdHex;

    private BigInteger gas;

    private String hash;

    /**
     * One byte array per signature, kept in list order.
     */
    private List<byte[]> signatureList;

    /**
     * 合约对应的字节码
     */
    byte[] contractCode;

    private String secretKey;

    private byte[] deployContractRaw;
}
