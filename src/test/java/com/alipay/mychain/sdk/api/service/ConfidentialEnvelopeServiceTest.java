package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceRequest;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialRequest;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.JoinGroupRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ConfidentialService and EnvelopeService against the chain node stand-in: a transaction sealed to
 * the stand-in's TEE key, and a group whose members deposit envelopes anonymously.
 */
class ConfidentialEnvelopeServiceTest {

    private static NodeStandIn node;
    private static MychainClient client;
    private static EnvelopeService envelopes;
    /**
     * Recipient of every sealed transfer, created in setup with a throwaway key.
     */
    private static Identity bob;

    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        envelopes = client.getEnvelopeService();
        // The identity is derived from the name alone, so it is known before the account exists.
        bob = Utils.getIdentityByName("bob");
        assertTrue(client.getAccountService().createAccount(new CreateAccountRequest(NodeStandIn.adminId(),
                NodeStandIn.newAccount("bob", NodeStandIn.newKey()))).isSuccess());
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    /**
     * A transfer of value from admin to bob, signed by admin and sealed to recipient.
     */
    private static byte[] sealedTransfer(long value, Keypair recipient) {
        // The inner transaction is built and signed here rather than sent. Its time and nonce are
        // set, it is completed, and admin's signature is calculated over it before sealing.
        TransferBalanceRequest inner = new TransferBalanceRequest(NodeStandIn.adminId(), bob, BigInteger.valueOf(value));
        // Using value as the nonce gives the 5 and 6 transfers different nonces, so the two
        // transactions differ even when built in the same millisecond.
        inner.setTxTimeNonce(System.currentTimeMillis(), Fixed64BitUnsignedInteger.valueOf(value), false);
        inner.complete();
        inner.getTransaction().calcSignature(Collections.singletonList(
                MyCrypto.getInstance().createSigner(NodeStandIn.adminKey())));
        EccK1EnvelopeSGX envelope = new EccK1EnvelopeSGX();
        envelope.setPubkeyList(Collections.singletonList(recipient));
        // Seals the RLP bytes of the signed transaction to recipient's public key.
        return envelope.envelopeSeal(inner.getTransaction().toRlp(), null);
    }

    @Test
    void runsAConfidentialTransactionTheTeeOpens() {
        // The ledger's TEE public key is wrapped in a Keypair so it can be named as the seal
        // recipient.
        Keypair tee = new Keypair(node.getNode().getLedger().getTeePublicKey().getValue());
        // bob's balance is read first, since the ledger is shared with setup and the other test.
        BigInteger before = client.getQueryService().queryAccount(bob).getAccount().getBalance();
        ConfidentialResponse response = client.getConfidentialService().confidentialRequest(
                new ConfidentialRequest(NodeStandIn.adminId(), sealedTransfer(5, tee)));
        assertTrue(response.isSuccess());
        assertEquals(before.add(BigInteger.valueOf(5)), client.getQueryService().queryAccount(bob).getAccount()
                .getBalance());
        // The outer transaction is stored with the encryption envelope type, not as a transfer.
        assertEquals(TransactionType.TX_ENCRYPTION_ENVELOPE, client.getQueryService()
                .queryTransaction(response.getTxHash()).getTransaction().getTxType());

        // Sealed to a random key, so the TEE cannot open it.
        ConfidentialResponse unopened = client.getConfidentialService().confidentialRequest(
                new ConfidentialRequest(NodeStandIn.adminId(), sealedTransfer(6, NodeStandIn.newKey())));
        assertEquals(ErrorCode.TEE_CODE_DECRYPTION_FAILURE, unopened.getErrorCode());
    }

    @Test
    void createsAndJoinsAGroupAndDepositsAnEnvelope() {
        Keypair creator = NodeStandIn.newKey();
        Keypair member = NodeStandIn.newKey();
        CreateGroupResponse created = envelopes.createGroup(new CreateGroupRequest(NodeStandIn.publicKey(creator),
                NodeStandIn.adminId()));
        assertTrue(created.isSuccess());
        // The new group's id is the output of the creating transaction's receipt, fetched by the
        // response's hash.
        Fixed20ByteArray groupId = Fixed20ByteArray.valueOf(client.getQueryService()
                .queryTransactionReceipt(created.getTxHash()).getTransactionReceipt().getOutput());

        // Joining is authorised with the private key createGroup returned; an arbitrary 32-byte
        // key in its place is refused.
        assertTrue(envelopes.joinGroup(new JoinGroupRequest(created.getPrivateKey(), NodeStandIn.publicKey(member),
                groupId, NodeStandIn.adminId())).isSuccess());
        assertFalse(envelopes.joinGroup(new JoinGroupRequest(new byte[32], NodeStandIn.publicKey(member), groupId,
                NodeStandIn.adminId())).isSuccess());
        assertEquals(ErrorCode.OTHERS, envelopes.createGroup(new CreateGroupRequest(NodeStandIn.publicKey(member),
                Identity.ZERO)).getErrorCode());

        // A member's deposit succeeds and is stored as a deposit-envelope transaction; a deposit
        // signed by a key that never joined fails signature verification.
        DepositEnvelopeResponse deposited = envelopes.depositEnvelope(envelope(member, groupId));
        assertTrue(deposited.isSuccess());
        assertEquals(TransactionType.TX_DEPOSIT_ENVELOP, client.getQueryService()
                .queryTransaction(deposited.getTxHash()).getTransaction().getTxType());
        assertEquals(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, envelopes.depositEnvelope(
                envelope(NodeStandIn.newKey(), groupId)).getErrorCode());
    }

    /**
     * An anonymous deposit in the group of groupId, signed with key.
     */
    private static DepositEnvelopeRequest envelope(Keypair key, Fixed20ByteArray groupId) {
        // One fixed identity serves as sender, recipient and anonymous identity for every deposit.
        Identity anonymous = Utils.getIdentityByName("anonymous");
        // key is both the only signer and the keypair handed to the request.
        DepositEnvelopeRequest request = new DepositEnvelopeRequest(new DepositDataRequest(anonymous, anonymous,
                ByteUtils.stringToByteArray("in the group"), BigInteger.ZERO), groupId,
                Collections.singletonList(MyCrypto.getInstance().createSigner(key)), key);
        request.setAnonymousIdentity(anonymous);
        return request;
    }
}
