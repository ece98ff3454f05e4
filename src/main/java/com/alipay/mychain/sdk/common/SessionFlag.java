package com.alipay.mychain.sdk.common;

/**
 * Session flag sent as one byte in the client handshake.
 */
public enum SessionFlag {

    /**
     * No session features requested.
     */
    SESSION_NONE((byte) 0);

    /**
     * Sent as a single byte, so every flag value must fit in a signed byte.
     */
    private final byte value;

    SessionFlag(byte value) {
        this.value = value;
    }

    /**
     * Gets the byte written into ClientHandshakeRequest.
     *
     * @return the flag byte
     */
    public byte getValue() {
        // Written into the handshake as is. SESSION_NONE sends 0.
        return value;
    }
}
