/*
 * STAND-IN: starts both stand-ins of this project together: the chain node stand-in (no chain node
 * can be had here) and the REST gateway stand-in (no BaaS REST gateway can be had here).
 */
package com.evrifen.stubs;

import com.evrifen.stubs.gateway.GatewaySettings;
import com.evrifen.stubs.gateway.RestGatewayStub;
import com.evrifen.stubs.node.ChainNodeStub;
import com.evrifen.stubs.node.NodeSettings;

import java.nio.file.Paths;

/**
 * Starts the chain node stand-in and the REST gateway stand-in in one process, the gateway relaying
 * to the node, and prints the settings a client (the example) needs to reach them.
 * <pre>
 *     mvn -q compile exec:java -Dexec.mainClass=com.evrifen.stubs.StandIns [-Dexec.args="node.port=18130 gateway.port=18140"]
 * </pre>
 * Arguments node.&lt;setting&gt;=value override stubs/node/node.properties, gateway.&lt;setting&gt;=value
 * override stubs/gateway/gateway.properties (port 0 picks a free port). Run it from the project
 * folder: the key paths are relative to it.
 */
public final class StandIns {

    private StandIns() {
    }

    public static void main(String[] args) throws Exception {
        NodeSettings nodeSettings = NodeSettings.load(Paths.get(ChainNodeStub.DEFAULT_SETTINGS));
        GatewaySettings gatewaySettings = GatewaySettings.load(Paths.get(RestGatewayStub.DEFAULT_SETTINGS));
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (arg.startsWith("node.") && eq > 0) {
                nodeSettings.set(arg.substring("node.".length(), eq), arg.substring(eq + 1));
            } else if (arg.startsWith("gateway.") && eq > 0) {
                gatewaySettings.set(arg.substring("gateway.".length(), eq), arg.substring(eq + 1));
            } else {
                throw new IllegalArgumentException("arguments are node.<setting>=value or gateway.<setting>=value: " + arg);
            }
        }
        final ChainNodeStub node = ChainNodeStub.start(nodeSettings);
        gatewaySettings.set("node.host", nodeSettings.getHost().getHostAddress());
        gatewaySettings.set("node.port", String.valueOf(node.getPort()));
        final RestGatewayStub gateway;
        try {
            gateway = RestGatewayStub.start(gatewaySettings);
        } catch (Exception e) {
            node.close();
            throw e;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                gateway.close();
                node.close();
            }
        }));
        String nodeDir = "stubs/node/";
        System.out.println("chain node stand-in:   " + nodeSettings.getHost().getHostAddress() + ":" + node.getPort()
                + " (mutual TLS: client key " + nodeDir + "client.key, password stand-in-client, certificate "
                + nodeDir + "client.crt, trust " + nodeDir + "ca.crt)");
        System.out.println("  genesis account admin: key " + nodeDir + "admin.key, password stand-in-admin");
        System.out.println("REST gateway stand-in: " + gateway.getUrl() + " (restUrl and dataUrl)");
        System.out.println("  bizid " + gatewaySettings.get("bizid", "") + ", tenantid "
                + gatewaySettings.get("tenantid", "") + ", accessId " + gatewaySettings.get("access.id", "")
                + ", accessSecret stubs/gateway/access.key (accessSecretType File)");
        System.out.println("  server-signed calls: kmsId " + gatewaySettings.get("hosted.keyId", "") + " for account "
                + gatewaySettings.get("hosted.account", "") + "; MQ stream " + gatewaySettings.get("mq.streamId", "")
                + " in network " + gatewaySettings.get("mq.network", ""));
        System.out.println("stop them with Ctrl-C");
        Thread.currentThread().join();
    }
}
