/*
 * Builds signed contract-deployment transactions and packages them for a REST client. Every
 * createDeployContractTransaction overload ends in the ten-argument core method. That method
 * creates the SDK deploy request, switches to SM3 hashing when the first signer is SM2, sets gas
 * and optionally adds the confidential-deposit extension. It then completes the request through
 * the inherited completeRequest and signs it. The result carries the transaction hash plus a JSON
 * payload holding the RLP-encoded request, hash, timestamp, VM type and secret key. The encrypt
 * variant repeats these steps with empty constructor parameters and no extension option.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.evrifen.mychain.baas.tool.restclient.enums.ExtensionEnums;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.DeployContractWithSignature;
import com.evrifen.mychain.baas.tool.restclient.utils.MytfSdkAdaptUtil;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on the inherited completeRequest, which every builder here calls on its request before
 * the transaction is signed.
 */
public class ConstructDeployContractRequest extends ConstructAbstractRequest{
    /**
     * @param accountName 部署合约的账户
     * @param contractName 部署合约的名字
     * @param contractCode 部署合约的字节码
     * @param vmTypeEnum 部署合约虚拟机类型
     * @param gas gas
     * @param signers 签名者列表
     * @param secretKey 部署合约时的秘钥 (可选)
     * @return 客户端所需传入的参数
     */
    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey){
        // Fills in an empty groupId. Later overloads then default to an empty EVMParameter and to
        // no confidential-deposit extension.
        return createDeployContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, "");
    }

    /**
     * @param accountName 部署合约的账户
     * @param contractName 部署合约的名字
     * @param contractCode 部署合约的字节码
     * @param vmTypeEnum 部署合约虚拟机类型
     * @param gas gas
     * @param signers 签名者列表
     * @param secretKey 部署合约时的秘钥 (可选)
     * @param groupId 通道 ID (可选)
     * @return 客户端所需传入的参数
     */
    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId){
        // Passing null parameters makes the core method substitute an empty EVMParameter. The
        // nine-argument overload then turns confidential deposit off.
        return createDeployContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, null);
    }
    /**
     * Core builder. signers must hold at least one entry because signers.get(0) is read; an empty
     * list throws before any output is built.
     */
    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, Parameters parameters, boolean useConfidentialDeposit){
        if (null == parameters) {
            // Default constructor parameters: an EVMParameter carrying no arguments.
            parameters = new EVMParameter();
        }
        DeployContractRequest deployContractRequest = new DeployContractRequest(accountName, contractName, contractCode, vmTypeEnum, parameters, BigInteger.ZERO);
        // Only the first signer's algorithm is checked. An SM2 local signer switches the request
        // to SM3 hashing, and any other algorithm keeps the request's default hash type.
        if(AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signers.get(0).getAlgo()){
            deployContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }
        MytfSdkAdaptUtil.setTxGas(deployContractRequest, gas);
        if (useConfidentialDeposit) {
            // The confidential-deposit key/value pair is the only extension set here, and each
            // call hands setTxExtensions a fresh list.
            List<Extension> extensionList = new ArrayList<Extension>();
            extensionList.add(new Extension(ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getKey(), ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getValue()));
            deployContractRequest.setTxExtensions(extensionList);
        }
        // Completion runs before getTransaction and calcSignature, so any fields completeRequest
        // fills in are covered by the hash and signature.
        completeRequest(deployContractRequest, groupId);
        Transaction transaction = deployContractRequest.getTransaction();
        transaction.calcSignature(signers);

        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        // toRlp is called after calcSignature, so it encodes the request in its signed state.
        deployContractWithSignature.setDeployContractRaw(deployContractRequest.toRlp());
        deployContractWithSignature.setHash(transaction.getHash().hexStrValue());
        deployContractWithSignature.setTimestamp(transaction.getTimestamp());
        deployContractWithSignature.setVmTypeEnum(vmTypeEnum);
        deployContractWithSignature.setSecretKey(secretKey);

        ClientParam clientParam = new ClientParam();
        // The same hex hash appears both in ClientParam and inside the JSON payload.
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(deployContractWithSignature));
        return clientParam;
    }
    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, Parameters parameters) {
        return createDeployContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, parameters, false);
    }

    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, String methodSignature, String inputParamListStr){
        return createDeployContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, methodSignature, inputParamListStr, false);
    }

    /**
     * Builds constructor parameters from a textual method signature and a JSON array of argument
     * values, then calls the core overload. An empty methodSignature, or a VM type other than WASM
     * or EVM, yields an empty EVMParameter.
     */
    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, String methodSignature, String inputParamListStr, boolean useConfidentialDeposit){
        Parameters parameters;
        if(StringUtils.isNotEmpty(methodSignature)){
            if(vmTypeEnum == VMTypeEnum.WASM){
                // Example for WASM: "init(int32,string)" gives functionName "init" and, after
                // every ")" is removed, the types ["int32", "string"]. "init()" leaves an empty
                // string and so an empty type array. A signature without '(' makes indexOf return
                // -1, and substring throws StringIndexOutOfBoundsException.
                String functionName = methodSignature.substring(0, methodSignature.indexOf('('));
                String funtionArgsString = methodSignature.substring(methodSignature.indexOf('(')+1);
                funtionArgsString = funtionArgsString.replace(")", "");
                String[] funtionArgs = new String[]{};
                if (funtionArgsString.length() >0) {
                    funtionArgs = funtionArgsString.split(",");
                }
                parameters = new WASMParameter(functionName);
                // inputParamListStr must parse as a JSON array. Its values go to WasmParaUtils
                // together with the parsed type names.
                WasmParaUtils.addParameter4Wasm((WASMParameter) parameters, JSONArray.parseArray(inputParamListStr), funtionArgs);
            } else if (vmTypeEnum == VMTypeEnum.EVM){
                // For EVM, the whole signature string and the raw argument text go to
                // ContractParameterUtils without being split here.
                parameters = new EVMParameter("");
                ContractParameterUtils.addParameter4Contract((EVMParameter)parameters, methodSignature, inputParamListStr);
            } else{
                parameters = new EVMParameter();
            }
        } else {
            parameters = new EVMParameter();
        }
        return createDeployContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, parameters, useConfidentialDeposit);
    }

    /**
     * @param accountName 部署合约的账户
     * @param contractName 部署合约的名字
     * @param contractCode 部署合约的字节码
     * @param vmTypeEnum 部署合约虚拟机类型
     * @param gas gas
     * @param signers 签名者列表
     * @param teePublicKey TEE 公钥 (当前未使用)
     * @param secretKey 部署合约时的秘钥
     * @return 客户端所需传入的参数
     */
    public ClientParam createEncryptDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String teePublicKey, String secretKey){
        return createEncryptDeployContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, teePublicKey, secretKey, "");
    }

    /**
     * @param accountName 部署合约的账户
     * @param contractName 部署合约的名字
     * @param contractCode 部署合约的字节码
     * @param vmTypeEnum 部署合约虚拟机类型
     * @param gas gas
     * @param signers 签名者列表
     * @param teePublicKey TEE 公钥 (当前未使用)
     * @param secretKey 部署合约时的秘钥
     * @param groupId 通道 ID
     * @return 客户端所需传入的参数
     */
    public ClientParam createEncryptDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String teePublicKey, String secretKey, String groupId){

        // Same steps as the core overload, but the parameters are always an empty EVMParameter and
        // no extension is added.
        Parameters parameters = new EVMParameter();
        DeployContractRequest deployContractRequest = new DeployContractRequest(accountName, contractName, contractCode, vmTypeEnum, parameters, BigInteger.ZERO);
        if(AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signers.get(0).getAlgo()){
            deployContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }
        MytfSdkAdaptUtil.setTxGas(deployContractRequest, gas);
        completeRequest(deployContractRequest, groupId);
        Transaction transaction = deployContractRequest.getTransaction();
        transaction.calcSignature(signers);
        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        deployContractWithSignature.setDeployContractRaw(deployContractRequest.toRlp());
        deployContractWithSignature.setHash(transaction.getHash().hexStrValue());
        deployContractWithSignature.setTimestamp(transaction.getTimestamp());
        deployContractWithSignature.setVmTypeEnum(vmTypeEnum);
        deployContractWithSignature.setSecretKey(secretKey);

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(deployContractWithSignature));
        return clientParam;
    }

}
