/*
 * Builds and parses the request asking a node for one block's transaction receipts, keyed by block
 * number. The number follows the base request fields in both forms: as the second item of an RLP
 * list whose first item is the base encoding, and as a "block_number" JSON field added to the base
 * object.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryBlockTxReceiptsRequest extends Request {
    /**
     * Defaults to zero, so a request built without a number passes the range check and asks for
     * block zero.
     */
    private BigInteger blockNumber = BigInteger.ZERO;

    public QueryBlockTxReceiptsRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH);
    }

    public QueryBlockTxReceiptsRequest(BigInteger blockNumber) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH);
        this.blockNumber = blockNumber;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    @Override
    public boolean isValid() {
        // Accepts zero and above; a null or negative number fails even when the base checks pass.
        return super.isValid() && blockNumber != null && blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        byte[] blockNumber = Rlp.encodeBigInteger(this.blockNumber);
        return Rlp.encodeList(
                super.toRlp(),
                blockNumber
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("block_number", blockNumber);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.blockNumber = o.getBigInteger("block_number");
    }
}
