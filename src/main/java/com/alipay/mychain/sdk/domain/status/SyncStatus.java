/*
 * Carries a syncing flag and two heights, the local best and the peer's best, and converts them to
 * and from a three-element RLP list and a JSON object. toRlp and fromRlp share the order syncing,
 * myBest, target, so a change to one must be matched in the other.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import lombok.Getter;

import java.math.BigInteger;

/**
 * 同步状态
 */
@Getter
public class SyncStatus extends MychainObject {

	/**
	 * 是否正在同步
	 */
	private int syncing;

	/**
	 * 本地最优高度
	 */
	private BigInteger myBest;

	/**
	 * 对端最优高度
	 */
	private BigInteger target;

	public static SyncStatus builder(int syncing, BigInteger myBest, BigInteger target) {
		SyncStatus syncStatus = new SyncStatus();
		syncStatus.syncing = syncing;
		syncStatus.myBest = myBest;
		syncStatus.target = target;
		return syncStatus;
	}

	@Override
	public byte[] toRlp() {
		byte[] syncingBytes = Rlp.encodeInt(syncing);
		// Heights are BigInteger, so they are not limited to the long range.
		byte[] myBestBytes = Rlp.encodeBigInteger(myBest);
		byte[] targetBytes = Rlp.encodeBigInteger(target);
		return Rlp.encodeList(syncingBytes, myBestBytes, targetBytes);
	}

	@Override
	public void fromRlp(RlpList list) {
		// Reads by position, so the list needs at least three elements in the order written by
		// toRlp.
		this.syncing = ByteUtils.byteArrayToInt(list.get(0).getRlpData());
		this.myBest = ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData());
		this.target = ByteUtils.byteArrayToBigInteger(list.get(2).getRlpData());
	}

	@Override
	public void toJson(JSONObject jsonObject) {
		jsonObject.put("syncing", this.syncing);
		jsonObject.put("my_best", this.myBest);
		jsonObject.put("target", this.target);
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		// getIntValue gives 0 when the key is missing, while the BigInteger getters leave myBest
		// or target null instead.
		this.syncing = jsonObject.getIntValue("syncing");
		this.myBest = jsonObject.getBigInteger("my_best");
		this.target = jsonObject.getBigInteger("target");
	}

}
