package com.alipay.mychain.sdk.crypto.hash;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.KeccakDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Hands out hash functions; the default hash type is SHA-256.
 */
public class HashFactory {

    private static final HashTypeEnum DEFAULT_HASH_TYPE = HashTypeEnum.SHA256;

    /**
     * Each call builds a new digest, so these shared instances keep no state between calls.
     */
    private static final IHash SHA256_HASH = new IHash() {
        @Override
        public byte[] hash(byte[] data) {
            return digest(new SHA256Digest(), data);
        }

        @Override
        public HashTypeEnum getHashType() {
            return HashTypeEnum.SHA256;
        }
    };

    private static final IHash SM3_HASH = new IHash() {
        @Override
        public byte[] hash(byte[] data) {
            return digest(new SM3Digest(), data);
        }

        @Override
        public HashTypeEnum getHashType() {
            return HashTypeEnum.SM3;
        }
    };

    private static final IHash KECCAK_HASH = new IHash() {
        @Override
        public byte[] hash(byte[] data) {
            return digest(new KeccakDigest(256), data);
        }

        @Override
        public HashTypeEnum getHashType() {
            return HashTypeEnum.Keccak;
        }
    };

    private HashFactory() {
    }

    /**
     * Gets the hash of the default type.
     *
     * @return the hash function
     */
    public static IHash getHash() {
        return getHash(DEFAULT_HASH_TYPE);
    }

    /**
     * Gets the hash of the given type.
     *
     * @param type the hash type
     * @return the hash function
     */
    public static IHash getHash(HashTypeEnum type) {
        // A null type throws NullPointerException here. Any type other than SM3 and Keccak falls
        // back to SHA-256.
        switch (type) {
            case SM3:
                return SM3_HASH;
            case Keccak:
                return KECCAK_HASH;
            case SHA256:
            default:
                return SHA256_HASH;
        }
    }

    /**
     * Gets the default hash type.
     *
     * @return the hash type
     */
    public static HashTypeEnum getHashTypeEnum() {
        return DEFAULT_HASH_TYPE;
    }

    private static byte[] digest(Digest digest, byte[] data) {
        digest.update(data, 0, data.length);
        // All three digests give 32 bytes, which the envelope kdf methods rely on when they fold
        // bytes 16 to 31 into the key.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
