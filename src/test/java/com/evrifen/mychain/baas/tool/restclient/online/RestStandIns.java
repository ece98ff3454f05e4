/*
 * Starts a stub chain node and a stub REST gateway in-process, then builds the Spring context the
 * service tests fetch their beans from. `start` brings up the node first, because the gateway is
 * told the node's port. The constructor registers the beans and exposes both addresses as system
 * properties only while the context refreshes. Afterwards it tunes the client properties. `close`
 * shuts things down in reverse: context, gateway, node.
 */
package com.evrifen.mychain.baas.tool.restclient.online;

import com.evrifen.example.RestClientExample;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.admin.impl.BaaSAdminClient;
import com.evrifen.mychain.baas.tool.restclient.admin.impl.BaaSAdminClient_V2;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AssetManageServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AsyncContractServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.QueryServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.utils.OssUtil;
import com.evrifen.stubs.gateway.GatewaySettings;
import com.evrifen.stubs.gateway.RestGatewayStub;
import com.evrifen.stubs.node.ChainNodeStub;
import com.evrifen.stubs.node.NodeSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test support: the chain node stand-in and the REST gateway stand-in (stubs/) started in-process on
 * free loopback ports, and a Spring context aimed at them: the example's configuration
 * (RestClientExample.ExampleConfig, given the stand-ins' addresses as its example.* settings) plus the
 * services the example does not use.
 */
final class RestStandIns implements AutoCloseable {

    /**
     * Bizid, tenant, KMS key id and account name shared with the tests.
     */
    static final String BIZID = "stand-in-biz";
    static final String TENANT = "stand-in-tenant";
    static final String KMS_ID = "stand-in-kms";
    static final String ACCOUNT = "admin";

    final ChainNodeStub node;
    final RestGatewayStub gateway;
    final Path ossFolder;
    final AnnotationConfigApplicationContext context;

    private RestStandIns(ChainNodeStub node, RestGatewayStub gateway, Path ossFolder) {
        this.node = node;
        this.gateway = gateway;
        this.ossFolder = ossFolder;
        this.context = new AnnotationConfigApplicationContext();
        context.register(RestClientExample.ExampleConfig.class);
        // Registered with a supplier so OssUtil writes into the temporary folder that `start`
        // created.
        context.registerBean(OssUtil.class, () -> new OssUtil(ossFolder));
        context.registerBean(AsyncContractServiceImpl.class);
        context.registerBean(AssetManageServiceImpl.class);
        context.registerBean(QueryServiceImpl.class);
        context.registerBean(BaaSAdminClient.class);
        context.registerBean(BaaSAdminClient_V2.class);
        // These `example.*` properties are read while the context refreshes. They are cleared in
        // `finally`, so they do not outlast this constructor even if the refresh throws.
        System.setProperty("example.restUrl", gateway.getUrl());
        System.setProperty("example.node", "127.0.0.1:" + node.getPort());
        try {
            context.refresh();
        } finally {
            System.clearProperty("example.restUrl");
            System.clearProperty("example.node");
        }
        // These are set on the properties bean after the context is built.
        RestClientProperties properties = context.getBean(RestClientProperties.class);
        properties.setListenInterval(50);
        properties.setRetryMaxAttempts(5);
    }

    static RestStandIns start() throws IOException {
        // Port 0 lets the node bind any free port. Its real port is then read back for the
        // gateway's `node.port` setting.
        ChainNodeStub node = ChainNodeStub.start(
                NodeSettings.load(Paths.get(ChainNodeStub.DEFAULT_SETTINGS)).set("port", "0"));
        RestGatewayStub gateway = RestGatewayStub.start(GatewaySettings.load(Paths.get(RestGatewayStub.DEFAULT_SETTINGS))
                .set("port", "0").set("node.port", String.valueOf(node.getPort())));
        // Each start gets its own new temporary folder.
        return new RestStandIns(node, gateway, Files.createTempDirectory("oss-stand-in"));
    }

    <T> T bean(Class<T> type) {
        // Returns the single bean of the given type from the shared context.
        return context.getBean(type);
    }

    RestClient restClient() {
        return context.getBean(RestClient.class);
    }

    @Override
    public void close() {
        // The context closes before the gateway and node it talks to.
        context.close();
        gateway.close();
        node.close();
    }
}
