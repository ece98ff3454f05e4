/*
 * Static helpers that build signed contract-upgrade transactions and package them for a REST
 * client. The shorter overloads fill in defaults (empty groupId, no confidential deposit, SHA256)
 * and reach one core method. That method derives the contract identity from its name, sets gas,
 * the optional extension and SM3 for SM2 signers, then completes the request with group, time and
 * nonce before signing. The returned ClientParam holds the hex hash and a JSON payload with the
 * hex identity, the Base64 code, the RLP request, the VM type name and the secret key.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.RandomUtil;
import com.evrifen.mychain.baas.tool.restclient.enums.ExtensionEnums;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.utils.MytfSdkAdaptUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class UpdateContractRequestBuilder {
    /**
     * @param accountName 升级合约的账户名
     * @param contractName 升级合约的名字
     * @param contractCode 升级合约的字节码
     * @param vmTypeEnum 升级合约虚拟机类型
     * @param gas gas
     * @param signers 签名者列表
     * @param secretKey 升级合约时的秘钥 (可选)
     * @return 客户端所需传入的参数
     */
    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey) {
        return createUpdateContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, "");
    }

    /**
     * @param accountName 升级合约的账户名
     * @param contractName 升级合约的名字
     * @param contractCode 升级合约的字节码
     * @param vmTypeEnum 升级合约虚拟机类型
     * @param gas gas
     * @param signers 签名者列表
     * @param secretKey 升级合约时的秘钥 (可选)
     * @param groupId 通道 ID (可选)
     * @return 客户端所需传入的参数
     */
    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId) {
        return createUpdateContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, false);
    }

    /**
     * Keeps confidential deposit off but lets the caller choose the hash used to derive the
     * contract identity.
     */
    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, HashTypeEnum hashTypeEnum) {
        return createUpdateContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, false, hashTypeEnum);
    }

    /**
     * Same as the core method, with its last two arguments in the other order.
     */
    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, HashTypeEnum hashTypeEnum, boolean useConfidentialDeposit) {
        return createUpdateContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, useConfidentialDeposit, hashTypeEnum);
    }

    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, boolean useConfidentialDeposit) {
        return createUpdateContractTransaction(accountName, contractName, contractCode, vmTypeEnum, gas, signers, secretKey, groupId, useConfidentialDeposit, HashTypeEnum.SHA256);
    }

    /**
     * Core builder. signers must be non-empty because the first signer's algorithm is read.
     */
    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, boolean useConfidentialDeposit, HashTypeEnum hashTypeEnum){
        // The identity is derived from contractName with hashTypeEnum, so one name gives different
        // identities under SHA256 and SM3. It is derived again the same way for the payload below.
        final UpdateContractRequest updateContractRequest = new UpdateContractRequest(Utils.getIdentityByName(contractName, hashTypeEnum), contractCode, vmTypeEnum);
        // A null gas is replaced by 0 before it reaches setTxGas.
        if(gas == null){
            gas = 0L;
        }
        MytfSdkAdaptUtil.setTxGas(updateContractRequest, gas);
        if (useConfidentialDeposit) {
            List<Extension> extensionList = new ArrayList<Extension>();
            extensionList.add(new Extension(ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getKey(), ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getValue()));
            updateContractRequest.setTxExtensions(extensionList);
        }

        // This changes only the request's hash type; the contract identity computed above keeps
        // hashTypeEnum.
        if(AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signers.get(0).getAlgo()){
            updateContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }
        // 设置groupId,time,nonce等字段
        completeRequest(updateContractRequest, groupId);

        Transaction transaction = updateContractRequest.getTransaction();
        // Signing follows completeRequest, so the time, the nonce and any group set there are part
        // of the signed transaction.
        transaction.calcSignature(signers);

        // The payload names the contract by the hex of its identity bytes and carries the code as
        // Base64 next to the signed RLP.
        com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest request = com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest.builder()
                .contractName(Hex.encodeHexString(Utils.getIdentityByName(contractName, hashTypeEnum).getValue()))
                .contractCode(Base64.encodeBase64String(contractCode))
                .updateContractRaw(updateContractRequest.toRlp())
                .vmType(vmTypeEnum.name())
                .secretKey(secretKey)
                .build();
        ClientParam clientParam = new ClientParam();
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(request));
        return clientParam;
    }

    /**
     * Must run before the transaction is signed. A null or empty groupId leaves the group unset.
     */
    protected static void completeRequest(AbstractTransactionRequest txReq, String groupId) {
        if (StringUtils.isNotEmpty(groupId)) {
            txReq.setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(groupId));
        }
        long ts = System.currentTimeMillis();
        // The nonce is RandomUtil.randomize applied to the timestamp plus the transaction's
        // hashCode, taken as a long and wrapped as a 64-bit unsigned value.
        txReq.setTxTimeNonce(ts, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(RandomUtil.randomize(ts + txReq.getTransaction().hashCode()).longValue()), false);
        // complete() runs last, after group, time and nonce are in place.
        txReq.complete();
    }


}
