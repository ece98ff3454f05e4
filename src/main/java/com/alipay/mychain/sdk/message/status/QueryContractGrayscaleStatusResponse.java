/*
 * Holds one grayscale status and moves it through RLP and JSON as the enum's integer value.
 * GrayScaleStatus.valueOf turns that value back into the enum.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.GrayScaleStatus;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Grayscale upgrade state of the contract asked about. The layout is [base response, status code];
 * an unknown code reads as GRAYSCALE_UNKNOWN.
 */
public class QueryContractGrayscaleStatusResponse extends Response {
    /**
     * Starts as GRAYSCALE_UNKNOWN, so an instance that was never decoded still has a status to
     * encode.
     */
    private GrayScaleStatus status = GrayScaleStatus.GRAYSCALE_UNKNOWN;

    public QueryContractGrayscaleStatusResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT_GRAYSCALE_STATUS);
    }

    @Override
    public byte[] toRlp() {
        // Only the numeric value is sent, so both ends must map the same numbers to the same
        // statuses.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeInt(status.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.status = GrayScaleStatus.valueOf(ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()));
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("grayscale_status", status.getValue());
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        // getIntValue yields 0 for a missing key, and that 0 then goes through valueOf like any
        // other code.
        this.status = GrayScaleStatus.valueOf(o.getIntValue("grayscale_status"));
    }
}
