package com.alipay.mychain.sdk.crypto.hash;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.KeccakDigest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SM3Digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hands out hash functions and holds the process-wide default hash type (SHA-256 unless set).
 */
public class HashFactory {

    private static volatile HashTypeEnum hashTypeEnum = HashTypeEnum.SHA256;

    private static final IHash SHA256_HASH = new IHash() {
        @Override
        public byte[] hash(byte[] data) {
            try {
                return MessageDigest.getInstance("SHA-256").digest(data == null ? new byte[0] : data);
            } catch (NoSuchAlgorithmException e) {
                return digest(new SHA256Digest(), data);
            }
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
     * Gets the hash of the current default type.
     *
     * @return the hash function
     */
    public static IHash getHash() {
        return getHash(hashTypeEnum);
    }

    /**
     * Gets the hash of the given type; null means the current default.
     *
     * @param type the hash type
     * @return the hash function
     */
    public static IHash getHash(HashTypeEnum type) {
        HashTypeEnum t = type == null ? hashTypeEnum : type;
        switch (t) {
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
     * Gets the current default hash type.
     *
     * @return the hash type
     */
    public static HashTypeEnum getHashTypeEnum() {
        return hashTypeEnum;
    }

    /**
     * Sets the default hash type for the whole process; null is ignored.
     *
     * @param type the hash type
     */
    public static void setHashTypeEnum(HashTypeEnum type) {
        if (type != null) {
            hashTypeEnum = type;
        }
    }

    private static byte[] digest(Digest digest, byte[] data) {
        byte[] in = data == null ? new byte[0] : data;
        digest.update(in, 0, in.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
