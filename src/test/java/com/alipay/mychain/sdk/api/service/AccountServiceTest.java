package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.AccountStatus;
import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.account.FreezeAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.IssueAssetsRequest;
import com.alipay.mychain.sdk.message.transaction.account.RedeemAssetsRequest;
import com.alipay.mychain.sdk.message.transaction.account.ResetPubKeyRequest;
import com.alipay.mychain.sdk.message.transaction.account.SetRecoverKeyRequest;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceRequest;
import com.alipay.mychain.sdk.message.transaction.account.UnFreezeAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.UpdateAuthMapRequest;
import com.alipay.mychain.sdk.message.transaction.account.UpdateEncryptionKeyRequest;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.evrifen.stubs.node.Ledger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * AccountService against the chain node stand-in: each job from a MychainClient signing as the
 * genesis account "admin" unless a test switches the signer.
 */
class AccountServiceTest {

    /**
     * The genesis account's key. The client is also started with it, so requests sign as admin
     * unless a test switches the signer.
     */
    private static final Keypair ADMIN = NodeStandIn.adminKey();

    private static NodeStandIn node;
    private static MychainClient client;
    private static AccountService accounts;

    /**
     * Runs once for the whole class, so every test shares this node's ledger.
     */
    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(ADMIN);
        accounts = client.getAccountService();
    }

    /**
     * Shuts the client down first, then closes the node it was connected to.
     */
    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    /**
     * Creates name with key, funded by admin, and signs as admin again.
     */
    private static Identity create(String name, Keypair key, long value) {
        // Resets the signer first, because a caller may have left a test key in place and the
        // funding account here is admin.
        NodeStandIn.signAs(accounts.getEnv(), ADMIN);
        Account account = NodeStandIn.newAccount(name, key);
        // value becomes the new account's starting balance, paid by admin; create(..., 0) gives an
        // empty account.
        assertTrue(accounts.createAccount(new CreateAccountRequest(NodeStandIn.adminId(), account,
                BigInteger.valueOf(value))).isSuccess());
        return account.getIdentity();
    }

    /**
     * Queries the ledger each time, so the result reflects every transaction committed up to the
     * call.
     */
    private static Account account(Identity id) {
        return client.getQueryService().queryAccount(id).getAccount();
    }

    /**
     * For a transaction that reached the ledger but was refused, the receipt's result code must
     * equal result, for example Ledger.BALANCE_NOT_ENOUGH.
     */
    private static void assertFailed(long result, TransactionReceiptResponse response) {
        assertFalse(response.isSuccess());
        assertEquals(result, response.getTransactionReceipt().getResult());
    }

    @Test
    void createsAnAccount() {
        Keypair key = NodeStandIn.newKey();
        Identity id = create("create-1", key, 100);
        Account created = account(id);
        assertEquals(BigInteger.valueOf(100), created.getBalance());
        // The account's own key is given the full Ledger.SIGN_THRESHOLD weight, so that key alone
        // can sign for it.
        assertEquals(Ledger.SIGN_THRESHOLD, (int) created.getAuthMap().getAuthMap().get(NodeStandIn.publicKey(key)));
    }

    @Test
    void transfersBalanceAndRefusesAnOverdraft() {
        Keypair key = NodeStandIn.newKey();
        Identity id = create("transfer-1", key, 0);
        // Admin's balance is read first, since earlier tests in the run may already have spent
        // from it.
        BigInteger adminBefore = account(NodeStandIn.adminId()).getBalance();

        assertTrue(accounts.transferBalance(new TransferBalanceRequest(NodeStandIn.adminId(), id,
                BigInteger.valueOf(250))).isSuccess());
        assertEquals(BigInteger.valueOf(250), account(id).getBalance());
        // Expects admin to lose exactly 250, so any fee charged on the transfer would break this
        // check.
        assertEquals(adminBefore.subtract(BigInteger.valueOf(250)), account(NodeStandIn.adminId()).getBalance());

        // A transfer out of id must carry id's own signature.
        NodeStandIn.signAs(accounts.getEnv(), key);
        // The account holds exactly 250, so 251 is one over the balance and must fail with
        // BALANCE_NOT_ENOUGH.
        assertFailed(Ledger.BALANCE_NOT_ENOUGH, accounts.transferBalance(
                new TransferBalanceRequest(id, NodeStandIn.adminId(), BigInteger.valueOf(251))));
        // Restores the default signer for the tests that follow.
        NodeStandIn.signAs(accounts.getEnv(), ADMIN);
    }

    @Test
    void depositsData() {
        byte[] data = ByteUtils.stringToByteArray("deposit on the stand-in");
        // The recipient "anyone" is never created in this class, yet the deposit is expected to
        // succeed.
        TransactionReceiptResponse response = accounts.depositData(new DepositDataRequest(NodeStandIn.adminId(),
                Utils.getIdentityByName("anyone"), data, BigInteger.ZERO));
        assertTrue(response.isSuccess());
        // The deposited bytes are read back from the stored transaction, looked up by its hash.
        assertArrayEquals(data, client.getQueryService().queryTransaction(response.getTxHash()).getTransaction().getData());
        // The first topic of the first receipt log names the operation.
        assertEquals("deposit_data", response.getTransactionReceipt().getLogs().get(0).getTopics().get(0));
    }

    @Test
    void freezesAndUnfreezesAnAccount() {
        Keypair key = NodeStandIn.newKey();
        Identity id = create("freeze-1", key, 10);

        // Freezing and unfreezing are signed by admin, the current signer.
        assertTrue(accounts.freezeAccount(new FreezeAccountRequest(NodeStandIn.adminId(), id)).isSuccess());
        assertEquals(AccountStatus.FREEZE, account(id).getStatus());

        assertTrue(accounts.unFreezeAccount(new UnFreezeAccountRequest(NodeStandIn.adminId(), id)).isSuccess());
        assertEquals(AccountStatus.NORMAL, account(id).getStatus());
        // After unfreezing, a transfer signed by the account's own key goes through, which shows
        // the status change took effect.
        NodeStandIn.signAs(accounts.getEnv(), key);
        assertTrue(accounts.transferBalance(new TransferBalanceRequest(id, NodeStandIn.adminId(), BigInteger.ONE))
                .isSuccess());
        NodeStandIn.signAs(accounts.getEnv(), ADMIN);
    }

    @Test
    void setsARecoverKeyAndResetsThePublicKeyWithIt() {
        Keypair key = NodeStandIn.newKey();
        Keypair recoverKey = NodeStandIn.newKey();
        Keypair newKey = NodeStandIn.newKey();
        Identity id = create("recover-1", key, 10);

        NodeStandIn.signAs(accounts.getEnv(), key);
        // The account sets its own recover key, so this request is signed with key.
        assertTrue(accounts.setRecoverKey(new SetRecoverKeyRequest(id, NodeStandIn.publicKey(recoverKey))).isSuccess());
        assertEquals(NodeStandIn.publicKey(recoverKey), account(id).getRecoverKey());

        AuthMap authMap = new AuthMap();
        authMap.getAuthMap().put(NodeStandIn.publicKey(newKey), Ledger.SIGN_THRESHOLD);
        // Still signing with the account key rather than the recover key, so the reset is refused
        // with SDK_SIGN_TOOL_VERIFY_ERROR.
        Response refused = accounts.resetPublicKey(new ResetPubKeyRequest(id, authMap));
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, refused.getErrorCode());

        NodeStandIn.signAs(accounts.getEnv(), recoverKey);
        // Signed with the recover key, the reset puts newKey into the auth map at full threshold
        // weight.
        assertTrue(accounts.resetPublicKey(new ResetPubKeyRequest(id, authMap)).isSuccess());
        NodeStandIn.signAs(accounts.getEnv(), key);
        // The old key no longer authorises the account, so its signature fails verification.
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, accounts.transferBalance(
                new TransferBalanceRequest(id, NodeStandIn.adminId(), BigInteger.ONE)).getErrorCode());
        // The replacement key alone is now enough to move funds.
        NodeStandIn.signAs(accounts.getEnv(), newKey);
        assertTrue(accounts.transferBalance(new TransferBalanceRequest(id, NodeStandIn.adminId(), BigInteger.ONE))
                .isSuccess());
        NodeStandIn.signAs(accounts.getEnv(), ADMIN);
    }

    @Test
    void updatesTheAuthMapAndTheEncryptionKey() {
        Keypair key = NodeStandIn.newKey();
        Keypair second = NodeStandIn.newKey();
        Identity id = create("auth-1", key, 10);
        NodeStandIn.signAs(accounts.getEnv(), key);

        AuthMap update = new AuthMap();
        // The weights 60 and 40 sum to 100. The checks below expect neither key alone to be
        // accepted, but both together to be.
        update.getAuthMap().put(NodeStandIn.publicKey(second), 60);
        update.getAuthMap().put(NodeStandIn.publicKey(key), 40);
        assertTrue(accounts.updateAuthMap(new UpdateAuthMapRequest(id, update)).isSuccess());
        // Both keys are now in the map, the original one at weight 40.
        assertEquals(2, account(id).getAuthMap().getAuthMap().size());
        // one key's weight is no longer enough; both together are
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, accounts.updateEncryptionKey(
                new UpdateEncryptionKeyRequest(id, new byte[] {1})).getErrorCode());
        // Signs with both keys at once, so their weights add up.
        NodeStandIn.signAs(accounts.getEnv(), key, second);
        // Any bytes serve as the encryption key; the check below expects them back unchanged.
        byte[] encryptionKey = ByteUtils.hexStringToBytes("0a0b0c0d");
        assertTrue(accounts.updateEncryptionKey(new UpdateEncryptionKeyRequest(id, encryptionKey)).isSuccess());
        assertArrayEquals(encryptionKey, account(id).getEncryptionKey());
        NodeStandIn.signAs(accounts.getEnv(), ADMIN);
    }

    @Test
    void issuesAndRedeemsAssets() {
        // Starts at zero, so the final balance reflects only this issue and redeem.
        Identity id = create("assets-1", NodeStandIn.newKey(), 0);
        assertTrue(accounts.issueAssets(new IssueAssetsRequest(NodeStandIn.adminId(), id, BigInteger.valueOf(500)))
                .isSuccess());
        assertTrue(accounts.redeemAssets(new RedeemAssetsRequest(NodeStandIn.adminId(), id, BigInteger.valueOf(200)))
                .isSuccess());
        // 500 issued minus 200 redeemed leaves 300, so issued assets count toward getBalance.
        assertEquals(BigInteger.valueOf(300), account(id).getBalance());
    }
}
