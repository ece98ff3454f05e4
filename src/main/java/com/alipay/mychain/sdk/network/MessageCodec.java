package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.MessageFactory;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The wire format shared by the SDK and anything that talks to it (the chain node stand-in uses
 * the same methods):
 * <ul>
 *     <li>a frame is a 4-byte big-endian length followed by that many bytes of body;</li>
 *     <li>the body of every frame is Message.toRlp() of one message;</li>
 *     <li>a message's type is read from its header: the list whose first item is the type code,
 *     found by following item 0 down from the message's list (each class puts its parent's list
 *     at index 0); MessageFactory.createMessage(type) then builds the class, which reads the
 *     body with fromRlp;</li>
 *     <li>the handshake is the exception: the first frame a client sends on a connection is
 *     ClientHandshakeRequest.toRlp() and the first frame back is ClientHandshakeResponse.toRlp();
 *     neither carries the message header.</li>
 * </ul>
 */
public final class MessageCodec {

    /**
     * Only static methods; the class is never instantiated.
     */
    private MessageCodec() {
    }

    /**
     * Writes one frame. The caller serialises writers of one stream.
     *
     * @param out  the stream
     * @param body the frame body
     * @throws IOException when the stream fails
     */
    public static void writeFrame(OutputStream out, byte[] body) throws IOException {
        // Header and body go out in one write so another frame can't land between them, as long as
        // the caller keeps writers apart. A 10-byte body makes a 14-byte frame starting 00 00 00
        // 0A.
        byte[] frame = new byte[4 + body.length];
        System.arraycopy(ByteUtils.intToBytes(body.length), 0, frame, 0, 4);
        System.arraycopy(body, 0, frame, 4, body.length);
        out.write(frame);
        out.flush();
    }

    /**
     * Reads one frame body.
     *
     * @param in             the stream
     * @param maxMessageSize the largest body accepted
     * @return the body
     * @throws EOFException when the peer closed the stream
     * @throws IOException  when the stream fails or the frame is larger than maxMessageSize
     */
    public static byte[] readFrame(DataInputStream in, int maxMessageSize) throws IOException {
        int length = in.readInt();
        // A length with the top bit set reads as negative. Both bounds are checked before
        // allocating, so a bad header can't trigger a huge or negative array allocation.
        if (length < 0 || length > maxMessageSize) {
            throw new IOException("frame of " + length + " bytes exceeds the limit of " + maxMessageSize);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        return body;
    }

    /**
     * Reads the type code from the header of an encoded message.
     *
     * @param body the frame body
     * @return the message type, MSG_TYPE_INVALID for a code MessageType does not know
     */
    public static MessageType readMessageType(byte[] body) {
        return typeOf(messageList(body));
    }

    /**
     * Decodes a frame body into the message class MessageFactory registers for its type.
     *
     * @param body the frame body
     * @return the message
     * @throws RuntimeException when the body is no message this SDK knows
     */
    public static Message decode(byte[] body) {
        RlpList list = messageList(body);
        Message message = MessageFactory.createMessage(typeOf(list));
        // fromRlp gets the whole message list, not just the header, because every class level
        // reads its own part.
        message.fromRlp(list);
        return message;
    }

    private static RlpList messageList(byte[] body) {
        // A body that does not decode to a list fails the cast with ClassCastException. That is a
        // RuntimeException, which decode's callers treat as an undecodable message.
        return (RlpList) Rlp.decode2(body).get(0);
    }

    /**
     * The type code of the base header [type, sequence id, ...], found by following item 0 down to
     * the innermost list.
     */
    private static MessageType typeOf(RlpList list) {
        RlpList header = list;
        // Each level keeps its parent's list at item 0, so the first list whose item 0 is not a
        // list is the base header.
        while (header.get(0) instanceof RlpList) {
            header = (RlpList) header.get(0);
        }
        return MessageType.valueOf(ByteUtils.byteArrayToInt(header.get(0).getRlpData()));
    }
}
