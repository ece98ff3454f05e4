/*
 * Returns the outcome of replaying one transaction: the resulting TransactionInfo and a map from
 * Identity to StateObjectCallInfo recording the contract calls made during the replay. RLP puts
 * the base Response list first, then the transaction info list, then one flat list in which each
 * map entry takes two elements, the key bytes and then the call info. JSON stores the transaction
 * info under tx_info and the map as a call_infos array of objects that carry key and value.
 * Decoding builds a new HashMap each time, so the order of entries on the wire is not kept.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.detect.StateObjectCallInfo;
import com.alipay.mychain.sdk.domain.transaction.TransactionInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplayTransactionResponse extends Response {
    private TransactionInfo txInfo; // 模拟执行后的交易信息
    //记录模拟执行过程中的合约调用栈
    private Map<Identity, StateObjectCallInfo> callInfos;

    public ReplayTransactionResponse() {
        super(MessageType.MSG_TYPE_DETECT_RESP_REPLAY_TRANSACTION);
    }

    public ReplayTransactionResponse(TransactionInfo txInfo, Map<Identity, StateObjectCallInfo> callInfos) {
        super(MessageType.MSG_TYPE_DETECT_RESP_REPLAY_TRANSACTION);
        this.txInfo = txInfo;
        this.callInfos = callInfos;
    }

    public TransactionInfo getTxInfo() {
        return txInfo;
    }

    public void setTxInfo(TransactionInfo txInfo) {
        this.txInfo = txInfo;
    }

    public Map<Identity, StateObjectCallInfo> getCallInfos() {
        return callInfos;
    }

    public void setCallInfos(Map<Identity, StateObjectCallInfo> callInfos) {
        this.callInfos = callInfos;
    }

    @Override
    public byte[] toRlp() {
        // txInfo and callInfos must both be set. Keys and values are written interleaved in one
        // list, in the map's iteration order, rather than as nested pairs.
        byte[] bytes = txInfo.toRlp();
        List<byte[]> listData = new ArrayList<>();
        for(Map.Entry<Identity, StateObjectCallInfo> entry : callInfos.entrySet()) {
            listData.add(Rlp.encodeElement(entry.getKey().getValue()));
            listData.add(entry.getValue().toRlp());
        }

        return Rlp.encodeList(super.toRlp(), bytes, Rlp.encodeList(listData));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        TransactionInfo transactionInfo = new TransactionInfo();
        transactionInfo.fromRlp((RlpList) list.get(1));
        txInfo = transactionInfo;
        callInfos = new HashMap<>();
        RlpList data = (RlpList) list.get(2);
        // Pairs are read by position: entry i has its key at 2i and its value at 2i+1. So 6
        // elements give 3 entries, and an odd trailing element is ignored.
        int length = data.size()/2;
        for (int i = 0; i < length; i++) {
            StateObjectCallInfo stateObjectCallInfo = new StateObjectCallInfo();
            stateObjectCallInfo.fromRlp((RlpList) data.get(i*2 + 1));
            // The key element is raw bytes, not a list, unlike the value at the odd index.
            Identity identity = new Identity(data.get(i*2).getRlpData());
            callInfos.put(identity, stateObjectCallInfo);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject txInfoObject = new JSONObject();
        txInfo.toJson(txInfoObject);
        jsonObject.put("tx_info", txInfoObject);

        Identity key;
        JSONArray callInfosArray = new JSONArray();
        // A null map writes an empty call_infos array rather than leaving the key out.
        if(callInfos != null) {
            for(Map.Entry<Identity, StateObjectCallInfo> entry : callInfos.entrySet()) {
                StateObjectCallInfo callInfo = entry.getValue();
                JSONObject callInfoObject = new JSONObject();
                callInfo.toJson(callInfoObject);
                key = entry.getKey();
                // Each array object holds the call info's own fields from toJson, plus key as hex
                // and value holding the call info, which fromJson reads back.
                callInfoObject.put("key", ByteUtils.toHexString(key.getValue()));
                callInfoObject.put("value", callInfo);
                callInfosArray.add(callInfoObject);
            }
        }
        jsonObject.put("call_infos", callInfosArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        txInfo = new TransactionInfo();
        txInfo.fromJson(jsonObject.getJSONObject("tx_info"));
        callInfos = new HashMap<>();
        JSONArray callInfosArray = jsonObject.getJSONArray("call_infos");
        if(callInfosArray != null) {
            for(Object info : callInfosArray) {
                StateObjectCallInfo stateObjectCallInfo = new StateObjectCallInfo();
                // Only the key and value fields of each object are used to rebuild an entry. A
                // missing call_infos array leaves an empty map.
                stateObjectCallInfo.fromJson(((JSONObject) info).getJSONObject("value"));
                callInfos.put(new Identity(((JSONObject) info).getString("key")),stateObjectCallInfo);
            }
        }

    }
}
