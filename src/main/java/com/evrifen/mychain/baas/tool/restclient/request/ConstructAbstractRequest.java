package com.evrifen.mychain.baas.tool.restclient.request;

import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.RandomUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Shared last step for every signed request built in this package; subclasses call it before
 * signing.
 */
public class ConstructAbstractRequest {

    /**
     * Complete the tx request: set group id (if given) and tx time nonce, then complete it
     *
     * @param request {@link AbstractTransactionRequest}
     * @param groupId group id, ignored when empty
     */
    protected void completeRequest(AbstractTransactionRequest request, String groupId) {
        if (StringUtils.isNotEmpty(groupId)) {
            request.setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(groupId));
        }
        // The nonce is seeded from the current time plus the transaction hash code, so two
        // identical transactions built in the same millisecond still get different nonces.
        long ts = System.currentTimeMillis();
        request.setTxTimeNonce(ts, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(
            RandomUtil.randomize(ts + request.getTransaction().hashCode())
                .longValue()), false);
        // Completion must come after the group id and nonce are set, since it fixes the fields
        // that the hash and signature are computed over.
        request.complete();
    }
}
