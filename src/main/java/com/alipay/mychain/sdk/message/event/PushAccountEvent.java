/*
 * Holds a pushed batch of accounts tagged with a numeric id, and converts it to and from RLP and
 * JSON. Each conversion first hands the base message fields to the superclass, then handles the
 * id, then the accounts, and each account encodes or decodes itself. The RLP form is a
 * three-element list of base message, id and nested account list, and fromRlp reads those same
 * positions back. The JSON form uses the keys "filter_id" and "accounts".
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Account;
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

public class PushAccountEvent extends Message {

	private BigInteger id;
	
	private List<Account> accounts;

	public PushAccountEvent(BigInteger id, List<Account> accounts) {
		super(MessageType.MSG_TYPE_EVENT_PUSH_ACCOUNT);
		this.id = id;
		this.accounts = accounts;
	}
	
	public PushAccountEvent() {
		super(MessageType.MSG_TYPE_EVENT_PUSH_ACCOUNT);
	}

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
	
	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	@Override
	public byte[] toRlp() {
		// The loop has no null check, so accounts must be set before encoding; an empty list
		// becomes an empty nested RLP list.
		byte[] rlpId = Rlp.encodeBigInteger(id);
		List<byte[]> rlpList = new ArrayList<>();
		for (Account item : accounts) {
			rlpList.add(item.toRlp());
		}
		return Rlp.encodeList(super.toRlp(), rlpId, Rlp.encodeList(rlpList));
	}

	@Override
	public void fromRlp(RlpList rlp) {
		// Positions must match toRlp: index 0 is the base message list, 1 the id bytes, 2 the
		// nested account list, and every child is cast to RlpList.
		super.fromRlp((RlpList) rlp.get(0));
		id = ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData());

		// A fresh list replaces any earlier accounts instead of appending to them.
		this.accounts = new ArrayList<>();
		for (RlpElement element : (RlpList) rlp.get(2)) {
			Account item = new Account();
			item.fromRlp((RlpList) element);
			this.accounts.add(item);
		}
	}
	
	@Override
	public void toJson(JSONObject object) {
		super.toJson(object);
		// The id goes under "filter_id", the key fromJson reads back.
		object.put("filter_id", id);
		
		JSONArray accountArr = new JSONArray();
		// A null list is written as an empty array rather than left out.
		if (accounts != null) {
			for (Account item : accounts) {
				JSONObject tmpItem = new JSONObject();
				item.toJson(tmpItem);
				accountArr.add(tmpItem);
			}
		}
		object.put("accounts", accountArr);
	}

	@Override
	public void fromJson(JSONObject object) {
		super.fromJson(object);
		id = object.getBigInteger("filter_id");

		// The list is always rebuilt, so a missing "accounts" key gives an empty list, not null;
		// each entry must be a JSON object or the cast fails.
		accounts = new ArrayList<>();
		JSONArray accountArray = object.getJSONArray("accounts");
		if (accountArray != null) {
			Iterator<Object> iter = accountArray.iterator();
	        while (iter.hasNext()) {
	        	Account item = new Account();
	        	JSONObject tmpObject = (JSONObject) iter.next();
	        	item.fromJson(tmpObject);
	        	accounts.add(item);
	        }
		}
	}
}
