/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class reads its settings.
 */
package com.evrifen.stubs.gateway;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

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
public class GatewaySettings {

    private final Properties properties = new Properties();

    private final Path baseDir;

    private GatewaySettings(Path baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Reads a settings file.
     *
     * @param file the properties file
     * @return the settings
     */
    public static GatewaySettings load(Path file) {
        Path absolute = file.toAbsolutePath();
        GatewaySettings settings = new GatewaySettings(absolute.getParent());
        try (Reader reader = Files.newBufferedReader(absolute, StandardCharsets.UTF_8)) {
            settings.properties.load(reader);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not read the gateway settings " + absolute + ": " + e.getMessage(), e);
        }
        return settings;
    }

    /**
     * Sets or overrides one setting.
     *
     * @param name  the setting
     * @param value its value
     * @return this
     */
    public GatewaySettings set(String name, String value) {
        properties.setProperty(name, value);
        return this;
    }

    public String get(String name, String fallback) {
        String value = properties.getProperty(name);
        return value == null ? fallback : value.trim();
    }

    /**
     * @param name a setting that must be there
     * @return its value
     * @throws MychainSdkException SDK_INVALID_PARAMETER when it is not set
     */
    public String require(String name) {
        String value = get(name, "");
        if (value.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "gateway setting " + name + " is not set");
        }
        return value;
    }

    /**
     * @return the address to listen on
     * @throws MychainSdkException SDK_INVALID_PARAMETER when host is not a loopback address
     */
    public InetAddress getHost() {
        return loopback(get("host", "127.0.0.1"));
    }

    public int getPort() {
        return Integer.parseInt(get("port", "0"));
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

    /**
     * @param name a setting naming a file
     * @return the file, resolved against the settings file's folder
     */
    public Path path(String name) {
        Path path = Paths.get(require(name));
        return path.isAbsolute() ? path : baseDir.resolve(path).normalize();
    }

    /**
     * @param name a setting naming a file
     * @return the file's content
     */
    public byte[] read(String name) {
        Path path = path(name);
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not read " + name + " file " + path + ": " + e.getMessage(), e);
        }
    }

    private static InetAddress loopback(String host) {
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "unknown host " + host, e);
        }
        if (!address.isLoopbackAddress()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "the gateway stand-in works on loopback only, not on " + host);
        }
        return address;
    }
}
