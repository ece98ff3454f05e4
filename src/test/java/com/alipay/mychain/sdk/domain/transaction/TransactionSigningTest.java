package com.alipay.mychain.sdk.domain.transaction;

import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransactionSigningTest {

    private static final Identity ALICE = new Identity(HashFactory.getHash().hash(ByteUtils.stringToByteArray("alice")));
    private static final Identity BOB = new Identity(HashFactory.getHash().hash(ByteUtils.stringToByteArray("bob")));

    @Test
    void depositAndCreateAccountRequestsAreSignedEncodedDecodedAndVerified() {
        // deposit signed with SM2 over an SM3 hash
        Keypair sm2 = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_SM2_PKCS8);
        DepositDataRequest deposit = new DepositDataRequest(ALICE, BOB, ByteUtils.stringToByteArray("hello"), BigInteger.TEN);
        deposit.setHashTypeEnum(HashTypeEnum.SM3);
        Transaction tx = signEncodeDecode(deposit, new DepositDataRequest(), sm2, HashTypeEnum.SM3);
        assertEquals(TransactionType.TX_DEPOSIT_DATA, tx.getTxType());
        assertArrayEquals(ByteUtils.stringToByteArray("hello"), tx.getData());
        assertEquals(BigInteger.TEN, tx.getValue().getValue());
        assertNotEquals(tx.getHash(), new Hash(HashFactory.getHash(HashTypeEnum.SHA256).hash(tx.toUnsignedRlp())));

        // create-account signed with R1 over the default hash; the account travels as the data
        Keypair r1 = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCR1_PKCS8);
        Account account = new Account();
        account.setIdentity(BOB);
        account.getAuthMap().getAuthMap().put(new PublicKey(r1.getPubkeyEncoded()), 100);
        CreateAccountRequest create = new CreateAccountRequest(ALICE, account);
        assertTrue(create.isValid());
        tx = signEncodeDecode(create, new CreateAccountRequest(), r1, HashTypeEnum.SHA256);
        Account sent = new Account();
        sent.fromRlp((RlpList) Rlp.decode2(tx.getData()).get(0));
        assertEquals(BOB, sent.getIdentity());
        assertEquals(Integer.valueOf(100), sent.getAuthMap().getAuthMap().get(new PublicKey(r1.getPubkeyEncoded())));

        // a changed field no longer matches the signature
        tx.setTo(ALICE);
        tx.calcHash();
        assertFalse(MyCrypto.getInstance().decodeVerify(r1.getPubkeyEncoded(), tx.getSignatureList().get(0),
            tx.getHash().getValue()));
    }

    private static Transaction signEncodeDecode(AbstractTransactionRequest request, AbstractTransactionRequest empty,
                                                Keypair keypair, HashTypeEnum hashType) {
        // a new transaction's nonce is the ZERO instance, so a non-forced call sets it
        request.setTxTimeNonce(1700000000000L, Fixed64BitUnsignedInteger.valueOf(42L), false);
        request.complete();
        request.getTransaction().calcSignature(Collections.singletonList(MyCrypto.getInstance().createSigner(keypair)));

        empty.fromRlp((RlpList) Rlp.decode2(request.toRlp()).get(0));
        assertEquals(request.getMessageType(), empty.getMessageType());
        Transaction tx = empty.getTransaction();
        Hash sentHash = tx.getHash();
        assertEquals(request.getTransaction().getHash(), sentHash);
        assertEquals(BigInteger.valueOf(42L), tx.getNonce().getValue());
        assertEquals(1700000000000L, tx.getTimestamp());

        tx.setHashTypeEnum(hashType);
        tx.calcHash();
        assertEquals(sentHash, tx.getHash());
        assertEquals(1, tx.getSignatureList().size());
        assertTrue(MyCrypto.getInstance().decodeVerify(keypair.getPubkeyEncoded(), tx.getSignatureList().get(0),
            tx.getHash().getValue()));
        return tx;
    }
}
