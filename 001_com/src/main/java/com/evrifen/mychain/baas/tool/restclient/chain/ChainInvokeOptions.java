package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.v2.request.TxSigningAccount;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 链方法调用配置属性，可选。
 */
@Data
@Builder
@ToString
public class ChainInvokeOptions {
    /**
     * 链ID
     */
    private String bizId;

    /**
     * 签名账户
     */
    private TxSigningAccount signAccount;

    /**
     * 手续费
     */
    private long gas;
}
