/*
 * Builds signed deposit transactions and reads the stored content back out of their sign data.
 * Every create overload ends in the six-argument form. That form makes a DepositDataRequest with
 * the account on both sides and a zero value, sets gas, can attach a trace id as an extension,
 * completes the request and signs it. The static parse methods reverse the packing: they read the
 * JSON, RLP-decode the raw request, locate the transaction list and return the transaction's data.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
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

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 构造存证交易的签名信息，以及从签名信息中解析存证内容
 */
public class ConstructDepositRequest extends ConstructAbstractRequest {

    // 通过扩展域给交易添加trace id
    private static final int EXTENSION_TRACE = 0x22b8;

    /**
     * 构造签名信息
     *
     * @return clientParam
     */
    public ClientParam createDepositTransaction(Identity account, byte[] content, Long gas,
                                                     List<SignerBase> signerBases, String traceId)
        throws Exception {
        // Delegates with an empty group id, which completeRequest treats as no group.
        return createDepositTransaction(account, content, gas, signerBases, traceId, "");
    }

    /**
     * 构造签名信息
     *
     * @return clientParam
     */
    public ClientParam createDepositTransaction(Identity account, byte[] content, Long gas,
                                                     List<SignerBase> signerBases, String traceId, String groupId)
        throws Exception {
        // The same Identity fills both account parameters of DepositDataRequest, and the value is
        // zero.
        DepositDataRequest request = new DepositDataRequest(account, account, content,
            BigInteger.valueOf(0L));
        MytfSdkAdaptUtil.setTxGas(request, gas);
        // A null or empty trace id adds no extension. Otherwise the id's bytes are appended under
        // EXTENSION_TRACE, encoded with the platform default charset because getBytes is called
        // without one.
        if (!StringUtils.isEmpty(traceId)) {
            List<Extension> extensions = request.getTransaction().getExtensions();
            // A missing extension list is created and attached to the transaction before the add,
            // so the new entry ends up on the transaction rather than on a detached list.
            if (extensions == null) {
                extensions = new ArrayList<>();
                request.getTransaction().setExtensions(extensions);
            }
            extensions.add(new Extension(EXTENSION_TRACE, traceId.getBytes()));
        }

        // Gas and the trace extension are set before completion and signing so the signature
        // covers them.
        completeRequest(request, groupId);

        Transaction transaction = request.getTransaction();
        transaction.calcSignature(signerBases);
        DepositWithSignature depositWithSignature = new DepositWithSignature();
        // parseDepositContent later decodes exactly this RLP field.
        depositWithSignature.setDepositRaw(request.toRlp());
        depositWithSignature.setHash(transaction.getHash().hexStrValue());
        depositWithSignature.setTimestamp(transaction.getTimestamp());
        ClientParam clientCallContractParam = new ClientParam();
        clientCallContractParam.setHash(transaction.getHash().hexStrValue());
        clientCallContractParam.setSignData(JSON.toJSONString(depositWithSignature));
        return clientCallContractParam;
    }

    /**
     * 构造签名信息
     *
     * @return clientParam
     */
    public ClientParam createDepositTransaction(Identity account, byte[] content, Long gas,
                                                     List<SignerBase> signerBases) throws Exception {
        // A null trace id skips the extension block, and the next overload passes an empty group
        // id, so neither a trace nor a group is set.
        return createDepositTransaction(account, content, gas, signerBases, null);
    }

    /**
     * 构造签名信息
     *
     * @return clientParam
     */
    public ClientParam createDepositTransaction(String groupId, Identity account, byte[] content, Long gas,
                                                     List<SignerBase> signerBases) throws Exception {
        // The group id comes first in this overload; the trace id is null, so only the group is
        // applied.
        return createDepositTransaction(account, content, gas, signerBases, null, groupId);
    }

    /**
     * 解析请求参数里的存证内容（string类型，utf-8）
     *
     * @param clientParam 请求参数
     * @return 存证内容
     */
    public static String parseDepositString(ClientParam clientParam) {
        byte[] depositContent = parseDepositContent(clientParam);
        // Decodes as UTF-8 whatever the platform charset is; byte sequences that are not valid
        // UTF-8 become replacement characters.
        return new String(depositContent, Charset.forName("utf-8"));
    }

    /**
     * 解析请求参数里的存证内容（byte[]类型）
     *
     * @param clientParam 请求参数
     * @return 存证内容
     */
    public static byte[] parseDepositContent(ClientParam clientParam) {
        DepositWithSignature depositWithSignature = JSON.parseObject(clientParam.getSignData(),
            DepositWithSignature.class);
        RlpList rlpList = Rlp.decode2(depositWithSignature.getDepositRaw());
        RlpList reqRlpList = (RlpList) rlpList.get(0);
        RlpList txRlpList;
        // The transaction list is at index 2 when the request list has more than two items and at
        // index 1 otherwise; for example, a three-item list uses index 2 and a two-item list uses
        // index 1.
        if (reqRlpList.size() > 2) {
            txRlpList = (RlpList) reqRlpList.get(2);
        } else {
            txRlpList = (RlpList) reqRlpList.get(1);
        }
        Transaction transaction = new Transaction();
        // Rebuilding the Transaction from its RLP list gives back the data field that
        // createDepositTransaction filled with content.
        transaction.fromRlp(txRlpList);
        byte[] depositContent = transaction.getData();
        return depositContent;
    }
}
