/*
 * Holds a HoneyBadger block proof and converts it between RLP and JSON, nesting HBSignatureInfo's
 * own encodings for the signed part. Signatures are opaque byte arrays kept in their given order
 * in both forms, as hex text in JSON. fromRlp and fromJson replace both fields with new objects,
 * so a list that getSignature handed out earlier keeps its old contents.
 */
package com.alipay.mychain.sdk.domain.consensus.honeyBadger;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A HoneyBadger block proof: the signed info and the nodes' signatures over hash(encode(info)),
 * checked by HoneyBadger.verifyHBConsensusProof. RLP form (a BlockProofInfo's proof bytes for
 * HONEYBADGER) is [signature info, [signature...]].
 */
public class HBConsensusProofInfo extends MychainObject {

    private HBSignatureInfo hbSignatureInfo = new HBSignatureInfo();

    private List<byte[]> signature = new ArrayList<byte[]>();

    public HBConsensusProofInfo() {
    }

    /**
     * Stores the given info and list themselves, so later changes the caller makes to them show
     * through.
     */
    public HBConsensusProofInfo(HBSignatureInfo hbSignatureInfo, List<byte[]> signature) {
        this.hbSignatureInfo = hbSignatureInfo;
        this.signature = signature;
    }

    public HBSignatureInfo getHbSignatureInfo() {
        return hbSignatureInfo;
    }

    /**
     * Returns the live list; adding to it changes what toRlp and toJson write.
     */
    public List<byte[]> getSignature() {
        return signature;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> items = new ArrayList<byte[]>();
        for (byte[] item : signature) {
            items.add(Rlp.encodeElement(item));
        }
        // Each signature becomes an RLP byte string inside its own list, which follows the info
        // list.
        return Rlp.encodeList(hbSignatureInfo.toRlp(), Rlp.encodeList(items));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.hbSignatureInfo = new HBSignatureInfo();
        // Both items of the outer list must be lists; anything else fails at the cast.
        this.hbSignatureInfo.fromRlp((RlpList) rlpList.get(0));
        this.signature = new ArrayList<byte[]>();
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            this.signature.add(element.getRlpData());
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        JSONObject info = new JSONObject();
        hbSignatureInfo.toJson(info);
        jsonObject.put("signature_info", info);
        JSONArray array = new JSONArray();
        for (byte[] item : signature) {
            array.add(ByteUtils.toHexString(item));
        }
        jsonObject.put("signatures", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.hbSignatureInfo = new HBSignatureInfo();
        this.hbSignatureInfo.fromJson(jsonObject.getJSONObject("signature_info"));
        this.signature = new ArrayList<byte[]>();
        JSONArray array = jsonObject.getJSONArray("signatures");
        for (int i = 0; i < array.size(); i++) {
            // Each array entry is decoded from hex in array order, the reverse of toJson.
            this.signature.add(ByteUtils.hexStringToBytes(array.getString(i)));
        }
    }
}
