/*
 * Submits deposit data to a chain through BaaS REST calls, flagging every request as asynchronous.
 * The public deposit calls resolve a chain id, a signing account and gas, falling back to the
 * RestClient's properties. doDeposit then routes by key-management type. Local accounts get a
 * transaction built and signed through the RestClient, which is sent as raw bytes via depositTx.
 * Other types send the plain content to the data endpoint for BaaS-side signing. setRestClient
 * must run before any call, since it also caches the properties that every default comes from.
 */
package com.evrifen.mychain.baas.tool.restclient.chain.impl;

import com.alibaba.fastjson.JSON;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.chain.ChainInvokeOptions;
import com.evrifen.mychain.baas.tool.restclient.chain.DepositService;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.DepositWithSignature;
import com.evrifen.mychain.rest.enums.KeyManageTypeEnum;
import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;
import com.evrifen.mychain.rest.v2.request.ClientTxInvokeRequest;
import com.evrifen.mychain.rest.v2.request.ServerTxDepositRequest;
import com.evrifen.mychain.rest.v2.request.SignedTxReqInfo;
import com.evrifen.mychain.rest.v2.request.TxSigningAccount;
import com.evrifen.mychain.rest.v2.response.RestResponse;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.util.Assert;

/**
 * 存证服务异步处理。
 */
public class AsyncDepositServiceImp implements DepositService {
    /**
     * Endpoint for plain content that BaaS signs, used by depositData.
     */
    private static final String DepositDataPath = "/v2/api/chain/deposit/data";
    /**
     * Endpoint for transaction bytes that are already signed, used by depositTx.
     */
    private static final String DepositTxPath = "/v2/api/chain/deposit/tx";
    private RestClient restClient;
    private RestClientProperties clientProperties;
    /**
     * Turns deposit strings into request bytes; for example, "é" becomes two bytes.
     */
    private static final Charset defaultCharset = Charset.forName("utf-8");

    @Autowired
    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
        // Caches the properties so the defaults need no later lookup. Until this setter runs both
        // fields are null, and every deposit fails.
        this.clientProperties = restClient.getRestClientProperties();
    }

    /**
     * 使用默认链ID和默认签名账户存证。
     *
     * @param data       存证内容
     * @param appReqInfo 调用方请求标识信息
     * @return 返回结果
     * @throws Exception
     */
    @Override
    public ReceiptDecoration deposit(String data, ApplicationReqInfo appReqInfo) throws Exception {
        Assert.notNull(data, "\u5b58\u8bc1\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");
        // Besides data, appReqInfo must be non-null because traceId and groupId are read from it.
        // Gas defaults to 0.
        return doDeposit(clientProperties.getBizid(), data, appReqInfo, getDefaultSignAccount(), appReqInfo.getTraceId(), 0L, appReqInfo.getGroupId());
    }

    @Override
    public ReceiptDecoration deposit(String data, ApplicationReqInfo appReqInfo, ChainInvokeOptions options) throws Exception {
        Assert.notNull(data, "\u5b58\u8bc1\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a");

        // An options object with an empty bizId still falls back to the configured chain id.
        String bizId = options != null && !StringUtils.isEmpty(options.getBizId())
                ? options.getBizId() : clientProperties.getBizid();
        TxSigningAccount signAccount = options != null && options.getSignAccount() != null
                ? options.getSignAccount() : getDefaultSignAccount();
        // Gas is a primitive, so options built without gas give 0, the same as passing null
        // options.
        long gas = options != null ? options.getGas() : 0L;
        return doDeposit(bizId, data, appReqInfo, signAccount, appReqInfo.getTraceId(), gas, appReqInfo.getGroupId());
    }

    @Override
    public ReceiptDecoration depositTx(String bizId, byte[] txData, ApplicationReqInfo appReqInfo) throws Exception {
        // Used directly by callers holding self-signed data, and by doDeposit on the local-signing
        // path.
        ClientTxInvokeRequest invokeRequest = new ClientTxInvokeRequest();

        SignedTxReqInfo txReqInfo = new SignedTxReqInfo();
        txReqInfo.setReqData(txData);
        invokeRequest.setTxReq(txReqInfo);
        invokeRequest.setBizId(bizId);
        // Sets the async flag, as every request built in this class does.
        invokeRequest.setAsync(true);
        invokeRequest.setAppReq(appReqInfo);

        // The anonymous ParameterizedTypeReference subclass keeps the generic type
        // RestResponse<ReceiptDecoration> at runtime, so the response body can be mapped to it.
        return restClient.<ReceiptDecoration>callBaaSRest(invokeRequest, DepositTxPath, new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {
        });
    }

    /**
     * 执行存证方法。
     *
     * @param bizId      链ID
     * @param data       上存到链上的数据
     * @param appReqInfo 调用方请求标识信息
     * @param signAccount 链上签名时的账户定义，包含签名类型和签名者。
     * @param traceId 请求追踪ID
     * @param gas 交易手续费
     * @param groupId 群组ID
     * @return 返回结果
     * @throws Exception
     */
    private ReceiptDecoration doDeposit(String bizId, String data, ApplicationReqInfo appReqInfo,
                                        TxSigningAccount signAccount, String traceId, long gas, String groupId) throws Exception {
        // Checked before either branch, so a blank configured bizid with no options override fails
        // here.
        Assert.isTrue(!StringUtils.isEmpty(bizId), "\u94feID\u4e0d\u80fd\u4e3a\u7a7a");

        // 本地签名账户先在本地构造签名交易再上链，其余由BaaS代为签名
        if (KeyManageTypeEnum.Local.name().equals(signAccount.getKmType())) {
            // The RestClient builds and signs the deposit transaction with the local account. Its
            // signData is JSON, which is parsed into DepositWithSignature to get the raw signed
            // bytes.
            ClientParam clientParam = restClient.createDepositTransaction(signAccount.getAccount(), data, gas, traceId, groupId);
            DepositWithSignature depositWithSignature = JSON.parseObject(clientParam.getSignData(), DepositWithSignature.class);
            return this.depositTx(bizId, depositWithSignature.getDepositRaw(), appReqInfo);
        } else {
            // KMS and BaaSAccount types, and any other kmType string, land here and send the plain
            // content for the server to sign.
            return this.depositData(bizId, data, appReqInfo, signAccount, gas);
        }
    }


    /**
     * 请求BaaS 存证数据
     *
     * @param bizId       链ID
     * @param data        存证的明文数据
     * @param appReqInfo  请求标识信息
     * @param signAccount 交易签名信息
     * @param gas         交易手续费
     * @return
     * @throws Exception
     */
    private ReceiptDecoration depositData(String bizId, String data, ApplicationReqInfo appReqInfo,
                                          TxSigningAccount signAccount,long gas) throws Exception {

        ServerTxDepositRequest request = new ServerTxDepositRequest();

        request.setBizId(bizId);
        // Content is sent as UTF-8 bytes.
        request.setContent(data.getBytes(defaultCharset));
        request.setAppReq(appReqInfo);
        request.setAsync(true);
        request.setSignAccount(signAccount);
        // A gas of 0 is passed through as is when no options set it.
        request.setGas(gas);

        return restClient.<ReceiptDecoration>callBaaSRest(request, DepositDataPath, new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {
        });
    }

    /**
     * 获取默认签名账户信息
     * @return
     */
    private TxSigningAccount getDefaultSignAccount(){
        // A non-empty kmsId wins first, then uid, and otherwise local signing is used. For
        // example, an empty kmsId with uid "u1" gives kmType BaaSAccount, the account from
        // properties and keyId "u1".
        TxSigningAccount signAccount = new TxSigningAccount();

        if (!StringUtils.isEmpty(clientProperties.getKmsId())) {
            signAccount.setKmType(KeyManageTypeEnum.KMS.name());
            signAccount.setAccount(clientProperties.getAccount());
            signAccount.setKeyId(clientProperties.getKmsId());
        } else if (!StringUtils.isEmpty(clientProperties.getUid())) {
            signAccount.setKmType(KeyManageTypeEnum.BaaSAccount.name());
            signAccount.setAccount(clientProperties.getAccount());
            signAccount.setKeyId(clientProperties.getUid());
        } else {
            signAccount.setKmType(KeyManageTypeEnum.Local.name());
            // The local branch uses defaultAccount rather than account and leaves keyId unset.
            // doDeposit then sends this type down the local-signing path.
            signAccount.setAccount(clientProperties.getDefaultAccount());
        }

        return signAccount;
    }
}
