/*
 * Asks to cancel event listeners, given as a list of big-integer ids. The ids follow the base
 * request fields: as a nested RLP list in binary form, and under filter_ids in JSON. isValid needs
 * at least one id.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件取消监控
 */
public class CancelEventRequest extends Request {

    private List<BigInteger> ids;

    public CancelEventRequest(List<BigInteger> ids) {
        super(MessageType.MSG_TYPE_EVENT_REQ_CANCEL);
        this.ids = ids;
    }

    public CancelEventRequest() {
        super(MessageType.MSG_TYPE_EVENT_REQ_CANCEL);
    }

    @Override
    public boolean isValid() {
        // Both a null list and an empty list are rejected.
        return super.isValid()
                && ids != null
                && ids.size() > 0;
    }


    public List<BigInteger> getIds() {
        return ids;
    }

    public void setIds(List<BigInteger> ids) {
        this.ids = ids;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<byte[]>();
        // ids must be non-null here, as the loop iterates it without a check.
        for (BigInteger id : this.ids) {
            byte[] msgIdBuf = Rlp.encodeBigInteger(id);
            data.add(msgIdBuf);
        }
        // Layout is [base fields, [id...]], matching positions 0 and 1 in fromRlp.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlp) {
        super.fromRlp((RlpList) rlp.get(0));
        this.ids = new ArrayList<>();
        RlpList data = (RlpList) rlp.get(1);
        for (RlpElement element : data) {
            // Each element's raw bytes become a BigInteger again, undoing encodeBigInteger.
            this.ids.add(ByteUtils.byteArrayToBigInteger(element.getRlpData()));
        }
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        JSONArray jsonArray = new JSONArray();
        if (this.ids != null) {
            for (BigInteger item : this.ids) {
                jsonArray.add(item);
            }
        }
        json.put("filter_ids", jsonArray);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // A missing filter_ids key leaves an empty list, which isValid then rejects.
        this.ids = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("filter_ids");
        if (jsonArray != null) {
            for (Object val : jsonArray) {
                // castToBigInteger converts whichever value type the JSON parser produced for each
                // item.
                this.ids.add(TypeUtils.castToBigInteger(val));
            }
        }
    }
}
