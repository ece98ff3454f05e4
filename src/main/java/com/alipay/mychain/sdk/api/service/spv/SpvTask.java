/*
 * Repeatedly fetches the next batch of block headers after the last verified block and hands them
 * to SpvImp for verification, moving blockNum to the value it returns. Each run sends one
 * asynchronous header query starting at blockNum + 1. The response callback checks both error
 * codes and checks that the first header is exactly the expected next block. inProcess, guarded by
 * synchronizing on the task, lets only one callback verify at a time; overlapping responses are
 * dropped, and a later run retries from the same position.
 */
package com.alipay.mychain.sdk.api.service.spv;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

import java.math.BigInteger;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Spv Task.
 *
 */
public class SpvTask extends AbstractTask {

    private INetwork network;
    private SpvImp spvImp;
    /**
     * Number of the last verified block; each query starts one after it. Volatile because run and
     * the response callbacks may read and write it on different threads.
     */
    private volatile BigInteger blockNum;
    private Integer blockAmount;
    private Integer timeout;
    /**
     * True while a callback is verifying; it is checked and set inside synchronized (SpvTask.this)
     * and cleared after verification.
     */
    private volatile Boolean inProcess = false;
    private BaseFixedSizeByteArray.Fixed20ByteArray myChainId;
    private ClientEnv clientEnv;

    /**
    * 构造方法.
    *
    * @param spvImp      SpvImp
    * @param network     网络层对象
    * @param logger      日志对象
    * @param blockNum    区块编号
    * @param blockAmount 需要spv区块数量
    * @param intervalMs  轮询间隔
    * @param timeoutMs   超时时间
    * @deprecated 构造方法已过期，请使用带ClientEnv参数的构造方法
    */
    @Deprecated
    public SpvTask(SpvImp spvImp,
                   INetwork network,
                   ILogger logger,
                   BigInteger blockNum,
                   Integer blockAmount,
                   Integer intervalMs,
                   Integer timeoutMs) {
        // The interval and TaskType.ALWAYS go to the base task; the timeout is kept and used for
        // each request sent in run.
        super(intervalMs, TaskType.ALWAYS, logger);
        this.network = network;
        this.spvImp = spvImp;
        this.blockNum = blockNum;
        this.blockAmount = blockAmount;
        this.timeout = timeoutMs;
    }

    /**
     * 构造方法.
     *
     * @param spvImp      SpvImp
     * @param network     网络层对象
     * @param blockNum    区块编号
     * @param blockAmount 需要spv区块数量
     * @param intervalMs  轮询间隔
     * @param clientEnv   - the client environment.
     */
    public SpvTask(SpvImp spvImp,
                   INetwork network,
                   BigInteger blockNum,
                   Integer blockAmount,
                   Integer intervalMs,
                   ClientEnv clientEnv) {
        // The request timeout comes from the client's send-request timeout option; clientEnv is
        // assigned only after delegating, so the deprecated constructor leaves it null and run
        // then never applies a global subchain ID.
        this(spvImp, network, clientEnv.getLogger(), blockNum, blockAmount, intervalMs,
                clientEnv.getRequestOption().getSendRequestTimeoutMs());
        this.clientEnv = clientEnv;
    }

    /**
     * 构造方法.
     *
     * @param spvImp      SpvImp
     * @param network     网络层对象
     * @param blockNum    区块编号
     * @param blockAmount 需要spv区块数量
     * @param intervalMs  轮询间隔
     * @param clientEnv   - the client environment.
     * @param myChainId   - the sub-chain ID
     */
    public SpvTask(SpvImp spvImp,
                   INetwork network,
                   BigInteger blockNum,
                   Integer blockAmount,
                   Integer intervalMs,
                   ClientEnv clientEnv,
                   BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(spvImp, network, clientEnv.getLogger(), blockNum, blockAmount, intervalMs,
                clientEnv.getRequestOption().getSendRequestTimeoutMs());
        this.clientEnv = clientEnv;
        // An explicit chain ID set here takes precedence in run over the global subchain ID from
        // clientEnv.
        this.myChainId = myChainId;
    }

    @Override
    public void run() {
        //参数非法
        if (spvImp == null || network == null) {
            return;
        }
        // Example: with blockNum 99 and blockAmount 10 the request starts at block 100 and asks
        // for 10 headers.
        BigInteger begin = blockNum.add(BigInteger.ONE);
        QueryBlockHeaderInfosRequest request =
                new QueryBlockHeaderInfosRequest(begin, blockAmount.longValue());

        // set the sub-chain ID of the request if one is configured
        if (myChainId != null) {
            request.setGroupId(myChainId);
        } else if (clientEnv != null && clientEnv.getNetworkOption().getChainIdOption().isSetGlobalSubchainId()) {
            request.setGroupId(clientEnv.getNetworkOption().getChainIdOption().getMyChainId());
        }

        // run returns as soon as the request is sent, so several requests can be in flight at once
        // if responses are slower than the interval.
        network.sendAsyncRequest(request, new Hash(), new IAsyncCallback() {
            @Override
            public void onResponse(int errorCode, Response response) {
                // Transport and application errors are both dropped without logging; blockNum is
                // unchanged, so a later run asks for the same range again.
                if (ErrorCode.SUCCESS.getErrorCode() != errorCode) {
                    return;
                }
                if (ErrorCode.SUCCESS != response.getErrorCode()) {
                    return;
                }
                QueryBlockHeaderInfosResponse bResponse = (QueryBlockHeaderInfosResponse) response;
                //判断是否有数据
                if (bResponse.getBlockHeaderInfoList() == null || bResponse.getBlockHeaderInfoList().isEmpty()) {
                    return;
                }

                // Locking the task instance makes the test-and-set of inProcess and the
                // block-number check atomic across concurrent callbacks.
                synchronized (SpvTask.this) {
                    //状态锁定，只允许一次
                    if (inProcess) {
                        // A callback that arrives while another is verifying discards its headers
                        // instead of waiting.
                        return;
                    }
                    //锁定
                    inProcess = true;

                    // 判断区块是否对应
                    if (!bResponse.getBlockHeaderInfoList().get(0).getBlockHeader().getNumber()
                        .equals(blockNum.add(BigInteger.ONE))) {
                        //重置
                        inProcess = false;
                        // A stale batch is rejected here and the flag is released. Example: a
                        // batch starting at 100 arrives after blockNum has already advanced to
                        // 109.
                        return;
                    }
                }

                // Verification runs outside the lock, with inProcess keeping other callbacks out.
                // The long returned by verifyBlocks becomes the new last verified block. If any
                // Throwable is thrown, it is logged and blockNum keeps its old value, and the flag
                // is still cleared below.
                try {
                    //对区块进行验证
                    blockNum = BigInteger
                        .valueOf(spvImp.verifyBlocks(blockNum.longValue(),
                            bResponse.getBlockHeaderInfoList(),
                            response.getGroupId()));
                } catch (Throwable t) {
                    logger.error("SpvTask exception, cause: {}\n{}", t.getMessage(), ExceptionUtils.getStackTrace(t));
                }

                //重置
                inProcess = false;
            }
        }, timeout);

    }
}
