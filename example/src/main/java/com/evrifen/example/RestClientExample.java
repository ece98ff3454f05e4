/*
 * Builds every client as a Spring bean from system properties, then drives them from main in a
 * fixed order. The v2 deposit's hash is the thread that ties the REST gateway and the SDK node
 * together: it is polled through the gateway and then looked up on the node. The REST properties
 * and the SDK signer read the same account key file and password, so both paths sign as one
 * account. Closing the context shuts the SDK client down.
 */
package com.evrifen.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.env.SignerOption;
import com.alipay.mychain.sdk.api.env.SslOption;
import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AsyncDepositServiceImp;
import com.evrifen.mychain.baas.tool.restclient.client.RestHttpClient;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestParam;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Example: a Spring application that uses the REST client (RestClient and a v2 service) and the SDK
 * (MychainClient), both aimed at the running stand-ins. It deposits a text through the gateway and
 * waits for the receipt, deposits another through the v2 deposit service, reads that receipt straight
 * from the chain node with the SDK, and queries the signing account through the gateway.
 * <p>
 * Start the stand-ins, then the example, from the project folder:
 * <pre>
 *     mvn -q compile exec:java -Dexec.mainClass=com.evrifen.stubs.StandIns
 *     mvn -q compile exec:java -Dexec.mainClass=com.evrifen.example.RestClientExample
 * </pre>
 * The settings are system properties with defaults that match the stand-ins' shipped settings:
 * example.restUrl (http://127.0.0.1:18140), example.node (127.0.0.1:18130), example.bizid
 * (stand-in-biz), example.accessId (stand-in-access), example.accessSecret (stubs/gateway/access.key),
 * example.account (admin), example.accountKey (stubs/node/admin.key), example.accountKeyPassword
 * (stand-in-admin) and example.tlsDir (stubs/node/: client.key, its password stand-in-client,
 * client.crt, ca.crt).
 */
public final class RestClientExample {

    /**
     * Only static members are used, so instances are not needed.
     */
    private RestClientExample() {
    }

    public static void main(String[] args) throws Exception {
        // Leaving this try block closes the context, and Spring then calls the shutDown destroy
        // method of the MychainClient bean. That happens even when a step below throws.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExampleConfig.class)) {
            RestClient restClient = context.getBean(RestClient.class);
            String account = setting("example.account", "admin");

            // The returned ClientParam carries the transaction hash and its signed data. The next
            // call needs both, and the hash is also what the gateway answers about.
            ClientParam deposit = restClient.createDepositTransaction(account, "hello from the example");
            BaseResp receipt = restClient.chainCallWithReceipt(CallRestParam.builder().hash(deposit.getHash())
                    .requestStr(deposit.getSignData()).method(Method.DEPOSIT).build());
            System.out.println("deposit through the gateway: code " + receipt.getCode() + ", receipt " + receipt.getData());

            ReceiptDecoration v2 = context.getBean(AsyncDepositServiceImp.class)
                    .deposit("hello from the v2 deposit service", new ApplicationReqInfo());
            System.out.println("deposit through the v2 service: transaction " + v2.getHash());
            // This waits on the gateway side before the SDK reads the same receipt from the node
            // below. Its return value is not used.
            restClient.multipleQueryReceipt(restClient.getRestClientProperties().getBizid(), v2.getHash());

            MychainClient sdk = context.getBean(MychainClient.class);
            // The hash string from the v2 answer is turned back into an SDK Hash, so both clients
            // refer to the same transaction.
            QueryTransactionReceiptResponse onChain = sdk.getQueryService().queryTransactionReceipt(new Hash(v2.getHash()));
            System.out.println("its receipt read from the node by the SDK: " + onChain.getErrorCode() + ", block "
                    + onChain.getBlockNumber() + ", result " + onChain.getTransactionReceipt().getResult());
            System.out.println("last block on the node: "
                    + sdk.getQueryService().queryLastBlock().getBlock().getBlockHeader().getNumber());

            ClientParam query = restClient.createQueryAccountParam(account);
            // Queries go through chainCall with the hash and signed data as separate arguments,
            // not through a CallRestParam.
            BaseResp queried = restClient.chainCall(query.getHash(), query.getSignData(), Method.QUERYACCOUNT);
            Account found = new Account();
            // The gateway's data string is parsed as JSON and copied into an SDK Account, so its
            // fields can be read through the SDK's getters.
            found.fromJson(JSON.parseObject(queried.getData()));
            System.out.println("account " + account + " through the gateway: identity " + found.getIdentity()
                    + ", balance " + found.getBalance() + ", status " + found.getStatus());
        }
    }

    /**
     * System.getProperty returns fallback only when the property is unset. A property set to an
     * empty string is returned as is.
     */
    private static String setting(String name, String fallback) {
        return System.getProperty(name, fallback);
    }

    /**
     * RestClient, its v2 deposit service and a MychainClient as beans.
     */
    @Configuration
    public static class ExampleConfig {

        @Bean
        RestClientProperties restClientProperties() {
            RestClientProperties properties = new RestClientProperties();
            properties.setRestUrl(setting("example.restUrl", "http://127.0.0.1:18140"));
            // The data URL gets the same value as the REST URL, so both point at one gateway
            // address.
            properties.setDataUrl(properties.getRestUrl());
            properties.setBizid(setting("example.bizid", "stand-in-biz"));
            properties.setTenantid(setting("example.tenantid", "stand-in-tenant"));
            properties.setAccessId(setting("example.accessId", "stand-in-access"));
            properties.setAccessSecret(setting("example.accessSecret", "stubs/gateway/access.key"));
            properties.setAccessSecretType("File");
            // The account name here and in main must match, because both read example.account with
            // the same default.
            properties.setDefaultAccount(setting("example.account", "admin"));
            properties.setDefaultAccountKey(setting("example.accountKey", "stubs/node/admin.key"));
            properties.setDefaultAccountPwd(setting("example.accountKeyPassword", "stand-in-admin"));
            properties.setReadFileFromExt(true);
            return properties;
        }

        @Bean
        RestTemplate restTemplate() {
            RestTemplate restTemplate = new RestTemplate();
            // The converter is appended after RestTemplate's default converters. RestTemplate uses
            // the first converter that accepts a type, so FastJson is only reached when none of
            // the defaults takes it.
            restTemplate.getMessageConverters().add(new FastJsonHttpMessageConverter());
            return restTemplate;
        }

        @Bean
        RetryTemplate retryTemplate() {
            // Allows up to 10 attempts with a fixed 200 ms wait between them: at most 9 waits, or
            // 1.8 s of backoff in total.
            return RetryTemplate.builder().maxAttempts(10).fixedBackoff(200).build();
        }

        @Bean
        RestHttpClient restHttpClient() {
            return new RestHttpClient();
        }

        @Bean
        RestClient restClient(RestTemplate restTemplate, RestClientProperties properties) throws IOException {
            // Spring injects the two beans above by type. An IOException from the constructor
            // fails bean creation, so the context and main stop before any call is made.
            return new RestClient(restTemplate, properties);
        }

        @Bean
        AsyncDepositServiceImp depositService() {
            return new AsyncDepositServiceImp();
        }

        /**
         * Spring calls shutDown when the context closes. MychainClient.shutDown returns at once if
         * the client never started.
         */
        @Bean(destroyMethod = "shutDown")
        MychainClient mychainClient() throws IOException {
            String[] node = setting("example.node", "127.0.0.1:18130").split(":");
            // File names are appended to this string directly, so it must end with a separator:
            // "stubs/node/" + "client.key" gives "stubs/node/client.key".
            String tls = setting("example.tlsDir", "stubs/node/");
            // This reads the same key file and password properties as the REST defaults above, so
            // SDK transactions are signed by the same account.
            SignerBase signer = MyCrypto.getInstance().createSigner(new Pkcs8KeyOperator().load(
                    Files.readAllBytes(Paths.get(setting("example.accountKey", "stubs/node/admin.key"))),
                    setting("example.accountKeyPassword", "stand-in-admin")));
            // The trust store password is null because ca.crt is a PEM certificate file, which
            // SslOption accepts without a password.
            ClientEnv env = ClientEnv.build(
                    Collections.singletonList(new InetSocketAddress(node[0], Integer.parseInt(node[1]))),
                    new SslOption(tls + "client.key", "stand-in-client", tls + "client.crt", tls + "ca.crt", null),
                    new SignerOption(Collections.singletonList(signer)));
            MychainClient client = new MychainClient();
            // init returns false when no node answers or a service fails to start. Throwing here
            // fails bean creation, so the context never finishes starting.
            if (!client.init(env)) {
                throw new IllegalStateException("the chain node at " + env.getNetworkOption().getSocketAddressList()
                        + " can not be reached: start the stand-ins first");
            }
            return client;
        }
    }
}
