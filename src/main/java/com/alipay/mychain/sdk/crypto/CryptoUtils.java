package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.FixedPointCombMultiplier;

/**
 * Helpers shared by the signers and ciphers.
 */
public final class CryptoUtils {

    /**
     * A public key fingerprint is this many bytes long.
     */
    private static final int PUBKEY_FP_LEN = 4;

    private CryptoUtils() {
    }

    /**
     * Fingerprint of a public key with the hash currently configured in HashFactory.
     *
     * @param keyTypeAndPubkey the 2-byte key type followed by the public key
     * @return the first 4 bytes of the hash
     */
    public static byte[] getPubkeyFp(byte[] keyTypeAndPubkey) {
        // Reads the HashFactory default on every call, so the fingerprint of the same key changes
        // if that default changes.
        return getPubkeyFp(keyTypeAndPubkey, HashFactory.getHashTypeEnum());
    }

    /**
     * Fingerprint of a public key: the first 4 bytes of the hash of the 2-byte key type followed
     * by the public key.
     *
     * @param keyTypeAndPubkey the 2-byte key type followed by the public key
     * @param hashTypeEnum     the hash to use
     * @return 4 bytes
     */
    public static byte[] getPubkeyFp(byte[] keyTypeAndPubkey, HashTypeEnum hashTypeEnum) {
        byte[] hash = HashFactory.getHash(hashTypeEnum).hash(keyTypeAndPubkey);
        // Keeps only the first 4 bytes of the hash. copyOf would pad with zeros if the hash were
        // shorter than 4 bytes.
        return Arrays.copyOf(hash, PUBKEY_FP_LEN);
    }

    /**
     * The public point d*G of a private scalar d on the given curve. d is reduced modulo the
     * curve order first.
     */
    public static ECPoint publicPointFromPrivate(ECDomainParameters domain, BigInteger privKey) {
        // mod always returns a value in [0, n). A negative or oversized key therefore still gives
        // a valid multiplier, and a key equal to n becomes 0.
        BigInteger d = privKey.mod(domain.getN());
        // normalize gives affine coordinates, which the affine getters and point encodings rely
        // on.
        return new FixedPointCombMultiplier().multiply(domain.getG(), d).normalize();
    }
}
