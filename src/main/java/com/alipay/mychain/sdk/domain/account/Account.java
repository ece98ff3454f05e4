package com.alipay.mychain.sdk.domain.account;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;

/**
 * An account on the chain.
 *
 * <p>RLP form (the one Contract extends with code, storage root and code hash): [id, balance,
 * recover key, recover time, status, encryption key, [version], auth map], where the auth map's
 * own RLP list is stored as a byte string. JSON keys are those of Contract.
 */
public class Account extends MychainObject {

    /**
     * Hash algorithm of toStorageRlp's auth-map root. Not carried in RLP or JSON.
     */
    protected HashTypeEnum hashTypeEnum = HashFactory.getHashTypeEnum();

    /**
     * Null on a new account. toRlp, toJson and toStorageRlp dereference it, so call isValid first.
     */
    private Identity identity;

    private BigInteger balance = BigInteger.ZERO;

    /**
     * Starts empty and is filled in place by Contract.fromJson, so it is never null on a new
     * account.
     */
    private AuthMap authMap = new AuthMap();

    private PublicKey recoverKey = new PublicKey();

    private long recoverTimestamp;

    private AccountStatus status = AccountStatus.NORMAL;

    private byte[] encryptionKey;

    /**
     * In toRlp the version is wrapped in a one-item list. In toStorageRlp it is a plain integer.
     */
    private short version;

    public Account() {
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public BigInteger getBalance() {
        return balance;
    }

    public void setBalance(BigInteger balance) {
        this.balance = balance;
    }

    public AuthMap getAuthMap() {
        return authMap;
    }

    public void setAuthMap(AuthMap authMap) {
        this.authMap = authMap;
    }

    public PublicKey getRecoverKey() {
        return recoverKey;
    }

    public void setRecoverKey(PublicKey recoverKey) {
        this.recoverKey = recoverKey;
    }

    public long getRecoverTimestamp() {
        return recoverTimestamp;
    }

    public void setRecoverTimestamp(long recoverTimestamp) {
        this.recoverTimestamp = recoverTimestamp;
    }

    public AccountStatus getStatus() {
        return status;
    }

    public void setStatus(AccountStatus status) {
        this.status = status;
    }

    public byte[] getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(byte[] encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    /**
     * Needs an identity other than Identity.ZERO, a non-negative balance, a recover key object, a
     * status and a valid auth map.
     */
    public boolean isValid() {
        // Identities are compared by their hex text, ignoring case.
        return identity != null && !identity.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
            && balance != null && balance.signum() >= 0 && recoverKey != null && status != null
            && authMap != null && authMap.isValid();
    }

    @Override
    public byte[] toRlp() {
        // Needs identity, balance, recover key, status and auth map to be set. Any of them being
        // null throws here.
        byte[] identityBytes = Rlp.encodeElement(identity.getValue());
        byte[] balanceBytes = Rlp.encodeBigInteger(balance);
        byte[] recoverKeyBytes = Rlp.encodeElement(recoverKey.getValue());
        byte[] recoverTimeBytes = Rlp.encodeLong(recoverTimestamp);
        byte[] statusBytes = Rlp.encodeInt(status.getValue());
        // A missing encryption key is an empty element, so the list always has eight items.
        byte[] encryptionKeyBytes = Rlp.encodeElement(encryptionKey == null ? ArrayUtils.EMPTY_BYTE_ARRAY : encryptionKey);
        // The one-item list is why fromRlp reads item 0 of element 6.
        byte[] versionBytes = Rlp.encodeList(Rlp.encodeInt(version));
        // The auth map's list is wrapped as a byte string, so fromRlp has to decode element 7 a
        // second time.
        byte[] authMapBytes = Rlp.encodeElement(authMap.toRlp());
        return Rlp.encodeList(identityBytes, balanceBytes, recoverKeyBytes, recoverTimeBytes, statusBytes,
            encryptionKeyBytes, versionBytes, authMapBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        // Positions must match toRlp. Element 6 must be a list and element 7 a byte string, or the
        // casts below fail.
        this.identity = new Identity(rlpList.get(0).getRlpData());
        this.balance = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
        this.recoverKey = new PublicKey(rlpList.get(2).getRlpData());
        this.recoverTimestamp = ByteUtils.byteArrayToLong(rlpList.get(3).getRlpData());
        // An unknown status code gives null, which isValid then rejects.
        this.status = AccountStatus.valueOf(ByteUtils.byteArrayToInt(rlpList.get(4).getRlpData()));
        this.encryptionKey = rlpList.get(5).getRlpData();
        this.version = ByteUtils.bytesToShort(((RlpList) rlpList.get(6)).get(0).getRlpData());
        this.authMap = new AuthMap();
        // decode2 yields a list whose first item is the auth map's own list.
        this.authMap.fromRlp((RlpList) Rlp.decode2(rlpList.get(7).getRlpData()).get(0));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("id", identity.hexStrValue());
        jsonObject.put("balance", balance);
        jsonObject.put("recovery_key", recoverKey.hexStrValue());
        jsonObject.put("recovery_time", recoverTimestamp);
        jsonObject.put("status", status.getValue());
        jsonObject.put("encryption_key", ByteUtils.toHexString(encryptionKey));
        jsonObject.put("version", version);
        JSONArray jsonArray = new JSONArray();
        authMap.toJson(jsonArray);
        jsonObject.put("auth_map", jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.identity = new Identity(jsonObject.getString("id"));
        this.balance = jsonObject.getBigInteger("balance");
        this.recoverKey = new PublicKey(jsonObject.getString("recovery_key"));
        // fastjson returns 0 for a missing number, so a missing recovery_time reads as 0 and a
        // missing status reads as NORMAL.
        this.recoverTimestamp = jsonObject.getLongValue("recovery_time");
        this.status = AccountStatus.valueOf(jsonObject.getIntValue("status"));
        this.encryptionKey = ByteUtils.hexStringToBytes(jsonObject.getString("encryption_key"));
        // A missing version also reads as 0.
        this.version = jsonObject.getShortValue("version");
        this.authMap = new AuthMap();
        // auth_map must be present. A missing array is null and makes fromJson throw.
        this.authMap.fromJson(jsonObject.getJSONArray("auth_map"));
    }

    /**
     * The form a node keeps in its state: the auth map is replaced by its hash under
     * hashTypeEnum. Order: id, balance, auth root, recover key, recover time, status, encryption
     * key, version.
     */
    public byte[] toStorageRlp() {
        // The root is the hash of the auth map's bare RLP list, not of the byte-string wrapped
        // form that toRlp embeds.
        Hash authRoot = new Hash(HashFactory.getHash(hashTypeEnum).hash(authMap.toRlp()));
        byte[] encryptionKeyBytes = Rlp.encodeElement(encryptionKey == null ? ArrayUtils.EMPTY_BYTE_ARRAY : encryptionKey);
        // Field order differs from toRlp, because the auth root comes third. Changing the order
        // changes the stored encoding.
        return Rlp.encodeList(Rlp.encodeElement(identity.getValue()), Rlp.encodeBigInteger(balance),
            Rlp.encodeElement(authRoot.getValue()), Rlp.encodeElement(recoverKey.getValue()),
            Rlp.encodeLong(recoverTimestamp), Rlp.encodeInt(status.getValue()), encryptionKeyBytes,
            Rlp.encodeInt(version));
    }
}
