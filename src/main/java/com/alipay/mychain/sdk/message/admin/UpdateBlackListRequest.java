/*
 * Builds an admin request that carries a list of identities for the black list, together with a
 * signature over that list. sign hashes the RLP-encoded identity values and stores the signer's
 * output. toRlp, fromRlp, toJson and fromJson move the base request fields, the identity list and
 * the signature, in that order. isValid needs the base request to pass, a non-null list with no
 * zero identity, and a non-empty signature, so sign must run after the list is set and before
 * validation.
 */
package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class UpdateBlackListRequest extends Request {

    /**
     * 黑名单地址列表，存储的是黑名单id
     */
    private List<Identity> blackList;

    /**
     * Stays null until sign succeeds or a decode fills it; isValid treats null or empty as
     * invalid.
     */
    private byte[] signature;

    public UpdateBlackListRequest() {
        super(MessageType.MSG_TYPE_ADMIN_REQ_UPDATE_BLACK_LIST);
    }
    public UpdateBlackListRequest(List<Identity> blackList){
        super(MessageType.MSG_TYPE_ADMIN_REQ_UPDATE_BLACK_LIST);
        this.blackList=blackList;
    }

    /**
     * The chain id is stored as the group id of the base request.
     */
    public UpdateBlackListRequest(List<Identity> blackList, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(blackList);
        setGroupId(myChainId);
    }

    public List<Identity> getBlackList() {
        return blackList;
    }

    public byte[] getSignature() {
        return this.signature;
    }

    /**
     * The list must be set first, because hash walks it directly. If hashing or signing throws,
     * this returns false and leaves any earlier signature in place.
     */
    public boolean sign(SignerBase signer) {

        try {
            this.signature = signer.sign(this.hash().getValue());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each identity value is RLP-encoded as an element, and the elements are wrapped in one RLP
     * list that the factory's hash digests. These are the same bytes as the list part of toRlp, so
     * the signature covers only the identities, not the base fields.
     */
    private Hash hash() {
        //initializeHash the real data，will be used in signature generated
        List<byte[]> data = new ArrayList<byte[]>();
        for (Identity item : this.blackList) {
            data.add(Rlp.encodeElement(item.getValue()));
        }

        byte[] bytes = Rlp.encodeList(data);
        return new Hash(HashFactory.getHash().hash(bytes));
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        if (this.blackList != null) {
            for (Identity identity : blackList) {
                // Compares hex strings case-insensitively against the zero identity; a single zero
                // entry rejects the whole request.
                if (identity.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())) {
                    return false;
                }
            }
            // An empty list passes the loop, so validity then rests only on the signature being
            // present.
            return ArrayUtils.isNotEmpty(this.signature);
        }
        return false;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<byte[]>();
        for (Identity item : this.blackList) {
            data.add(Rlp.encodeElement(item.getValue()));
        }
        byte[] signature = Rlp.encodeElement(this.signature);
        // Wire layout is [base fields, [identity...], signature]; fromRlp reads the same positions
        // 0, 1 and 2.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data), signature);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Position 0 is a nested list holding the base request fields.
        super.fromRlp((RlpList) rlp.get(0));
        this.blackList = new ArrayList<Identity>();
        RlpList data = (RlpList) rlp.get(1);
        for (RlpElement element : data) {
            Identity item = new Identity(element.getRlpData());
            this.blackList.add(item);
        }
        this.signature = rlp.get(2).getRlpData();
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        JSONArray jsonArray = new JSONArray();
        if (this.blackList != null) {
            for (Identity item : blackList) {
                jsonArray.add(ByteUtils.toHexString(item.getValue()));
            }
        }
        json.put("black_list", jsonArray);
        json.put("signature", ByteUtils.toHexString(this.signature));

    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // A missing black_list key leaves an empty list, not null, so isValid then decides on the
        // signature alone.
        this.blackList = new ArrayList<Identity>();
        JSONArray jsonArray = json.getJSONArray("black_list");
        if (jsonArray != null) {
            for (Object val : jsonArray) {
                Identity object = new Identity((String) val);
                this.blackList.add(object);
            }
        }

        this.signature = ByteUtils.hexStringToBytes(json.getString("signature"));
    }

}
