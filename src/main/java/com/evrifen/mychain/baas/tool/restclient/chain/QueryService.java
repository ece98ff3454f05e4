package com.evrifen.mychain.baas.tool.restclient.chain;

import com.alipay.mychain.sdk.message.query.QueryContractResponse;

/**
 * Looks up a contract by its address. The second overload also passes a bizId along with the
 * query.
 */
public interface QueryService {
    /**
     * Query system contract.
     *
     * @param contractAddress contract address
     * @return the query contract response             query contract response
     * @throws Exception the exception
     */
    QueryContractResponse queryContract(String contractAddress) throws Exception;

    /**
     * Query system contract.
     *
     * @param contractAddress contract address
     * @return the query contract response             query contract response
     * @throws Exception the exception
     */
    QueryContractResponse queryContract(String contractAddress, String bizId) throws Exception;
}
