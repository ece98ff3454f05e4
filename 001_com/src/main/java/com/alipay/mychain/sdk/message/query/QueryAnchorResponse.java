/*
 * Response carrying the raw anchor data bytes returned for an anchor query. The RLP form is [base
 * response, anchor bytes]. The JSON form stores the same bytes as a hex string under
 * "anchor_data", turned back into bytes with Hex.decode on read.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

import org.bouncycastle.util.encoders.Hex;

public class QueryAnchorResponse extends Response {
    private byte[] anchorData;

    public QueryAnchorResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_ANCHOR_DATA);
    }

    public byte[] getAnchorData() {
        return anchorData;
    }

    public void setAnchorData(byte[] anchorData) {
        this.anchorData = anchorData;
    }

    @Override
    public byte[] toRlp() {
        byte[] anchorDataBytes = Rlp.encodeElement(this.anchorData);
        return Rlp.encodeList(super.toRlp(), anchorDataBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Stored as-is from the decoded element, with no length or format check.
        this.anchorData = rlpList.get(1).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        new JSONObject();
        // Hex encoding carries the bytes intact through JSON; for example bytes 0x0A 0xFF become
        // "0aff".
        jsonObject.put("anchor_data", Hex.toHexString(anchorData));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.anchorData = Hex.decode(jsonObject.getString("anchor_data"));
    }
}
