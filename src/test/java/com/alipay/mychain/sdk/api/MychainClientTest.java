package com.alipay.mychain.sdk.api;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Collections;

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
