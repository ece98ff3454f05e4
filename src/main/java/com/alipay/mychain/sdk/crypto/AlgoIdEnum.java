package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;

/**
 * Algorithm ids. Every signature, public key ciphertext, symmetric ciphertext and envelope that
 * carries a header starts with its algorithm id as 2 bytes, big-endian.
 *
 * <p>Numbering: signers 1..5, public key ciphers 100..105, symmetric ciphers 200..201, envelopes
 * 300..306. SIGNER_SM2_LOCAL_V1 (3) and PKEY_CIPHER_RSA_OAEP_LOCAL_V1 (103) are the ids that the
 * sample signature and ciphertext in SM2SignerV1 and RSAPkeyCipherV1 start with.
 */
public enum AlgoIdEnum {
    UNKNOWN(0),

    SIGNER_ECCK1_LOCAL_V0(1),
    SIGNER_ECCR1_LOCAL_V1(2),
    SIGNER_SM2_LOCAL_V1(3),
    SIGNER_RSA_LOCAL_V1(4),
    SIGNER_ED25519_LOCAL_V1(5),

    PKEY_CIPHER_RSA_OAEP_LOCAL_V0(100),
    PKEY_CIPHER_ECCK1_LOCAL_V1(101),
    PKEY_CIPHER_SM2_LOCAL_V1(102),
    PKEY_CIPHER_RSA_OAEP_LOCAL_V1(103),
    PKEY_CIPHER_ECCR1_LOCAL_V1(104),
    PKEY_KDF_ECCK1_LOCAL_V1(105),

    CIPHER_AES_GCM_LOCAL_V1(200),
    CIPHER_SM4_CBC_LOCAL_V1(201),

    ENVELOPE_RSA_LOCAL_SGX(300),
    ENVELOPE_ECCK1_LOCAL_V1(301),
    ENVELOPE_RSA_LOCAL_V1(302),
    ENVELOPE_SM2_LOCAL_V1(303),
    ENVELOPE_ECCK1_LOCAL_SGX(304),
    ENVELOPE_ECCR1_LOCAL_V1(305),
    ENVELOPE_SM2_LOCAL_SGX(306);

    private final int value;

    AlgoIdEnum(int value) {
        this.value = value;
    }

    /**
     * The id as 2 bytes, big-endian.
     */
    public byte[] toBytes() {
        // Only the low 16 bits are written. For example, 303 gives the bytes 0x01 0x2F.
        return new byte[] {(byte) ((value >> 8) & 0xFF), (byte) (value & 0xFF)};
    }

    /**
     * Reads the id from the first 2 bytes of a signature or ciphertext.
     *
     * @return the matching id, or UNKNOWN for null, fewer than 2 bytes or an unknown value
     */
    public static AlgoIdEnum valueOf(byte[] data) {
        if (data == null || data.length < 2) {
            return UNKNOWN;
        }
        // Each byte is masked to unsigned before combining, so 0x01 0x2C reads as 300 and never as
        // a negative value.
        int v = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        // A linear scan where the first matching value wins, so ids must stay unique.
        for (AlgoIdEnum algoIdEnum : values()) {
            if (algoIdEnum.value == v) {
                return algoIdEnum;
            }
        }
        return UNKNOWN;
    }

    /**
     * The signer that a key type signs with.
     */
    public static AlgoIdEnum getSignerAlgoByKeyType(KeyTypeEnum keyType) {
        // A null keyType throws NullPointerException in the switch. Types with no entry get
        // UNKNOWN, never null.
        switch (keyType) {
            case KEY_ECCK1_PKCS8:
                return SIGNER_ECCK1_LOCAL_V0;
            case KEY_ECCR1_PKCS8:
                return SIGNER_ECCR1_LOCAL_V1;
            case KEY_SM2_PKCS8:
                return SIGNER_SM2_LOCAL_V1;
            case KEY_RSA2048_PKCS8:
                return SIGNER_RSA_LOCAL_V1;
            case KEY_ED25519_PKCS8:
                return SIGNER_ED25519_LOCAL_V1;
            default:
                return UNKNOWN;
        }
    }

    /**
     * The public key cipher that a key type encrypts with. ECC K1 keys use the K1 KDF cipher that
     * the K1 envelopes are built on.
     */
    public static AlgoIdEnum getPkeyCipherAlgoByKeyType(KeyTypeEnum keyType) {
        // Ed25519 has no entry here or in the envelope mapping. It can sign, but it gets UNKNOWN
        // for encryption and sealing.
        switch (keyType) {
            case KEY_ECCK1_PKCS8:
                return PKEY_KDF_ECCK1_LOCAL_V1;
            case KEY_ECCR1_PKCS8:
                return PKEY_CIPHER_ECCR1_LOCAL_V1;
            case KEY_SM2_PKCS8:
                return PKEY_CIPHER_SM2_LOCAL_V1;
            case KEY_RSA2048_PKCS8:
                return PKEY_CIPHER_RSA_OAEP_LOCAL_V1;
            default:
                return UNKNOWN;
        }
    }

    /**
     * The envelope that a key type seals with.
     */
    public static AlgoIdEnum getEnvelopeAlgoByKeyType(KeyTypeEnum keyType) {
        switch (keyType) {
            case KEY_ECCK1_PKCS8:
                return ENVELOPE_ECCK1_LOCAL_V1;
            case KEY_ECCR1_PKCS8:
                return ENVELOPE_ECCR1_LOCAL_V1;
            case KEY_SM2_PKCS8:
                return ENVELOPE_SM2_LOCAL_V1;
            case KEY_RSA2048_PKCS8:
                return ENVELOPE_RSA_LOCAL_V1;
            default:
                return UNKNOWN;
        }
    }
}
