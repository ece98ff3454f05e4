package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.cipher.SM4CbcPkeyCipherV1;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV1;
import com.alipay.mychain.sdk.crypto.signer.EccR1SignerV1;
import com.alipay.mychain.sdk.crypto.signer.RsaSignerV1;
import com.alipay.mychain.sdk.crypto.signer.SM2SignerV1;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CryptoMainsTest {

    @Test
    void theCryptoMainsRunAndPrintTheirResults() throws Exception {
        // Each main's printed output is captured and matched against the shape of its lines.
        assertTrue(run(() -> EccR1SignerV1.main(new String[0])).endsWith("end\n"));
        assertTrue(run(() -> SM2SignerV1.main(new String[0])).matches("true\n0003cd2c4683[0-9a-f]+\ntrue\n"));
        assertTrue(run(() -> RsaSignerV1.main(new String[0])).endsWith("\ntrue\n"));
        // The RSA main prints the same sample ciphertext that CipherTest decrypts, so its hex
        // starts the same way.
        assertTrue(run(() -> RSAPkeyCipherV1.main(new String[0])).matches("Hello world!\n006732eeebda[0-9a-f]+\nHello world!\n"));
        assertTrue(run(() -> SM4CbcPkeyCipherV1.main(new String[0])).matches("00c9[0-9a-f]+\nHello world!\n"));
        assertTrue(run(() -> EccK1EnvelopeSGX.main(new String[0])).matches("0140[0-9a-f]+\nhello world\n"));
    }

    /**
     * Unlike Runnable, this lets a main throw checked exceptions.
     */
    private interface Main {
        void run() throws Exception;
    }

    private static String run(Main main) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush puts everything in the buffer before it is read, and the UTF-8 here matches
        // the decoding below.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            main.run();
        } finally {
            // Restored in finally so a main that throws does not leave System.out redirected for
            // later tests.
            System.setOut(original);
        }
        // Line endings are normalized so the "\n" patterns also match where println writes "\r\n".
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
}
