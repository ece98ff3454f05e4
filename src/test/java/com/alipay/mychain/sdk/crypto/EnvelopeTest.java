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

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class EnvelopeTest {

    private static final MyCrypto CRYPTO = MyCrypto.getInstance();
    private static final byte[] TEXT = ByteUtils.stringToByteArray("a sealed deposit");

    @Test
    void eachEnvelopeSealsAndOpensAndAWrongKeyCannotOpenIt() {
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
            Keypair stranger = new Pkcs8KeyOperator().generate(type);

            EnvelopeBase sealer = CRYPTO.createEnvelopeByAlgo(algo);
            assertEquals(algo, sealer.getAlgo());
            sealer.setPubkeyList(Collections.singletonList(new Keypair(recipient.getPubkeyEncoded())));
            byte[] sealed = sealer.envelopeSeal(TEXT, null);

            EnvelopeBase opener = CRYPTO.createEnvelopeByAlgo(algo);
            opener.setPrivkey(recipient);
            assertArrayEquals(TEXT, opener.envelopeOpen(sealed, null), algo.name());

            EnvelopeBase wrong = CRYPTO.createEnvelopeByAlgo(algo);
            wrong.setPrivkey(stranger);
            assertThrows(MychainSdkException.class, () -> wrong.envelopeOpen(sealed, null), algo.name());
        }
    }

    @Test
    void keyTypeEnvelopesServeSeveralRecipients() {
        for (KeyTypeEnum type : Arrays.asList(KeyTypeEnum.KEY_ECCK1_PKCS8, KeyTypeEnum.KEY_ECCR1_PKCS8,
                KeyTypeEnum.KEY_RSA2048_PKCS8, KeyTypeEnum.KEY_SM2_PKCS8)) {
            Keypair first = new Pkcs8KeyOperator().generate(type);
            Keypair second = new Pkcs8KeyOperator().generate(type);
            byte[] sealed = CRYPTO.createEnvelope(Arrays.asList(first, second)).envelopeSeal(TEXT, null);
            assertArrayEquals(TEXT, CRYPTO.createEnvelope(second).envelopeOpen(sealed, null), type.name());
            assertArrayEquals(TEXT, CRYPTO.createEnvelope(first).envelopeOpen(sealed, null), type.name());
        }
    }

    @Test
    void theSampleK1SgxEnvelopeOpens() {
        Keypair keypair = new Keypair(
                ByteUtils.hexStringToBytes("5955e9deff91af6c4801fedfd5638de482f8bc5f09f18839cf92f380aeae4284"
                        + "be210b9668777ae7f09fc8a2e1ee03f06f512ba0b8771288efad0d0d96047a41"),
                ByteUtils.hexStringToBytes("307447966efeb7d1e003285c7f8d74a158c72d0face4c4800d867f8e9af7630f"));
        EnvelopeBase envelope = CRYPTO.createEnvelopeByAlgo(AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_SGX);
        envelope.setPrivkey(keypair);
        byte[] sealed = ByteUtils.hexStringToBytes("014004865d384a32ad539fec69b8a2892a9601302f0b733f1e1cc6b86249d700"
                + "bfa977d8da28275176b8acfdfb9f84219e1a12b4e15172ab6551caaee72f3d1f0e58d772547cb97c478598fc361594bf"
                + "0aeaf88652ad4b3619cac92b173a2b340e69daef677b73f1d4f74804c358d946bfe50f8bc904cec26770aba02d224fb4"
                + "32309c97aa52d5b8805d7c62170f293d282904e6076a");
        assertEquals("hello world", ByteUtils.byteArrayToString(envelope.envelopeOpen(sealed, null)));
    }
}
