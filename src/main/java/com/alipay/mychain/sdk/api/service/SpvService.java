package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.service.spv.SpvImp;
import com.alipay.mychain.sdk.api.service.spv.SpvTask;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

import java.math.BigInteger;

/**
 * Light-client (SPV) access to the chain: block headers with their consensus proofs, block
 * proofs, and a background SpvTask that keeps verifying new block headers with an SpvImp. The task
 * runs on the timer task manager between startSpv and stopSpv (or the client's shutdown).
 */
public class SpvService extends BaseService {

    /**
     * Null while no task is registered. It is only read and written inside the synchronized
     * startSpv and stopSpv.
     */
    private Long spvTaskId;

    public SpvService(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(network, timerTaskManager, env);
    }

    /**
     * Stops the verification task when one runs.
     */
    @Override
    public boolean stop() {
        // The result of stopSpv is ignored. Having no task to stop still counts as stopped.
        stopSpv();
        return true;
    }

    /**
     * Starts verifying headers in the background: every intervalMs the task asks for up to
     * blockAmount headers after the last verified block and gives them to spvImp. A running task
     * is replaced.
     *
     * @param spvImp             the verifier holding the trusted consensus keys
     * @param lastVerifiedNumber the block the verification starts after
     * @param blockAmount        headers per request
     * @param intervalMs         time between requests
     */
    public synchronized void startSpv(SpvImp spvImp, BigInteger lastVerifiedNumber, int blockAmount, int intervalMs) {
        // The old task is unregistered first. Without this it would keep running, and its id would
        // be lost when spvTaskId is overwritten.
        stopSpv();
        spvTaskId = getTimerTaskManager().registerTask(
                new SpvTask(spvImp, getNetwork(), lastVerifiedNumber, blockAmount, intervalMs, getEnv()));
    }

    /**
     * @return true when a verification task was running and is stopped now
     */
    public synchronized boolean stopSpv() {
        if (spvTaskId == null) {
            return false;
        }
        getTimerTaskManager().unRegisterTask(spvTaskId);
        // Cleared so that a second stopSpv returns false and does not unregister the same id
        // again.
        spvTaskId = null;
        return true;
    }

    /**
     * Up to maxAmount block headers with their consensus proofs, from blockNumber on.
     */
    public QueryBlockHeaderInfosResponse queryBlockHeaderInfos(BigInteger blockNumber, long maxAmount) {
        // maxAmount goes into the request unchecked. The node decides how many headers it returns.
        return sendToChain(new QueryBlockHeaderInfosRequest(blockNumber, maxAmount));
    }

    public QueryBlockProofResponse queryBlockProof(BigInteger blockNumber) {
        return sendToChain(new QueryBlockProofRequest(blockNumber));
    }
}
