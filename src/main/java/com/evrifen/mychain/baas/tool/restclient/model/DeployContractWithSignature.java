/*
 * Plain Lombok data holder that gathers the inputs for a signed contract deployment: sender and
 * contract identities, call parameters, value, gas, nonce, hash and signature list, with generated
 * getters and setters.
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
     * When unset, timestamp and period start at 0 and isLocalTransaction starts at false rather
     * than null.
     */
    private long timestamp = 0L;
    private long period = 0L;
    private BigInteger nonceV;
    private String groupIdHex;
    private BigInteger gas;
    private String hash;
    private List<byte[]> signatureList;
    byte[] contractCode;

    private String secretKey;
    private BigInteger blockNumber;
    private Boolean isLocalTransaction = false;
    private byte[] deployContractRaw;
}
