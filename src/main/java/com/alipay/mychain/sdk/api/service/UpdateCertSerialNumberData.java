package com.alipay.mychain.sdk.api.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.admin.AdminObject;
import com.alipay.mychain.sdk.rlp.Rlp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Hex;

/**
 * Admin payload holding the serial numbers of certificates, in the given order. Serialised as an
 * RLP list of the raw serial numbers, or as JSON with each in hex.
 */
public class UpdateCertSerialNumberData extends AdminObject {
    /**
     * The list is kept as given. Changes the caller makes before serialising show up in the
     * output.
     */
    private final List<byte[]> serialNumbers;

    public UpdateCertSerialNumberData(List<byte[]> serialNumbers) {
        this.serialNumbers = serialNumbers;
    }

    @Override
    public byte[] toRlp() {
        // Each serial number becomes its own RLP element, and the elements are wrapped in one
        // list. An empty list encodes as an empty RLP list.
        List<byte[]> items = new ArrayList<>(serialNumbers.size());
        for (byte[] serialNumber : serialNumbers) {
            items.add(Rlp.encodeElement(serialNumber));
        }
        return Rlp.encodeList(items);
    }

    @Override
    public byte[] toJson() {
        JSONArray array = new JSONArray();
        for (byte[] serialNumber : serialNumbers) {
            // Lowercase hex without a prefix, for example bytes {0x01, 0xAB} give "01ab".
            array.add(Hex.toHexString(serialNumber));
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("serial_numbers", array);
        return jsonObject.toJSONString().getBytes(StandardCharsets.UTF_8);
    }
}
