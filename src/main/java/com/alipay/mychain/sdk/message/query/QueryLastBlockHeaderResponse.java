/*
 * Returns the latest block header, placed after the base response fields as RLP item 1 and as a
 * "header" JSON object. Both decode paths build a new BlockHeader and let it parse its own
 * section, so this class never touches header fields itself.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryLastBlockHeaderResponse extends Response {
    private BlockHeader header;

    public QueryLastBlockHeaderResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK_HEADER);
    }

    public QueryLastBlockHeaderResponse(BlockHeader header) {
        super(MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK_HEADER);
        this.header = header;
    }

    public BlockHeader getHeader() {
        return header;
    }

    public void setHeader(BlockHeader header) {
        this.header = header;
    }

    @Override
    public byte[] toRlp() {
        // The header must be non-null here, as in toJson, or the call throws NullPointerException.
        byte[] rlpheader = this.header.toRlp();
        return Rlp.encodeList(
                super.toRlp(),
                rlpheader
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        // Item 0 is cast to a list for the base response; a message whose first item is a plain
        // element fails with ClassCastException.
        super.fromRlp((RlpList) rlpList.get(0));
        this.header = new BlockHeader();
        this.header.fromRlp((RlpList) rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        JSONObject json = new JSONObject();
        this.header.toJson(json);
        o.put("header", json);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.header = new BlockHeader();
        this.header.fromJson(o.getJSONObject("header"));
    }
}
