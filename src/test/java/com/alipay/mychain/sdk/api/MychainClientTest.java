package com.alipay.mychain.sdk.api;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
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
        assertTrue(client.init(node.clientEnv(NodeStandIn.adminKey())));
        assertTrue(client.isStarted());
        assertEquals("127.0.0.1:" + node.getNode().getPort(), client.getNetwork().getCurrentConnectionEndpoint());

        QueryLastBlockResponse last = client.getQueryService().queryLastBlock();
        assertTrue(last.isSuccess());
        assertEquals(0, last.getBlock().getBlockHeader().getNumber().intValue());

        client.shutDown();
        assertFalse(client.isStarted());
        assertEquals("", client.getNetwork().getCurrentConnectionEndpoint());
        client.shutDown();
    }

    @Test
    void countsRequestsAndTransactionsWithMetricsOn() {
        List<Object[]> metrics = new CopyOnWriteArrayList<Object[]>();
        ClientEnv env = node.clientEnv(NodeStandIn.adminKey());
        env.setLogger((ILogger) Proxy.newProxyInstance(ILogger.class.getClassLoader(), new Class<?>[] {ILogger.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("info") && String.valueOf(args[0]).startsWith("[SDK_METRICS]")) {
                        metrics.add(new Object[] {args[0], ((Object[]) args[1])[0]});
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        env.getMetricsOption().setEnableMetrics(true);
        env.getMetricsOption().setInterval(3600000);
        MychainClient client = new MychainClient();
        assertTrue(client.init(env));
        try {
            client.getQueryService().queryLastBlock();
            assertTrue(client.getAccountService().depositData(new DepositDataRequest(NodeStandIn.adminId(),
                    NodeStandIn.adminId(), new byte[] {1}, BigInteger.ZERO)).isSuccess());
            client.getMetricsTask().run();
            assertEquals(2, metrics.size());
            assertTrue((Double) metrics.get(0)[1] > 0 && (Double) metrics.get(1)[1] > 0);
            assertTrue(String.valueOf(metrics.get(1)[0]).contains("TPS"));
        } finally {
            client.shutDown();
        }
    }

    @Test
    void refusesAnEnvWithoutNodeAddress() {
        ClientEnv env = node.clientEnv(NodeStandIn.adminKey());
        env.getNetworkOption().setSocketAddressList(Collections.<InetSocketAddress>emptyList());
        MychainClient client = new MychainClient();
        MychainSdkException e = assertThrows(MychainSdkException.class, () -> client.init(env));
        assertEquals(ErrorCode.SDK_INVALID_PARAMETER, e.getErrorCode());
        assertFalse(client.isStarted());
        assertThrows(MychainSdkException.class, client::getQueryService);
    }
}
