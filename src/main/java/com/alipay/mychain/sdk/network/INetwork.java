package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.callback.IConnectionCallback;
import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;

/**
 * The SDK's connection to the chain nodes. Every service sends its requests through it and gets
 * the answers matched back by sequence id; pushed event messages go to the handlers registered for
 * their type, and connection changes to the connection handlers.
 */
public interface INetwork {

    /**
     * Sends a request on the current connection and waits for its answer.
     *
     * @param request   the request; its sequence id is assigned here
     * @param hash      the transaction hash the request carries (an empty Hash for queries), for logs
     * @param timeoutMs how long to wait for the answer
     * @return the answer, or the error answer MessageFactory builds for the request on a timeout
     * or a send failure (null for a request type MessageFactory does not know)
     */
    Response sendSyncRequest(Request request, Hash hash, int timeoutMs);

    /**
     * Same as {@link #sendSyncRequest(Request, Hash, int)}, sent on the connection to endpoint
     * ("host:port") when that one is connected, else on the current connection.
     */
    Response sendSyncRequest(Request request, Hash hash, Integer timeoutMs, String endpoint);

    /**
     * Sends a request and returns at once; the answer, or the timeout answer, goes to callback on a
     * worker thread.
     *
     * @return ErrorCode.SUCCESS's code when the request was sent; otherwise the error code, and
     * callback is not called
     */
    int sendAsyncRequest(Request request, Hash hash, IAsyncCallback callback, Integer timeoutMs);

    /**
     * Same as {@link #sendAsyncRequest(Request, Hash, IAsyncCallback, Integer)} on the connection
     * to endpoint when that one is connected.
     */
    int sendAsyncRequest(Request request, Hash hash, IAsyncCallback callback, Integer timeoutMs, String endpoint);

    /**
     * Routes the pushed messages of one type to callback, replacing an earlier handler.
     */
    void registerEventHandler(MessageType messageType, IEventCallback callback);

    /**
     * Removes the handler registered for this type, if there is one.
     */
    void unRegisterEventHandler(MessageType messageType);

    /**
     * Adds a handler told about every connection made or lost after this call.
     */
    void registerConnectionEventHandler(IConnectionCallback callback);

    /**
     * Adds a handler for the optimal-link mode. This network keeps no separate optimal link, so
     * the handler is told about the same connection changes.
     */
    void registerOptimalConnectionEventHandler(IConnectionCallback callback);

    /**
     * @return "host:port" of the connection requests go to, or an empty string when none is up
     */
    String getCurrentConnectionEndpoint();
}
