/*
 * Carries a list of NetStatus entries as a net-detect status response and converts it to and from
 * RLP and JSON on top of the base Response fields. In both formats the base fields come first: RLP
 * is a two-element list of the base encoding and a list of per-entry encodings, and JSON is the
 * base keys plus a net_status_vec array. Decoding replaces the list with a fresh one, so a reused
 * instance does not keep earlier entries.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.detect.NetStatus;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.List;

public class NetDetectStatusResponse extends Response {
    private List<NetStatus> netStatusVec;

    public NetDetectStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_NET_DETECT);
    }

    public NetDetectStatusResponse(List<NetStatus> netStatusVec) {
        super(MessageType.MSG_TYPE_STATUS_RESP_NET_DETECT);
        this.netStatusVec = netStatusVec;
    }

    public List<NetStatus> getNetStatusVec() {
        return netStatusVec;
    }

    public void setNetStatusVec(List<NetStatus> netStatusVec) {
        this.netStatusVec = netStatusVec;
    }

    @Override
    public byte[] toRlp() {
        // Each entry encodes itself, and the results are wrapped as one nested list so fromRlp
        // finds them all at index 1. This loop needs netStatusVec to be set; toJson does not.
        List<byte[]> netStatusVecList = new ArrayList<>();
        for (NetStatus item : netStatusVec) {
            netStatusVecList.add(item.toRlp());
        }
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(netStatusVecList));
    }

    @Override
    public void fromRlp(RlpList list) {
        // Index 0 is the base Response list and index 1 is the entry list, in the order toRlp
        // writes them; each element of the entry list must itself be a list.
        super.fromRlp((RlpList) list.get(0));
        netStatusVec = new ArrayList<>();
        RlpList data = (RlpList) list.get(1);
        for (RlpElement element : data) {
            NetStatus netStatus = new NetStatus();
            netStatus.fromRlp((RlpList) element);
            netStatusVec.add(netStatus);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray jsonArray = new JSONArray();
        JSONObject item;
        // A null list still writes an empty net_status_vec array.
        if (netStatusVec != null) {
            for (NetStatus netStatus : netStatusVec) {
                item = new JSONObject();
                netStatus.toJson(item);
                jsonArray.add(item);
            }
        }
        jsonObject.put("net_status_vec", jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        netStatusVec = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("net_status_vec");
        // A missing array leaves an empty, non-null list.
        if (jsonArray != null) {
            for (Object item : jsonArray) {
                NetStatus netStatus = new NetStatus();
                netStatus.fromJson((JSONObject) item);
                netStatusVec.add(netStatus);
            }
        }
    }
}
