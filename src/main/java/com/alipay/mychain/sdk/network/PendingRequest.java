/*
 * Tracks one outstanding request until exactly one outcome is recorded. The first complete call
 * stores the error code and response, cancels the timer given to setTimer, and releases the latch
 * that await blocks on. Later calls return false and change nothing.
 */
package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A request waiting for its answer. It completes once: with the answer, a timeout or a lost
 * connection, whichever comes first.
 */
final class PendingRequest {

    private final Request request;
    private final IAsyncCallback callback;
    private final CountDownLatch latch = new CountDownLatch(1);
    private final AtomicBoolean done = new AtomicBoolean(false);
    private volatile Connection connection;
    private volatile ScheduledFuture<?> timer;
    private volatile int errorCode;
    private volatile Response response;

    PendingRequest(Request request, IAsyncCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Records the outcome. Only the first call wins.
     *
     * @return true when this call completed the request
     */
    boolean complete(int errorCode, Response response) {
        // The answer, the timeout task and a lost connection may all call this concurrently;
        // compareAndSet lets only one through.
        if (!done.compareAndSet(false, true)) {
            return false;
        }
        this.errorCode = errorCode;
        this.response = response;
        // The volatile field is read once into a local, so the null check and the cancel see the
        // same timer, which is null if none was set.
        ScheduledFuture<?> t = timer;
        if (t != null) {
            // Passing false leaves a running timeout task uninterrupted; its own complete call
            // then returns false.
            t.cancel(false);
        }
        // countDown comes last so the fields are written before any waiter wakes.
        latch.countDown();
        return true;
    }

    /**
     * A false result only means the wait expired; the request stays open until someone calls
     * complete.
     */
    boolean await(long timeoutMs) throws InterruptedException {
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS);
    }

    boolean isDone() {
        return done.get();
    }

    Request getRequest() {
        return request;
    }

    IAsyncCallback getCallback() {
        return callback;
    }

    Connection getConnection() {
        return connection;
    }

    void setConnection(Connection connection) {
        this.connection = connection;
    }

    void setTimer(ScheduledFuture<?> timer) {
        this.timer = timer;
    }

    int getErrorCode() {
        return errorCode;
    }

    Response getResponse() {
        return response;
    }
}
