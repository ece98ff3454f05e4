/*
 * A thin query front end: each method wraps its arguments in the matching query request and hands
 * it to the inherited sendToChain, which returns the typed answer, and no state is kept between
 * calls.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.query.QueryAccountRequest;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryContractRequest;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderRequest;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockRequest;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

import java.math.BigInteger;

/**
 * Reads the chain: accounts, contracts, transactions, receipts and blocks. Each method sends one
 * query request through the request path and returns its answer (an error answer on a timeout).
 */
public class QueryService extends BaseService {

    /**
     * The three collaborators pass unchanged to BaseService; this class holds no fields of its
     * own.
     */
    public QueryService(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(network, timerTaskManager, env);
    }

    public QueryAccountResponse queryAccount(Identity id) {
        return sendToChain(new QueryAccountRequest(id));
    }

    /**
     * Takes the same Identity type as queryAccount; only the request type, QueryContractRequest
     * here, decides that the contract record is asked for.
     */
    public QueryContractResponse queryContract(Identity id) {
        return sendToChain(new QueryContractRequest(id));
    }

    public QueryTransactionResponse queryTransaction(Hash txHash) {
        return sendToChain(new QueryTransactionRequest(txHash));
    }

    /**
     * Queries a receipt once; the answer fails with SERVICE_QUERY_NO_RESULT (or a waiting code)
     * while the transaction is not on chain.
     */
    public QueryTransactionReceiptResponse queryTransactionReceipt(Hash txHash) {
        return sendToChain(new QueryTransactionReceiptRequest(txHash));
    }

    /**
     * Overloaded with the hash version below: both build a QueryBlockRequest through different
     * constructors and share one response type, so callers handle either answer alike.
     */
    public QueryBlockResponse queryBlock(BigInteger blockNumber) {
        return sendToChain(new QueryBlockRequest(blockNumber));
    }

    public QueryBlockResponse queryBlock(Hash blockHash) {
        return sendToChain(new QueryBlockRequest(blockHash));
    }

    /**
     * Headers are looked up by hash only here; for headers by number, queryBlockHeaderInfos in
     * SpvService returns them with their proofs.
     */
    public QueryBlockHeaderResponse queryBlockHeader(Hash blockHash) {
        return sendToChain(new QueryBlockHeaderRequest(blockHash));
    }

    /**
     * The request carries no argument, so the node answering it decides which block counts as
     * last; two calls may see different blocks.
     */
    public QueryLastBlockResponse queryLastBlock() {
        return sendToChain(new QueryLastBlockRequest());
    }

    /**
     * Header-only counterpart of queryLastBlock, with its own request and response types.
     */
    public QueryLastBlockHeaderResponse queryLastBlockHeader() {
        return sendToChain(new QueryLastBlockHeaderRequest());
    }
}
