package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.admin.AdminTaskType;
import com.alipay.mychain.sdk.domain.status.LogLevel;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.admin.AdminCommonNewResponse;
import com.alipay.mychain.sdk.message.admin.DumpDbRequest;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * AdminService against the chain node stand-in; admin requests are signed with the key of the
 * genesis account "admin".
 */
class AdminServiceTest {

    /**
     * Signers rather than keypairs, because the admin calls take a SignerBase directly.
     */
    private static final SignerBase ADMIN = MyCrypto.getInstance().createSigner(NodeStandIn.adminKey());
    /**
     * A key that belongs to no account, used to show that admin calls check who signed them.
     */
    private static final SignerBase STRANGER = MyCrypto.getInstance().createSigner(NodeStandIn.newKey());

    private static NodeStandIn node;
    private static MychainClient client;
    private static AdminService admin;
    private static BigInteger clientSerial;

    @BeforeAll
    static void start() throws Exception {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        admin = client.getAdminService();
        // Parses the file with the standard X.509 factory only to take its serial number.
        try (InputStream in = Files.newInputStream(Paths.get(NodeStandIn.DIR + "client.crt"))) {
            clientSerial = ((X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in))
                    .getSerialNumber();
        }
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    /**
     * Whether a new client with the stand-in's client certificate gets connected.
     */
    private static boolean newClientConnects() {
        // Uses a separate client, so the shared client's existing connection does not decide the
        // answer. The client is shut down right away, whatever init returned.
        MychainClient other = new MychainClient();
        boolean started = other.init(node.clientEnv(NodeStandIn.adminKey()));
        other.shutDown();
        return started;
    }

    /**
     * Builds a DER-encoded CRL that lists each given serial as revoked for key compromise, dated
     * now.
     */
    private static byte[] crlRevoking(BigInteger... serials) throws Exception {
        // A fresh 256-bit EC key pair is generated for each CRL, and its private key signs the
        // list with SHA256withECDSA.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Chain Node Stand-in Test CA"), new Date());
        for (BigInteger serial : serials) {
            builder.addCRLEntry(serial, new Date(), CRLReason.keyCompromise);
        }
        return builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(generator.generateKeyPair()
                .getPrivate())).getEncoded();
    }

    @Test
    void queriesAndSetsTheLogLevel() {
        // Expects INFO at first, so this relies on no earlier test having changed the level; it
        // leaves the level at DEBUG.
        assertEquals(LogLevel.INFO, admin.queryLogLevel().getLogLevel());
        assertTrue(admin.setLogLevel(LogLevel.DEBUG).isSuccess());
        assertEquals(LogLevel.DEBUG, admin.queryLogLevel().getLogLevel());
    }

    @Test
    void blackListsASender() {
        Keypair key = NodeStandIn.newKey();
        Identity carol = Utils.getIdentityByName("carol");
        assertTrue(client.getAccountService().createAccount(new CreateAccountRequest(NodeStandIn.adminId(),
                NodeStandIn.newAccount("carol", key))).isSuccess());
        // carol is both sender and recipient, so only carol's blacklisting can affect this
        // deposit.
        DepositDataRequest deposit = new DepositDataRequest(carol, carol, new byte[] {1}, BigInteger.ZERO);

        // A blacklist update signed by STRANGER is refused.
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, admin.updateBlackList(Collections.singletonList(carol),
                STRANGER).getErrorCode());
        assertTrue(admin.updateBlackList(Collections.singletonList(carol), ADMIN).isSuccess());
        // The signer is switched through admin's env, but the deposits below go through the
        // account service signed with carol's key, so the test relies on both services reading the
        // same env.
        NodeStandIn.signAs(admin.getEnv(), key);
        // The finally block puts the admin key back even if an assertion fails, so later tests
        // keep signing as admin.
        try {
            assertFalse(client.getAccountService().depositData(deposit).isSuccess());
            // An empty list clears the blacklist, after which carol's deposit is accepted again.
            assertTrue(admin.updateBlackList(Collections.<Identity>emptyList(), ADMIN).isSuccess());
            assertTrue(client.getAccountService().depositData(
                    new DepositDataRequest(carol, carol, new byte[] {2}, BigInteger.ZERO)).isSuccess());
        } finally {
            NodeStandIn.signAs(admin.getEnv(), NodeStandIn.adminKey());
        }
    }

    @Test
    void dumpsTheDatabase(@TempDir Path dir) throws Exception {
        // JUnit's @TempDir supplies a fresh directory and removes it after the test.
        Path state = dir.resolve("state.json");
        assertTrue(admin.dumpDB(DumpDbRequest.DumpDBType.DUMP_STATE, state.toString(), NodeStandIn.adminId(), ADMIN)
                .isSuccess());
        // The state dump is text that contains admin's identity in hex.
        assertTrue(new String(Files.readAllBytes(state), StandardCharsets.UTF_8)
                .contains(NodeStandIn.adminId().hexStrValue()));

        Path blocks = dir.resolve("blocks.json");
        // A block dump signed by STRANGER is refused and must not create its output file at all.
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, admin.dumpDB(DumpDbRequest.DumpDBType.DUMP_BLOCK,
                blocks.toString(), NodeStandIn.adminId(), STRANGER).getErrorCode());
        assertFalse(Files.exists(blocks));
    }

    @Test
    void addsAGroupChain() {
        // The string is exactly 32 ASCII characters, so the key is 32 bytes.
        byte[] key = ByteUtils.stringToByteArray("a group chain key of 32 bytes...");
        assertTrue(admin.addGroupChain(new Hash(key)).isSuccess());
        assertEquals(ErrorCode.OTHERS, admin.addGroupChain(Hash.ZERO).getErrorCode());
    }

    @Test
    void refusesClientsOfRevokedCertificates() throws Exception {
        // The serial is sent as BigInteger.toByteArray bytes: big-endian two's complement.
        List<byte[]> serials = Collections.singletonList(clientSerial.toByteArray());
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, admin.updateCertSerialNumber(serials, STRANGER)
                .getErrorCode());
        // Once admin lists the serial, a new client with that certificate is refused; sending an
        // empty list lifts the ban.
        assertTrue(admin.updateCertSerialNumber(serials, ADMIN).isSuccess());
        assertFalse(newClientConnects());
        assertTrue(admin.updateCertSerialNumber(Collections.<byte[]>emptyList(), ADMIN).isSuccess());
        assertTrue(newClientConnects());

        // A CRL naming clientSerial blocks new clients, and a later CRL naming only serial 10 lets
        // them in again, so each CRL update replaces the previous one.
        assertTrue(admin.updateCrl(AdminTaskType.ADMIN_UPDATE_CRL, crlRevoking(clientSerial), ADMIN).isSuccess());
        assertFalse(newClientConnects());
        assertTrue(admin.updateCrl(AdminTaskType.ADMIN_UPDATE_CRL, crlRevoking(BigInteger.TEN), ADMIN).isSuccess());
        assertTrue(newClientConnects());
        // Two bytes that do not decode as a CRL are refused with OTHERS.
        assertEquals(ErrorCode.OTHERS, admin.updateCrl(AdminTaskType.ADMIN_UPDATE_CRL, new byte[] {1, 2}, ADMIN)
                .getErrorCode());
    }

    @Test
    void refusesClientsWhoseCertificateDoesNotMatchTheRegexes() {
        // The second regex argument is left empty in every call; setting both empty removes the
        // restriction.
        byte[] none = new byte[0];
        // A pattern the client certificate matches lets it connect, while one it doesn't match
        // blocks new clients.
        assertTrue(admin.updateCertRegex(ByteUtils.stringToByteArray("mychain-sdk-.*"), none, ADMIN).isSuccess());
        assertTrue(newClientConnects());
        assertTrue(admin.updateCertRegex(ByteUtils.stringToByteArray("someone-else"), none, ADMIN).isSuccess());
        assertFalse(newClientConnects());
        assertTrue(admin.updateCertRegex(none, none, ADMIN).isSuccess());
        assertTrue(newClientConnects());
    }

    @Test
    void updatesAndQueriesTheLocalConf() {
        // The local conf is JSON text; querying one key returns the JSON exactly as written.
        assertTrue(admin.updateLocalConf("{\"max_tx_per_block\":100}", ADMIN).isSuccess());
        AdminCommonNewResponse queried = admin.queryLocalConf("max_tx_per_block", ADMIN);
        assertTrue(queried.isSuccess());
        assertEquals("{\"max_tx_per_block\":100}", queried.getDataAsString());
        // A conf update signed by STRANGER fails.
        assertFalse(admin.updateLocalConf("{\"x\":1}", STRANGER).isSuccess());
    }
}
