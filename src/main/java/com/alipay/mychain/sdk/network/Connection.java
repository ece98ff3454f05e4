package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.message.network.ClientHandshakeRequest;
import com.alipay.mychain.sdk.message.network.ClientHandshakeResponse;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.antchain.unionsdk.btn.api.BtnClient;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

/**
 * One open connection to a node: the socket (TLS or plain) or the BTN client, a lock that keeps
 * frames of several writers apart, and the count of heartbeats left unanswered. The network's
 * reader thread reads it; any thread may write.
 */
final class Connection {

    private final InetSocketAddress address;
    private final String endpoint;
    private final Closeable channel;
    private final DataInputStream in;
    private final OutputStream out;
    private final int maxMessageSize;
    /**
     * Held for each whole frame so frames of concurrent writers never interleave on out.
     */
    private final Object writeLock = new Object();
    /**
     * Heartbeats sent since the last answer; an answer sets it back to 0.
     */
    private final AtomicInteger missedHeartbeats = new AtomicInteger();
    /**
     * Volatile so a close made on another thread is seen by the reader thread.
     */
    private volatile boolean closed;

    private Connection(InetSocketAddress address, String endpoint, Closeable channel, InputStream in,
                       OutputStream out, int maxMessageSize) {
        this.address = address;
        this.endpoint = endpoint;
        this.channel = channel;
        // Buffered so that reading a frame does not go to the socket a few bytes at a time.
        this.in = new DataInputStream(new BufferedInputStream(in));
        this.out = out;
        this.maxMessageSize = maxMessageSize;
    }

    /**
     * Connects, runs the TLS handshake when sslContext is given, then the client handshake: the
     * first frame sent is ClientHandshakeRequest, the first frame read must be its answer.
     * Everything must finish within connectTimeoutMs per step.
     *
     * @throws IOException when any step fails; the socket is closed then
     */
    static Connection open(InetSocketAddress address, SSLContext sslContext, int connectTimeoutMs,
                           int maxMessageSize, byte sessionFlag) throws IOException {
        Socket raw = new Socket();
        // Starts as the raw socket so a failure before TLS closes that one; once wrapped with
        // autoClose true, closing the TLS socket closes the raw one too.
        Socket socket = raw;
        try {
            raw.setTcpNoDelay(true);
            raw.setKeepAlive(true);
            raw.connect(address, connectTimeoutMs);
            if (sslContext != null) {
                SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
                        .createSocket(raw, address.getHostString(), address.getPort(), true);
                sslSocket.setUseClientMode(true);
                SSLParameters sslParameters = sslSocket.getSSLParameters();
                // Checks the node's certificate against the host name as HTTPS does, so the name
                // or IP connected to must appear in the certificate.
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParameters);
                // Without this the TLS handshake could block with no time limit.
                sslSocket.setSoTimeout(connectTimeoutMs);
                sslSocket.startHandshake();
                socket = sslSocket;
            }
            // Bounds the client handshake's read by the same per-step timeout.
            socket.setSoTimeout(connectTimeoutMs);
            Connection connection = new Connection(address, endpointOf(address), socket, socket.getInputStream(),
                    socket.getOutputStream(), maxMessageSize);
            connection.clientHandshake(sessionFlag);
            // No read timeout from here on: the reader thread blocks in read for as long as the
            // connection lives, and missed heartbeats tell when a node stops answering.
            socket.setSoTimeout(0);
            return connection;
        } catch (IOException | RuntimeException e) {
            // Closes whichever socket is current when the step failed.
            throw failed(socket, address, e);
        }
    }

    /**
     * Connects through the BTN network's client, which reaches a node of the chain, then runs the
     * client handshake over it as above.
     *
     * @param address the key the network keeps the connection under
     * @throws IOException when the client reaches no node or the handshake fails; the client is
     *                     closed then
     */
    static Connection open(InetSocketAddress address, BtnClient btnClient, int connectTimeoutMs,
                           int maxMessageSize, byte sessionFlag) throws IOException {
        try {
            // The node the client actually reached gives the endpoint; address stays the key the
            // network files this connection under.
            InetSocketAddress reached = btnClient.connect(connectTimeoutMs);
            Connection connection = new Connection(address, endpointOf(reached), btnClient,
                    btnClient.getInputStream(), btnClient.getOutputStream(), maxMessageSize);
            connection.clientHandshake(sessionFlag);
            return connection;
        } catch (IOException | RuntimeException e) {
            throw failed(btnClient, address, e);
        }
    }

    /**
     * Always closes the channel; an IOException is returned unchanged, anything else is wrapped in
     * one naming the endpoint.
     */
    private static IOException failed(Closeable channel, InetSocketAddress address, Exception e) {
        try {
            channel.close();
        } catch (IOException ignored) {
            // the connection failed already
        }
        if (e instanceof IOException) {
            return (IOException) e;
        }
        return new IOException("handshake with " + endpointOf(address) + " failed: " + e.getMessage(), e);
    }

    private void clientHandshake(byte sessionFlag) throws IOException {
        send(new ClientHandshakeRequest(sessionFlag).toRlp());
        // The answer is the first item of the decoded frame; if that item is not a list, the cast
        // throws and open reports the failure as an IOException.
        new ClientHandshakeResponse().fromRlp((RlpList) Rlp.decode2(read()).get(0));
    }

    /**
     * Writes one frame; frames of concurrent writers never interleave.
     */
    void send(byte[] body) throws IOException {
        synchronized (writeLock) {
            MessageCodec.writeFrame(out, body);
        }
    }

    /**
     * Reads one frame body; only the reader thread calls it.
     */
    byte[] read() throws IOException {
        return MessageCodec.readFrame(in, maxMessageSize);
    }

    void close() {
        // Set before closing, so a reader thrown out of read by this close can see that the close
        // was asked for.
        closed = true;
        try {
            channel.close();
        } catch (IOException ignored) {
            // closing is best effort
        }
    }

    boolean isClosed() {
        return closed;
    }

    InetSocketAddress getAddress() {
        return address;
    }

    String getEndpoint() {
        return endpoint;
    }

    /**
     * Returns the new count so the caller can compare it with a limit in one atomic step.
     */
    int heartbeatMissed() {
        return missedHeartbeats.incrementAndGet();
    }

    void heartbeatAnswered() {
        missedHeartbeats.set(0);
    }

    static String endpointOf(InetSocketAddress address) {
        return address.getHostString() + ":" + address.getPort();
    }
}
