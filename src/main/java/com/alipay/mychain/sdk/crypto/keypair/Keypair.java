package com.alipay.mychain.sdk.crypto.keypair;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

/**
 * A public key, a private key or both, of one key type.
 *
 * <p>An encoded key is the 2-byte key type followed by the key itself (the key "id"):
 * <ul>
 * <li>ECC K1/R1/SM2 private key: the 32-byte scalar;</li>
 * <li>ECC R1/SM2 public key: 65 bytes, 0x04|X|Y;</li>
 * <li>ECC K1 public key: 64 bytes, X|Y (a 0x04 prefix is dropped);</li>
 * <li>RSA: X.509 SubjectPublicKeyInfo DER and PKCS#8 PrivateKeyInfo DER;</li>
 * <li>Ed25519: the 32-byte public key and the 32-byte private seed.</li>
 * </ul>
 * Raw ECC K1 keys are also accepted without the type prefix: a 64-byte (or 0x04-prefixed 65-byte)
 * public key, or a 32-byte private key.
 */
public class Keypair {

    private static final int K1_RAW_PUBKEY_LEN = 64;
    private static final int ECC_PRIVKEY_LEN = 32;

    private KeyTypeEnum type = KeyTypeEnum.UNKNOWN;

    private byte[] pubkeyId;

    private byte[] privkeyId;

    /**
     * @param pubkeyEncoded encoded public key
     */
    public Keypair(byte[] pubkeyEncoded) {
        this(pubkeyEncoded, null);
    }

    /**
     * Either key may be null or empty.
     *
     * @param pubkeyEncoded  encoded public key
     * @param privkeyEncoded encoded private key
     */
    public Keypair(byte[] pubkeyEncoded, byte[] privkeyEncoded) {
        KeyTypeEnum pubType = KeyTypeEnum.UNKNOWN;
        KeyTypeEnum privType = KeyTypeEnum.UNKNOWN;
        if (!ArrayUtils.isEmpty(pubkeyEncoded)) {
            // The raw K1 length check runs before the prefix is read. Any 64-byte input, or
            // 65-byte input starting with 0x04, is taken as K1, even an unprefixed R1 point.
            if (pubkeyEncoded.length == K1_RAW_PUBKEY_LEN
                    || (pubkeyEncoded.length == K1_RAW_PUBKEY_LEN + 1 && pubkeyEncoded[0] == 0x04)) {
                pubType = KeyTypeEnum.KEY_ECCK1_PKCS8;
                pubkeyId = normalizePubkey(pubType, pubkeyEncoded);
            } else {
                pubType = KeyTypeEnum.valueOf(pubkeyEncoded);
                // An unknown prefix still strips 2 bytes and leaves the type UNKNOWN.
                pubkeyId = normalizePubkey(pubType, withoutPrefix(pubkeyEncoded));
            }
        }
        if (!ArrayUtils.isEmpty(privkeyEncoded)) {
            // Any 32-byte private input is a raw K1 scalar; prefixed private keys are at least 34
            // bytes.
            if (privkeyEncoded.length == ECC_PRIVKEY_LEN) {
                privType = KeyTypeEnum.KEY_ECCK1_PKCS8;
                privkeyId = ArrayUtils.clone(privkeyEncoded);
            } else {
                privType = KeyTypeEnum.valueOf(privkeyEncoded);
                privkeyId = withoutPrefix(privkeyEncoded);
            }
        }
        // The public key's type wins. The private key's type is used only when the public one is
        // missing or UNKNOWN. The two types are not compared.
        type = pubType != KeyTypeEnum.UNKNOWN ? pubType : privType;
    }

    public KeyTypeEnum getType() {
        return type;
    }

    /**
     * @return the public key without its type prefix, or null
     */
    public byte[] getPubkeyId() {
        return pubkeyId;
    }

    /**
     * @return the private key without its type prefix, or null
     */
    public byte[] getPrivkeyId() {
        return privkeyId;
    }

    /**
     * @return the 2-byte key type followed by the public key id, or null without a public key
     */
    public byte[] getPubkeyEncoded() {
        if (ArrayUtils.isEmpty(pubkeyId)) {
            return null;
        }
        // The prefix comes from the overall type, so a pair of UNKNOWN type encodes as 0x0000
        // followed by the id.
        return ArrayUtils.addAll(type.toBytes(), pubkeyId);
    }

    public boolean isPubkey() {
        return !ArrayUtils.isEmpty(pubkeyId);
    }

    public boolean isPrivkey() {
        return !ArrayUtils.isEmpty(privkeyId);
    }

    private static byte[] withoutPrefix(byte[] encoded) {
        if (encoded.length < 2) {
            // Input shorter than 2 bytes is kept whole; valueOf has already returned UNKNOWN for
            // it.
            return ArrayUtils.clone(encoded);
        }
        return Arrays.copyOfRange(encoded, 2, encoded.length);
    }

    /**
     * K1 public keys are kept as X|Y; R1 and SM2 public keys as 0x04|X|Y.
     */
    private static byte[] normalizePubkey(KeyTypeEnum type, byte[] id) {
        // Strips the 0x04 from a 65-byte K1 key, giving 64 bytes.
        if (type == KeyTypeEnum.KEY_ECCK1_PKCS8 && id.length == K1_RAW_PUBKEY_LEN + 1 && id[0] == 0x04) {
            return Arrays.copyOfRange(id, 1, id.length);
        }
        // Adds 0x04 to a 64-byte R1 or SM2 key, giving 65 bytes. Every other length is kept
        // unchanged.
        if ((type == KeyTypeEnum.KEY_ECCR1_PKCS8 || type == KeyTypeEnum.KEY_SM2_PKCS8)
                && id.length == K1_RAW_PUBKEY_LEN) {
            return ArrayUtils.addAll(new byte[] {0x04}, id);
        }
        return ArrayUtils.clone(id);
    }
}
