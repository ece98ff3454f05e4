/*
 * Client for a blockchain REST gateway. It builds transaction payloads with a locally loaded
 * signer, posts them through RestHttpClient, and wraps each gateway call in a handshake, token
 * refresh, retries and receipt polling. The constructor loads an optional default signing key and
 * fixes the endpoint URLs. init() must then read the access secret and make the first handshake,
 * which sets restToken; every later call reads that shared volatile token. On code 202 a call runs
 * shake() to replace the token before the injected RetryTemplate runs it again. The create*
 * methods only return ClientParam objects or JSON strings, which callers pass to chainCall,
 * chainCallForBiz or the *WithReceipt methods that poll multipleQueryReceipt. The class also
 * registers reliable event-listening tasks on a lazily started TimerTaskManager, and it consumes
 * and acknowledges trigger messages.
 */
package com.evrifen.mychain.baas.tool.restclient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.NativeCallParameters;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.evrifen.mychain.baas.tool.restclient.cccs.CccsAdminRequest;
import com.evrifen.mychain.baas.tool.restclient.client.RestHttpClient;
import com.evrifen.mychain.baas.tool.restclient.exception.BaaSGateWayException;
import com.evrifen.mychain.baas.tool.restclient.model.AccountRequest;
import com.evrifen.mychain.baas.tool.restclient.model.BlockchainConfig;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestBizParam;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestParam;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.CodeAuditParam;
import com.evrifen.mychain.baas.tool.restclient.model.FreezeAccountWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.rest.request.QueryBlockHeaderInfosRequest;
import com.evrifen.mychain.baas.tool.restclient.model.ReceiptDecoration;
import com.evrifen.mychain.baas.tool.restclient.model.RestClientReliableEventTask;
import com.evrifen.mychain.baas.tool.restclient.model.ShakeRequest;
import com.evrifen.mychain.baas.tool.restclient.model.SyncTenantTPSRequest;
import com.evrifen.mychain.baas.tool.restclient.model.UnFreezeAccountWithSignature;
import com.evrifen.mychain.baas.tool.restclient.request.AckMQMessageRequest;
import com.evrifen.mychain.baas.tool.restclient.request.ConstructCallContractRequest;
import com.evrifen.mychain.baas.tool.restclient.request.ConstructDeployContractRequest;
import com.evrifen.mychain.baas.tool.restclient.request.ConstructDepositRequest;
import com.evrifen.mychain.baas.tool.restclient.request.ConsumeMQMessageRequest;
import com.evrifen.mychain.baas.tool.restclient.request.UpdateContractRequestBuilder;
import com.evrifen.mychain.baas.tool.restclient.response.AckMQMessageResponse;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.baas.tool.restclient.response.BlockHeaderInfoResp;
import com.evrifen.mychain.baas.tool.restclient.response.ConsumeMQMessageResponse;
import com.evrifen.mychain.baas.tool.restclient.task.TimerTaskManager;
import com.evrifen.mychain.baas.tool.restclient.utils.CertUtil;
import com.evrifen.mychain.baas.tool.restclient.utils.CheckBizParam;
import com.evrifen.mychain.baas.tool.restclient.utils.OssUtil;
import com.evrifen.mychain.baas.tool.utils.AESUtils;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.WasmParaType;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;
import com.evrifen.mychain.rest.v2.response.RestResponse;
import com.google.common.base.Strings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;

import lombok.NonNull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpMethod;
import org.springframework.retry.RetryCallback;
import org.springframework.retry.RetryContext;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

/**
 * One instance holds the token and signer state for one gateway identity (accessId and the
 * configured bizid). The retry template, HTTP client and ossUtil are field-injected by Spring
 * after the constructor returns, so they are still null inside the constructor, and nothing there
 * may use them.
 */
public class RestClient {

    /**
     * Content type passed with every callBaaSRest request made here, the handshake included; the
     * message-queue calls go through callBaaSData and do not pass it.
     */
    private static final String CONTENT_TYPE = "application/json;charset=utf-8";

    /**
     * 放开aes密钥长度限制
     */
    static {
        AESUtils.openAESLengthLimitation();
    }

    private static final Logger logger = LoggerFactory.getLogger(RestClient.class);

    private RestTemplate restTemplate;
    private RestClientProperties restClientProperties;
    /**
     * Single-element signer list built from the default account key in the constructor and handed
     * to every transaction builder below; it keeps its default null value when either key setting
     * is empty or loading the key fails.
     */
    private List<SignerBase> signerBases;
    /**
     * Text of the access secret, assigned by init() and used by shake() to sign the handshake, so
     * it must be set before the first shake() runs.
     */
    private String accessSecret;
    /**
     * Session token from the last handshake answered with code 200. It is volatile because shake()
     * may replace it on any request thread while other threads read it when stamping requests; a
     * reader inside a retry callback sees a new value on its next attempt.
     */
    private volatile String restToken;
    /**
     * Runs every retrying call in this class: each callback decides which responses to turn into
     * exceptions, and this template's own policy decides whether an attempt that threw is run
     * again.
     */
    @Autowired
    public RetryTemplate retryTemplate;

    /**
     * Optional bean; only depositBigfile uses it, and only when its endpoint argument equals
     * "oss".
     */
    @Autowired(required = false)
    private OssUtil ossUtil;

    /**
     * The endpoint URLs are fixed once in the constructor from restUrl and are never changed
     * afterwards.
     */
    private final String shakeUrl;

    private final String chainCallUrl;

    private final String chainCallBizUrl;

    private final String contractAuditUrl;

    /**
     * 轮询控制器
     */
    private static TimerTaskManager timerTaskManager;

    /**
     * Injected when a RestHttpClient bean exists; getHttpClient() creates one on first use when
     * none was injected.
     */
    @Autowired
    private RestHttpClient httpClient;

    /**
     * Sets up only what needs no injected bean: the optional default signer and the four endpoint
     * URLs. The access secret and the token are filled in later by init().
     */
    public RestClient(RestTemplate restTemplate, RestClientProperties restClientProperties) throws IOException {
        this.restTemplate = restTemplate;
        this.restClientProperties = restClientProperties;

        // Both the key location and its password must be non-empty for a signer to be built.
        if (!StringUtils.isEmpty(restClientProperties.getDefaultAccountKey()) &&
                !StringUtils.isEmpty(restClientProperties.getDefaultAccountPwd())) {
            try {
                // The key location is resolved by readFromMultiSource, as a classpath resource or
                // a filesystem path depending on readFileFromExt, and the bytes are loaded by
                // Pkcs8KeyOperator with the configured password.
                byte[] privateKeyBuf = readFromMultiSource(restClientProperties.getDefaultAccountKey());
                Keypair keypair = new Pkcs8KeyOperator().load(privateKeyBuf, restClientProperties.getDefaultAccountPwd());
                SignerBase signerBase = MyCrypto.getInstance().createSigner(keypair);
                signerBases = Arrays.asList(signerBase);
            } catch (Exception e) {
                // A load failure is only logged, so construction still succeeds and calls that use
                // no signer, such as the queries and the handshake, keep working.
                logger.warn("init rest client error:{}", e.getMessage(), e);
            }
        }

        // Each URL is restUrl plus a fixed path with a leading slash, so a base of "x/" gives
        // "x//api/contract/shakeHand".
        shakeUrl = restClientProperties.getRestUrl() + "/api/contract/shakeHand";
        chainCallUrl = restClientProperties.getRestUrl() + "/api/contract/chainCall";
        chainCallBizUrl = restClientProperties.getRestUrl() + "/api/contract/chainCallForBiz";
        contractAuditUrl = restClientProperties.getRestUrl() + "/api/contract/codeAudit";

    }

    /**
     * Reads the stream to its end in 2048-byte chunks and returns all the bytes; a 5000-byte
     * stream is read as 2048, 2048 and 904 bytes before read() returns -1.
     */
    private byte[] readFromInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[2048];
        int length = 0;
        // A zero-length read keeps the loop going; only -1, the end of the stream, stops it.
        while ((length = inputStream.read(buf)) >= 0)
            byteArrayOutputStream.write(buf, 0, length);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Picks the secret's source from accessSecretType, compared without regard to case. "File"
     * reads the filesystem path named by accessSecret, and "Flat" takes the property text itself
     * as the secret. Any other value, null included, falls back to readFromMultiSource.
     */
    private byte[] readAccessSecret() throws IOException {
        if ("File".equalsIgnoreCase(restClientProperties.getAccessSecretType())) {
            return readFromInputStream(new FileInputStream(restClientProperties.getAccessSecret()));
        } else if ("Flat".equalsIgnoreCase(restClientProperties.getAccessSecretType())) {
            // getBytes() uses the platform default charset, and init() turns the bytes back into a
            // String with that same charset, so the text comes back unchanged.
            return restClientProperties.getAccessSecret().getBytes();
        }

        return readFromMultiSource(restClientProperties.getAccessSecret());
    }

    /**
     * readFileFromExt false looks the name up on the classpath of this class's loader; true opens
     * it as a filesystem path.
     */
    private byte[] readFromMultiSource(String name) throws IOException {
        InputStream inputStream;
        if (!restClientProperties.getReadFileFromExt()) {
            inputStream = RestClient.class.getClassLoader().getResourceAsStream(name);
        } else {
            inputStream = new FileInputStream(name);
        }

        return readFromInputStream(inputStream);
    }


    /**
     * Handshake: signs accessId followed by the current time in milliseconds, using accessSecret,
     * and sends the id, that time as text and the signature to shakeUrl. With accessId "a1" at
     * time 1234 the signed text is "a11234". The reply's data becomes restToken.
     */
    private void shake() throws Exception {
        if (logger.isInfoEnabled()) {
            logger.info("start shake hand");
        }

        long now = System.currentTimeMillis();
        String secret = CertUtil.sign(restClientProperties.getAccessId() + now, accessSecret);

        ShakeRequest shakeRequest = ShakeRequest.builder()
                .accessId(restClientProperties.getAccessId())
                .time(now + "")
                .secret(secret)
                .build();

        BaseResp resp = getHttpClient().callBaaSRest(shakeUrl, CONTENT_TYPE, shakeRequest, restTemplate);
        // Only code "200" replaces the token; any other code keeps the previous one, which is
        // still null before the first good handshake, and this method does not throw for it.
        this.restToken = resp.getCode().equals("200") ? resp.getData() : this.restToken;
        if (logger.isInfoEnabled()) {
            logger.info("shake hand finished, code:" + resp.getCode());
        }
    }

    /**
     * The order matters: accessSecret must be set before shake() signs with it. Running after
     * injection also lets shake() use an injected RestHttpClient. An exception here propagates out
     * of bean initialization.
     */
    @PostConstruct
    public void init() throws Exception {
        this.accessSecret = new String(readAccessSecret());
        shake();
    }


    /**
     * Builds a JSON object with the keys eventId, blockNumStr and forceUpdate, taking the values
     * as given, with forceUpdate as a JSON boolean.
     */
    public String createUpdateEventTopicRequestStr(String eventId, String blockNumStr, boolean forceUpdate) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("eventId", eventId);
        jsonObject.put("blockNumStr", blockNumStr);
        jsonObject.put("forceUpdate", forceUpdate);

        return jsonObject.toJSONString();
    }

    /**
     * Rejects null or zero-length strings with an IllegalArgumentException whose message is the
     * rejected value itself; whitespace-only strings such as " " pass.
     */
    private void checkParamEmpty(String param) {
        if (null == param || param.length() == 0) {
            throw new IllegalArgumentException(param);
        }
    }

    /**
     * The deposit overloads narrow to the two full builders: a missing gas becomes 0 and, on the
     * traceId path, a missing groupId becomes "". Content is sent as its UTF-8 bytes, and the
     * account name becomes an identity through Utils.getIdentityByName.
     */
    public ClientParam createDepositTransaction(String account, String content) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(content);
        return createDepositTransaction(account, content, Long.valueOf(0));
    }

    public ClientParam createDepositTransaction(String account, String content, String traceId) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(content);
        return createDepositTransaction(account, content, Long.valueOf(0), traceId);
    }

    /**
     * Calls the four-argument builder, which takes no traceId or groupId, whereas the traceId
     * overloads reach the six-argument builder.
     */
    public ClientParam createDepositTransaction(String account, String content, Long gas) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(content);
        return new ConstructDepositRequest().
                createDepositTransaction(Utils.getIdentityByName(account),
                        content.getBytes("utf-8"), gas, signerBases);
    }

    public ClientParam createDepositTransaction(String account, String content, Long gas, String traceId) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(content);
        return createDepositTransaction(account, content, gas, traceId, "");
    }

    public ClientParam createDepositTransaction(@NonNull String account, @NonNull String content,
                                                Long gas, String traceId, String groupId) throws Exception {
        return new ConstructDepositRequest().
                createDepositTransaction(Utils.getIdentityByName(account),
                        content.getBytes("utf-8"), gas, signerBases, traceId, groupId);
    }

    /**
     * With a secretKey and a teePublicKey the content is sealed for the TEE before it is signed; a
     * secretKey without a teePublicKey is refused.
     */
    public ClientParam createDepositTransaction(@NonNull String account, @NonNull String content,
                                                Long gas, String traceId, String groupId,
                                                String secretKey, String teePublicKey) throws Exception {
        return new ConstructDepositRequest().
                createDepositTransaction(Utils.getIdentityByName(account),
                        content.getBytes("utf-8"), gas, signerBases, traceId, groupId, secretKey, teePublicKey);
    }

    /**
     * The shorter EVM overloads default gas to 0 and traceId and groupId to null.
     */
    public ClientParam createCallContractTransaction(String account, String contractName, String outTypes,
                                                     String methodSignature, @NonNull String inputParamListStr,
                                                     Boolean isLocalTransaction, BigInteger blockNumber) {
        return createCallContractTransaction(account, contractName, outTypes, methodSignature, inputParamListStr,
                isLocalTransaction, blockNumber, Long.valueOf(0), null, null);
    }

    public ClientParam createCallContractTransaction(String account, String contractName, String outTypes,
                                                     String methodSignature, @NonNull String inputParamListStr,
                                                     Boolean isLocalTransaction, BigInteger blockNumber,
                                                     Long gas) {
        return createCallContractTransaction(account, contractName, outTypes, methodSignature, inputParamListStr,
                isLocalTransaction, blockNumber, gas, null, null);
    }

    /**
     * Builds an EVM call with VMTypeEnum.EVM. The native-call parameters, TEE public key and
     * secret key are passed as null, and the method signature and input string are forwarded
     * untouched.
     */
    public ClientParam createCallContractTransaction(@NonNull String account, @NonNull String contractName, String outTypes,
                                                     @NonNull String methodSignature, @NonNull String inputParamListStr,
                                                     Boolean isLocalTransaction, BigInteger blockNumber,
                                                     Long gas, String traceId, String groupId) {
        checkParamEmpty(account);
        checkParamEmpty(contractName);
        checkParamEmpty(methodSignature);

        return new ConstructCallContractRequest().
                createCallContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), outTypes,
                        methodSignature, inputParamListStr, isLocalTransaction,
                        blockNumber, gas, signerBases, VMTypeEnum.EVM, null, null, null,
                        traceId, groupId);
    }

    /**
     * Serializes a BlockchainConfig of the three values to JSON. Only propValue is checked for
     * emptiness; source is only null-checked by Lombok.
     */
    public String createBlockchainConfigRequestStr(String propValue, @NonNull String source,
                                                   @NonNull int version) {
        checkParamEmpty(propValue);

        BlockchainConfig blockchainConfig = BlockchainConfig.builder()
                .propValue(propValue)
                .source(source)
                .version(version)
                .build();
        return JSON.toJSONString(blockchainConfig);
    }

    /**
     * Serializes the tenant id and maximum TPS to JSON; tenantId must be non-empty.
     */
    public String createSyncTenantMaxTPSStr(String tenantId, @NonNull long maxTPS) {
        checkParamEmpty(tenantId);

        SyncTenantTPSRequest syncTenantMaxTPSRequest = SyncTenantTPSRequest.builder()
                .tenantId(tenantId)
                .maxTPS(maxTPS)
                .build();
        return JSON.toJSONString(syncTenantMaxTPSRequest);
    }

    /**
     * The same checks run here and again in the ten-argument form; the defaults are gas 0 and null
     * traceId and groupId.
     */
    public ClientParam createCallWasmContractTransaction(String account, String contractName, String outTypes,
                                                         @NonNull String methodSignature, @NonNull String inputParamStr,
                                                         Boolean isLocalTransaction, BigInteger blockNumber) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(contractName);
        checkParamEmpty(methodSignature);

         return createCallWasmContractTransaction(account, contractName, outTypes, methodSignature, inputParamStr,
                 isLocalTransaction, blockNumber, Long.valueOf(0), null, null);
    }

    public ClientParam createCallWasmContractTransaction(String account, String contractName, String outTypes,
                                                         @NonNull String methodSignature, @NonNull String inputParamStr,
                                                         Boolean isLocalTransaction, BigInteger blockNumber,
                                                         Long gas) throws Exception {

        return createCallWasmContractTransaction(account, contractName, outTypes, methodSignature, inputParamStr,
                isLocalTransaction, blockNumber, gas, null, null);
    }

    /**
     * Same as the EVM builder but with VMTypeEnum.WASM; inputParamStr is forwarded as the input
     * string.
     */
    public ClientParam createCallWasmContractTransaction(String account, String contractName, String outTypes,
                                                         String methodSignature, @NonNull String inputParamStr,
                                                         Boolean isLocalTransaction, BigInteger blockNumber,
                                                         Long gas, String traceId, String groupId) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(contractName);
        checkParamEmpty(methodSignature);

        return new ConstructCallContractRequest().
                createCallContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), outTypes,
                        methodSignature, inputParamStr, isLocalTransaction,
                        blockNumber, gas, signerBases, VMTypeEnum.WASM, null, null, null,
                        traceId, groupId);
    }

    /**
     * The eighth and ninth arguments are both Strings, so this resolves to the overload taking
     * groupId rather than the one taking Long gas; there gas is fixed at 0, and groupId arrives as
     * null.
     */
    public ClientParam createCallWasmContractTransactionEncrypt(String account, String contractName, String outTypes,
                                                                String methodSignature, @NonNull String inputParamStr,
                                                                Boolean isLocalTransaction, BigInteger blockNumber,
                                                                String teePublicKey, String secretKey) throws Exception {
        return createCallWasmContractTransactionEncrypt(account, contractName, outTypes, methodSignature, inputParamStr,
                isLocalTransaction, blockNumber, teePublicKey, secretKey, null);
    }

    /**
     * Encrypting WASM call with gas fixed at 0 and no traceId. teePublicKey and secretKey go into
     * the builder positions that the plain calls fill with null.
     */
    public ClientParam createCallWasmContractTransactionEncrypt(@NonNull String account, @NonNull String contractName, String outTypes,
                                                                @NonNull String methodSignature, @NonNull String inputParamStr,
                                                                Boolean isLocalTransaction, BigInteger blockNumber, String teePublicKey,
                                                                String secretKey, String groupId) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(contractName);
        checkParamEmpty(methodSignature);

        return new ConstructCallContractRequest().
                createCallContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), outTypes,
                        methodSignature, inputParamStr, isLocalTransaction,
                        blockNumber, 0L, signerBases, VMTypeEnum.WASM, null, teePublicKey, secretKey, null,
                        groupId);
    }

    /**
     * Delegates with groupId "", whereas the encrypting overload without gas passes null.
     */
    public ClientParam createCallWasmContractTransactionEncrypt(String account, String contractName, String outTypes,
                                                                String methodSignature, @NonNull String inputParamStr,
                                                                Boolean isLocalTransaction, BigInteger blockNumber,
                                                                Long gas, String teePublicKey, String secretKey) throws Exception {
        return createCallWasmContractTransactionEncrypt(account, contractName, outTypes, methodSignature, inputParamStr,
                isLocalTransaction, blockNumber, gas, teePublicKey, secretKey, "");
    }

    public ClientParam createCallWasmContractTransactionEncrypt(@NonNull String account, @NonNull String contractName, String outTypes,
                                                                @NonNull String methodSignature, @NonNull String inputParamStr,
                                                                Boolean isLocalTransaction, BigInteger blockNumber,
                                                                Long gas, String teePublicKey,
                                                                String secretKey, String groupId) throws Exception {
        checkParamEmpty(account);
        checkParamEmpty(contractName);
        checkParamEmpty(methodSignature);

        return new ConstructCallContractRequest().
                createCallContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), outTypes,
                        methodSignature, inputParamStr, isLocalTransaction,
                        blockNumber, gas, signerBases, VMTypeEnum.WASM, null, teePublicKey, secretKey, null, groupId);
    }

    /**
     * The byte[] native overloads default gas to 0 and groupId to "".
     */
    public ClientParam createCallNativeContractTransaction(String account, String contractName,
                                                           @NonNull byte[] parameterData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber) {
        return createCallNativeContractTransaction(account, contractName, parameterData,
                isLocalTransaction, blockNumber, Long.valueOf(0), "");
    }

    public ClientParam createCallNativeContractTransaction(String account, String contractName,
                                                           @NonNull byte[] parameterData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber, String groupId) {
        return createCallNativeContractTransaction(account, contractName, parameterData,
                isLocalTransaction, blockNumber, Long.valueOf(0), groupId);
    }

    public ClientParam createCallNativeContractTransaction(String account, String contractName,
                                                           @NonNull byte[] parameterData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber,
                                                           Long gas) {
        return createCallNativeContractTransaction(account, contractName, parameterData,
                isLocalTransaction, blockNumber, gas, "");
    }

    /**
     * Wraps the raw bytes in NativeCallParameters and passes no method signature or input string.
     * The output types, TEE key and secret key are given as empty strings.
     */
    public ClientParam createCallNativeContractTransaction(String account, String contractName,
                                                           @NonNull byte[] parameterData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber,
                                                           Long gas, String groupId) {
        checkParamEmpty(account);
        checkParamEmpty(contractName);

        NativeCallParameters nativeCallParameters = new NativeCallParameters();
        nativeCallParameters.setData(parameterData);

        return new ConstructCallContractRequest().
                createCallContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), "",
                        null, null, isLocalTransaction,
                        blockNumber, gas, signerBases, VMTypeEnum.NATIVE, nativeCallParameters,
                        "", "", null, groupId);
    }

    /**
     * The String native overloads, unlike the byte[] form, forward a method signature and pass the
     * contract data as the input string, with no NativeCallParameters.
     */
    public ClientParam createCallNativeContractTransaction(String account, String contractName, String methodSignature,
                                                           @NonNull String nativeContractData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber) {
        return createCallNativeContractTransaction(account, contractName, methodSignature, nativeContractData,
                isLocalTransaction, blockNumber, Long.valueOf(0), "");
    }

    public ClientParam createCallNativeContractTransaction(String account, String contractName, String methodSignature,
                                                           @NonNull String nativeContractData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber, String groupId) {
        return createCallNativeContractTransaction(account, contractName, methodSignature, nativeContractData,
                isLocalTransaction, blockNumber, Long.valueOf(0), groupId);
    }

    /**
     * Passes groupId null here, while the overloads without gas pass "".
     */
    public ClientParam createCallNativeContractTransaction(String account, String contractName, String methodSignature,
                                                           @NonNull String nativeContractData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber,
                                                           Long gas) {
        return createCallNativeContractTransaction(account, contractName, methodSignature, nativeContractData,
                isLocalTransaction, blockNumber, gas, null);
    }

    public ClientParam createCallNativeContractTransaction(String account, String contractName, String methodSignature,
                                                           @NonNull String nativeContractData,
                                                           Boolean isLocalTransaction, BigInteger blockNumber,
                                                           Long gas, String groupId) {
        checkParamEmpty(account);
        checkParamEmpty(contractName);
        checkParamEmpty(methodSignature);

        return new ConstructCallContractRequest().
                createCallContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), "",
                        methodSignature, nativeContractData, isLocalTransaction,
                        blockNumber, gas, signerBases, VMTypeEnum.NATIVE, null, "", "", null, groupId);
    }

    /**
     * The deploy overloads default gas to 0 and secretKey and groupId to null.
     */
    public ClientParam createDeployContractTransaction(@NonNull String account, @NonNull String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum) {
        return createDeployContractTransaction(account, contractName, code, vmTypeEnum, Long.valueOf(0), null, null);
    }

    public ClientParam createDeployContractTransaction(@NonNull String account, @NonNull String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum, String groupId) {
        return createDeployContractTransaction(account, contractName, code, vmTypeEnum, Long.valueOf(0), null, groupId);
    }

    public ClientParam createDeployContractTransaction(@NonNull String account, @NonNull String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum, Long gas) {
        return createDeployContractTransaction(account, contractName, code, vmTypeEnum, gas, null, null);
    }

    /**
     * Takes groupId before gas, the reverse of the seven-argument form, so the two are swapped
     * when delegating.
     */
    public ClientParam createDeployContractTransaction(String account, String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum, String groupId, Long gas) {
        return createDeployContractTransaction(account, contractName, code, vmTypeEnum, gas, null, groupId);
    }

    public ClientParam createDeployContractTransaction(String account, String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum,
                                                       Long gas, String secretKey) {
        return createDeployContractTransaction(account, contractName, code, vmTypeEnum, gas, secretKey, null);
    }

    /**
     * Both names become identities here before the deploy builder sees them; code and secretKey
     * are forwarded as given.
     */
    public ClientParam createDeployContractTransaction(String account, String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum,
                                                       Long gas, String secretKey, String groupId) {
        checkParamEmpty(account);
        checkParamEmpty(contractName);

        return new ConstructDeployContractRequest().
                createDeployContractTransaction(Utils.getIdentityByName(account),
                        Utils.getIdentityByName(contractName), code, vmTypeEnum,
                        gas, signerBases, secretKey, groupId);
    }

    /**
     * The update path hands account and contract names to a static builder as plain strings, not
     * as identities the way the deploy path does.
     */
    public ClientParam createUpdateContractTransaction(String account, String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum,
                                                       Long gas, String secretKey) {
        return createUpdateContractTransaction(account, contractName, code, vmTypeEnum, gas, secretKey, null);
    }

    public ClientParam createUpdateContractTransaction(String account, String contractName,
                                                       @NonNull byte[] code, VMTypeEnum vmTypeEnum,
                                                       Long gas, String secretKey, String groupId) {
        checkParamEmpty(account);
        checkParamEmpty(contractName);

        return UpdateContractRequestBuilder.createUpdateContractTransaction(account, contractName,
                code, vmTypeEnum, gas, signerBases, secretKey, groupId);
    }

    /**
     * Produces no signed transaction: the hash is "" and signData is the JSON of the from and to
     * accounts. Only the target account is checked; account itself may be empty.
     */
    public ClientParam createFreezeAccountTransaction(String account, String freezeAccount) throws Exception {
        checkParamEmpty(freezeAccount);

        FreezeAccountWithSignature freezeAccountWithSignature = new FreezeAccountWithSignature();
        freezeAccountWithSignature.setFrom(account);
        freezeAccountWithSignature.setTo(freezeAccount);

        ClientParam clientCallContractParam = new ClientParam();
        clientCallContractParam.setHash("");
        clientCallContractParam.setSignData(JSON.toJSONString(freezeAccountWithSignature));

        return clientCallContractParam;
    }

    public ClientParam createUnFreezeAccountTransaction(String account, String unFreezeAccount) {
        checkParamEmpty(unFreezeAccount);

        UnFreezeAccountWithSignature unFreezeAccountWithSignature = new UnFreezeAccountWithSignature();
        unFreezeAccountWithSignature.setFrom(account);
        unFreezeAccountWithSignature.setTo(unFreezeAccount);

        ClientParam clientCallContractParam = new ClientParam();
        clientCallContractParam.setHash("");
        clientCallContractParam.setSignData(JSON.toJSONString(unFreezeAccountWithSignature));

        return clientCallContractParam;
    }

    /**
     * The query parameter carries only signData, the JSON of the queried account; the hash is not
     * set here.
     */
    public ClientParam createQueryAccountParam(String queryAccount) {
        checkParamEmpty(queryAccount);

        AccountRequest queryAccountRequest = new AccountRequest();
        queryAccountRequest.setQueryAccount(queryAccount);

        ClientParam queryAccountParam = new ClientParam();
        queryAccountParam.setSignData(JSON.toJSONString(queryAccountRequest));
        return queryAccountParam;
    }

    /**
     * Same request as createQueryAccountParam, returned as the object itself rather than as JSON
     * inside a ClientParam.
     */
    public AccountRequest createQueryAccountForBiz(String queryAccount) {
        checkParamEmpty(queryAccount);

        AccountRequest queryAccountRequest = new AccountRequest();
        queryAccountRequest.setQueryAccount(queryAccount);

        return queryAccountRequest;
    }

    /**
     * All four fields are strings passed through unchanged into the request JSON; only maxAmount
     * is null-checked.
     */
    public String createQUeryBlockHeaderInfosRequestStr(String blockNumber, String hash,
                                                        @NonNull String maxAmount, String reverse) {
        QueryBlockHeaderInfosRequest queryBlockHeaderInfosRequest = new QueryBlockHeaderInfosRequest();
        queryBlockHeaderInfosRequest.setBlockNumber(blockNumber);
        queryBlockHeaderInfosRequest.setHash(hash);
        queryBlockHeaderInfosRequest.setMaxAmount(maxAmount);
        queryBlockHeaderInfosRequest.setReverse(reverse);

        return JSON.toJSONString(queryBlockHeaderInfosRequest);
    }

    /**
     * Uses the configured bizid; gasAccount is null on this path.
     */
    public BaseResp chainCall(String hash, String requestStr, Method method) throws Exception {
        return chainCall(hash, restClientProperties.getBizid(), requestStr, method);
    }

    public BaseResp chainCall(String hash, String requestStr, Method method, String gasAccount) throws Exception {
        return chainCall(hash, restClientProperties.getBizid(), requestStr, method, gasAccount);
    }

    /**
     * The explicit bizid must be non-empty here, so the empty-bizid fallback in
     * chainCall(CallRestParam) is never reached from this path.
     */
    public BaseResp chainCall(String hash, String bizid, String requestStr, @NonNull Method method) throws Exception {
        checkParamEmpty(bizid);
        return chainCall(hash, bizid, requestStr, method, null);
    }

    public BaseResp chainCall(String hash, String bizid, String requestStr, @NonNull Method method, String gasAccount) throws Exception {
        checkParamEmpty(bizid);

        CallRestParam callRestParam = CallRestParam.builder()
                .accessId(restClientProperties.getAccessId())
                .hash(hash)
                .bizid(bizid)
                .token(restToken)
                .requestStr(requestStr)
                .method(method)
                .gasAccount(gasAccount).build();

        return chainCall(callRestParam);
    }

    /**
     * Stamps the configured accessId and the current token onto the caller's object, changing it
     * in place, and fills an empty bizid from configuration. It then posts to chainCallUrl under
     * the retry template.
     */
    public BaseResp chainCall(CallRestParam callRestParam) throws Exception {
        callRestParam.setAccessId(restClientProperties.getAccessId());
        callRestParam.setToken(restToken);
        if(StringUtils.isEmpty(callRestParam.getBizid())){
            callRestParam.setBizid(restClientProperties.getBizid());
        }

        // Counts retryable failures across all attempts of this one call; it lives outside the
        // callback so each attempt sees the count left by the previous one.
        final AtomicInteger retryTimes = new AtomicInteger(0);
        return (BaseResp) retryTemplate.execute(new RetryCallback<Object, Exception>() {
            @Override
            public Object doWithRetry(RetryContext context) throws Exception {
                BaseResp baseResp = getHttpClient().callBaaSRest(chainCallUrl, CONTENT_TYPE, callRestParam, restTemplate);
                if (!baseResp.isSuccess()) {
                    // Code "202" renews the handshake and puts the fresh token into the same
                    // request object before the attempt can be repeated.
                    if (baseResp.getCode().equals("202")) {
                        shake();
                        callRestParam.setToken(restToken);
                    }
                    // Codes "202" and those starting with "5" are retryable. The callback throws
                    // while the count is below retryMaxAttempts and returns the failed response
                    // once it reaches that value: with 3, the first and second failures throw and
                    // the third is returned. Other failure codes, such as "400", are returned at
                    // once.
                    if (baseResp.getCode().equals("202") || baseResp.getCode().startsWith("5")) {
                        if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                            throw new RuntimeException("rest errorCode:[" + baseResp.getCode()
                                    + ",errMsg:" + baseResp.getData() + "]");
                        }
                    }
                }

                return baseResp;
            }
        });
    }

    /**
     * 调用合约代码审计服务
     *
     * @param orderId 任务id
     * @param code 合约代码
     * @param entryPoint 合约代码入口文件路径
     * @param staticAnalysisTypeStr 静态分析类型
     * @param method 请求方法类型
     */
    public BaseResp contractAudit(String orderId, String code, String entryPoint,
                                  String staticAnalysisTypeStr, Method method) throws Exception {
        CodeAuditParam codeAuditParam = new CodeAuditParam();
        codeAuditParam.orderId = orderId;
        codeAuditParam.code = code;
        codeAuditParam.entryPoint = entryPoint;
        codeAuditParam.method = method;
        codeAuditParam.staticAnalysisType = staticAnalysisTypeStr;

        final CodeAuditParam param = codeAuditParam;

        return (BaseResp) retryTemplate.execute(new RetryCallback<Object, Exception>() {
            @Override
            public Object doWithRetry(RetryContext context) throws Exception {
                BaseResp baseResp = (BaseResp) getHttpClient().callBaaSRest(contractAuditUrl, CONTENT_TYPE, param, restTemplate);
                if (!baseResp.isSuccess()) {
                    // Renews the handshake on 202 and sets the new token on the audit request for
                    // the next attempt.
                    if (baseResp.getCode().equals("202")) {
                        shake();
                        param.setToken(restToken);
                    }

                    // Unlike chainCall, there is no counter here: every 202 or 5xx response
                    // throws, so the number of attempts is set by retryTemplate alone, and when it
                    // stops the last exception reaches the caller instead of a failed response.
                    if (baseResp.getCode().equals("202") || baseResp.getCode().startsWith("5")) {
                        throw new RuntimeException("rest errorCode:[" + baseResp.getCode()
                                + ",errMsg:" + baseResp.getData() + "]");
                    }
                }

                return baseResp;
            }
        });
    }

    /**
     * Makes the same call as chainCall, copies success and code, and base64-decodes the data
     * string into raw bytes; the result carries no text data.
     */
    public BlockHeaderInfoResp chainCallRawBlockHeaderInfo(String hash, String bizid, String requestStr,
                                                            @NonNull Method method) throws Exception {
        checkParamEmpty(bizid);
        BaseResp baseResp = chainCall(hash, bizid, requestStr, method);
        BlockHeaderInfoResp blockHeaderInfoResp = new BlockHeaderInfoResp();
        blockHeaderInfoResp.setSuccess(baseResp.isSuccess());
        blockHeaderInfoResp.setCode(baseResp.getCode());
        blockHeaderInfoResp.setRawData(Base64.decodeBase64(baseResp.getData()));

        return blockHeaderInfoResp;
    }

    /**
     * Polls QUERYRECEIPT for the given hash. A response is retried while it is unsuccessful and
     * its code equals one of the four listed ErrorCode values or starts with "5". Once
     * retryMaxAttempts failures have been counted, the last response is returned as it is.
     */
    public BaseResp multipleQueryReceipt(String bizid, String hash) throws Exception {

        final AtomicInteger retryTimes = new AtomicInteger(0);
        return (BaseResp) retryTemplate.execute(new RetryCallback<Object, Exception>() {
            @Override
            public Object doWithRetry(RetryContext retryContext) throws Exception {
                // Each attempt goes through chainCall, which has its own retry loop for 202 and
                // 5xx codes, so a 5xx response is retried by both loops.
                BaseResp baseResp = chainCall(hash, bizid, "", Method.QUERYRECEIPT);
                // The SDK error codes are numbers, so each is turned into its decimal string
                // before it is compared with the response code.
                if (!baseResp.isSuccess() &&
                        (String.valueOf(ErrorCode.SERVICE_TX_WAITING_VERIFY.getErrorCode()).equals(baseResp.getCode())
                                || String.valueOf(ErrorCode.SERVICE_TX_WAITING_EXECUTE.getErrorCode()).equals(baseResp.getCode())
                                || String.valueOf(ErrorCode.SERVICE_QUERY_NO_RESULT.getErrorCode()).equals(baseResp.getCode())
                                || String.valueOf(ErrorCode.SERVICE_FORWARD_QUERY_NO_RESULT.getErrorCode()).equals(baseResp.getCode())
                                || baseResp.getCode().startsWith("5"))) {

                    if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                        throw new RuntimeException("queryreceipt errorCode:[" + baseResp.getCode()
                                + "] msg[" + baseResp.getData() + "]");
                    }
                }

                // 回执中没有交易 hash 时，补上查询所用的 hash
                try {
                    // Runs for every response, failed ones included; data that does not parse into
                    // a receipt lands in the empty catch, and the response is returned unchanged.
                    ReceiptDecoration receiptDecoration = JSON.parseObject(baseResp.getData(), ReceiptDecoration.class);
                    if(Strings.isNullOrEmpty(receiptDecoration.getHash())) {
                        receiptDecoration.setHash(hash);
                        baseResp.setData(JSON.toJSONString(receiptDecoration));
                    }
                } catch (Throwable e) {}
                return baseResp;
            }
        });
    }

    /**
     * Sends a WASM call under the caller's hash, polls the receipt for that same hash and decodes
     * the receipt output with the types in outputTypes. A failed send is returned as is; otherwise
     * the result has code "200" and the JSON list of decoded values.
     */
    public BaseResp callWasmContractSync(String bizid, String hash, String requestStr, String outputTypes) throws Exception {
        BaseResp callResp = chainCall(hash, bizid, requestStr, Method.CALLWASMCONTRACT);
        if (!callResp.isSuccess()) {
            return callResp;
        }
        BaseResp baseResp = multipleQueryReceipt(bizid, hash);
        TransactionReceipt transactionReceipt = JSON.parseObject(baseResp.getData(), TransactionReceipt.class);
        WASMOutput wasmContractReturnValues = new WASMOutput(Hex.toHexString(transactionReceipt.getOutput()));
        // outputTypes is a bracketed comma list: "[int32,string]" becomes {"int32","string"} and
        // "[]" becomes an empty array. Spaces are kept, so "[a, b]" yields " b" as the second
        // type.
        String returnTypeStr = outputTypes.replace("[", "").replace("]", "");
        String[] returnTypes =returnTypeStr.length() > 0 ? returnTypeStr.split(",") : new String[0];
        List<Object> returnValues = WasmParaUtils.getWasmReturnValues(wasmContractReturnValues, returnTypes);
        return BaseResp.builder().success(true).code("200").data(JSON.toJSONString(returnValues)).build();
    }

    /**
     * 异步执行WASM合约
     */
    public BaseResp callWasmContractAsyncWithReceipt(CallRestBizParam callRestBizParam) throws Exception {
        // The response data from chainCallForBiz is used as the transaction hash for the receipt
        // poll.
        BaseResp callResp = chainCallForBiz(callRestBizParam);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            BaseResp baseResp = multipleQueryReceipt(callRestBizParam.getBizid(), callResp.getData());
            TransactionReceipt transactionReceipt = JSON.parseObject(baseResp.getData(), TransactionReceipt.class);
            WASMOutput wasmContractReturnValues = new WASMOutput(Hex.toHexString(transactionReceipt.getOutput()));
            // outTypes here is a JSON array string such as ["uint32","string"], unlike the
            // bracketed list of callWasmContractSync; the loop copies it into an array for the
            // decoder.
            List<String> output = JSONArray.parseArray(callRestBizParam.getOutTypes(), String.class);
            String[] returnTypes = new String[output.size()];
            for (int i = 0; i < output.size(); i++) {
                returnTypes[i] = output.get(i);
            }
            List<Object> outRes = null;
            // With no declared types, outRes stays null. With types but an empty receipt output,
            // the call still reports success, with code "400" and the hash in the message, unless
            // the first type is "void".
            if (output.size() > 0) {
                if (ArrayUtils.isEmpty(transactionReceipt.getOutput()) && !"void".equals(output.get(0))) {
                    return BaseResp.builder().success(true).code("400").data("tx:"+callResp.getData()+",function has no any output!").build();
                }
                outRes = WasmParaUtils.getWasmReturnValues(wasmContractReturnValues, returnTypes);
            }
            return BaseResp.builder().success(true).code("200").data(JSON.toJSONString(outRes)).build();
        }
        return callResp;
    }

    /**
     * Reshapes a receipt response into nested maps: transaction, then success, txHash and data,
     * then success and transactionReceipt with output, result, gasUsed, logs and blockNumber. The
     * returned BaseResp always has success true. A receipt result of 0 gives code "200", and any
     * other result becomes the code, so a result of 7 gives "7".
     */
    private BaseResp getRespByReceipt(BaseResp baseResp, String txHash){
        Map<String, Object> res = new HashMap<>();
        ReceiptDecoration receiptDecoration = JSON.parseObject(baseResp.getData(), ReceiptDecoration.class);
        Map<String, Object> mychainBaseResult = new HashMap<>();
        mychainBaseResult.put("success", baseResp.isSuccess());
        mychainBaseResult.put("txHash", txHash);
        Map<String, Object> data = new HashMap<>();
        data.put("success", baseResp.isSuccess());
        Map<String, Object> transactionReceipt = new HashMap<>();
        transactionReceipt.put("output", receiptDecoration.getOutput());
        transactionReceipt.put("result", receiptDecoration.getResult());
        transactionReceipt.put("gasUsed", receiptDecoration.getGasUsed());
        transactionReceipt.put("logs", receiptDecoration.getLogs());
        transactionReceipt.put("blockNumber", receiptDecoration.getBlockNumber());
        data.put("transactionReceipt", transactionReceipt);
        mychainBaseResult.put("data", data);
        res.put("transaction", mychainBaseResult);
        if(receiptDecoration.getResult() == 0L){
            return BaseResp.builder().success(true).code("200").data(JSON.toJSONString(res)).build();
        }
        return BaseResp.builder().success(true).code(Long.toString(receiptDecoration.getResult())).data(JSON.toJSONString(res)).build();
    }

    /**
     * The three deprecated biz variants named ...WithWholeReceipt all share
     * bizChainCallWithWholeReceipt.
     */
    @Deprecated
    public BaseResp updateContractAsyncWithWholeReceipt(CallRestBizParam callRestBizParam) throws Exception {
        return  bizChainCallWithWholeReceipt(callRestBizParam);
    }

    @Deprecated
    public BaseResp deployContractAsyncWithWholeReceipt(CallRestBizParam callRestBizParam) throws Exception {
        return  bizChainCallWithWholeReceipt(callRestBizParam);
    }

    /**
     * Sends under the caller's txHash and polls the receipt by that same hash, not by the response
     * data as the biz variants do.
     */
    @Deprecated
    public BaseResp depositAsyncWithWholeReceipt(String txHash, String signData, String bizId) throws Exception {
        BaseResp depositResp = chainCall(txHash, bizId, signData, Method.DEPOSIT);
        if (depositResp.isSuccess() && depositResp.getCode().equals("200")) {
            BaseResp baseResp = multipleQueryReceipt(bizId, txHash);
            return getRespByReceipt(baseResp, txHash);
        }
        return depositResp;
    }

    @Deprecated
    public BaseResp callSolidityContractAsyncWithWholeReceipt(String txHash, String signData, String bizId) throws Exception {
        BaseResp callResp = chainCall(txHash, bizId, signData, Method.CALLCONTRACT);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            BaseResp baseResp = multipleQueryReceipt(bizId, txHash);
            return getRespByReceipt(baseResp, txHash);
        }
        return callResp;
    }

    /**
     * 异步执行WASM合约
     */
    @Deprecated
    public BaseResp callWasmContractAsyncWithWholeReceipt(CallRestBizParam callRestBizParam) throws Exception {
        return bizChainCallWithWholeReceipt(callRestBizParam);
    }

    /**
     * Returns the receipt output bytes decoded as a String in the platform charset and then
     * JSON-encoded, so output bytes spelling ok give the data string "ok" including its quote
     * marks.
     */
    @Deprecated
    public BaseResp callNativeContractAsyncWithReceipt(CallRestBizParam callRestBizParam) throws Exception {
        BaseResp callResp = chainCallForBiz(callRestBizParam);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            BaseResp baseResp = multipleQueryReceipt(callRestBizParam.getBizid(), callResp.getData());
            TransactionReceipt transactionReceipt = JSON.parseObject(baseResp.getData(), TransactionReceipt.class);
            return BaseResp.builder().success(true).code("200").data(JSON.toJSONString(new String(transactionReceipt.getOutput()))).build();
        }
        return callResp;
    }

    /**
     * Returns the raw receipt response, or the send response when sending fails or answers with a
     * code other than "200".
     */
    public BaseResp chainCallWithReceipt(CallRestParam callRestParam) throws Exception {
        BaseResp callResp = chainCall(callRestParam);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            //如果有data字段则使用data字段的tx进行查询
            String hash = StringUtils.isEmpty(callResp.getData()) ? callRestParam.getHash() : callResp.getData();
            return multipleQueryReceipt(callRestParam.getBizid(), hash);
        }
        return callResp;
    }

    public BaseResp bizChainCallWithReceipt(CallRestBizParam callRestBizParam) throws Exception {
        BaseResp callResp = chainCallForBiz(callRestBizParam);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            return multipleQueryReceipt(callRestBizParam.getBizid(), callResp.getData());
        }
        return callResp;
    }

    /**
     * 同步接口
     */
    private BaseResp bizChainCallWithWholeReceipt(CallRestBizParam callRestBizParam) throws Exception {
        // The hash from the send response is used both to poll the receipt and as the txHash
        // reported in the reshaped result.
        BaseResp callResp = chainCallForBiz(callRestBizParam);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            String txHash = callResp.getData();
            BaseResp baseResp = multipleQueryReceipt(callRestBizParam.getBizid(), callResp.getData());
            return getRespByReceipt(baseResp, txHash);
        }
        return callResp;
    }

    /**
     * 创建并查询Account是否创建成功
     */
    public BaseResp createAccountByPublicKeyWithReceipt(CallRestParam callRestParam) throws Exception {
        // Creation is sent through the plain chainCall with an empty hash, and the response data
        // is then used as the transaction hash; the receipt is first queried 500 ms later.
        BaseResp callResp = chainCall("", callRestParam.getBizid(), callRestParam.getRequestStr(), Method.CREATEACCOUNT);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            Thread.sleep(500);
            BaseResp baseResp = multipleQueryReceipt(callRestParam.getBizid(), callResp.getData());
            if(!baseResp.isSuccess()){
                // A failed receipt query is only accepted when the receipt's result is 123: any
                // other result throws, while 123 leads to looking the account up and comparing its
                // recover key.
                TransactionReceipt transactionReceipt = JSON.parseObject(baseResp.getData(), TransactionReceipt.class);
                if(123L != transactionReceipt.getResult()){
                    throw new RuntimeException("queryreceipt errorCode:[" + baseResp.getCode() + "]");
                }else{
                    // requestStr must be JSON with "baccount" and "recoverKey": the first names
                    // the account to query, and the second is compared with the found account's
                    // recover key as a hex string.
                    Map<String,String> request = JSON.parseObject(callRestParam.getRequestStr(),Map.class);
                    ClientParam clientParam = createQueryAccountParam(request.get("baccount"));
                    BaseResp accountResp = null;
                    // Up to five back-to-back query attempts, stopping at the first successful
                    // response; after five failures the last failed response is returned below.
                    for (int retryTimes = 0; retryTimes < 5; retryTimes++) {
                        accountResp = chainCall(clientParam.getHash(), callRestParam.getBizid(), clientParam.getSignData(), Method.QUERYACCOUNT);
                        if(accountResp.isSuccess()) break;
                    }
                    if(accountResp.isSuccess() && "200".equals(accountResp.getCode())){
                        Account account = new Account ();
                        account.fromJson(JSONObject.parseObject(accountResp.getData()));
                        // A matching recover key counts as success and returns the creation
                        // response's data; a different key gives code "400" with success false.
                        if(account.getRecoverKey().hexStrValue().equals(request.get("recoverKey"))){
                            return BaseResp.builder().success(true).code("200").data(callResp.getData()).build();
                        }else {
                            return BaseResp.builder().success(false).code("400").data("account already exists").build();
                        }
                    }else{
                        return accountResp;
                    }
                }
            }else {
                return baseResp;
            }
        }
        return callResp;
    }

    /**
     * EVM counterpart of callWasmContractAsyncWithReceipt, decoding with ContractParameterUtils.
     * outRes starts as an empty list, so no declared types give the data "[]". A null receipt
     * output with a non-void first type is reported with success false and code "400".
     */
    public BaseResp callSolcContractAsyncWithReceipt(CallRestBizParam callRestBizParam) throws Exception {
        BaseResp callResp = chainCallForBiz(callRestBizParam);
        if (callResp.isSuccess() && callResp.getCode().equals("200")) {
            BaseResp baseResp = multipleQueryReceipt(callRestBizParam.getBizid(), callResp.getData());
            TransactionReceipt transactionReceipt = JSON.parseObject(baseResp.getData(), TransactionReceipt.class);
            List<String> output = JSONArray.parseArray(callRestBizParam.getOutTypes(), String.class);
            List<Object> outRes = new ArrayList<>();
            if (output.size() > 0) {
                if (transactionReceipt.getOutput() == null && !output.get(0).equals(WasmParaType.VOID.getName())) {
                    return BaseResp.builder().success(false).code("400").data("function has no any output!").build();
                }
                EVMOutput contractReturnValues = new EVMOutput(Hex.toHexString(transactionReceipt.getOutput()));
                outRes = ContractParameterUtils.getEVMOutput(contractReturnValues, output);
            }
            return BaseResp.builder().success(true).code("200").data(JSON.toJSONString(outRes)).build();
        }
        return callResp;
    }

    /**
     * Completes the request from configuration: tenantid and bizid only when they are empty in the
     * request and set in configuration, accessId and token always. It then validates the request
     * and routes it.
     */
    public BaseResp chainCallForBiz(CallRestBizParam callRestBizParam) throws Exception {
        if(StringUtils.isEmpty(callRestBizParam.getTenantid())
                && !StringUtils.isEmpty(restClientProperties.getTenantid())){
            callRestBizParam.setTenantid(restClientProperties.getTenantid());
        }
        if(StringUtils.isEmpty(callRestBizParam.getBizid())
                && !StringUtils.isEmpty(restClientProperties.getBizid())){
            callRestBizParam.setBizid(restClientProperties.getBizid());
        }
        callRestBizParam.setAccessId(restClientProperties.getAccessId());
        callRestBizParam.setToken(restToken);

        //参数检查
        BaseResp checkBaseResp = CheckBizParam.checkParams(callRestBizParam);
        // A failed check throws RuntimeException with the check's data as its message instead of
        // returning a response.
        if (!checkBaseResp.isSuccess()) {
            throw new RuntimeException(checkBaseResp.getData());
        }

        // && binds tighter than ||, so this reads: (not CREATEACCOUNT, not DEPLOYNATIVECONTRACT
        // and not QUERYACCOUNT) or a mykmsKeyId is set. QUERYACCOUNT with a mykmsKeyId goes to
        // chainCallBizUrl; without one it falls through to chainCall.
        if (!Method.CREATEACCOUNT.equals(callRestBizParam.getMethod())
                && !Method.DEPLOYNATIVECONTRACT.equals(callRestBizParam.getMethod())
                && !Method.QUERYACCOUNT.equals(callRestBizParam.getMethod())
                || !StringUtils.isEmpty(callRestBizParam.getMykmsKeyId())) {
            final AtomicInteger retryTimes = new AtomicInteger(0);
            return (BaseResp) retryTemplate.execute(new RetryCallback<Object, Exception>() {
                @Override
                public Object doWithRetry(RetryContext context) throws Exception {

                    BaseResp baseResp = (BaseResp) getHttpClient().callBaaSRest(chainCallBizUrl, CONTENT_TYPE, callRestBizParam, restTemplate);
                    if (!baseResp.isSuccess()) {
                        if (baseResp.getCode().equals("202")) {
                            shake();
                            callRestBizParam.setToken(restToken);
                        }

                        if (baseResp.getCode().equals("202") || baseResp.getCode().startsWith("5")) {
                            if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                                throw new RuntimeException("rest errorCode:[" + baseResp.getCode()
                                        + ",errMsg:" + baseResp.getData() + "]");
                            }
                        }
                    }

                    return baseResp;
                }
            });
        }

        // The two account methods and DEPLOYNATIVECONTRACT, when no mykmsKeyId is set, go through
        // chainCall with an empty hash, the request string and the resolved bizid; tenantid is not
        // part of that request.
        return chainCall("", callRestBizParam.getBizid(),
                callRestBizParam.getRequestStr(), callRestBizParam.getMethod());
    }


    /**
     * 执行可靠事件监听任务。获取监听句柄。
     * @param eventId 事件id
     * @param topics 监听的topic列表
     * @param handler 监听回调
     * @param vmTypeEnum 虚拟机类型
     * @param isPlainTopic 是否为平铺topic
     */
    public Long listenTopicsReliably(String eventId, List<String> topics, IEventCallback handler, VMTypeEnum
            vmTypeEnum, Boolean isPlainTopic) {
        return listenTopicsReliably(eventId, topics, handler, vmTypeEnum, isPlainTopic, 0);
    }

    /**
     * 执行可靠事件监听任务。获取监听句柄。
     * @param eventId 事件id
     * @param  topics 监听的topic列表
     * @param handler 监听回调
     * @param vmTypeEnum 虚拟机类型
     * @param isPlainTopic 是否为平铺topic
     * @param blockPullInterval 监听数据的拉取间隔
     */
    public Long listenTopicsReliably(String eventId, List<String> topics, IEventCallback handler, VMTypeEnum
            vmTypeEnum, Boolean isPlainTopic, int blockPullInterval) {
        // The task is bound to the configured bizid and to this client, and it receives four times
        // listenInterval, so a listenInterval of 5 passes 20.
        RestClientReliableEventTask reliableEventTask = new RestClientReliableEventTask(eventId,
                restClientProperties.getBizid(), this, handler, topics, vmTypeEnum, isPlainTopic, restClientProperties.getListenInterval() * 4, blockPullInterval);
        Long taskId = null;
        // The manager is created and started only once, and each task is registered with it; the
        // id that registerTask returns is the handle for unlistenTopicsReliably.
        synchronized (this) {
            if (timerTaskManager == null) {
                timerTaskManager = new TimerTaskManager();
                timerTaskManager.startTimerTask();
            }
            taskId = timerTaskManager.registerTask(reliableEventTask);
        }
        return taskId;
    }


    /**
     * 解除注册，可靠事件监听任务。
     * @param taskId 任务id
     */
    public boolean unlistenTopicsReliably(Long taskId) {
        // Returns false only when no listen call has created the manager yet; otherwise it returns
        // true, whatever taskId was.
        synchronized (this) {
            if (timerTaskManager != null) {
                timerTaskManager.unRegisterTask(taskId);
                return true;
            }
        }
        return false;
    }


    public BaseResp depositBigfile(String account, String endpoint, Iterator<Map.Entry<String, MultipartFile>> iter) throws Exception {
        BaseResp lastResp = null;
        while (iter.hasNext()) {
            // Each file gets a fresh random UUID as its key. The deposited content is that
            // 36-character key, a semicolon and the 64-character hex SHA-256 of the file bytes.
            String fileKey = UUID.randomUUID().toString();
            Map.Entry<String, MultipartFile> entry = iter.next();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(entry.getValue().getBytes());
            byte[] digest = messageDigest.digest();
            String fileSha256 = Hex.toHexString(digest);
            // Only the endpoint "oss" uploads the bytes through ossUtil under the same key; for
            // any other endpoint only the key and the digest are deposited.
            if (endpoint.equals("oss")) {
                ossUtil.upload2Oss(fileKey, new ByteArrayInputStream(entry.getValue().getBytes()));
            }
            // Uses the default signer and gas 0, then sends DEPOSIT with the configured bizid; the
            // response data is replaced with the transaction hash.
            ClientParam clientParam = createDepositTransaction(account, fileKey + ";" + fileSha256, Long.valueOf(0));
            BaseResp baseResp = chainCall(clientParam.getHash(), clientParam.getSignData(), Method.DEPOSIT);
            baseResp.setData(clientParam.getHash());
            if (lastResp == null || lastResp.isSuccess()) {
                lastResp = baseResp;
            }
        }
        // Every file is deposited. The answer is the first failed file's call, else the last
        // file's, with its transaction hash as data; with no files it is a failure with code "203"
        // and empty data.
        return lastResp != null ? lastResp : BaseResp.builder().success(false).code("203").data("").build();
    }

    /**
     * Posts tenantId, the configured bizid and accessId, and the current token to restUrl plus
     * uri, with the same 202 handshake and 202/5xx counter rules as chainCall.
     */
    public BaseResp callCccsAdmin(String uri, String tenantId) throws Exception {
        CccsAdminRequest cccsAdminRequest = CccsAdminRequest.builder()
                .cccsTenantId(tenantId)
                .bizId(restClientProperties.getBizid())
                .accessId(restClientProperties.getAccessId())
                .token(restToken)
                .build();

        final AtomicInteger retryTimes = new AtomicInteger(0);
        return (BaseResp) retryTemplate.execute(new RetryCallback<Object, Exception>() {
            @Override
            public Object doWithRetry(RetryContext context) throws Exception {
                String url = restClientProperties.getRestUrl() + uri;
                BaseResp baseResp = httpClient.callBaaSRest(url, CONTENT_TYPE, cccsAdminRequest, restTemplate);
                if (!baseResp.isSuccess()) {
                    if (baseResp.getCode().equals("202")) {
                        shake();
                        cccsAdminRequest.setToken(restToken);
                    }

                    if (baseResp.getCode().equals("202") || baseResp.getCode().startsWith("5")) {
                        if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                            throw new RuntimeException("rest errorCode:[" + baseResp.getCode()
                                    + ",errMsg:" + baseResp.getData() + "]");
                        }
                    }
                }

                return baseResp;
            }
        });
    }

    public ConsumeMQMessageResponse consumeMQMessage(ConsumeMQMessageRequest request) throws Exception {
        final AtomicInteger retryTimes = new AtomicInteger(0);
        // Builds a relative path from bizid, network and streamId. numOfMessages and waitSeconds
        // are always appended; lockSeconds, identity and group only when they are non-null. The
        // URL is built once and reused on every attempt.
        StringBuilder urlBuilder = new StringBuilder(String.format(
                "/api/v1/chains/%s/networks/%s/triggers/%s/messages?", restClientProperties.getBizid(), request.getNetwork(), request.getStreamId()));
        urlBuilder.append("numOfMessages=").append(request.getReq_numOfMessages());
        urlBuilder.append("&waitSeconds=").append(request.getReq_waitSeconds());
        if (request.getReq_lockSeconds() != null) {
            urlBuilder.append("&lockSeconds=").append(request.getReq_lockSeconds());
        }
        if (request.getReq_identity() != null) {
            // identity and group are URL-encoded as UTF-8, so a space becomes "+"; the numeric
            // parameters are appended as they are.
            urlBuilder.append("&identity=").append(URLEncoder.encode(request.getReq_identity(), "UTF-8"));
        }

        if (request.getReq_group() != null) {
            urlBuilder.append("&group=").append(URLEncoder.encode(request.getReq_group(), "UTF-8"));
        }
        String url = urlBuilder.toString();

        return (ConsumeMQMessageResponse) retryTemplate.execute(
                new RetryCallback<ConsumeMQMessageResponse, Exception>() {
                    @Override
                    public ConsumeMQMessageResponse doWithRetry(RetryContext context) throws Exception {
                        ConsumeMQMessageResponse rsp = getHttpClient().callBaaSData(restClientProperties, restTemplate,
                                restToken, url, HttpMethod.GET, null, ConsumeMQMessageResponse.class);
                        // A null response triggers a new handshake and one repeat of the request
                        // with the new token, within the same attempt.
                        if (rsp == null) {
                            shake();
                            rsp = getHttpClient().callBaaSData(restClientProperties, restTemplate,
                                    restToken, url, HttpMethod.GET, null, ConsumeMQMessageResponse.class);
                        }
                        // Retries error codes whose value modulo 1000 is 500: 500 and 10500 both
                        // match, 404 does not; the counter works as in chainCall.
                        if (rsp.getError().getCode() % 1000 == 500) {
                            if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                                throw new RuntimeException("rest errorCode:[" + rsp.getError().getCode()
                                        + ",errMsg:" + rsp.getError().getMessage() + "]");
                            }
                        }
                        return rsp;
                    }
                });
    }


    public AckMQMessageResponse ackMQMessage(AckMQMessageRequest request) throws Exception {
        final AtomicInteger retryTimes = new AtomicInteger(0);
        // The path ends with "?" and gets only an optional group parameter: group "g1" gives
        // "...messages?group=g1", and with no group the URL ends in "?".
        StringBuilder urlBuilder = new StringBuilder(String.format("/api/v1/chains/%s/networks/%s/triggers/%s/messages?",
                restClientProperties.getBizid(), request.getNetwork(), request.getStreamId()));

        if (request.getReq_group() != null) {
            urlBuilder.append("group=").append(URLEncoder.encode(request.getReq_group(), "UTF-8"));
        }
        String url = urlBuilder.toString();

        return (AckMQMessageResponse) retryTemplate.execute(
                new RetryCallback<AckMQMessageResponse, Exception>() {
                    @Override
                    public AckMQMessageResponse doWithRetry(RetryContext context) throws Exception {
                        // Sends a PUT with the JSON of the acknowledgement list; the null-response
                        // handshake and the retry on code 500 modulo 1000 match consumeMQMessage.
                        AckMQMessageResponse rsp = getHttpClient().callBaaSData(restClientProperties, restTemplate,
                                restToken, url, HttpMethod.PUT, JSON.toJSONString(request.getMqAckRequests()), AckMQMessageResponse.class);
                        if (rsp == null) {
                            shake();
                            rsp = getHttpClient().callBaaSData(restClientProperties, restTemplate,
                                    restToken, url, HttpMethod.PUT, JSON.toJSONString(request.getMqAckRequests()), AckMQMessageResponse.class);
                        }

                        if (rsp.getError().getCode() % 1000 == 500) {
                            if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                                throw new RuntimeException("rest errorCode:[" + rsp.getError().getCode()
                                        + ",errMsg:" + rsp.getError().getMessage() + "]");
                            }
                        }
                        return rsp;
                    }
                });
    }

    /**
     * Returns the injected client, or creates one on first use when none was injected; the second
     * null check inside the lock stops two threads from each creating one.
     */
    private RestHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (this) {
                if (httpClient == null) {
                    System.out.println("create http client");
                    httpClient = new RestHttpClient();
                }
            }
        }
        return httpClient;
    }

    public RestClientProperties getRestClientProperties() {
        return restClientProperties;
    }

    /**
     * Posts the request to restUrl plus apiPath with the token passed separately and the reply
     * typed by typeReference, retrying like chainCall. It throws BaaSGateWayException for a final
     * failure and returns only the data of a success.
     */
    public <Req, Rsp> Rsp callBaaSRest(Req request,
                                       String apiPath,
                                       ParameterizedTypeReference<RestResponse<Rsp>> typeReference) throws Exception {
        final AtomicInteger retryTimes = new AtomicInteger(0);
        RestResponse<Rsp> restResponse = (RestResponse<Rsp>) retryTemplate.execute(new RetryCallback<Object, Exception>() {
            @Override
            public Object doWithRetry(RetryContext context) throws Exception {
                // The URL and the token are read inside the callback, so after a 202 handshake the
                // next attempt sends the new restToken and no request object needs updating.
                String url = restClientProperties.getRestUrl() + apiPath;
                RestResponse<Rsp> rsp = httpClient.callBaaSRest(url, CONTENT_TYPE, restToken, request, restTemplate, typeReference);
                if (!rsp.isSuccess()) {
                    if (rsp.getCode().equals("202")) {
                        shake();
                    }

                    if (rsp.getCode().equals("202") || rsp.getCode().startsWith("5")) {
                        if (retryTimes.incrementAndGet() < restClientProperties.getRetryMaxAttempts()) {
                            throw new RuntimeException("rest errorCode:[" + rsp.getCode()
                                    + ",errMsg:" + rsp.getMessage() + "]");
                        }
                    }
                }
                return rsp;
            }
        });
        // Any failure left after the retries, including codes that are never retried such as
        // "400", becomes BaaSGateWayException with the response code and message.
        if (!restResponse.isSuccess()) {
            throw new BaaSGateWayException(restResponse.getCode(), restResponse.getMessage());
        }
        return restResponse.getData();
    }
}
