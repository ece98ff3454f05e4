/*
 * Builds signed data-deposit transactions and reads their content back out of the resulting
 * ClientParam. The deposit overloads fill defaults (empty group ID, no trace ID, no keys) and end
 * in one builder. That builder checks the key pair, passes the content through
 * ConfidentialDepositUtils, creates a request with the account as both parties, and picks SM3 for
 * a local SM2 first signer. It then sets gas, adds an optional trace-ID extension, completes and
 * signs the request, and serializes the RLP, hash and timestamp as JSON. The static parsers
 * reverse that JSON and RLP to recover the transaction's data bytes.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.DepositWithSignature;
import com.evrifen.mychain.baas.tool.restclient.utils.MytfSdkAdaptUtil;
import com.evrifen.mychain.baas.tool.utils.ConfidentialDepositUtils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 交易存证请求
 */
public class ConstructDepositRequest extends ConstructAbstractRequest {

    /**
     * 扩展域 trace id
     */
    private static final int EXTENSION_TRACE = 8888;

    public ClientParam createDepositTransaction(final Identity account, final byte[] content, final Long gas,
                                                final List<SignerBase> signerBases, final String traceId) throws Exception {
        // Delegates with an empty group ID.
        return createDepositTransaction(account, content, gas, signerBases, traceId, "");
    }

    public ClientParam createDepositTransaction(final Identity account, final byte[] content,
                                                final Long gas, final List<SignerBase> signerBases, final String traceId, final String groupId) throws Exception {
        // Passes null for both keys, so the key check below passes and the confidential step
        // receives nulls.
        return createDepositTransaction(account, content, gas, signerBases, traceId, groupId, null, null);
    }

    /**
     * 构造存证请求
     *
     * @param account 存证的目标账户
     * @param content 存证的明文内容
     * @param gas     交易执行gas燃料
     * @param groupId 分组ID
     * @return ClientParam
     */
    public ClientParam createDepositTransaction(final Identity account, byte[] content, final Long gas, final List<SignerBase> signerBases,
                                                final String traceId, final String groupId, final String anonymousPublicKey, final String teePublicKey) throws Exception {

        // An anonymous key without a TEE key is rejected before any work is done. A TEE key alone,
        // or neither key, is allowed.
        if (!StringUtils.isEmpty(anonymousPublicKey) && StringUtils.isEmpty(teePublicKey)) {
            throw new IllegalArgumentException("teePublicKey will be required when secretKey is not empty.");
        }

        // 加密隐私保护
        content = ConfidentialDepositUtils.confidentialDepositContent(content, teePublicKey, anonymousPublicKey);

        // The account is used as both parties. content is now the output of the confidential step,
        // not necessarily the caller's original bytes. The signer list must be non-empty for the
        // next line.
        DepositDataRequest depositDataRequest = new DepositDataRequest(account, account, content, BigInteger.valueOf(0L));
        if (AlgoIdEnum.SIGNER_SM2_LOCAL_V1 == signerBases.get(0).getAlgo()) {
            depositDataRequest.setHashTypeEnum(HashTypeEnum.SM3);
        }

        MytfSdkAdaptUtil.setTxGas(depositDataRequest, gas);

        // A null or empty traceId adds nothing. Otherwise the extension list is created and
        // attached if absent, or appended to if present, before signing. The ID is encoded with
        // the platform default charset.
        if (!StringUtils.isEmpty(traceId)) {
            List<Extension> extensions = depositDataRequest.getTransaction().getExtensions();
            if (extensions == null) {
                extensions = new ArrayList<Extension>();
                depositDataRequest.getTransaction().setExtensions(extensions);
            }
            extensions.add(new Extension(EXTENSION_TRACE, traceId.getBytes()));
        }

        completeRequest(depositDataRequest, groupId);

        Transaction transaction = depositDataRequest.getTransaction();
        transaction.calcSignature(signerBases);
        //构建存证报文
        DepositWithSignature depositWithSignature = new DepositWithSignature();
        depositWithSignature.setDepositRaw(depositDataRequest.toRlp());
        depositWithSignature.setHash(transaction.getHash().hexStrValue());
        depositWithSignature.setTimestamp(transaction.getTimestamp());

        ClientParam clientCallContractParam = new ClientParam();
        clientCallContractParam.setHash(transaction.getHash().hexStrValue());
        clientCallContractParam.setSignData(JSON.toJSONString(depositWithSignature));

        return clientCallContractParam;

    }

    public ClientParam createDepositTransaction(Identity account, byte[] content, Long gas, List<SignerBase> signerBases) throws Exception {
        // Forwards with no trace ID, which then adds an empty group ID.
        return createDepositTransaction(account, content, gas, signerBases, null);
    }

    /**
     * 构造存证请求
     *
     * @param groupId 分组ID
     * @param account 存证的目标账户
     * @param content 存证的明文内容
     * @param gas     交易执行gas燃料
     * @return ClientParam
     */
    public ClientParam createDepositTransaction(final String groupId, final Identity account, final byte[] content, final Long gas, final List<SignerBase> signerBases) throws Exception {

        // groupId comes first in this overload's arguments. It forwards with no trace ID.
        return createDepositTransaction(account, content, gas, signerBases, null, groupId);

    }

    /**
     * 解析存证为String
     *
     * @param clientParam clientParam
     * @return String
     */
    public static String parseDepositString(final ClientParam clientParam) {
        byte[] depositContent = parseDepositContent(clientParam);
        // Decodes the recovered data bytes as UTF-8.
        return new String(depositContent, Charset.forName("utf-8"));
    }

    /**
     * 解析存证为二进制流
     *
     * @param clientParam clientParam
     * @return byte[]
     */
    public static byte[] parseDepositContent(final ClientParam clientParam) {

        // Reverses the builder's output: the signData JSON goes back to the payload, then the raw
        // RLP is decoded, and its first element is the request list.
        DepositWithSignature depositWithSignature = JSON.parseObject(clientParam.getSignData(), DepositWithSignature.class);
        RlpList rlpList = Rlp.decode2(depositWithSignature.getDepositRaw());
        RlpList reqRlpList = (RlpList) rlpList.get(0);
        RlpList txRlpList;
        // The transaction sits at index 2 when the request list has more than two items and at
        // index 1 otherwise. For example, a three-item list uses index 2 and a two-item list uses
        // index 1.
        if (reqRlpList.size() > 2) {
            txRlpList = (RlpList) reqRlpList.get(2);
        } else {
            txRlpList = (RlpList) reqRlpList.get(1);
        }
        Transaction transaction = new Transaction();
        transaction.fromRlp(txRlpList);
        // Returns the data as stored in the transaction, which is the content after the builder's
        // confidential step. Nothing is decrypted here.
        byte[] depositContent = transaction.getData();

        return depositContent;
    }

}
