package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 客户端已签名的交易：签名请求的 RLP 编码（JSON 中为 Base64）。
 */
@Data
public class SignedTxReqInfo {

    private byte[] reqData;
}
