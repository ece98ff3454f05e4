/*
 * Encrypts and decrypts single RSA-OAEP (SHA-256) blocks for 2048-bit keys through the
 * BouncyCastle provider, wrapping each ciphertext in a 6-byte prefix. The constructors copy the
 * keypair bytes, take a hash type for the fingerprint (HashFactory's by default) and derive the
 * public key from a private-only keypair. Encrypt checks a 1–190 byte plaintext, runs OAEP with
 * the X.509 public key and returns 262 bytes: algorithm id, 4-byte public key fingerprint, then
 * the 256-byte block. Decrypt drops the first 6 bytes unread and runs OAEP with the PKCS#8 private
 * key. The provider is registered once when the class loads.
 */
package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.KeyFactory;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * RSA加密实现
 */
public class RSAPkeyCipherV1 implements PkeyCipherBase {
    static {
        // Runs once per class load, so encrypt and decrypt can ask for the "BC" provider by name
        // without registering it on every call.
        Security.addProvider(new BouncyCastleProvider());
    }

    // 私钥为Pkcs8格式，加解密使用BouncyCastle的Provider
    private byte[] privateKey;
    private byte[] publicKey;

    /**
     * Used only for the fingerprint in the output prefix; the OAEP padding hash stays SHA-256
     * whatever this holds.
     */
    private HashTypeEnum hashTypeEnum;

    /**
     * Byte length of a 2048-bit modulus and of every OAEP block; decrypt also uses it as its
     * minimum input length.
     */
    private static final int RSA2048_KEY_LEN = 256;
    /**
     * SHA-256 digest length of the OAEP padding.
     */
    private static final int OAEP_HASH_LEN = 32;
    /**
     * 最大支持待加密数据长度 RSA2048_KEY_LEN - 2 * OAEP_HASH_LEN - 2
     */
    private static final int MAX_MESSAGE_LEN = 190;

    /**
     * 构造函数
     * 
     * @param keypair keypair实例
     */
    public RSAPkeyCipherV1(Keypair keypair) {
        // Reads HashFactory's hash type at construction; later changes in HashFactory do not reach
        // an existing instance.
        this(keypair, HashFactory.getHashTypeEnum());
    }

    /**
     * 构造函数
     * 
     * @param keypair keypair实例
     * @param hashVersion hashVersion
     */
    public RSAPkeyCipherV1(Keypair keypair, HashTypeEnum hashVersion) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }

        this.hashTypeEnum = hashVersion;
        if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }

        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            this.publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            this.privateKey = ArrayUtils.clone(priKey);
            // Rebuilt from the private key's modulus and public exponent; a supplied public key is
            // kept without comparing it with the private key.
            if (ArrayUtils.isEmpty(pubKey)) {
                this.publicKey = this.getPubKeyByPrivkey(priKey);
            }
        }
    }

    /**
     * Demonstration entry point: builds a keypair from fixed hex bytes, encrypts a fixed message
     * and prints the framed ciphertext, then decrypts a separately fixed hex ciphertext and prints
     * the result as text.
     */
    public static void main(String[] args) {
        Security.addProvider(new BouncyCastleProvider());

        // Public and private key bytes are passed as fixed hex strings; the constructor accepts
        // them only if the resulting keypair reports the 2048-bit RSA PKCS#8 type.
        Keypair keypair = new Keypair(
                Hex.decode("000430820122300d06092a864886f70d01010105000382010f003082010a0282010100c727186ee5aab800c7ad32c056c0c1c67fd090a093b2f9a972fbed77be56e730871c7c49ac9915ba8bda03b1f692f35f94517083df652c06f4b55d2b27600dfca942998b869138b3988af5bfaa18850fcc90b78087df66f0d93548ea3e103ee9ed1825156ebf0d059904aeaeb88336ee0283dbe46a67d9b7d267e4c9e1707e280d760b1bbb5c95491f0a7393682e0bed5b33b4995989d497a123c60525bbfaff0129a8f8c64473b8ad09aa67ff966b8eda267a77447c975301a1b576539049643bd1a3fbe42f516a475a011b0fa6b9c2669c79150cac3a9542eaef0e1157b5466db0a4345ac5a97dd5b618017046b936ccd5f4af85f669a1aece4546f5ddef6d0203010001"),
                Hex.decode("0004308204be020100300d06092a864886f70d0101010500048204a8308204a40201000282010100c727186ee5aab800c7ad32c056c0c1c67fd090a093b2f9a972fbed77be56e730871c7c49ac9915ba8bda03b1f692f35f94517083df652c06f4b55d2b27600dfca942998b869138b3988af5bfaa18850fcc90b78087df66f0d93548ea3e103ee9ed1825156ebf0d059904aeaeb88336ee0283dbe46a67d9b7d267e4c9e1707e280d760b1bbb5c95491f0a7393682e0bed5b33b4995989d497a123c60525bbfaff0129a8f8c64473b8ad09aa67ff966b8eda267a77447c975301a1b576539049643bd1a3fbe42f516a475a011b0fa6b9c2669c79150cac3a9542eaef0e1157b5466db0a4345ac5a97dd5b618017046b936ccd5f4af85f669a1aece4546f5ddef6d020301000102820100483cea23efb2c9239f4a37ca84ad4e9c8de83d4dc1c57dc1f52f64a7b6a7171d072551fff7576006568c3222ef69c655b91b0151144b4279137265e52d572e3ba3b9c0b057937d99c78f402cd1aa2b39dbddf271f0d71c23e8e5e718f0823c0fe62c87e70a50ca8c6940c58c22e9959727da647caa0c19711025175c132616dc1443c9ce3b40b83c0f240d71c7019b98a8719727fa57bfbd1e560c5e7fb6aa062473935e621fa41c13d9c64f40ae39b40d905c7f5dd23831d2c5c7af3ed380bca133954827b1a522203cbc83fd2fbc3b10dd26c13fd04701411d4dfe5f13d717bae349f75e1f209fb07a985adc9ddf943ae9c550c8f3bebc3ea57272f846828102818100f088c0cf2192bdd6aefdd4e6372cb56ea692aa38953eebe94445b52102e4a45385c3d16da7f2aaf3a60a09a533e9a2a48dc7fabf49552df45af723d74c336ca0baf3a5fb82210545a5663fd6061dd84175540bc977e60824c70300dad23a2a94d96419d8d4d50fc9c4b36b22aa7182d541fed9cff0bcbd90a8caf29aaaac9c5502818100d3f531a3581be81be7ab7a36f17993e59203d15f28253cf8a57593ec0fa8ed5732ecf914156c8dac2c4846133aaa63d5ac4068e431eded397cd807cf764bf03081f117553b65bb8a30d8de1462e086693d2e279d9cf13311ac35a62340fca6c8a58a374751d58ff01a343f23e62cc899dbd82dedaff83e4423c29c7520931eb90281801b4324b75552d07978b40461637789c8d4d062c2af07c6ad55b3a0e7f0f0014006353f937229aafe9a9f20a0bcd58a3da4643a235c286f60f6be742d7ed1854a62662335f275d3a7252c05a83861419589bad0eb30cfbdb48d69e5bae780f83a8eb92dc4c9baac636e0bf7e4a1f4e3a3502b967c5f08c56393fe0ca94316f55102818100b7de78550ed606a04e747eecb2c598fb0993ae4931f63bd22716bc5f87a62f5df99b80e75f3e7017efc232a7f3b8642ab3e69c177908c145a17b762b0ea00998cae06e314df98e9aee8cf2fa145c59bd6989646c61fd0b244593b4afd86c53f2b34817741315846bf10f69c6a6a22ad2edd7b6dffe4b0718ed3ca1a529c0f66102818100853556527061df85d3675193286a70c3c5ae6432f9f8381c1dc3cf35bbd8aa5797fc950e27cadb5fb864f279842086009f19f448097f6a8f5efa78b3a3b361b44ea6ca8ff64ed543176ff942c12fcd897079f12934bebcb5b344d4ee9916ee275974b1f9a08387d33e1925c0542863a476ab22e0f8cf355bfb45e4f66120fe31"));

        RSAPkeyCipherV1 rsaPkeyCipherV1 = new RSAPkeyCipherV1(keypair);

        System.out.println(new String(Hex.decode("48656c6c6f20776f726c6421")));
        // Printed output is 262 bytes and differs on every run because OAEP padding is randomized.
        byte[] cipherText = rsaPkeyCipherV1.encrypt(Hex.decode("48656c6c6f20776f726c6421"));
        System.out.println(Hex.toHexString(cipherText));
        // Decrypts a fixed ciphertext, not the one just produced; decrypt ignores its first 6
        // bytes and passes the rest to OAEP.
        byte[] text = rsaPkeyCipherV1.decrypt(Hex.decode("006732eeebdaae5d7ee3af928999b0f859d92762797b964cb322c70e19a9952a9ee39b30d0ce278b1a986470843b41edde92db1cc933c4aaba40521f74ef41897b7f5074840a6f934c54035a790a840e5ad6c6141153a583cb35b486d95dbd22313a759921851dcf08e70a846aa52e2761246b335f96762965220d19a44ce72b6a2ecaf7ec0d4c1a6dfc97ef728e24c2dbfc97922c4c101a2e03a7faa6f650b5e557f539ca591ddacef28c2f2a1d4bcc720a3df4ad04501236afafe57157848558f3f682d44c2e9e10f4f19c5de94407164d5caeb1c70736fff524d2eb979644fbb1262eaa82f4607a4edd2c7626f1c5dec7b92db14430ed4766803c02569fa2541edd2c1e54"));
        // Bytes are turned into text with the platform default charset.
        System.out.println(new String(text));
    }

    /**
     * 获取算法标识
     * 
     * @return 算法标识
     */
    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V1;
    }

    /**
     * 判断是否拥有加密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isEncryptor() {
        // A private key alone suffices because the constructor derives the public key whenever
        // only a private key is given.
        return !ArrayUtils.isEmpty(this.publicKey) || !ArrayUtils.isEmpty(this.privateKey);
    }

    /**
     * 判断是否拥有解密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isDecryptor() {
        return !ArrayUtils.isEmpty(this.privateKey);
    }

    /**
     * 加密数据
     * 
     * @param plainText 明文
     * @return 密文数据
     */
    @Override
    public byte[] encrypt(byte[] plainText) {
        if (ArrayUtils.isEmpty(plainText)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText is empty");
        }
        // Enforces the 190-byte OAEP capacity; 191 bytes or more would make doFinal fail.
        if (plainText.length > MAX_MESSAGE_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "plainText size more than " + MAX_MESSAGE_LEN + "!");
        }
        if (!isEncryptor()) { // check加密key合法性
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        try {
            // Resolving "BC" by name relies on the static registration at class load.
            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            X509EncodedKeySpec rsaPubkeySpec1 = new X509EncodedKeySpec(this.publicKey);
            RSAPublicKey rsaCipherPubkey = (RSAPublicKey) rsaKeyFactory
                    .generatePublic(rsaPubkeySpec1);
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            rsaCipher.init(Cipher.ENCRYPT_MODE, rsaCipherPubkey);
            // A 2048-bit key yields a 256-byte block, which fills output from offset 6 through its
            // last index 261.
            byte[] rawCipher = rsaCipher.doFinal(plainText);
            byte[] output = new byte[262];

            System.arraycopy(getAlgo().toBytes(), 0, output, 0, 2);
            // Fingerprint input is the 2-byte key type followed by the X.509 public key; only the
            // first 4 bytes of the result are written, at offsets 2–5.
            byte[] pubkeyWithAlgo = new byte[2 + publicKey.length];
            System.arraycopy(KeyTypeEnum.KEY_RSA2048_PKCS8.toBytes(), 0, pubkeyWithAlgo, 0, 2);
            System.arraycopy(publicKey, 0, pubkeyWithAlgo, 2, publicKey.length);
            System.arraycopy(CryptoUtils.getPubkeyFp(pubkeyWithAlgo, hashTypeEnum), 0, output, 2,
                    4);
            System.arraycopy(rawCipher, 0, output, 6, rawCipher.length);

            return output;
        } catch (Exception e) {
            // The whole stack trace becomes the message text instead of a chained cause.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 解密
     * 
     * @param ciphertext 密文
     * @return 明文
     */
    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "no private key");
        }
        // Only a lower bound of 256 is checked here; doFinal enforces the exact size, needing the
        // bytes after the 6-byte prefix to be one 256-byte block, as in a 262-byte framed input.
        int minimumCipherTextLength = RSA2048_KEY_LEN;
        if (ciphertext.length < minimumCipherTextLength) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "cipher text length is too short");
        }
        try {
            // The algorithm id and fingerprint in bytes 0–5 are dropped unread, so a block sealed
            // for another key is rejected by OAEP decoding rather than by a fingerprint
            // comparison.
            byte[] rawCipherText = new byte[ciphertext.length - 6];
            System.arraycopy(ciphertext, 6, rawCipherText, 0, rawCipherText.length);

            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(this.privateKey);
            RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) rsaKeyFactory
                    .generatePrivate(pkcs8EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateCrtKey);
            return cipher.doFinal(rawCipherText);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 由RSA私钥计算公钥
     * 
     * @param privKey 私钥
     * @return 公钥
     */
    private byte[] getPubKeyByPrivkey(byte[] privKey) {
        try {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privKey);
            KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
            // The CRT form is needed for its public exponent, which with the modulus rebuilds the
            // public key; this lookup uses the default "RSA" provider, not "BC" by name.
            RSAPrivateCrtKey privateK = (RSAPrivateCrtKey) keyFactory.generatePrivate(pkcs8KeySpec);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(
                            new RSAPublicKeySpec(privateK.getModulus(), privateK
                                    .getPublicExponent()));
            return rsaPublicKey.getEncoded(); //RSA公钥的Encoded存储的公钥代表即为X509格式下的代表
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, e.getMessage(), e);
        }
    }
}
