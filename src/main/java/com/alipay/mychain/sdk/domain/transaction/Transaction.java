package com.alipay.mychain.sdk.domain.transaction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * A transaction.
 *
 * <p>RLP form: [hash, type, group id, timestamp, period, nonce, from, to, value, gas, data,
 * [extension...], [signature...]]. The hash covers the items from type to the extensions (the
 * "unsigned" part, encoded as one list) under the transaction's hash type; it does not cover
 * itself or the signatures. Each signature is a signer's signature over the hash bytes.
 */
public class Transaction extends MychainObject {

    /**
     * The hash stays empty until calcHash runs or a decode fills it; toRlp writes whatever it
     * holds, even if stale.
     */
    private Hash hash = new Hash();

    private TransactionType txType = TransactionType.TX_UNKNOWN;

    /**
     * These are the same 20 zero bytes that setGroupId falls back to on null.
     */
    private Fixed20ByteArray groupId = Fixed20ByteArray.defaultValue();

    private long timestamp;

    private long period;

    /**
     * Starts as the very ZERO instance: AbstractTransactionRequest.setTxTimeNonce compares with it
     * by reference to tell that no nonce was set yet.
     */
    private Fixed64BitUnsignedInteger nonce = Fixed64BitUnsignedInteger.ZERO;

    private Identity from = new Identity();

    private Identity to = new Identity();

    private Fixed64BitUnsignedInteger value = Fixed64BitUnsignedInteger.ZERO;

    private BigInteger gas = BigInteger.ZERO;

    private byte[] data = new byte[0];

    private List<Extension> extensions = new ArrayList<Extension>();

    /**
     * The list starts empty; calcSignature and the decoders replace the whole list rather than
     * adding to it.
     */
    private List<byte[]> signatureList = new ArrayList<byte[]>();

    /**
     * Hash algorithm of calcHash; null means the one HashFactory is set to. Not carried on the
     * wire: a receiver recomputes the hash with the algorithm of its chain (SM3 for SM2 signers).
     */
    private HashTypeEnum hashTypeEnum;

    public Transaction() {
    }

    public Hash getHash() {
        return hash;
    }

    public TransactionType getTxType() {
        return txType;
    }

    public void setTxType(TransactionType txType) {
        this.txType = txType;
    }

    public Fixed20ByteArray getGroupId() {
        return groupId;
    }

    /**
     * A null group id is kept as the 20 zero bytes of the default group.
     */
    public void setGroupId(Fixed20ByteArray groupId) {
        this.groupId = groupId == null ? Fixed20ByteArray.defaultValue() : groupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public Fixed64BitUnsignedInteger getNonce() {
        return nonce;
    }

    public void setNonce(Fixed64BitUnsignedInteger nonce) {
        this.nonce = nonce;
    }

    public Identity getFrom() {
        return from;
    }

    public void setFrom(Identity from) {
        this.from = from;
    }

    public Identity getTo() {
        return to;
    }

    public void setTo(Identity to) {
        this.to = to;
    }

    public Fixed64BitUnsignedInteger getValue() {
        return value;
    }

    public void setValue(Fixed64BitUnsignedInteger value) {
        this.value = value;
    }

    public BigInteger getGas() {
        return gas;
    }

    public void setGas(BigInteger gas) {
        this.gas = gas;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * The list itself, so callers may add to it; never null.
     */
    public List<Extension> getExtensions() {
        return extensions;
    }

    /**
     * The given list is kept as is (callers add to it afterwards).
     */
    public void setExtensions(List<Extension> extensions) {
        this.extensions = extensions;
    }

    public List<byte[]> getSignatureList() {
        return signatureList;
    }

    /**
     * The hash algorithm calcHash uses: the one set here, else HashFactory's current one.
     */
    public HashTypeEnum getHashTypeEnum() {
        return hashTypeEnum == null ? HashFactory.getHashTypeEnum() : hashTypeEnum;
    }

    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    /**
     * The RLP list of the fields the hash covers: everything except the hash and the signatures.
     */
    public byte[] toUnsignedRlp() {
        return Rlp.encodeList(unsignedItems());
    }

    /**
     * Sets the hash to hash(toUnsignedRlp()) under getHashTypeEnum(). Call it after the last
     * change to a covered field.
     */
    public void calcHash() {
        this.hash = new Hash(HashFactory.getHash(getHashTypeEnum()).hash(toUnsignedRlp()));
    }

    /**
     * Recomputes the hash, then replaces the signature list with one signature per signer, in the
     * signers' order, each over the hash bytes.
     *
     * @param signers signers holding a private key
     */
    public void calcSignature(List<SignerBase> signers) {
        // The hash is recomputed first, so the signatures cover the fields as they are now and not
        // a hash left by an earlier change.
        calcHash();
        // An empty signer list yields an empty signature list, dropping any earlier signatures.
        List<byte[]> signatures = new ArrayList<byte[]>(signers.size());
        for (SignerBase signer : signers) {
            signatures.add(signer.sign(this.hash.getValue()));
        }
        // The list is assigned only after every signer has succeeded; if sign throws, the old
        // signatures stay while the hash is already the new one.
        this.signatureList = signatures;
    }

    private List<byte[]> unsignedItems() {
        List<byte[]> items = new ArrayList<byte[]>();
        // This order is both what gets hashed and what fromRlp walks by position, so reordering or
        // inserting an item changes every hash and breaks decoding.
        items.add(Rlp.encodeInt(txType.getCode()));
        items.add(Rlp.encodeElement(groupId.getData()));
        items.add(Rlp.encodeLong(timestamp));
        items.add(Rlp.encodeLong(period));
        items.add(Rlp.encodeBigInteger(nonce.getValue()));
        items.add(Rlp.encodeElement(from.getValue()));
        items.add(Rlp.encodeElement(to.getValue()));
        items.add(Rlp.encodeBigInteger(value.getValue()));
        items.add(Rlp.encodeBigInteger(gas));
        items.add(Rlp.encodeElement(data));
        List<byte[]> extensionItems = new ArrayList<byte[]>();
        for (Extension extension : extensions) {
            extensionItems.add(extension.toRlp());
        }
        // Extensions form one nested element even when empty, so the positions of later items stay
        // fixed.
        items.add(Rlp.encodeList(extensionItems));
        return items;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> items = new ArrayList<byte[]>();
        // The hash sits at index 0, the unsigned items at 1 to 11 and the signatures at 12.
        items.add(Rlp.encodeElement(hash.getValue()));
        items.addAll(unsignedItems());
        List<byte[]> signatureItems = new ArrayList<byte[]>();
        for (byte[] signature : signatureList) {
            signatureItems.add(Rlp.encodeElement(signature));
        }
        items.add(Rlp.encodeList(signatureItems));
        return Rlp.encodeList(items);
    }

    /**
     * Reads the layout of toRlp. The hash is taken as sent; calcHash recomputes it for a check.
     */
    @Override
    public void fromRlp(RlpList rlpList) {
        // idx advances once per element in toRlp's order, so each read must stay in that sequence.
        int idx = 0;
        this.hash = new Hash(rlpList.get(idx++).getRlpData());
        this.txType = typeOf(ByteUtils.byteArrayToInt(rlpList.get(idx++).getRlpData()));
        this.groupId = Fixed20ByteArray.valueOf(rlpList.get(idx++).getRlpData());
        this.timestamp = ByteUtils.byteArrayToLong(rlpList.get(idx++).getRlpData());
        this.period = ByteUtils.byteArrayToLong(rlpList.get(idx++).getRlpData());
        this.nonce = nonceOf(ByteUtils.byteArrayToBigInteger(rlpList.get(idx++).getRlpData()));
        this.from = new Identity(rlpList.get(idx++).getRlpData());
        this.to = new Identity(rlpList.get(idx++).getRlpData());
        this.value = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(rlpList.get(idx++).getRlpData()));
        this.gas = ByteUtils.byteArrayToBigInteger(rlpList.get(idx++).getRlpData());
        this.data = rlpList.get(idx++).getRlpData();
        this.extensions = new ArrayList<Extension>();
        for (RlpElement element : (RlpList) rlpList.get(idx++)) {
            Extension extension = new Extension();
            extension.fromRlp((RlpList) element);
            this.extensions.add(extension);
        }
        this.signatureList = new ArrayList<byte[]>();
        for (RlpElement element : (RlpList) rlpList.get(idx++)) {
            this.signatureList.add(element.getRlpData());
        }
    }

    /**
     * Byte fields are written as hex; numbers as JSON numbers; the type as its code.
     */
    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("hash", hash.hexStrValue());
        jsonObject.put("tx_type", txType.getCode());
        jsonObject.put("group_id", ByteUtils.toHexString(groupId.getData()));
        jsonObject.put("timestamp", timestamp);
        jsonObject.put("period", period);
        // Nonce, value and gas are written as JSON numbers from BigInteger and read back with
        // getBigInteger. A number above Long.MAX_VALUE (9223372036854775807) therefore keeps all
        // its digits.
        jsonObject.put("nonce", nonce.getValue());
        jsonObject.put("from", from.hexStrValue());
        jsonObject.put("to", to.hexStrValue());
        jsonObject.put("value", value.getValue());
        jsonObject.put("gas", gas);
        jsonObject.put("data", ByteUtils.toHexString(data));
        JSONArray extensionArray = new JSONArray();
        for (Extension extension : extensions) {
            JSONObject item = new JSONObject();
            extension.toJson(item);
            extensionArray.add(item);
        }
        jsonObject.put("extensions", extensionArray);
        JSONArray signatureArray = new JSONArray();
        for (byte[] signature : signatureList) {
            signatureArray.add(ByteUtils.toHexString(signature));
        }
        jsonObject.put("signatures", signatureArray);
    }

    /**
     * Reads the keys toJson writes.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        this.hash = new Hash(jsonObject.getString("hash"));
        this.txType = typeOf(jsonObject.getIntValue("tx_type"));
        this.groupId = Fixed20ByteArray.valueOf(ByteUtils.hexStringToBytes(jsonObject.getString("group_id")));
        // timestamp and period are read with getLongValue, so missing keys give 0.
        this.timestamp = jsonObject.getLongValue("timestamp");
        this.period = jsonObject.getLongValue("period");
        // The nonce key must be present: getBigInteger gives null for a missing key, and nonceOf
        // calls signum on the value.
        this.nonce = nonceOf(jsonObject.getBigInteger("nonce"));
        this.from = new Identity(jsonObject.getString("from"));
        this.to = new Identity(jsonObject.getString("to"));
        this.value = Fixed64BitUnsignedInteger.valueOf(jsonObject.getBigInteger("value"));
        this.gas = jsonObject.getBigInteger("gas");
        this.data = ByteUtils.hexStringToBytes(jsonObject.getString("data"));
        this.extensions = new ArrayList<Extension>();
        // The extensions and signatures keys must both be present: getJSONArray gives null for a
        // missing key, and size() would then throw.
        JSONArray extensionArray = jsonObject.getJSONArray("extensions");
        for (int i = 0; i < extensionArray.size(); i++) {
            Extension extension = new Extension();
            extension.fromJson(extensionArray.getJSONObject(i));
            this.extensions.add(extension);
        }
        this.signatureList = new ArrayList<byte[]>();
        JSONArray signatureArray = jsonObject.getJSONArray("signatures");
        for (int i = 0; i < signatureArray.size(); i++) {
            this.signatureList.add(ByteUtils.hexStringToBytes(signatureArray.getString(i)));
        }
    }

    private static TransactionType typeOf(int code) {
        TransactionType type = TransactionType.getType(code);
        // A code with no matching type becomes TX_UNKNOWN instead of null, so getCode in
        // unsignedItems still works.
        return type == null ? TransactionType.TX_UNKNOWN : type;
    }

    /**
     * A decoded zero nonce becomes the ZERO instance again, so setTxTimeNonce still sees it unset.
     */
    private static Fixed64BitUnsignedInteger nonceOf(BigInteger number) {
        // For example, a decoded 0 gives ZERO itself, while 5 gives
        // Fixed64BitUnsignedInteger.valueOf(5).
        return number.signum() == 0 ? Fixed64BitUnsignedInteger.ZERO : Fixed64BitUnsignedInteger.valueOf(number);
    }
}
