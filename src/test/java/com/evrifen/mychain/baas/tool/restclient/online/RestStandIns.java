package com.evrifen.mychain.baas.tool.restclient.online;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.RestClientProperties;
import com.evrifen.mychain.baas.tool.restclient.admin.impl.BaaSAdminClient;
import com.evrifen.mychain.baas.tool.restclient.admin.impl.BaaSAdminClient_V2;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AssetManageServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AsyncContractServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AsyncDepositServiceImp;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.QueryServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.client.RestHttpClient;
import com.evrifen.mychain.baas.tool.restclient.utils.OssUtil;
import com.evrifen.stubs.gateway.GatewaySettings;
import com.evrifen.stubs.gateway.RestGatewayStub;
import com.evrifen.stubs.node.ChainNodeStub;
import com.evrifen.stubs.node.NodeSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.retry.support.RetryTemplate;
import org.springframework.web.client.RestTemplate;

/**
 * Test support: the chain node stand-in and the REST gateway stand-in (stubs/) started in-process on
 * free loopback ports, and a Spring context that wires RestClient and its services the way a Spring
 * application does, aimed at them.
 */
final class RestStandIns implements AutoCloseable {

    static final String BIZID = "stand-in-biz";
    static final String TENANT = "stand-in-tenant";
    static final String ACCESS_ID = "stand-in-access";
    static final String KMS_ID = "stand-in-kms";
    static final String ACCOUNT = "admin";

    final ChainNodeStub node;
    final RestGatewayStub gateway;
    final Path ossFolder;
    final AnnotationConfigApplicationContext context;

    private RestStandIns(ChainNodeStub node, RestGatewayStub gateway, Path ossFolder) {
        this.node = node;
        this.gateway = gateway;
        this.ossFolder = ossFolder;
        this.context = new AnnotationConfigApplicationContext();
        context.registerBean(RestClientProperties.class, this::properties);
        context.registerBean(OssUtil.class, () -> new OssUtil(ossFolder));
        context.register(RestClientConfig.class);
        context.refresh();
    }

    static RestStandIns start() throws IOException {
        ChainNodeStub node = ChainNodeStub.start(
                NodeSettings.load(Paths.get(ChainNodeStub.DEFAULT_SETTINGS)).set("port", "0"));
        RestGatewayStub gateway = RestGatewayStub.start(GatewaySettings.load(Paths.get(RestGatewayStub.DEFAULT_SETTINGS))
                .set("port", "0").set("node.port", String.valueOf(node.getPort())));
        return new RestStandIns(node, gateway, Files.createTempDirectory("oss-stand-in"));
    }

    RestClientProperties properties() {
        RestClientProperties properties = new RestClientProperties();
        properties.setRestUrl(gateway.getUrl());
        properties.setDataUrl(gateway.getUrl());
        properties.setBizid(BIZID);
        properties.setTenantid(TENANT);
        properties.setAccessId(ACCESS_ID);
        properties.setAccessSecret("stubs/gateway/access.key");
        properties.setAccessSecretType("File");
        properties.setDefaultAccount(ACCOUNT);
        properties.setDefaultAccountKey("stubs/node/admin.key");
        properties.setDefaultAccountPwd("stand-in-admin");
        properties.setReadFileFromExt(true);
        properties.setListenInterval(50);
        properties.setRetryMaxAttempts(5);
        return properties;
    }

    <T> T bean(Class<T> type) {
        return context.getBean(type);
    }

    RestClient restClient() {
        return context.getBean(RestClient.class);
    }

    @Override
    public void close() {
        context.close();
        gateway.close();
        node.close();
    }

    /**
     * RestClient and its services as a Spring application declares them.
     */
    @Configuration
    static class RestClientConfig {

        @Bean
        RestTemplate restTemplate() {
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.getMessageConverters().add(new FastJsonHttpMessageConverter());
            return restTemplate;
        }

        @Bean
        RetryTemplate retryTemplate() {
            return RetryTemplate.builder().maxAttempts(10).fixedBackoff(100).build();
        }

        @Bean
        RestHttpClient restHttpClient() {
            return new RestHttpClient();
        }

        @Bean
        RestClient restClient(RestTemplate restTemplate, RestClientProperties properties) throws IOException {
            return new RestClient(restTemplate, properties);
        }

        @Bean
        AsyncDepositServiceImp depositService() {
            return new AsyncDepositServiceImp();
        }

        @Bean
        AsyncContractServiceImpl contractService() {
            return new AsyncContractServiceImpl();
        }

        @Bean
        AssetManageServiceImpl assetManageService() {
            return new AssetManageServiceImpl();
        }

        @Bean
        QueryServiceImpl queryService() {
            return new QueryServiceImpl();
        }

        @Bean
        BaaSAdminClient baaSAdminClient() {
            return new BaaSAdminClient();
        }

        @Bean
        BaaSAdminClient_V2 baaSAdminClientV2() {
            return new BaaSAdminClient_V2();
        }
    }
}
