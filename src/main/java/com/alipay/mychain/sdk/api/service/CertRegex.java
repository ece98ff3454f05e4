/*
 * Admin payload holding a cn regex and an ou regex as byte arrays. It serialises them either as an
 * RLP list or as UTF-8 JSON with hex-encoded values.
 */
package com.alipay.mychain.sdk.api.service;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.admin.AdminObject;
import com.alipay.mychain.sdk.rlp.Rlp;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

public class CertRegex extends AdminObject {
    private final byte[] cnRegex;
    private final byte[] ouRegex;

    public CertRegex(byte[] cnRegex, byte[] ouRegex) {
        this.cnRegex = cnRegex;
        this.ouRegex = ouRegex;
    }

    /**
     * The RLP list is cn first, then ou; a reader decoding it must keep that order.
     */
    @Override
    public byte[] toRlp() {
        byte[] cnRegexBytes = Rlp.encodeElement(cnRegex);
        byte[] ouRegexBytes = Rlp.encodeElement(ouRegex);
        return Rlp.encodeList(cnRegexBytes, ouRegexBytes);
    }

    @Override
    public byte[] toJson() {
        JSONObject jsonObject = new JSONObject();

        // Values are written as lowercase hex, so the bytes 0x61 0x62 become "6162".
        jsonObject.put("cn_regex", Hex.toHexString(cnRegex));
        jsonObject.put("ou_regex", Hex.toHexString(ouRegex));

        return jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
