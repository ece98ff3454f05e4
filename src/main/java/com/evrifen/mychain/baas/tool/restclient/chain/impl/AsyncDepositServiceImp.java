/*
 * Submits deposit (evidence) content to the chain through the BaaS REST gateway, with every
 * request marked async. The public deposit overloads resolve a chain id, a signing account and a
 * gas value, then call doDeposit. For a Local account, doDeposit has RestClient build the deposit
 * transaction and sends its raw bytes via depositTx to the tx path. For any other account it posts
 * the UTF-8 content bytes and the signing account to the data path. Defaults come from
 * clientProperties, which is captured when the RestClient is injected.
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

public class AsyncDepositServiceImp implements DepositService {

    
    /**
     * Raw, client-built deposit transactions go to this path; server-signed content goes to
     * DepositDataPath.
     */
    private static final String DepositTxPath = "/v2/api/chain/deposit/tx";
    
    
    private static final String DepositDataPath = "/v2/api/chain/deposit/data";

    private RestClient restClient;
    private RestClientProperties clientProperties;
    /**
     * Only used to encode content for the server-signed path. The Local path passes the String to
     * createDepositTransaction unchanged.
     */
    private static final Charset defaultCharset=Charset.forName("utf-8");
    /**
     * Both fields come from the same client, so the defaults read later match the client that
     * sends the requests.
     */
    @Autowired
    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
        this.clientProperties=restClient.getRestClientProperties();
    }
    
    @Override
    public ReceiptDecoration deposit(String content, ApplicationReqInfo appReqInfo) throws Exception {
        Assert.notNull(content,"存证内容不能为空");
        // Delegates with no secretKey or teePublicKey, which amounts to the four-argument overload
        // with nulls.
        return deposit(content, appReqInfo, null, null);
    }

    @Override
    public ReceiptDecoration deposit(String content, ApplicationReqInfo appReqInfo, String secretKey, String teePublicKey) throws Exception {
        Assert.notNull(content,"存证内容不能为空");
        // The configured bizid, the default sign account and gas 0 are always used here. Only the
        // keys come from the caller.
        return doDeposit(clientProperties.getBizid(), content, appReqInfo, getDefaultSignAccount(),appReqInfo.getTraceId(),0,appReqInfo.getGroupId(),secretKey,teePublicKey);
    }

    @Override
    public ReceiptDecoration deposit(String content, ApplicationReqInfo appReqInfo, ChainInvokeOptions options) throws Exception {
        
        Assert.notNull(content,"存证内容不能为空");
        // An empty or null option bizId falls back to the configured bizid. For example, options
        // with bizId "" use the config value.
        String bizId= options!=null&&!StringUtils.isEmpty(options.getBizId())?options.getBizId():clientProperties.getBizid();

        TxSigningAccount signAccount=options!=null&&options.getSignAccount()!=null?options.getSignAccount():getDefaultSignAccount();
        
        // With null options, gas becomes 0 and both keys become null, the same as deposit(content,
        // appReqInfo).
        return doDeposit(bizId, content, appReqInfo, signAccount, appReqInfo.getTraceId(), options!=null?options.getGas():0, appReqInfo.getGroupId(), options!=null?options.getSecretKey():null, options!=null?options.getTeePublicKey():null);
    }

    @Override
    public ReceiptDecoration depositTx(String bizId, byte [] depositRaw, ApplicationReqInfo appReqInfo) throws Exception{
        ClientTxInvokeRequest invokeRequest=new ClientTxInvokeRequest();
        
        SignedTxReqInfo txReqInfo=new SignedTxReqInfo();
        // The client-built raw deposit travels in reqData of the nested SignedTxReqInfo.
        txReqInfo.setReqData(depositRaw);
        
        invokeRequest.setTxReq(txReqInfo);
        invokeRequest.setBizId(bizId);
        invokeRequest.setAsync(true);
        invokeRequest.setAppReq(appReqInfo);
        return restClient.callBaaSRest(invokeRequest, DepositTxPath,new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {});
    }

    
    
    
    
    /**
     * traceId and groupId are passed separately, but every caller here takes them from appReqInfo.
     */
    private ReceiptDecoration doDeposit(String bizId,String content, ApplicationReqInfo appReqInfo, TxSigningAccount signAccount,String traceId,long gas,String groupId,String secretKey,String teePublicKey) throws Exception{
        // Checked after the bizId fallback, so the call fails if both the options and the config
        // leave it empty.
        Assert.isTrue(!StringUtils.isEmpty(bizId),"链ID不能为空");
        // Exact name match on "Local" decides whether RestClient builds the transaction here or
        // the gateway signs it.
        if (KeyManageTypeEnum.Local.name().equals(signAccount.getKmType())) {
            //本地签名文档存证
            ClientParam clientParam=restClient.createDepositTransaction(signAccount.getAccount(), content, gas, traceId, groupId, secretKey, teePublicKey);
            // The sign data is parsed from JSON, and only its depositRaw bytes are sent on.
            DepositWithSignature depositWithSignature=JSON.parseObject(clientParam.getSignData(), DepositWithSignature.class);
            return depositTx(bizId, depositWithSignature.getDepositRaw(), appReqInfo);
        }
        
        //托管签名文档存证
        return depositData(bizId, content, appReqInfo, signAccount, gas);
    }
    
    
    /**
     * Sends bizId, content, appReq, signAccount and gas. The secretKey, teePublicKey and traceId
     * given to doDeposit are not part of this request.
     */
    private ReceiptDecoration depositData(String bizId,String content, ApplicationReqInfo appReqInfo, TxSigningAccount signAccount,long gas) throws Exception {
        ServerTxDepositRequest request=new ServerTxDepositRequest();
        
        request.setBizId(bizId);
        request.setContent(content.getBytes(defaultCharset));
        
        
        request.setAppReq(appReqInfo);
        request.setAsync(true);
        request.setSignAccount(signAccount);
        request.setGas(gas);
        return restClient.callBaaSRest(request, DepositDataPath,new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {});
    }
    
    /**
     * Same precedence as in the contract service: KMS id, then uid, then Local with defaultAccount
     * and no key id.
     */
    private TxSigningAccount getDefaultSignAccount() {
        TxSigningAccount signAccount=new TxSigningAccount();
        
        if(!StringUtils.isEmpty(clientProperties.getKmsId())){
            signAccount.setKmType(KeyManageTypeEnum.KMS.name());
            signAccount.setAccount(clientProperties.getAccount());
            signAccount.setKeyId(clientProperties.getKmsId());
        }else if(!StringUtils.isEmpty(clientProperties.getUid())){
            signAccount.setKmType(KeyManageTypeEnum.BaaSAccount.name());
            signAccount.setAccount(clientProperties.getAccount());
            signAccount.setKeyId(clientProperties.getUid());
        }else {
            signAccount.setKmType(KeyManageTypeEnum.Local.name());
            signAccount.setAccount(clientProperties.getDefaultAccount());
        }
        
        return signAccount;
    }
    
}
