/*
 * Exposes account operations on the chain as pairs of methods: one blocks and returns a typed
 * response, the other is an async twin that takes an IAsyncCallback and returns an int. The
 * operations are creating accounts, depositing plain, confidential and related data, updating
 * encryption, recovery and public keys, moving balance, changing the auth map, freezing and
 * unfreezing accounts, and issuing and redeeming assets. Every method branches on
 * request.isLocal(). Local requests go to the inherited local senders along with the response
 * MessageType that operation expects. All other requests go to the plain sync or async senders,
 * which take only the request.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.account.ConfidentialDepositDataRequest;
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
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

/**
 * Each public method differs only in its request type, its response cast and the MessageType
 * constant used on the local branch. To add an operation, copy a pair and pick the matching
 * MSG_TYPE_TX_RESP_* constant.
 */
public class AccountService extends BaseService {
    /**
     * Hands the network client, timer task manager and environment to BaseService; this class
     * declares no fields of its own.
     */
    public AccountService(INetwork client, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(client, timerTaskManager, env);
    }

    /**
     * A null request throws NullPointerException at isLocal() before anything is sent. The cast to
     * CreateAccountResponse relies on the base sender returning that type; any other Response
     * subtype surfaces here as a ClassCastException.
     */
    public CreateAccountResponse createAccount(CreateAccountRequest request) {
        if (request.isLocal()) {
            return (CreateAccountResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_ACCOUNT_CREATE, request);
        }
        // The non-local sync sender gets no MessageType, so this class does not pick the response
        // type on this path.
        return (CreateAccountResponse) sendSyncTransaction(request);
    }

    /**
     * Same shape as createAccount; the local branch is keyed on
     * MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA.
     */
    public DepositDataResponse depositData(DepositDataRequest request) {
        if (request.isLocal()) {
            return (DepositDataResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA,
                    request);
        }
        return (DepositDataResponse) sendSyncTransaction(request);
    }

    /**
     * Returns the base async sender's int instead of a response; the outcome reaches the caller
     * through callback, not through the return value.
     */
    public int asyncDepositData(DepositDataRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * Confidential deposits reuse the plain deposit's MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA
     * constant and are cast to DepositDataResponse, so both kinds of deposit return one result
     * type.
     */
    public DepositDataResponse depositConfidentialData(ConfidentialDepositDataRequest request) {
        if (request.isLocal()) {
            return (DepositDataResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA,
                    request);
        }
        return (DepositDataResponse) sendSyncTransaction(request);
    }

    /**
     * Shares its response MessageType with asyncDepositData, so only the request class tells the
     * two async deposits apart.
     */
    public int asyncDepositConfidentialData(ConfidentialDepositDataRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_NATIVE_DEPOSIT_DATA, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * Async counterpart of createAccount; it uses the same MSG_TYPE_TX_RESP_ACCOUNT_CREATE
     * constant on the local branch.
     */
    public int asyncCreateAccount(CreateAccountRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_ACCOUNT_CREATE, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch is tagged MSG_TYPE_TX_RESP_UPDATE_ENCRYPTION_KEY; a remote reply is cast to
     * UpdateEncryptionKeyResponse.
     */
    public UpdateEncryptionKeyResponse updateEncryptionKey(UpdateEncryptionKeyRequest request) {
        if (request.isLocal()) {
            return (UpdateEncryptionKeyResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UPDATE_ENCRYPTION_KEY,
                    request);
        }
        return (UpdateEncryptionKeyResponse) sendSyncTransaction(request);
    }

    /**
     * Async form of updateEncryptionKey; it uses the same constant, so both stay in step if the
     * constant changes.
     */
    public int asyncUpdateEncryptionKey(UpdateEncryptionKeyRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UPDATE_ENCRYPTION_KEY, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The method is named setRecoverKey, while its local constant is
     * MSG_TYPE_TX_RESP_SET_RECOVERY_KEY; keep that in mind when searching for either.
     */
    public SetRecoverKeyResponse setRecoverKey(SetRecoverKeyRequest request) {
        if (request.isLocal()) {
            return (SetRecoverKeyResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_SET_RECOVERY_KEY,
                    request);
        }
        return (SetRecoverKeyResponse) sendSyncTransaction(request);
    }

    public int asyncSetRecoverKey(SetRecoverKeyRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_SET_RECOVERY_KEY, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * Sent on its own. Nothing in this class ties it to a later resetPublicKey call or checks
     * their order; each request goes out independently.
     */
    public PreResetPubKeyResponse preResetPubKey(PreResetPubKeyRequest request) {
        if (request.isLocal()) {
            return (PreResetPubKeyResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_PRE_RESET_PUB_KEY,
                    request);
        }
        return (PreResetPubKeyResponse) sendSyncTransaction(request);
    }

    public int asyncPreResetPubKey(PreResetPubKeyRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_PRE_RESET_PUB_KEY, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * Named resetPublicKey, while its async twin is asyncResetPubKey; both use
     * MSG_TYPE_TX_RESP_RESET_PUB_KEY on the local branch.
     */
    public ResetPubKeyResponse resetPublicKey(ResetPubKeyRequest request) {
        if (request.isLocal()) {
            return (ResetPubKeyResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_RESET_PUB_KEY, request);
        }
        return (ResetPubKeyResponse) sendSyncTransaction(request);
    }

    public int asyncResetPubKey(ResetPubKeyRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_RESET_PUB_KEY, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch uses MSG_TYPE_TX_RESP_TRANS_BALANCE; amounts and parties travel inside the
     * request and are not checked here.
     */
    public TransferBalanceResponse transferBalance(TransferBalanceRequest request) {
        if (request.isLocal()) {
            return (TransferBalanceResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_TRANS_BALANCE, request);
        }
        return (TransferBalanceResponse) sendSyncTransaction(request);
    }

    public int asyncTransferBalance(TransferBalanceRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_TRANS_BALANCE, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch uses MSG_TYPE_TX_RESP_UPDATE_AUTH_MAP; the auth map contents are carried by
     * the request untouched.
     */
    public UpdateAuthMapResponse updateAuthMap(UpdateAuthMapRequest request) {
        if (request.isLocal()) {
            return (UpdateAuthMapResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UPDATE_AUTH_MAP, request);
        }
        return (UpdateAuthMapResponse) sendSyncTransaction(request);
    }

    public int asyncUpdateAuthMap(UpdateAuthMapRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UPDATE_AUTH_MAP, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch uses MSG_TYPE_TX_RESP_FREEZE_ACCOUNT. unFreezeAccount is a separate request
     * with its own constant, not a flag on this one.
     */
    public FreezeAccountResponse freezeAccount(FreezeAccountRequest request) {
        if (request.isLocal()) {
            return (FreezeAccountResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT, request);
        }
        return (FreezeAccountResponse) sendSyncTransaction(request);
    }

    public int asyncFreezeAccount(FreezeAccountRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch uses MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT; the capital F in the method names
     * matches the request and response classes.
     */
    public UnFreezeAccountResponse unFreezeAccount(UnFreezeAccountRequest request) {
        if (request.isLocal()) {
            return (UnFreezeAccountResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT,
                    request);
        }
        return (UnFreezeAccountResponse) sendSyncTransaction(request);
    }

    public int asyncUnFreezeAccount(UnFreezeAccountRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch uses MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA, a different constant from the
     * plain and confidential deposits above.
     */
    public RelatedDepositDataResponse relatedDepositData(RelatedDepositDataRequest request) {
        if (request.isLocal()) {
            return (RelatedDepositDataResponse) sendLocalTransaction(
                    MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA, request);
        }
        return (RelatedDepositDataResponse) sendSyncTransaction(request);
    }

    public int asyncRelatedDepositData(RelatedDepositDataRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    /**
     * The local branch uses MSG_TYPE_TX_RESP_ASSETS_ISSUE; redeemAssets below is its counterpart
     * with MSG_TYPE_TX_RESP_ASSETS_REDEEM.
     */
    public IssueAssetsResponse issueAssets(IssueAssetsRequest request) {
        if (request.isLocal()) {
            return (IssueAssetsResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_ASSETS_ISSUE, request);
        }
        return (IssueAssetsResponse) sendSyncTransaction(request);
    }

    public int asyncIssueAssets(IssueAssetsRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_ASSETS_ISSUE, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

    public RedeemAssetsResponse redeemAssets(RedeemAssetsRequest request) {
        if (request.isLocal()) {
            return (RedeemAssetsResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_ASSETS_REDEEM, request);
        }
        return (RedeemAssetsResponse) sendSyncTransaction(request);
    }

    /**
     * Final async pair, same dispatch as the others: local requests carry
     * MSG_TYPE_TX_RESP_ASSETS_REDEEM, remote ones go to the plain async sender.
     */
    public int asyncRedeemAssets(RedeemAssetsRequest request, IAsyncCallback callback) {
        if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_ASSETS_REDEEM, request, callback);
        }
        return sendAsyncTransaction(request, callback);
    }

}
