/*
 * Carries the block headers pushed under a numeric id and moves them between the in-memory form,
 * RLP bytes and JSON. Every conversion lets the superclass handle the shared message fields first,
 * then deals with the id, then walks the header list, leaving each header to encode or decode
 * itself. In RLP the layout is a three-item list of base message, id and nested header list; in
 * JSON the keys are "filter_id" and "headers". A header list built by one decoder can be passed
 * straight back to the matching encoder.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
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

public class PushBlockEvent extends Message {

	private BigInteger id;
	
	private List<BlockHeader> blockHeaders;

	public PushBlockEvent(BigInteger id, List<BlockHeader> blockHeaders) {
		super(MessageType.MSG_TYPE_EVENT_PUSH_BLOCK);
		this.id = id;
		this.blockHeaders = blockHeaders;
	}
	
	public PushBlockEvent() {
		super(MessageType.MSG_TYPE_EVENT_PUSH_BLOCK);
	}

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
	
	public List<BlockHeader> getBlockHeaders() {
		return blockHeaders;
	}

	public void setBlockHeaders(List<BlockHeader> blockHeaders) {
		this.blockHeaders = blockHeaders;
	}

	@Override
	public byte[] toRlp() {
		// blockHeaders is read without a null check here, so it must hold at least an empty list;
		// zero headers encode as an empty inner list.
		byte[] rlpId = Rlp.encodeBigInteger(id);
		List<byte[]> rlpList = new ArrayList<>();
		for (BlockHeader item : blockHeaders) {
			rlpList.add(item.toRlp());
		}
		return Rlp.encodeList(super.toRlp(), rlpId, Rlp.encodeList(rlpList));
	}

	@Override
	public void fromRlp(RlpList rlp) {
		// Read order follows toRlp: item 0 holds the base message, item 1 the id, item 2 the list
		// of headers, each cast to RlpList.
		super.fromRlp((RlpList) rlp.get(0));
		id = ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData());

		// Decoding discards any headers already held and starts a new list.
		this.blockHeaders = new ArrayList<>();
		for (RlpElement element : (RlpList) rlp.get(2)) {
			BlockHeader item = new BlockHeader();
			item.fromRlp((RlpList) element);
			this.blockHeaders.add(item);
		}
	}
	
	@Override
	public void toJson(JSONObject object) {
		super.toJson(object);
		object.put("filter_id", id);
		
		JSONArray blockHeaderArr = new JSONArray();
		// With no headers set, an empty "headers" array is still written.
		if (blockHeaders != null) {
			for (BlockHeader item : blockHeaders) {
				JSONObject tmpItem = new JSONObject();
				item.toJson(tmpItem);
				blockHeaderArr.add(tmpItem);
			}
		}
		// The key here is "headers", not "blockHeaders", and fromJson must read the same name.
		object.put("headers", blockHeaderArr);
	}

	@Override
	public void fromJson(JSONObject object) {
		super.fromJson(object);
		id = object.getBigInteger("filter_id");

		// blockHeaders ends up non-null even when the input has no "headers" array; each element
		// must be a JSON object for the cast to succeed.
		blockHeaders = new ArrayList<>();
		JSONArray blockHeaderArray = object.getJSONArray("headers");
		if (blockHeaderArray != null) {
			Iterator<Object> iter = blockHeaderArray.iterator();
	        while (iter.hasNext()) {
	        	BlockHeader item = new BlockHeader();
	        	JSONObject tmpObject = (JSONObject) iter.next();
	        	item.fromJson(tmpObject);
	        	blockHeaders.add(item);
	        }
		}
	}
}
