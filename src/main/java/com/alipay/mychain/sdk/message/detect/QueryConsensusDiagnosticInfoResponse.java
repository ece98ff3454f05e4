/*
 * Holds the answer to a consensus diagnostic query: a ConsensusDiagnosticInfoType and a list of
 * opaque byte arrays, with RLP encoding only. The wire layout is a three-element list: the base
 * Response fields, the type as an int, and a nested list with one element per byte array.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alipay.mychain.sdk.domain.detect.ConsensusDiagnosticInfoType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryConsensusDiagnosticInfoResponse extends Response {
    private ConsensusDiagnosticInfoType type;
    private List<byte[]> info;

    public QueryConsensusDiagnosticInfoResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_DIAGNOSTIC_INFO);
    }

    public QueryConsensusDiagnosticInfoResponse(ConsensusDiagnosticInfoType type, List<byte[]> info) {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_DIAGNOSTIC_INFO);
        this.type = type;
        this.info = info;
    }

    public ConsensusDiagnosticInfoType getType() {
        return type;
    }

    public void setType(ConsensusDiagnosticInfoType type) {
        this.type = type;
    }

    public List<byte[]> getInfo() {
        return info;
    }

    public void setInfo(List<byte[]> info) {
        this.info = info;
    }

    @Override
    public byte[] toRlp() {
        // Both type and info must be set here. The type is written by its numeric value so that
        // fromRlp can map it back with valueOf.
        byte[] typeByte = Rlp.encodeInt(type.getValue());
        List<byte[]> infoList = new ArrayList<>();
        for (byte[] item : info) {
            // Items keep their order, and fromRlp rebuilds the list in that same order.
            infoList.add(Rlp.encodeElement(item));
        }

        return Rlp.encodeList(super.toRlp(),
                typeByte,
                Rlp.encodeList(infoList));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // The type element holds the int value toRlp writes.
        this.type = ConsensusDiagnosticInfoType.valueOf(ByteUtils.byteArrayToInt(list.get(1).getRlpData()));
        // A fresh list is made on every decode, so an empty nested list yields an empty, non-null
        // info.
        this.info = new ArrayList<>();
        RlpList data = (RlpList) list.get(2);
        for (RlpElement element : data) {
            info.add(element.getRlpData());
        }
    }

}
