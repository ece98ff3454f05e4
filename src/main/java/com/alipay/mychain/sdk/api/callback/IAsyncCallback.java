package com.alipay.mychain.sdk.api.callback;

import com.alipay.mychain.sdk.message.Response;

/**
 * Receives the answer to an asynchronous request. errorCode is the transport result
 * (ErrorCode.SUCCESS's code when an answer came back); the response then carries the node's own
 * error code. On a timeout or a lost connection the response is the error answer that
 * MessageFactory builds for the request.
 */
public interface IAsyncCallback {

    /**
     * Called once per request, on a network worker thread.
     *
     * @param errorCode the transport error code
     * @param response  the answer, never null for requests MessageFactory knows
     */
    void onResponse(int errorCode, Response response);
}
