package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Deposits to a chain address. Privacy keys can be passed directly or inside ChainInvokeOptions,
 * which also carries bizId, signing account and gas. depositTx instead takes pre-signed
 * transaction bytes.
 */
public interface DepositService {

    /**
     * 充值
     * @param chainAddress
     * @param chainInvokeOption
     * @return
     */
    ReceiptDecoration deposit(String chainAddress, ApplicationReqInfo chainInvokeOption) throws Exception;


    /**
     * 带隐私计算的充值
     * @param chainAddress
     * @param chainInvokeOption
     * @param secretKey
     * @param teePublicKey
     * @return
     * @throws Exception
     */
    ReceiptDecoration deposit(String chainAddress, ApplicationReqInfo chainInvokeOption,String secretKey,String teePublicKey) throws Exception;

    /**
     * 充值
     * @param chainAddress
     * @param chainInvokeOption
     * @param chainInvokeOptions
     * @return
     * @throws Exception
     */
    ReceiptDecoration deposit(String chainAddress, ApplicationReqInfo chainInvokeOption, ChainInvokeOptions chainInvokeOptions) throws Exception;

    /**
     * 充值-tx
     * @param chainAddress
     * @param signedTx
     * @param orgInfo
     * @return
     * @throws Exception
     */
    ReceiptDecoration depositTx(String chainAddress, byte[] signedTx, ApplicationReqInfo orgInfo) throws Exception;
}
