/*
 * Builds and opens envelopes for several recipients. A 16-byte AES key, either random or passed in
 * by the caller, encrypts the payload with AES-GCM through the BouncyCastle provider, and a copy
 * of the key is sealed under each recipient's RSA public-key cipher. The setters fill pubkeyList
 * for sealing or privkey for opening, and isEncryptor/isDecryptor report which is set.
 * envelopeSeal writes a 2-byte big-endian count, one 256-byte sealed key per recipient, the
 * 12-byte IV, the 16-byte tag and then the GCM body. envelopeOpen recomputes those offsets from
 * the count, puts the body back before the tag as the JCE expects, and finds its key slot by trial
 * decryption.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV0;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * envelope格式：RSA公钥加密 + AES-GCM
 * (2字节)公钥数目 + 每个公钥加密的16字节skey(各256字节) + 12字节IV + 16字节authtag + AES-GCM密文
 */
public class RSAEnvelopeSGX implements EnvelopeBase {

    /**
     * Recipient ciphers whose sealed keys fill consecutive 256-byte slots in list order. Each
     * setter replaces it with a new list.
     */
    private List<PkeyCipherBase> pubkeyList;
    /**
     * Cipher tried against each key slot in envelopeOpen. It is not needed when the caller passes
     * in the AES key.
     */
    private PkeyCipherBase privkey;

    /** SGX AES GCM IV */
    private static final int SGX_IV_LEN = 12;
    /** SGX AES GCM authtag */
    private static final int SGX_AUTHTAG_LEN = 16;
    /** RSA-2048加密后的skey长度 */
    private static final int RSA_2048_BLOCK_SIZE = 256;

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_RSA_LOCAL_SGX;
    }

    @Override
    public boolean isEncryptor() {
        return pubkeyList != null && pubkeyList.size() > 0;
    }

    @Override
    public boolean isDecryptor() {
        return privkey != null;
    }

    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        if (pkeyCipherList == null || pkeyCipherList.size() == 0) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }

        // 65535 is the largest value the 2-byte count header can carry.
        if (pkeyCipherList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        pubkeyList = new ArrayList<>();
        for (PkeyCipherBase pkeyCipher : pkeyCipherList) {
            // Only RSA ciphers able to encrypt are kept, since the open path reads every slot at
            // the fixed 256-byte width.
            if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!pkeyCipher.isEncryptor()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            pubkeyList.add(pkeyCipher);
        }
    }

    @Override
    public void setPubkeyList(List<Keypair> pubkeyList) {
        if (pubkeyList == null || pubkeyList.size() == 0) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }

        if (pubkeyList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        this.pubkeyList = new ArrayList<>();
        for (Keypair keypair : pubkeyList) {
            // Each Keypair must be an RSA-2048 PKCS8 public key. It is wrapped in an
            // RSAPkeyCipherV0, so sealing takes the same path as setPkeyCipherList.
            if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            PkeyCipherBase pkeyCipher = new RSAPkeyCipherV0(keypair);
            this.pubkeyList.add(pkeyCipher);
        }
    }

    @Override
    public void setPrivkey(PkeyCipherBase pkeyCipher) {
        if(pkeyCipher == null){
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pkeyCipher should not null");
        }
        if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V0) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!pkeyCipher.isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        this.privkey = pkeyCipher;
    }

    @Override
    public void setPrivkey(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair should not null");
        }

        if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }

        if (!keypair.isPrivkey()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // Replaces any earlier private key and leaves the sealing state untouched.
        this.privkey = new RSAPkeyCipherV0(keypair);
    }

    @Override
    public byte[] envelopeSeal(byte[] plainText, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }

        // A key passed in must be exactly 16 bytes. A null key means a random one is drawn below.
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }
        try {
            // Security.addProvider leaves the provider list unchanged and returns -1 when
            // BouncyCastle is already installed, so calling it each time adds no duplicates.
            Security.addProvider(new BouncyCastleProvider());
            SecureRandom rnd = new SecureRandom();
            if (secretKey == null) {
                secretKey = new byte[16];
                rnd.nextBytes(secretKey);
            }

            SecretKey skey = new SecretKeySpec(secretKey, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding", BouncyCastleProvider.PROVIDER_NAME);

            byte[] iv = new byte[SGX_IV_LEN];
            // A fresh random 12-byte IV is drawn on every call and stored in clear in the output,
            // because opening needs it.
            rnd.nextBytes(iv);

            // 128 is the tag length in bits, which is SGX_AUTHTAG_LEN bytes, and it must match the
            // value used when opening.
            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
            aesCipher.init(Cipher.ENCRYPT_MODE, skey, gcmSpec);
            byte[] gcmCipherText = aesCipher.doFinal(plainText);

            // The JCE GCM output is the body followed by a 16-byte tag. It is split so the tag can
            // be stored before the body. For example, a 10-byte plaintext yields 26 bytes: body
            // 0..9 and tag 10..25.
            byte[] gcmCipherTextWithouTag = Arrays.copyOfRange(gcmCipherText, 0, gcmCipherText.length - SGX_AUTHTAG_LEN);
            byte[] authtag = Arrays.copyOfRange(gcmCipherText, gcmCipherTextWithouTag.length, gcmCipherText.length);

            int pubkeyNr = pubkeyList.size();
            int skeyCipherLength = pubkeyNr * RSA_2048_BLOCK_SIZE;

            // The size assumes every sealed key is 256 bytes. One recipient and a 10-byte
            // plaintext give 2 + 256 + 12 + 16 + 10 = 296 bytes.
            byte[] output = new byte[2 + skeyCipherLength + iv.length + authtag.length + gcmCipherTextWithouTag.length];

            int index = 2;
            for (PkeyCipherBase publicKey : pubkeyList) {
                // The same AES key is sealed once per recipient. index advances by the actual
                // sealed length, so slot i starts at 2 + i*256 when each sealed key is 256 bytes.
                byte[] encryptedSkey = publicKey.encrypt(secretKey);
                System.arraycopy(encryptedSkey, 0, output, index, encryptedSkey.length);
                index += encryptedSkey.length;
            }

            // The count can be written after the slots because the array is already allocated and
            // the loop never touches bytes 0 and 1. For example, 2 recipients give 0x00 0x02.
            output[0] = (byte) ((pubkeyNr >> 8) & 0xFF);
            output[1] = (byte) ((pubkeyNr) & 0xFF);

            System.arraycopy(iv, 0, output, index, iv.length);
            index += iv.length;

            System.arraycopy(authtag, 0, output, index, authtag.length);
            index += authtag.length;

            System.arraycopy(gcmCipherTextWithouTag, 0, output, index, gcmCipherTextWithouTag.length);

            return output;
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (BadPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            // An invalid key while sealing maps to SDK_INVALID_PUBLIC_KEY. Every other JCE failure
            // maps to OTHERS with the stack trace as its message.
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, ExceptionUtils.getStackTrace(e));
        } catch (InvalidAlgorithmParameterException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IllegalBlockSizeException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] cipherText, byte[] secretKey) {

        // Either a private key or a 16-byte AES key passed in is required. When the key is passed
        // in, the key slots are never decrypted.
        if (!isDecryptor() && secretKey == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        if (cipherText == null || cipherText.length < 2) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text!");
        }

        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }

        try {
            Security.addProvider(new BouncyCastleProvider());

            int skeyCipherLength = RSA_2048_BLOCK_SIZE;

            // MychainSdkExceptions thrown inside this try are not among the caught types, so they
            // reach the caller with their own error codes.
            int pubkeyNr = ((cipherText[0] & 0xFF) << 8) + (cipherText[1] & 0xFF);
            if(pubkeyNr == 0){
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }
            // These are the fixed bytes after the header. One recipient gives 256 + 12 + 16 = 284,
            // so aesCipherTextLen = length - 286 and the shortest accepted input is 287 bytes.
            int toilFee = skeyCipherLength * pubkeyNr + SGX_IV_LEN + SGX_AUTHTAG_LEN;

            int aesCipherTextLen = cipherText.length - toilFee - 2;
            // Passing this check ensures every slot, the IV and the tag lie inside cipherText
            // before any copying. An empty GCM body is rejected, so at least one ciphertext byte
            // is required.
            if (aesCipherTextLen <= 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text, need at least " + (2 + toilFee + 1) + "bytes");
            }

            // CIPHER PARSE
            byte[] iv = Arrays
                    .copyOfRange(cipherText, 2 + skeyCipherLength * pubkeyNr,
                            2 + skeyCipherLength * pubkeyNr + SGX_IV_LEN);
            // The stored layout is IV, tag, body. The body is copied first and the tag after it,
            // the order Cipher.doFinal expects for GCM decryption.
            byte[] aesCipherText = new byte[aesCipherTextLen + SGX_AUTHTAG_LEN];
            System.arraycopy(cipherText, 2 + skeyCipherLength * pubkeyNr + SGX_IV_LEN + SGX_AUTHTAG_LEN, aesCipherText, 0, aesCipherTextLen);
            System.arraycopy(cipherText, 2 + skeyCipherLength * pubkeyNr + SGX_IV_LEN, aesCipherText, aesCipherTextLen, SGX_AUTHTAG_LEN);

            if (secretKey == null) {
                byte[] encryptedSkey;
                for (int i = 0; i < pubkeyNr; i++) {
                    // 每次读取并尝试去用私钥解密密钥
                    try {
                        // Slot i is read at 2 + i*256, and a slot that fails to decrypt is
                        // skipped. Only when the last slot fails is one "no matching" error
                        // thrown, and the underlying cause is dropped.
                        encryptedSkey = Arrays.copyOfRange(cipherText, 2 + i * skeyCipherLength, 2 + i * skeyCipherLength + skeyCipherLength);
                        secretKey = privkey.decrypt(encryptedSkey);
                        break;
                    }catch (Exception e){
                        if(i == pubkeyNr - 1){
                            throw new MychainSdkException(ErrorCode.OTHERS, "no matching encrypted skey");
                        }
                    }
                }
            }
            
            // Rejects a decrypted or passed-in key that is null or not 16 bytes before the AES key
            // is built.
            if(secretKey == null || secretKey.length != 16){
                throw new MychainSdkException(ErrorCode.OTHERS, "no matching encrypted skey");
            }
            SecretKey skey = new SecretKeySpec(secretKey, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding", BouncyCastleProvider.PROVIDER_NAME);

            GCMParameterSpec gcmSpec = new GCMParameterSpec(128, iv);
            // Decrypts with the stored IV and the same 128-bit tag length. A wrong key or altered
            // data makes doFinal fail tag verification.
            aesCipher.init(Cipher.DECRYPT_MODE, skey, gcmSpec);
            byte[] plainText = aesCipher.doFinal(aesCipherText);
            return plainText;
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            // While opening, an unusable AES key maps to SDK_INVALID_PRIVATE_KEY.
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, ExceptionUtils.getStackTrace(e));
        } catch (InvalidAlgorithmParameterException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (BadPaddingException e) {
            // A GCM tag mismatch arrives as AEADBadTagException, a subclass of
            // BadPaddingException, and is reported as OTHERS.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IllegalBlockSizeException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }
}
