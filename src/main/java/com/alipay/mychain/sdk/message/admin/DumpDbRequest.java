package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Signed admin request that makes the node dump one of its databases to a path on the node. The
 * RLP order is [base request, dumpType, dumpPath, from, signature]; the signature covers the hash
 * of the list [dumpType, dumpPath, from].
 */
public class DumpDbRequest extends Request {

    /**
     * Which database to dump.
     */
    public enum DumpDBType {
        /**
         * Every database.
         */
        DUMP_ALL(0),
        /**
         * The block database.
         */
        DUMP_BLOCK(1),
        /**
         * The world state database.
         */
        DUMP_STATE(2);

        private final int value;

        DumpDBType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Looks a type up by its code.
         *
         * @param value the code
         * @return the type, or null for an unknown code
         */
        public static DumpDBType valueOf(int value) {
            // This is a linear scan over the three constants. For example, code 2 gives
            // DUMP_STATE.
            for (DumpDBType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // An unknown code comes back as null, and isValid rejects a null dumpType.
            return null;
        }
    }

    /**
     * The no-argument form starts with an empty path, which isValid rejects until fromRlp,
     * fromJson or the full constructor fills it.
     */
    private DumpDBType dumpType = DumpDBType.DUMP_ALL;

    private String dumpPath = "";

    /**
     * The admin account asking for the dump.
     */
    private Identity from;

    private byte[] signature = new byte[0];

    public DumpDbRequest() {
        super(MessageType.MSG_TYPE_ADMIN_REQ_DUMP_DB);
    }

    public DumpDbRequest(DumpDBType dumpType, String dumpPath, Identity from) {
        super(MessageType.MSG_TYPE_ADMIN_REQ_DUMP_DB);
        // Nothing is checked here. isValid reports a missing type, path, sender or signature.
        this.dumpType = dumpType;
        this.dumpPath = dumpPath;
        this.from = from;
    }

    public DumpDbRequest(DumpDBType dumpType, String dumpPath, Identity from,
                         BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(dumpType, dumpPath, from);
        setGroupId(myChainId);
    }

    public DumpDBType getDumpType() {
        return dumpType;
    }

    public String getDumpPath() {
        return dumpPath;
    }

    public Identity getFrom() {
        return from;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Signs type, path and sender. Returns false if hashing or signing throws, leaving any earlier
     * signature as it was.
     *
     * @param signer the sender's signer
     * @return whether a signature was made
     */
    public boolean sign(SignerBase signer) {
        try {
            // The signature covers type, path and sender. The group id and other base fields are
            // not part of the hash.
            this.signature = signer.sign(hash().getValue());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hash of the signed content, RLP [dumpType, dumpPath, from].
     *
     * @return the hash the signature is made over
     */
    public Hash hash() {
        // dumpType and from must be non-null here. The type is encoded as its code (DUMP_STATE
        // gives 2), the path as a string and the sender as raw bytes.
        byte[] bytes = Rlp.encodeList(Rlp.encodeInt(dumpType.getValue()), Rlp.encodeString(dumpPath),
                Rlp.encodeElement(from.getValue()));
        return new Hash(HashFactory.getHash().hash(bytes));
    }

    /**
     * Needs a type, a path, a sender other than Identity.ZERO and a signature.
     */
    @Override
    public boolean isValid() {
        // The hex text is compared ignoring case, so Identity.ZERO is caught whatever the case of
        // the digits.
        return super.isValid() && dumpType != null && StringUtils.isNotEmpty(dumpPath) && from != null
                && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && ArrayUtils.isNotEmpty(signature);
    }

    @Override
    public byte[] toRlp() {
        // This uses the hashed order plus the signature last. fromRlp reads the fields at indexes
        // 1 to 4.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeInt(dumpType.getValue()), Rlp.encodeString(dumpPath),
                Rlp.encodeElement(from.getValue()), Rlp.encodeElement(signature));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // An unknown type code gives a null dumpType, which isValid then rejects.
        this.dumpType = DumpDBType.valueOf(ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()));
        // The path is read back as text from the bytes that Rlp.encodeString wrote.
        this.dumpPath = ByteUtils.byteArrayToString(rlpList.get(2).getRlpData());
        this.from = new Identity(rlpList.get(3).getRlpData());
        this.signature = rlpList.get(4).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("dump_type", dumpType.getValue());
        jsonObject.put("dump_path", dumpPath);
        jsonObject.put("from", ByteUtils.toHexString(from.getValue()));
        jsonObject.put("signature", ByteUtils.toHexString(signature));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // getIntValue gives 0 for a missing "dump_type", so the type becomes DUMP_ALL.
        this.dumpType = DumpDBType.valueOf(jsonObject.getIntValue("dump_type"));
        this.dumpPath = jsonObject.getString("dump_path");
        this.from = new Identity(jsonObject.getString("from"));
        this.signature = ByteUtils.hexStringToBytes(jsonObject.getString("signature"));
    }
}
