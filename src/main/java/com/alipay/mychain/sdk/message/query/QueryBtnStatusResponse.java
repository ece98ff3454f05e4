/*
 * Holds BTN status data as opaque bytes, carried as one element after the base response in RLP and
 * as hex text under status_data in JSON. Nothing here parses the data.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * The node's BTN status data for the kinds asked for, as the node encodes it. The layout is [base
 * response, status data].
 */
public class QueryBtnStatusResponse extends Response {
    /**
     * Empty until decoded, so a response that is built and encoded without decoding sends an empty
     * element.
     */
    private byte[] statusData = new byte[0];

    public QueryBtnStatusResponse() {
        super(MessageType.MSG_TYPE_BTN_RESP_STATUS_DATA);
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(statusData));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The decoded bytes replace the whole field.
        this.statusData = rlpList.get(1).getRlpData();
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("status_data", ByteUtils.toHexString(statusData));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.statusData = ByteUtils.hexStringToBytes(o.getString("status_data"));
    }
}
