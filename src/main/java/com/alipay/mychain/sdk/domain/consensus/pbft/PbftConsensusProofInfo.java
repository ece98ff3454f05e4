/*
 * Holds a PBFT block proof and converts it between RLP and JSON, delegating the signed part to
 * PbftSignatureInfo. The signatures are opaque byte arrays whose order is kept in both forms, as
 * hex text in JSON. Decoding with fromRlp or fromJson builds fresh info and list objects instead
 * of filling the old ones.
 */
package com.alipay.mychain.sdk.domain.consensus.pbft;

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
 * A PBFT block proof: the signed info and the nodes' signatures over hash(encode(info)), checked by
 * Pbft.verifyPbftConsensusProof. RLP form (a BlockProofInfo's proof bytes for PBFT) is [signature
 * info, [signature...]].
 */
public class PbftConsensusProofInfo extends MychainObject {

    private PbftSignatureInfo signatureInfo = new PbftSignatureInfo();

    private List<byte[]> signatures = new ArrayList<byte[]>();

    public PbftConsensusProofInfo() {
    }

    /**
     * Keeps references to the caller's info and list rather than copies.
     */
    public PbftConsensusProofInfo(PbftSignatureInfo signatureInfo, List<byte[]> signatures) {
        this.signatureInfo = signatureInfo;
        this.signatures = signatures;
    }

    public PbftSignatureInfo getSignatureInfo() {
        return signatureInfo;
    }

    /**
     * The list itself, so a caller can append signatures before encoding.
     */
    public List<byte[]> getSignatures() {
        return signatures;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> items = new ArrayList<byte[]>();
        for (byte[] signature : signatures) {
            items.add(Rlp.encodeElement(signature));
        }
        // Outer list: the info's own RLP list first, then a list of byte strings, one per
        // signature.
        return Rlp.encodeList(signatureInfo.toRlp(), Rlp.encodeList(items));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.signatureInfo = new PbftSignatureInfo();
        // Expects index 0 and index 1 to be RLP lists; a byte string there fails the cast.
        this.signatureInfo.fromRlp((RlpList) rlpList.get(0));
        this.signatures = new ArrayList<byte[]>();
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            this.signatures.add(element.getRlpData());
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        JSONObject info = new JSONObject();
        signatureInfo.toJson(info);
        jsonObject.put("signature_info", info);
        JSONArray array = new JSONArray();
        for (byte[] signature : signatures) {
            array.add(ByteUtils.toHexString(signature));
        }
        // These JSON keys are the same as HBConsensusProofInfo's, so both proofs share one JSON
        // shape.
        jsonObject.put("signatures", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.signatureInfo = new PbftSignatureInfo();
        this.signatureInfo.fromJson(jsonObject.getJSONObject("signature_info"));
        this.signatures = new ArrayList<byte[]>();
        JSONArray array = jsonObject.getJSONArray("signatures");
        for (int i = 0; i < array.size(); i++) {
            // Entries are read back from hex in array order.
            this.signatures.add(ByteUtils.hexStringToBytes(array.getString(i)));
        }
    }
}
