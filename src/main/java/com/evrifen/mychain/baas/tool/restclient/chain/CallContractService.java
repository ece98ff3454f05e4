package com.evrifen.mychain.baas.tool.restclient.chain;

import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;

/**
 * Calls contracts in one of two ways. In the first, the options supply contract, method and
 * JSON-encoded parameters. In the second, the caller passes transaction bytes it has already
 * signed.
 */
public interface CallContractService {

    /**
     * Call solidity contract.
     *
     * @param chainContractInvokeOptions  chain contract invoke options
     * @param orgInfo                     org info
     * @return the receipt decoration     receipt decoration
     * @throws Exception the exception
     */
    ReceiptDecoration solidityContract(ChainContractInvokeOptions chainContractInvokeOptions, ApplicationReqInfo orgInfo) throws Exception;

    /**
     * call contract by signed transaction
     * @param contractAddress
     * @param signedTx
     * @param orgInfo
     * @return
     * @throws Exception
     */
    ReceiptDecoration solidityContractTx(String contractAddress, byte[] signedTx, ApplicationReqInfo orgInfo)throws Exception ;

    /**
     * Call wasm contract.
     *
     * @param chainContractInvokeOptions  chain contract invoke options
     * @param orgInfo                     org info
     * @return the receipt decoration     receipt decoration
     * @throws Exception the exception
     */
    ReceiptDecoration wasmContract(ChainContractInvokeOptions chainContractInvokeOptions, ApplicationReqInfo orgInfo) throws Exception;


    /**
     * Wasm counterpart of solidityContractTx. It sends already signed transaction bytes to the
     * given contract address.
     */
    ReceiptDecoration wasmContractTx(String contractAddress, byte[] signedTx, ApplicationReqInfo orgInfo)throws Exception ;

}
