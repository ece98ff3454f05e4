/*
 * Query request for anchor data, selecting either the latest state or a given block number,
 * layered on the base request fields. toRlp writes [base request, latest flag byte, block number]
 * and fromRlp reads those positions in the same order. The JSON form uses the keys "latest" and
 * "block_number".
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryAnchorRequest extends Request {
    /**
     * Defaults to latest with block number zero, so a freshly built request already passes the
     * number check in isValid.
     */
    private boolean latest = true ;
    private BigInteger blockNumber = BigInteger.ZERO;

    public QueryAnchorRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_ANCHOR_DATA);
    }

    public Boolean getLatest() {
        return latest;
    }

    public void setLatest(Boolean latest) {
        this.latest = latest;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    /**
     * Only the block number is checked here: null or negative fails. For example -1 is rejected
     * while 0 and 7 pass.
     */
    @Override
    public boolean isValid() {
        return super.isValid() &&
                this.blockNumber != null && this.blockNumber.compareTo(BigInteger.ZERO) >= 0 ;
    }


    @Override
    public byte[] toRlp() {
        // The flag travels as one byte, 1 for true and 0 for false; fromRlp treats any nonzero
        // decoded value as true.
        byte[] latestBytes = Rlp.encodeByte(this.latest ? (byte)1 : (byte)0 );
        byte[] blockNumberBytes = Rlp.encodeBigInteger(blockNumber);

        return Rlp.encodeList(super.toRlp(),latestBytes, blockNumberBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.latest = ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()) != 0;
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(2).getRlpData());

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("latest", this.latest);
        jsonObject.put("block_number", this.blockNumber);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockNumber = jsonObject.getBigInteger("block_number");
        // getBooleanValue yields false when the key is absent, so JSON without "latest" turns the
        // flag off even though the field default is true.
        this.latest = jsonObject.getBooleanValue("latest");
    }
}
