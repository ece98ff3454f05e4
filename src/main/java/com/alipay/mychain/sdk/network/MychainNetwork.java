/*
 * Connects to the chain nodes and carries requests and answers over them. start reads the
 * settings, opens each address and starts one reader thread per connection, while transmit gives
 * each request a sequence id, parks it in the pending map and arms its timeout on the scheduler.
 * Each reader decodes frames and either hands them to an event handler or completes the pending
 * request with the same id; timers, send failures and connectionLost complete the rest with error
 * answers. The connections map is shared by the readers, the heartbeat task, the reconnector and
 * the senders. start must run before any send, and shutdown clears running under the object's lock
 * so that no connection is added afterwards.
 */
package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.callback.IConnectionCallback;
import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.env.NetworkOption;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.api.service.MetricsTask;
import com.alipay.mychain.sdk.common.NetworkType;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.MessageFactory;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryHeartBeatRequest;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.utils.ExecutorUtils;
import com.antchain.unionsdk.btn.api.BtnClient;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLContext;

/**
 * The SDK's network: one socket per node address of NetworkOption (TLS with the keys of the
 * ClientEnv's ISslOption), each read by its own thread. Frames and the handshake follow
 * {@link MessageCodec}. When the env uses BTN, the one connection goes through the env's BtnClient,
 * or one made from its BtnOption, instead.
 * <ul>
 *     <li>Requests go to the current connection (the first connected address in the configured
 *     order) unless an endpoint is named. Each gets a fresh sequence id; the answer carrying the
 *     same sequence id completes it. An answer that does not come in time is replaced by
 *     MessageFactory.getResponse(request, SDK_SEND_REQUEST_TIMEOUT); a lost connection fails its
 *     requests with SDK_NETWORK_NOT_CONNECTED.</li>
 *     <li>Messages of a type an IEventCallback is registered for (the MSG_TYPE_EVENT_PUSH_*
 *     types) go to it, in arrival order, on one event thread. Async answers go to their
 *     IAsyncCallback on a worker pool.</li>
 *     <li>A QueryHeartBeatRequest goes to every connection each heartbeat interval; a connection
 *     that leaves more than retryHeartbeatTimes heartbeats unanswered in a row is closed. Closed
 *     connections are opened again in the background, and IConnectionCallback handlers hear of
 *     each connection made or lost.</li>
 * </ul>
 */
public class MychainNetwork implements INetwork {

    /**
     * This is the fixed pause between reconnect passes; the per-address backoff in nextConnectTime
     * decides whether a pass actually tries an address.
     */
    private static final int RECONNECT_INTERVAL_MS = 1000;

    /**
     * The key of the connection through BTN, which reaches whichever node the BtnClient finds.
     */
    private static final InetSocketAddress BTN_ADDRESS = InetSocketAddress.createUnresolved("btn", 0);

    private final ClientEnv env;
    private final ILogger logger;
    /**
     * Holds the open connection per configured address (or BTN_ADDRESS). Removals use remove(key,
     * value), so a replaced connection never removes its successor.
     */
    private final Map<InetSocketAddress, Connection> connections = new ConcurrentHashMap<>();
    /**
     * Counts failed reconnect tries per address since its last success; connect clears the entry.
     */
    private final Map<InetSocketAddress, Integer> failedConnects = new ConcurrentHashMap<>();
    /**
     * Holds the earliest wall-clock time in ms at which the reconnector may try an address again.
     */
    private final Map<InetSocketAddress, Long> nextConnectTime = new ConcurrentHashMap<>();
    /**
     * Holds requests awaiting an answer, keyed by sequence id; an entry leaves on its answer, its
     * timer, a send failure, the loss of its connection or shutdown.
     */
    private final Map<Long, PendingRequest> pending = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first id handed out is 1; heartbeats draw from the same sequence.
     */
    private final AtomicLong sequence = new AtomicLong(0);
    /**
     * Holds one handler per message type; handleFrame checks it before the pending map.
     */
    private final Map<MessageType, IEventCallback> eventHandlers = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so notifyConnection can iterate while handlers are being added.
     */
    private final List<IConnectionCallback> connectionCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Filled by readOptions in start and holds only BTN_ADDRESS under BTN; its order decides which
     * connection pick treats as current.
     */
    private List<InetSocketAddress> addresses;
    /**
     * Stays null for plain sockets and under BTN.
     */
    private SSLContext sslContext;
    /**
     * Set only under BTN, and whenever it is set connect uses it instead of a socket.
     */
    private BtnClient btnClient;
    /**
     * Runs the heartbeat task and every request's timeout timer; shutdownNow cancels them all.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService reconnector;
    private ExecutorService workers;
    private ExecutorService eventDispatcher;
    /**
     * Read without the lock by transmit, readLoop and reconnect; written under the lock so that
     * connect's check and shutdown cannot interleave.
     */
    private volatile boolean running;
    /**
     * Volatile so a task set from any thread is seen by the sending threads.
     */
    private volatile MetricsTask metricsTask;

    private int connectTimeoutMs;
    private int maxMessageSize;
    private int heartbeatIntervalMs;
    private int retryHeartbeatTimes;
    private int retryConnectTimes;
    private int connectionRetryDelayMs;
    private int maxConnectionRetryDelayFactor;
    private byte sessionFlag;

    /**
     * Only keeps the env; nothing is read or connected until start.
     */
    public MychainNetwork(ClientEnv env) {
        this.env = env;
        this.logger = env.getLogger();
    }

    /**
     * Reads the settings, sets up TLS and connects to every address (each tried 1 +
     * retryConnectTimes times).
     *
     * @return true when at least one node is connected; false when none could be reached
     * @throws MychainSdkException SDK_INVALID_PARAMETER when the key material can't be read
     */
    public synchronized boolean start() {
        // Runs first because connect below needs the addresses, the timeouts and the TLS context
        // or BtnClient.
        readOptions();
        NetworkOption option = env.getNetworkOption();
        // This is a fixed-size pool (core equals max) with a bounded queue. When the queue is
        // full, CallerRunsPolicy makes the submitting thread, such as a reader, run the task
        // itself.
        workers = new ThreadPoolExecutor(option.getCoreThreadPoolSize(), option.getCoreThreadPoolSize(), 60,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(option.getThreadPoolQueueSize()),
                daemonThreads("mychain-network-worker"), new ThreadPoolExecutor.CallerRunsPolicy());
        eventDispatcher = ExecutorUtils.getScheduledExecutorService("mychain-network-event");
        scheduler = ExecutorUtils.getScheduledExecutorService("mychain-network-timer");
        reconnector = ExecutorUtils.getScheduledExecutorService("mychain-network-reconnect");
        // Set before connecting, because connect discards any connection made while running is
        // false.
        running = true;

        for (InetSocketAddress address : addresses) {
            // attempt runs from 0 to retryConnectTimes, giving 1 + retryConnectTimes tries; the
            // loop also stops once shutdown clears running.
            for (int attempt = 0; attempt <= retryConnectTimes && running; attempt++) {
                if (connect(address)) {
                    break;
                }
                // The wait grows with the try number: with connectionRetryDelayMs 500 and factor
                // 3, the waits are 500, 1000, 1500, 1500 ms.
                sleepQuietly(retryDelay(attempt + 1));
            }
        }
        // No timer is scheduled yet, so shutdown here only stops the executors built above.
        if (connections.isEmpty()) {
            logger.error("mychain network: none of the nodes {} could be connected", addresses);
            shutdown();
            return false;
        }

        // The timers start only after the first connections; reconnects run on their own executor,
        // apart from the one that fires request timeouts, because connect can block for
        // connectTimeoutMs.
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                sendHeartbeats();
            }
        }, heartbeatIntervalMs, heartbeatIntervalMs, TimeUnit.MILLISECONDS);
        // With a fixed delay the next pass is timed from the end of the previous one, so passes
        // never overlap.
        reconnector.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                reconnect();
            }
        }, RECONNECT_INTERVAL_MS, RECONNECT_INTERVAL_MS, TimeUnit.MILLISECONDS);
        logger.info("mychain network started, connected to {}", connections.keySet());
        return true;
    }

    private void readOptions() {
        NetworkOption option = env.getNetworkOption();
        addresses = option.getSocketAddressList();
        connectTimeoutMs = option.getConnectTimeoutMs();
        maxMessageSize = option.getMaxMessageSize();
        heartbeatIntervalMs = option.getHeartbeatIntervalMs();
        retryHeartbeatTimes = option.getRetryHeartbeatTimes();
        retryConnectTimes = option.getRetryConnectTimes();
        connectionRetryDelayMs = option.getConnectionRetryDelayMs();
        maxConnectionRetryDelayFactor = option.getMaxConnectionRetryDelayFactor();
        // This byte goes into every ClientHandshakeRequest that Connection sends.
        sessionFlag = option.getSessionFlag().getValue();
        // Under BTN the socket addresses give way to the single BTN_ADDRESS key and no TLS context
        // is built; the env's own BtnClient is preferred over a new one.
        if (env.isUseBtn()) {
            btnClient = env.getBtnClient() != null ? env.getBtnClient() : new BtnClient(env.getBtnOption());
            addresses = Collections.singletonList(BTN_ADDRESS);
            return;
        }
        // TlsContextFactory is called only for NetworkType.TLS; any other type connects over plain
        // sockets.
        sslContext = option.getNetworkType() == NetworkType.TLS ? TlsContextFactory.create(env.getSslOption()) : null;
    }

    /**
     * Closes every connection and fails the requests still waiting for an answer.
     */
    public void shutdown() {
        // Because running is cleared under the lock, a connect that finishes later sees it and
        // closes its connection instead of adding it.
        synchronized (this) {
            running = false;
        }
        // shutdownNow cancels the armed timeouts, which is why the waiting requests are failed one
        // by one below.
        scheduler.shutdownNow();
        reconnector.shutdownNow();
        // Removing each connection here makes its reader's connectionLost return early, so no
        // disconnect is reported for a shutdown.
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
            connections.remove(connection.getAddress(), connection);
        }
        // Sync callers wake with SDK_NETWORK_NOT_CONNECTED answers, and async callbacks are handed
        // to the workers, which have not been shut down yet.
        for (PendingRequest request : new ArrayList<>(pending.values())) {
            fail(request, ErrorCode.SDK_NETWORK_NOT_CONNECTED);
        }
        // shutdown rather than shutdownNow, so callbacks already queued still run.
        workers.shutdown();
        eventDispatcher.shutdown();
    }

    @Override
    public Response sendSyncRequest(Request request, Hash hash, int timeoutMs) {
        return sendSyncRequest(request, hash, timeoutMs, null);
    }

    @Override
    public Response sendSyncRequest(Request request, Hash hash, Integer timeoutMs, String endpoint) {
        // Counted before sending, so requests that fail to go out are counted too.
        countMetrics(request);
        // There is no callback; the calling thread waits on this PendingRequest instead.
        PendingRequest waiting = new PendingRequest(request, null);
        // pick may return null, which transmit answers with SDK_NETWORK_NOT_CONNECTED.
        int code = transmit(pick(endpoint), waiting, hash, timeoutMs);
        if (code != ErrorCode.SUCCESS.getErrorCode()) {
            // No frame went out, or its write failed, so the error answer is built here from the
            // returned code.
            return MessageFactory.getResponse(request, ErrorCode.valueOf(code));
        }
        try {
            // The timer completes the request on time; the extra second only guards against a
            // timer that can no longer run.
            if (!waiting.await(timeoutMs + 1000L)) {
                expire(waiting);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            fail(waiting, ErrorCode.SDK_SEND_REQUEST_TIMEOUT);
        }
        // Returns whichever answer completed the request: the node's answer, the timeout answer or
        // the not-connected answer.
        return waiting.getResponse();
    }

    @Override
    public int sendAsyncRequest(Request request, Hash hash, IAsyncCallback callback, Integer timeoutMs) {
        return sendAsyncRequest(request, hash, callback, timeoutMs, null);
    }

    @Override
    public int sendAsyncRequest(Request request, Hash hash, IAsyncCallback callback, Integer timeoutMs,
                                String endpoint) {
        countMetrics(request);
        // The returned code is the only sign of a failed send, because transmit never calls
        // deliver, so the callback is not invoked then.
        return transmit(pick(endpoint), new PendingRequest(request, callback), hash, timeoutMs);
    }

    @Override
    public void registerEventHandler(MessageType messageType, IEventCallback callback) {
        // From now on messages of this type go to the handler and are never matched to pending
        // requests, even when they are responses.
        eventHandlers.put(messageType, callback);
    }

    @Override
    public void unRegisterEventHandler(MessageType messageType) {
        // Afterwards, answers of this type are matched to pending requests again.
        eventHandlers.remove(messageType);
    }

    @Override
    public void registerConnectionEventHandler(IConnectionCallback callback) {
        // The handler hears only of changes after this call; earlier connections are not replayed.
        connectionCallbacks.add(callback);
    }

    /**
     * There is no separate optimal link: the handler hears of the same connection changes.
     */
    @Override
    public void registerOptimalConnectionEventHandler(IConnectionCallback callback) {
        connectionCallbacks.add(callback);
    }

    @Override
    public String getCurrentConnectionEndpoint() {
        // The current connection is the first open one in the configured order, so it can change
        // as connections are lost and reopened.
        Connection connection = pick(null);
        return connection == null ? "" : connection.getEndpoint();
    }

    /**
     * Counts every request sent (QPS) and every transaction among them (TPS) into task.
     * Heartbeats are not counted.
     */
    public void setMetricsTask(MetricsTask metricsTask) {
        // Passing null turns counting off.
        this.metricsTask = metricsTask;
    }

    // ------------------------------------------------------------------ sending

    private void countMetrics(Request request) {
        // Read once, so a concurrent setMetricsTask(null) cannot slip in between the check and the
        // use.
        MetricsTask task = metricsTask;
        if (task != null) {
            task.incQpsCnt();
            // Transactions count toward both QPS and TPS.
            if (request instanceof AbstractTransactionRequest) {
                task.incTpsCnt();
            }
        }
    }

    /**
     * The connection to endpoint when it is open, else the first open connection in the
     * configured order.
     */
    private Connection pick(String endpoint) {
        // A null or empty endpoint skips the lookup.
        if (endpoint != null && !endpoint.isEmpty()) {
            // This matches the connection's "host:port"; under BTN that is the node the client
            // reached, not BTN_ADDRESS.
            for (Connection connection : connections.values()) {
                if (endpoint.equals(connection.getEndpoint()) && !connection.isClosed()) {
                    return connection;
                }
            }
            // The fallback is invisible to the caller; only this debug line records it.
            logger.debug("mychain network: endpoint {} is not connected, using the current connection", endpoint);
        }
        // Walking addresses rather than the map gives a stable order: with nodes A, B and C
        // configured and A down, B is current.
        for (InetSocketAddress address : addresses) {
            Connection connection = connections.get(address);
            if (connection != null && !connection.isClosed()) {
                return connection;
            }
        }
        // Null when nothing is open; transmit answers it with SDK_NETWORK_NOT_CONNECTED.
        return null;
    }

    /**
     * Assigns the sequence id, registers the request as waiting and writes its frame.
     *
     * @return ErrorCode.SUCCESS's code when the frame was written
     */
    private int transmit(Connection connection, PendingRequest request, Hash hash, int timeoutMs) {
        // This also refuses every send once shutdown has cleared running.
        if (!running || connection == null) {
            return ErrorCode.SDK_NETWORK_NOT_CONNECTED.getErrorCode();
        }
        // The id is set before toRlp so the encoded header carries it; sending the same Request
        // object again overwrites its earlier id.
        final long sequenceId = sequence.incrementAndGet();
        Request message = request.getRequest();
        message.setSequenceId(sequenceId);
        byte[] body = message.toRlp();
        // Checked before registering, so an oversized request leaves no pending entry and no
        // timer.
        if (body.length > maxMessageSize) {
            logger.error("mychain network: {} request of {} bytes exceeds the limit of {}",
                    message.getMessageType(), body.length, maxMessageSize);
            return ErrorCode.SDK_INVALID_MESSAGE.getErrorCode();
        }
        // The connection is recorded so connectionLost fails only the requests sent on it.
        request.setConnection(connection);
        // Registered before the write, so an answer that comes back at once still finds its entry.
        pending.put(sequenceId, request);
        final PendingRequest waiting = request;
        try {
            // The timer is armed before the write, so expire fires even if the answer never comes.
            request.setTimer(scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    expire(waiting);
                }
            }, timeoutMs, TimeUnit.MILLISECONDS));
        } catch (RejectedExecutionException e) {
            // A refused timer means the scheduler is shut down, so the entry is taken back and the
            // send reported as not connected.
            pending.remove(sequenceId);
            return ErrorCode.SDK_NETWORK_NOT_CONNECTED.getErrorCode();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("mychain network: send {} seq {} hash {} to {}", message.getMessageType(), sequenceId,
                    hash, connection.getEndpoint());
        }
        try {
            connection.send(body);
        } catch (IOException e) {
            // complete is called without deliver, so an async callback is not run; the caller
            // learns of the failure from the returned code.
            pending.remove(sequenceId, request);
            request.complete(ErrorCode.SDK_NETWORK_NOT_CONNECTED.getErrorCode(), null);
            logger.warn("mychain network: sending to {} failed: {}", connection.getEndpoint(), e.getMessage());
            // Closing ends the reader's loop, which runs connectionLost, and lets the reconnector
            // open the address again.
            connection.close();
            return ErrorCode.SDK_NETWORK_NOT_CONNECTED.getErrorCode();
        }
        return ErrorCode.SUCCESS.getErrorCode();
    }

    private void expire(PendingRequest request) {
        // The warning is logged only for a request not yet done; fail is called either way.
        if (!request.isDone()) {
            logger.warn("mychain network: {} request seq {} timed out", request.getRequest().getMessageType(),
                    request.getRequest().getSequenceId());
        }
        fail(request, ErrorCode.SDK_SEND_REQUEST_TIMEOUT);
    }

    /**
     * Completes a waiting request with an error answer built by MessageFactory.
     */
    private void fail(PendingRequest request, ErrorCode errorCode) {
        // Removes the entry only if it still maps to this request.
        pending.remove(request.getRequest().getSequenceId(), request);
        // This can be null for a request type MessageFactory does not know, as INetwork states.
        Response response = MessageFactory.getResponse(request.getRequest(), errorCode);
        // The callback is delivered only when complete returns true.
        if (request.complete(errorCode.getErrorCode(), response)) {
            deliver(request);
        }
    }

    private void deliver(final PendingRequest request) {
        final IAsyncCallback callback = request.getCallback();
        // Sync requests have no callback; their waiting thread reads the result.
        if (callback == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(request.getErrorCode(), request.getResponse());
                } catch (Throwable t) {
                    logger.error("mychain network: async callback failed", t);
                }
            }
        };
        try {
            workers.execute(task);
        } catch (RejectedExecutionException e) {
            // If the pool refuses the task, the callback runs on this thread instead of being
            // lost.
            task.run();
        }
    }

    // ------------------------------------------------------------------ receiving

    private void startReader(final Connection connection) {
        // Each connection gets its own thread, named after its endpoint, which blocks in read.
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(connection);
            }
        }, "mychain-network-reader-" + connection.getEndpoint());
        // A daemon thread, so an open connection does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop(Connection connection) {
        try {
            // The loop also ends when the connection is closed between frames.
            while (!connection.isClosed()) {
                handleFrame(connection, connection.read());
            }
        } catch (IOException e) {
            // Losses caused by close() or shutdown are not logged as warnings.
            if (!connection.isClosed() && running) {
                logger.warn("mychain network: connection to {} lost: {}", connection.getEndpoint(), e.toString());
            }
        } finally {
            // finally runs on every exit, including a RuntimeException from handleFrame, so each
            // reader ends by cleaning up its connection.
            connectionLost(connection);
        }
    }

    private void handleFrame(Connection connection, byte[] body) {
        final Message message;
        try {
            message = MessageCodec.decode(body);
        } catch (RuntimeException e) {
            logger.warn("mychain network: dropped a message from {}: {}", connection.getEndpoint(), e.toString());
            return;
        }
        // Event handlers take precedence: a message of a registered type is never matched by
        // sequence id.
        IEventCallback handler = eventHandlers.get(message.getMessageType());
        if (handler != null) {
            dispatchEvent(handler, message);
            return;
        }
        // Only Response messages are matched, and the entry is removed here, so a second answer
        // with the same id is dropped.
        PendingRequest request = message instanceof Response ? pending.remove(message.getSequenceId()) : null;
        if (request == null) {
            logger.debug("mychain network: no request waits for {} seq {}, dropped", message.getMessageType(),
                    message.getSequenceId());
            return;
        }
        // request is non-null only when message is a Response, which this cast relies on.
        if (request.complete(ErrorCode.SUCCESS.getErrorCode(), (Response) message)) {
            deliver(request);
        }
    }

    private void dispatchEvent(final IEventCallback handler, final Message message) {
        try {
            // Handlers run on eventDispatcher, not on the reader, so a slow handler does not hold
            // up the reading of answers.
            eventDispatcher.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handler.onEvent(message);
                    } catch (Throwable t) {
                        logger.error("mychain network: event handler failed", t);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // A refused task means the pushed message is dropped.
            logger.debug("mychain network: stopped, pushed {} dropped", message.getMessageType());
        }
    }

    // ------------------------------------------------------------------ connections

    /**
     * Opens a connection to address, starts its reader and tells the connection handlers.
     */
    private boolean connect(InetSocketAddress address) {
        Connection connection;
        try {
            // Opening happens outside the lock, because each of its steps can block for up to
            // connectTimeoutMs.
            connection = btnClient != null
                    ? Connection.open(address, btnClient, connectTimeoutMs, maxMessageSize, sessionFlag)
                    : Connection.open(address, sslContext, connectTimeoutMs, maxMessageSize, sessionFlag);
        } catch (IOException e) {
            logger.warn("mychain network: can not connect to {}: {}", Connection.endpointOf(address), e.getMessage());
            return false;
        }
        synchronized (this) {
            // Checked under the lock that shutdown uses to clear running, so no connection is
            // added once shutdown has begun.
            if (!running) {
                connection.close();
                return false;
            }
            // An entry still present, closed or not, is replaced and closed; its reader's
            // connectionLost then finds the map changed and returns early, leaving that
            // connection's pending requests to their timers.
            Connection old = connections.put(address, connection);
            if (old != null) {
                old.close();
            }
        }
        // A success resets the backoff for this address.
        failedConnects.remove(address);
        nextConnectTime.remove(address);
        // The reader starts only after the map holds the connection, so its connectionLost can
        // remove it.
        startReader(connection);
        logger.info("mychain network: connected to {}", connection.getEndpoint());
        notifyConnection(address, true);
        return true;
    }

    private void connectionLost(Connection connection) {
        // Closing first makes isClosed true for pick and the heartbeat callbacks before the
        // cleanup below.
        connection.close();
        // Goes on only if this connection is still the mapped one; after a replacement or a
        // shutdown nothing more is done.
        if (!connections.remove(connection.getAddress(), connection)) {
            return;
        }
        // Only requests sent on this connection fail, with SDK_NETWORK_NOT_CONNECTED; requests on
        // other connections keep waiting.
        for (PendingRequest request : new ArrayList<>(pending.values())) {
            if (request.getConnection() == connection) {
                fail(request, ErrorCode.SDK_NETWORK_NOT_CONNECTED);
            }
        }
        // Covers a loss seen after running is cleared but before shutdown removes the connection.
        if (running) {
            notifyConnection(connection.getAddress(), false);
        }
    }

    private void notifyConnection(final InetSocketAddress address, final boolean connected) {
        // Handlers run on a worker in registration order, and each call is wrapped in its own
        // catch so one failing handler does not stop the rest.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (IConnectionCallback callback : connectionCallbacks) {
                    try {
                        if (connected) {
                            callback.onConnect(address);
                        } else {
                            callback.onDisConnect(address);
                        }
                    } catch (Throwable t) {
                        logger.error("mychain network: connection handler failed", t);
                    }
                }
            }
        };
        try {
            // With a full queue, CallerRunsPolicy runs the notice on this thread.
            workers.execute(task);
        } catch (RejectedExecutionException e) {
            logger.debug("mychain network: stopped, connection change of {} not reported", address);
        }
    }

    private void sendHeartbeats() {
        // A snapshot is iterated, so connections added or removed meanwhile do not disturb the
        // loop.
        for (final Connection connection : new ArrayList<>(connections.values())) {
            PendingRequest heartbeat = new PendingRequest(new QueryHeartBeatRequest(), new IAsyncCallback() {
                @Override
                public void onResponse(int errorCode, Response response) {
                    // Any successful answer resets the miss count, so only misses in a row close a
                    // connection.
                    if (errorCode == ErrorCode.SUCCESS.getErrorCode()) {
                        connection.heartbeatAnswered();
                    } else if (connection.heartbeatMissed() > retryHeartbeatTimes && !connection.isClosed()) {
                        logger.warn("mychain network: {} left {} heartbeats unanswered, closing it",
                                connection.getEndpoint(), retryHeartbeatTimes + 1);
                        connection.close();
                    }
                }
            });
            // The heartbeat's timeout is one interval, so a miss is counted around the time the
            // next heartbeat goes out.
            transmit(connection, heartbeat, new Hash(), heartbeatIntervalMs);
        }
    }

    /**
     * Opens again the connections that are down, one try per address and pass, backing off by
     * connectionRetryDelayMs times the number of failed tries (at most
     * maxConnectionRetryDelayFactor times).
     */
    private void reconnect() {
        for (InetSocketAddress address : addresses) {
            if (!running) {
                return;
            }
            Connection connection = connections.get(address);
            // Open connections are skipped; a closed one still in the map is tried again, and
            // connect replaces it.
            if (connection != null && !connection.isClosed()) {
                continue;
            }
            Long next = nextConnectTime.get(address);
            // This address is still backing off, so it waits for a later pass.
            if (next != null && System.currentTimeMillis() < next) {
                continue;
            }
            if (!connect(address)) {
                Integer failures = failedConnects.get(address);
                // Failures count up from 1; with a delay of 1000 ms and a factor of 5, the next
                // try comes 2000 ms after the second failure and 5000 ms after the seventh.
                int count = failures == null ? 1 : failures + 1;
                failedConnects.put(address, count);
                nextConnectTime.put(address, System.currentTimeMillis() + retryDelay(count));
            }
        }
    }

    private long retryDelay(int failures) {
        // The cast to long comes before the multiply so that a large delay times the factor cannot
        // overflow int.
        return (long) connectionRetryDelayMs * Math.min(failures, maxConnectionRetryDelayFactor);
    }

    // ------------------------------------------------------------------ helpers

    private static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for start's caller, and start's connect loop carries
            // on.
            Thread.currentThread().interrupt();
        }
    }

    private static ThreadFactory daemonThreads(final String name) {
        final AtomicInteger counter = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                // Threads are numbered from 1 per factory and made daemons, so idle workers do not
                // keep the JVM running.
                Thread thread = new Thread(r, name + "-" + counter.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
