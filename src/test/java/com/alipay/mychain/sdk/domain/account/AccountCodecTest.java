package com.alipay.mychain.sdk.domain.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.detect.StorageRwSet;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccountCodecTest {

    @Test
    void accountAndContractSurviveRlpAndJsonRoundTrips() {
        AuthMap authMap = new AuthMap();
        authMap.getAuthMap().put(new PublicKey("04aabbcc"), 60);
        authMap.getAuthMap().put(new PublicKey("04ddeeff"), 40);

        Account account = new Account();
        account.setIdentity(new Identity("0a0b"));
        account.setBalance(BigInteger.valueOf(1000));
        account.setAuthMap(authMap);
        account.setRecoverKey(new PublicKey("04112233"));
        account.setRecoverTimestamp(1700000000000L);
        account.setStatus(AccountStatus.FREEZE);
        account.setEncryptionKey(new byte[] {9, 8});
        account.setVersion((short) 3);
        assertTrue(account.isValid());
        Account fromRlp = roundTrip(account, new Account(), new Account());
        assertEquals(AccountStatus.FREEZE, fromRlp.getStatus());
        assertEquals(Integer.valueOf(40), fromRlp.getAuthMap().getAuthMap().get(new PublicKey("04ddeeff")));

        Contract contract = Contract.builder(new Identity("0c0d"), BigInteger.ZERO, authMap, new PublicKey(), 0L,
            AccountStatus.NORMAL, new Hash(new byte[32]), new Hash(ByteUtils.hexStringToBytes("ee")), new byte[] {0x60, 0x60});
        Contract contractFromRlp = roundTrip(contract, new Contract(), new Contract());
        assertArrayEquals(new byte[] {0x60, 0x60}, contractFromRlp.getCode());

        account.getAuthMap().getAuthMap().put(new PublicKey("04"), -1);
        assertFalse(account.isValid());
    }

    @Test
    void storageReadWriteSetsSurviveRlpAndJsonRoundTrips() {
        StorageRwSet rwSet = new StorageRwSet();
        Map<byte[], byte[]> read = new HashMap<byte[], byte[]>();
        read.put(new byte[] {1}, new byte[] {2});
        Map<BigInteger, byte[]> ops = new HashMap<BigInteger, byte[]>();
        ops.put(BigInteger.valueOf(200), new byte[] {4});
        Map<byte[], Map<BigInteger, byte[]>> write = new HashMap<byte[], Map<BigInteger, byte[]>>();
        write.put(new byte[] {3}, ops);
        rwSet.setrSet(Collections.singletonList(read));
        rwSet.setwSet(Collections.singletonList(write));

        roundTrip(rwSet, new StorageRwSet(), new StorageRwSet());
    }

    /**
     * Decodes the object's RLP and its JSON text into the two empty objects, checks that both
     * encode back to the same bytes, and returns the RLP copy.
     */
    private static <T extends MychainObject> T roundTrip(T original, T fromRlp, T fromJson) {
        byte[] rlp = original.toRlp();
        fromRlp.fromRlp((RlpList) Rlp.decode2(rlp).get(0));
        assertArrayEquals(rlp, fromRlp.toRlp());

        JSONObject json = new JSONObject();
        original.toJson(json);
        fromJson.fromJson(JSON.parseObject(json.toJSONString()));
        assertArrayEquals(rlp, fromJson.toRlp());
        return fromRlp;
    }
}
