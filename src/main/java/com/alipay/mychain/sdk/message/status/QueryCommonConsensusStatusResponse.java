/*
 * Returns consensus status whose payload is kept as raw RLP bytes tagged by a ConsensusInfoEnum
 * type, and turns those bytes into a typed ConsensusInfo on demand. The RLP list has three items:
 * the base Response list, the type code as an int, and the payload bytes. JSON stores the numeric
 * code under "type" and the payload in hex under "info". getConsensusInfo decodes the payload only
 * when it is called, choosing PbftInfo or HoneybadgerInfo by the type code.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.ConsensusInfo;
import com.alipay.mychain.sdk.domain.status.ConsensusInfoEnum;
import com.alipay.mychain.sdk.domain.status.HoneybadgerInfo;
import com.alipay.mychain.sdk.domain.status.PbftInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * 共识信息（pbft、honeybadger）响应消息体
 *
 */
public class QueryCommonConsensusStatusResponse extends Response {
	
	/**
	 * Defaults to PBFT, so a response built with the no-argument constructor is read as PBFT
	 * unless decoding sets another type.
	 */
	private ConsensusInfoEnum type = ConsensusInfoEnum.CONSENSUS_INFO_TYPE_PBFT;
	private byte[] info;
	
	public QueryCommonConsensusStatusResponse() {
		super(MessageType.MSG_TYPE_STATUS_RESP_COMMON_CONSENSUS);
	}

	public QueryCommonConsensusStatusResponse(ConsensusInfoEnum type, byte[] info) {
		super(MessageType.MSG_TYPE_STATUS_RESP_COMMON_CONSENSUS);
		this.type = type;
		this.info = info;
	}

	public ConsensusInfoEnum getType() {
		return type;
	}

	public byte[] getInfo() {
		return info;
	}
	
	public ConsensusInfo getConsensusInfo() {
		if (this.info == null) {
			return null;
		}
		// info must itself be an RLP encoding whose first item is a list, because it is decoded
		// and cast before the type is checked.
		RlpList rlpList = (RlpList)Rlp.decode2(this.info).get(0);
		// Compares numeric codes rather than enum instances. For example, a type of
		// CONSENSUS_INFO_TYPE_HONEYBADGER skips this branch and is decoded by the next one.
		if (ConsensusInfoEnum.CONSENSUS_INFO_TYPE_PBFT.getCode() == this.type.getCode()) {
			PbftInfo pbftInfo = new PbftInfo();
			pbftInfo.fromRlp(rlpList);
			return pbftInfo;
		}
		if (ConsensusInfoEnum.CONSENSUS_INFO_TYPE_HONEYBADGER.getCode() == this.type.getCode()) {
			HoneybadgerInfo honeybadgerInfo = new HoneybadgerInfo();
			honeybadgerInfo.fromRlp(rlpList);
        	return honeybadgerInfo;
		}
		// Any other type code returns null, the same result as a missing payload.
		return null;
	}

	@Override
    public byte[] toRlp() {
		byte[] type = Rlp.encodeInt(this.type.getCode());
		byte[] info = Rlp.encodeElement(this.info);
    	return Rlp.encodeList(super.toRlp(), type, info);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
    	super.fromRlp((RlpList)rlpList.get(0));
    	// The code is read as an int from the element's bytes and mapped back through forNumber,
    	// which decides what an unknown code becomes.
    	this.type = ConsensusInfoEnum.forNumber(ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()));
    	// Keeps the payload undecoded; it is only parsed later, by getConsensusInfo.
    	this.info = rlpList.get(2).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("type", this.type.getCode());
        jsonObject.put("info", ByteUtils.toHexString(this.info));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.type = ConsensusInfoEnum.forNumber(jsonObject.getInteger("type"));
        this.info = ByteUtils.hexStringToBytes(jsonObject.getString("info"));
    }
}
