package com.alipay.mychain.sdk.api;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.env.SignerOption;
import com.alipay.mychain.sdk.api.env.SslOption;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.evrifen.stubs.node.ChainNodeStub;
import com.evrifen.stubs.node.Ledger;
import com.evrifen.stubs.node.NodeSettings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Test support: the chain node stand-in (stubs/) started in-process on a free loopback port with
 * the settings and TLS files it ships in stubs/node, and clients pointed at it the way a caller
 * builds them (ClientEnv.build with an SslOption and a SignerOption).
 */
public final class NodeStandIn implements AutoCloseable {

    /**
     * Paths are relative to the working directory, so tests must run from the directory holding
     * stubs/.
     */
    public static final String DIR = "stubs/node/";

    private final ChainNodeStub node;

    private NodeStandIn(ChainNodeStub node) {
        this.node = node;
    }

    public static NodeStandIn start() throws IOException {
        // Port 0 asks for any free port, so several nodes can run at once. Read the chosen port
        // with getNode().getPort().
        NodeSettings settings = NodeSettings.load(Paths.get(DIR + "node.properties")).set("port", "0");
        return new NodeStandIn(ChainNodeStub.start(settings));
    }

    public ChainNodeStub getNode() {
        return node;
    }

    /**
     * A ClientEnv for this node: mutual TLS with the client key and certificate of stubs/node,
     * transactions signed with the given keys.
     */
    public ClientEnv clientEnv(Keypair... signerKeys) {
        SslOption sslOption = new SslOption(DIR + "client.key", "stand-in-client", DIR + "client.crt",
                DIR + "ca.crt", null);
        SignerOption signerOption = new SignerOption();
        ClientEnv env = ClientEnv.build(
                Collections.singletonList(new InetSocketAddress("127.0.0.1", node.getPort())), sslOption, signerOption);
        // The SignerOption starts empty. With no keys given, the env has an empty signer list.
        signAs(env, signerKeys);
        // Polls for receipts every 50 ms, so waiting on a transaction ends quickly.
        env.getRequestOption().setQueryReceiptIntervalMs(50);
        return env;
    }

    /**
     * A started client signing with the given keys.
     */
    public MychainClient startClient(Keypair... signerKeys) {
        MychainClient client = new MychainClient();
        // When init does not connect, this fails the calling test instead of handing back an
        // unstarted client.
        assertTrue(client.init(clientEnv(signerKeys)));
        return client;
    }

    @Override
    public void close() {
        node.close();
    }

    /**
     * Makes the env's later transactions be signed with the given keys.
     */
    public static void signAs(ClientEnv env, Keypair... keys) {
        // Replaces the whole signer list; keys are never added to earlier ones. Several keys sign
        // together, e.g. weights 60 and 40 summing to 100.
        List<SignerBase> signers = new ArrayList<SignerBase>();
        for (Keypair key : keys) {
            signers.add(MyCrypto.getInstance().createSigner(key));
        }
        env.getSignerOption().setSigners(signers);
    }

    /**
     * The key of the genesis account "admin" (stubs/node/admin.key).
     */
    public static Keypair adminKey() {
        try {
            // Reads the file on each call and returns a new Keypair. The IOException is wrapped as
            // unchecked so static field initializers can call this.
            return new Pkcs8KeyOperator().load(Files.readAllBytes(Paths.get(DIR + "admin.key")), "stand-in-admin");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Identity adminId() {
        return Utils.getIdentityByName("admin");
    }

    public static Keypair newKey() {
        // Each call gives a new, unrelated key.
        return new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
    }

    public static PublicKey publicKey(Keypair keypair) {
        return Ledger.publicKeyOf(keypair);
    }

    /**
     * A new account named name whose auth map holds key with the full weight.
     */
    public static Account newAccount(String name, Keypair key) {
        Account account = new Account();
        account.setIdentity(Utils.getIdentityByName(name));
        // Weight Ledger.SIGN_THRESHOLD lets this key sign alone.
        account.getAuthMap().getAuthMap().put(publicKey(key), Ledger.SIGN_THRESHOLD);
        return account;
    }
}
