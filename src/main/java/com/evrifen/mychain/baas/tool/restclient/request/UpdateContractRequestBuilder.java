/*
 * Builds a signed contract-update transaction and packages it for the REST client as a ClientParam
 * that holds the transaction hash and a JSON body. Every overload except the 10-argument one feeds
 * default values into the 12-argument builder. Both full builders follow the same order: derive
 * the contract identity, set gas, add any extensions, pick the hash type, fill in group, time and
 * nonce through completeRequest, sign, and then serialize to RLP. Signing must come after
 * completeRequest, because the transaction hash has to cover those fields.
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

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class UpdateContractRequestBuilder {
    /**
     * Passes an empty groupId, so completeRequest sets no group.
     */
    public static ClientParam createUpdateContractTransaction(String account, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long gas,
                                                              List<SignerBase> signerBases,
                                                              String secretKey) {
        return createUpdateContractTransaction(account, contractName, code, vmTypeEnum, gas, signerBases, secretKey, "");
    }

    public static ClientParam createUpdateContractTransaction(String account, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long gas,
                                                              List<SignerBase> signerBases,
                                                              String secretKey, String groupId) {
        // Goes through the boolean overload, so the defaults end up as no confidential deposit,
        // SHA256, not local, and a null block number.
        return createUpdateContractTransaction(account, contractName, code, vmTypeEnum, gas, signerBases, secretKey, groupId, false);
    }

    public static ClientParam createUpdateContractTransaction(String account, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long gas,
                                                              List<SignerBase> signerBases,
                                                              String secretKey, String groupId, HashTypeEnum hashTypeEnum) {
        // Sets useConfidentialDeposit to false and keeps the caller's hash type for the contract
        // identity.
        return createUpdateContractTransaction(account, contractName, code, vmTypeEnum, gas, signerBases, secretKey, groupId, false, hashTypeEnum, false, null);
    }

    public static ClientParam createUpdateContractTransaction(String account, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long gas,
                                                              List<SignerBase> signerBases,
                                                              String secretKey, String groupId, HashTypeEnum hashTypeEnum, boolean useConfidentialDeposit) {
        return createUpdateContractTransaction(account, contractName, code, vmTypeEnum, gas, signerBases, secretKey, groupId, useConfidentialDeposit, hashTypeEnum, false, null);
    }

    public static ClientParam createUpdateContractTransaction(String account, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long gas,
                                                              List<SignerBase> signerBases,
                                                              String secretKey, String groupId, final boolean useConfidentialDeposit) {
        // Uses SHA256 as the default hash type for deriving the contract identity.
        return createUpdateContractTransaction(account, contractName, code, vmTypeEnum, gas, signerBases, secretKey, groupId, useConfidentialDeposit, HashTypeEnum.SHA256, false, null);
    }

    /**
     * Does the same work as the 12-argument builder, but takes the boolean before the hash type
     * and sends no isLocalTransaction or blockNumber in the JSON body.
     */
    public static ClientParam createUpdateContractTransaction(String accountName, String contractName, byte[] contractCode, VMTypeEnum vmTypeEnum, Long gas, List<SignerBase> signers, String secretKey, String groupId, boolean useConfidentialDeposit, HashTypeEnum hashTypeEnum){
        // The contract identity is a hash of the name under hashTypeEnum, and the JSON body below
        // encodes the same identity as hex.
        final UpdateContractRequest updateContractRequest = new UpdateContractRequest(Utils.getIdentityByName(contractName, hashTypeEnum), contractCode, vmTypeEnum);
        // A null gas becomes 0 before it is set, because setTxGas cannot take a null.
        if(gas == null){
            gas = 0L;
        }
        MytfSdkAdaptUtil.setTxGas(updateContractRequest, gas);
        if (useConfidentialDeposit) {
            List<Extension> extensionList = new ArrayList<Extension>();
            extensionList.add(new Extension(ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getKey(), ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getValue()));
            updateContractRequest.setTxExtensions(extensionList);
        }

        // Only the first signer's algorithm is checked, so an empty signer list throws
        // IndexOutOfBoundsException here.
        if(AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signers.get(0).getAlgo()){
            updateContractRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }
        // 设置groupId,time,nonce等字段
        completeRequest(updateContractRequest, groupId);

        // The transaction is read only after complete(), so the hash it signs includes the group,
        // time and nonce.
        Transaction transaction = updateContractRequest.getTransaction();
        transaction.calcSignature(signers);

        com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest request = com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest.builder()
                .contractName(Hex.encodeHexString(Utils.getIdentityByName(contractName, hashTypeEnum).getValue()))
                .contractCode(Base64.encodeBase64String(contractCode))
                .updateContractRaw(updateContractRequest.toRlp())
                .vmType(vmTypeEnum.name())
                .secretKey(secretKey)
                .build();
        ClientParam clientParam = new ClientParam();
        // The hash is read after signing, from the same transaction whose RLP goes into the JSON
        // body.
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(request));
        return clientParam;
    }

    /**
     * 构造更新合约请求
     *
     * @param account          合约所有者地址【现在统一为合约名hash】
     * @param contractName     【合约名】
     * @param code             【新的合约代码】
     * @param vmTypeEnum       【虚拟机类型】
     * @param gas              【指定Gas】
     * @param signerBases      【签名】
     * @param secretKey        【秘钥】 透传
     * @param groupId          【群组】
     * @param useConfidentialDeposit 【是否使用隐私计算】
     * @param isLocalTransaction 【是否本地交易】
     * @return 返回携带有签名相关信息的请求
     */
    public static ClientParam createUpdateContractTransaction(String account, String contractName, byte[] code,
            VMTypeEnum vmTypeEnum,
            Long gas,
            List<SignerBase> signerBases,
            String secretKey, String groupId, final boolean useConfidentialDeposit,
            HashTypeEnum hashTypeEnum, Boolean isLocalTransaction, BigInteger blockNumber) {
        // The identity comes from the caller's hashTypeEnum even when the SM2 branch below
        // switches the request hash to SM3.
        UpdateContractRequest sdkRequest = new UpdateContractRequest(
                Utils.getIdentityByName(contractName, hashTypeEnum),
                code, vmTypeEnum);

        if (gas == null) {
            gas = 0L;
        }
        // Setting the gas goes through reflection, so it works with SDK builds whose setter takes
        // either a long or a BigInteger.
        MytfSdkAdaptUtil.setTxGas(sdkRequest, gas);

        //设置隐私计算
        if (useConfidentialDeposit) {
            List<Extension> extensionList = new ArrayList<>();
            extensionList.add(
                    new Extension(ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getKey(),
                            ExtensionEnums.EXTENSION_CONFIDENTIAL_DEPOSIT.getValue()));
            sdkRequest.setTxExtensions(extensionList);
        }

        //当签名算法为sm2时，hash算法只能用sm3
        if (AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signerBases.get(0).getAlgo()) {
            // This is set before completeRequest, so the SM3 choice applies when the transaction
            // is completed and signed.
            sdkRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }

        //填充必要信息
        completeRequest(sdkRequest, groupId);

        //计算签名
        Transaction transaction = sdkRequest.getTransaction();
        // Every signer in the list signs, but the hash type was chosen from the first one alone.
        transaction.calcSignature(signerBases);

        // The code is sent twice: raw as Base64, and again inside the signed RLP in
        // updateContractRaw.
        com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest request = com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest.builder()
                .contractName(Hex.encodeHexString(Utils.getIdentityByName(contractName, hashTypeEnum).getValue()))
                .contractCode(Base64.encodeBase64String(code))
                .updateContractRaw(sdkRequest.toRlp())
                .vmType(vmTypeEnum.name())
                .isLocalTransaction(isLocalTransaction)
                .blockNumber(blockNumber)
                .secretKey(secretKey)
                .build();

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(request));

        return clientParam;
    }

    /**
     * Shared by both full builders and must run before signing. It sets the group only when
     * groupId is neither null nor empty, then sets the time and nonce, and finally calls
     * complete().
     */
    protected static void completeRequest(AbstractTransactionRequest request, String groupId) {
        if (StringUtils.isNotEmpty(groupId)) {
            request.setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(groupId));
        }
        // The same millisecond value is the transaction time and also part of the nonce seed.
        long ts = System.currentTimeMillis();
        request.setTxTimeNonce(ts,
                BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger
                        .valueOf(RandomUtil.randomize(ts + request.getTransaction().hashCode())), false);
        request.complete();
    }
    
}
