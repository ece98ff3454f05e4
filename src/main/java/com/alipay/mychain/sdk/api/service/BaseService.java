package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ChainIdOption;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.service.task.QueryReceiptTask;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.MessageFactory;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeRequest;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.RandomUtil;

/**
 * What every service shares: the network, the timer task manager and the env, and the two paths
 * a message takes.
 * <ul>
 *     <li>Request path: a query or admin request is sent and its answer returned; the requests
 *     of the query, SPV and detect services first get the global chain id when they name no
 *     chain.</li>
 *     <li>Transaction path: the request gets the global chain id when it has none, a time and
 *     nonce, is completed (its hash computed) and signed with the signers of the env's
 *     SignerOption, then sent. The node answers with the transaction hash; the receipt is then
 *     polled with QueryTransactionReceiptRequest every RequestOption.queryReceiptIntervalMs until it
 *     comes or RequestOption.queryReceiptTimeoutMs passes, and is put into the answer. A receipt
 *     whose result is not success turns into the answer's error code. A local transaction (run by
 *     the node without going on chain) is answered at once with its receipt as
 *     MSG_TYPE_TX_RESP_LOCAL, which is rebuilt as the response class of the caller's type.</li>
 * </ul>
 */
public class BaseService {

    private final INetwork network;
    private final TimerTaskManager timerTaskManager;
    private final ClientEnv env;

    public BaseService(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        this.network = network;
        this.timerTaskManager = timerTaskManager;
        this.env = env;
    }

    public INetwork getNetwork() {
        return network;
    }

    public ClientEnv getEnv() {
        return env;
    }

    public TimerTaskManager getTimerTaskManager() {
        return timerTaskManager;
    }

    /**
     * Called through ServiceManager once MychainClient's network is up. Services with background
     * work override it.
     *
     * @param client the starting client
     * @return true when the service runs
     */
    public boolean start(MychainClient client) {
        return true;
    }

    /**
     * Called through ServiceManager when MychainClient shuts down.
     *
     * @return true when the service stopped
     */
    public boolean stop() {
        return true;
    }

    // ------------------------------------------------------------------ request path

    /**
     * Sends a request and waits for its answer, at most RequestOption.sendRequestTimeoutMs.
     *
     * @param request the request
     * @return the answer, or the error answer of a timeout or a lost connection
     */
    protected Response sendSyncRequest(Request request) {
        // A plain request has no transaction hash, so a new Hash goes where transactions pass
        // theirs.
        return network.sendSyncRequest(request, new Hash(), requestTimeoutMs());
    }

    /**
     * Sends a request, to the global chain id of NetworkOption's ChainIdOption when the request
     * names no chain, and returns the answer as the caller's response class.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Response> T sendToChain(Request request) {
        applyGlobalChainId(request);
        // Unchecked: the caller's T must be the class the network answers with for this request,
        // or the caller's assignment throws ClassCastException.
        return (T) sendSyncRequest(request);
    }

    // ------------------------------------------------------------------ transaction path

    /**
     * Sends a transaction, waits for it to be put on chain and returns the answer with its
     * receipt.
     */
    protected Response sendSyncTransaction(AbstractTransactionRequest request) {
        // Must run before the hash is read, because the time, the nonce and complete() decide the
        // hash.
        prepareTransaction(request);
        Hash txHash = request.getTransaction().getHash();
        Response response = network.sendSyncRequest(request, txHash, requestTimeoutMs());
        // A refused or unanswered transaction is returned as is; no receipt is polled.
        if (!response.isSuccess()) {
            return response;
        }
        // A successful answer to a transaction request is a TransactionReceiptResponse; the cast
        // relies on that.
        TransactionReceiptResponse receiptResponse = (TransactionReceiptResponse) response;
        // The receipt query's own failure, including a timeout while still waiting, becomes this
        // answer's error code.
        fillReceipt(receiptResponse, txHash, queryReceiptSync(txHash, request.getGroupId()));
        return receiptResponse;
    }

    /**
     * Sends a transaction; once the node took it, a QueryReceiptTask polls its receipt, and the
     * answer with the receipt (or the failure) goes to callback.
     *
     * @return the send result: ErrorCode.SUCCESS's code, or the error code (callback is then not
     * called)
     */
    protected int sendAsyncTransaction(final AbstractTransactionRequest request, final IAsyncCallback callback) {
        prepareTransaction(request);
        final Hash txHash = request.getTransaction().getHash();
        // Captured at send time, so the receipt is asked of the node that took the transaction.
        final String endpoint = network.getCurrentConnectionEndpoint();
        return network.sendAsyncRequest(request, txHash, new IAsyncCallback() {
            @Override
            public void onResponse(int errorCode, Response response) {
                // On a transport or node failure the callback gets the answer unchanged and no
                // polling starts.
                if (errorCode != ErrorCode.SUCCESS.getErrorCode() || !response.isSuccess()) {
                    callback.onResponse(errorCode, response);
                    return;
                }
                // The receipt deadline counts from the node's answer, not from the send; with the
                // defaults it is 30000 ms after that answer.
                long endTimestamp = System.currentTimeMillis() + receiptTimeoutMs();
                timerTaskManager.registerTask(new QueryReceiptTask(BaseService.this, receiptIntervalMs(),
                        env.getLogger(), (TransactionReceiptResponse) response, callback, txHash, endpoint,
                        request.getGroupId(), endTimestamp));
            }
        }, requestTimeoutMs());
    }

    /**
     * Sends a local transaction and returns its answer as the class registered for responseType.
     */
    protected Response sendLocalTransaction(MessageType responseType, AbstractTransactionRequest request) {
        prepareTransaction(request);
        Response response = network.sendSyncRequest(request, request.getTransaction().getHash(), requestTimeoutMs());
        return asLocalResponse(responseType, request, response);
    }

    /**
     * Async form of {@link #sendLocalTransaction(MessageType, AbstractTransactionRequest)}.
     */
    protected int sendAsyncLocalTransaction(final MessageType responseType, final AbstractTransactionRequest request,
                                            final IAsyncCallback callback) {
        prepareTransaction(request);
        return network.sendAsyncRequest(request, request.getTransaction().getHash(), new IAsyncCallback() {
            @Override
            public void onResponse(int errorCode, Response response) {
                // The callback's first argument stays the transport code; the node's code and the
                // receipt result end up in the rebuilt response.
                callback.onResponse(errorCode, asLocalResponse(responseType, request, response));
            }
        }, requestTimeoutMs());
    }

    /**
     * Polls the receipt of a transaction until the node has it or RequestOption.queryReceiptTimeoutMs
     * passes.
     *
     * @param hash    the transaction hash
     * @param groupId the chain the transaction went to
     * @return the last QueryTransactionReceiptResponse (an error answer when the receipt never came)
     */
    public Response queryReceiptSync(Hash hash, BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
        // The deadline is checked only after each query returns. An unanswered last query can
        // therefore run past it by up to sendRequestTimeoutMs: with the defaults, about 30000 +
        // 10000 ms in all.
        long deadline = System.currentTimeMillis() + receiptTimeoutMs();
        while (true) {
            Response response = network.sendSyncRequest(receiptRequest(hash, groupId), hash, requestTimeoutMs());
            long now = System.currentTimeMillis();
            // Any other code, success or not, ends the loop. At the deadline the last waiting
            // answer is returned, and its code becomes the transaction's error.
            if (!isWaiting(response.getErrorCode()) || now >= deadline) {
                return response;
            }
            try {
                // Never sleeps past the deadline: with 200 ms left and a 500 ms interval it sleeps
                // 200.
                Thread.sleep(Math.min(receiptIntervalMs(), deadline - now));
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller, and the last answer, still a
                // waiting one, is returned.
                Thread.currentThread().interrupt();
                return response;
            }
        }
    }

    /**
     * Queries the receipt once, on endpoint when it is connected. When it is there it is put into
     * response and response goes to callback; while the node still works on the transaction and
     * endTimestamp has not passed, another QueryReceiptTask is scheduled; otherwise response goes
     * to callback with the failure as its error code.
     *
     * @return the send result of the query; on an error the caller answers callback itself
     */
    public int queryReceiptAsync(final TransactionReceiptResponse response, final IAsyncCallback callback,
                                 final Hash hash, final String endpoint,
                                 final BaseFixedSizeByteArray.Fixed20ByteArray groupId, final long endTimestamp) {
        return network.sendAsyncRequest(receiptRequest(hash, groupId), hash, new IAsyncCallback() {
            @Override
            public void onResponse(int errorCode, Response answer) {
                if (errorCode == ErrorCode.SUCCESS.getErrorCode() && answer.isSuccess()) {
                    fillReceipt(response, hash, answer);
                    callback.onResponse(ErrorCode.SUCCESS.getErrorCode(), response);
                    return;
                }
                ErrorCode failure = answer.getErrorCode();
                // SDK_SEND_REQUEST_TIMEOUT counts as waiting, so an unanswered query is retried as
                // well until endTimestamp.
                if (isWaiting(failure) && System.currentTimeMillis() < endTimestamp) {
                    timerTaskManager.registerTask(new QueryReceiptTask(BaseService.this, receiptIntervalMs(),
                            env.getLogger(), response, callback, hash, endpoint, groupId, endTimestamp));
                    return;
                }
                // The failure goes into the transaction's answer too, so both callback arguments
                // carry the same code.
                response.setErrorCode(failure);
                callback.onResponse(failure.getErrorCode(), response);
            }
        }, requestTimeoutMs(), endpoint);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Chain id, time and nonce, completion, signatures. A DepositEnvelopeRequest signs its
     * anonymous outer transaction itself in complete(), so it is not signed again.
     */
    private void prepareTransaction(AbstractTransactionRequest request) {
        // Order matters: the chain id, time and nonce go in before complete(), and signing comes
        // last, over the completed transaction.
        applyGlobalChainId(request);
        long timestamp = System.currentTimeMillis();
        // The nonce seed mixes the send time with the transaction's hashCode.
        request.setTxTimeNonce(timestamp, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(
                RandomUtil.randomize(timestamp + request.getTransaction().hashCode()).longValue()), false);
        request.complete();
        if (!(request instanceof DepositEnvelopeRequest)) {
            request.getTransaction().calcSignature(env.getSignerOption().getSigners());
        }
    }

    private void applyGlobalChainId(Request request) {
        ChainIdOption chainIdOption = env.getNetworkOption().getChainIdOption();
        // A group id already set on the request always wins. Without one and without a global
        // subchain id, the request stays without a group.
        if (!request.isSetGroupId() && chainIdOption.isSetGlobalSubchainId()) {
            request.setGroupId(chainIdOption.getMyChainId());
        }
    }

    private static QueryTransactionReceiptRequest receiptRequest(Hash hash,
                                                                 BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
        QueryTransactionReceiptRequest request = new QueryTransactionReceiptRequest(hash);
        request.setGroupId(groupId);
        return request;
    }

    /**
     * Copies the receipt answer into the transaction's answer.
     */
    private static void fillReceipt(TransactionReceiptResponse target, Hash txHash, Response answer) {
        // A failed receipt query copies only its error code; hash, block, index and receipt stay
        // unset.
        if (!answer.isSuccess()) {
            target.setErrorCode(answer.getErrorCode());
            return;
        }
        QueryTransactionReceiptResponse receiptAnswer = (QueryTransactionReceiptResponse) answer;
        target.setTxHash(txHash);
        target.setBlockNumber(receiptAnswer.getBlockNumber());
        target.setTxIndex(receiptAnswer.getTxIndex());
        target.setTransactionReceipt(receiptAnswer.getTransactionReceipt());
        applyReceiptResult(target);
    }

    /**
     * A receipt whose result is not success makes the answer fail with that code.
     */
    private static void applyReceiptResult(TransactionReceiptResponse response) {
        long result = response.getTransactionReceipt().getResult();
        // Only a successful answer is overwritten, so an earlier failure code stays. The long
        // result is narrowed to int for ErrorCode.valueOf.
        if (response.isSuccess() && result != ErrorCode.SUCCESS.getErrorCode()) {
            response.setErrorCode(ErrorCode.valueOf((int) result));
        }
    }

    /**
     * Rebuilds the MSG_TYPE_TX_RESP_LOCAL answer as the class of responseType, so callers can
     * cast it.
     */
    private static Response asLocalResponse(MessageType responseType, Request request, Response answer) {
        // Relies on the network answering a local transaction with a TransactionReceiptResponse,
        // also on failure.
        TransactionReceiptResponse local = (TransactionReceiptResponse) answer;
        TransactionReceiptResponse result = MessageFactory.getResponse(responseType, request, local.getErrorCode());
        result.setTxHash(local.getTxHash());
        result.setTransactionReceipt(local.getTransactionReceipt());
        result.setBlockNumber(local.getBlockNumber());
        result.setTxIndex(local.getTxIndex());
        result.setLocalTransaction();
        applyReceiptResult(result);
        return result;
    }

    /**
     * The node has not finished the transaction yet (or the query went unanswered): ask again.
     */
    private static boolean isWaiting(ErrorCode errorCode) {
        return errorCode == ErrorCode.SERVICE_TX_WAITING_VERIFY || errorCode == ErrorCode.SERVICE_TX_WAITING_EXECUTE
                || errorCode == ErrorCode.SERVICE_QUERY_NO_RESULT || errorCode == ErrorCode.SERVICE_FORWARD_QUERY_NO_RESULT
                || errorCode == ErrorCode.SDK_SEND_REQUEST_TIMEOUT;
    }

    private int requestTimeoutMs() {
        return env.getRequestOption().getSendRequestTimeoutMs();
    }

    private int receiptIntervalMs() {
        return env.getRequestOption().getQueryReceiptIntervalMs();
    }

    private long receiptTimeoutMs() {
        return env.getRequestOption().getQueryReceiptTimeoutMs();
    }
}
