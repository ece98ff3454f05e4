/*
 * Wraps blockchain-config, access-key and access-authorization admin operations as calls through
 * one RestClient. Each operation builds a CallRestBizParam holding a Method constant and the
 * caller's ids, and stamps it with a fresh random UUID as orderId. It then passes the param to
 * chainCallForBiz and returns the BaseResp as it comes back. Only the four-argument addBlockChain
 * prepares a payload first: it turns the config into JSON and has the RestClient build the
 * register text. The RestClient must be set, by constructor or Spring injection, before any call.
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

public class BaaSAdminClient implements BlockChainManage, TenantAccessManage, TenantAccessAuthManage {

    /**
     * Source and version that the two-argument addBlockChain passes on when the caller gives none.
     */
    private final String defaultChainSource = "mvp";
    private final int defaultChainVersion = 1;

    /**
     * 访问蚂蚁区块链客户端
     */
    @Autowired
    private RestClient restClient;

    /**
     * Passes null, so restClient stays null unless Spring field injection fills it after
     * construction; any operation called before then dereferences a null restClient.
     */
    public BaaSAdminClient(){
        this(null);
    }
    public BaaSAdminClient(RestClient restClient) {
        this.restClient = restClient;
    }

    /**
     * 添加蚂蚁区块链配置
     *
     * @param bizId 业务id
     * @param clientConfig 链配置
     * @return
     */
    @Override
    public BaseResp addBlockChain(String bizId, BlockChainClientCfg clientConfig) throws Exception {
        // Delegates with the defaults, e.g. addBlockChain("b1", cfg) sends version 1 and source
        // "mvp" to the four-argument overload.
        return addBlockChain(bizId, defaultChainVersion, defaultChainSource, clientConfig);
    }

    /**
     * 删除蚂蚁区块链配置
     *
     * @param bizId 业务id
     * @return
     * @throws Exception
     */
    @Override
    public BaseResp deleteBlockChain(String bizId) throws Exception {
        // Deletion needs only the biz id; no request text is built, unlike registration.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.DELETEBLOCKCHAINCONFIG)
                .orderId(UUID.randomUUID().toString()).bizid(bizId).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * 添加蚂蚁区块链配置
     *
     * @param bizId 业务id
     * @param clientConfig 链配置
     * @param version
     * @param source
     * @return
     * @throws Exception
     */
    @Override
    public BaseResp addBlockChain(String bizId, int version, String source, BlockChainClientCfg clientConfig)
            throws Exception {
        // Serializes clientConfig with fastjson and has the RestClient combine it with source and
        // version into the register text, which travels as requestStr.
        String registerText = restClient.createBlockchainConfigRequestStr(JSON.toJSONString(clientConfig), source,
                version);
        // Each call gets its own random UUID as orderId, so two registrations of the same bizId
        // still carry distinct order ids.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.REGISTERBLOCKCHAINCONFIG).bizid(bizId)
                .requestStr(registerText).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * 申请并启用AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId AccessKey
     * @return
     */
    @Override
    public BaseResp addAccessKey(String tenantId, String accessId) throws Exception {
        // No access name is set here; only the three-argument overload adds applyAccessName.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.ADDACCESSKEY).tenantid(tenantId)
                .applyAccessKey(accessId).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * 申请并启用AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId accessKey
     * @return
     */
    @Override
    public BaseResp addAccessKey(String tenantId, String accessId, String accessName) throws Exception {
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.ADDACCESSKEY).tenantid(tenantId)
                .applyAccessKey(accessId).applyAccessName(accessName).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * 重置AccessKey的密钥
     *
     * @param tenantId 租户id
     * @param accessId AccessKey
     * @return
     * @throws Exception
     */
    @Override
    public BaseResp restAccessKey(String tenantId, String accessId) throws Exception {
        // Same shape as addAccessKey but with RESETAPPLYKEY, so the Method constant alone decides
        // which operation runs.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.RESETAPPLYKEY).tenantid(tenantId)
                .applyAccessKey(accessId).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * 冻结AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId Accesskey
     * @return
     */
    @Override
    public BaseResp freezeAccessKey(String tenantId, String accessId) throws Exception {
        // Builder call order does not matter; freeze and unfreeze differ only in the Method
        // constant.
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.FREEZEACCESSKEY)
                .applyAccessKey(accessId).tenantid(tenantId).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * 解除冻结AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId AccessKey
     * @return
     */
    @Override
    public BaseResp unfreezeAccessKey(String tenantId, String accessId) throws Exception {
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.UNFREEZEACCESSKEY)
                .applyAccessKey(accessId).tenantid(tenantId).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }

    /**
     * Grants accessId rights on a biz; unlike the key operations it sends bizid and no tenant id.
     */
    @Override
    public BaseResp authAccess(String accessId, String bizId) throws Exception {
        CallRestBizParam restBizParam = CallRestBizParam.builder().method(Method.ADDACCESSAUTH).bizid(bizId)
                .applyAccessKey(accessId).orderId(UUID.randomUUID().toString()).build();
        BaseResp baseResp = restClient.chainCallForBiz(restBizParam);
        return baseResp;
    }
}
