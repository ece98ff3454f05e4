/*
 * Plain mutable holder for a contract-call request and its signing data; Lombok @Data generates
 * getters, setters, equals, hashCode and toString over every field.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.vm.EVMParameter;
import lombok.Data;

import java.math.BigInteger;
import java.util.List;

@Data
public class CallContractRequestWithSignature {

  private Identity               acctId;

  private Identity               contractId;

  private EVMParameter parameters;

  private String                 inputParameters;

    private BigInteger value;

  private VMTypeEnum             vmTypeEnum;

  /**
   * Defaults to 0 when never set.
   */
  private long                   timestamp                   = 0;

  private long                   period                      = 0;

    private BigInteger nonceV;

  private String                 groupIdHex;

    private BigInteger gas;

  private String                 hash;

  private List<byte[]>           signatureList;

    private BigInteger blockNumber;

  /**
   * A Boolean wrapper, so Lombok names the accessors getIsLocalTransaction and
   * setIsLocalTransaction; it starts false but may be set to null.
   */
  private Boolean       isLocalTransaction = false;

  private String                 secretKey;

  private byte[]                 callContractRaw;
}
