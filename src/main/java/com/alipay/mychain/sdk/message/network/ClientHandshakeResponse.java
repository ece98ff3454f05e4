/*
 * Handshake reply holding a hash value and a timestamp. The RLP layout is [[hash bytes],
 * timestamp], with the hash wrapped in its own one-item list and no base response element. isValid
 * accepts any content.
 */
package com.alipay.mychain.sdk.message.network;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class ClientHandshakeResponse extends Response {

    private Hash value;
    private long timestamp;

    public ClientHandshakeResponse() {
        super(MessageType.MSG_TYPE_HAND_SHAKE);
    }

    public ClientHandshakeResponse(Hash value,long timestamp) {
        super(MessageType.MSG_TYPE_HAND_SHAKE);
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public byte[] toRlp() {
        // Wrapping the hash in a nested list is why fromRlp casts item 0 to RlpList and takes its
        // first element.
        byte[] valueBytes = Rlp.encodeList(Rlp.encodeElement(value.getValue()));
        byte[] timestampBytes = Rlp.encodeLong(this.timestamp);
        return Rlp.encodeList(valueBytes,timestampBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.value = new Hash(((RlpList)rlpList.get(0)).get(0).getRlpData());
        this.timestamp = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
    }

    public Hash getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isValid() {
        return true;
    }
}
