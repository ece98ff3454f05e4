/*
 * STAND-IN: part of the chain node stand-in. A real mychain node can't be had here, so
 * ChainNodeStub stands in for one; this class reads its settings.
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Settings of the chain node stand-in: a properties file (stubs/node/node.properties) plus
 * name=value overrides. Relative file paths are read from the settings file's folder.
 * <ul>
 *     <li>host, port: where to listen; host must be a loopback address, port 0 picks a free one;</li>
 *     <li>tls.key, tls.key.password, tls.cert, tls.trust: the node's TLS key material
 *     (mutual TLS: clients need a certificate signed by a CA in tls.trust);</li>
 *     <li>consensus.keys: comma-separated PKCS#8 key files of the consensus nodes;</li>
 *     <li>tee.key: the PKCS#8 secp256k1 key confidential transactions are sealed to;</li>
 *     <li>genesis.account.&lt;name&gt;.key / .balance: accounts present from block 0.</li>
 * </ul>
 */
public class NodeSettings {

    private static final String GENESIS_PREFIX = "genesis.account.";

    private final Properties properties = new Properties();

    private final Path baseDir;

    private NodeSettings(Path baseDir) {
        this.baseDir = baseDir;
    }

    /**
     * Reads a settings file.
     *
     * @param file the properties file
     * @return the settings
     */
    public static NodeSettings load(Path file) {
        Path absolute = file.toAbsolutePath();
        NodeSettings settings = new NodeSettings(absolute.getParent());
        try (Reader reader = Files.newBufferedReader(absolute, StandardCharsets.UTF_8)) {
            settings.properties.load(reader);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not read the node settings " + absolute + ": " + e.getMessage(), e);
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
    public NodeSettings set(String name, String value) {
        properties.setProperty(name, value);
        return this;
    }

    public String get(String name, String fallback) {
        String value = properties.getProperty(name);
        return value == null ? fallback : value.trim();
    }

    /**
     * @return the address to listen on
     * @throws MychainSdkException SDK_INVALID_PARAMETER when host is not a loopback address
     */
    public InetAddress getHost() {
        String host = get("host", "127.0.0.1");
        InetAddress address;
        try {
            address = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "unknown host " + host, e);
        }
        if (!address.isLoopbackAddress()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "the node stand-in listens on loopback only, not on " + host);
        }
        return address;
    }

    public int getPort() {
        return Integer.parseInt(get("port", "0"));
    }

    public String getTlsKeyPassword() {
        String password = get("tls.key.password", "");
        return password.isEmpty() ? null : password;
    }

    public InputStream openTlsKey() {
        return open("tls.key");
    }

    public InputStream openTlsCert() {
        return open("tls.cert");
    }

    public InputStream openTlsTrust() {
        return open("tls.trust");
    }

    /**
     * @return the content of every consensus key file, in the listed order
     */
    public List<byte[]> readConsensusKeys() {
        List<byte[]> keys = new ArrayList<byte[]>();
        for (String name : get("consensus.keys", "").split(",")) {
            if (!name.trim().isEmpty()) {
                keys.add(read(resolve(name.trim())));
            }
        }
        if (keys.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "consensus.keys names no key file");
        }
        return keys;
    }

    /**
     * @return the content of the TEE key file
     */
    public byte[] readTeeKey() {
        return read(resolve(get("tee.key", "")));
    }

    /**
     * @return name to public key of each genesis account, sorted by name
     */
    public Map<String, PublicKey> getGenesisKeys() {
        Map<String, PublicKey> keys = new LinkedHashMap<String, PublicKey>();
        for (String name : genesisNames()) {
            String hex = get(GENESIS_PREFIX + name + ".key", "");
            if (hex.isEmpty()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "genesis account " + name + " has no key");
            }
            keys.put(name, new PublicKey(ByteUtils.hexStringToBytes(hex)));
        }
        return keys;
    }

    /**
     * @return the starting balance of a genesis account (0 when not set)
     */
    public BigInteger getGenesisBalance(String name) {
        return new BigInteger(get(GENESIS_PREFIX + name + ".balance", "0"));
    }

    private TreeSet<String> genesisNames() {
        TreeSet<String> names = new TreeSet<String>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(GENESIS_PREFIX) && key.endsWith(".key")) {
                names.add(key.substring(GENESIS_PREFIX.length(), key.length() - ".key".length()));
            }
        }
        return names;
    }

    private InputStream open(String setting) {
        String name = get(setting, "");
        if (name.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "setting " + setting + " is not set");
        }
        try {
            return Files.newInputStream(resolve(name));
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not open " + setting + " file " + resolve(name) + ": " + e.getMessage(), e);
        }
    }

    private byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not read " + path + ": " + e.getMessage(), e);
        }
    }

    private Path resolve(String name) {
        Path path = Paths.get(name);
        return path.isAbsolute() ? path : baseDir.resolve(path);
    }
}
