package com.evrifen.mychain.baas.tool.restclient;

import lombok.Data;

/**
 * Settings of a {@link RestClient}: where the gateway is, who the client is and which account signs
 * locally. A Spring application usually binds them from its configuration.
 */
@Data
public class RestClientProperties {

    /**
     * Gateway address, for example http://127.0.0.1:8080, without a trailing "/".
     */
    private String restUrl;

    /**
     * Data service (MQ) address; empty means the default address.
     */
    private String dataUrl;

    /**
     * Chain id.
     */
    private String bizid;

    /**
     * Tenant id.
     */
    private String tenantid;

    /**
     * Access key id.
     */
    private String accessId;

    /**
     * Access secret: a file path, a classpath resource name or the secret itself, as
     * accessSecretType says.
     */
    private String accessSecret;

    /**
     * "File" reads accessSecret from the file system, "Flat" takes it as the secret itself, and
     * anything else reads it like the default account key (see readFileFromExt).
     */
    private String accessSecretType;

    /**
     * Name of the default account that signs locally.
     */
    private String defaultAccount;

    /**
     * Encrypted PKCS#8 private key of the default account: a file path or a classpath resource
     * name.
     */
    private String defaultAccountKey;

    /**
     * Password of the default account's private key.
     */
    private String defaultAccountPwd;

    /**
     * Account name used when the key is hosted (KMS or BaaS account).
     */
    private String account;

    /**
     * KMS key id; when set, the default signing account is a KMS one.
     */
    private String kmsId;

    /**
     * BaaS account id; when set and kmsId is empty, the default signing account is a BaaSAccount
     * one.
     */
    private String uid;

    /**
     * Base interval of reliable event listening in ms; the task runs every four times this.
     */
    private int listenInterval = 500;

    /**
     * Most attempts made when the gateway answers with a retryable error.
     */
    private int retryMaxAttempts = 3;

    /**
     * true reads key files from the file system, false from the classpath.
     */
    private Boolean readFileFromExt = false;
}
