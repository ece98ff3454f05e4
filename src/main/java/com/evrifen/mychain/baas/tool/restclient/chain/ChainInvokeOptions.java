/*
 * Bundles the business ID, signing account and gas for one chain call, assembled through the
 * Lombok builder with generated accessors.
 */
package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.v2.request.TxSigningAccount;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
public class ChainInvokeOptions {
    private String          bizId;
    private TxSigningAccount signAccount;
    private long            gas;

    /**
     * 隐私计算场景参数
     */
    private String secretKey;
    private String teePublicKey;
}
