/*
 * Carries the settings for one contract invocation, assembled through the Lombok builder and read
 * back through generated getters.
 */
package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.v2.request.TxSigningAccount;

import javax.validation.constraints.NotNull;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
public class ChainContractInvokeOptions {
  private String bizId;
  private TxSigningAccount signAccount;
  @NotNull
  private String contractName;
  @NotNull
  private String method;
  private String inputParamTypeListJson;
  private String inputParamListJson;
  private String outTypeListJson;
  /**
   * Lombok drops the is prefix here, so the accessors are isLocalTransaction() and
   * setLocalTransaction().
   */
  private boolean isLocalTransaction;
  private long gas;
}
