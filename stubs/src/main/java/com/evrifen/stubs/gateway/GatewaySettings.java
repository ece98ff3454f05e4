/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class reads its settings.
 */
package com.evrifen.stubs.gateway;

import com.evrifen.stubs.StandInSettings;

import java.net.InetAddress;
import java.nio.file.Path;

/**
 * Settings of the REST gateway stand-in: a properties file (stubs/gateway/gateway.properties) plus
 * name=value overrides. Relative file paths are read from the settings file's folder.
 * <ul>
 *     <li>host, port: where to listen; host must be a loopback address, port 0 picks a free one;</li>
 *     <li>bizid, tenantid: the chain the gateway serves and its tenant;</li>
 *     <li>node.host, node.port, node.tls.*: the chain node stand-in to relay to;</li>
 *     <li>access.id, access.publicKey: the access key allowed to shake hands (PEM public key);</li>
 *     <li>hosted.keyId, hosted.account, hosted.key, hosted.key.password: the account key the gateway
 *     holds for server-signed calls;</li>
 *     <li>token.ttl.ms: lifetime of a handshake token;</li>
 *     <li>mq.network, mq.streamId, mq.group: the chain's message service stream.</li>
 * </ul>
 */
public class GatewaySettings extends StandInSettings<GatewaySettings> {

    private GatewaySettings(Path file) {
        super("gateway", file);
    }

    /**
     * Reads a settings file.
     *
     * @param file the properties file
     * @return the settings
     */
    public static GatewaySettings load(Path file) {
        return new GatewaySettings(file).loadFile();
    }

    /**
     * @return the address of the chain node stand-in (loopback only)
     */
    public InetAddress getNodeHost() {
        return loopback(get("node.host", "127.0.0.1"));
    }

    public int getNodePort() {
        return Integer.parseInt(require("node.port"));
    }

    public long getTokenTtlMs() {
        return Long.parseLong(get("token.ttl.ms", "1800000"));
    }
}
