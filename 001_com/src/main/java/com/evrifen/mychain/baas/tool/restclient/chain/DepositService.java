package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * 存证服务接口。
 */
public interface DepositService {

    /**
     * 链存证方法。
     * @param data 存证内容。
     * @param appReqInfo 调用方请求标识信息
     * @return 返回结果。
     * @throws Exception
     */
    public ReceiptDecoration deposit(String data, ApplicationReqInfo appReqInfo) throws Exception;

    /**
     * 链存证方法。
     * @param data 存证内容。
     * @param appReqInfo 调用方请求标识信息
     * @param options 并非必填，未指定的项使用默认配置。
     * @return 返回结果。
     * @throws Exception
     */
    public ReceiptDecoration deposit(String data, ApplicationReqInfo appReqInfo, ChainInvokeOptions options) throws Exception;


    /**
     * 通过签名交易原数据上链
     *
     * 应用方自行加签的交易原始数据与应用方的调用标识数据上链
     *
     * @param bizId      链ID
     * @param txData     经应用方加签的交易原文
     * @param appReqInfo 调用方请求标识信息
     * @return
     * @throws Exception
     */
    public ReceiptDecoration depositTx(String bizId, byte[] txData, ApplicationReqInfo appReqInfo) throws Exception;

}
