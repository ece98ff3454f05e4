package com.evrifen.mychain.baas.tool.restclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.utils.ConfidentialUtil;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.alipay.mychain.sdk.vm.abi.MyFunctionEncoder;
import com.alipay.mychain.sdk.vm.wasm.MyWasmFunctionEncoder;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.request.ConstructDepositRequest;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PKCS8Generator;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.openssl.jcajce.JcaPKCS8Generator;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8EncryptorBuilder;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.client.RestTemplate;

import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The REST client's jobs that need no gateway: transactions built and signed locally with the
 * default account key (an encrypted PKCS#8 file), and the plain request payloads.
 */
class RestClientOfflineTest {

    private static final String PASSWORD = "key-pass";

    @TempDir
    static Path dir;

    private static RestClient client;
    private static byte[] signerPubkey;

    @BeforeAll
    static void buildClientAsACallerDoes() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", bc);
        generator.initialize(new ECGenParameterSpec("secp256k1"));
        KeyPair pair = generator.generateKeyPair();
        byte[] point = ((ECPublicKey) pair.getPublic()).getQ().getEncoded(false);
        signerPubkey = Arrays.copyOfRange(point, 1, 65);

        Path keyFile = dir.resolve("account.key");
        try (JcaPEMWriter writer = new JcaPEMWriter(new FileWriter(keyFile.toFile()))) {
            writer.writeObject(new JcaPKCS8Generator(pair.getPrivate(),
                    new JceOpenSSLPKCS8EncryptorBuilder(PKCS8Generator.AES_256_CBC).setProvider(bc)
                            .setPassword(PASSWORD.toCharArray()).build()));
        }
        RestClientProperties properties = new RestClientProperties();
        properties.setRestUrl("http://127.0.0.1:1");
        properties.setDefaultAccount("alice");
        properties.setDefaultAccountKey(keyFile.toString());
        properties.setDefaultAccountPwd(PASSWORD);
        properties.setReadFileFromExt(true);
        client = new RestClient(new RestTemplate(), properties);
    }

    /**
     * Decodes the raw request into the given SDK request and checks that its hash is the recomputed
     * one and that the default account's key signed it.
     */
    private static Transaction decodeAndVerify(byte[] raw, AbstractTransactionRequest request, ClientParam param) {
        request.fromRlp((RlpList) Rlp.decode2(raw).get(0));
        Transaction tx = request.getTransaction();
        String sentHash = tx.getHash().hexStrValue();
        tx.calcHash();
        assertEquals(sentHash, tx.getHash().hexStrValue());
        assertEquals(sentHash, param.getHash());
        assertEquals(1, tx.getSignatureList().size());
        assertTrue(MyCrypto.getInstance().decodeVerify(signerPubkey, tx.getSignatureList().get(0), tx.getHash().getValue()));
        assertEquals(Utils.getIdentityByName("alice"), tx.getFrom());
        return tx;
    }

    private static RlpList txData(Transaction tx) {
        return (RlpList) Rlp.decode2(tx.getData()).get(0);
    }

    @Test
    void depositIsSignedAndItsContentReadsBack() throws Exception {
        String content = "存证 deposit #1";
        ClientParam param = client.createDepositTransaction("alice", content, 100L, "trace-1");
        assertEquals(content, ConstructDepositRequest.parseDepositString(param));

        JSONObject body = JSON.parseObject(param.getSignData());
        Transaction tx = decodeAndVerify(body.getBytes("depositRaw"), new DepositDataRequest(), param);
        assertEquals(TransactionType.TX_DEPOSIT_DATA, tx.getTxType());
        assertEquals(BigInteger.valueOf(100), tx.getGas());
        assertEquals(tx.getTimestamp(), body.getLongValue("timestamp"));
        assertEquals(8888, tx.getExtensions().get(0).getKey());
        assertEquals("trace-1", ByteUtils.byteArrayToString(tx.getExtensions().get(0).getValue()));

        assertThrows(IllegalArgumentException.class, () -> client.createDepositTransaction("alice", ""));
    }

    @Test
    void confidentialDepositIsSealedForTheTeeKeyAndNeedsIt() throws Exception {
        Keypair tee = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
        String teePublicKey = Base64.getEncoder().encodeToString(tee.getPubkeyEncoded());
        ClientParam param = client.createDepositTransaction("alice", "secret data", 0L, null, "", "user-secret", teePublicKey);

        byte[] sealed = ConstructDepositRequest.parseDepositContent(param);
        assertFalse(Arrays.equals(ByteUtils.stringToByteArray("secret data"), sealed));
        EccK1EnvelopeSGX opener = new EccK1EnvelopeSGX();
        opener.setPrivkey(tee);
        assertEquals("secret data", ByteUtils.byteArrayToString(opener.envelopeOpen(sealed, null)));
        byte[] userKey = ConfidentialUtil.keyGenerate("user-secret", "DefaultSalt".getBytes());
        assertEquals("secret data", ByteUtils.byteArrayToString(new EccK1EnvelopeSGX().envelopeOpen(sealed, userKey)));

        assertThrows(IllegalArgumentException.class,
                () -> client.createDepositTransaction("alice", "x", 0L, null, "", "user-secret", null));
    }

    @Test
    void evmCallCarriesTheSelectorAndArguments() {
        ClientParam param = client.createCallContractTransaction("alice", "counter", "[\"uint\"]",
                "set(uint256,string)", "[7,\"seven\"]", false, null, 50L);
        Transaction tx = decodeAndVerify(JSON.parseObject(param.getSignData()).getBytes("callContractRaw"),
                new CallContractRequest(), param);
        assertEquals(TransactionType.TX_CALL_CONTRACT, tx.getTxType());
        assertEquals(Utils.getIdentityByName("counter"), tx.getTo());
        assertEquals(BigInteger.valueOf(50), tx.getGas());

        RlpList data = txData(tx);
        assertEquals(VMTypeEnum.EVM.getCode(), ByteUtils.byteArrayToInt(data.get(0).getRlpData()));
        String input = ByteUtils.toHexString(data.get(1).getRlpData());
        String selector = MyFunctionEncoder.buildMethodId("set(uint256,string)");
        assertTrue(input.startsWith(selector));
        EVMOutput args = new EVMOutput(input.substring(selector.length()));
        assertEquals(BigInteger.valueOf(7), args.getUint());
        assertEquals("seven", args.getString());
    }

    @Test
    void wasmCallsAreLocalWhenAskedAndTheEncryptVariantPassesTheKeysOn() throws Exception {
        ClientParam param = client.createCallWasmContractTransaction("alice", "wasm", "[\"string\"]",
                "greet(int32,string)", "[-3,\"hi\"]", true, BigInteger.valueOf(5));
        CallContractRequest request = new CallContractRequest();
        Transaction tx = decodeAndVerify(JSON.parseObject(param.getSignData()).getBytes("callWasmContractRaw"),
                request, param);
        assertTrue(request.isLocal());
        assertEquals(BigInteger.valueOf(5), request.getLocalBlockNumber());
        RlpList data = txData(tx);
        assertEquals(VMTypeEnum.WASM.getCode(), ByteUtils.byteArrayToInt(data.get(0).getRlpData()));
        String input = ByteUtils.toHexString(data.get(1).getRlpData());
        String methodId = MyWasmFunctionEncoder.buildMethodId("greet");
        assertTrue(input.startsWith(methodId));
        WASMOutput args = new WASMOutput(input.substring(methodId.length()));
        assertEquals(BigInteger.valueOf(-3), args.getInt32());
        assertEquals("hi", args.getString());

        ClientParam encrypted = client.createCallWasmContractTransactionEncrypt("alice", "wasm", "[]",
                "ping()", "[]", false, null, "tee-pub", "secret");
        JSONObject body = JSON.parseObject(encrypted.getSignData());
        assertEquals("tee-pub", body.getString("teePublicKey"));
        assertEquals("secret", body.getString("secretKey"));
        tx = decodeAndVerify(body.getBytes("callWasmContractRaw"), new CallContractRequest(), encrypted);
        assertEquals(MyWasmFunctionEncoder.buildMethodId("ping"), ByteUtils.toHexString(txData(tx).get(1).getRlpData()));
    }

    @Test
    void nativeCallsCarryRlpArgumentsOrTheGivenBytes() {
        ClientParam param = client.createCallNativeContractTransaction("alice", "native",
                "transfer(identity,int64,string)", "[\"bob\",9,\"memo\"]", false, null);
        Transaction tx = decodeAndVerify(JSON.parseObject(param.getSignData()).getBytes("callNativeContractRaw"),
                new CallContractRequest(), param);
        RlpList data = txData(tx);
        assertEquals(VMTypeEnum.NATIVE.getCode(), ByteUtils.byteArrayToInt(data.get(0).getRlpData()));
        RlpList args = (RlpList) Rlp.decode2(data.get(1).getRlpData()).get(0);
        assertEquals("transfer", ByteUtils.byteArrayToString(args.get(0).getRlpData()));
        assertArrayEquals(Utils.getIdentityByName("bob").getValue(), args.get(1).getRlpData());
        assertEquals(9L, ByteUtils.byteArrayToLong(args.get(2).getRlpData()));
        assertEquals("memo", ByteUtils.byteArrayToString(args.get(3).getRlpData()));

        byte[] raw = {1, 2, 3};
        param = client.createCallNativeContractTransaction("alice", "native", raw, false, null);
        tx = decodeAndVerify(JSON.parseObject(param.getSignData()).getBytes("callNativeContractRaw"),
                new CallContractRequest(), param);
        assertArrayEquals(raw, txData(tx).get(1).getRlpData());
    }

    @Test
    void deployAndUpdateCarryTheCode() {
        byte[] code = {0x60, 0x60, 0x60, 0x40};
        ClientParam deploy = client.createDeployContractTransaction("alice", "counter", code, VMTypeEnum.WASM, 10L, "sk");
        JSONObject body = JSON.parseObject(deploy.getSignData());
        assertEquals("WASM", body.getString("vmTypeEnum"));
        assertEquals("sk", body.getString("secretKey"));
        Transaction tx = decodeAndVerify(body.getBytes("deployContractRaw"), new DeployContractRequest(), deploy);
        assertEquals(TransactionType.TX_DEPLOY_CONTRACT, tx.getTxType());
        assertEquals(Utils.getIdentityByName("counter"), tx.getTo());
        RlpList data = txData(tx);
        assertEquals(VMTypeEnum.WASM.getCode(), ByteUtils.byteArrayToInt(data.get(0).getRlpData()));
        assertArrayEquals(code, data.get(1).getRlpData());
        assertEquals(0, data.get(2).getRlpData().length);

        ClientParam update = client.createUpdateContractTransaction("alice", "counter", code, VMTypeEnum.EVM, null, "sk");
        body = JSON.parseObject(update.getSignData());
        assertEquals(Utils.getIdentityByName("counter").hexStrValue(), body.getString("contractName"));
        assertArrayEquals(code, Base64.getDecoder().decode(body.getString("contractCode")));
        assertEquals("EVM", body.getString("vmType"));
        UpdateContractRequest request = new UpdateContractRequest();
        request.fromRlp((RlpList) Rlp.decode2(body.getBytes("updateContractRaw")).get(0));
        tx = request.getTransaction();
        assertEquals(update.getHash(), tx.getHash().hexStrValue());
        assertTrue(MyCrypto.getInstance().decodeVerify(signerPubkey, tx.getSignatureList().get(0), tx.getHash().getValue()));
        assertEquals(TransactionType.TX_UPDATE_CONTRACT, tx.getTxType());
        assertEquals(Utils.getIdentityByName("counter"), tx.getTo());
        assertArrayEquals(code, txData(tx).get(1).getRlpData());
    }

    @Test
    void accountPayloadsAndRequestStrings() throws Exception {
        ClientParam freeze = client.createFreezeAccountTransaction("alice", "bob");
        assertEquals("", freeze.getHash());
        assertEquals("{\"from\":\"alice\",\"to\":\"bob\"}", freeze.getSignData());
        assertEquals("{\"from\":\"alice\",\"to\":\"carol\"}",
                client.createUnFreezeAccountTransaction("alice", "carol").getSignData());
        ClientParam query = client.createQueryAccountParam("bob");
        assertNull(query.getHash());
        assertEquals("bob", JSON.parseObject(query.getSignData()).getString("queryAccount"));
        assertEquals("bob", client.createQueryAccountForBiz("bob").getQueryAccount());
        assertThrows(IllegalArgumentException.class, () -> client.createFreezeAccountTransaction("alice", ""));
        assertThrows(IllegalArgumentException.class, () -> client.createQueryAccountParam(null));

        assertThrows(IllegalArgumentException.class, () -> client.createSyncTenantMaxTPSStr("", 1));
    }
}
