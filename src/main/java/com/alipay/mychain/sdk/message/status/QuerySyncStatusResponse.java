/*
 * Wraps a SyncStatus as the response to the sync status request type. It is encoded to RLP as base
 * response fields followed by the status list, and to JSON under "sync_status". Each decode
 * creates a new SyncStatus. The no-argument constructor leaves it null until it is set.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.SyncStatus;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QuerySyncStatusResponse extends Response {

    /**
     * Must be non-null before toRlp or toJson, since both call into it directly.
     */
    private SyncStatus status;

    public QuerySyncStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_SYNC);
    }

    public QuerySyncStatusResponse(SyncStatus status) {
        super(MessageType.MSG_TYPE_STATUS_RESP_SYNC);
        this.status = status;
    }

    public SyncStatus getStatus() {
        return status;
    }

    public void setStatus(SyncStatus status) {
        this.status = status;
    }

    @Override
    public byte[] toRlp() {

        byte[] status_data = this.status.toRlp();

        return Rlp.encodeList(super.toRlp(), status_data);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Positions 0 and 1 match toRlp's order, and the status must arrive as a nested list.
        super.fromRlp((RlpList) list.get(0));
        this.status = new SyncStatus();
        this.status.fromRlp((RlpList) list.get(1));

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);

        JSONObject object = new JSONObject();
        status.toJson(object);

        // fromJson reads the status back from this same key.
        jsonObject.put("sync_status", object);

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.status = new SyncStatus();
        status.fromJson(jsonObject.getJSONObject("sync_status"));
    }
}
