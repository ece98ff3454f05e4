/*
 * STAND-IN: part of the chain node stand-in. A real chain node can't be had here, so
 * ChainNodeStub stands in for one; this class reads its settings.
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.evrifen.stubs.StandInSettings;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
public class NodeSettings extends StandInSettings<NodeSettings> {

    private static final String GENESIS_PREFIX = "genesis.account.";

    private NodeSettings(Path file) {
        super("node", file);
    }

    /**
     * Reads a settings file.
     *
     * @param file the properties file
     * @return the settings
     */
    public static NodeSettings load(Path file) {
        return new NodeSettings(file).loadFile();
    }

    public String getTlsKeyPassword() {
        String password = get("tls.key.password", "");
        return password.isEmpty() ? null : password;
    }

    public InputStream openTlsKey() {
        return new ByteArrayInputStream(read("tls.key"));
    }

    public InputStream openTlsCert() {
        return new ByteArrayInputStream(read("tls.cert"));
    }

    public InputStream openTlsTrust() {
        return new ByteArrayInputStream(read("tls.trust"));
    }

    /**
     * @return the content of every consensus key file, in the listed order
     */
    public List<byte[]> readConsensusKeys() {
        List<byte[]> keys = new ArrayList<byte[]>();
        for (String name : get("consensus.keys", "").split(",")) {
            if (!name.trim().isEmpty()) {
                keys.add(read("consensus.keys", resolve(name.trim())));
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
        return read("tee.key");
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
}
