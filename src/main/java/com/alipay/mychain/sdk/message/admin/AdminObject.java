package com.alipay.mychain.sdk.message.admin;

/**
 * Payload of an admin task carried by {@link AdminConcreteRequest}. The RLP form travels inside the
 * request; the JSON form is the payload's own JSON text as UTF-8 bytes.
 */
public abstract class AdminObject {

    /**
     * Encodes the payload as RLP.
     *
     * @return the RLP bytes
     */
    public abstract byte[] toRlp();

    /**
     * Encodes the payload as JSON text.
     *
     * @return the UTF-8 bytes of the JSON text
     */
    public abstract byte[] toJson();
}
