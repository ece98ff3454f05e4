/*
 * Bundles contracts pushed under a numeric id and serialises them to RLP or JSON and back. In both
 * formats the superclass writes or reads the common message fields first, the id follows, and the
 * contracts come last, each handling its own encoding. The RLP layout is a list of three entries,
 * namely base message, id and nested contract list, and fromRlp depends on that fixed order. JSON
 * stores the id as "filter_id" and the contracts as "contracts".
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.contract.Contract;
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

public class PushContractEvent extends Message {

	private BigInteger id;
	
	private List<Contract> contracts;

	public PushContractEvent(BigInteger id, List<Contract> contracts) {
		super(MessageType.MSG_TYPE_EVENT_PUSH_CONTRACT);
		this.id = id;
		this.contracts = contracts;
	}
	
	public PushContractEvent() {
		super(MessageType.MSG_TYPE_EVENT_PUSH_CONTRACT);
	}

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
	
	public List<Contract> getContracts() {
		return contracts;
	}

	public void setContracts(List<Contract> contracts) {
		this.contracts = contracts;
	}

	@Override
	public byte[] toRlp() {
		// contracts must not be null when this runs, since the loop reads it directly; an empty
		// list produces an empty nested list.
		byte[] rlpId = Rlp.encodeBigInteger(id);
		List<byte[]> rlpList = new ArrayList<>();
		for (Contract item : contracts) {
			rlpList.add(item.toRlp());
		}
		return Rlp.encodeList(super.toRlp(), rlpId, Rlp.encodeList(rlpList));
	}

	@Override
	public void fromRlp(RlpList rlp) {
		// Indices mirror toRlp: 0 is the base message, 1 the id, 2 the contract list; each
		// contract entry must itself be an RlpList.
		super.fromRlp((RlpList) rlp.get(0));
		id = ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData());
		
		// Existing contracts are dropped, and the list is refilled only from the decoded data.
		this.contracts = new ArrayList<>();
		for (RlpElement element : (RlpList) rlp.get(2)) {
			Contract item = new Contract();
			item.fromRlp((RlpList) element);
			this.contracts.add(item);
		}
	}
	
	@Override
	public void toJson(JSONObject object) {
		super.toJson(object);
		object.put("filter_id", id);
		
		JSONArray contractArr = new JSONArray();
		// A null list still yields an empty "contracts" array in the output.
		if (contracts != null) {
			for (Contract item : contracts) {
				JSONObject tmpItem = new JSONObject();
				item.toJson(tmpItem);
				contractArr.add(tmpItem);
			}
		}
		object.put("contracts", contractArr);
	}

	@Override
	public void fromJson(JSONObject object) {
		super.fromJson(object);
		id = object.getBigInteger("filter_id");

		// A new empty list is assigned before the lookup, so a missing "contracts" key leaves no
		// null behind; non-object entries fail the cast.
		contracts = new ArrayList<>();
		JSONArray contractArray = object.getJSONArray("contracts");
		if (contractArray != null) {
			Iterator<Object> iter = contractArray.iterator();
	        while (iter.hasNext()) {
	        	Contract item = new Contract();
	        	JSONObject tmpObject = (JSONObject) iter.next();
	        	item.fromJson(tmpObject);
	        	contracts.add(item);
	        }
		}
	}
}
