/*
 * Exercises the ciphers that MyCrypto creates. Public-key ciphers for ECC R1, SM2 and RSA encrypt
 * with a public-key-only Keypair and decrypt with the full pair. The K1 KDF cipher turns a sealed
 * private scalar back into its public key. A fixed RSA sample ciphertext decrypts, and AES-GCM and
 * SM4-CBC round-trip under one key. Each ciphertext starts with an algorithm id that
 * AlgoIdEnum.valueOf reads back, and wrong keys or tampered input throw MychainSdkException.
 */
package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.cipher.CipherBase;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.EccK1KDFV1;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV0;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV1;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class CipherTest {

    /**
     * One shared factory instance for all tests.
     */
    private static final MyCrypto CRYPTO = MyCrypto.getInstance();
    private static final byte[] TEXT = ByteUtils.stringToByteArray("Hello world!");

    @Test
    void publicKeyCiphersEncryptAndDecrypt() {
        for (KeyTypeEnum type : Arrays.asList(KeyTypeEnum.KEY_ECCR1_PKCS8, KeyTypeEnum.KEY_SM2_PKCS8,
                KeyTypeEnum.KEY_RSA2048_PKCS8)) {
            Keypair keypair = new Pkcs8KeyOperator().generate(type);
            // The encryptor gets only the public key, so encryption needs no private key.
            PkeyCipherBase encryptor = CRYPTO.createPkeyCipher(new Keypair(keypair.getPubkeyEncoded()));
            PkeyCipherBase decryptor = CRYPTO.createPkeyCipher(keypair);
            byte[] cipherText = encryptor.encrypt(TEXT);
            // The algorithm id read from the ciphertext must match the one mapped from the key
            // type.
            assertEquals(AlgoIdEnum.getPkeyCipherAlgoByKeyType(type), AlgoIdEnum.valueOf(cipherText));
            // The key type's name is the failure message, so a failure shows which type broke.
            assertArrayEquals(TEXT, decryptor.decrypt(cipherText), type.name());
        }
        Keypair rsa = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_RSA2048_PKCS8);
        // RSA V0 is created directly rather than through the factory, with the full keypair on
        // both sides.
        assertArrayEquals(TEXT, new RSAPkeyCipherV0(rsa).decrypt(new RSAPkeyCipherV0(rsa).encrypt(TEXT)));

        // SM2 refuses a ciphertext for another key
        Keypair sm2 = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_SM2_PKCS8);
        byte[] cipherText = CRYPTO.createPkeyCipher(sm2).encrypt(TEXT);
        PkeyCipherBase other = CRYPTO.createPkeyCipher(new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_SM2_PKCS8));
        assertThrows(MychainSdkException.class, () -> other.decrypt(cipherText));
    }

    @Test
    void k1KdfTurnsTheSealedScalarBackIntoItsPublicKey() {
        Keypair recipient = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
        Keypair ephemeral = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
        PkeyCipherBase kdf = CRYPTO.createPkeyCipher(recipient);
        assertEquals(AlgoIdEnum.PKEY_KDF_ECCK1_LOCAL_V1, kdf.getAlgo());

        // The ephemeral private key is sealed to the recipient's public key id; the sealed form is
        // 70 bytes long.
        byte[] sealed = new EccK1KDFV1(new Keypair(recipient.getPubkeyId())).encrypt(ephemeral.getPrivkeyId());
        assertEquals(70, sealed.length);
        // Decrypting gives back the ephemeral key's encoded public key, not the private key that
        // was sealed.
        assertArrayEquals(ephemeral.getPubkeyEncoded(), kdf.decrypt(sealed));

        EccK1KDFV1 other = new EccK1KDFV1(new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8));
        // A different K1 key cannot open the sealed bytes and throws.
        assertThrows(MychainSdkException.class, () -> other.decrypt(sealed));
    }

    @Test
    void theSampleRsaCiphertextDecrypts() {
        // The hex sample keys load into a Keypair, and RSA V1 must decrypt the sample ciphertext
        // to the shared text.
        Keypair keypair = new Keypair(ByteUtils.hexStringToBytes(RSA_PUB), ByteUtils.hexStringToBytes(RSA_PRIV));
        assertArrayEquals(TEXT, new RSAPkeyCipherV1(keypair).decrypt(ByteUtils.hexStringToBytes(RSA_CIPHER)));
        assertEquals(AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V1, AlgoIdEnum.valueOf(ByteUtils.hexStringToBytes(RSA_CIPHER)));
    }

    @Test
    void aesGcmAndSm4CbcRoundTripAndAesRejectsATamperedText() {
        // The 32 hex digits give a 16-byte key used for both algorithms.
        byte[] key = ByteUtils.hexStringToBytes("000102030405060708090a0b0c0d0e0f");
        for (AlgoIdEnum algo : Arrays.asList(AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1, AlgoIdEnum.CIPHER_SM4_CBC_LOCAL_V1)) {
            CipherBase cipher = CRYPTO.createCipher(algo, key);
            byte[] cipherText = cipher.encrypt(TEXT);
            assertEquals(algo, AlgoIdEnum.valueOf(cipherText));
            // Decryption uses a newly created cipher with the same algorithm and key, so it needs
            // nothing kept by the encrypting instance.
            assertArrayEquals(TEXT, CRYPTO.createCipher(algo, key).decrypt(cipherText), algo.name());
        }
        CipherBase aes = CRYPTO.createCipher(AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1, key);
        byte[] cipherText = aes.encrypt(TEXT);
        // Flipping the lowest bit of the last byte changes the AES-GCM ciphertext, and the test
        // expects decrypt to throw.
        cipherText[cipherText.length - 1] ^= 0x01;
        assertThrows(MychainSdkException.class, () -> aes.decrypt(cipherText));
    }

    /**
     * Sample RSA public key in hex, read only by theSampleRsaCiphertextDecrypts.
     */
    private static final String RSA_PUB = "000430820122300d06092a864886f70d01010105000382010f003082010a0282010100c727186ee5aab800c7ad32c056"
            + "c0c1c67fd090a093b2f9a972fbed77be56e730871c7c49ac9915ba8bda03b1f692f35f94517083df652c06f4b55d2b27"
            + "600dfca942998b869138b3988af5bfaa18850fcc90b78087df66f0d93548ea3e103ee9ed1825156ebf0d059904aeaeb8"
            + "8336ee0283dbe46a67d9b7d267e4c9e1707e280d760b1bbb5c95491f0a7393682e0bed5b33b4995989d497a123c60525"
            + "bbfaff0129a8f8c64473b8ad09aa67ff966b8eda267a77447c975301a1b576539049643bd1a3fbe42f516a475a011b0f"
            + "a6b9c2669c79150cac3a9542eaef0e1157b5466db0a4345ac5a97dd5b618017046b936ccd5f4af85f669a1aece4546f5"
            + "ddef6d0203010001";
    /**
     * Matching sample RSA private key in hex for the same test.
     */
    private static final String RSA_PRIV = "0004308204be020100300d06092a864886f70d0101010500048204a8308204a40201000282010100c727186ee5aab800"
            + "c7ad32c056c0c1c67fd090a093b2f9a972fbed77be56e730871c7c49ac9915ba8bda03b1f692f35f94517083df652c06"
            + "f4b55d2b27600dfca942998b869138b3988af5bfaa18850fcc90b78087df66f0d93548ea3e103ee9ed1825156ebf0d05"
            + "9904aeaeb88336ee0283dbe46a67d9b7d267e4c9e1707e280d760b1bbb5c95491f0a7393682e0bed5b33b4995989d497"
            + "a123c60525bbfaff0129a8f8c64473b8ad09aa67ff966b8eda267a77447c975301a1b576539049643bd1a3fbe42f516a"
            + "475a011b0fa6b9c2669c79150cac3a9542eaef0e1157b5466db0a4345ac5a97dd5b618017046b936ccd5f4af85f669a1"
            + "aece4546f5ddef6d020301000102820100483cea23efb2c9239f4a37ca84ad4e9c8de83d4dc1c57dc1f52f64a7b6a717"
            + "1d072551fff7576006568c3222ef69c655b91b0151144b4279137265e52d572e3ba3b9c0b057937d99c78f402cd1aa2b"
            + "39dbddf271f0d71c23e8e5e718f0823c0fe62c87e70a50ca8c6940c58c22e9959727da647caa0c19711025175c132616"
            + "dc1443c9ce3b40b83c0f240d71c7019b98a8719727fa57bfbd1e560c5e7fb6aa062473935e621fa41c13d9c64f40ae39"
            + "b40d905c7f5dd23831d2c5c7af3ed380bca133954827b1a522203cbc83fd2fbc3b10dd26c13fd04701411d4dfe5f13d7"
            + "17bae349f75e1f209fb07a985adc9ddf943ae9c550c8f3bebc3ea57272f846828102818100f088c0cf2192bdd6aefdd4"
            + "e6372cb56ea692aa38953eebe94445b52102e4a45385c3d16da7f2aaf3a60a09a533e9a2a48dc7fabf49552df45af723"
            + "d74c336ca0baf3a5fb82210545a5663fd6061dd84175540bc977e60824c70300dad23a2a94d96419d8d4d50fc9c4b36b"
            + "22aa7182d541fed9cff0bcbd90a8caf29aaaac9c5502818100d3f531a3581be81be7ab7a36f17993e59203d15f28253c"
            + "f8a57593ec0fa8ed5732ecf914156c8dac2c4846133aaa63d5ac4068e431eded397cd807cf764bf03081f117553b65bb"
            + "8a30d8de1462e086693d2e279d9cf13311ac35a62340fca6c8a58a374751d58ff01a343f23e62cc899dbd82dedaff83e"
            + "4423c29c7520931eb90281801b4324b75552d07978b40461637789c8d4d062c2af07c6ad55b3a0e7f0f0014006353f93"
            + "7229aafe9a9f20a0bcd58a3da4643a235c286f60f6be742d7ed1854a62662335f275d3a7252c05a83861419589bad0eb"
            + "30cfbdb48d69e5bae780f83a8eb92dc4c9baac636e0bf7e4a1f4e3a3502b967c5f08c56393fe0ca94316f55102818100"
            + "b7de78550ed606a04e747eecb2c598fb0993ae4931f63bd22716bc5f87a62f5df99b80e75f3e7017efc232a7f3b8642a"
            + "b3e69c177908c145a17b762b0ea00998cae06e314df98e9aee8cf2fa145c59bd6989646c61fd0b244593b4afd86c53f2"
            + "b34817741315846bf10f69c6a6a22ad2edd7b6dffe4b0718ed3ca1a529c0f66102818100853556527061df85d3675193"
            + "286a70c3c5ae6432f9f8381c1dc3cf35bbd8aa5797fc950e27cadb5fb864f279842086009f19f448097f6a8f5efa78b3"
            + "a3b361b44ea6ca8ff64ed543176ff942c12fcd897079f12934bebcb5b344d4ee9916ee275974b1f9a08387d33e1925c0"
            + "542863a476ab22e0f8cf355bfb45e4f66120fe31";
    /**
     * Sample ciphertext in hex, whose leading bytes give the RSA OAEP V1 algorithm id that the
     * same test checks.
     */
    private static final String RSA_CIPHER = "006732eeebdaae5d7ee3af928999b0f859d92762797b964cb322c70e19a9952a9ee39b30d0ce278b1a986470843b41ed"
            + "de92db1cc933c4aaba40521f74ef41897b7f5074840a6f934c54035a790a840e5ad6c6141153a583cb35b486d95dbd22"
            + "313a759921851dcf08e70a846aa52e2761246b335f96762965220d19a44ce72b6a2ecaf7ec0d4c1a6dfc97ef728e24c2"
            + "dbfc97922c4c101a2e03a7faa6f650b5e557f539ca591ddacef28c2f2a1d4bcc720a3df4ad04501236afafe571578485"
            + "58f3f682d44c2e9e10f4f19c5de94407164d5caeb1c70736fff524d2eb979644fbb1262eaa82f4607a4edd2c7626f1c5"
            + "dec7b92db14430ed4766803c02569fa2541edd2c1e54";
}
