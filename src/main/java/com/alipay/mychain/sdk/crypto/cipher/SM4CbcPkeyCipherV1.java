/*
 * Encrypts and decrypts byte arrays with the SM4 block cipher in CBC mode using BouncyCastle's
 * lightweight engine, with padding done by the nested PKCS5Padding class. The key comes from the
 * constructor, or is 16 random bytes when none is given, so an instance can encrypt without a
 * caller-supplied key. encrypt pads to whole 16-byte blocks, chains them under a fresh random IV,
 * and emits a two-byte algorithm id, the IV and the blocks. decrypt reads the IV at offset 2,
 * decrypts whole blocks from offset 18 and strips the padding.
 */
package com.alipay.mychain.sdk.crypto.cipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.ShortBufferException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;

public class SM4CbcPkeyCipherV1 extends CipherBase {
    /**
     * IV and key are both 16 bytes, the SM4 block and key size; the literal 16, 2 and 18 offsets
     * in encrypt and decrypt assume these values, so changing a constant alone misaligns them.
     */
    private static final int IVLEN = 16;
    private static final int KEYLEN = 16;

    /**
     * @param key  对称密钥，可为空，空则自动生成对称密钥
     */
    public SM4CbcPkeyCipherV1(byte[] key) {
        super(key);
        // Only a null or zero-length key triggers generation; the random key is set on this.key
        // after super, so it is the key encrypt and decrypt then use.
        if (ArrayUtils.isEmpty(key)) {
            key = new byte[KEYLEN];
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < KEYLEN; i++) {
                key[i] = (byte) random.nextInt(256);
            }
            this.key = key;
        }
    }

    /**
     * Round trip with a generated key: encrypt a text, print the ciphertext, decrypt and print it.
     */
    public static void main(String[] args) {
        SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(null);
        // The 12-byte text pads to one 16-byte block, so the printed ciphertext is 2 + 16 + 16 =
        // 34 bytes.
        byte[] cipherText = sm4CbcPkeyCipherV1.encrypt("Hello world!".getBytes(StandardCharsets.UTF_8));
        System.out.println(Hex.toHexString(cipherText));
        System.out.println(new String(sm4CbcPkeyCipherV1.decrypt(cipherText), StandardCharsets.UTF_8));
    }

    @Override
    public byte[] encrypt(byte[] plaintext) {
        byte[] iv = new byte[IVLEN];
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < IVLEN; i++) {
            iv[i] = (byte) random.nextInt(256);
        }
        ParametersWithIV parametersWithIV = new ParametersWithIV(new KeyParameter(key), iv);
        CBCBlockCipher cbcBlockCipher = new CBCBlockCipher(new SM4Engine());
        // true selects encryption; CBC chains each block with the previous ciphertext block
        // starting from iv, so blocks must be fed in order.
        cbcBlockCipher.init(true, parametersWithIV);
        try {
            //PKCS5Padding
            PKCS5Padding pkcs5Padding = new PKCS5Padding(16);
            // padLength is between 1 and 16, so a plaintext that is already a multiple of 16 gains
            // a full block: 12 bytes become 16, 16 bytes become 32.
            int realInputLen = plaintext.length + pkcs5Padding.padLength(plaintext.length);
            byte[] realInput = new byte[realInputLen];
            System.arraycopy(plaintext, 0, realInput, 0, plaintext.length);
            // Fills the tail with the pad count, e.g. four bytes of 0x04 after 12 bytes; realInput
            // is sized exactly, so padWithLen's ShortBufferException is not reached here.
            pkcs5Padding.padWithLen(realInput, plaintext.length, pkcs5Padding.padLength(plaintext.length));
            byte[] realOutput = new byte[realInputLen];
            // Shifting by 4 divides by 16, and realInputLen is a multiple of 16, so every byte is
            // encrypted.
            int count = realInputLen >> 4;
            for (int i = 0; i < count; i++) {
                cbcBlockCipher.processBlock(realInput, i * 16, realOutput, i * 16);
            }
            //算法ID+IV+密文
            byte[] cipherText = new byte[2 + 16 + realInputLen];
            System.arraycopy(getAlgo().toBytes(), 0, cipherText, 0, 2);
            System.arraycopy(iv, 0, cipherText, 2, 16);
            System.arraycopy(realOutput, 0, cipherText, 18, realInputLen);
            return cipherText;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (ArrayUtils.isEmpty(key)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secret key is empty");
        }
        byte[] iv = new byte[IVLEN];
        System.arraycopy(ciphertext, 2, iv, 0, IVLEN);
        ParametersWithIV parametersWithIV = new ParametersWithIV(new KeyParameter(key), iv);
        CBCBlockCipher cbcBlockCipher = new CBCBlockCipher(new SM4Engine());
        cbcBlockCipher.init(false, parametersWithIV);
        // Everything after the 18-byte id and IV header is ciphertext, processed below as length /
        // 16 whole blocks.
        byte[] plainText = new byte[ciphertext.length - 2 - IVLEN];

        int count = plainText.length >> 4;
        for (int i = 0; i < count; i++) {
            cbcBlockCipher.processBlock(ciphertext, 18 + i * 16, plainText, i * 16);
        }
        PKCS5Padding pkcs5Padding = new PKCS5Padding(16);
        // unpad returns where the padding starts, which is the plaintext length: a block ending in
        // four 0x04 bytes gives 12. Malformed padding returns -1, and the allocation below then
        // throws NegativeArraySizeException.
        int start = pkcs5Padding.unpad(plainText, 0, plainText.length);
        byte[] realOuput = new byte[start];
        System.arraycopy(plainText, 0, realOuput, 0, start);
        return realOuput;
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.CIPHER_SM4_CBC_LOCAL_V1;
    }

    /**
     * Adds and removes padding in which each pad byte holds the pad length, for the block size
     * given at construction; this class always uses 16.
     */
    public static class PKCS5Padding {
        private final int blockSize;

        PKCS5Padding(int blockSize) {
            this.blockSize = blockSize;
        }

        /**
         * Pad with custom length
         */
        public void padWithLen(byte[] in, int off, int len)
                throws ShortBufferException {
            // Check for null input
            if (in == null) {
                // A null buffer is ignored without error; otherwise bytes off to off + len - 1
                // receive len as their value.
                return;
            }
            // If there is not enough space for padding, throw an exception
            if ((off + len) > in.length) {
                throw new ShortBufferException("Buffer too small to hold " +
                        "padding");
            }

            // Get the value of the padding byte
            byte paddingOctet = (byte) (len & 0xFF);

            // Fill 'len' bytes starting at 'off' with 'paddingOctet'
            for (int i = 0; i < len; i++) {
                in[i + off] = paddingOctet;
            }
        }

        /**
         * Unpad; returns the start of the padding, or -1 if the padding is invalid
         */
        public int unpad(byte[] in, int off, int len) {
            // Check for null or empty input
            if ((in == null) || (len == 0)) {
                // A null or empty range counts as zero data bytes rather than as invalid padding.
                return 0;
            }
            byte lastByte = in[off + len - 1];
            int padValue = lastByte & 0xFF;
            // Check for invalid pad lengths
            if (padValue < 1 || padValue > blockSize) {
                // A last byte of 0 or above blockSize cannot be a pad count.
                return -1;
            }
            // Check the subsequent padding bytes for proper values
            int start = (off + len - (lastByte & 0xFF));
            // Catches a pad count longer than the range, e.g. a 3-byte range ending in 0x08,
            // before the loop would index below off.
            if (start < off)
                return -1;
            for (int i = 0; i < (lastByte & 0xFF); i++) {
                // Each of the padValue trailing bytes, the last one included, must equal the pad
                // byte.
                if (in[start + i] != lastByte) {
                    return -1;
                }
            }
            return start;
        }

        /**
         * Padding length needed for an input of the given length
         */
        public int padLength(int len) {
            // Result runs from 1 to blockSize: with 16, a length of 12 gives 4, and a length of 0
            // or 16 gives 16, so padding is never empty and unpad can always find it.
            return blockSize - (len % blockSize);
        }
    }
}
