/*
 * Pairs an identity, an amount of divided gas and a node identity. Converts that triple to and
 * from an RLP list and a JSON object, keeping the fields in the order id, divide gas, node id.
 */
package com.alipay.mychain.sdk.domain.transaction;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class GasDividedResult extends MychainObject {
    private Identity id;
    private BigInteger divideGas;
    private Identity nodeId;

    public Identity getId() {
        return id;
    }

    public void setId(Identity id) {
        this.id = id;
    }

    public BigInteger getDivideGas() {
        return divideGas;
    }

    public void setDivideGas(BigInteger divideGas) {
        this.divideGas = divideGas;
    }

    public Identity getNodeId() {
        return nodeId;
    }

    public void setNodeId(Identity nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public byte[] toRlp() {
        // All three fields must be set before encoding. Identities go out as raw byte elements,
        // and fromRlp rebuilds them through the Identity(byte[]) constructor.
        byte[] data1 = Rlp.encodeElement(id.getData());
        byte[] data2 = Rlp.encodeBigInteger(divideGas);
        byte[] data3 = Rlp.encodeElement(nodeId.getData());
        return Rlp.encodeList(data1, data2, data3);
    }

    @Override
    public void fromRlp(RlpList decodedDataList) {
        // The list needs at least three elements at fixed positions; nothing here handles a
        // shorter one.
        id = new Identity(decodedDataList.get(0).getRlpData());
        divideGas = ByteUtils.byteArrayToBigInteger(decodedDataList.get(1).getRlpData());
        nodeId = new Identity(decodedDataList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // Identities are written as hex strings. fromJson passes those strings back to the
        // Identity(String) constructor.
        jsonObject.put("id", id.hexStrValue());
        jsonObject.put("divide_gas", divideGas);
        jsonObject.put("node_id", nodeId.hexStrValue());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        id = new Identity(jsonObject.getString("id"));
        // The gas amount is read back as a BigInteger, the same type toJson put in.
        divideGas = jsonObject.getBigInteger("divide_gas");
        nodeId = new Identity(jsonObject.getString("node_id"));
    }
}
