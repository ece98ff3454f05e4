/*
 * Returns PBFT consensus details as a PbftInfo and converts them to and from RLP and JSON. The RLP
 * list holds the base Response list and then the PbftInfo's own list, and JSON nests the PbftInfo
 * object under "info". Decoding builds a new PbftInfo and lets it read its part.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.PbftInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * 共识信息响应消息体
 *
 */
public class QueryConsensusStatusResponse extends Response {
	
	private PbftInfo pbftInfo;
	
	public QueryConsensusStatusResponse() {
		// Leaves pbftInfo null, so setPbftInfo must be called before toRlp or toJson, which both
		// dereference it.
		super(MessageType.MSG_TYPE_STATUS_RESP_PBFT);
	}

	public QueryConsensusStatusResponse(PbftInfo pbftInfo) {
		super(MessageType.MSG_TYPE_STATUS_RESP_PBFT);
		this.pbftInfo = pbftInfo;
	}

	public PbftInfo getPbftInfo() {
		return pbftInfo;
	}

	public void setPbftInfo(PbftInfo pbftInfo) {
		this.pbftInfo = pbftInfo;
	}

	@Override
    public byte[] toRlp() {
    	byte[] pbft_info = pbftInfo.toRlp();
    	return Rlp.encodeList(super.toRlp(), pbft_info);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.pbftInfo = new PbftInfo();
        this.pbftInfo.fromRlp((RlpList)rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.pbftInfo.toJson(object);
        jsonObject.put("info", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.pbftInfo = new PbftInfo();
        this.pbftInfo.fromJson(jsonObject.getJSONObject("info"));
    }
}
