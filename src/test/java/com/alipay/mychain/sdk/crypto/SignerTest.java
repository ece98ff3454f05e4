package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SignerTest {

    private static final MyCrypto CRYPTO = MyCrypto.getInstance();
    private static final byte[] MSG = HashFactory.getHash().hash(ByteUtils.stringToByteArray("hello"));

    @Test
    void eachSignerSignsAndVerifiesThroughMyCryptoAndRejectsATamperedSignature() {
        for (KeyTypeEnum type : Arrays.asList(KeyTypeEnum.KEY_ECCK1_PKCS8, KeyTypeEnum.KEY_ECCR1_PKCS8,
                KeyTypeEnum.KEY_SM2_PKCS8, KeyTypeEnum.KEY_RSA2048_PKCS8, KeyTypeEnum.KEY_ED25519_PKCS8)) {
            Keypair keypair = new Pkcs8KeyOperator().generate(type);
            SignerBase signer = CRYPTO.createSigner(keypair);
            assertEquals(AlgoIdEnum.getSignerAlgoByKeyType(type), signer.getAlgo());
            byte[] sig = signer.sign(MSG);
            // K1 signatures are bare r|s|v checked against the bare 64-byte key
            byte[] pubkey = type == KeyTypeEnum.KEY_ECCK1_PKCS8 ? keypair.getPubkeyId() : keypair.getPubkeyEncoded();
            assertTrue(CRYPTO.decodeVerify(pubkey, sig, MSG), type.name());

            byte[] tampered = sig.clone();
            tampered[type == KeyTypeEnum.KEY_ECCK1_PKCS8 ? 10 : sig.length - 1] ^= 0x01;
            assertTrue(rejected(pubkey, tampered), type.name());
            assertTrue(rejected(pubkey, sig, HashFactory.getHash().hash(MSG)), type.name());
        }
    }

    @Test
    void k1RecoversItsPublicKeyAndMultiVerifyMatchesSignaturesToKeys() {
        Keypair k1 = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
        Keypair r1 = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCR1_PKCS8);
        Keypair sm2 = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_SM2_PKCS8);
        byte[] k1Sig = CRYPTO.createSigner(k1).sign(MSG);
        byte[] sm2Sig = CRYPTO.createSigner(sm2).sign(MSG);

        assertEquals(65, k1Sig.length);
        assertArrayEquals(k1.getPubkeyId(), CRYPTO.decodeRecover(k1Sig, MSG));
        assertArrayEquals(CryptoUtils.getPubkeyFp(sm2.getPubkeyEncoded()), Arrays.copyOfRange(sm2Sig, 2, 6));

        List<byte[]> pubkeys = Arrays.asList(k1.getPubkeyId(), r1.getPubkeyEncoded(), sm2.getPubkeyEncoded());
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 2)),
                CRYPTO.multiVerify(pubkeys, Arrays.asList(sm2Sig, k1Sig), MSG));
        assertEquals(Collections.singleton(0),
                CRYPTO.multiVerify(Collections.singletonList(k1.getPubkeyId()), Collections.singletonList(k1Sig), MSG));
        assertTrue(CRYPTO.multiVerify(pubkeys, Collections.singletonList(CRYPTO.createSigner(r1).sign(
                HashFactory.getHash().hash(MSG))), MSG).isEmpty());
    }

    @Test
    void theSampleSm2SignatureVerifies() {
        byte[] pubkey = ByteUtils.hexStringToBytes("0003048a052d94ebda5640511558a2ea0d30bc03d5a75acc2890b9b28bb70e8f32c46d7a6a0fe547b139bf9f8778b2fabe832b76ee869e4ce90a88ef231ba06208f8bd");
        byte[] sig = ByteUtils.hexStringToBytes("0003cd2c4683304402201b972f62162659e961759f11cfe055ef1f78ddc6cbddf5bb274ad9ffaeaff91c022064f02dc299f60764a41f1f5fd974a6b69a0792e9669dee9f12316d041020e78f");
        byte[] msg = ByteUtils.hexStringToBytes("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824");
        assertEquals(AlgoIdEnum.SIGNER_SM2_LOCAL_V1, AlgoIdEnum.valueOf(sig));
        assertArrayEquals(Arrays.copyOfRange(sig, 2, 6), CryptoUtils.getPubkeyFp(pubkey));
        assertTrue(CRYPTO.decodeVerify(pubkey, sig, msg));
        assertFalse(CRYPTO.decodeVerify(pubkey, sig, new byte[32]));
    }

    private static boolean rejected(byte[] pubkey, byte[] sig) {
        return rejected(pubkey, sig, MSG);
    }

    /**
     * A bad signature either verifies false or is refused with an exception.
     */
    private static boolean rejected(byte[] pubkey, byte[] sig, byte[] msg) {
        try {
            return !CRYPTO.decodeVerify(pubkey, sig, msg);
        } catch (RuntimeException e) {
            return true;
        }
    }
}
