/*
 * STAND-IN: the chain node stand-in. The SDK talks to chain nodes, and none can be had here, so
 * this server stands in for one: it speaks the SDK's frames on loopback and answers from an
 * in-memory ledger (see Ledger and RequestHandler).
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.MessageFactory;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.network.ClientHandshakeRequest;
import com.alipay.mychain.sdk.message.network.ClientHandshakeResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.network.MessageCodec;
import com.alipay.mychain.sdk.network.TlsContextFactory;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.evrifen.stubs.StandInSettings;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

/**
 * The chain node stand-in: a server on a loopback address that speaks the SDK's wire format
 * ({@link MessageCodec}: 4-byte big-endian length + Message.toRlp(); the first frame each way is
 * the bare ClientHandshakeRequest / ClientHandshakeResponse) over mutual TLS, and answers each
 * request through {@link RequestHandler} from its {@link Ledger}. Each connection is a
 * {@link RequestHandler.Session}: the events it listens to are pushed to it, and its subscriptions
 * end with it. A TLS client whose certificate the node's admin state refuses (NodeAdmin.refusal:
 * revoked, or not matching the CN/OU regexes) is closed before the handshake frame.
 * <p>
 * Started by {@link #main(String[])} (a settings file and name=value overrides) or in-process by
 * {@link #start(NodeSettings)}; {@link #close()} stops it. Each connection is served by its own
 * daemon thread, in arrival order.
 */
public class ChainNodeStub implements Closeable {

    /**
     * The settings file main reads when none is named.
     */
    public static final String DEFAULT_SETTINGS = "stubs/node/node.properties";

    private static final ILogger LOGGER = AbstractLoggerFactory.getInstance(ChainNodeStub.class);

    private static final int MAX_MESSAGE_SIZE = 16 * 1024 * 1024;

    private final Ledger ledger;
    private final RequestHandler handler;
    private final Hash nodeId;
    private final ServerSocket serverSocket;
    private final Set<NodeConnection> connections = ConcurrentHashMap.newKeySet();
    private final Thread acceptor;
    private volatile boolean running = true;

    private ChainNodeStub(Ledger ledger, ServerSocket serverSocket) {
        this.ledger = ledger;
        this.handler = new RequestHandler(ledger);
        this.serverSocket = serverSocket;
        this.nodeId = new Hash(HashFactory.getHash().hash(
                ledger.getConsensusKeys().iterator().next().getValue()));
        this.acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "chain-node-stand-in-acceptor");
        this.acceptor.setDaemon(true);
    }

    /**
     * Builds the ledger of the settings and starts listening.
     *
     * @param settings the settings
     * @return the running node
     * @throws IOException when the port can't be bound
     */
    public static ChainNodeStub start(NodeSettings settings) throws IOException {
        List<Keypair> consensusKeys = new ArrayList<Keypair>();
        for (byte[] key : settings.readConsensusKeys()) {
            consensusKeys.add(new Pkcs8KeyOperator().load(key, null));
        }
        Map<String, PublicKey> genesisKeys = settings.getGenesisKeys();
        Map<String, BigInteger> balances = new LinkedHashMap<String, BigInteger>();
        for (String name : genesisKeys.keySet()) {
            balances.put(name, settings.getGenesisBalance(name));
        }
        Ledger ledger = new Ledger(consensusKeys, genesisKeys, balances,
                new Pkcs8KeyOperator().load(settings.readTeeKey(), null));

        InetAddress host = settings.getHost();
        SSLContext context = TlsContextFactory.create(settings.openTlsKey(), settings.getTlsKeyPassword(),
                settings.openTlsCert(), settings.openTlsTrust(), null);
        SSLServerSocket serverSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(settings.getPort(), 50, host);
        serverSocket.setNeedClientAuth(true);
        ChainNodeStub node = new ChainNodeStub(ledger, serverSocket);
        node.handler.getDiagnostics().setEndpoint(host.getHostAddress() + ":" + node.getPort());
        node.acceptor.start();
        LOGGER.info("chain node stand-in listening on {}:{} (TLS), genesis accounts {}", host.getHostAddress(),
                node.getPort(), genesisKeys.keySet());
        return node;
    }

    /**
     * @return the port the node listens on
     */
    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public Ledger getLedger() {
        return ledger;
    }

    /**
     * @return the node's admin state (log level, certificate rules, local conf ...)
     */
    public NodeAdmin getAdmin() {
        return handler.getAdmin();
    }

    /**
     * Closes every client connection, as a node restart would; the node keeps listening, and the
     * subscriptions of those connections end.
     */
    public void dropConnections() {
        for (NodeConnection connection : connections) {
            connection.close();
        }
    }

    /**
     * Stops listening and closes every connection.
     */
    @Override
    public void close() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException e) {
            LOGGER.debug("chain node stand-in: closing the server socket: {}", e.getMessage());
        }
        for (NodeConnection connection : connections) {
            connection.close();
        }
    }

    private void acceptLoop() {
        while (running) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    LOGGER.warn("chain node stand-in: accept failed: {}", e.getMessage());
                }
                continue;
            }
            final NodeConnection connection = new NodeConnection(socket);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    connection.serve();
                }
            }, "chain-node-stand-in-" + socket.getPort());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * One client connection: the handshake, then one answer per request frame.
     */
    final class NodeConnection implements RequestHandler.Session {
        private final Socket socket;
        private final Object writeLock = new Object();
        private OutputStream out;

        NodeConnection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            connections.add(this);
            try {
                socket.setTcpNoDelay(true);
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = socket.getOutputStream();
                if (!admitted() || !handshake(MessageCodec.readFrame(in, MAX_MESSAGE_SIZE))) {
                    return;
                }
                while (running && !socket.isClosed()) {
                    byte[] body = MessageCodec.readFrame(in, MAX_MESSAGE_SIZE);
                    Response response = answer(body);
                    if (response != null) {
                        send(RequestHandler.encode(response));
                    }
                }
            } catch (EOFException e) {
                LOGGER.debug("chain node stand-in: client {} closed the connection", socket.getRemoteSocketAddress());
            } catch (IOException e) {
                if (running && !socket.isClosed()) {
                    LOGGER.info("chain node stand-in: connection {} ended: {}", socket.getRemoteSocketAddress(),
                            e.getMessage());
                }
            } finally {
                close();
            }
        }

        /**
         * The client's certificate must pass the admin state's rules.
         */
        private boolean admitted() throws IOException {
            String refusal = handler.getAdmin().refusal(
                    (X509Certificate) ((SSLSocket) socket).getSession().getPeerCertificates()[0]);
            if (refusal != null) {
                LOGGER.warn("chain node stand-in: client {} refused: {}", socket.getRemoteSocketAddress(), refusal);
            }
            return refusal == null;
        }

        /**
         * The first frame must be a ClientHandshakeRequest: [nonce, public key, signature,
         * session flag]. It is answered with the node id and the node's time.
         */
        private boolean handshake(byte[] body) throws IOException {
            ClientHandshakeRequest request = new ClientHandshakeRequest();
            try {
                request.fromRlp((RlpList) Rlp.decode2(body).get(0));
            } catch (RuntimeException e) {
                LOGGER.warn("chain node stand-in: {} did not open with a handshake, closing it",
                        socket.getRemoteSocketAddress());
                return false;
            }
            send(new ClientHandshakeResponse(nodeId, System.currentTimeMillis()).toRlp());
            return true;
        }

        /**
         * Decodes one request frame and answers it. A frame that can't be decoded is answered
         * SDK_INVALID_MESSAGE when its header can be read, else dropped.
         */
        private Response answer(byte[] body) {
            Message message;
            try {
                if (MessageCodec.readMessageType(body) == MessageType.MSG_TYPE_TX_REQ_LOCAL) {
                    LocalTransactionRequest local = new LocalTransactionRequest();
                    local.fromRlp((RlpList) Rlp.decode2(body).get(0));
                    message = local;
                } else {
                    message = MessageCodec.decode(body);
                }
            } catch (RuntimeException e) {
                LOGGER.warn("chain node stand-in: can not decode a request: {}", e.getMessage());
                return undecodable(body);
            }
            if (!(message instanceof Request)) {
                LOGGER.warn("chain node stand-in: {} is no request, dropped", message.getMessageType());
                return null;
            }
            try {
                return handler.handle((Request) message, this);
            } catch (RuntimeException e) {
                LOGGER.error("chain node stand-in: answering " + message.getMessageType() + " failed", e);
                return RequestHandler.answer((Request) message, ErrorCode.OTHERS);
            }
        }

        private Response undecodable(byte[] body) {
            try {
                RlpList header = (RlpList) Rlp.decode2(body).get(0);
                while (!header.isEmpty() && header.get(0) instanceof RlpList) {
                    header = (RlpList) header.get(0);
                }
                Request request = new Request(MessageType.valueOf(ByteUtils.byteArrayToInt(header.get(0).getRlpData())));
                request.setSequenceId(ByteUtils.byteArrayToLong(header.get(1).getRlpData()));
                return MessageFactory.getResponse(request, ErrorCode.SDK_INVALID_MESSAGE);
            } catch (RuntimeException e) {
                return null;
            }
        }

        /**
         * Writes one frame; frames of several writers never interleave.
         */
        void send(byte[] frameBody) throws IOException {
            synchronized (writeLock) {
                MessageCodec.writeFrame(out, frameBody);
            }
        }

        @Override
        public boolean push(Message message) {
            try {
                send(RequestHandler.encode(message));
                return true;
            } catch (IOException | RuntimeException e) {
                LOGGER.info("chain node stand-in: pushing {} to {} failed: {}", message.getMessageType(),
                        socket.getRemoteSocketAddress(), e.getMessage());
                close();
                return false;
            }
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                LOGGER.debug("chain node stand-in: closing a connection: {}", e.getMessage());
            }
            handler.getEvents().drop(this);
        }
    }

    /**
     * A local transaction arrives as MSG_TYPE_TX_REQ_LOCAL, which MessageFactory registers with the
     * abstract AbstractTransactionRequest: this class reads it.
     */
    static final class LocalTransactionRequest extends AbstractTransactionRequest {
        LocalTransactionRequest() {
            super(MessageType.MSG_TYPE_TX_REQ_LOCAL);
        }
    }

    /**
     * Starts the node stand-in and serves until the process is stopped.
     * <pre>
     *     java -cp &lt;classpath&gt; com.evrifen.stubs.node.ChainNodeStub [settings file] [name=value ...]
     * </pre>
     * The settings file defaults to stubs/node/node.properties; name=value arguments override its
     * settings (e.g. port=18130).
     *
     * @param args the settings file and overrides
     * @throws Exception when the node can't start
     */
    public static void main(String[] args) throws Exception {
        NodeSettings settings = StandInSettings.fromArgs(args, DEFAULT_SETTINGS, NodeSettings::load);
        final ChainNodeStub node = start(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                node.close();
            }
        }));
        System.out.println("chain node stand-in listening on " + settings.getHost().getHostAddress() + ":"
                + node.getPort() + " (TLS); genesis accounts "
                + settings.getGenesisKeys().keySet() + "; stop it with Ctrl-C");
        node.acceptor.join();
    }
}
