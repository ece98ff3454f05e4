package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 交易签名账户：密钥管理方式（KeyManageTypeEnum 的名字）、账户名和密钥ID（本地签名时为空）。
 */
@Data
public class TxSigningAccount {

    private String kmType;

    private String account;

    private String keyId;
}
