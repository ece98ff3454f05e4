/*
 * Contract account model that extends Account with a storage root, a code hash, code bytes and a
 * contract version. It converts between the object and three external forms: a full RLP list
 * (toRlp/fromRlp), a JSON object with snake_case keys (toJson/fromJson), and a storage RLP that
 * replaces the auth map with its hash and leaves out the code. toRlp and fromRlp must agree on
 * element positions, because decoding reads items by index.
 */
package com.alipay.mychain.sdk.domain.contract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.AccountStatus;
import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;

public class Contract extends Account {

    /**
     * Starts as an empty Hash, so isValid fails only when a caller explicitly sets it to null;
     * codeHash below follows the same rule.
     */
    private Hash storageRoot = new Hash();

    private Hash codeHash = new Hash();

    private byte[] code;

    private short contractVersion;

    /**
     * Builds a contract from the given account and contract fields, with the timestamp argument
     * becoming the recover timestamp. Neither version nor contractVersion is set here.
     */
    public static Contract builder(Identity id, BigInteger balance, AuthMap authMap, PublicKey recoverKey, long timestamp, AccountStatus status, Hash storageRoot, Hash codeHash, byte[] code){
        Contract contract = new Contract();
        contract.setIdentity(id);
        contract.setBalance(balance);
        contract.setAuthMap(authMap);
        contract.setRecoverKey(recoverKey);
        contract.setStatus(status);
        contract.setRecoverTimestamp(timestamp);
        contract.setStorageRoot(storageRoot);
        contract.setCodeHash(codeHash);
        contract.setCode(code);
        return contract
                ;
    }

    /**
     * Runs the nine-argument builder, then sets the encryption key. A null key stays null, and
     * toRlp then encodes it as an empty element.
     */
    public static Contract builder(Identity id, BigInteger balance, AuthMap authMap, PublicKey recoverKey, long timestamp, AccountStatus status, Hash storageRoot, Hash codeHash, byte[] code, byte[] encryptionKey){
       Contract contract = builder(id,balance,authMap,recoverKey,timestamp,status,storageRoot, codeHash, code);
       contract.setEncryptionKey(encryptionKey);
       return contract;
    }

    public Hash getStorageRoot() {
        return storageRoot;
    }

    public void setStorageRoot(Hash storageRoot) {
        this.storageRoot = storageRoot;
    }

    public Hash getCodeHash() {
        return codeHash;
    }

    public void setCodeHash(Hash codeHash) {
        this.codeHash = codeHash;
    }

    public byte[] getCode() {
        return code;
    }

    public void setCode(byte[] code) {
        this.code = code;
    }

    public short getContractVersion() {
        return contractVersion;
    }

    public void setContractVersion(short contractVersion) { this.contractVersion = contractVersion; }

    /**
     * Checks the contract's own two hashes first, then defers to Account's validity rules.
     */
    @Override
    public boolean isValid() {
        if (this.codeHash == null || this.storageRoot == null) {
            return false;
        }
        return super.isValid();
    }

    @Override
    public byte[] toRlp() {

        byte[] identity = Rlp.encodeElement(getIdentity().getValue());
        byte[] balance = Rlp.encodeBigInteger(getBalance());
        byte[] recoverKey = Rlp.encodeElement(getRecoverKey().getValue());
        byte[] recoverTime = Rlp.encodeLong(getRecoverTimestamp());
        byte[] status =  Rlp.encodeInt(getStatus().getValue());
        byte[] code = Rlp.encodeElement(this.code);

        byte[] storageRoot = Rlp.encodeElement(this.storageRoot.getValue());

        byte[] codeHash = Rlp.encodeElement(this.codeHash.getValue());

        // A null encryption key is written as an empty RLP element so the list always keeps eleven
        // items and fromRlp can read index 8.
        byte[] encryptionKey;
        if(getEncryptionKey()==null) {
            encryptionKey = Rlp.encodeElement(ArrayUtils.EMPTY_BYTE_ARRAY);
        }else {
            encryptionKey = Rlp.encodeElement(getEncryptionKey());
        }

        // The version is wrapped in a one-item list, which is why fromRlp casts item 9 to RlpList
        // and reads its first entry.
        byte[] version = Rlp.encodeList(Rlp.encodeInt(getVersion()));
        // The auth map's own RLP is nested as a byte-string element; fromRlp undoes this by
        // decoding item 10's bytes again and taking the first list.
        byte[] authMap = Rlp.encodeElement(getAuthMap().toRlp());

        return Rlp.encodeList(identity, balance, recoverKey, recoverTime, status, code, storageRoot, codeHash, encryptionKey, version, authMap);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        setIdentity(new Identity(rlpList.get(0).getRlpData()));
        setBalance(ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData()));
        setRecoverKey(new PublicKey(rlpList.get(2).getRlpData()));
        setRecoverTimestamp(ByteUtils.byteArrayToLong(rlpList.get(3).getRlpData()));
        setStatus(AccountStatus.valueOf(ByteUtils.byteArrayToInt(rlpList.get(4).getRlpData())));
        this.code = rlpList.get(5).getRlpData();
        this.storageRoot = new Hash(rlpList.get(6).getRlpData());
        this.codeHash= new Hash(rlpList.get(7).getRlpData());
        setEncryptionKey(rlpList.get(8).getRlpData());
        setVersion(ByteUtils.bytesToShort(((RlpList)rlpList.get(9)).get(0).getRlpData()));
        AuthMap authMap = new AuthMap();
        authMap.fromRlp((RlpList) Rlp.decode2(rlpList.get(10).getRlpData()).get(0));
        setAuthMap(authMap);
    }


    /**
     * Byte fields are written as hex strings through ByteUtils, and the balance as a BigInteger.
     * The auth map fills a fresh JSONArray under auth_map. These keys must match the ones fromJson
     * reads.
     */
    @Override
    public void toJson(JSONObject jsonObject){
        jsonObject.put("id",ByteUtils.toHexString(getIdentity().getValue()));
        jsonObject.put("balance",getBalance());
        jsonObject.put("recovery_key",ByteUtils.toHexString(getRecoverKey().getValue()));
        jsonObject.put("recovery_time",getRecoverTimestamp());
        jsonObject.put("status",getStatus().getValue());
        jsonObject.put("code",ByteUtils.toHexString(this.code));
        jsonObject.put("storage_root",ByteUtils.toHexString(this.storageRoot.getValue()));
        jsonObject.put("code_hash",ByteUtils.toHexString(this.codeHash.getValue()));
        jsonObject.put("encryption_key",ByteUtils.toHexString(getEncryptionKey()));
        jsonObject.put("version", getVersion());
        JSONArray jsonArray = new JSONArray();
        ((AuthMap)getAuthMap()).toJson(jsonArray);
        jsonObject.put("auth_map", (jsonArray));
    }

    /**
     * Reads the keys that toJson writes. The auth map is loaded into the object returned by
     * getAuthMap rather than into a new one, so that object must be non-null before this call.
     */
    @Override
    public void fromJson(JSONObject jsonObject){
        setIdentity(new Identity(jsonObject.getString("id")));
        setBalance(jsonObject.getBigInteger("balance"));
        setRecoverKey(new PublicKey(jsonObject.getString("recovery_key")));
        setRecoverTimestamp(jsonObject.getLong("recovery_time"));
        setStatus(AccountStatus.valueOf(jsonObject.getIntValue("status")));
        this.code = ByteUtils.hexStringToBytes(jsonObject.getString("code"));
        this.storageRoot = new Hash(jsonObject.getString("storage_root"));
        this.codeHash= new Hash(jsonObject.getString("code_hash"));
        setEncryptionKey(ByteUtils.hexStringToBytes(jsonObject.getString("encryption_key")));
        setVersion(jsonObject.getShort("version"));
        ((AuthMap)getAuthMap()).fromJson(jsonObject.getJSONArray("auth_map"));
    }

    /**
     * Storage form: ten items in a different order from toRlp. The code is left out, and the auth
     * map is replaced by its hash, computed with the inherited hashTypeEnum. The version here is a
     * plain integer element, not a one-item list.
     */
    @Override
    public byte[] toStorageRlp() {
        byte[] identity = Rlp.encodeElement(getIdentity().getValue());
        byte[] balance = Rlp.encodeBigInteger(getBalance());
        byte[] storageRoot = Rlp.encodeElement(this.storageRoot.getValue());
        byte[] codeHash = Rlp.encodeElement(this.codeHash.getValue());

        Hash authRoot = new Hash(HashFactory.getHash(hashTypeEnum).hash(getAuthMap().toRlp()));
        byte[] authRootBytes = Rlp.encodeElement(authRoot.getValue());
        
        byte[] recoverKey = Rlp.encodeElement(getRecoverKey().getValue());
        byte[] recoverTime = Rlp.encodeLong(getRecoverTimestamp());
        byte[] status =  Rlp.encodeInt(getStatus().getValue());

        byte[] encryptionKey;
        if(getEncryptionKey()==null) {
            encryptionKey = Rlp.encodeElement(ArrayUtils.EMPTY_BYTE_ARRAY);
        }else {
            encryptionKey = Rlp.encodeElement(getEncryptionKey());
        }
        byte[] version = Rlp.encodeInt(getVersion());
        return Rlp.encodeList(identity, balance, storageRoot, codeHash, authRootBytes, recoverKey, recoverTime, status, encryptionKey, version);
    }

}
