/*
 * Runs RestClient against the gateway and node that RestStandIns starts once for the class, all
 * through one shared client. Most tests build and sign a transaction locally with a create method
 * and send its hash and signed data through chainCall or chainCallWithReceipt. The later receipt
 * comes from multipleQueryReceipt, or in one case from callWasmContractSync. Chain state and the
 * gateway's handshake count build up across tests, so contracts, accounts and events get UUID
 * names. The helpers lastBlock, depositAfter and waitFor poll the last block until a condition
 * holds, within a 10-second limit.
 */
package com.evrifen.mychain.baas.tool.restclient.online;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.spv.BlockHeaderInfo;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestParam;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.CreateAccountWithPublicKeyRequest;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.model.ReceiptDecoration;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.baas.tool.restclient.response.BlockHeaderInfoResp;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;
import com.evrifen.stubs.node.Ledger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.web.multipart.MultipartFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RestClient's client-signed chain calls against the REST gateway stand-in and the chain node
 * stand-in: transactions built and signed locally, sent through chainCall, their receipts polled.
 */
class RestClientChainCallTest {

    /**
     * Set once in start and shared by every test; close in stop shuts down what start opened.
     */
    private static RestStandIns standIns;
    private static RestClient client;

    @BeforeAll
    static void start() throws IOException {
        standIns = RestStandIns.start();
        client = standIns.restClient();
    }

    @AfterAll
    static void stop() {
        standIns.close();
    }

    @Test
    void shakesHandsAtStartAndAgainAfterAnExpiredToken() throws Exception {
        // Starting the client has already shaken hands, so the count is at least one before any
        // test call.
        int handshakes = standIns.gateway.getAccessControl().getHandshakeCount();
        assertTrue(handshakes >= 1);

        // After the tokens expire, the next call must still succeed and cost exactly one more
        // handshake, so the client renews its token once and retries.
        standIns.gateway.getAccessControl().expireTokens();
        // The empty hash and request string are enough for QUERYLASTBLOCK.
        BaseResp last = client.chainCall("", RestStandIns.BIZID, "", Method.QUERYLASTBLOCK);

        assertTrue(last.isSuccess(), last.getData());
        assertEquals(handshakes + 1, standIns.gateway.getAccessControl().getHandshakeCount());
    }

    @Test
    void depositsAndPollsTheReceipt() throws Exception {
        ClientParam deposit = client.createDepositTransaction(RestStandIns.ACCOUNT, "hello chain");

        // The gateway answers a deposit with the transaction hash as data, not the receipt.
        BaseResp sent = client.chainCall(deposit.getHash(), deposit.getSignData(), Method.DEPOSIT);
        assertTrue(sent.isSuccess(), sent.getData());
        assertEquals(deposit.getHash(), sent.getData());

        // The receipt JSON is read two ways: as ReceiptDecoration for hash and result code, and as
        // TransactionReceipt for the logs.
        BaseResp receipt = client.multipleQueryReceipt(RestStandIns.BIZID, deposit.getHash());
        assertTrue(receipt.isSuccess(), receipt.getData());
        ReceiptDecoration decoration = JSON.parseObject(receipt.getData(), ReceiptDecoration.class);
        assertEquals(deposit.getHash(), decoration.getHash());
        assertEquals(0, decoration.getResult());
        TransactionReceipt parsed = JSON.parseObject(receipt.getData(), TransactionReceipt.class);
        // The first log carries the deposited text as UTF-8 bytes.
        assertEquals("hello chain", new String(parsed.getLogs().get(0).getLogData(), StandardCharsets.UTF_8));
    }

    @Test
    void aDepositTheNodeRefusesReadsAsItsFailure() throws Exception {
        // The transaction is signed for an account the node does not know, so building it locally
        // still works.
        ClientParam deposit = client.createDepositTransaction("no-such-account", "refused");

        BaseResp receipt = client.chainCallWithReceipt(CallRestParam.builder().hash(deposit.getHash())
                .requestStr(deposit.getSignData()).method(Method.DEPOSIT).build());
        assertFalse(receipt.isSuccess(), receipt.getData());
        // The refusal comes back as ErrorCode.OTHERS, with its number written as a string in the
        // code field.
        assertEquals(String.valueOf(ErrorCode.OTHERS.getErrorCode()), receipt.getCode());
    }

    @Test
    void deploysCallsAndUpdatesAnEvmContract() throws Exception {
        String contract = "evm-" + UUID.randomUUID();
        ClientParam deploy = client.createDeployContractTransaction(RestStandIns.ACCOUNT, contract,
                new byte[] {0x60, 0x01}, VMTypeEnum.EVM);
        assertTrue(client.chainCallWithReceipt(CallRestParam.builder().hash(deploy.getHash())
                .requestStr(deploy.getSignData()).method(Method.DEPLOYCONTRACT).build()).isSuccess());

        ClientParam call = client.createCallContractTransaction(RestStandIns.ACCOUNT, contract,
                "[\"uint256\",\"string\"]", "echo(uint256,string)", "[42,\"hi\"]", false, null);
        BaseResp receipt = client.chainCallWithReceipt(CallRestParam.builder().hash(call.getHash())
                .requestStr(call.getSignData()).method(Method.CALLCONTRACT).build());
        assertTrue(receipt.isSuccess(), receipt.getData());
        TransactionReceipt parsed = JSON.parseObject(receipt.getData(), TransactionReceipt.class);
        // The receipt output bytes are hex-encoded before EVM decoding, and uint256 comes back as
        // BigInteger, so 42 compares as BigInteger.valueOf(42).
        List<Object> output = ContractParameterUtils.getEVMOutput(new EVMOutput(Hex.encodeHexString(parsed.getOutput())),
                Arrays.asList("uint256", "string"));
        assertEquals(Arrays.asList(BigInteger.valueOf(42), "hi"), output);

        ClientParam update = client.createUpdateContractTransaction(RestStandIns.ACCOUNT, contract,
                new byte[] {0x60, 0x02}, VMTypeEnum.EVM, 0L, null);
        BaseResp updated = client.chainCallWithReceipt(CallRestParam.builder().hash(update.getHash())
                .requestStr(update.getSignData()).method(Method.UPDATECONTRACT).build());
        assertTrue(updated.isSuccess(), updated.getData());
        BaseResp queried = client.chainCall(CallRestParam.builder().contractName(contract)
                .method(Method.QUERYCONTRACT).build());
        // The query result must show the updated code bytes 0x60 0x02 in hex, which shows the
        // update replaced the deployed 0x60 0x01.
        assertTrue(queried.getData().contains("6002"), queried.getData());
    }

    @Test
    void callsAWasmContractAndDecodesTheOutput() throws Exception {
        String contract = "wasm-" + UUID.randomUUID();
        ClientParam deploy = client.createDeployContractTransaction(RestStandIns.ACCOUNT, contract,
                new byte[] {0x00, 0x61, 0x73, 0x6d}, VMTypeEnum.WASM);
        assertTrue(client.chainCallWithReceipt(CallRestParam.builder().hash(deploy.getHash())
                .requestStr(deploy.getSignData()).method(Method.DEPLOYWASMCONTRACT).build()).isSuccess());

        ClientParam call = client.createCallWasmContractTransaction(RestStandIns.ACCOUNT, contract,
                "[\"int32\",\"string\"]", "echo(int32,string)", "[7,\"wasm\"]", false, null);
        // A plain chainCall returns before the receipt, so the output is read from a separate
        // receipt poll.
        assertTrue(client.chainCall(call.getHash(), call.getSignData(), Method.CALLWASMCONTRACT).isSuccess());
        BaseResp receipt = client.multipleQueryReceipt(RestStandIns.BIZID, call.getHash());
        TransactionReceipt parsed = JSON.parseObject(receipt.getData(), TransactionReceipt.class);
        assertEquals("[7,\"wasm\"]", JSON.toJSONString(WasmParaUtils.getWasmReturnValues(
                new WASMOutput(Hex.encodeHexString(parsed.getOutput())), new String[] {"int32", "string"})));

        ClientParam sync = client.createCallWasmContractTransaction(RestStandIns.ACCOUNT, contract,
                "[\"int32\",\"string\"]", "echo(int32,string)", "[8,\"sync\"]", false, null);
        // The sync call returns the decoded values as data; its type list is written without
        // quotes, unlike the JSON list used to build the call.
        BaseResp decoded = client.callWasmContractSync(RestStandIns.BIZID, sync.getHash(), sync.getSignData(),
                "[int32,string]");
        assertEquals("[8,\"sync\"]", decoded.getData());
    }

    @Test
    void createsAnAccountByPublicKey() throws Exception {
        Keypair key = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
        String name = "user-" + UUID.randomUUID();
        // One public key fills both key fields of the request; the query below expects it as both
        // the recover key and an entry of the auth map.
        String requestStr = JSON.toJSONString(new CreateAccountWithPublicKeyRequest(name,
                Ledger.publicKeyOf(key).hexStrValue(), Ledger.publicKeyOf(key).hexStrValue()));

        // This request is not signed locally; it carries a JSON body and the bizid, unlike the
        // transactions above.
        BaseResp created = client.createAccountByPublicKeyWithReceipt(CallRestParam.builder().bizid(RestStandIns.BIZID)
                .requestStr(requestStr).method(Method.CREATEACCOUNT).build());
        assertTrue(created.isSuccess(), created.getData());

        ClientParam query = client.createQueryAccountParam(name);
        BaseResp queried = client.chainCall(query.getHash(), query.getSignData(), Method.QUERYACCOUNT);
        Account account = new Account();
        account.fromJson(JSON.parseObject(queried.getData()));
        assertEquals(Ledger.publicKeyOf(key), account.getRecoverKey());
        assertTrue(account.getAuthMap().getAuthMap().containsKey(Ledger.publicKeyOf(key)));
    }

    @Test
    void readsRawBlockHeaderInfos() throws Exception {
        ClientParam deposit = client.createDepositTransaction(RestStandIns.ACCOUNT, "for a header");
        client.chainCall(deposit.getHash(), deposit.getSignData(), Method.DEPOSIT);
        // Waiting for the receipt puts the deposit into a block before any headers are read.
        assertTrue(client.multipleQueryReceipt(RestStandIns.BIZID, deposit.getHash()).isSuccess());

        // The four arguments are passed as they stand; the asserts below expect exactly one header
        // info, for block number 1.
        String requestStr = client.createQUeryBlockHeaderInfosRequestStr("1", null, "1", "0");
        BlockHeaderInfoResp infos = client.chainCallRawBlockHeaderInfo("", RestStandIns.BIZID, requestStr,
                Method.QUERYBLOCKHEADERINFOSRAW);

        assertTrue(infos.isSuccess(), infos.getCode());
        // decode2 returns a list whose first item is the RLP list of header infos, and each entry
        // is read with BlockHeaderInfo.fromRlp.
        RlpList list = (RlpList) Rlp.decode2(infos.getRawData()).get(0);
        assertEquals(1, list.size());
        BlockHeaderInfo info = new BlockHeaderInfo();
        info.fromRlp((RlpList) list.get(0));
        assertEquals(BigInteger.ONE, info.getBlockHeader().getNumber());
    }

    @Test
    void depositsBigFilesWithAndWithoutTheObjectStore() throws Exception {
        byte[] content = "a big file".getBytes(StandardCharsets.UTF_8);
        String sha256 = Hex.encodeHexString(MessageDigest.getInstance("SHA-256").digest(content));

        // The block number is taken before the upload, so depositAfter waits for the block the
        // upload adds.
        BigInteger before = lastBlock().getBlockHeader().getNumber();
        BaseResp withOss = client.depositBigfile(RestStandIns.ACCOUNT, "oss", files(content));
        assertTrue(withOss.isSuccess(), withOss.getCode());
        File[] stored = standIns.ossFolder.toFile().listFiles();
        // The object-store path writes one file holding the uploaded bytes, and the chain records
        // "<stored name>;<sha256 hex>".
        assertEquals(1, stored.length);
        assertArrayEquals(content, Files.readAllBytes(stored[0].toPath()));
        assertEquals(stored[0].getName() + ";" + sha256, depositAfter(before));
        // The returned data is the hash of the first transaction in the newest block.
        assertEquals(lastBlock().getBlockBody().getTransactionList().get(0).getHash().hexStrValue(), withOss.getData());

        before = lastBlock().getBlockHeader().getNumber();
        BaseResp withoutOss = client.depositBigfile(RestStandIns.ACCOUNT, "local", files(content));
        assertTrue(withoutOss.isSuccess(), withoutOss.getCode());
        // Without the object store no new file appears, so the folder still holds only the first
        // upload; the deposit still ends with the content's SHA-256.
        assertEquals(1, standIns.ossFolder.toFile().listFiles().length);
        assertTrue(depositAfter(before).endsWith(";" + sha256));
    }

    @Test
    void listensToTopicsReliablyUntilUnlistened() throws Exception {
        // The listener appends while the test thread reads, so a copy-on-write list lets both use
        // it without locking.
        final List<PushTopicsEvent> events = new CopyOnWriteArrayList<PushTopicsEvent>();
        String eventId = "event-" + UUID.randomUUID();
        Long taskId = client.listenTopicsReliably(eventId, Collections.singletonList("deposit_data"),
                message -> events.add((PushTopicsEvent) message), VMTypeEnum.EVM, false);
        // The test waits until the gateway records progress for this event id, so the subscription
        // exists before the deposit it must hear.
        waitFor(() -> standIns.gateway.getAdmin().eventProgress(RestStandIns.BIZID, eventId) != null);

        ClientParam deposit = client.createDepositTransaction(RestStandIns.ACCOUNT, "an event");
        client.chainCall(deposit.getHash(), deposit.getSignData(), Method.DEPOSIT);
        waitFor(() -> !events.isEmpty());
        assertEquals("deposit_data", events.get(0).getResults().get(0).getTopic());
        assertEquals(deposit.getHash(), events.get(0).getResults().get(0).getTxHash().hexStrValue());
        BigInteger block = BigInteger.valueOf(JSON.parseObject(client.multipleQueryReceipt(RestStandIns.BIZID,
                deposit.getHash()).getData(), ReceiptDecoration.class).getBlockNumber());
        // Progress has to reach the deposit's block number, read from its receipt, so the
        // gateway's stored progress follows delivered events.
        waitFor(() -> block.equals(standIns.gateway.getAdmin().eventProgress(RestStandIns.BIZID, eventId)));

        // Progress is read once unlisten succeeds; a confirmed later deposit plus a 600 ms pause
        // must leave it unchanged.
        assertTrue(client.unlistenTopicsReliably(taskId));
        BigInteger progress = standIns.gateway.getAdmin().eventProgress(RestStandIns.BIZID, eventId);
        ClientParam later = client.createDepositTransaction(RestStandIns.ACCOUNT, "no longer heard");
        client.chainCall(later.getHash(), later.getSignData(), Method.DEPOSIT);
        assertTrue(client.multipleQueryReceipt(RestStandIns.BIZID, later.getHash()).isSuccess());
        Thread.sleep(600);
        assertEquals(progress, standIns.gateway.getAdmin().eventProgress(RestStandIns.BIZID, eventId));
    }

    /**
     * The deposited text of the newest block, once there is a block after the given one.
     */
    private static String depositAfter(BigInteger block) throws Exception {
        // The block number is compared with compareTo, so any newer block ends the wait, and the
        // text is then read from the first transaction of the newest block.
        waitFor(() -> lastBlock().getBlockHeader().getNumber().compareTo(block) > 0);
        return new String(lastBlock().getBlockBody().getTransactionList().get(0).getData(), StandardCharsets.UTF_8);
    }

    /**
     * Each call asks the gateway for the last block again and parses its JSON into a new Block, so
     * successive calls can return different blocks.
     */
    private static Block lastBlock() throws Exception {
        Block block = new Block();
        block.fromJson(JSON.parseObject(client.chainCall("", RestStandIns.BIZID, "", Method.QUERYLASTBLOCK).getData()));
        return block;
    }

    /**
     * Polls every 50 ms and fails with an assertion once 10 s have passed; an exception thrown by
     * the check stops the wait at once.
     */
    private static void waitFor(Check check) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!check.holds()) {
            assertFalse(System.currentTimeMillis() > deadline, "waited 10 s in vain");
            Thread.sleep(50);
        }
    }

    /**
     * Unlike Runnable or a plain supplier, holds may throw, so checks can call lastBlock and other
     * client methods directly.
     */
    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * depositBigfile takes an iterator of form entries, so the one file is wrapped in a
     * single-entry map under the key "file".
     */
    private static Iterator<Map.Entry<String, MultipartFile>> files(byte[] content) {
        return Collections.<String, MultipartFile>singletonMap("file", new BytesFile(content)).entrySet().iterator();
    }

    /**
     * An uploaded file held in memory.
     */
    private static final class BytesFile implements MultipartFile {
        /**
         * The array is kept as given, not copied on construction.
         */
        private final byte[] content;

        private BytesFile(byte[] content) {
            this.content = content;
        }

        @Override
        public String getName() {
            return "file";
        }

        @Override
        public String getOriginalFilename() {
            return "file.txt";
        }

        @Override
        public String getContentType() {
            return "text/plain";
        }

        @Override
        public boolean isEmpty() {
            return content.length == 0;
        }

        @Override
        public long getSize() {
            return content.length;
        }

        @Override
        public byte[] getBytes() {
            // A copy is handed out, so callers cannot change the stored bytes through it.
            return content.clone();
        }

        @Override
        public InputStream getInputStream() {
            // The stream reads the stored array directly and is new on each call, so every read
            // starts at the first byte.
            return new ByteArrayInputStream(content);
        }

        @Override
        public void transferTo(File dest) throws IOException {
            // Writes the whole content to dest in one call, creating or overwriting the file.
            Files.write(dest.toPath(), content);
        }
    }
}
