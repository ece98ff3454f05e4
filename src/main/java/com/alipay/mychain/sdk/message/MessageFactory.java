/*
 * Builds, once at class load, a fixed registry of every message type the code knows and offers
 * lookups on it. Each type is tied to a wire name, a readable description and the class that
 * implements it. Each request type is also tied to the response type it expects. The static
 * methods translate between types and wire names, create message objects by reflection, and build
 * a reply to a request by creating the paired response and stamping it with the reply type, the
 * request's sequence id and an error code. The three static maps are written only by the private
 * register helpers called from the static initializer, and the first registration of any key wins.
 * An unregistered type or name gives "", MSG_TYPE_INVALID or null rather than an exception.
 */
package com.alipay.mychain.sdk.message;

import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.errorcode.IErrorCode;
import com.alipay.mychain.sdk.message.admin.AddGroupChainRequest;
import com.alipay.mychain.sdk.message.admin.AddGroupChainResponse;
import com.alipay.mychain.sdk.message.admin.AdminCommonNewResponse;
import com.alipay.mychain.sdk.message.admin.AdminCommonRequest;
import com.alipay.mychain.sdk.message.admin.AdminCommonResponse;
import com.alipay.mychain.sdk.message.admin.DumpDbRequest;
import com.alipay.mychain.sdk.message.admin.DumpDbResponse;
import com.alipay.mychain.sdk.message.admin.QueryLogLevelRequest;
import com.alipay.mychain.sdk.message.admin.QueryLogLevelResponse;
import com.alipay.mychain.sdk.message.admin.SetLogLevelRequest;
import com.alipay.mychain.sdk.message.admin.SetLogLevelResponse;
import com.alipay.mychain.sdk.message.admin.UpdateBlackListRequest;
import com.alipay.mychain.sdk.message.admin.UpdateBlackListResponse;
import com.alipay.mychain.sdk.message.detect.DetectContractRequest;
import com.alipay.mychain.sdk.message.detect.DetectContractResponse;
import com.alipay.mychain.sdk.message.detect.MockConsensusRequest;
import com.alipay.mychain.sdk.message.detect.MockConsensusResponse;
import com.alipay.mychain.sdk.message.detect.NetDetectStatusRequest;
import com.alipay.mychain.sdk.message.detect.NetDetectStatusResponse;
import com.alipay.mychain.sdk.message.detect.QueryConsensusDiagnosticInfoRequest;
import com.alipay.mychain.sdk.message.detect.QueryConsensusDiagnosticInfoResponse;
import com.alipay.mychain.sdk.message.detect.ReplayBlockRequest;
import com.alipay.mychain.sdk.message.detect.ReplayBlockResponse;
import com.alipay.mychain.sdk.message.detect.ReplayTransactionRequest;
import com.alipay.mychain.sdk.message.detect.ReplayTransactionResponse;
import com.alipay.mychain.sdk.message.event.CancelEventRequest;
import com.alipay.mychain.sdk.message.event.CancelEventResponse;
import com.alipay.mychain.sdk.message.event.FetchEventRequest;
import com.alipay.mychain.sdk.message.event.FetchEventResponse;
import com.alipay.mychain.sdk.message.event.ListenAccountEventRequest;
import com.alipay.mychain.sdk.message.event.ListenBlockEventRequest;
import com.alipay.mychain.sdk.message.event.ListenContractEventRequest;
import com.alipay.mychain.sdk.message.event.ListenEventResponse;
import com.alipay.mychain.sdk.message.event.ListenTopicsEventRequest;
import com.alipay.mychain.sdk.message.event.PushAccountEvent;
import com.alipay.mychain.sdk.message.event.PushBlockEvent;
import com.alipay.mychain.sdk.message.event.PushContractEvent;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;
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
import com.alipay.mychain.sdk.message.query.QueryHeartBeatRequest;
import com.alipay.mychain.sdk.message.query.QueryHeartBeatResponse;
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
import com.alipay.mychain.sdk.message.spv.QueryBlockBodiesRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockBodiesResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockReceiptsRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockReceiptsResponse;
import com.alipay.mychain.sdk.message.spv.QueryLatestStateProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryLatestStateProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryReceiptProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryReceiptProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryStateProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryStateProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryTransactionProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryTransactionProofResponse;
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
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountResponse;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataResponse;
import com.alipay.mychain.sdk.message.transaction.account.FreezeAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.FreezeAccountResponse;
import com.alipay.mychain.sdk.message.transaction.account.IssueAssetsRequest;
import com.alipay.mychain.sdk.message.transaction.account.IssueAssetsResponse;
import com.alipay.mychain.sdk.message.transaction.account.PreResetPubKeyRequest;
import com.alipay.mychain.sdk.message.transaction.account.PreResetPubKeyResponse;
import com.alipay.mychain.sdk.message.transaction.account.RedeemAssetsRequest;
import com.alipay.mychain.sdk.message.transaction.account.RedeemAssetsResponse;
import com.alipay.mychain.sdk.message.transaction.account.RelatedDepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.account.RelatedDepositDataResponse;
import com.alipay.mychain.sdk.message.transaction.account.ResetPubKeyRequest;
import com.alipay.mychain.sdk.message.transaction.account.ResetPubKeyResponse;
import com.alipay.mychain.sdk.message.transaction.account.SetRecoverKeyRequest;
import com.alipay.mychain.sdk.message.transaction.account.SetRecoverKeyResponse;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceRequest;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceResponse;
import com.alipay.mychain.sdk.message.transaction.account.UnFreezeAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.UnFreezeAccountResponse;
import com.alipay.mychain.sdk.message.transaction.account.UpdateAuthMapRequest;
import com.alipay.mychain.sdk.message.transaction.account.UpdateAuthMapResponse;
import com.alipay.mychain.sdk.message.transaction.account.UpdateEncryptionKeyRequest;
import com.alipay.mychain.sdk.message.transaction.account.UpdateEncryptionKeyResponse;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialRequest;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialResponse;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.FreezeContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.FreezeContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.GetContractAccessControlRequest;
import com.alipay.mychain.sdk.message.transaction.contract.GetContractAccessControlResponse;
import com.alipay.mychain.sdk.message.transaction.contract.SetContractAccessControlRequest;
import com.alipay.mychain.sdk.message.transaction.contract.SetContractAccessControlResponse;
import com.alipay.mychain.sdk.message.transaction.contract.UnFreezeContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UnFreezeContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.JoinGroupRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.JoinGroupResponse;
import com.alipay.mychain.sdk.utils.ReflectionUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;

/**
 * All state and behaviour here is static. Callers use the class methods directly and no instance
 * carries data.
 */
public class MessageFactory {
    /**
     * Receives the warnings logged when reflective creation fails in createMessage or getInstance.
     * Those failures are swallowed after logging and surface to callers only as null, so this log
     * is where their cause shows.
     */
    private static final ILogger LOGGER = AbstractLoggerFactory.getInstance(MessageFactory.class);

    /**
     * Main registry from each MessageType to a Triple: wire name on the left, readable description
     * in the middle, and the class to instantiate on the right. Requests and responses share this
     * one map, so a type holds one entry, and putToMsgTypeList keeps whichever was written first.
     */
    private static final Map<MessageType,Triple<String,String,Class<?>>> MSG_TYPE_LIST = new HashMap<>();

    /**
     * Reverse index from wire name to type, filled for both requests and responses. HashMap
     * matches keys exactly, so "query_Block" and "query_block" are different names. A name
     * registered twice keeps the type it was given first.
     */
    private static final Map<String,MessageType> TYPE_STR_LIST = new HashMap<>();
    /**
     * Maps each request type to the response type that getResponse(Request, IErrorCode) builds.
     * Several requests may share one response type, but each request has exactly one. The value is
     * not checked against MSG_TYPE_LIST when stored; getResponse tests that when the pairing is
     * used.
     */
    private static final Map<MessageType,MessageType> REQ_RESP_LIST = new HashMap<>();

    static {
        // Admin message
        registerReqMessage(MessageType.MSG_TYPE_ADMIN_REQ_LOG_LEVEL, MessageType.MSG_TYPE_ADMIN_RESP_LOG_LEVEL,
            "admin_LogLevel", "admin get log level request", QueryLogLevelRequest.class);
        // Each operation is registered as a pair: the request call names the response type it
        // expects, and this call registers that response type itself. If a response type named by
        // a request were never registered, getResponse(Request, IErrorCode) would find the pairing
        // but return null at its MSG_TYPE_LIST check.
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_LOG_LEVEL, "admin_LogLevel_Resp",
            "admin get log level response", QueryLogLevelResponse.class);

        // Here the response wire name is the request name plus "_Resp". For example,
        // stringToMsgType("admin_UpdateLogLevel_Resp") gives MSG_TYPE_ADMIN_RESP_UPDATE_LOG_LEVEL.
        // Nothing enforces this pattern, and later groups such as heartbeat and group creation use
        // other shapes, so look names up rather than deriving them.
        registerReqMessage(MessageType.MSG_TYPE_ADMIN_REQ_UPDATE_LOG_LEVEL,
            MessageType.MSG_TYPE_ADMIN_RESP_UPDATE_LOG_LEVEL, "admin_UpdateLogLevel",
            "admin set log level request", SetLogLevelRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_UPDATE_LOG_LEVEL, "admin_UpdateLogLevel_Resp",
            "admin set log level response", SetLogLevelResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_ADMIN_REQ_DUMP_DB, MessageType.MSG_TYPE_ADMIN_RESP_DUMP_DB,
            "admin_DumpDB", "admin dump database request", DumpDbRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_DUMP_DB, "admin_DumpDB_Resp",
            "admin dump database response", DumpDbResponse.class);

        // The group chain and black list operations use MSG_TYPE_ADMIN_* types and "admin_" wire
        // names like the log level pairs. The factory treats every registered pair the same way
        // whatever its category.
        registerReqMessage(MessageType.MSG_TYPE_ADMIN_REQ_ADD_GROUP_CHAIN,
            MessageType.MSG_TYPE_ADMIN_RESP_ADD_GROUP_CHAIN, "admin_AddGroupChain",
            "add group chain request", AddGroupChainRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_ADD_GROUP_CHAIN, "admin_AddGroupChain_Resp",
            "add group chain response", AddGroupChainResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_ADMIN_REQ_UPDATE_BLACK_LIST,
            MessageType.MSG_TYPE_ADMIN_RESP_UPDATE_BLACK_LIST, "admin_UpdateBlackList",
            "update black list request", UpdateBlackListRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_UPDATE_BLACK_LIST, "admin_UpdateBlackList_Resp",
            "update black list response", UpdateBlackListResponse.class);

        // The common admin request maps to MSG_TYPE_ADMIN_RESP_COMMON. getResponse(Request,
        // IErrorCode) for it therefore builds an AdminCommonResponse and never the newer response
        // registered just below.
        registerReqMessage(
            MessageType.MSG_TYPE_ADMIN_REQ_COMMON, MessageType.MSG_TYPE_ADMIN_RESP_COMMON,
            "admin_Common", "admin common request", AdminCommonRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_COMMON, "admin_Common_Resp",
            "admin common response", AdminCommonResponse.class);
        // No request maps to MSG_TYPE_ADMIN_RESP_COMMON_NEW. This entry is reached only through
        // createMessage, msgTypeToString, getMsgDesc, stringToMsgType("admin_Common_New_Resp"), or
        // the getResponse overload that takes the response type explicitly.
        registerRespMessage(MessageType.MSG_TYPE_ADMIN_RESP_COMMON_NEW, "admin_Common_New_Resp",
            "admin common response new", AdminCommonNewResponse.class);

        // Status message
        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_HOST, MessageType.MSG_TYPE_STATUS_RESP_HOST,
            "query_HostStatus", "query host status request", QueryHostStatusRequest.class);
        // Order in this block decides which entry wins. A later registration reusing a type or
        // wire name already stored would be ignored by the containsKey guards, with no warning.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_HOST, "query_HostStatus_Resp",
            "query host status response", QueryHostStatusResponse.class);

        // event message
        registerReqMessage(MessageType.MSG_TYPE_EVENT_REQ_ACCOUNT, MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID,
            "event_Account", "listen account event request", ListenAccountEventRequest.class);
        // All four listen requests map to MSG_TYPE_EVENT_RESP_FILTER_ID, so each gets a
        // ListenEventResponse from getResponse(Request, IErrorCode). That response type is
        // registered after the requests. The order does not matter because REQ_RESP_LIST stores
        // only the type and the class is looked up when a reply is built.
        registerReqMessage(MessageType.MSG_TYPE_EVENT_REQ_CONTRACT, MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID,
            "event_Contract", "listen contract event request", ListenContractEventRequest.class);
        registerReqMessage(MessageType.MSG_TYPE_EVENT_REQ_TOPICS, MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID,
            "event_Topics", "listen topics event request", ListenTopicsEventRequest.class);
        registerReqMessage(MessageType.MSG_TYPE_EVENT_REQ_BLOCK, MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID,
            "event_Block", "listen block event request", ListenBlockEventRequest.class);
        // Registered once and shared by the four listen requests above. Its wire name
        // "event_listen_Resp" is not built from any one request name, so
        // stringToMsgType("event_Account_Resp") returns MSG_TYPE_INVALID.
        registerRespMessage(MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID, "event_listen_Resp",
            "listen event response", ListenEventResponse.class);

        // Fetch and cancel each have their own response type, unlike the listen requests, which
        // share one.
        registerReqMessage(MessageType.MSG_TYPE_EVENT_REQ_FETCH, MessageType.MSG_TYPE_EVENT_RESP_FETCH,
            "event_Fetch", "fetch event request", FetchEventRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_EVENT_RESP_FETCH, "event_Fetch_Resp",
            "fetch event response", FetchEventResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_EVENT_REQ_CANCEL, MessageType.MSG_TYPE_EVENT_RESP_CANCEL,
            "event_Cancel", "cancel event request", CancelEventRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_EVENT_RESP_CANCEL, "event_Cancel_Resp",
            "cancel event response", CancelEventResponse.class);

        // The four push events are registered only as responses. No request maps to them, so
        // getResponse(Request, IErrorCode) never produces them. Within this class they can be
        // built only by createMessage or by the getResponse overload given their type. Their wire
        // names carry no "_Resp" suffix.
        registerRespMessage(MessageType.MSG_TYPE_EVENT_PUSH_ACCOUNT, "push_account_event",
            "push account event", PushAccountEvent.class);
        registerRespMessage(MessageType.MSG_TYPE_EVENT_PUSH_CONTRACT, "push_contract_event",
            "push contract event", PushContractEvent.class);
        registerRespMessage(MessageType.MSG_TYPE_EVENT_PUSH_TOPICS, "push_topics_event",
            "push topic event", PushTopicsEvent.class);
        registerRespMessage(MessageType.MSG_TYPE_EVENT_PUSH_BLOCK, "push_block_event",
            "push block event", PushBlockEvent.class);

        // transaction
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_LOCAL, MessageType.MSG_TYPE_TX_RESP_LOCAL,
            "transaction_Local", "local transaction request", AbstractTransactionRequest.class);
        // createMessage for MSG_TYPE_TX_REQ_LOCAL instantiates whatever class is stored here by
        // reflection. Any exception or error from that call is caught, logged and turned into
        // null.
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_LOCAL, "transaction_Local_Resp",
            "local transaction response", TransactionReceiptResponse.class);

        // Up to the related deposit data pair, transaction operations share one shape. A
        // MSG_TYPE_TX_REQ_* type is paired with its MSG_TYPE_TX_RESP_*, wire names start with
        // "transaction_", and the response name is the request name plus "_Resp".
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE, MessageType.MSG_TYPE_TX_RESP_ACCOUNT_CREATE,
            "transaction_CreateAccount", "create account request", CreateAccountRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_ACCOUNT_CREATE, "transaction_CreateAccount_Resp",
            "create account response", CreateAccountResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_TRANS_BALANCE, MessageType.MSG_TYPE_TX_RESP_TRANS_BALANCE,
            "transaction_TransferBalance", "transfer balance request", TransferBalanceRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_TRANS_BALANCE, "transaction_TransferBalance_Resp",
            "transfer balance response", TransferBalanceResponse.class);

        // The wire name spells "SetRecoveryKey" while the classes are SetRecoverKeyRequest and
        // SetRecoverKeyResponse. String lookups must use the registered
        // "transaction_SetRecoveryKey" exactly.
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_SET_RECOVERY_KEY, MessageType.MSG_TYPE_TX_RESP_SET_RECOVERY_KEY,
            "transaction_SetRecoveryKey", "set recovery key request", SetRecoverKeyRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_SET_RECOVERY_KEY, "transaction_SetRecoveryKey_Resp",
            "set recovery key response", SetRecoverKeyResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_PRE_RESET_PUB_KEY, MessageType.MSG_TYPE_TX_RESP_PRE_RESET_PUB_KEY,
            "transaction_PreResetPubKey", "preReset public key request", PreResetPubKeyRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_PRE_RESET_PUB_KEY, "transaction_PreResetPubKey_Resp",
            "preReset public key response", PreResetPubKeyResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_RESET_PUB_KEY, MessageType.MSG_TYPE_TX_RESP_RESET_PUB_KEY,
            "transaction_ResetPubKey", "reset public key request", ResetPubKeyRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_RESET_PUB_KEY, "transaction_ResetPubKey_Resp",
            "reset public key response", ResetPubKeyResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_UPDATE_AUTH_MAP, MessageType.MSG_TYPE_TX_RESP_UPDATE_AUTH_MAP,
            "transaction_UpdateAuthMap", "update auth map request", UpdateAuthMapRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_UPDATE_AUTH_MAP, "transaction_UpdateAuthMap_Resp",
            "update auth map response", UpdateAuthMapResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_CONTRACT_DEPLOY, MessageType.MSG_TYPE_TX_RESP_CONTRACT_DEPLOY,
            "transaction_DeployContract", "deploy contract request", DeployContractRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_CONTRACT_DEPLOY, "transaction_DeployContract_Resp",
            "deploy contract response", DeployContractResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_CONTRACT_CALL, MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL,
            "transaction_CallContract", "call contract request", CallContractRequest.class);
        // Worked path for a request whose getMessageType() is MSG_TYPE_TX_REQ_CONTRACT_CALL.
        // REQ_RESP_LIST gives MSG_TYPE_TX_RESP_CONTRACT_CALL, MSG_TYPE_LIST gives
        // CallContractResponse.class, and getInstance fills messageType, sequenceId and errorCode
        // on the new object.
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL, "transaction_CallContract_Resp",
            "call contract response", CallContractResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_CONTRACT_UPDATE, MessageType.MSG_TYPE_TX_RESP_CONTRACT_UPDATE,
            "transaction_UpdateContract", "update contract request", UpdateContractRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_CONTRACT_UPDATE, "transaction_UpdateContract_Resp",
            "update contract response", UpdateContractResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_UPDATE_ENCRYPTION_KEY,
            MessageType.MSG_TYPE_TX_RESP_UPDATE_ENCRYPTION_KEY, "transaction_UpdateEncryptionKey",
            "update encryption key request", UpdateEncryptionKeyRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_UPDATE_ENCRYPTION_KEY, "transaction_UpdateEncryptionKey_Resp",
            "update encryption key response", UpdateEncryptionKeyResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_FREEZE_ACCOUNT, MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT,
            "transaction_FreezeAccount", "freeze account request", FreezeAccountRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT, "transaction_FreezeAccount_Resp",
            "freeze account response", FreezeAccountResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_UNFREEZE_ACCOUNT, MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT,
            "transaction_UnFreezeAccount", "unFreeze account request", UnFreezeAccountRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT, "transaction_UnFreezeAccount_Resp",
            "unFreeze account response", UnFreezeAccountResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_FREEZE_CONTRACT, MessageType.MSG_TYPE_TX_RESP_FREEZE_CONTRACT,
            "transaction_FreezeContract", "freeze contract request", FreezeContractRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_FREEZE_CONTRACT, "transaction_FreezeContract_Resp",
            "freeze contract response", FreezeContractResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_UNFREEZE_CONTRACT, MessageType.MSG_TYPE_TX_RESP_UNFREEZE_CONTRACT,
            "transaction_UnFreezeContract", "unFreeze contract request", UnFreezeContractRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_CONTRACT, "transaction_UnFreezeContract_Resp",
            "unFreeze contract response", UnFreezeContractResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_DEPOSIT_ENVELOPE, MessageType.MSG_TYPE_TX_RESP_DEPOSIT_ENVELOPE,
            "transaction_DepositEnvelope", "deposit envelope request", DepositEnvelopeRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_DEPOSIT_ENVELOPE, "transaction_DepositEnvelope_Resp",
            "deposit envelope response", DepositEnvelopeResponse.class);

        // The type and wire name say "NativeDepositData" while the classes are DepositDataRequest
        // and DepositDataResponse. Lookups go by the registered type and string, not by class
        // name.
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_NATIVE_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA,
            "transaction_NativeDepositData", "deposit data request", DepositDataRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA, "transaction_NativeDepositData_Resp",
            "deposit data response", DepositDataResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_CONFIDENTIAL_TX, MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX,
            "transaction_ConfidentialTransaction", "confidential transaction request", ConfidentialRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX, "transaction_ConfidentialTransaction_Resp",
            "confidential transaction response", ConfidentialResponse.class);

        // Both access control operations, the get included, are registered under MSG_TYPE_TX_*
        // types with "transaction_" wire names. The factory handles them like any other request
        // and reply pair.
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_SET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_RESP_SET_CONTRACT_ACL,
            "transaction_SetContractAclTransaction", "set contract acl transaction request", SetContractAccessControlRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_SET_CONTRACT_ACL, "transaction_SetContractAclTransaction_Resp",
            "set contract acl transaction response", SetContractAccessControlResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_GET_CONTRACT_ACL, MessageType.MSG_TYPE_TX_RESP_GET_CONTRACT_ACL,
            "transaction_GetContractAclTransaction", "get contract acl transaction request", GetContractAccessControlRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_GET_CONTRACT_ACL, "transaction_GetContractAclTransaction_Resp",
            "get contract acl transaction response", GetContractAccessControlResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_RELATED_DEPOSIT_DATA, MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA,
            "transaction_RelatedDepositData", "related deposit data request", RelatedDepositDataRequest.class);
        // The related deposit data pair closes the transaction group. Its response is registered
        // in the same call shape as the others, with "_Resp" appended to the request name.
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA, "transaction_RelatedDepositData_Resp",
                "related deposit data response", RelatedDepositDataResponse.class);

        // query message
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_PROOF,
            "query_BlockProof", "query block proof request", QueryBlockProofRequest.class);
        // Proof and block body queries use request classes from the spv package but are registered
        // under MSG_TYPE_QUERY_* types with "query_" wire names. The factory distinguishes
        // messages only by type, never by package.
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_PROOF, "query_BlockProof_Resp",
            "query block proof response", QueryBlockProofResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_LATEST_STATE_PROOF, MessageType.MSG_TYPE_QUERY_RESP_LATEST_STATE_PROOF,
            "query_LatestStateProof", "query latest state proof request", QueryLatestStateProofRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_LATEST_STATE_PROOF, "query_LatestStateProof_Resp",
            "query latest state proof response", QueryLatestStateProofResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_STATE_PROOF, MessageType.MSG_TYPE_QUERY_RESP_STATE_PROOF,
            "query_StateProof", "query state proof request", QueryStateProofRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_STATE_PROOF, "query_StateProof_Resp",
            "query state proof response", QueryStateProofResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION_PROOF, MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_PROOF,
            "query_TransactionProof", "query transaction proof request", QueryTransactionProofRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_PROOF, "query_TransactionProof_Resp",
            "query transaction proof response", QueryTransactionProofResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_INFOS,
            "query_BlockHeaderInfos", "query block header infos request", QueryBlockHeaderInfosRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_INFOS, "query_BlockHeaderInfos_Resp",
            "query block header infos response", QueryBlockHeaderInfosResponse.class);

        // "query_BlockReceiptInfos" here and "query_BlockReceipt" further down are distinct
        // HashMap keys. Both stay in TYPE_STR_LIST, each pointing to its own type, because
        // matching is exact and not by prefix.
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS,
            "query_BlockReceiptInfos", "query block receipts request", QueryBlockReceiptsRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS, "query_BlockReceiptInfos_Resp",
            "query block receipts response", QueryBlockReceiptsResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_BODY_INFOS, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_BODY_INFOS,
            "query_BlockBodyInfos", "query block body infos request", QueryBlockBodiesRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_BODY_INFOS, "query_BlockBodyInfos_Resp",
            "query block body infos response", QueryBlockBodiesResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_RECEIPT_PROOF, MessageType.MSG_TYPE_QUERY_RESP_RECEIPT_PROOF,
            "query_ReceiptProof", "query receipt proof request", QueryReceiptProofRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_RECEIPT_PROOF, "query_ReceiptProof_Resp",
            "query receipt proof response", QueryReceiptProofResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_TS, MessageType.MSG_TYPE_QUERY_RESP_TS,
            "query_NodeTimestamp", "query receipt proof request", QueryNodeTimestampRequest.class);
        // The node timestamp pair uses the MSG_TYPE_QUERY_REQ_TS and MSG_TYPE_QUERY_RESP_TS types.
        // The wire names "query_NodeTimestamp" and "query_NodeTimestamp_Resp" are the strings
        // stringToMsgType resolves to them.
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_TS, "query_NodeTimestamp_Resp",
            "query node timestamp response", QueryNodeTimestampResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_LAST_BLOCK, MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK,
            "query_LastBlock", "query last block request", QueryLastBlockRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK, "query_LastBlock_Resp",
            "query last block response", QueryLastBlockResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER,
            "query_BlockHeader", "query last block request", QueryBlockHeaderRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER, "query_BlockHeader_Resp",
            "query last block response", QueryBlockHeaderResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK, MessageType.MSG_TYPE_QUERY_RESP_BLOCK,
            "query_Block", "query block request", QueryBlockRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK, "query_Block_Resp",
            "query block response", QueryBlockResponse.class);

        // This block receipts pair is registered under the RECEIPTS_AND_HASH types with wire name
        // "query_BlockReceipt", which matches neither the type name nor the class name
        // QueryBlockTxReceiptsRequest. Code converting strings must use this exact name.
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS_AND_HASH,
            "query_BlockReceipt", "query block receipt request", QueryBlockTxReceiptsRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS_AND_HASH, "query_BlockReceipt_Resp",
            "query block receipt response", QueryBlockTxReceiptsResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_ACCOUNT, MessageType.MSG_TYPE_QUERY_RESP_ACCOUNT,
            "query_Account", "query account request", QueryAccountRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_ACCOUNT, "query_Account_Resp",
            "query account response", QueryAccountResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION, MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION,
            "query_Transaction", "query transaction request", QueryTransactionRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION, "query_Transaction_Resp",
            "query transaction response", QueryTransactionResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION_LIST, MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_LIST,
            "query_TransactionList", "query transaction list request", QueryTransactionListRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_LIST, "query_TransactionList_Resp",
            "query transaction list response", QueryTransactionListResponse.class);

        // "query_Transaction_And_Receipt" separates every word with underscores, unlike its
        // neighbours. stringToMsgType needs that exact spelling and returns MSG_TYPE_INVALID for
        // "query_TransactionAndReceipt".
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_TX_AND_RECEIPT, MessageType.MSG_TYPE_QUERY_RESP_TX_AND_RECEIPT,
            "query_Transaction_And_Receipt", "query transaction and receipt request", QueryTransactionAndReceiptRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_TX_AND_RECEIPT, "query_Transaction_And_Receipt_Resp",
            "query transaction and receipt response", QueryTransactionAndReceiptResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION_RECEIPT, MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_RECEIPT,
            "query_TransactionReceipt", "query transaction receipt request", QueryTransactionReceiptRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_RECEIPT, "query_TransactionReceipt_Resp",
            "query transaction receipt response", QueryTransactionReceiptResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT, MessageType.MSG_TYPE_QUERY_RESP_CONTRACT,
            "query_Contract", "query contract request", QueryContractRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT, "query_Contract_Resp",
            "query contract response", QueryContractResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_LAST_BLOCK_HEADER, MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK_HEADER,
            "query_LastBlockHeader", "query last block header request", QueryLastBlockHeaderRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK_HEADER, "query_LastBlockHeader_Resp",
            "query last block header response", QueryLastBlockHeaderResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_HOST_INFO, MessageType.MSG_TYPE_QUERY_RESP_HOST_INFO,
            "query_HostInfo", "query host info request", QueryHostInfoRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_HOST_INFO, "query_HostInfo_Resp",
            "query host info response", QueryHostInfoResponse.class);

        // The block header by timestamp query is a separate type from the plain block header query
        // registered above. Each has its own request class, response class and wire name.
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_BY_TS,
            "query_BlockHeaderByTs", "query block header by ts request", QueryBlockHeaderByTimestampRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_BY_TS, "query_BlockHeaderByTs_Resp",
            "query block header by ts response", QueryBlockHeaderByTimestampResponse.class);

        // status
        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_P2P, MessageType.MSG_TYPE_STATUS_RESP_P2P,
            "query_P2pStatus", "query p2p status request", QueryP2PStatusRequest.class);
        // This group uses MSG_TYPE_STATUS_* types but "query_" wire names. The wire prefix
        // therefore does not tell a status message from a data query; only the type does.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_P2P, "query_P2pStatus_Resp",
            "query p2p status response", QueryP2PStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS, MessageType.MSG_TYPE_STATUS_RESP_PBFT,
            "query_ConsensusStatus", "query consensus status request", QueryConsensusStatusRequest.class);
        // The consensus status request maps to MSG_TYPE_STATUS_RESP_PBFT, not to a type named
        // after the request. getResponse therefore returns a QueryConsensusStatusResponse whose
        // messageType is MSG_TYPE_STATUS_RESP_PBFT, and code checking that field must expect this
        // type.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_PBFT, "query_ConsensusStatus_Resp",
            "query consensus status response", QueryConsensusStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_SYNC, MessageType.MSG_TYPE_STATUS_RESP_SYNC,
            "query_SyncStatus", "query sync status request", QuerySyncStatusRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_SYNC, "query_SyncStatus_Resp",
            "query sync status response", QuerySyncStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_TX_CACHE, MessageType.MSG_TYPE_STATUS_RESP_TX_CACHE,
            "query_TransactionCacheStatus", "query tx cache status request", QueryTransactionCacheStatusRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_TX_CACHE, "query_TransactionCacheStatus_Resp",
            "query tx cache status response", QueryTransactionCacheStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_BLOCK_CACHE, MessageType.MSG_TYPE_STATUS_RESP_BLOCK_CACHE,
            "query_BlockCacheStatus", "query block cache status request", QueryBlockCacheStatusRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_BLOCK_CACHE, "query_BlockCacheStatus_Resp",
            "query block cache status response", QueryBlockCacheStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_CONTRACT_NODES, MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_NODES,
            "query_ContractNodes", "query contract nodes status request", QueryContractNodesStatusRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_NODES, "query_ContractNodes_Resp",
            "query contract nodes status response", QueryContractNodesStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_CONTRACT_CONFIGS, MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_CONFIGS,
            "query_ContractConfig", "query contract config status request", QueryContractConfigStatusRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_CONFIGS, "query_ContractConfig_Resp",
            "query contract config status response", QueryContractConfigStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_ACC_TX_METRICS, MessageType.MSG_TYPE_STATUS_RESP_ACC_TX_METRICS,
            "query_TransactionMetrics", "query transaction metrics request", QueryNodeMetricsStatusRequest.class);
        // The wire name "query_TransactionMetrics", the classes QueryNodeMetricsStatusRequest and
        // QueryNodeMetricsStatusResponse, and the ACC_TX_METRICS types use three different namings
        // for one operation. Rely on this table rather than on any of the names.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_ACC_TX_METRICS, "query_TransactionMetrics_Resp",
            "query transaction metrics response", QueryNodeMetricsStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_QUERY_METRICS, MessageType.MSG_TYPE_STATUS_RESP_QUERY_METRICS,
            "query_QueryMetrics", "query metrics of query info request", QueryMetricsQueryInfoRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_QUERY_METRICS, "query_QueryMetrics_Resp",
            "query metrics of query info response", QueryMetricsQueryInfoResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_TPS_LATENCY_METRICS, MessageType.MSG_TYPE_STATUS_RESP_TPS_LATENCY_METRICS,
            "query_TpsLatencyMetrics", "query tps latency metrics request", QueryTpsLatencyRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_TPS_LATENCY_METRICS, "query_TpsLatencyMetrics_Resp",
            "query tps latency metrics response", QueryTpsLatencyResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_COMMON_CONSENSUS, MessageType.MSG_TYPE_STATUS_RESP_COMMON_CONSENSUS,
            "query_CommonConsensusStatus", "query common consensus status request", QueryCommonConsensusStatusRequest.class);
        // Common consensus status is its own type and response, separate from the PBFT-typed
        // consensus status above. Each request builds only its own registered reply.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_COMMON_CONSENSUS, "query_CommonConsensusStatus_Resp",
            "query common consensus status response", QueryCommonConsensusStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_LIST_SIZE, MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_LIST_SIZE,
            "query_RelatedTransactionListSize","query related tx list size request", QueryRelatedTransactionListSizeRequest.class);
        // "query_RelatedTransactionListSize" and "query_RelatedTransactionList" are separate exact
        // keys. One being a prefix of the other has no effect on lookups.
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_LIST_SIZE, "query_RelatedTransactionListSize_Resp",
            "query related tx list size response", QueryRelatedTransactionListSizeResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_LIST, MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_LIST,
                "query_RelatedTransactionList","query related tx list request", QueryRelatedTransactionListRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_LIST, "query_RelatedTransactionList_Resp",
                "query related tx list response", QueryRelatedTransactionListResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_DEPOSIT_FLAG, MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_DEPOSIT_FLAG,
                "query_RelatedTransactionDepositFlag","query related tx deposit flag request", QueryRelatedTransactionDepositFlagRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_DEPOSIT_FLAG, "query_RelatedTransactionDepositFlag_Resp",
                "query related tx deposit flag response", QueryRelatedTransactionDepositFlagResponse.class);

        // btn status
        registerReqMessage(MessageType.MSG_TYPE_BTN_REQ_STATUS_DATA, MessageType.MSG_TYPE_BTN_RESP_STATUS_DATA,
            "query_BtnStatus", "query btn status request", QueryBtnStatusRequest.class);
        // The btn status pair is registered under MSG_TYPE_BTN_* types with "query_" wire names,
        // again showing that the wire prefix and the type category need not match.
        registerRespMessage(MessageType.MSG_TYPE_BTN_RESP_STATUS_DATA, "query_BtnStatus_Resp",
            "query btn status response", QueryBtnStatusResponse.class);

        // client heartbeat
        registerReqMessage(MessageType.MSG_TYPE_REQ_CLIENT_HEARTBEAT, MessageType.MSG_TYPE_RESP_CLIENT_HEARTBEAT,
            "heartbeat", "heart beat request", QueryHeartBeatRequest.class);
        // The heartbeat wire names "heartbeat" and "heartbeat_Resp" carry no category prefix, so
        // stringToMsgType("query_Heartbeat") returns MSG_TYPE_INVALID.
        registerRespMessage(MessageType.MSG_TYPE_RESP_CLIENT_HEARTBEAT, "heartbeat_Resp",
            "heart beat response", QueryHeartBeatResponse.class);

        // create group
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_CREATE_GROUP, MessageType.MSG_TYPE_TX_RESP_CREATE_GROUP,
            "request_CreateGroup", "create group request", CreateGroupRequest.class);
        // The group wire names break the request-name-plus-"_Resp" pattern. For example,
        // stringToMsgType("request_CreateGroup_Resp") returns MSG_TYPE_INVALID, while
        // "createGroup_Resp" gives MSG_TYPE_TX_RESP_CREATE_GROUP.
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_CREATE_GROUP, "createGroup_Resp",
            "create group response", CreateGroupResponse.class);

        // join group
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_JOIN_GROUP, MessageType.MSG_TYPE_TX_RESP_JOIN_GROUP,
                "request_JoinGroup", "join group request", JoinGroupRequest.class);
        // Join group follows the same naming as create group: "request_JoinGroup" for the request
        // and "joinGroup_Resp" for the reply.
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_JOIN_GROUP, "joinGroup_Resp",
                "join group response", JoinGroupResponse.class);

        // assets issue
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_ASSETS_ISSUE, MessageType.MSG_TYPE_TX_RESP_ASSETS_ISSUE,
                "transaction_IssueAssets", "issue assets transaction request", IssueAssetsRequest.class);
        // Asset issue and redeem return to the "transaction_" naming, with the response name equal
        // to the request name plus "_Resp".
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_ASSETS_ISSUE, "transaction_IssueAssets_Resp",
                "issue assets transaction response", IssueAssetsResponse.class);
        // assets redeem
        registerReqMessage(MessageType.MSG_TYPE_TX_REQ_ASSETS_REDEEM, MessageType.MSG_TYPE_TX_RESP_ASSETS_REDEEM,
                "transaction_RedeemAssets", "redeem assets transaction request", RedeemAssetsRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_TX_RESP_ASSETS_REDEEM, "transaction_RedeemAssets_Resp",
                "redeem assets transaction response", RedeemAssetsResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_ANCHOR_DATA, MessageType.MSG_TYPE_QUERY_RESP_ANCHOR_DATA,
                "query_AnchorData", "query anchor data request", QueryAnchorRequest.class);
        // The anchor data query pairs MSG_TYPE_QUERY_REQ_ANCHOR_DATA with
        // MSG_TYPE_QUERY_RESP_ANCHOR_DATA under the usual "query_" and "_Resp" names.
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_ANCHOR_DATA, "query_AnchorData_Resp",
                "query anchor data response", QueryAnchorResponse.class);

        // block
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_TX_COUNT, MessageType.MSG_TYPE_QUERY_RESP_BLOCK_TX_COUNT,
                "query_BlockTxCount", "query block tx count", QueryBlockTxCountRequest.class);
        // getMsgDesc on the block tx count request returns "query block tx count", the middle
        // value stored by registerReqMessage.
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_TX_COUNT, "query_BlockTxCount_Resp",
                "query block tx count response", QueryBlockTxCountResponse.class);

        // subnet
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_SUBNET_STATE,
                MessageType.MSG_TYPE_QUERY_RESP_SUBNET_STATE, "query_SubnetState",
                "query subnet state request", QuerySubnetStateRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_SUBNET_STATE, "query_SubnetState_Resp",
                "query subnet state response", QuerySubnetStateResponse.class);

        //contract grayscale
        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT_GRAYSCALE_STATUS,
                MessageType.MSG_TYPE_QUERY_RESP_CONTRACT_GRAYSCALE_STATUS, "query_ContractGrayscaleStatus",
                "query contract grayscale status request", QueryContractGrayscaleStatusRequest.class);
        // The grayscale status classes come from the status package but are registered under
        // MSG_TYPE_QUERY_* types. As elsewhere, only the type governs lookups.
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT_GRAYSCALE_STATUS, "query_ContractGrayscaleStatus_Resp",
                "query contract grayscale status response", QueryContractGrayscaleStatusResponse.class);

        registerReqMessage(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT_GRAYSCALE_CODE,
                MessageType.MSG_TYPE_QUERY_RESP_CONTRACT_GRAYSCALE_CODE, "query_ContractGrayscaleCode",
                "query contract grayscale code request", QueryContractGrayscaleCodeRequest.class);
        registerRespMessage(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT_GRAYSCALE_CODE, "query_ContractGrayscaleCode_Resp",
                "query contract grayscale code response", QueryContractGrayscaleCodeResponse.class);

        //detect
        registerReqMessage(MessageType.MSG_TYPE_DETECT_REQ_DETECT_CONTRACT,
                MessageType.MSG_TYPE_DETECT_RESP_DETECT_CONTRACT, "detect_replay_contract_Req",
                "DetectContractRequest", DetectContractRequest.class);
        // The detect wire names end in "_Req" and "_Resp", and the descriptions passed here are
        // the class simple names. getMsgDesc therefore returns "DetectContractResponse" for this
        // type.
        registerRespMessage(MessageType.MSG_TYPE_DETECT_RESP_DETECT_CONTRACT,
                "detect_replay_contract_Resp", "DetectContractResponse",
                DetectContractResponse.class);

        //mock consensus
        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_MOCK,
                MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_MOCK, "MockConsensusRequest",
                "MockConsensusRequest", MockConsensusRequest.class);
        // For the mock consensus pair, the wire name and description are the same string.
        // stringToMsgType("MockConsensusRequest") gives MSG_TYPE_STATUS_REQ_CONSENSUS_MOCK, and
        // getMsgDesc on that type returns the same text.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_MOCK,
                "MockConsensusResponse", "MockConsensusResponse",
                MockConsensusResponse.class);

        //NetDetect
        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_NET_DETECT,
                MessageType.MSG_TYPE_STATUS_RESP_NET_DETECT, "NetDetect",
                "NetDetectStatusRequest", NetDetectStatusRequest.class);
        // The NetDetect request wire name is "NetDetect" with no category prefix, while its reply
        // is "NetDetect_Resp".
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_NET_DETECT,
                "NetDetect_Resp", "NetDetectStatusResponse",
                NetDetectStatusResponse.class);

        //QueryConsensusDiagnosticInfo
        registerReqMessage(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_DIAGNOSTIC_INFO,
                MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_DIAGNOSTIC_INFO, "QueryConsensusDiagnosticInfoRequest",
                "QueryConsensusDiagnosticInfoRequest", QueryConsensusDiagnosticInfoRequest.class);
        // The consensus diagnostic wire names are the class simple names. Lookup by
        // "QueryConsensusDiagnosticInfoResponse" resolves to
        // MSG_TYPE_STATUS_RESP_CONSENSUS_DIAGNOSTIC_INFO.
        registerRespMessage(MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_DIAGNOSTIC_INFO,
                "QueryConsensusDiagnosticInfoResponse", "QueryConsensusDiagnosticInfoResponse",
                QueryConsensusDiagnosticInfoResponse.class);
        //ReplayBlock
        registerReqMessage(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_BLOCK,
                MessageType.MSG_TYPE_DETECT_RESP_REPLAY_BLOCK, "detect_replay_block_Req",
                "ReplayBlockRequest", ReplayBlockRequest.class);
        // Replay block and replay transaction reuse the "detect_replay_*_Req" and "_Resp" naming
        // of the contract detect pair, each with its own types and classes.
        registerRespMessage(MessageType.MSG_TYPE_DETECT_RESP_REPLAY_BLOCK,
                "detect_replay_block_Resp", "ReplayBlockResponse",
                ReplayBlockResponse.class);
        //ReplayTransaction
        registerReqMessage(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_TRANSACTION,
                MessageType.MSG_TYPE_DETECT_RESP_REPLAY_TRANSACTION, "detect_replay_transaction_Req",
                "ReplayTransactionRequest", ReplayTransactionRequest.class);
        // This is the last registration. After the static initializer ends, no shown code writes
        // the three maps again, so every lookup below reads a table that is complete once class
        // initialization finishes.
        registerRespMessage(MessageType.MSG_TYPE_DETECT_RESP_REPLAY_TRANSACTION,
                "detect_replay_transaction_Resp", "ReplayTransactionResponse",
                ReplayTransactionResponse.class);

    }

    /**
     * Returns the wire name held as the Triple's left value. A type with no entry, including null
     * (never used as a key here), yields the empty string rather than null, so callers can
     * concatenate or log the result without a null check.
     */
    public static String msgTypeToString(MessageType type) {
        if(MSG_TYPE_LIST.containsKey(type)) {
            return MSG_TYPE_LIST.get(type).getLeft();
        }
        return "";
    }

    /**
     * Inverse of msgTypeToString for both requests and responses. For example, "query_Block" gives
     * MSG_TYPE_QUERY_REQ_BLOCK and "query_Block_Resp" gives MSG_TYPE_QUERY_RESP_BLOCK. Unknown,
     * misspelt or null names return MSG_TYPE_INVALID, never null.
     */
    public static MessageType stringToMsgType(String string) {
        if(TYPE_STR_LIST.containsKey(string)) {
            return TYPE_STR_LIST.get(string);
        }
        // MSG_TYPE_INVALID is not registered in the static block. msgTypeToString on it therefore
        // returns "" and createMessage returns null, so an unknown name stays inert if passed
        // along.
        return MessageType.MSG_TYPE_INVALID;
    }

    /**
     * Returns the description held as the Triple's middle value, following the same empty-string
     * rule as msgTypeToString for unregistered or null types.
     */
    public static String getMsgDesc(MessageType type) {
        if(MSG_TYPE_LIST.containsKey(type)) {
            return MSG_TYPE_LIST.get(type).getMiddle();
        }
        return "";
    }

    /**
     * Creates an object of the class registered for any type, request or response. Unlike
     * getResponse, it sets no messageType, sequenceId or errorCode, so the object carries only
     * what its own construction gives it.
     */
    public static <T> T createMessage(MessageType type) {
        // An unregistered type returns null before any reflection. This null looks the same as a
        // failed instantiation, so callers must null-check and cannot tell the two apart.
        if(!MSG_TYPE_LIST.containsKey(type)) {
            return null;
        }
        // Create object
        try {
            // T is inferred from the caller and is not checked against the registered class.
            // Because of erasure, a wrong T shows up as a ClassCastException at the caller's
            // assignment, not inside this try.
            return ReflectionUtil.newInstance(MSG_TYPE_LIST.get(type).getRight());
        } catch (Throwable e) {
            // Catching Throwable also absorbs Errors such as linkage failures. The problem is
            // logged at warn level only and reaches the caller as a null result.
            LOGGER.warn("create message failed", e);
        }
        return null;
    }

    /**
     * Builds the reply a request expects: request type, then REQ_RESP_LIST, then response type,
     * then MSG_TYPE_LIST, then class, then getInstance. For a request whose getMessageType() is
     * MSG_TYPE_QUERY_REQ_BLOCK, the result is a QueryBlockResponse typed MSG_TYPE_QUERY_RESP_BLOCK
     * with that request's sequence id and the given error code.
     */
    public static <T> T getResponse(Request req, IErrorCode errorCode) {
        // req must be non-null. getMessageType() is called here, outside any try, so a null
        // request throws NullPointerException rather than returning null. A request carrying a
        // response or push type also returns null, because only request types are keys of
        // REQ_RESP_LIST.
        if(!REQ_RESP_LIST.containsKey(req.getMessageType())) {
            return null;
        }
        MessageType respType = REQ_RESP_LIST.get(req.getMessageType());
        // Guards a request whose paired response type was never registered as a message.
        // registerReqMessage stores the pairing without checking it.
        if(!MSG_TYPE_LIST.containsKey(respType)) {
            return null;
        }
        Class<?> theClass = MSG_TYPE_LIST.get(respType).getRight();
        // Every registration above passes a class literal, so this check matters only if a class
        // is ever registered as null.
        if(null == theClass) {
            return null;
        }
        // The response type, not the request type, is passed on, so the new object is stamped with
        // the reply's own type.
        return getInstance(respType, req, errorCode, theClass);
    }

    /**
     * Skips REQ_RESP_LIST and trusts the caller's respType, so it can build types that no request
     * maps to, such as push events or MSG_TYPE_ADMIN_RESP_COMMON_NEW. It does not check that
     * respType pairs with req. MSG_TYPE_QUERY_RESP_BLOCK with a heartbeat request still yields a
     * QueryBlockResponse carrying the heartbeat's sequence id.
     */
    public static <T> T getResponse(MessageType respType, Request req, IErrorCode errorCode) {

        if(!MSG_TYPE_LIST.containsKey(respType)) {
            return null;
        }
        Class<?> theClass = MSG_TYPE_LIST.get(respType).getRight();
        if(null == theClass) {
            return null;
        }
        // Here req is first used inside getInstance's try. A null req in this overload is
        // therefore caught, logged and returned as null, unlike in the two-argument form.
        return getInstance(respType, req, errorCode, theClass);
    }

    /**
     * Registers a request in all three maps. Each write is guarded by containsKey, so the first
     * registration of a type, wire name or pairing wins, and later duplicates are dropped
     * silently.
     */
    private static void registerReqMessage(MessageType reqType, MessageType respType, final String reqStr,
                                           final String reqDesc, final Class<?> req) {
        // The three inserts are guarded independently. A type already present in MSG_TYPE_LIST
        // still has a new wire name indexed to it, which could leave stringToMsgType and
        // msgTypeToString disagreeing for that type.
        putToMsgTypeList(reqType, reqStr, reqDesc, req);
        if(!TYPE_STR_LIST.containsKey(reqStr)) {
            TYPE_STR_LIST.put(reqStr, reqType);
        }
        // respType is stored without checking that it is registered. This lets requests be
        // registered before their responses, as every pair above does, and getResponse checks the
        // pairing when it is used.
        if(!REQ_RESP_LIST.containsKey(reqType)) {
            REQ_RESP_LIST.put(reqType, respType);
        }
    }

    /**
     * Registers a response or push message in the type and name maps only. It never adds a
     * REQ_RESP_LIST entry, so a response is reachable from a request only if some
     * registerReqMessage call named its type.
     */
    private static void registerRespMessage(MessageType respType, final String respStr,
                                            final String respDesc, final Class<?> resp) {
        putToMsgTypeList(respType, respStr, respDesc, resp);
        if(!TYPE_STR_LIST.containsKey(respStr)) {
            TYPE_STR_LIST.put(respStr, respType);
        }
    }

    /**
     * Shared by both register helpers despite its resp-named parameters. A type already present
     * keeps its first triple, and later values for it are discarded.
     */
    private static void putToMsgTypeList(MessageType respType, final String respStr, final String respDesc, final Class<?> resp) {
        if(!MSG_TYPE_LIST.containsKey(respType)) {
            // commons-lang3's Triple is abstract, so an anonymous subclass supplies the three
            // getters. Each getter returns the captured final parameter, and the entry exposes no
            // setter.
            MSG_TYPE_LIST.put(respType, new Triple<String, String, Class<?>>() {
                @Override
                public String getLeft() {
                    return respStr;
                }

                @Override
                public String getMiddle() {
                    return respDesc;
                }

                @Override
                public Class<?> getRight() {
                    return resp;
                }
            });
        }
    }

    /**
     * Creates theClass by reflection and writes the fields named "messageType", "sequenceId" and
     * "errorCode" by name. These names are plain strings, so the compiler does not check them
     * against the message classes. Any throwable from creation or field writes ends in a warning
     * and a null result.
     */
    private static <T> T getInstance(MessageType type, Request req, IErrorCode errorCode, Class<?> theClass) {

        try {
            // T is unchecked here as well. The object is returned as whatever type the caller's
            // assignment infers.
            T resp = ReflectionUtil.newInstance(theClass);
            // A null from newInstance returns at once, before any field write is attempted.
            if(null == resp) {
                return null;
            }
            // Stamped with the type passed in. From getResponse(Request, IErrorCode) this is the
            // paired response type, for example MSG_TYPE_STATUS_RESP_PBFT for a consensus status
            // request.
            ReflectionUtil.setFieldValue(resp,"messageType", type);
            // The reply carries the same sequence id as req. If req is null, the
            // NullPointerException from getSequenceId() is thrown inside this try and turned into
            // a null result.
            ReflectionUtil.setFieldValue(resp,"sequenceId", req.getSequenceId());
            // The error code is written exactly as given, null included. This method neither
            // inspects nor validates it.
            ReflectionUtil.setFieldValue(resp,"errorCode", errorCode);
            return resp;
        } catch (Throwable e) {
            // If any field write fails, the partly filled object is dropped and null is returned.
            // Callers never receive a response with only some of the three fields set.
            LOGGER.warn("get message instance failed", e);
        }
        return null;
    }
}
