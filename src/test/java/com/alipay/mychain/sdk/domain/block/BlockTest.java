package com.alipay.mychain.sdk.domain.block;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class BlockTest {

    @Test
    void headerHashCoversItsFieldsAndTheBodyFindsTransactionsByHash() {
        Transaction first = transaction("first");
        Transaction second = transaction("second");
        BlockBody body = new BlockBody(Arrays.asList(first, second),
            Arrays.asList(new TransactionReceipt(), new TransactionReceipt()), new byte[] {1, 2, 3});

        BlockHeader header = new BlockHeader();
        header.setVersion(1L);
        header.setNumber(BigInteger.valueOf(7));
        header.setParentHash(new Hash(new byte[32]));
        header.setGasUsed(BigInteger.ZERO);
        header.setTimestamp(1700000000000L);
        header.setLogBloom(new byte[256]);
        header.setHash(new Hash(BlockHeader.calcHash(header)));

        Block decoded = new Block();
        decoded.fromRlp((RlpList) Rlp.decode2(new Block(header, body).toRlp()).get(0));
        BlockHeader decodedHeader = decoded.getBlockHeader();
        assertEquals(decodedHeader.getHash().hexStrValue(), BlockHeader.calcHash(decodedHeader));
        decodedHeader.setNumber(BigInteger.valueOf(8));
        assertNotEquals(decodedHeader.getHash().hexStrValue(), BlockHeader.calcHash(decodedHeader));

        assertArrayEquals(ByteUtils.stringToByteArray("second"), decoded.getTransaction(second.getHash()).getData());
        assertEquals(first.getHash(), decoded.getBlockBody().getTransactionByHash(first.getHash()).getHash());
        assertNull(decoded.getBlockBody().getTransactionByHash(new Hash(new byte[32])));
        assertNull(new BlockBody(null, new ArrayList<TransactionReceipt>(), null).getTransactionByHash(first.getHash()));
    }

    private static Transaction transaction(String data) {
        Transaction tx = new Transaction();
        tx.setTxType(TransactionType.TX_DEPOSIT_DATA);
        tx.setData(ByteUtils.stringToByteArray(data));
        tx.calcHash();
        return tx;
    }
}
