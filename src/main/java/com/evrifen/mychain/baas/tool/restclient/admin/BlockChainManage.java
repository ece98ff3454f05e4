package com.evrifen.mychain.baas.tool.restclient.admin;

import com.evrifen.mychain.baas.tool.restclient.model.BlockChainClientCfg;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

/**
 * Adds and removes chain configurations keyed by bizId. The two-argument add lets the
 * implementation choose version and source. The four-argument add sets both explicitly.
 */
public interface BlockChainManage {

    /**
     * 添加蚂蚁区块链配置
     *
     * @param bizId  业务id
     * @param clientConfig  链配置
     * @return
     */
    public BaseResp addBlockChain(String bizId, BlockChainClientCfg clientConfig) throws Exception;

    /**
     * 添加蚂蚁区块链配置
     *
     * @param bizId  业务id
     * @param clientConfig  链配置
     * @param version
     * @param source
     * @return
     * @throws Exception
     */
    public BaseResp addBlockChain(String bizId, int version, String source, BlockChainClientCfg clientConfig)
            throws Exception;

    /**
     * 删除蚂蚁区块链配置
     * @param bizId  业务id
     * @return
     * @throws Exception
     */
    public BaseResp deleteBlockChain(String bizId) throws Exception;
}
