/*
 * Builds signed contract-deployment transactions for a REST client and packs each one into a
 * ClientParam. Each overload either fills defaults and delegates or builds directly. The builders
 * all follow the same sequence: create a DeployContractRequest with a fixed zero final argument,
 * switch its hash to SM3 when the first signer uses local SM2, set gas, call completeRequest with
 * the group ID, and sign. They then copy the RLP bytes, hash, timestamp, VM type and key into a
 * DeployContractWithSignature serialized as JSON. The shorter overloads supply an empty group ID,
 * a default EVMParameter, no confidential-deposit extension, no local flag and no block number.
 * One overload first turns a method signature and a JSON argument list into constructor parameters
 * for WASM or EVM.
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
 * 合约发布请求
 */
public class ConstructDeployContractRequest extends ConstructAbstractRequest {
    /**
     * 组装合约部署请求报文
     *
     * @param account  账户标识
     * @param contract 合约名
     * @param code     合约字节码
     * @param vmType   合约类型
     * @param gas      交易执行燃料
     * @return ClientParam
     */
    public ClientParam createDeployContractTransaction(final Identity account, final Identity contract, final byte[] code, final VMTypeEnum vmType, final Long gas, final List<SignerBase> signerBases, String anonymousPublicKey) {
        // Delegates with an empty group ID. Through the nine-argument overload this ends in the
        // full builder with default EVM parameters, no confidential extension, no
        // local-transaction flag and no block number.
        return createDeployContractTransaction(account, contract, code, vmType, gas, signerBases, anonymousPublicKey, "");
    }


    /**
     * 构造合约部署请求
     *
     * @param account  账户标识
     * @param contract 合约名
     * @param code     合约字节码
     * @param vmType   合约类型
     * @param gas      交易执行燃料
     * @param groupId  分组ID
     * @return ClientParam
     */
    public ClientParam createDeployContractTransaction(final Identity account, final Identity contract, final byte[] code, final VMTypeEnum vmType,
                                                       final Long gas, final List<SignerBase> signerBases, final String anonymousPublicKey, final String groupId) {
        // Passes null parameters to the nine-argument overload below, the only one with that many
        // arguments. That overload forwards with false flags and a null block number, and the null
        // later becomes an empty EVMParameter.
        return createDeployContractTransaction(account, contract, code, vmType, gas, signerBases, anonymousPublicKey, groupId, null);
    }

    public ClientParam createDeployContractTransaction(final Identity account, final Identity contract, final byte[] code, final VMTypeEnum vmType,
                                                       final Long gas, final List<SignerBase> signerBases, final String anonymousPublicKey, final String groupId,
                                                       final Parameters initParameters,
                                                       final boolean usingConfidentialDeposit,
                                                       final Boolean isDeployTwice, final BigInteger currentBlockNumber) {
        // A null initParameters is replaced with an empty EVMParameter, so callers that want no
        // constructor arguments may pass null. This default is applied even when vmType is WASM.
        Parameters parameters = initParameters;
        if (null == initParameters) {
            parameters = new EVMParameter();
        }

        // The last constructor argument is fixed at zero, as in every builder in this class.
        DeployContractRequest deployContractRequest = new DeployContractRequest(account, contract, code, vmType, parameters, BigInteger.ZERO);
        // Only the first signer's algorithm decides the hash type: local SM2 switches the request
        // to SM3, and any other algorithm keeps the request's default. signerBases must be
        // non-null and non-empty, or this line throws before anything is built. The hash type is
        // set before signing so that calcSignature sees it.
        if (AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signerBases.get(0).getAlgo()) {
            deployContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }

        MytfSdkAdaptUtil.setTxGas(deployContractRequest, gas);

        // When requested, a fresh one-entry extension list carrying the confidential-deposit key
        // and value is set on the transaction. With false, the extensions are left as they are.
        if (usingConfidentialDeposit) {
            List<Extension> extensions = new ArrayList<Extension>();
            extensions.add(new Extension(ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getKey(), ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getValue()));
            deployContractRequest.setTxExtensions(extensions);
        }

        // completeRequest runs before calcSignature so that whatever it fills into the request for
        // the given group is part of what gets signed.
        completeRequest(deployContractRequest, groupId);

        Transaction transaction = deployContractRequest.getTransaction();
        transaction.calcSignature(signerBases);
        //构建部署合约报文
        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        // The raw RLP, hash and timestamp are read only after signing, so they describe the signed
        // transaction.
        deployContractWithSignature.setDeployContractRaw(deployContractRequest.toRlp());
        deployContractWithSignature.setHash(transaction.getHash().hexStrValue());
        deployContractWithSignature.setTimestamp(transaction.getTimestamp());
        deployContractWithSignature.setVmTypeEnum(vmType);
        // The anonymous public key is stored in the payload's secretKey field.
        deployContractWithSignature.setSecretKey(anonymousPublicKey);
        // A null or false isDeployTwice leaves the local-transaction flag unset, and only an
        // explicit true is copied. The null check avoids a NullPointerException when unboxing.
        if (null != isDeployTwice && isDeployTwice) {
            deployContractWithSignature.setIsLocalTransaction(isDeployTwice);
        }
        // The block number is recorded only when it is positive, so null, zero and negative values
        // are skipped. For example, 0 leaves the field unset while 1 is stored.
        if (null != currentBlockNumber && currentBlockNumber.compareTo(BigInteger.ZERO) > 0) {
            deployContractWithSignature.setBlockNumber(currentBlockNumber);
        }

        ClientParam clientParam = new ClientParam();
        // The hash appears both here and inside signData, so callers can track the transaction
        // without parsing the JSON.
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(deployContractWithSignature));

        return clientParam;
    }

    /**
     * Follows the same build sequence as the twelve-argument builder but never sets the
     * local-transaction flag or block number. A null parameters argument is replaced in place with
     * an empty EVMParameter, and secretKey goes into the payload as given.
     */
    public ClientParam createDeployContractTransaction(Identity accountName, Identity contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, Parameters parameters, boolean useConfidentialDeposit){
        if (null == parameters) {
            parameters = new EVMParameter();
        }
        DeployContractRequest deployContractRequest = new DeployContractRequest(accountName, contractName, contractCode, vmTypeEnum, parameters, BigInteger.ZERO);
        if(AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signers.get(0).getAlgo()){
            deployContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }
        MytfSdkAdaptUtil.setTxGas(deployContractRequest, gas);
        if (useConfidentialDeposit) {
            List<Extension> extensionList = new ArrayList<Extension>();
            extensionList.add(new Extension(ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getKey(), ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getValue()));
            deployContractRequest.setTxExtensions(extensionList);
        }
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

    public ClientParam createDeployContractTransaction(final Identity account, final Identity contract, final byte[] code, final VMTypeEnum vmType,
                                                       final Long gas, final List<SignerBase> signerBases, String teePublicKey, final String groupId, final Parameters parameters) {

        // Forwards to the full builder with confidential deposit off, isDeployTwice false and no
        // block number. teePublicKey lands in the anonymousPublicKey slot, so it becomes the
        // payload's secret key.
        return createDeployContractTransaction(account, contract, code, vmType, gas, signerBases, teePublicKey, groupId, parameters, false, false, null);
    }

    /**
     * 构造合约部署请求,可以传递方法签名，创建合约时直接带上初始化参数
     *
     * @param account         账户标识
     * @param contractName    合约名
     * @param code            合约字节码
     * @param vmType          合约类型
     * @param gas             交易执行燃料
     * @param groupId         分组ID
     * @param methodSignature 方法签名
     * @param inputParameter  输入的参数值
     * @return ClientParam
     */
    public ClientParam createDeployContractTransaction(final Identity account, final Identity contractName, final byte[] code, final VMTypeEnum vmType,
                                                       final Long gas, final List<SignerBase> signerBases, final String anonymousPublicKey,
                                                       final String groupId,
                                                       final String methodSignature, final String inputParameter) {
        // Same as the next overload, with the confidential-deposit extension disabled.
        return createDeployContractTransaction(account, contractName, code, vmType, gas, signerBases, anonymousPublicKey, groupId, methodSignature, inputParameter, false);
    }

    public ClientParam createDeployContractTransaction(final Identity account, final Identity contractName, final byte[] code, final VMTypeEnum vmType,
                                                       final Long gas, final List<SignerBase> signerBases, final String anonymousPublicKey,
                                                       final String groupId,
                                                       final String methodSignature, final String inputParameter,
                                                       final boolean usingConfidentialDeposit) {

        Parameters parameters;
        // A null or empty methodSignature skips argument parsing, and inputParameter is then
        // ignored. The same happens for VM types other than WASM and EVM.
        if (StringUtils.isNotEmpty(methodSignature)) {
            if (vmType == VMTypeEnum.WASM) {
                // The signature must contain '(' or substring throws. Example:
                // "init(uint32,string)" gives methodName "init" and argOr "uint32,string". Every
                // ')' is removed, not just the last one.
                String methodName = methodSignature.substring(0, methodSignature.indexOf('('));
                String argOr = methodSignature.substring(methodSignature.indexOf('(') + 1).replace(")", "");
                String[] args = new String[0];
                // An empty argument part, as in "init()", keeps args empty instead of splitting ""
                // into one blank type. "uint32,string" splits into two type names, and spaces are
                // not trimmed.
                if (argOr.length() > 0) {
                    args = argOr.split(",");
                }
                parameters = new WASMParameter(methodName);
                // inputParameter must be JSON array text. The parsed array and the type names are
                // handed to WasmParaUtils to fill the WASM parameter named after the method.
                WasmParaUtils.addParameter4Wasm((WASMParameter) parameters, JSONArray.parseArray(inputParameter), args);

            } else if (vmType == VMTypeEnum.EVM) {
                // For EVM, the parameter starts with an empty method name. The full signature and
                // the raw input string are then passed to ContractParameterUtils to fill it.
                parameters = new EVMParameter("");
                ContractParameterUtils.addParameter4Contract((EVMParameter) parameters, methodSignature, inputParameter);
            } else {
                parameters = new EVMParameter();
            }
        } else {
            parameters = new EVMParameter();
        }

        // The confidential-deposit choice is passed through, with isDeployTwice false and no block
        // number.
        return createDeployContractTransaction(account, contractName, code, vmType, gas, signerBases, anonymousPublicKey, groupId, parameters, usingConfidentialDeposit, false, null);

    }

    /**
     * 创建合约部署交易
     *
     * @param account    部署者账户标识
     * @param contract   合约账户标识
     * @param code       合约字节码
     * @param vmType     合约类型
     * @param gas        燃料
     * @param teePublicKey   tee公钥
     * @param anonymousPublicKey   匿名公钥
     * @return ClientParam
     */
    public ClientParam createEncryptDeployContractTransaction(final Identity account, final Identity contract, final byte[] code, final VMTypeEnum vmType,
                                                              final Long gas, final List<SignerBase> signerBases, final String teePublicKey, final String anonymousPublicKey) {
        // Delegates to the eleven-argument encrypt builder with an empty group ID, isDeployTwice
        // false and no block number.
        return createEncryptDeployContractTransaction (account, contract, code, vmType, gas, signerBases, teePublicKey, anonymousPublicKey, "", false, null);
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

        // Always starts from an empty EVMParameter, so no constructor arguments are sent, and no
        // extensions are added. secretKey is stored in the payload as given.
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

    /**
     * Matches the twelve-argument deploy builder except that parameters are always an empty
     * EVMParameter and no confidential-deposit extension is added. anonymousPublicKey becomes the
     * payload's secret key, and the local flag and block number follow the same rules as in that
     * builder.
     */
    public ClientParam createEncryptDeployContractTransaction(final Identity account, final Identity contract, final byte[] code, final VMTypeEnum vmType,
                                                              final Long gas, final List<SignerBase> signerBases, final String teePublicKey, final String anonymousPublicKey, String groupId,
                                                              final Boolean isDeployTwice, final BigInteger currentBlockNumber) {

        Parameters parameters = new EVMParameter();
        DeployContractRequest deployContractRequest = new DeployContractRequest(account, contract, code, vmType, parameters, BigInteger.ZERO);
        if (AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signerBases.get(0).getAlgo()) {
            deployContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }

        MytfSdkAdaptUtil.setTxGas(deployContractRequest, gas);

        completeRequest(deployContractRequest, groupId);

        Transaction transaction = deployContractRequest.getTransaction();
        transaction.calcSignature(signerBases);
        //构建部署合约报文
        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        deployContractWithSignature.setDeployContractRaw(deployContractRequest.toRlp());
        deployContractWithSignature.setHash(transaction.getHash().hexStrValue());
        deployContractWithSignature.setTimestamp(transaction.getTimestamp());
        deployContractWithSignature.setVmTypeEnum(vmType);
        deployContractWithSignature.setSecretKey(anonymousPublicKey);
        if (null != isDeployTwice && isDeployTwice) {
            deployContractWithSignature.setIsLocalTransaction(isDeployTwice);
        }
        if (null != currentBlockNumber && currentBlockNumber.compareTo(BigInteger.ZERO) > 0) {
            deployContractWithSignature.setBlockNumber(currentBlockNumber);
        }

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(deployContractWithSignature));

        return clientParam;
    }
}
