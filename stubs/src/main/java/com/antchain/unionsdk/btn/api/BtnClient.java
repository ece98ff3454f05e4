// Stand-in for a class of the outside library `com.antchain.unionsdk`, which no package registry
// serves. The BTN network it reaches can't be had here: this client holds only what the SDK's BTN
// path calls. Made from a BtnOption, it opens a TLS connection with the option's key, certificate
// and trust store to the first master address that answers (then the slaves) and carries the SDK's
// frames both ways over it; the chain node stand-in stands at the far end.
package com.antchain.unionsdk.btn.api;

import com.alipay.mychain.sdk.api.env.BtnOption;
import com.alipay.mychain.sdk.api.env.SslOption;
import com.alipay.mychain.sdk.network.TlsContextFactory;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the BTN network client that ClientEnv.buildWithBtn stores or the SDK's network
 * makes from the env's BtnOption.
 */
public class BtnClient implements Closeable {

    private final BtnOption option;

    private volatile SSLSocket socket;

    public BtnClient(BtnOption option) {
        this.option = option;
    }

    /**
     * Opens the connection: the master addresses in order, then the slaves; the first that
     * answers is kept. An open connection is closed first.
     *
     * @param timeoutMs how long one address may take to connect
     * @return the address reached
     * @throws IOException when no address answers
     */
    public synchronized InetSocketAddress connect(int timeoutMs) throws IOException {
        close();
        SSLContext context = TlsContextFactory.create(new SslOption(option.getBtnKeyFilePath(),
                option.getBtnKeyFilePassword(), option.getBtnCertFilePath(), option.getBtnTrustStoreFilePath(),
                option.getBtnTrustStoreFilePassword()));
        List<String> hosts = new ArrayList<String>(option.getBtnMasterIpAndPortList());
        hosts.addAll(option.getBtnSlaveIpAndPortList());
        IOException failure = new IOException("the BtnOption names no master or slave address");
        for (String host : hosts) {
            int colon = host.lastIndexOf(':');
            InetSocketAddress address = new InetSocketAddress(host.substring(0, colon),
                    Integer.parseInt(host.substring(colon + 1)));
            SSLSocket candidate = (SSLSocket) context.getSocketFactory().createSocket();
            try {
                candidate.connect(address, timeoutMs);
                candidate.setSoTimeout(timeoutMs);
                candidate.startHandshake();
                candidate.setSoTimeout(0);
                socket = candidate;
                return address;
            } catch (IOException e) {
                candidate.close();
                failure = e;
            }
        }
        throw failure;
    }

    /**
     * @return the frames that come back over the open connection
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * @return where the frames to send are written
     */
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }
}
