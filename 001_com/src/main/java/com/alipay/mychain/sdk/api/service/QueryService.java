package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.status.BTNInfoType;
import com.alipay.mychain.sdk.message.query.QueryAccountRequest;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryAnchorRequest;
import com.alipay.mychain.sdk.message.query.QueryAnchorResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderByTimestampRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderByTimestampResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockTxCountRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockTxCountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockTxReceiptsRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockTxReceiptsResponse;
import com.alipay.mychain.sdk.message.query.QueryBtnStatusRequest;
import com.alipay.mychain.sdk.message.query.QueryBtnStatusResponse;
import com.alipay.mychain.sdk.message.query.QueryContractGrayscaleCodeRequest;
import com.alipay.mychain.sdk.message.query.QueryContractGrayscaleCodeResponse;
import com.alipay.mychain.sdk.message.query.QueryContractRequest;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryHostInfoRequest;
import com.alipay.mychain.sdk.message.query.QueryHostInfoResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderRequest;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockRequest;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryNodeTimestampRequest;
import com.alipay.mychain.sdk.message.query.QueryNodeTimestampResponse;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionDepositFlagRequest;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionDepositFlagResponse;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionListRequest;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionListResponse;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionListSizeRequest;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionListSizeResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionAndReceiptRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionAndReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionListRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionListResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.status.QueryBlockCacheStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryBlockCacheStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryCommonConsensusStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryCommonConsensusStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryConsensusStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryConsensusStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryContractConfigStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryContractConfigStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryContractGrayscaleStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryContractGrayscaleStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryContractNodesStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryContractNodesStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryHostStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryHostStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryMetricsQueryInfoRequest;
import com.alipay.mychain.sdk.message.status.QueryMetricsQueryInfoResponse;
import com.alipay.mychain.sdk.message.status.QueryNodeMetricsStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryNodeMetricsStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryP2PStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryP2PStatusResponse;
import com.alipay.mychain.sdk.message.status.QuerySubnetStateRequest;
import com.alipay.mychain.sdk.message.status.QuerySubnetStateResponse;
import com.alipay.mychain.sdk.message.status.QuerySyncStatusRequest;
import com.alipay.mychain.sdk.message.status.QuerySyncStatusResponse;
import com.alipay.mychain.sdk.message.status.QueryTpsLatencyRequest;
import com.alipay.mychain.sdk.message.status.QueryTpsLatencyResponse;
import com.alipay.mychain.sdk.message.status.QueryTransactionCacheStatusRequest;
import com.alipay.mychain.sdk.message.status.QueryTransactionCacheStatusResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;

import java.math.BigInteger;
import java.util.List;

/**
 * Reads the chain and the node: accounts, contracts, transactions, receipts, blocks, and the node's
 * status. Each method sends one query request through the request path and returns its answer
 * (an error answer on a timeout). The methods with a myChainId send to that chain; the others to
 * the global chain id of NetworkOption's ChainIdOption when one is set.
 */
public class QueryService extends BaseService {

    public QueryService(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(network, timerTaskManager, env);
    }

    // ------------------------------------------------------------------ accounts and contracts

    public QueryAccountResponse queryAccount(Identity id) {
        return sendToChain(new QueryAccountRequest(id), null);
    }

    public QueryAccountResponse queryAccount(Identity id, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryAccountRequest(id), myChainId);
    }

    public QueryContractResponse queryContract(Identity id) {
        return sendToChain(new QueryContractRequest(id), null);
    }

    public QueryContractResponse queryContract(Identity id, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryContractRequest(id), myChainId);
    }

    /**
     * The code a contract runs in grayscale (upgrade trial) mode.
     */
    public QueryContractGrayscaleCodeResponse queryContractGrayscaleCode(Identity contractId) {
        return sendToChain(new QueryContractGrayscaleCodeRequest(contractId), null);
    }

    public QueryContractGrayscaleCodeResponse queryContractGrayscaleCode(Identity contractId,
                                                                        Fixed20ByteArray myChainId) {
        return sendToChain(new QueryContractGrayscaleCodeRequest(contractId), myChainId);
    }

    public QueryContractGrayscaleStatusResponse queryContractGrayscaleStatus(Identity contractId) {
        return sendToChain(new QueryContractGrayscaleStatusRequest(contractId), null);
    }

    public QueryContractGrayscaleStatusResponse queryContractGrayscaleStatus(Identity contractId,
                                                                            Fixed20ByteArray myChainId) {
        return sendToChain(new QueryContractGrayscaleStatusRequest(contractId), myChainId);
    }

    // ------------------------------------------------------------------ transactions

    public QueryTransactionResponse queryTransaction(Hash txHash) {
        return sendToChain(new QueryTransactionRequest(txHash), null);
    }

    public QueryTransactionResponse queryTransaction(Hash txHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryTransactionRequest(txHash), myChainId);
    }

    /**
     * Queries a receipt once; the answer fails with SERVICE_QUERY_NO_RESULT (or a waiting code)
     * while the transaction is not on chain.
     */
    public QueryTransactionReceiptResponse queryTransactionReceipt(Hash txHash) {
        return sendToChain(new QueryTransactionReceiptRequest(txHash), null);
    }

    public QueryTransactionReceiptResponse queryTransactionReceipt(Hash txHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryTransactionReceiptRequest(txHash), myChainId);
    }

    public QueryTransactionAndReceiptResponse queryTransactionAndReceipt(Hash txHash) {
        return sendToChain(new QueryTransactionAndReceiptRequest(txHash), null);
    }

    public QueryTransactionAndReceiptResponse queryTransactionAndReceipt(Hash txHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryTransactionAndReceiptRequest(txHash), myChainId);
    }

    public QueryTransactionListResponse queryTransactionList(List<Hash> txHashes) {
        return sendToChain(new QueryTransactionListRequest(txHashes), null);
    }

    public QueryTransactionListResponse queryTransactionList(List<Hash> txHashes, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryTransactionListRequest(txHashes), myChainId);
    }

    /**
     * How many related (deposit) transactions an account has.
     */
    public QueryRelatedTransactionListSizeResponse queryRelatedTransactionListSize(Identity id) {
        return sendToChain(new QueryRelatedTransactionListSizeRequest(id), null);
    }

    public QueryRelatedTransactionListSizeResponse queryRelatedTransactionListSize(Identity id,
                                                                                  Fixed20ByteArray myChainId) {
        return sendToChain(new QueryRelatedTransactionListSizeRequest(id), myChainId);
    }

    /**
     * count related transactions of an account, from startIndex on.
     */
    public QueryRelatedTransactionListResponse queryRelatedTransactionList(Identity id, long startIndex, long count) {
        return sendToChain(new QueryRelatedTransactionListRequest(id, startIndex, count), null);
    }

    public QueryRelatedTransactionListResponse queryRelatedTransactionList(Identity id, long startIndex, long count,
                                                                          Fixed20ByteArray myChainId) {
        return sendToChain(new QueryRelatedTransactionListRequest(id, startIndex, count), myChainId);
    }

    public QueryRelatedTransactionDepositFlagResponse queryRelatedTransactionDepositFlag(Hash txHash) {
        return sendToChain(new QueryRelatedTransactionDepositFlagRequest(txHash), null);
    }

    public QueryRelatedTransactionDepositFlagResponse queryRelatedTransactionDepositFlag(Hash txHash,
                                                                                       Fixed20ByteArray myChainId) {
        return sendToChain(new QueryRelatedTransactionDepositFlagRequest(txHash), myChainId);
    }

    // ------------------------------------------------------------------ blocks

    public QueryBlockResponse queryBlock(BigInteger blockNumber) {
        return sendToChain(new QueryBlockRequest(blockNumber), null);
    }

    public QueryBlockResponse queryBlock(BigInteger blockNumber, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockRequest(blockNumber), myChainId);
    }

    public QueryBlockResponse queryBlock(Hash blockHash) {
        return sendToChain(new QueryBlockRequest(blockHash), null);
    }

    public QueryBlockResponse queryBlock(Hash blockHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockRequest(blockHash), myChainId);
    }

    public QueryBlockHeaderResponse queryBlockHeader(BigInteger blockNumber) {
        return sendToChain(new QueryBlockHeaderRequest(blockNumber), null);
    }

    public QueryBlockHeaderResponse queryBlockHeader(BigInteger blockNumber, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockHeaderRequest(blockNumber), myChainId);
    }

    public QueryBlockHeaderResponse queryBlockHeader(Hash blockHash) {
        return sendToChain(new QueryBlockHeaderRequest(blockHash), null);
    }

    public QueryBlockHeaderResponse queryBlockHeader(Hash blockHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockHeaderRequest(blockHash), myChainId);
    }

    public QueryLastBlockResponse queryLastBlock() {
        return sendToChain(new QueryLastBlockRequest(), null);
    }

    public QueryLastBlockResponse queryLastBlock(Fixed20ByteArray myChainId) {
        return sendToChain(new QueryLastBlockRequest(), myChainId);
    }

    public QueryLastBlockHeaderResponse queryLastBlockHeader() {
        return sendToChain(new QueryLastBlockHeaderRequest(), null);
    }

    public QueryLastBlockHeaderResponse queryLastBlockHeader(Fixed20ByteArray myChainId) {
        return sendToChain(new QueryLastBlockHeaderRequest(), myChainId);
    }

    /**
     * The receipts and transaction hashes of one block.
     */
    public QueryBlockTxReceiptsResponse queryBlockTxReceipts(BigInteger blockNumber) {
        return sendToChain(new QueryBlockTxReceiptsRequest(blockNumber), null);
    }

    public QueryBlockTxReceiptsResponse queryBlockTxReceipts(BigInteger blockNumber, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockTxReceiptsRequest(blockNumber), myChainId);
    }

    public QueryBlockTxCountResponse queryBlockTxCount(BigInteger blockNumber) {
        return sendToChain(new QueryBlockTxCountRequest(blockNumber), null);
    }

    public QueryBlockTxCountResponse queryBlockTxCount(BigInteger blockNumber, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockTxCountRequest(blockNumber), myChainId);
    }

    /**
     * The header of the last block made at or before timestamp (milliseconds).
     */
    public QueryBlockHeaderByTimestampResponse queryBlockHeaderByTimestamp(long timestamp) {
        return sendToChain(new QueryBlockHeaderByTimestampRequest(timestamp), null);
    }

    public QueryBlockHeaderByTimestampResponse queryBlockHeaderByTimestamp(long timestamp, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockHeaderByTimestampRequest(timestamp), myChainId);
    }

    /**
     * The anchor data of the latest block.
     */
    public QueryAnchorResponse queryAnchor() {
        return sendToChain(new QueryAnchorRequest(), null);
    }

    /**
     * The anchor data of one block.
     */
    public QueryAnchorResponse queryAnchor(BigInteger blockNumber, Fixed20ByteArray myChainId) {
        QueryAnchorRequest request = new QueryAnchorRequest();
        request.setLatest(false);
        request.setBlockNumber(blockNumber);
        return sendToChain(request, myChainId);
    }

    // ------------------------------------------------------------------ node

    public QueryNodeTimestampResponse queryNodeTimestamp() {
        return sendToChain(new QueryNodeTimestampRequest(), null);
    }

    public QueryHostInfoResponse queryHostInfo() {
        return sendToChain(new QueryHostInfoRequest(), null);
    }

    public QueryHostStatusResponse queryHostStatus(Hash nodeId) {
        return sendToChain(new QueryHostStatusRequest(nodeId), null);
    }

    public QueryP2PStatusResponse queryP2PStatus(Hash nodeId) {
        return sendToChain(new QueryP2PStatusRequest(nodeId), null);
    }

    public QuerySyncStatusResponse querySyncStatus(Hash nodeId) {
        return sendToChain(new QuerySyncStatusRequest(nodeId), null);
    }

    public QueryConsensusStatusResponse queryConsensusStatus(Hash nodeId) {
        return sendToChain(new QueryConsensusStatusRequest(nodeId), null);
    }

    public QueryCommonConsensusStatusResponse queryCommonConsensusStatus(Hash nodeId) {
        return sendToChain(new QueryCommonConsensusStatusRequest(nodeId), null);
    }

    public QueryTransactionCacheStatusResponse queryTransactionCacheStatus(Hash nodeId) {
        return sendToChain(new QueryTransactionCacheStatusRequest(nodeId), null);
    }

    public QueryBlockCacheStatusResponse queryBlockCacheStatus(Hash nodeId) {
        return sendToChain(new QueryBlockCacheStatusRequest(nodeId), null);
    }

    public QueryContractNodesStatusResponse queryContractNodesStatus() {
        return sendToChain(new QueryContractNodesStatusRequest(), null);
    }

    public QueryContractConfigStatusResponse queryContractConfigStatus() {
        return sendToChain(new QueryContractConfigStatusRequest(), null);
    }

    /**
     * Transaction metrics of the node between two times (milliseconds).
     */
    public QueryNodeMetricsStatusResponse queryNodeMetricsStatus(long startTime, long endTime, Hash nodeId) {
        return sendToChain(new QueryNodeMetricsStatusRequest(startTime, endTime, nodeId), null);
    }

    /**
     * Query metrics of the node between two times (milliseconds).
     */
    public QueryMetricsQueryInfoResponse queryMetricsQueryInfo(long startTime, long endTime, Hash nodeId) {
        return sendToChain(new QueryMetricsQueryInfoRequest(startTime, endTime, nodeId), null);
    }

    public QueryTpsLatencyResponse queryTpsLatency(long startTime, long endTime, Hash nodeId) {
        return sendToChain(new QueryTpsLatencyRequest(nodeId, startTime, endTime), null);
    }

    public QuerySubnetStateResponse querySubnetState() {
        return sendToChain(new QuerySubnetStateRequest(), null);
    }

    public QuerySubnetStateResponse querySubnetState(Fixed20ByteArray myChainId) {
        return sendToChain(new QuerySubnetStateRequest(), myChainId);
    }

    public QueryBtnStatusResponse queryBtnStatus(BTNInfoType infoType) {
        return sendToChain(new QueryBtnStatusRequest(infoType), null);
    }

    public QueryBtnStatusResponse queryBtnStatus(BTNInfoType infoType, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBtnStatusRequest(infoType), myChainId);
    }
}
