/*
 * Sends tenant-level message-service and biz-config admin requests to fixed v2 REST paths through
 * RestClient.callBaaSRest. Each method fills a TenantChainAdminRequest with the tenant and biz
 * ids, and the methods differ only in path and expected response type. The open and close calls
 * discard the result, while the two queries return what callBaaSRest yields for their type.
 * restClient comes from setter injection and must be present before any call.
 */
package com.evrifen.mychain.baas.tool.restclient.admin.impl;

import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.admin.v2.TenantBizConfigManage;
import com.evrifen.mychain.rest.model.MQConsumerConfig;
import com.evrifen.mychain.rest.model.TenantBizChainConfig;
import com.evrifen.mychain.rest.v2.request.TenantChainAdminRequest;
import com.evrifen.mychain.rest.v2.response.RestResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;

public class BaaSAdminClient_V2 implements TenantBizConfigManage{

    /**
     * One admin path per operation; all four send the same request body.
     */
    private static final String OpenMsPath = "/v2/api/admin/tenant/biz/ms/open";
    private static final String CloseMsPath = "/v2/api/admin/tenant/biz/ms/close";
    private static final String QueryMsPath = "/v2/api/admin/tenant/biz/ms/query";
    private static final String QueryBizPath = "/v2/api/admin/tenant/biz/config/query";

    private RestClient restClient;
    /**
     * Setter injection; without it, or a manual call, restClient stays null.
     */
    @Autowired
    public void setRestClient(RestClient restClient) {
        this.restClient = restClient;
    }

    @Override
    public void openMessageService(String tenantId, String bizId) throws Exception {
        TenantChainAdminRequest request = new TenantChainAdminRequest();
        request.setTenantId(tenantId);
        request.setBizId(bizId);
        // The anonymous ParameterizedTypeReference subclass keeps the generic type
        // RestResponse<Object> at runtime, which a plain class literal cannot express.
        restClient.callBaaSRest(request,OpenMsPath,new ParameterizedTypeReference<RestResponse<Object>>(){});
    }

    @Override
    public void closeMessageService(String tenantId, String bizId) throws Exception {
        TenantChainAdminRequest request = new TenantChainAdminRequest();
        request.setTenantId(tenantId);
        request.setBizId(bizId);
        restClient.callBaaSRest(request,CloseMsPath,new ParameterizedTypeReference<RestResponse<Object>>(){});
    }

    @Override
    public MQConsumerConfig queryMsConsumerConfig(String tenantId, String bizId) throws Exception {
        TenantChainAdminRequest request = new TenantChainAdminRequest();
        request.setTenantId(tenantId);
        request.setBizId(bizId);
        // The captured type RestResponse<MQConsumerConfig> fixes the result type of callBaaSRest
        // to MQConsumerConfig.
        return restClient.callBaaSRest(request,QueryMsPath,new ParameterizedTypeReference<RestResponse<MQConsumerConfig>>(){});
    }

    @Override
    public TenantBizChainConfig queryTenantBizConfig(String tenantId, String bizId) throws Exception {
        TenantChainAdminRequest request = new TenantChainAdminRequest();
        request.setTenantId(tenantId);
        request.setBizId(bizId);
        return restClient.callBaaSRest(request,QueryBizPath,new ParameterizedTypeReference<RestResponse<TenantBizChainConfig>>(){});
    }
}
