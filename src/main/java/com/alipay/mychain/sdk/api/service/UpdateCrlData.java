package com.alipay.mychain.sdk.api.service;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.admin.AdminObject;
import com.alipay.mychain.sdk.rlp.Rlp;

import java.nio.charset.StandardCharsets;

import org.bouncycastle.util.encoders.Hex;

/**
 * Admin payload holding one block of raw bytes: a certificate revocation list, or (for the local
 * configuration tasks) the UTF-8 bytes of a configuration string. Serialised as the RLP list
 * [data] or as JSON with the bytes in hex.
 */
public class UpdateCrlData extends AdminObject {
    private final byte[] data;

    public UpdateCrlData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] toRlp() {
        // The bytes are wrapped in a one-element RLP list, not written as a bare element.
        return Rlp.encodeList(Rlp.encodeElement(data));
    }

    @Override
    public byte[] toJson() {
        JSONObject jsonObject = new JSONObject();
        // Lowercase hex without a prefix, for example bytes {0x0A, 0xFF} give "0affff"[sic:
        // "0aff"].
        jsonObject.put("data", Hex.toHexString(data));
        return jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
