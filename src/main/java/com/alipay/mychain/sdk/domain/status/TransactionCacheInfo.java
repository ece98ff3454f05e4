/*
 * Reports the limits and current usage of two transaction caches, one for unverified and one for
 * verified transactions, and converts them to and from RLP and JSON. The RLP list has four
 * elements in the order unverified limit, verified limit, unverified usage, verified usage, and
 * fromRlp reads by those indexes, so the two must change together. Instances come from builder or
 * from an empty object filled by one of the decoders.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import lombok.Getter;

/**
 * 交易缓存信息
 */
@Getter
public class TransactionCacheInfo extends MychainObject {

	/**
	 * 未验证交易缓存上限
	 */
	private long unverifiedQueueLimit;

	/**
	 * 已验证交易缓存上限
	 */
	private long verifiedQueueLimit;

	/**
	 * 未验证交易缓存使用量
	 */
	private long unverifiedQueueUsage;

	/**
	 * 已验证交易缓存使用量
	 */
	private long verifiedQueueUsage;

	/**
	 * The argument order matches the RLP order. All four values are stored as given, with no check
	 * that usage stays within its limit.
	 */
	public static TransactionCacheInfo builder(long unverifiedQueueLimit, long verifiedQueueLimit,long unverifiedQueueUsage,long verifiedQueueUsage) {
		TransactionCacheInfo transactionCacheInfo = new TransactionCacheInfo();
		transactionCacheInfo.unverifiedQueueLimit = unverifiedQueueLimit;
		transactionCacheInfo.verifiedQueueLimit = verifiedQueueLimit;
		transactionCacheInfo.unverifiedQueueUsage = unverifiedQueueUsage;
		transactionCacheInfo.verifiedQueueUsage = verifiedQueueUsage;
		return transactionCacheInfo;
	}

	@Override
	public byte[] toRlp() {
		byte[] unverifiedQueueLimitBytes = Rlp.encodeLong(this.unverifiedQueueLimit);
		byte[] verifiedQueueLimitBytes = Rlp.encodeLong(this.verifiedQueueLimit);
		byte[] unverifiedQueueUsageBytes = Rlp.encodeLong(this.unverifiedQueueUsage);
		byte[] verifiedQueueUsageBytes = Rlp.encodeLong(this.verifiedQueueUsage);
		// fromRlp relies on this order: index 0 unverified limit, 1 verified limit, 2 unverified
		// usage, 3 verified usage.
		return Rlp.encodeList(unverifiedQueueLimitBytes, verifiedQueueLimitBytes, unverifiedQueueUsageBytes, verifiedQueueUsageBytes);
	}

	@Override
	public void fromRlp(RlpList list) {
		// Needs at least four elements, each decoded as a long.
		this.unverifiedQueueLimit = ByteUtils.byteArrayToLong(list.get(0).getRlpData());
		this.verifiedQueueLimit = ByteUtils.byteArrayToLong(list.get(1).getRlpData());
		this.unverifiedQueueUsage = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
		this.verifiedQueueUsage = ByteUtils.byteArrayToLong(list.get(3).getRlpData());
	}

	@Override
	public void toJson(JSONObject jsonObject) {
		// These snake_case keys are the ones fromJson reads back, so renaming one side breaks the
		// round trip.
		jsonObject.put("unverified_queue_limit", this.unverifiedQueueLimit);
		jsonObject.put("verified_queue_limit", this.verifiedQueueLimit);
		jsonObject.put("unverified_queue_usage", this.unverifiedQueueUsage);
		jsonObject.put("verified_queue_usage", this.verifiedQueueUsage);
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		// getLong returns a boxed Long, so every key must be present; a missing one unboxes null
		// into the long field and throws NullPointerException.
		this.unverifiedQueueLimit = jsonObject.getLong("unverified_queue_limit");
		this.verifiedQueueLimit = jsonObject.getLong("verified_queue_limit");
		this.unverifiedQueueUsage = jsonObject.getLong("unverified_queue_usage");
		this.verifiedQueueUsage = jsonObject.getLong("verified_queue_usage");
	}

}
