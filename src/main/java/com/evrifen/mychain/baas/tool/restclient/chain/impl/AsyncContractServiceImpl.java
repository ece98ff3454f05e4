/*
 * Invokes Solidity and WASM contracts through the BaaS REST gateway, with every request marked
 * async. Each *Contract method checks the options, resolves a chain id and a signing account, and
 * then branches on the account's key-management type. A Local account has the transaction built by
 * RestClient; its sign data is parsed as JSON and the raw bytes go to the matching *ContractTx
 * method and the .../tx path. Any other type sends the unsigned call details plus the signing
 * account to the .../data path. clientProperties is read from the injected RestClient and supplies
 * the defaults.
 */
package com.evrifen.mychain.baas.tool.restclient.chain.impl;

import com.alibaba.fastjson.JSON;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.chain.CallContractService;
import com.evrifen.mychain.baas.tool.restclient.chain.ChainContractInvokeOptions;
import com.evrifen.mychain.baas.tool.restclient.model.CallContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.CallWasmContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.rest.enums.KeyManageTypeEnum;
import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;
import com.evrifen.mychain.rest.v2.request.ClientTxInvokeRequest;
import com.evrifen.mychain.rest.v2.request.ServerTxContractRequest;
import com.evrifen.mychain.rest.v2.request.SignedTxReqInfo;
import com.evrifen.mychain.rest.v2.request.TxSigningAccount;
import com.evrifen.mychain.rest.v2.response.RestResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.util.Assert;

public class AsyncContractServiceImpl implements CallContractService{

    /**
     * The tx paths take already-built raw transaction bytes. The data paths take contract name,
     * method and JSON parameters, and carry the signing account in the request.
     */
    private static final String CONTRACT_SOLIDITY_TX="/v2/api/chain/contract/solidity/tx";
    private static final String CONTRACT_SOLIDITY_DATA="/v2/api/chain/contract/solidity/data";
    private static final String CONTRACT_WASM_TX="/v2/api/chain/contract/wasm/tx";
    private static final String CONTRACT_WASM_DATA="/v2/api/chain/contract/wasm/data";



    private RestClient restClient;
    private RestClientProperties clientProperties;
    /**
     * Assigns both fields from one client; every default below reads clientProperties, so this
     * must run before any call.
     */
    @Autowired
    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
        this.clientProperties=restClient.getRestClientProperties();
    }

    @Override
    public ReceiptDecoration solidityContract(ChainContractInvokeOptions options,ApplicationReqInfo applicationReqInfo) throws Exception {
        Assert.notNull(options.getContractName(),"合约名称不能为空");
        Assert.notNull(options.getMethod(),"合约方法不能为空");
        // The parameter list and the type list must be given together or not at all. For example,
        // params "[1]" with an empty type list fails on the type assertion; both empty skips the
        // check and the method is called with no parameters.
        if (!StringUtils.isEmpty(options.getInputParamListJson())||!StringUtils.isEmpty(options.getInputParamTypeListJson())) {
            Assert.isTrue(!StringUtils.isEmpty(options.getInputParamListJson()),"合约参数不能为空");
            Assert.isTrue(!StringUtils.isEmpty(options.getInputParamTypeListJson()),"合约参数类型不能为空");
        }
        
        // An empty or null bizId in the options counts as absent. For example, bizId "" resolves
        // to the configured bizid.
        String bizId= options!=null&&!StringUtils.isEmpty(options.getBizId())?options.getBizId():clientProperties.getBizid();

        // An account set in the options wins outright. Otherwise getDefaultSignAccount picks one
        // from the client properties.
        TxSigningAccount signAccount=options!=null&&options.getSignAccount()!=null?options.getSignAccount():getDefaultSignAccount();
        
        // Compared by enum name, so the account's kmType string must be exactly "Local" for the
        // client-built path.
        if (KeyManageTypeEnum.Local.name().equals(signAccount.getKmType())) {
            // The method signature is derived from the method name and the parameter type JSON.
            // The raw Solidity call is taken from the parsed sign data.
            ClientParam clientParam=restClient.createCallContractTransaction(signAccount.getAccount(), options.getContractName(), options.getOutTypeListJson(),
                    ContractParameterUtils.genarateMethodSignature(options.getMethod(), options.getInputParamTypeListJson()), options.getInputParamListJson(),
                    options.isLocalTransaction(), null, options.getGas(), applicationReqInfo.getTraceId(), applicationReqInfo.getGroupId());
            CallContractRequestWithSignature callContractRequestWithSignature=JSON.parseObject(clientParam.getSignData(), CallContractRequestWithSignature.class);
            return solidityContractTx(bizId, callContractRequestWithSignature.getCallContractRaw(), applicationReqInfo);
        }
        
        
        // Not a Local account: the call is sent as plain fields and the gateway uses signAccount
        // to sign it.
        ServerTxContractRequest request=new ServerTxContractRequest();
        request.setBizId(bizId);
        request.setContractName(options.getContractName());
        request.setMethod(options.getMethod());
        request.setInputParamTypeListJson(options.getInputParamTypeListJson());
        request.setInputParamListJson(options.getInputParamListJson());
        request.setOutTypeListJson(options.getOutTypeListJson());
        request.setAppReq(applicationReqInfo);
        request.setAsync(true);
        request.setGas(options.getGas());
        request.setSignAccount(signAccount);
        
        // The ReceiptDecoration in the gateway response is returned as is.
        return restClient.callBaaSRest(request, CONTRACT_SOLIDITY_DATA,new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {});
    }

    @Override
    public ReceiptDecoration solidityContractTx(String bizId,byte [] txData, ApplicationReqInfo applicationReqInfo)throws Exception {
        // Unlike the *Contract methods, there is no config fallback here: an empty bizId fails the
        // assertion.
        Assert.isTrue(!StringUtils.isEmpty(bizId),"链ID不能为空");
        // The raw bytes go inside SignedTxReqInfo.reqData and the chain id on the outer request.
        ClientTxInvokeRequest invokeRequest=new ClientTxInvokeRequest();
        SignedTxReqInfo txReqInfo=new SignedTxReqInfo();
        txReqInfo.setReqData(txData);
        invokeRequest.setBizId(bizId);
        invokeRequest.setTxReq(txReqInfo);
        invokeRequest.setAsync(true);
        
        invokeRequest.setAppReq(applicationReqInfo);
        
        return restClient.callBaaSRest(invokeRequest, CONTRACT_SOLIDITY_TX,new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {});
    }

    @Override
    public ReceiptDecoration wasmContract(ChainContractInvokeOptions options,ApplicationReqInfo appReqInfo) throws Exception {
        Assert.notNull(options.getContractName(),"合约名称不能为空");
        Assert.notNull(options.getMethod(),"合约方法不能为空");
        // Same pairing rule as solidityContract, only asserted in the opposite order. When both
        // are empty, the type-list message is the one reported.
        if (!StringUtils.isEmpty(options.getInputParamListJson())||!StringUtils.isEmpty(options.getInputParamTypeListJson())) {
            Assert.isTrue(!StringUtils.isEmpty(options.getInputParamTypeListJson()),"合约参数类型不能为空");
            Assert.isTrue(!StringUtils.isEmpty(options.getInputParamListJson()),"合约参数不能为空");
        }
        
        
        TxSigningAccount signAccount=options!=null&&options.getSignAccount()!=null?options.getSignAccount():getDefaultSignAccount();
        
        String bizId= options!=null&&!StringUtils.isEmpty(options.getBizId())?options.getBizId():clientProperties.getBizid();

        
        // Same Local branching as the Solidity path, but it uses the WASM builder and reads
        // getCallWasmContractRaw from CallWasmContractRequestWithSignature.
        if (KeyManageTypeEnum.Local.name().equals(signAccount.getKmType())) {
            ClientParam clientParam=restClient.createCallWasmContractTransaction(signAccount.getAccount(), options.getContractName(), options.getOutTypeListJson(), ContractParameterUtils.genarateMethodSignature(options.getMethod(), options.getInputParamTypeListJson()), options.getInputParamListJson(), options.isLocalTransaction(),
                    null, options.getGas(), appReqInfo.getTraceId(), appReqInfo.getGroupId());
            CallWasmContractRequestWithSignature callContractRequestWithSignature=JSON.parseObject(clientParam.getSignData(), CallWasmContractRequestWithSignature.class);
            return wasmContractTx(bizId, callContractRequestWithSignature.getCallWasmContractRaw(), appReqInfo);
        }
        
        // Mirrors the Solidity server-signed request, but is posted to the WASM data path.
        ServerTxContractRequest request=new ServerTxContractRequest();
        request.setContractName(options.getContractName());
        request.setBizId(bizId);
        request.setMethod(options.getMethod());
        request.setInputParamTypeListJson(options.getInputParamTypeListJson());
        request.setInputParamListJson(options.getInputParamListJson());
        request.setOutTypeListJson(options.getOutTypeListJson());
        request.setAsync(true);
        request.setAppReq(appReqInfo);
        request.setGas(options.getGas());
        request.setSignAccount(signAccount);
        
        return restClient.callBaaSRest(request, CONTRACT_WASM_DATA,new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {});
    }

    @Override
    public ReceiptDecoration wasmContractTx(String bizId,byte [] callParams, ApplicationReqInfo appReqInfo) throws Exception {
        Assert.isTrue(!StringUtils.isEmpty(bizId),"链ID不能为空");
        
        SignedTxReqInfo txReqInfo=new SignedTxReqInfo();
        ClientTxInvokeRequest invokeRequest=new ClientTxInvokeRequest();
        invokeRequest.setTxReq(txReqInfo);
        invokeRequest.setBizId(bizId);
        invokeRequest.setAsync(true);
        invokeRequest.setAppReq(appReqInfo);
        
        txReqInfo.setReqData(callParams);
        
        return restClient.callBaaSRest(invokeRequest, CONTRACT_WASM_TX,new ParameterizedTypeReference<RestResponse<ReceiptDecoration>>() {});
    }

    
    /**
     * Priority is KMS id, then uid, then local. For example, with kmsId "k1" and uid "u1" both
     * set, the result is KMS with keyId "k1". With both empty, the result is Local using
     * defaultAccount and no keyId.
     */
    private TxSigningAccount getDefaultSignAccount() {
        TxSigningAccount signAccount=new TxSigningAccount();
        
        if(!StringUtils.isEmpty(clientProperties.getKmsId())){
            signAccount.setAccount(clientProperties.getAccount());
            signAccount.setKmType(KeyManageTypeEnum.KMS.name());
            signAccount.setKeyId(clientProperties.getKmsId());
        }else if(!StringUtils.isEmpty(clientProperties.getUid())){
            signAccount.setAccount(clientProperties.getAccount());
            signAccount.setKmType(KeyManageTypeEnum.BaaSAccount.name());
            signAccount.setKeyId(clientProperties.getUid());
        }else {
            // The Local case uses a different property, defaultAccount, and sets no key id. The
            // callers treat this kmType as the signal to build the transaction on the client side.
            signAccount.setAccount(clientProperties.getDefaultAccount());
            signAccount.setKmType(KeyManageTypeEnum.Local.name());
        }
        
        return signAccount;
    }

}
