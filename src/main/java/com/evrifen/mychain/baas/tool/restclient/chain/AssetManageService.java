package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Issues and redeems chain assets with the organisation's key info. Amounts are long, so they must
 * fit in 64 bits. Issuing can leave out the asset type, but redeeming always needs one. Every
 * operation has a second form that adds a bizId. All methods throw plain Exception, so callers
 * must handle any failure.
 */
public interface AssetManageService {

    /**
     * 资产发行
     *
     * @param assetIncreasedAmount 增发金额
     * @param orgInfo              机构公私钥信息
     * @throws Exception 资产发行异常
     */
    void issueAsset(long assetIncreasedAmount, ApplicationReqInfo orgInfo) throws Exception;

    /**
     * 资产发行
     *
     * @param assetIncreasedAmount 增发金额
     * @param orgInfo              机构公私钥信息
     * @param bizId                业务ID
     * @throws Exception 资产发行异常
     */
    void issueAsset(long assetIncreasedAmount, ApplicationReqInfo orgInfo, String bizId) throws Exception;

    /**
     * 指定资产类型后发行
     *
     * @param assetType            资产类型
     * @param assetIncreasedAmount 增发金额
     * @param orgInfo              机构公私钥信息
     * @throws Exception 资产发行异常
     */
    void issueAsset(String assetType, long assetIncreasedAmount, ApplicationReqInfo orgInfo) throws Exception;

    /**
     * 指定资产类型后发行
     *
     * @param assetType            资产类型
     * @param assetIncreasedAmount 增发金额
     * @param orgInfo              机构公私钥信息
     * @param bizId                业务ID
     * @throws Exception 资产发行异常
     */
    void issueAsset(String assetType, long assetIncreasedAmount, ApplicationReqInfo orgInfo, String bizId)
            throws Exception;

    /**
     * 指定资产类型后回收
     *
     * @param assetType              资产类型
     * @param assetReductionedAmount 回收金额
     * @param orgInfo                机构公私钥信息
     * @throws Exception 资产销毁异常
     */
    void redeemAsset(String assetType, long assetReductionedAmount, ApplicationReqInfo orgInfo) throws Exception;

    /**
     * 指定资产类型后回收
     *
     * @param assetType              资产类型
     * @param assetReductionedAmount 回收金额
     * @param orgInfo                机构公私钥信息
     * @param bizId                  业务ID
     * @throws Exception 资产销毁异常
     */
    void redeemAsset(String assetType, long assetReductionedAmount, ApplicationReqInfo orgInfo, String bizId)
            throws Exception;
}
