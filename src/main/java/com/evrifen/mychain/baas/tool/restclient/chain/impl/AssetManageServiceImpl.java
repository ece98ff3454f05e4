/*
 * Sends administrator asset operations to the BaaS REST gateway. Each overload puts the amount,
 * caller info and chain id into an AssetManageReqInfo and posts it to the issue or redeem path.
 * The overloads without a bizid fill it in from the client's configured properties.
 */
package com.evrifen.mychain.baas.tool.restclient.chain.impl;

import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.chain.AssetManageService;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;
import com.evrifen.mychain.rest.v2.request.AssetManageReqInfo;
import com.evrifen.mychain.rest.v2.response.RestResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Component;

@Component
public class AssetManageServiceImpl implements AssetManageService{

    /**
     * Relative gateway paths. Issuing and redeeming share one request type and differ only in
     * which path it is posted to.
     */
    private static final String issuePath="/v2/api/assets/admin/issue";

    private static final String reedemPath="/v2/api/assets/admin/reedem";
    
    
    private RestClient restClient;
    
    /**
     * Taken from the injected RestClient, so the overloads that default the bizid need the setter
     * to have run first.
     */
    private RestClientProperties clientProperties;
    
    /**
     * Setter injection keeps restClient and clientProperties in step: both are assigned together
     * from the same client.
     */
    @Autowired
    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
        this.clientProperties=restClient.getRestClientProperties();
    }

    @Override
    public void issueAsset(long amount, ApplicationReqInfo appReqInfo) throws Exception {
            // Falls back to the configured bizid, then uses the same path as the explicit-bizid
            // overload.
            issueAsset(amount, appReqInfo,clientProperties.getBizid());
    }

    @Override
    public void issueAsset(long amount, ApplicationReqInfo appReqInfo, String bizid) throws Exception {
        // With no recipient given, the literal "Administrator" is used as the recipient in the
        // request.
        AssetManageReqInfo assetManageReqInfo=new AssetManageReqInfo(appReqInfo, "Administrator", amount);
        assetManageReqInfo.setBizId(bizid);
        // The parsed response body is not returned. The caller sees only what callBaaSRest throws,
        // which propagates through the throws clause.
        restClient.callBaaSRest(assetManageReqInfo, issuePath,new ParameterizedTypeReference<RestResponse<Object>>() {});
    }

    @Override
    public void issueAsset(String to, long amount, ApplicationReqInfo appReqInfo) throws Exception {
        issueAsset(to,amount,appReqInfo,clientProperties.getBizid());
        
    }

    @Override
    public void issueAsset(String to, long amount, ApplicationReqInfo appReqInfo, String bizid) throws Exception {
        AssetManageReqInfo assetManageReqInfo=new AssetManageReqInfo(appReqInfo, to, amount);
        assetManageReqInfo.setBizId(bizid);
        restClient.callBaaSRest(assetManageReqInfo, issuePath,new ParameterizedTypeReference<RestResponse<Object>>() {});
        
    }

    @Override
    public void redeemAsset(String to, long amount, ApplicationReqInfo appReqInfo) throws Exception {
      redeemAsset(to, amount, appReqInfo,clientProperties.getBizid());
        
    }

    @Override
    public void redeemAsset(String to, long amount, ApplicationReqInfo appReqInfo, String bizid) throws Exception {
        AssetManageReqInfo assetManageReqInfo=new AssetManageReqInfo(appReqInfo, to, amount);
        assetManageReqInfo.setBizId(bizid);
        // Same request shape as issuing to a named recipient; only the target path differs.
        restClient.callBaaSRest(assetManageReqInfo, reedemPath,new ParameterizedTypeReference<RestResponse<Object>>() {});
    }

}
