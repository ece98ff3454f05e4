/*
 * Checks that each local envelope algorithm seals a short text for recipients' public keys and
 * that only the matching private key, or a caller-given secret key, opens it. Each check builds
 * fresh envelopes from the shared MyCrypto, sets the public-key list before sealing, and sets the
 * private key before opening. The tests also assert the inputs that sealing rejects, and that
 * key-type envelopes serve several recipients at once.
 */
package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.envelope.EnvelopeBase;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EnvelopeTest {

    /**
     * One MyCrypto serves every test, and each case asks it for new envelope objects.
     */
    private static final MyCrypto CRYPTO = MyCrypto.getInstance();
    private static final byte[] TEXT = ByteUtils.stringToByteArray("a sealed deposit");

    @Test
    void eachEnvelopeSealsAndOpensAndAWrongKeyCannotOpenIt() {
        // Each row pairs an envelope algorithm with the key type its keys are generated in; the V1
        // and SGX variants of a curve share the same key type.
        Object[][] cases = {
                {AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_V1, KeyTypeEnum.KEY_ECCK1_PKCS8},
                {AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_SGX, KeyTypeEnum.KEY_ECCK1_PKCS8},
                {AlgoIdEnum.ENVELOPE_ECCR1_LOCAL_V1, KeyTypeEnum.KEY_ECCR1_PKCS8},
                {AlgoIdEnum.ENVELOPE_RSA_LOCAL_V1, KeyTypeEnum.KEY_RSA2048_PKCS8},
                {AlgoIdEnum.ENVELOPE_RSA_LOCAL_SGX, KeyTypeEnum.KEY_RSA2048_PKCS8},
                {AlgoIdEnum.ENVELOPE_SM2_LOCAL_V1, KeyTypeEnum.KEY_SM2_PKCS8},
                {AlgoIdEnum.ENVELOPE_SM2_LOCAL_SGX, KeyTypeEnum.KEY_SM2_PKCS8},
        };
        for (Object[] c : cases) {
            AlgoIdEnum algo = (AlgoIdEnum) c[0];
            KeyTypeEnum type = (KeyTypeEnum) c[1];
            Keypair recipient = new Pkcs8KeyOperator().generate(type);
            // The stranger has the same key type as the recipient, so only the key itself differs
            // when opening fails.
            Keypair stranger = new Pkcs8KeyOperator().generate(type);

            EnvelopeBase sealer = CRYPTO.createEnvelopeByAlgo(algo);
            assertEquals(algo, sealer.getAlgo());
            // The list holds a Keypair built from the public encoding alone, so sealing works
            // without the recipient's private key.
            sealer.setPubkeyList(Collections.singletonList(new Keypair(recipient.getPubkeyEncoded())));
            byte[] sealed = sealer.envelopeSeal(TEXT, null);

            // Opening uses a new envelope, so only the sealed bytes pass from the sealer to the
            // opener.
            EnvelopeBase opener = CRYPTO.createEnvelopeByAlgo(algo);
            opener.setPrivkey(recipient);
            assertArrayEquals(TEXT, opener.envelopeOpen(sealed, null), algo.name());

            EnvelopeBase wrong = CRYPTO.createEnvelopeByAlgo(algo);
            wrong.setPrivkey(stranger);
            // A same-typed key that was not a recipient must raise MychainSdkException, not return
            // garbage.
            assertThrows(MychainSdkException.class, () -> wrong.envelopeOpen(sealed, null), algo.name());
        }
    }

    @Test
    void aCallersSecretKeyOpensItsEnvelopeAndWhatCouldNotBeOpenedIsNotSealed() {
        // Sixteen ASCII characters give a 16-byte secret key.
        byte[] secretKey = ByteUtils.stringToByteArray("sixteen byte key");
        Keypair rsa = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_RSA2048_PKCS8);
        EnvelopeBase rsaSealer = CRYPTO.createEnvelopeByAlgo(AlgoIdEnum.ENVELOPE_RSA_LOCAL_V1);
        rsaSealer.setPubkeyList(Collections.singletonList(new Keypair(rsa.getPubkeyEncoded())));
        byte[] sealed = rsaSealer.envelopeSeal(TEXT, secretKey);
        // The opener gets no private key at all; the same secret key alone recovers the text.
        assertArrayEquals(TEXT, CRYPTO.createEnvelopeByAlgo(AlgoIdEnum.ENVELOPE_RSA_LOCAL_V1).envelopeOpen(sealed, secretKey));

        List<Keypair> k1 = Collections.singletonList(new Keypair(
                new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8).getPubkeyEncoded()));
        EnvelopeBase sgxSealer = CRYPTO.createEnvelopeByAlgo(AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_SGX);
        sgxSealer.setPubkeyList(k1);
        // The test expects an SGX envelope to refuse a caller's secret key, here 32 zero bytes.
        assertThrows(MychainSdkException.class, () -> sgxSealer.envelopeSeal(TEXT, new byte[32]));
        EnvelopeBase k1Sealer = CRYPTO.createEnvelopeByAlgo(AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_V1);
        k1Sealer.setPubkeyList(k1);
        // The test expects a 70000-byte plaintext to be refused by the K1 V1 envelope.
        assertThrows(MychainSdkException.class, () -> k1Sealer.envelopeSeal(new byte[70000], null));
        EnvelopeBase sm2Sealer = CRYPTO.createEnvelopeByAlgo(AlgoIdEnum.ENVELOPE_SM2_LOCAL_SGX);
        sm2Sealer.setPubkeyList(Arrays.asList(new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_SM2_PKCS8),
                new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_SM2_PKCS8)));
        // The test expects sealing to fail when this SM2 SGX envelope is given two recipients.
        assertThrows(MychainSdkException.class, () -> sm2Sealer.envelopeSeal(TEXT, null));
    }

    @Test
    void keyTypeEnvelopesServeSeveralRecipients() {
        for (KeyTypeEnum type : Arrays.asList(KeyTypeEnum.KEY_ECCK1_PKCS8, KeyTypeEnum.KEY_ECCR1_PKCS8,
                KeyTypeEnum.KEY_RSA2048_PKCS8, KeyTypeEnum.KEY_SM2_PKCS8)) {
            Keypair first = new Pkcs8KeyOperator().generate(type);
            Keypair second = new Pkcs8KeyOperator().generate(type);
            // The envelope is built from both key pairs, and the algorithm comes from their key
            // type rather than an AlgoIdEnum.
            byte[] sealed = CRYPTO.createEnvelope(Arrays.asList(first, second)).envelopeSeal(TEXT, null);
            // The second recipient opens first and the first opens after, so each recipient works
            // on its own, whatever its place in the list.
            assertArrayEquals(TEXT, CRYPTO.createEnvelope(second).envelopeOpen(sealed, null), type.name());
            assertArrayEquals(TEXT, CRYPTO.createEnvelope(first).envelopeOpen(sealed, null), type.name());
        }
    }
}
