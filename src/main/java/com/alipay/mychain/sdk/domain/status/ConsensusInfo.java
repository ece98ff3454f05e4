/*
 * Wraps one ConsensusInfoEnum, PBFT unless set otherwise, and serializes only its integer code, as
 * a one-item RLP list and under the JSON key type.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class ConsensusInfo extends MychainObject {
    private ConsensusInfoEnum consensusInfoEnum = ConsensusInfoEnum.CONSENSUS_INFO_TYPE_PBFT;

    public ConsensusInfo(){}

    public ConsensusInfo(ConsensusInfoEnum consensusInfoEnum) {
		this.consensusInfoEnum = consensusInfoEnum;
	}

    public ConsensusInfoEnum getConsensusInfoEnum() {
        return consensusInfoEnum;
    }

    public void setConsensusInfoEnum(ConsensusInfoEnum consensusInfoEnum) {
        this.consensusInfoEnum = consensusInfoEnum;
    }

    @Override public byte[] toRlp() {
        byte[] consensusInfoEnumBytes = Rlp.encodeInt(consensusInfoEnum.getCode());
        return Rlp.encodeList(consensusInfoEnumBytes);
    }

    /**
     * Maps the code back through getConsensusInfoEnumByCode. A code with no constant, such as 7,
     * sets the field to null.
     */
    @Override public void fromRlp(RlpList list) {
        consensusInfoEnum = ConsensusInfoEnum.getConsensusInfoEnumByCode(
            ByteUtils.byteArrayToInt(list.get(0).getRlpData()));
    }

    @Override public void toJson(JSONObject jsonObject) {
        jsonObject.put("type", consensusInfoEnum.getCode());
    }

    /**
     * A missing type key reads as 0 through getIntValue, which maps to CONSENSUS_INFO_TYPE_PBFT.
     */
    @Override public void fromJson(JSONObject jsonObject) {
        consensusInfoEnum = ConsensusInfoEnum.getConsensusInfoEnumByCode(
            jsonObject.getIntValue("type"));
    }


}
