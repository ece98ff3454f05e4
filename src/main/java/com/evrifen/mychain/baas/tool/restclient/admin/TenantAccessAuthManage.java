package com.evrifen.mychain.baas.tool.restclient.admin;

import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

/**
 * Grants an AccessKey access to a chain.
 */
public interface TenantAccessAuthManage {

    /**
     * Grants an AccessKey access to a chain.
     *
     * @param accessId AccessKey
     * @param bizId    chain id
     * @return the gateway's answer
     * @throws Exception when the call fails
     */
    public BaseResp authAccess(String accessId, String bizId) throws Exception;
}
