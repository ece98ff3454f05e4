/*
 * Exercises MychainClient end to end against an in-process chain node reached over TLS on
 * loopback. One node started before all tests is shared by the TLS, metrics and closed-port tests,
 * while the BTN test starts and closes its own. Each test builds a ClientEnv from NodeStandIn,
 * calls init and checks its boolean result before using services, and shuts the client down in a
 * finally block where it went on to send requests. The metrics test captures log calls through a
 * proxy logger, and the closed-port test checks that init fails when nothing listens.
 */
package com.alipay.mychain.sdk.api;

import com.alipay.mychain.sdk.api.env.BtnOption;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.env.SignerOption;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.antchain.unionsdk.btn.api.BtnClient;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MychainClientTest {

    private static NodeStandIn node;

    @BeforeAll
    static void startNode() throws IOException {
        node = NodeStandIn.start();
    }

    @AfterAll
    static void stopNode() {
        node.close();
    }

    @Test
    void startsOverTlsAnswersAQueryAndShutsDown() {
        MychainClient client = new MychainClient();
        // init reports failure as false instead of throwing, so every test asserts its result
        // first.
        assertTrue(client.init(node.clientEnv(NodeStandIn.adminKey())));
        assertEquals("127.0.0.1:" + node.getNode().getPort(), client.getNetwork().getCurrentConnectionEndpoint());

        QueryLastBlockResponse last = client.getQueryService().queryLastBlock();
        assertTrue(last.isSuccess());
        // A newly started node has only its genesis block, so the last block's number is 0.
        assertEquals(0, last.getBlock().getBlockHeader().getNumber().intValue());

        client.shutDown();
        // After shutDown the endpoint reads as the empty string; the second shutDown checks that
        // calling it again does not throw.
        assertEquals("", client.getNetwork().getCurrentConnectionEndpoint());
        client.shutDown();
    }

    @Test
    void countsRequestsAndTransactionsWithMetricsOn() throws InterruptedException {
        List<Object[]> metrics = new CopyOnWriteArrayList<Object[]>();
        ClientEnv env = node.clientEnv(NodeStandIn.adminKey());
        // The proxy keeps only info calls whose message starts with "[SDK_METRICS]", storing the
        // message and its first format argument; any boolean method answers false and all others
        // return null.
        env.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[] {ILogger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("info") && String.valueOf(args[0]).startsWith("[SDK_METRICS]")) {
                        metrics.add(new Object[] {args[0], ((Object[]) args[1])[0]});
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        env.getMetricsOption().setEnableMetrics(true);
        env.getMetricsOption().setInterval(100);
        MychainClient client = new MychainClient();
        assertTrue(client.init(env));
        try {
            client.getQueryService().queryLastBlock();
            // A deposit from admin to itself with one byte of data counts as a transaction, while
            // the query above counts as a request.
            assertTrue(client.getAccountService().depositData(new DepositDataRequest(NodeStandIn.adminId(),
                    NodeStandIn.adminId(), new byte[] {1}, BigInteger.ZERO)).isSuccess());
            // Polls at most 100 times with 50 ms sleeps, about 5 seconds in all, until both a QPS
            // line and a TPS line show a rate above zero.
            for (int i = 0; i < 100 && !(counted(metrics, "[QPS]") && counted(metrics, "TPS")); i++) {
                Thread.sleep(50);
            }
            assertTrue(counted(metrics, "[QPS]"));
            assertTrue(counted(metrics, "TPS"));
        } finally {
            client.shutDown();
        }
    }

    @Test
    void depositsOverBtnAndReadsTheReceipt() throws IOException {
        // A separate node, closed by try-with-resources, so this test does not share the node of
        // the other tests.
        try (NodeStandIn far = NodeStandIn.start()) {
            BtnOption option = new BtnOption(Collections.singletonList("127.0.0.1:" + far.getNode().getPort()),
                    Collections.<String>emptyList(), NodeStandIn.DIR + "client.key", "stand-in-client",
                    NodeStandIn.DIR + "client.crt", NodeStandIn.DIR + "ca.crt", null, null, null, "bid", null);
            SignerOption signer = new SignerOption(
                    Arrays.asList(MyCrypto.getInstance().createSigner(NodeStandIn.adminKey())));
            // Both ways of building a BTN env, from the option or from a BtnClient made from it,
            // must init and deposit the same way.
            for (ClientEnv env : Arrays.asList(ClientEnv.buildWithBtn(option, signer),
                    ClientEnv.buildWithBtn(new BtnClient(option), signer))) {
                MychainClient client = new MychainClient();
                assertTrue(client.init(env));
                try {
                    DepositDataRequest deposit = new DepositDataRequest(NodeStandIn.adminId(),
                            NodeStandIn.adminId(), new byte[] {7}, BigInteger.ZERO);
                    assertTrue(client.getAccountService().depositData(deposit).isSuccess());
                    // The receipt is looked up by the hash of the transaction the deposit request
                    // built, and a result of 0 marks success.
                    QueryTransactionReceiptResponse receipt = client.getQueryService()
                            .queryTransactionReceipt(deposit.getTransaction().getHash());
                    assertTrue(receipt.isSuccess());
                    assertEquals(0, receipt.getTransactionReceipt().getResult());
                } finally {
                    client.shutDown();
                }
            }
        }
    }

    /**
     * Whether a metrics line with that name logged a rate above zero.
     */
    private static boolean counted(List<Object[]> metrics, String name) {
        for (Object[] line : metrics) {
            // Matches by substring of the message and reads the first format argument as a Double;
            // a zero rate does not count.
            if (String.valueOf(line[0]).contains(name) && (Double) line[1] > 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    void doesNotStartWhenNoNodeAnswers() throws IOException {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        ClientEnv env = node.clientEnv(NodeStandIn.adminKey());
        env.getNetworkOption().setSocketAddressList(
                Collections.singletonList(new InetSocketAddress("127.0.0.1", closedPort)));
        // With the only address closed, init returns false rather than throwing.
        assertFalse(new MychainClient().init(env));
    }
}
