package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.keyoperator.KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.junit.jupiter.api.Test;

import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.security.spec.ECGenParameterSpec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyOperatorTest {

    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private static final MyCrypto CRYPTO = MyCrypto.getInstance();
    private static final byte[] MSG = new byte[32];

    @Test
    void generatedKeysOfEachTypeSignAndVerify() {
        for (KeyTypeEnum type : KeyTypeEnum.values()) {
            if (type == KeyTypeEnum.UNKNOWN) {
                continue;
            }
            Keypair keypair = CRYPTO.getKeyOperator(type).generate(type);
            assertEquals(type, keypair.getType());
            SignerBase signer = CRYPTO.createSigner(keypair);
            SignerBase verifier = CRYPTO.createSigner(new Keypair(keypair.getPubkeyEncoded()));
            assertTrue(verifier.verify(signer.sign(MSG), MSG), type.name());
        }
    }

    @Test
    void encryptedPkcs8PemKeysLoadWithTheirPasswordOnly() throws Exception {
        Object[][] cases = {
                {"EC", "secp256k1", KeyTypeEnum.KEY_ECCK1_PKCS8},
                {"EC", "secp256r1", KeyTypeEnum.KEY_ECCR1_PKCS8},
                {"EC", "sm2p256v1", KeyTypeEnum.KEY_SM2_PKCS8},
                {"RSA", null, KeyTypeEnum.KEY_RSA2048_PKCS8},
        };
        for (Object[] c : cases) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance((String) c[0], BC);
            if (c[1] != null) {
                generator.initialize(new ECGenParameterSpec((String) c[1]));
            } else {
                generator.initialize(2048);
            }
            KeyPair jcaPair = generator.generateKeyPair();
            byte[] pem = encryptedPem(jcaPair, "s3cret");

            KeyOperator operator = CRYPTO.getKeyOperator(KeyTypeEnum.KEY_ECCK1_PKCS8);
            Keypair keypair = operator.load(pem, "s3cret");
            assertEquals(c[2], keypair.getType());
            if (c[1] != null) {
                byte[] point = ((org.bouncycastle.jce.interfaces.ECPublicKey) jcaPair.getPublic()).getQ().getEncoded(false);
                byte[] expected = c[2] == KeyTypeEnum.KEY_ECCK1_PKCS8 ? Arrays.copyOfRange(point, 1, 65) : point;
                assertArrayEquals(expected, keypair.getPubkeyId(), c[1].toString());
            } else {
                assertArrayEquals(jcaPair.getPublic().getEncoded(), keypair.getPubkeyId());
            }
            byte[] sig = CRYPTO.createSigner(keypair).sign(MSG);
            byte[] pubkey = c[2] == KeyTypeEnum.KEY_ECCK1_PKCS8 ? keypair.getPubkeyId() : keypair.getPubkeyEncoded();
            assertTrue(CRYPTO.decodeVerify(pubkey, sig, MSG));

            MychainSdkException e = assertThrows(MychainSdkException.class, () -> operator.load(pem, "wrong"));
            assertEquals(ErrorCode.SDK_INVALID_PRIVATE_KEY, e.getErrorCode());
        }
    }

    private static byte[] encryptedPem(KeyPair keyPair, String password) throws Exception {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(new JcaPKCS8Generator(keyPair.getPrivate(),
                    new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(BC)
                            .setPassword(password.toCharArray()).build()));
        }
        assertTrue(out.toString().startsWith("-----BEGIN ENCRYPTED PRIVATE KEY-----"));
        return ByteUtils.stringToByteArray(out.toString());
    }
}
