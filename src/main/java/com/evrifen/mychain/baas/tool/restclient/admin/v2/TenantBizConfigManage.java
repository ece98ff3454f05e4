package com.evrifen.mychain.baas.tool.restclient.admin.v2;

import com.evrifen.mychain.rest.model.MQConsumerConfig;
import com.evrifen.mychain.rest.model.TenantBizChainConfig;

/**
 * Admin operations on one tenant's chain, addressed by tenantId and bizId. They switch the message
 * service on or off and read its consumer config or the chain's business config.
 */
public interface TenantBizConfigManage {

    /**
     * 打开消息服务
     * @param tenantId
     * @param bizId
     * @throws Exception
     */
    public void openMessageService(String tenantId,String bizId) throws Exception;

    /**
     * 关闭消息服务
     * @param tenantId
     * @param bizId
     * @throws Exception
     */
    public void closeMessageService(String tenantId,String bizId) throws Exception;

    /**
     * 查询MS消费配置
     * @param tenantId
     * @param bizId
     * @return
     * @throws Exception
     */
    public MQConsumerConfig queryMsConsumerConfig(String tenantId,String bizId)  throws Exception;

    /**
     * 查询租户业务链配置
     * @param tenantId
     * @param bizId
     * @return
     * @throws Exception
     */
    public TenantBizChainConfig queryTenantBizConfig(String tenantId,String bizId) throws Exception;

}
