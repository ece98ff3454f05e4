/*
 * Builds a signed contract-update transaction and packages it for a REST call. The SDK request is
 * created from the contract name's identity, the code and the VM type. It is then given its gas
 * and completed with group id, time and nonce before signing, so the signature covers those
 * fields. The result pairs the transaction hash with a JSON body holding the hex identity, Base64
 * code, RLP-encoded raw request, VM type name and secret key.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.RandomUtil;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.utils.MytfSdkAdaptUtil;

import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;

public class UpdateContractRequestBuilder {

    /**
     * Delegates with an empty group id, so completeRequest leaves the request's group untouched.
     */
    public static ClientParam createUpdateContractTransaction(String from, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long txGas, List<SignerBase> signers, String sKey) {
        return createUpdateContractTransaction(from, contractName, code, vmTypeEnum, txGas, signers,sKey, "");
    }

    public static ClientParam createUpdateContractTransaction(String from, String contractName, byte[] code,
                                                              VMTypeEnum vmTypeEnum, Long txGas, List<SignerBase> signers, String sKey, String groupId) {
        UpdateContractRequest sdkRequest = new UpdateContractRequest(
                Utils.getIdentityByName(contractName),
                code,
                vmTypeEnum
        );
        // A null gas is sent as zero instead of being passed on as null.
        if (txGas == null) {
            txGas = 0L;
        }
        MytfSdkAdaptUtil.setTxGas(sdkRequest, txGas);
        completeRequest(sdkRequest, groupId);
        Transaction transaction = sdkRequest.getTransaction();
        // Signing follows completeRequest so the signature is computed over the final time, nonce
        // and group fields.
        transaction.calcSignature(signers);
        com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest request = com.evrifen.mychain.baas.tool.restclient.model.UpdateContractRequest.builder()
                .contractName(Hex.encodeHexString(Utils.getIdentityByName(contractName).getValue()))
                .contractCode(Base64.encodeBase64String(code))
                .updateContractRaw(sdkRequest.toRlp())
                .vmType(vmTypeEnum.name())
                .secretKey(sKey)
                .build();

        ClientParam clientParam=new ClientParam();
        // The hash is read after signing, from the same transaction object that was signed.
        clientParam.setHash(transaction.getHash().hexStrValue());
        clientParam.setSignData(JSON.toJSONString(request));
        return clientParam;
    }
    /**
     * Fills the fields a request needs before signing; a null or empty groupId skips the group
     * assignment.
     */
    protected static void completeRequest(AbstractTransactionRequest request, String groupId) {
        if (StringUtils.isNotEmpty(groupId)) {
            request.setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(groupId));
        }
        long ts = System.currentTimeMillis();
        // The nonce is seeded from the timestamp plus the transaction's hashCode, so requests
        // built in the same millisecond need not share a seed.
        request.setTxTimeNonce(ts, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(RandomUtil.randomize(ts + request.getTransaction().hashCode()).longValue()), false);
        request.complete();
    }
}
