/*
 * Builds contract-deployment transactions, signs them and packs them into a ClientParam for a REST
 * call. Each method creates a DeployContractRequest with an empty EVMParameter and a zero value,
 * sets gas, and calls the inherited completeRequest to add an optional group id and a time nonce.
 * It then signs the transaction with the given signers. The signed request's RLP, hash, timestamp,
 * VM type and secret key go into a DeployContractWithSignature, serialised to JSON as the sign
 * data, and the hash is also copied onto the ClientParam.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.DeployContractWithSignature;
import com.evrifen.mychain.baas.tool.restclient.utils.MytfSdkAdaptUtil;

import java.math.BigInteger;
import java.util.List;

/**
 * 构造部署合约交易的签名信息
 */
public class ConstructDeployContractRequest extends ConstructAbstractRequest {

    /**
     * 构造请求参数里的签名信息
     *
     * @return clientParam
     */
    public ClientParam createDeployContractTransaction(Identity account, Identity contractName,
                                                            byte[] code, VMTypeEnum vmTypeEnum,
                                                            Long gas,
                                                            List<SignerBase> signerBases, String secretKey) {
        // Delegates with an empty group id, and completeRequest sets a group id only when the
        // string is non-empty, so this request carries none.
        return createDeployContractTransaction(account, contractName, code, vmTypeEnum,
            gas, signerBases, secretKey, "");
    }

    /**
     * 构造请求参数里的签名信息
     *
     * @return clientParam
     */
    public ClientParam createDeployContractTransaction(Identity account, Identity contractName,
                                                            byte[] code, VMTypeEnum vmTypeEnum,
                                                            Long gas,
                                                            List<SignerBase> signerBases, String secretKey, String groupId) {
        // No parameters are added to this EVMParameter, and it is used unchanged whatever
        // vmTypeEnum is passed.
        EVMParameter evmParameter = new EVMParameter();
        DeployContractRequest request = new DeployContractRequest(account, contractName, code,
            vmTypeEnum, evmParameter, BigInteger.ZERO);
        // Gas is set before completeRequest and signing, so it is part of the transaction that
        // gets signed.
        MytfSdkAdaptUtil.setTxGas(request, gas);
        // Has to run before calcSignature: it sets the group id and a millisecond time nonce and
        // calls complete(), and the signature is then computed over the transaction as it stands
        // afterwards.
        completeRequest(request, groupId);

        Transaction transaction = request.getTransaction();
        // Every signer in signerBases signs the same completed transaction; changing a transaction
        // field after this line would leave the signatures out of step with it.
        transaction.calcSignature(signerBases);

        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        // The RLP is taken after signing, so the raw bytes reflect the signed transaction, and the
        // hash and timestamp are read from that same transaction object.
        deployContractWithSignature.setDeployContractRaw(request.toRlp());
        deployContractWithSignature.setHash(transaction.getHash().hexStrValue());
        deployContractWithSignature.setTimestamp(transaction.getTimestamp());
        deployContractWithSignature.setVmTypeEnum(vmTypeEnum);
        // The secret key is put into the signed body, as in the encrypt variant below.
        deployContractWithSignature.setSecretKey(secretKey);

        ClientParam clientParam = new ClientParam();
        // The same hex hash is stored both inside the JSON sign data and on the ClientParam, so a
        // caller can track the transaction without parsing the body.
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(deployContractWithSignature));

        return clientParam;
    }

    /**
     * 构造部署合约的签名信息
     *
     * @param vmTypeEnum 虚拟机类型
     * @return clientParam
     */
    public ClientParam createEncryptDeployContractTransaction(Identity account, Identity contractName,
                                                                   byte[] code, VMTypeEnum vmTypeEnum,
                                                                   Long gas,
                                                                   List<SignerBase> signerBases, String teePublicKey, String secretKey) {
        // Delegates with an empty group id, so the request is completed without a group.
        return createEncryptDeployContractTransaction(account, contractName, code, vmTypeEnum,
            gas, signerBases, teePublicKey, secretKey, "");
    }

    /**
     * 构造部署合约的签名信息
     *
     * @param vmTypeEnum 虚拟机类型
     * @return clientParam
     */
    public ClientParam createEncryptDeployContractTransaction(Identity account, Identity contractName,
                                                                   byte[] code, VMTypeEnum vmTypeEnum,
                                                                   Long gas,
                                                                   List<SignerBase> signerBases, String teePublicKey, String secretKey,
                                                                   String groupId) {
        // Follows the same order as the plain deploy method: empty EVMParameter, zero value, gas,
        // then completeRequest before signing.
        EVMParameter evmParameter = new EVMParameter();
        DeployContractRequest request = new DeployContractRequest(account, contractName, code,
            vmTypeEnum, evmParameter, BigInteger.ZERO);
        MytfSdkAdaptUtil.setTxGas(request, gas);
        completeRequest(request, groupId);

        Transaction transaction = request.getTransaction();
        transaction.calcSignature(signerBases);
        DeployContractWithSignature deployContractWithSignature = new DeployContractWithSignature();
        deployContractWithSignature.setDeployContractRaw(request.toRlp());
        deployContractWithSignature.setHash(transaction.getHash().hexStrValue());
        deployContractWithSignature.setTimestamp(transaction.getTimestamp());
        deployContractWithSignature.setVmTypeEnum(vmTypeEnum);
        deployContractWithSignature.setSecretKey(secretKey);

        ClientParam clientParam = new ClientParam();
        clientParam.setHash(transaction.getHash().hexStrValue());
        // fastjson writes the wrapper's properties, including the raw request bytes, into the
        // string that is sent as sign data.
        clientParam.setSignData(JSON.toJSONString(deployContractWithSignature));

        return clientParam;
    }
}
