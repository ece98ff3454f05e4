/*
 * Delivers event topic results pushed under a numeric id, encoding and decoding them as RLP or
 * JSON. Each direction lets the superclass process the shared message fields, then the id, then
 * iterates the results, which encode and decode themselves. The RLP form is a three-part list of
 * base message, id and nested result list, read back by position in fromRlp. The JSON form names
 * the id "filter_id" and the list "results".
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.event.EventTopicResult;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PushTopicsEvent extends Message {

	private BigInteger id;
	
	private List<EventTopicResult> results;

	public PushTopicsEvent(BigInteger id, List<EventTopicResult> results) {
		super(MessageType.MSG_TYPE_EVENT_PUSH_TOPICS);
		this.id = id;
		this.results = results;
	}
	
	public PushTopicsEvent() {
		super(MessageType.MSG_TYPE_EVENT_PUSH_TOPICS);
	}

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
	
	public List<EventTopicResult> getResults() {
		return results;
	}

	public void setResults(List<EventTopicResult> results) {
		this.results = results;
	}

	@Override
	public byte[] toRlp() {
		// results is iterated without a null check, so it must be assigned first; with zero
		// results the third element is an empty RLP list.
		byte[] rlpId = Rlp.encodeBigInteger(id);
		List<byte[]> rlpList = new ArrayList<>();
		for (EventTopicResult item : results) {
			rlpList.add(item.toRlp());
		}
		return Rlp.encodeList(super.toRlp(), rlpId, Rlp.encodeList(rlpList));
	}

	@Override
	public void fromRlp(RlpList rlp) {
		// Positions follow the encoder: 0 the base message list, 1 the raw id bytes turned into a
		// BigInteger, 2 the result list.
		super.fromRlp((RlpList) rlp.get(0));
		id = ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData());

		// Any results held before decoding are replaced, not merged.
		this.results = new ArrayList<>();
		for (RlpElement element : (RlpList) rlp.get(2)) {
			EventTopicResult item = new EventTopicResult();
			item.fromRlp((RlpList) element);
			this.results.add(item);
		}
	}
	
	@Override
	public void toJson(JSONObject object) {
		super.toJson(object);
		object.put("filter_id", id);
		
		JSONArray resultArr = new JSONArray();
		// A missing result list still produces an empty "results" array.
		if (results != null) {
			for (EventTopicResult item : results) {
				JSONObject tmpItem = new JSONObject();
				item.toJson(tmpItem);
				resultArr.add(tmpItem);
			}
		}
		object.put("results", resultArr);
	}

	@Override
	public void fromJson(JSONObject object) {
		super.fromJson(object);
		id = object.getBigInteger("filter_id");

		// results is always non-null afterwards: it stays empty if "results" is absent, and every
		// entry must be a JSON object for the cast.
		results = new ArrayList<>();
		JSONArray resultArray = object.getJSONArray("results");
		if (resultArray != null) {
			Iterator<Object> iter = resultArray.iterator();
	        while (iter.hasNext()) {
	        	EventTopicResult item = new EventTopicResult();
	        	JSONObject tmpObject = (JSONObject) iter.next();
	        	item.fromJson(tmpObject);
	        	results.add(item);
	        }
		}
	}
}
