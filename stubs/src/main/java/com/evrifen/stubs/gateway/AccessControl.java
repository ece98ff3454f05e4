/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class keeps its access keys and tokens.
 */
package com.evrifen.stubs.gateway;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;

/**
 * The gateway's access keys and handshake tokens.
 * <ul>
 *     <li>A handshake names an access key and a millisecond time and carries the signature that the
 *     client's CertUtil.sign made over accessId + time with the access secret: it must verify
 *     against the key's public key (SHA256withECDSA or SHA256withRSA), the time must lie within
 *     {@link #MAX_CLOCK_SKEW_MS} of the gateway's, and the key must not be frozen. It is answered
 *     with a new token that lives token.ttl.ms.</li>
 *     <li>Access keys added through the admin calls get a new P-256 key pair; the private key (PEM) is
 *     handed back once as the key's access secret, a reset replaces it. Freezing a key ends its
 *     tokens and refuses its handshakes.</li>
 *     <li>A key may use the chains it is authorized for.</li>
 * </ul>
 */
public class AccessControl {

    /**
     * How far a handshake's time may be from the gateway's clock.
     */
    public static final long MAX_CLOCK_SKEW_MS = 5 * 60 * 1000L;

    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    private final Map<String, AccessKey> keys = new HashMap<String, AccessKey>();

    private final Map<String, Token> tokens = new HashMap<String, Token>();

    private final long tokenTtlMs;

    private final AtomicInteger handshakes = new AtomicInteger();

    /**
     * @param tokenTtlMs lifetime of a token in ms
     */
    public AccessControl(long tokenTtlMs) {
        this.tokenTtlMs = tokenTtlMs;
    }

    /**
     * Registers an access key.
     *
     * @param tenantId     its tenant
     * @param accessId     its id
     * @param publicKeyPem its public key (PEM)
     * @param bizIds       the chains it may use
     */
    public synchronized void addKey(String tenantId, String accessId, String publicKeyPem, Set<String> bizIds) {
        AccessKey key = new AccessKey(tenantId, readPublicKey(publicKeyPem));
        key.bizIds.addAll(bizIds);
        keys.put(accessId, key);
    }

    /**
     * Checks a handshake and hands out a token.
     *
     * @param accessId the access key id
     * @param time     the client's time in ms (decimal)
     * @param secret   the hex signature over accessId + time
     * @return the new token
     * @throws Refusal "401" for an unknown key, a bad time or a signature that does not verify,
     *                 "403" for a frozen key
     */
    public synchronized String handshake(String accessId, String time, String secret) throws Refusal {
        AccessKey key = accessId == null ? null : keys.get(accessId);
        if (key == null) {
            throw new Refusal("401", "unknown access id " + accessId);
        }
        if (key.frozen) {
            throw new Refusal("403", "access key " + accessId + " is frozen");
        }
        long clientTime;
        try {
            clientTime = Long.parseLong(time);
        } catch (NumberFormatException e) {
            throw new Refusal("401", "handshake time is no millisecond time: " + time);
        }
        if (Math.abs(System.currentTimeMillis() - clientTime) > MAX_CLOCK_SKEW_MS) {
            throw new Refusal("401", "handshake time " + time + " is too far from the gateway's clock");
        }
        if (!verify(key.publicKey, accessId + time, secret)) {
            throw new Refusal("401", "handshake signature does not verify with the key of " + accessId);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new Token(accessId, System.currentTimeMillis() + tokenTtlMs));
        handshakes.incrementAndGet();
        return token;
    }

    /**
     * @param token a token
     * @return the access id it was handed to
     * @throws Refusal "202" when the token is missing, unknown or expired
     */
    public synchronized String accessIdOf(String token) throws Refusal {
        Token known = token == null ? null : tokens.get(token);
        if (known == null || known.expiresAt <= System.currentTimeMillis()) {
            if (known != null) {
                tokens.remove(token);
            }
            throw new Refusal("202", "token is expired or unknown, shake hands again");
        }
        return known.accessId;
    }

    /**
     * Ends every token now, as if their lifetime had passed.
     */
    public synchronized void expireTokens() {
        tokens.clear();
    }

    /**
     * @return how many handshakes succeeded
     */
    public int getHandshakeCount() {
        return handshakes.get();
    }

    /**
     * @return whether the access key may use the chain
     */
    public synchronized boolean isAuthorized(String accessId, String bizId) {
        AccessKey key = keys.get(accessId);
        return key != null && !key.frozen && key.bizIds.contains(bizId);
    }

    // ------------------------------------------------------------------ admin calls

    /**
     * Adds and enables an access key.
     *
     * @return the new key's access secret (PKCS#8 PEM private key)
     * @throws Refusal "400" when the id is taken
     */
    public synchronized String addAccessKey(String tenantId, String accessId) throws Refusal {
        if (keys.containsKey(accessId)) {
            throw new Refusal("400", "access key " + accessId + " exists already");
        }
        KeyPair pair = newKeyPair();
        keys.put(accessId, new AccessKey(tenantId, pair.getPublic()));
        return pem(pair);
    }

    /**
     * Replaces an access key's secret; the key's tokens end.
     *
     * @return the new access secret
     */
    public synchronized String resetAccessKey(String tenantId, String accessId) throws Refusal {
        AccessKey key = ownKey(tenantId, accessId);
        KeyPair pair = newKeyPair();
        key.publicKey = pair.getPublic();
        endTokensOf(accessId);
        return pem(pair);
    }

    /**
     * Freezes or unfreezes an access key; freezing ends its tokens.
     *
     * @throws Refusal "404" for an unknown key, "400" when it is in that state already
     */
    public synchronized void setFrozen(String tenantId, String accessId, boolean frozen) throws Refusal {
        AccessKey key = ownKey(tenantId, accessId);
        if (key.frozen == frozen) {
            throw new Refusal("400", "access key " + accessId + " is " + (frozen ? "frozen" : "active") + " already");
        }
        key.frozen = frozen;
        if (frozen) {
            endTokensOf(accessId);
        }
    }

    /**
     * Lets an access key use a chain.
     *
     * @return the chains the key may use now
     */
    public synchronized Set<String> authorize(String accessId, String bizId) throws Refusal {
        AccessKey key = keys.get(accessId);
        if (key == null) {
            throw new Refusal("404", "unknown access id " + accessId);
        }
        key.bizIds.add(bizId);
        return new LinkedHashSet<String>(key.bizIds);
    }

    private AccessKey ownKey(String tenantId, String accessId) throws Refusal {
        AccessKey key = accessId == null ? null : keys.get(accessId);
        if (key == null || (tenantId != null && !tenantId.equals(key.tenantId))) {
            throw new Refusal("404", "tenant " + tenantId + " has no access key " + accessId);
        }
        return key;
    }

    private void endTokensOf(String accessId) {
        for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().accessId.equals(accessId)) {
                it.remove();
            }
        }
    }

    /**
     * @return whether hexSignature verifies; false also for a missing or malformed one
     */
    private static boolean verify(PublicKey publicKey, String content, String hexSignature) {
        try {
            String algorithm = "RSA".equals(publicKey.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA";
            Signature signature = Signature.getInstance(algorithm, PROVIDER);
            signature.initVerify(publicKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Hex.decodeHex(hexSignature.toCharArray()));
        } catch (Exception e) {
            return false;
        }
    }

    private static PublicKey readPublicKey(String pem) {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            return new JcaPEMKeyConverter().setProvider(PROVIDER).getPublicKey((SubjectPublicKeyInfo) parser.readObject());
        } catch (IOException e) {
            throw new IllegalArgumentException("can not read the access public key: " + e.getMessage(), e);
        }
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException("can not generate an access key: " + e.getMessage(), e);
        }
    }

    private static String pem(KeyPair pair) {
        StringWriter out = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(out)) {
            writer.writeObject(new org.bouncycastle.openssl.jcajce.JcaPKCS8Generator(pair.getPrivate(), null));
        } catch (IOException e) {
            throw new IllegalStateException("can not write an access secret: " + e.getMessage(), e);
        }
        return out.toString();
    }

    private static final class AccessKey {
        private final String tenantId;
        private PublicKey publicKey;
        private boolean frozen;
        private final Set<String> bizIds = new LinkedHashSet<String>();

        private AccessKey(String tenantId, PublicKey publicKey) {
            this.tenantId = tenantId;
            this.publicKey = publicKey;
        }
    }

    private static final class Token {
        private final String accessId;
        private final long expiresAt;

        private Token(String accessId, long expiresAt) {
            this.accessId = accessId;
            this.expiresAt = expiresAt;
        }
    }
}
