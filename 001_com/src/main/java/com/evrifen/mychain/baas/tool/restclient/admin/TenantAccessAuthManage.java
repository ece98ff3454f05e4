package com.evrifen.mychain.baas.tool.restclient.admin;

import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

/**
 * Grants an AccessKey access to a chain.
 */
public interface TenantAccessAuthManage {

    /**
     * 授权 AccessKey 访问指定的链
     *
     * @param accessId AccessKey
     * @param bizId    链ID
     * @return 网关的返回结果
     * @throws Exception 调用失败
     */
    public BaseResp authAccess(String accessId, String bizId) throws Exception;
}
