/*
 * Reads a contract's state from the chain through RestClient.chainCall with the QUERYCONTRACT
 * method. A successful reply's data is parsed as JSON into a QueryContractResponse. A failed reply
 * is turned into a BaaSGateWayException carrying the gateway's code and data. The one-argument
 * form only adds the configured bizid.
 */
package com.evrifen.mychain.baas.tool.restclient.chain.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.chain.QueryService;
import com.evrifen.mychain.baas.tool.restclient.exception.BaaSGateWayException;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestParam;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

public class QueryServiceImpl implements QueryService {

    private RestClient restClient;

    @Autowired
    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public QueryContractResponse queryContract(String contractAddress) throws Exception {
        // Reads the properties on each call instead of caching them, so this always uses the
        // current client's bizid.
        return queryContract(restClient.getRestClientProperties().getBizid(), contractAddress);
    }

    @Override
    public QueryContractResponse queryContract(String bizid, String contractAddress) throws Exception {
        // Spring's hasText rejects null, empty and whitespace-only values, so "  " fails here too.
        Assert.hasText(bizid, "biz id param required");
        Assert.hasText(contractAddress, "contract name param required");
        // The contract address goes into the contractName field of the call parameters.
        CallRestParam restParam = CallRestParam.builder().bizid(bizid).contractName(contractAddress)
            .method(Method.QUERYCONTRACT).build();
        BaseResp resp = restClient.chainCall(restParam);
        if (resp.isSuccess()) {
            QueryContractResponse contractResponse = new QueryContractResponse();
            // resp.getData() is expected to be a JSON object string that fromJson can read.
            JSONObject jsonObject = JSON.parseObject(resp.getData());
            contractResponse.fromJson(jsonObject);
            return contractResponse;
        } else {
            // The gateway's data string becomes the exception payload instead of a parsed
            // response.
            throw new BaaSGateWayException(resp.getCode(), resp.getData());
        }
    }
}
