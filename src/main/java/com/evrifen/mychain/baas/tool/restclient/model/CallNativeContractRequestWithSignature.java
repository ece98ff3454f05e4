/*
 * Mutable holder for a native-contract call request and its signing data; Lombok generates
 * accessors, equals, hashCode and toString, plus a no-arg constructor that keeps the field
 * defaults and an all-args constructor taking every field in declaration order.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.vm.NativeCallParameters;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.math.BigInteger;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CallNativeContractRequestWithSignature {

  private Identity             acctId;

  private Identity             contractId;

  private NativeCallParameters parameters;

  private BigInteger                 value;

  private VMTypeEnum           vmTypeEnum;

  private long                 timestamp                   = 0;

  private long                 period                      = 0;

  private BigInteger                 nonceV;

  private String               groupIdHex;

  private BigInteger                 gas;

  private String               hash;

  private List<byte[]>         signatureList;

  private BigInteger                 blockNumber;

  /**
   * Declared as Boolean, so its accessors are getIsLocalTransaction and setIsLocalTransaction; the
   * all-args constructor overwrites the false default.
   */
  private Boolean isLocalTransaction = false;

  private byte[] callNativeContractRaw;
}
