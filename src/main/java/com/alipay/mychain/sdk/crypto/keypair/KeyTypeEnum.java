package com.alipay.mychain.sdk.crypto.keypair;

/**
 * Key types. An encoded key starts with its key type as 2 bytes, big-endian (for example
 * "0002..." for a secp256r1 key).
 */
public enum KeyTypeEnum {
    /**
     * valueOf returns UNKNOWN for anything unmatched, and Keypair uses it as "no key yet".
     */
    UNKNOWN(0),
    /**
     * secp256k1
     */
    KEY_ECCK1_PKCS8(1),
    /**
     * secp256r1
     */
    KEY_ECCR1_PKCS8(2),
    /**
     * sm2p256v1
     */
    KEY_SM2_PKCS8(3),
    /**
     * RSA 2048
     */
    KEY_RSA2048_PKCS8(4),
    /**
     * Ed25519
     */
    KEY_ED25519_PKCS8(5);

    private final int value;

    KeyTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The key type as 2 bytes, big-endian.
     */
    public byte[] toBytes() {
        // Only the low 16 bits are kept; for example, 2 gives {0x00, 0x02}.
        return new byte[] {(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /**
     * Reads the key type from the first 2 bytes of an encoded key.
     *
     * @return the matching type, or UNKNOWN for null, fewer than 2 bytes or an unknown value
     */
    public static KeyTypeEnum valueOf(byte[] data) {
        if (data == null || data.length < 2) {
            return UNKNOWN;
        }
        // Bytes are read unsigned, so {0x00, 0x05} gives 5, that is, KEY_ED25519_PKCS8.
        int v = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        for (KeyTypeEnum keyTypeEnum : values()) {
            if (keyTypeEnum.value == v) {
                return keyTypeEnum;
            }
        }
        return UNKNOWN;
    }
}
