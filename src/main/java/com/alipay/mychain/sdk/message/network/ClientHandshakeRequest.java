/*
 * Handshake message sent by the client, carrying a nonce, a public key, a signature and a one-byte
 * session flag. Unlike the query requests, its RLP form is a flat list of these four items with no
 * base request element, and fromRlp reads them at positions 0 to 3. It has no JSON methods here,
 * and isValid accepts any content.
 */
package com.alipay.mychain.sdk.message.network;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class ClientHandshakeRequest extends Request {
    private         String    nonce     = "";
    private         PublicKey publicKey = new PublicKey();
    private         byte[]    signature = new byte[0];
    /**
     * Package-private and zero unless set through the byte constructor; it is encoded as the
     * fourth list item.
     */
    byte sessionFlag;

    public ClientHandshakeRequest(String nonce, byte[] signature) {
        super(MessageType.MSG_TYPE_HAND_SHAKE);
        this.nonce = nonce;
        this.signature = signature;
    }


    public ClientHandshakeRequest() {
        super(MessageType.MSG_TYPE_HAND_SHAKE);
    }


    public ClientHandshakeRequest(byte sessionFlag) {
        super(MessageType.MSG_TYPE_HAND_SHAKE);
        this.sessionFlag = sessionFlag;
    }

    public String getNonce() {
        return nonce;
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] getSignature() {
        return signature;
    }

    @Override
    public byte[] toRlp() {
        byte[] nonceBytes = Rlp.encodeString(nonce);
        byte[] publicKeyBytes = Rlp.encodeElement(publicKey.getValue());
        byte[] signatureBytes = Rlp.encodeElement(signature);
        byte[] sessionFlgBytes = Rlp.encodeByte(sessionFlag);

        return Rlp.encodeList(nonceBytes, publicKeyBytes, signatureBytes,sessionFlgBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        nonce = ByteUtils.byteArrayToString(rlpList.get(0).getRlpData());
        publicKey = new PublicKey(rlpList.get(1).getRlpData()) ;
        signature = rlpList.get(2).getRlpData();
        // Only the first byte of the element is kept, matching the single byte written by toRlp.
        sessionFlag = rlpList.get(3).getRlpData()[0];
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
