package com.evrifen.mychain.baas.tool.restclient.admin;

import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

/**
 * 租户访问管理接口。
 */
public interface TenantAccessManage {
    /**
     * 添加一个租户密钥
     * @param tenantId 租户ID
     * @param accessKey 添加的密钥ID
     * @return 返回结果
     * @throws Exception
     */
    BaseResp addAccessKey(String tenantId, String accessKey) throws Exception;

    /**
     * 重置租户密钥。
     * @param tenantId 租户ID
     * @param accessKey 租户密钥ID
     * @return 返回结果
     * @throws Exception
     */
    BaseResp restAccessKey(String tenantId, String accessKey) throws Exception;

}
