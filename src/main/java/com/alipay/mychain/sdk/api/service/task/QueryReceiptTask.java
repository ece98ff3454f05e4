/*
 * Runs as a one-shot task that asks BaseService to query a transaction receipt asynchronously. It
 * passes along the caller's response object, callback, hash, endpoint, group ID and deadline. If
 * the service returns a failure code at once, the task writes that code into the response and
 * invokes the callback itself, so the caller still receives a result.
 */
package com.alipay.mychain.sdk.api.service.task;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.api.service.BaseService;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

/**
 * query receipt task.
 *
 */
public class QueryReceiptTask extends AbstractTask {

    private final TransactionReceiptResponse response;
    private final IAsyncCallback callback;
    private final Hash hash;
    private final BaseFixedSizeByteArray.Fixed20ByteArray groupId;
    /**
     * Deadline passed through to the receipt query; zero makes run do nothing.
     */
    private final long endTimestamp;
    private final BaseService baseService;
    private final String endpoint;

    public QueryReceiptTask(BaseService baseService,
                            Integer intervalMs,
                            ILogger logger,
                            TransactionReceiptResponse response,
                            IAsyncCallback callback,
                            Hash hash,
                            String endpoint,
                            BaseFixedSizeByteArray.Fixed20ByteArray groupId,
                            long endTimestamp) {
        // Scheduled once, with intervalMs handed to the base task.
        super(intervalMs, TaskType.ONCE, logger);
        this.baseService = baseService;
        this.response = response;
        this.callback = callback;
        this.hash = hash;
        this.groupId = groupId;
        this.endTimestamp = endTimestamp;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        // A missing response, callback or service, or a zero deadline, turns the task into a
        // no-op, and the callback is then not invoked from here.
        if (response != null && callback != null && endTimestamp != 0 && baseService != null) {
            logger.debug("QueryReceiptTask, query receipt hash:{}", hash);

            int errorCode = baseService.queryReceiptAsync(
                response, callback, hash, endpoint, groupId, endTimestamp);
            // Only a failure code returned directly by queryReceiptAsync is handled here; on
            // success this task does nothing more.
            if (ErrorCode.SUCCESS.getErrorCode() != errorCode) {
                logger.error("QueryReceiptTask, query receipt error code:{},response:{}",
                    ErrorCode.valueOf(errorCode).getErrorCode(),
                    response.toString());
                // The code is written into the response before the callback so that the error
                // argument and the response agree.
                response.setErrorCode(ErrorCode.forNumber(errorCode));
                callback.onResponse(errorCode, response);
            }
        }
    }
}
