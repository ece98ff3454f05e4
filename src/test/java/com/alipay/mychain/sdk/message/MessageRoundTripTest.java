/*
 * Takes the related-transaction deposit flag request and response through RLP and JSON and checks
 * each decoded copy field by field. Each copy is decoded into an instance made by the no-argument
 * constructor, which must pick up its message type from the data. Two further tests cover decoding
 * when the group id is missing or a type or error number has no constant. They also check that
 * every MessageType and ErrorCode has a distinct number that maps back to it.
 */
package com.alipay.mychain.sdk.message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionDepositFlagRequest;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionDepositFlagResponse;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MessageRoundTripTest {

    /**
     * Hex of a 20-byte group id; copies are checked by turning their group id bytes back into hex,
     * so this must match toHexString's output form.
     */
    private static final String GROUP = "00112233445566778899aabbccddeeff01020304";
    /**
     * A 32-byte hash in hex, compared against hexStrValue of each decoded request.
     */
    private static final String TX_HASH = "a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718293a4b5c6d7e8f90";

    /**
     * decode2 wraps its input in a top-level list; the message's own list is its first item.
     */
    private static RlpList decode(byte[] rlp) {
        return (RlpList) Rlp.decode2(rlp).get(0);
    }

    @Test
    void requestAndResponseSurviveRlpAndJson() {
        QueryRelatedTransactionDepositFlagRequest req = new QueryRelatedTransactionDepositFlagRequest(new Hash(TX_HASH));
        req.setSequenceId(4242L);
        req.setGroupId(Fixed20ByteArray.valueOf(GROUP));

        QueryRelatedTransactionDepositFlagRequest reqRlp = new QueryRelatedTransactionDepositFlagRequest();
        reqRlp.fromRlp(decode(req.toRlp()));
        JSONObject reqJson = new JSONObject();
        req.toJson(reqJson);
        QueryRelatedTransactionDepositFlagRequest reqFromJson = new QueryRelatedTransactionDepositFlagRequest();
        reqFromJson.fromJson(JSONObject.parseObject(reqJson.toJSONString()));
        // Both copies, one from RLP and one from JSON, must agree with the sent request on type,
        // sequence id, group, hash and validity.
        for (QueryRelatedTransactionDepositFlagRequest copy : new QueryRelatedTransactionDepositFlagRequest[] {reqRlp, reqFromJson}) {
            assertSame(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_DEPOSIT_FLAG, copy.getMessageType());
            assertEquals(4242L, copy.getSequenceId());
            assertTrue(copy.isSetGroupId());
            assertEquals(GROUP, ByteUtils.toHexString(copy.getGroupId().getData()));
            assertEquals(TX_HASH, copy.getTxHash().hexStrValue());
            assertTrue(copy.isValid());
        }

        // The response copies the request's sequence id and group and carries a non-success error
        // code, so isSuccess must come back false.
        QueryRelatedTransactionDepositFlagResponse resp = new QueryRelatedTransactionDepositFlagResponse(7L);
        resp.setSequenceId(req.getSequenceId());
        resp.setGroupId(req.getGroupId());
        resp.setErrorCode(ErrorCode.SERVICE_QUERY_NO_RESULT);

        QueryRelatedTransactionDepositFlagResponse respRlp = new QueryRelatedTransactionDepositFlagResponse();
        respRlp.fromRlp(decode(resp.toRlp()));
        JSONObject respJson = new JSONObject();
        resp.toJson(respJson);
        QueryRelatedTransactionDepositFlagResponse respFromJson = new QueryRelatedTransactionDepositFlagResponse();
        respFromJson.fromJson(JSONObject.parseObject(respJson.toJSONString()));
        for (QueryRelatedTransactionDepositFlagResponse copy : new QueryRelatedTransactionDepositFlagResponse[] {respRlp, respFromJson}) {
            assertSame(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_DEPOSIT_FLAG, copy.getMessageType());
            assertEquals(4242L, copy.getSequenceId());
            assertSame(ErrorCode.SERVICE_QUERY_NO_RESULT, copy.getErrorCode());
            assertFalse(copy.isSuccess());
            assertEquals(GROUP, ByteUtils.toHexString(copy.getGroupId().getData()));
            assertEquals(7L, copy.getDepositFlag());
        }
    }

    @Test
    void missingGroupIdAndUnknownCodesDecodeToDefaults() {
        QueryRelatedTransactionDepositFlagRequest req = new QueryRelatedTransactionDepositFlagRequest(new Hash(TX_HASH));
        // Without setGroupId the flag is false. The decoded copy also reports false, yet
        // getGroupId returns Fixed20ByteArray.defaultValue() rather than null.
        assertFalse(req.isSetGroupId());
        QueryRelatedTransactionDepositFlagRequest copy = new QueryRelatedTransactionDepositFlagRequest();
        copy.fromRlp(decode(req.toRlp()));
        assertFalse(copy.isSetGroupId());
        assertEquals(ByteUtils.toHexString(Fixed20ByteArray.defaultValue().getData()),
            ByteUtils.toHexString(copy.getGroupId().getData()));

        // A type code no constant has decodes as MSG_TYPE_INVALID, which makes the message invalid.
        req.setMessageType(MessageType.MSG_TYPE_INVALID);
        // The same copy is decoded a second time, so fromRlp must overwrite the message type read
        // on the first pass.
        copy.fromRlp(decode(req.toRlp()));
        assertSame(MessageType.MSG_TYPE_INVALID, copy.getMessageType());
        assertFalse(copy.isValid());
        // valueOf on a number with no constant yields MSG_TYPE_INVALID rather than null or an
        // exception.
        assertSame(MessageType.MSG_TYPE_INVALID, MessageType.valueOf(987654));

        // An error number the SDK does not know reads back as OTHERS.
        JSONObject json = new JSONObject();
        new QueryRelatedTransactionDepositFlagResponse(1L).toJson(json);
        // Overwrites the error code under the key error_code in the encoded JSON before decoding
        // it.
        json.put("error_code", 987654);
        QueryRelatedTransactionDepositFlagResponse resp = new QueryRelatedTransactionDepositFlagResponse();
        resp.fromJson(json);
        assertSame(ErrorCode.OTHERS, resp.getErrorCode());
        assertSame(ErrorCode.OTHERS, ErrorCode.forNumber(987654));
    }

    @Test
    void everyTypeAndErrorCodeHasItsOwnNumber() {
        Set<Integer> typeCodes = new HashSet<Integer>();
        for (MessageType type : MessageType.values()) {
            assertSame(type, MessageType.valueOf(type.getValue()));
            assertTrue(typeCodes.add(type.getValue()), type.name());
        }
        Set<Integer> errorCodes = new HashSet<Integer>();
        for (ErrorCode code : ErrorCode.values()) {
            // valueOf and forNumber must both map every known code back to its own constant.
            assertSame(code, ErrorCode.valueOf(code.getErrorCode()));
            assertSame(code, ErrorCode.forNumber(code.getErrorCode()));
            assertTrue(errorCodes.add(code.getErrorCode()), code.name());
        }
        assertEquals(0, ErrorCode.SUCCESS.getErrorCode());
    }
}
