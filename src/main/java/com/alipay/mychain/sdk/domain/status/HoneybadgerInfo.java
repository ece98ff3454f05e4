/*
 * Holds a node's HoneyBadger consensus status on top of the shared ConsensusInfo part and converts
 * it to and from RLP and JSON. In both forms the parent's data comes first. In RLP the parent's
 * part is element 0, followed by six scalar fields. In JSON the parent's keys and these fields
 * share one flat object. The decoders must read the same positions and keys that the encoders
 * write.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * HoneyBadger consensus status of a node.
 */
public class HoneybadgerInfo extends ConsensusInfo {

    private long n;

    private long f;

    /**
     * Starts as a default Hash, so an instance that was never decoded still encodes without
     * meeting a null.
     */
    private Hash myId = new Hash();

    /**
     * Epoch the node is working on.
     */
    private long currentEpoch;

    /**
     * Last epoch whose block was committed.
     */
    private long lastCommittedEpoch;

    /**
     * Transactions each node proposes per epoch.
     */
    private long batchSize;

    public HoneybadgerInfo() {
        super(ConsensusInfoEnum.CONSENSUS_INFO_TYPE_HONEYBADGER);
    }

    /**
     * The parent's encoding goes first as its own nested list, as in PbftInfo.
     */
    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeLong(n), Rlp.encodeLong(f), Rlp.encodeElement(myId.getValue()),
            Rlp.encodeLong(currentEpoch), Rlp.encodeLong(lastCommittedEpoch), Rlp.encodeLong(batchSize));
    }

    @Override
    public void fromRlp(RlpList list) {
        // Element 0 is the parent's nested list, so it is cast and handed to the parent. The own
        // fields follow at indexes 1 to 6, in toRlp's order.
        super.fromRlp((RlpList) list.get(0));
        this.n = ByteUtils.byteArrayToLong(list.get(1).getRlpData());
        this.f = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        this.myId = new Hash(list.get(3).getRlpData());
        this.currentEpoch = ByteUtils.byteArrayToLong(list.get(4).getRlpData());
        this.lastCommittedEpoch = ByteUtils.byteArrayToLong(list.get(5).getRlpData());
        this.batchSize = ByteUtils.byteArrayToLong(list.get(6).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // The parent writes its keys into the same object first, so a key shared with the parent
        // would be overwritten by the puts below.
        super.toJson(jsonObject);
        jsonObject.put("n", n);
        jsonObject.put("f", f);
        jsonObject.put("my_id", myId.hexStrValue());
        jsonObject.put("current_epoch", currentEpoch);
        jsonObject.put("last_committed_epoch", lastCommittedEpoch);
        jsonObject.put("batch_size", batchSize);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // getLongValue reads a missing key as 0, so an absent field decodes as zero instead of
        // failing.
        this.n = jsonObject.getLongValue("n");
        this.f = jsonObject.getLongValue("f");
        this.myId = new Hash(jsonObject.getString("my_id"));
        this.currentEpoch = jsonObject.getLongValue("current_epoch");
        this.lastCommittedEpoch = jsonObject.getLongValue("last_committed_epoch");
        this.batchSize = jsonObject.getLongValue("batch_size");
    }
}
