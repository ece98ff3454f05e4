package com.evrifen.mychain.baas.tool.restclient.admin;

import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

/**
 * Manages a tenant's AccessKeys: apply and enable, reset the secret, freeze and unfreeze. Every
 * call names both the tenant and the key. An access name can be given only through the second
 * addAccessKey overload.
 */
public interface TenantAccessManage {
    /**
     * 申请并启用AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId AccessKey
     * @return
     * @throws Exception
     */
    public BaseResp addAccessKey(String tenantId, String accessId) throws Exception;

    /**
     * 申请并启用AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId AccessKey
     * @return
     * @throws Exception
     */
    public BaseResp addAccessKey(String tenantId, String accessId, String accessName) throws Exception;

    /**
     * 重置AccessKey的密钥
     *
     * @param tenantId 租户id
     * @param accessId AccessKey
     * @return
     * @throws Exception
     */
    public BaseResp restAccessKey(String tenantId, String accessId) throws Exception;

    /**
     * 冻结AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId AccessKey
     * @return
     * @throws Exception
     */
    public BaseResp freezeAccessKey(String tenantId, String accessId) throws Exception;

    /**
     * 解除冻结AccessKey
     *
     * @param tenantId 租户ID
     * @param accessId AccessKey
     * @return
     * @throws Exception
     */
    public BaseResp unfreezeAccessKey(String tenantId, String accessId) throws Exception;
}
