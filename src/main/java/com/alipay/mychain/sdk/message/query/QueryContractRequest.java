/*
 * Asks a node for a contract identified by an Identity. The id follows the base request fields as
 * a raw RLP byte element. In JSON it is a hex string under "id", which fromJson hands back to
 * Identity's string constructor.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryContractRequest extends Request {
    private Identity id;

    public QueryContractRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT);
    }

    public QueryContractRequest(Identity id) {
        super(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT);
        this.id = id;
    }

    public Identity getId() {
        return id;
    }

    public void setId(Identity id) {
        this.id = id;
    }

    @Override
    public boolean isValid() {
        // Rejects a missing id and one whose hex form matches Identity.ZERO's, ignoring letter
        // case, so "AB" and "ab" count as equal.
        return super.isValid() && id != null && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        byte[] id = Rlp.encodeElement(this.id.getValue());
        return Rlp.encodeList(
                super.toRlp(),
                id
        );
    }


    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Wraps the element's raw bytes directly; no length check happens here.
        this.id = new Identity(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("id", ByteUtils.toHexString(this.id.getValue()));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.id = new Identity(o.getString("id"));
    }
}
