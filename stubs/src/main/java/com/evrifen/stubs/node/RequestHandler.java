/*
 * STAND-IN: part of the chain node stand-in. A real chain node can't be had here, so
 * ChainNodeStub stands in for one; this class answers the requests it receives.
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockInfo;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.spv.BlockHeaderInfo;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.MessageFactory;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.event.CancelEventRequest;
import com.alipay.mychain.sdk.message.event.FetchEventRequest;
import com.alipay.mychain.sdk.message.query.QueryAccountRequest;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderByTimestampRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderByTimestampResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockTxCountRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockTxReceiptsRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockTxReceiptsResponse;
import com.alipay.mychain.sdk.message.query.QueryContractRequest;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryNodeTimestampResponse;
import com.alipay.mychain.sdk.message.query.QueryRelatedTransactionDepositFlagRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionAndReceiptRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionAndReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionRequest;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.JoinGroupRequest;
import com.alipay.mychain.sdk.utils.ReflectionUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Answers each request with the response type MessageFactory registers for it (for a local
 * transaction: MSG_TYPE_TX_RESP_LOCAL), carrying the request's sequence id and group id, computed
 * from the {@link Ledger}.
 * <ul>
 *     <li>A transaction is answered as soon as it is in a block (or refused); the answer carries
 *     its hash, receipt, block number and index. A refused one is answered with the refusal code
 *     (SDK_SIGN_TOOL_VERIFY_ERROR for a hash or signature that does not check, OTHERS else).</li>
 *     <li>A query for something the ledger does not hold is answered SERVICE_QUERY_NO_RESULT; a
 *     request type the stand-in does not serve is answered OTHERS.</li>
 *     <li>Event requests go to the {@link EventHub}, admin requests to the {@link NodeAdmin},
 *     detect requests to the {@link Diagnostics}.</li>
 *     <li>SPV: block header infos are the headers from the start block (or hash) on, at most
 *     {@link #MAX_HEADER_INFOS} or maxAmount of them, descending when reverse is set, each with its
 *     block's consensus proof; none (an empty list) when the start is past the last block.</li>
 *     <li>Creating and joining a group are answered with the hash of the transaction the ledger
 *     put on chain for them (Ledger.createGroup/joinGroup); a creation also with the group
 *     private key.</li>
 * </ul>
 * The message classes encode positionally and need every field set, so an answer without a
 * result gets empty placeholders in its unset fields ({@link #encode(Response)}).
 */
public class RequestHandler {

    private static final ILogger LOGGER = AbstractLoggerFactory.getInstance(RequestHandler.class);

    private static final int PLACEHOLDER_DEPTH = 4;

    /**
     * The most block header infos one answer carries.
     */
    public static final int MAX_HEADER_INFOS = 1000;

    private final Ledger ledger;
    private final EventHub events;
    private final NodeAdmin admin;
    private final Diagnostics diagnostics;

    /**
     * The connection a request came on: event subscriptions belong to it and are pushed to it.
     */
    public interface Session {
        /**
         * Sends a pushed event to the connection's client.
         *
         * @return false when the connection is gone
         */
        boolean push(Message message);
    }

    public RequestHandler(Ledger ledger) {
        this.ledger = ledger;
        this.events = new EventHub(ledger);
        this.admin = new NodeAdmin(ledger);
        this.diagnostics = new Diagnostics(ledger);
    }

    public EventHub getEvents() {
        return events;
    }

    public NodeAdmin getAdmin() {
        return admin;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    /**
     * @param request a decoded request
     * @param session the connection it came on
     * @return the answer; null when MessageFactory pairs no response type with the request's
     */
    public Response handle(Request request, Session session) {
        if (request instanceof AbstractTransactionRequest) {
            return transaction((AbstractTransactionRequest) request);
        }
        switch (request.getMessageType()) {
            case MSG_TYPE_EVENT_REQ_ACCOUNT:
            case MSG_TYPE_EVENT_REQ_CONTRACT:
            case MSG_TYPE_EVENT_REQ_TOPICS:
            case MSG_TYPE_EVENT_REQ_BLOCK:
                return events.listen(request, session);
            case MSG_TYPE_EVENT_REQ_FETCH:
                return events.fetch((FetchEventRequest) request, session);
            case MSG_TYPE_EVENT_REQ_CANCEL:
                return events.cancel((CancelEventRequest) request, session);
            case MSG_TYPE_ADMIN_REQ_LOG_LEVEL:
            case MSG_TYPE_ADMIN_REQ_UPDATE_LOG_LEVEL:
            case MSG_TYPE_ADMIN_REQ_ADD_GROUP_CHAIN:
            case MSG_TYPE_ADMIN_REQ_UPDATE_BLACK_LIST:
            case MSG_TYPE_ADMIN_REQ_DUMP_DB:
            case MSG_TYPE_ADMIN_REQ_COMMON:
                return admin.handle(request);
            case MSG_TYPE_DETECT_REQ_DETECT_CONTRACT:
            case MSG_TYPE_DETECT_REQ_REPLAY_BLOCK:
            case MSG_TYPE_DETECT_REQ_REPLAY_TRANSACTION:
            case MSG_TYPE_STATUS_REQ_CONSENSUS_MOCK:
            case MSG_TYPE_STATUS_REQ_NET_DETECT:
            case MSG_TYPE_STATUS_REQ_CONSENSUS_DIAGNOSTIC_INFO:
                return diagnostics.handle(request);
            case MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS:
                return headerInfos((QueryBlockHeaderInfosRequest) request);
            case MSG_TYPE_QUERY_REQ_BLOCK_PROOF: {
                QueryBlockProofRequest query = (QueryBlockProofRequest) request;
                Block block = blockOf(query.getBlockNumber(), query.getHash());
                QueryBlockProofResponse response = answer(request, found(block));
                response.setBlockProofInfo(block == null ? null : ledger.getBlockProof(block.getBlockHeader().getNumber()));
                return response;
            }
            case MSG_TYPE_TX_REQ_CREATE_GROUP: {
                CreateGroupRequest create = (CreateGroupRequest) request;
                if (!create.isValid()) {
                    return answer(request, ErrorCode.OTHERS);
                }
                Ledger.GroupChange change = ledger.createGroup(create.getFrom(), create.getPublicKey());
                Response response = answer(request, ErrorCode.SUCCESS);
                ReflectionUtil.setFieldValue(response, "txHash", change.getTxHash());
                ReflectionUtil.setFieldValue(response, "privateKey", change.getGroupPrivateKey());
                return response;
            }
            case MSG_TYPE_TX_REQ_JOIN_GROUP: {
                JoinGroupRequest join = (JoinGroupRequest) request;
                if (!join.isValid()) {
                    return answer(request, ErrorCode.OTHERS);
                }
                Ledger.GroupChange change = ledger.joinGroup(join.getFrom(), join.getGroupPrivateKey(),
                        join.getGroupId(), join.getAnonymousPublicKey());
                Response response = answer(request, ErrorCode.SUCCESS);
                ReflectionUtil.setFieldValue(response, "hash", change.getTxHash());
                return response;
            }
            case MSG_TYPE_REQ_CLIENT_HEARTBEAT:
                return answer(request, ErrorCode.SUCCESS);
            case MSG_TYPE_QUERY_REQ_ACCOUNT:
                return queryAccount((QueryAccountRequest) request);
            case MSG_TYPE_QUERY_REQ_CONTRACT:
                return queryContract((QueryContractRequest) request);
            case MSG_TYPE_QUERY_REQ_TRANSACTION:
                return queryTransaction((QueryTransactionRequest) request);
            case MSG_TYPE_QUERY_REQ_TRANSACTION_RECEIPT:
                return queryReceipt((QueryTransactionReceiptRequest) request);
            case MSG_TYPE_QUERY_REQ_TX_AND_RECEIPT:
                return queryTransactionAndReceipt((QueryTransactionAndReceiptRequest) request);
            case MSG_TYPE_QUERY_REQ_RELATED_TX_DEPOSIT_FLAG:
                return queryDepositFlag((QueryRelatedTransactionDepositFlagRequest) request);
            case MSG_TYPE_QUERY_REQ_BLOCK: {
                QueryBlockRequest query = (QueryBlockRequest) request;
                Block block = blockOf(query.getBlockNumber(), query.getBlockHash());
                QueryBlockResponse response = answer(request, found(block));
                response.setBlock(block);
                return response;
            }
            case MSG_TYPE_QUERY_REQ_BLOCK_HEADER: {
                QueryBlockHeaderRequest query = (QueryBlockHeaderRequest) request;
                Block block = blockOf(query.getBlockNumber(), query.getBlockHash());
                QueryBlockHeaderResponse response = answer(request, found(block));
                response.setBlockHeader(block == null ? null : block.getBlockHeader());
                return response;
            }
            case MSG_TYPE_QUERY_REQ_LAST_BLOCK: {
                QueryLastBlockResponse response = answer(request, ErrorCode.SUCCESS);
                response.setBlock(ledger.getLastBlock());
                return response;
            }
            case MSG_TYPE_QUERY_REQ_LAST_BLOCK_HEADER: {
                QueryLastBlockHeaderResponse response = answer(request, ErrorCode.SUCCESS);
                response.setHeader(ledger.getLastBlock().getBlockHeader());
                return response;
            }
            case MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS: {
                Block block = ledger.getBlockAt(((QueryBlockHeaderByTimestampRequest) request).getTimestamp());
                QueryBlockHeaderByTimestampResponse response = answer(request, found(block));
                response.setHeader(block == null ? null : block.getBlockHeader());
                return response;
            }
            case MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH: {
                Block block = ledger.getBlock(((QueryBlockTxReceiptsRequest) request).getBlockNumber());
                QueryBlockTxReceiptsResponse response = answer(request, found(block));
                if (block != null) {
                    List<Hash> hashes = new ArrayList<Hash>();
                    for (Transaction tx : block.getBlockBody().getTransactionList()) {
                        hashes.add(tx.getHash());
                    }
                    response.setBlockInfo(new BlockInfo(hashes, block.getBlockBody().getReceiptList(),
                            block.getBlockHeader().getNumber()));
                }
                return response;
            }
            case MSG_TYPE_QUERY_REQ_BLOCK_TX_COUNT: {
                Block block = ledger.getBlock(((QueryBlockTxCountRequest) request).getBlockNumber());
                Response response = answer(request, found(block));
                if (block != null) {
                    ReflectionUtil.setFieldValue(response, "blockNumber", block.getBlockHeader().getNumber());
                    ReflectionUtil.setFieldValue(response, "transactionCount",
                            BigInteger.valueOf(block.getBlockBody().getTransactionList().size()));
                }
                return response;
            }
            case MSG_TYPE_QUERY_REQ_TS: {
                QueryNodeTimestampResponse response = answer(request, ErrorCode.SUCCESS);
                response.setTimestamp(System.currentTimeMillis());
                return response;
            }
            default:
                // Request types not matched above are logged and refused with OTHERS rather than
                // served as a chain node would serve them.
                LOGGER.warn("chain node stand-in: {} is not served, answered OTHERS", request.getMessageType());
                return answer(request, ErrorCode.OTHERS);
        }
    }

    private Response headerInfos(QueryBlockHeaderInfosRequest request) {
        if (request.getMaxAmount() <= 0) {
            return answer(request, ErrorCode.OTHERS);
        }
        List<BlockHeaderInfo> infos = new ArrayList<BlockHeaderInfo>();
        Block start = blockOf(request.getBlockNumber(), request.getHash());
        BigInteger step = request.getReverse() != 0 ? BigInteger.ONE.negate() : BigInteger.ONE;
        long amount = Math.min(request.getMaxAmount(), MAX_HEADER_INFOS);
        for (Block block = start; block != null && infos.size() < amount;
             block = ledger.getBlock(block.getBlockHeader().getNumber().add(step))) {
            infos.add(new BlockHeaderInfo(ledger.getBlockProof(block.getBlockHeader().getNumber()),
                    block.getBlockHeader()));
        }
        QueryBlockHeaderInfosResponse response = answer(request, ErrorCode.SUCCESS);
        response.setBlockHeaderInfoList(infos);
        return response;
    }

    private Response transaction(AbstractTransactionRequest request) {
        boolean local = request.isLocal();
        Ledger.Outcome outcome = ledger.submit(request.getTransaction(), local);
        Response response = local
                ? MessageFactory.<Response>getResponse(MessageType.MSG_TYPE_TX_RESP_LOCAL, request, ErrorCode.SUCCESS)
                : MessageFactory.<Response>getResponse(request, ErrorCode.SUCCESS);
        if (response == null) {
            return null;
        }
        response.setGroupId(request.getGroupId());
        if (outcome.getRefusal() != null) {
            LOGGER.info("chain node stand-in: transaction {} refused: {}", request.getTransaction().getHash(),
                    outcome.getReason());
            response.setErrorCode(outcome.getRefusal());
        }
        if (response instanceof TransactionReceiptResponse) {
            TransactionReceiptResponse receiptResponse = (TransactionReceiptResponse) response;
            receiptResponse.setTxHash(request.getTransaction().getHash());
            if (outcome.getReceipt() != null) {
                receiptResponse.setTransactionReceipt(outcome.getReceipt());
                receiptResponse.setBlockNumber(outcome.getBlockNumber());
                receiptResponse.setTxIndex(outcome.getIndex());
            }
            if (local) {
                receiptResponse.setLocalTransaction();
            }
        }
        return response;
    }

    private Response queryAccount(QueryAccountRequest request) {
        Account account = ledger.getAccount(request.getId());
        QueryAccountResponse response = answer(request, found(account));
        if (account != null) {
            response.setAccount(accountView(account));
            response.setBlockNumber(ledger.getLastBlock().getBlockHeader().getNumber());
        }
        return response;
    }

    private Response queryContract(QueryContractRequest request) {
        Account account = ledger.getAccount(request.getId());
        Contract contract = account instanceof Contract ? (Contract) account : null;
        QueryContractResponse response = answer(request, found(contract));
        if (contract != null) {
            response.setContract(contract);
            response.setBlockNumber(ledger.getLastBlock().getBlockHeader().getNumber());
        }
        return response;
    }

    private Response queryTransaction(QueryTransactionRequest request) {
        Ledger.Located located = ledger.getTransaction(request.getTxHash());
        QueryTransactionResponse response = answer(request, found(located));
        if (located != null) {
            response.setTransaction(located.getTransaction());
            response.setBlockNumber(located.getBlockNumber());
            response.setIndex(located.getIndex());
        }
        return response;
    }

    private Response queryReceipt(QueryTransactionReceiptRequest request) {
        Ledger.Located located = ledger.getTransaction(request.getTxHash());
        QueryTransactionReceiptResponse response = answer(request, found(located));
        if (located != null) {
            response.setTransactionReceipt(located.getReceipt());
            response.setBlockNumber(located.getBlockNumber());
            response.setTxIndex(located.getIndex());
        }
        return response;
    }

    private Response queryTransactionAndReceipt(QueryTransactionAndReceiptRequest request) {
        Ledger.Located located = ledger.getTransaction(request.getTxHash());
        QueryTransactionAndReceiptResponse response = answer(request, found(located));
        if (located != null) {
            response.setTransaction(located.getTransaction());
            response.setTransactionReceipt(located.getReceipt());
            response.setBlockNumber(located.getBlockNumber());
            response.setTxIndex(located.getIndex());
        }
        return response;
    }

    private Response queryDepositFlag(QueryRelatedTransactionDepositFlagRequest request) {
        Long flag = ledger.getDepositFlag(request.getTxHash());
        Response response = answer(request, found(flag));
        if (flag != null) {
            ReflectionUtil.setFieldValue(response, "depositFlag", flag);
        }
        return response;
    }

    private Block blockOf(BigInteger number, Hash hash) {
        if (hash != null && !hash.equals(Hash.ZERO) && hash.getValue().length > 0) {
            return ledger.getBlock(hash);
        }
        return ledger.getBlock(number);
    }

    /**
     * A contract asked for as an account is answered with its account fields only: the account
     * answer's layout has no room for code.
     */
    private static Account accountView(Account account) {
        if (!(account instanceof Contract)) {
            return account;
        }
        Account view = new Account();
        view.setIdentity(account.getIdentity());
        view.setBalance(account.getBalance());
        view.setAuthMap(account.getAuthMap());
        view.setRecoverKey(account.getRecoverKey());
        view.setRecoverTimestamp(account.getRecoverTimestamp());
        view.setStatus(account.getStatus());
        view.setEncryptionKey(account.getEncryptionKey());
        view.setVersion(account.getVersion());
        return view;
    }

    static ErrorCode found(Object result) {
        return result == null ? ErrorCode.SERVICE_QUERY_NO_RESULT : ErrorCode.SUCCESS;
    }

    /**
     * The registered response of the request, with its sequence id and group id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Response> T answer(Request request, ErrorCode errorCode) {
        Response response = MessageFactory.getResponse(request, errorCode);
        if (response != null) {
            response.setGroupId(request.getGroupId());
        }
        return (T) response;
    }

    /**
     * Encodes a message. When it can't be encoded because fields are unset (an answer without a
     * result), empty placeholders are put into the unset fields first.
     */
    public static byte[] encode(Message message) {
        try {
            return message.toRlp();
        } catch (RuntimeException e) {
            fillUnset(message, PLACEHOLDER_DEPTH);
            return message.toRlp();
        }
    }

    private static void fillUnset(Object target, int depth) {
        if (target == null || depth == 0) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(target);
                    if (value == null) {
                        value = placeholder(field.getType());
                        if (value != null) {
                            field.set(target, value);
                        }
                    }
                    if (value instanceof MychainObject) {
                        fillUnset(value, depth - 1);
                    }
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // leave the field as it is
                }
            }
        }
    }

    private static Object placeholder(Class<?> type) {
        if (type == BigInteger.class) {
            return BigInteger.ZERO;
        } else if (type == Long.class) {
            return 0L;
        } else if (type == Integer.class) {
            return 0;
        } else if (type == Short.class) {
            return (short) 0;
        } else if (type == Boolean.class) {
            return Boolean.FALSE;
        } else if (type == String.class) {
            return "";
        } else if (type == byte[].class) {
            return new byte[0];
        } else if (type.isAssignableFrom(ArrayList.class)) {
            return new ArrayList<Object>();
        } else if (type.isAssignableFrom(LinkedHashMap.class)) {
            return new LinkedHashMap<Object, Object>();
        } else if (type.isAssignableFrom(LinkedHashSet.class)) {
            return new LinkedHashSet<Object>();
        } else if (type.isEnum()) {
            Object[] constants = type.getEnumConstants();
            return constants.length == 0 ? null : constants[0];
        } else if (type.isInterface() || Modifier.isAbstract(type.getModifiers()) || type.isPrimitive()) {
            return null;
        }
        try {
            return ReflectionUtil.newInstance(type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
