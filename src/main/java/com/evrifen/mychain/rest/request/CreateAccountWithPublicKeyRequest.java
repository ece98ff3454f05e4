package com.evrifen.mychain.rest.request;

import lombok.Data;

/**
 * CreateAccount with your own public key request.
 *
 */
@Data
public class CreateAccountWithPublicKeyRequest {

    /**
     * 参与型组织账号注册申请者bid.
     */
    private String baccount;

    /**
     * 账号公钥.
     */
    private String publicKey;

    /**
     * 恢复公钥,和重置账号密码相关.
     */
    private String recoverKey;

}
