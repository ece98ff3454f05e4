/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class carries its requests to the chain node stand-in.
 */
package com.evrifen.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.env.SignerOption;
import com.alipay.mychain.sdk.api.env.SslOption;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.rest.model.ReceiptDecoration;

import java.io.Closeable;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Carries the gateway's transactions and queries to the chain node stand-in through the SDK's
 * {@link MychainClient}.
 * <ul>
 *     <li>Transactions the client signed arrive as the RLP of the project's request classes; they
 *     go to the node unchanged through the client's network (the services would re-sign them).</li>
 *     <li>Server-signed transactions are built by the gateway and sent through the client's
 *     services, which sign them with a key the gateway holds ({@link HostedKey}).</li>
 *     <li>Both are sent asynchronously: the gateway answers with the transaction hash, and each
 *     {@link Relay} records the node's answer when it comes. A receipt is asked of the node; while
 *     the node has none, its "no result" code goes back as the pending code.</li>
 * </ul>
 */
public class ChainRelay implements Closeable {

    /**
     * How long the node may take to answer one request.
     */
    public static final int REQUEST_TIMEOUT_MS = 10000;

    private final MychainClient client;

    private final ClientEnv env;

    private final HostedKey hosted;

    private final Map<Hash, Relay> relays = new ConcurrentHashMap<Hash, Relay>();

    private final List<RelayListener> listeners = new CopyOnWriteArrayList<RelayListener>();

    /**
     * The services sign with the env's signers: setting them and sending is one step.
     */
    private final Object signLock = new Object();

    private ChainRelay(MychainClient client, ClientEnv env, HostedKey hosted) {
        this.client = client;
        this.env = env;
        this.hosted = hosted;
    }

    /**
     * Connects to the node of the settings and loads the hosted key.
     *
     * @param settings the gateway settings
     * @return the relay
     * @throws IllegalStateException when the node can't be reached
     */
    public static ChainRelay start(GatewaySettings settings) {
        HostedKey hosted = new HostedKey(settings.require("hosted.keyId"), settings.require("hosted.account"),
                MyCrypto.getInstance().createSigner(new Pkcs8KeyOperator().load(settings.read("hosted.key"),
                        settings.get("hosted.key.password", null))));
        SslOption sslOption = new SslOption(settings.path("node.tls.key").toString(),
                settings.get("node.tls.key.password", null), settings.path("node.tls.cert").toString(),
                settings.path("node.tls.trust").toString(), null);
        SignerOption signerOption = new SignerOption(new ArrayList<SignerBase>(hosted.signers));
        ClientEnv env = ClientEnv.build(Collections.singletonList(
                new InetSocketAddress(settings.getNodeHost(), settings.getNodePort())), sslOption, signerOption);
        env.getRequestOption().setQueryReceiptIntervalMs(50);
        MychainClient client = new MychainClient();
        if (!client.init(env)) {
            throw new IllegalStateException("the gateway stand-in can not reach the chain node at "
                    + settings.getNodeHost().getHostAddress() + ":" + settings.getNodePort());
        }
        return new ChainRelay(client, env, hosted);
    }

    /**
     * @return the SDK client the gateway talks to the node with
     */
    public MychainClient getClient() {
        return client;
    }

    public void addListener(RelayListener listener) {
        listeners.add(listener);
    }

    /**
     * The key the gateway holds under a key id, for an account.
     *
     * @param keyId   the key id (kms id or uid); empty for the default hosted key
     * @param account the signing account's name; empty for the key's own account
     * @return the key
     * @throws Refusal "400" for an unknown key id or a key of another account
     */
    public HostedKey hostedKey(String keyId, String account) throws Refusal {
        if (keyId != null && !keyId.isEmpty() && !keyId.equals(hosted.keyId)) {
            throw new Refusal("400", "the gateway holds no key " + keyId);
        }
        if (account != null && !account.isEmpty() && !account.equals(hosted.account)) {
            throw new Refusal("400", "key " + hosted.keyId + " is the key of " + hosted.account + ", not of " + account);
        }
        return hosted;
    }

    /**
     * Sends a transaction the client built and signed, unchanged.
     *
     * @param bizid   the chain
     * @param tag     what the client called (the answer's tag in the message service)
     * @param request the decoded request
     * @return its relay
     */
    public Relay relayRaw(String bizid, String tag, AbstractTransactionRequest request) throws Refusal {
        final Relay relay = new Relay(request.getTransaction().getHash(), bizid, tag);
        Relay earlier = relays.putIfAbsent(relay.hash, relay);
        if (earlier != null) {
            return earlier;
        }
        int sent = client.getNetwork().sendAsyncRequest(request, relay.hash, callbackOf(relay), REQUEST_TIMEOUT_MS);
        checkSent(relay, sent);
        return relay;
    }

    /**
     * Sends a transaction the gateway built through a service of the client, signed by key.
     *
     * @param bizid   the chain
     * @param tag     what the client called
     * @param key     the signing key
     * @param request the request (the service completes and signs it)
     * @param sender  the service call, e.g. {@code cb -> accountService.asyncDepositData(request, cb)}
     * @return its relay
     */
    public Relay relaySigned(String bizid, String tag, HostedKey key, AbstractTransactionRequest request,
                             Sender sender) throws Refusal {
        final Relay relay = new Relay(null, bizid, tag);
        int sent;
        synchronized (signLock) {
            env.getSignerOption().setSigners(new ArrayList<SignerBase>(key.signers));
            sent = sender.send(callbackOf(relay));
        }
        if (relay.hash == null) {
            relay.hash = request.getTransaction().getHash();
        }
        relays.put(relay.hash, relay);
        checkSent(relay, sent);
        return relay;
    }

    /**
     * The receipt of a transaction as the REST client reads it.
     *
     * @param hash the transaction hash
     * @return success with the receipt JSON ({@link ReceiptDecoration}; success and code "200" when
     * its result is 0, else the result as the code); or a failure whose code is the decimal ErrorCode
     * of the node's answer: a pending code while the node has no receipt, the refusal when it refused
     * the transaction
     */
    public BaseResp receipt(Hash hash) {
        QueryTransactionReceiptResponse answer = client.getQueryService().queryTransactionReceipt(hash);
        if (answer != null && answer.isSuccess() && answer.getTransactionReceipt() != null) {
            return receiptAnswer(decoration(hash, answer.getTransactionReceipt(), answer.getBlockNumber()));
        }
        Relay relay = relays.get(hash);
        if (relay != null && relay.isDone()) {
            if (relay.decoration != null) {
                return receiptAnswer(relay.decoration);
            }
            return fail(String.valueOf(relay.errorCode), "the chain refused the transaction: "
                    + ErrorCode.valueOf(relay.errorCode).getErrorDesc());
        }
        ErrorCode pending = answer == null ? ErrorCode.SERVICE_QUERY_NO_RESULT : answer.getErrorCode();
        return fail(String.valueOf(pending.getErrorCode()), pending.getErrorDesc());
    }

    @Override
    public void close() {
        client.shutDown();
    }

    /**
     * A receipt as the gateway hands it out: the transaction hash, result, gas, output (Base64 in
     * JSON), logs ({to, topics, logData}) and block number.
     */
    private static ReceiptDecoration decoration(Hash hash, TransactionReceipt receipt, BigInteger blockNumber) {
        ReceiptDecoration decoration = new ReceiptDecoration();
        decoration.setHash(hash.hexStrValue());
        decoration.setResult(receipt.getResult());
        decoration.setGasUsed(receipt.getGasUsed() == null ? 0 : receipt.getGasUsed().longValue());
        decoration.setOutput(receipt.getOutput());
        decoration.setBlockNumber(blockNumber == null ? 0 : blockNumber.longValue());
        List<Object> logs = new ArrayList<Object>();
        if (receipt.getLogs() != null) {
            for (LogEntry log : receipt.getLogs()) {
                JSONObject item = new JSONObject(true);
                item.put("to", log.getTo() == null ? "" : log.getTo().hexStrValue());
                item.put("topics", log.getTopics());
                item.put("logData", log.getLogData());
                logs.add(item);
            }
        }
        decoration.setLogs(logs);
        return decoration;
    }

    private static BaseResp receiptAnswer(ReceiptDecoration decoration) {
        boolean success = decoration.getResult() == 0;
        return BaseResp.builder().success(success).code(success ? "200" : String.valueOf(decoration.getResult()))
                .data(JSON.toJSONString(decoration)).build();
    }

    public static BaseResp fail(String code, String message) {
        return BaseResp.builder().success(false).code(code).data(message).build();
    }

    /**
     * @return the identity of an account or contract named by its name, or by its identity in hex
     * (64 hex digits, optionally 0x-prefixed)
     */
    public static Identity identityOf(String nameOrId) {
        String hex = nameOrId.startsWith("0x") || nameOrId.startsWith("0X") ? nameOrId.substring(2) : nameOrId;
        if (hex.matches("[0-9a-fA-F]{64}")) {
            return new Identity(ByteUtils.hexStringToBytes(hex));
        }
        return Utils.getIdentityByName(nameOrId);
    }

    private IAsyncCallback callbackOf(final Relay relay) {
        return new IAsyncCallback() {
            @Override
            public void onResponse(int errorCode, Response response) {
                relay.finish(errorCode, response);
                for (RelayListener listener : listeners) {
                    listener.onDone(relay);
                }
            }
        };
    }

    private static void checkSent(Relay relay, int sent) throws Refusal {
        if (sent != ErrorCode.SUCCESS.getErrorCode()) {
            relay.finish(sent, null);
            throw new Refusal("500", "the chain node did not take the transaction: "
                    + ErrorCode.valueOf(sent).getErrorDesc());
        }
    }

    /**
     * A service call that sends a transaction and answers callback.
     */
    public interface Sender {
        int send(IAsyncCallback callback);
    }

    /**
     * Told when the node's answer to a relayed transaction came.
     */
    public interface RelayListener {
        void onDone(Relay relay);
    }

    /**
     * An account key the gateway holds, under its key id.
     */
    public static final class HostedKey {
        private final String keyId;
        private final String account;
        private final List<SignerBase> signers;

        HostedKey(String keyId, String account, SignerBase signer) {
            this.keyId = keyId;
            this.account = account;
            this.signers = Collections.singletonList(signer);
        }

        public Identity getIdentity() {
            return Utils.getIdentityByName(account);
        }
    }

    /**
     * One transaction the gateway sent, and the node's answer once it came.
     */
    public static final class Relay {
        private volatile Hash hash;
        private final String bizid;
        private final String tag;
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile int errorCode;
        private volatile ReceiptDecoration decoration;

        Relay(Hash hash, String bizid, String tag) {
            this.hash = hash;
            this.bizid = bizid;
            this.tag = tag;
        }

        void finish(int code, Response response) {
            if (done.getCount() == 0) {
                return;
            }
            if (hash == null && response instanceof TransactionReceiptResponse) {
                hash = ((TransactionReceiptResponse) response).getTxHash();
            }
            TransactionReceipt receipt = response instanceof TransactionReceiptResponse
                    ? ((TransactionReceiptResponse) response).getTransactionReceipt() : null;
            // A refused answer holds an empty receipt; a failed one carries its result as the error code.
            if (receipt != null && (response.isSuccess() || receipt.getResult() != 0)) {
                TransactionReceiptResponse answer = (TransactionReceiptResponse) response;
                decoration = decoration(hash, answer.getTransactionReceipt(),
                        answer.getBlockNumber());
            } else {
                errorCode = code != ErrorCode.SUCCESS.getErrorCode() || response == null
                        ? (code == ErrorCode.SUCCESS.getErrorCode() ? ErrorCode.TX_IS_NULL.getErrorCode() : code)
                        : response.getErrorCode().getErrorCode();
            }
            done.countDown();
        }

        public Hash getHash() {
            return hash;
        }

        public String getBizid() {
            return bizid;
        }

        public String getTag() {
            return tag;
        }

        public boolean isDone() {
            return done.getCount() == 0;
        }

        /**
         * Waits for the node's answer.
         *
         * @return whether it came within timeoutMs
         */
        public boolean await(long timeoutMs) {
            try {
                return done.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }

        /**
         * @return the receipt, null while the node has not answered or when it refused the transaction
         */
        public ReceiptDecoration getDecoration() {
            return decoration;
        }

        /**
         * @return the decimal ErrorCode of a refusal (0 otherwise)
         */
        public int getErrorCode() {
            return errorCode;
        }
    }
}
