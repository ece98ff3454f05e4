/*
 * Builds admin requests for chain configuration, tenant access keys and access authorization, and
 * sends each one through one shared RestClient. Every operation fills a CallRestBizParam with an
 * operation Method, the relevant ids and a fresh random UUID as orderId. It then returns whatever
 * chainCallForBiz gives back. Chain registration first has the RestClient turn the JSON-serialized
 * config, source and version into a request string.
 */
package com.evrifen.mychain.baas.tool.restclient.admin.impl;

import com.alibaba.fastjson.JSON;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.admin.BlockChainManage;
import com.evrifen.mychain.baas.tool.restclient.admin.TenantAccessAuthManage;
import com.evrifen.mychain.baas.tool.restclient.admin.TenantAccessManage;
import com.evrifen.mychain.baas.tool.restclient.model.BlockChainClientCfg;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestBizParam;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 链管理、租户访问、租户访问授权管理实现
 */
public class BaaSAdminClient implements BlockChainManage, TenantAccessManage, TenantAccessAuthManage {

    /**
     * Applied only by the short addBlockChain overload, which forwards them together with the
     * config to the four-argument form.
     */
    private final String defaultChainSource = "mvp";
    private final int defaultChainVersion = 1;

    /**
     * Injected by Spring when the object is a managed bean. With the no-arg constructor it stays
     * null until that injection, and every operation dereferences it.
     */
    @Autowired
    private RestClient restClient;

    /**
     * 默认构造
     */
    public BaaSAdminClient(){
        // Delegates with null, leaving restClient to be filled by field injection.
        this(null);
    }

    /**
     * 使用指定的RestClient构造
     * @param restClient
     */
    public BaaSAdminClient(RestClient restClient){
        // Stores the client used by every call. No check is made here, so a null value only fails
        // when an operation is invoked.
        this.restClient = restClient;
    }

    /**
     * 添加一个链配置。使用默认版本1和默认来源。
     *
     * @param bizId        链ID
     * @param clientConfig 链配置。可以参考 {@link BlockChainClientCfg} 定义。
     * @return 返回结果。
     * @throws Exception
     */
    @Override
    public BaseResp addBlockChain(String bizId, BlockChainClientCfg clientConfig) throws Exception {
        return this.addBlockChain(bizId, defaultChainVersion, defaultChainSource, clientConfig);
    }

    /**
     * 删除一条链配置。
     *
     * @param bizId 链ID
     * @return 返回结果。
     * @throws Exception
     */
    @Override
    public BaseResp deleteBlockChain(String bizId) throws Exception {
        // Deletion needs only the chain id. The orderId is a fresh random UUID, so each request
        // carries a distinct order number.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.DELETEBLOCKCHAINCONFIG).
                orderId(UUID.randomUUID().toString()).
                bizid(bizId).build();
        return restClient.chainCallForBiz(restBizParam);
    }

    /**
     * 添加一个链配置。
     *
     * @param bizId        链ID
     * @param version      链版本
     * @param source       链来源
     * @param clientConfig 链配置。可以参考 {@link BlockChainClientCfg} 定义。
     * @return 返回结果。
     * @throws Exception
     */
    @Override
    public BaseResp addBlockChain(String bizId, int version, String source, BlockChainClientCfg clientConfig) throws Exception {
        // The config object is serialized to JSON with fastjson and wrapped by the RestClient
        // together with source and version; for example, the short overload passes "mvp" and 1.
        String registerText = restClient.createBlockchainConfigRequestStr(JSON.toJSONString(clientConfig), source, version);
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.REGISTERBLOCKCHAINCONFIG).
                bizid(bizId).
                requestStr(registerText).
                orderId(UUID.randomUUID().toString()).build();
        return restClient.chainCallForBiz(restBizParam);
    }

    /**
     * 添加一个租户密钥
     * @param tenantId 租户ID
     * @param accessId 添加的密钥ID
     * @return 返回结果
     * @throws Exception
     */
    @Override
    public BaseResp addAccessKey(String tenantId, String accessId) throws Exception {
        // The access key goes into applyAccessKey alongside the tenant id, and no chain id is set.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.ADDACCESSKEY).
                tenantid(tenantId).
                applyAccessKey(accessId).
                orderId(UUID.randomUUID().toString()).build();
        return restClient.chainCallForBiz(restBizParam);
    }

    /**
     * 重置租户密钥。
     * @param tenantId 租户ID
     * @param accessId 租户密钥ID
     * @return 返回结果
     * @throws Exception
     */
    @Override
    public BaseResp restAccessKey(String tenantId, String accessId) throws Exception {
        // Uses the same fields as addAccessKey; only the Method differs, so the server tells a
        // reset apart from an add.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.RESETAPPLYKEY).
                tenantid(tenantId).
                applyAccessKey(accessId).
                orderId(UUID.randomUUID().toString()).build();
        return restClient.chainCallForBiz(restBizParam);
    }

    /**
     * 授权一个租户密钥
     * @param accessId 租户密钥ID
     * @param bizId 链ID
     * @return 返回结果
     * @throws Exception
     */
    @Override
    public BaseResp authAccess(String accessId, String bizId) throws Exception {
        // Authorization ties the key to a chain through bizid, and unlike the two key operations
        // it sets no tenant id.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.ADDACCESSAUTH).
                bizid(bizId).
                applyAccessKey(accessId).
                orderId(UUID.randomUUID().toString()).build();
        return restClient.chainCallForBiz(restBizParam);
    }
}
