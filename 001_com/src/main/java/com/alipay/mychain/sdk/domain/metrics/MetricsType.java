/*
 * Assigns each metric kind an integer code: transaction kinds take small numbers, the two envelope
 * kinds take 0x100 and 0x101, query kinds start at 1000, and throughput and latency take 2000 and
 * 2001. getType turns a code read back from RLP or JSON by MetricsQueryInfoDetail into its
 * constant again.
 */
package com.alipay.mychain.sdk.domain.metrics;

public enum  MetricsType {
    METRIC_TX_CREATE_ACCOUNT (0),                       ///< 创建账户数量
    METRIC_TX_TRANSFER_BALANCE(1),                      ///< 转账数量

    METRIC_TX_DEPLOY_CONTRACT(10),                     ///< 创建合约数量
    METRIC_TX_CALL_CONTRACT(11),                       ///< 调用合约数量
    METRIC_TX_UPDATE_CONTRACT(12),                     ///< 更新合约数量

    METRIC_TX_SET_RECOVER_KEY(20),                      ///< 设置保障公钥数量
    METRIC_TX_PRE_RESET_PUB_KEY(21),                    ///< 预重置公钥数量
    METRIC_TX_RESET_PUB_KEY(22),                        ///< 重置公钥数量
    METRIC_TX_UPDATE_AUTH_MAP (23),                     ///< 更新认证ID数量
    METRIC_TX_UPDATE_ENCRYPTION_KEY(24),                ///< 更新授权公钥数量
    METRIC_TX_FREEZE_ACCOUNT_CONTRACT(25),              ///< 冻结账户、合约数量
    METRIC_TX_UNFREEZE_ACCOUNT_CONTRACT(26),            ///< 解冻账户、合约数量

    METRIC_TX_ACTIVATE_NODE(30),                        ///< 激活节点数量

    METRIC_TX_DEPOSIT_DATA(40),                         ///< 发起storage存证数量
    METRIC_TX_RELATED_DEPOSIT_DATA(41),                 ///< 发起关联性storage存证数量
    METRIC_TX_ISSUE_ASSETS(42),                         ///< 发放资产数量
    METRIC_TX_REDEEM_ASSETS(43),                        ///< 兑付资产数量
    METRIC_UNKNOWN(0xFF),                               ///< 未知metrics数量

    METRIC_TX_ENCRYPTION_ENVELOPE(0x100),                ///< 发起密封类过程存证
    METRIC_TX_DEPOSIT_ENVELOPE(0x101),                   ///< 发起存证类过程存证

    METRIC_QUERY(1000),
    METRIC_QUERY_TX(1001),                              ///< 查询交易数量
    METRIC_QUERY_TX_RECEIPT(1002),                      ///< 查询交易回执数量
    METRIC_QUERY_BLOCK(1003),                           ///< 查询区块数量
    METRIC_QUERY_BLOCK_HEADER(1004),                    ///< 查询区块头数量
    METRIC_QUERY_LAST_BLOCK(1005),                      ///< 查询最新区块数量
    METRIC_QUERY_ACCOUNT(1006),                         ///< 查询账户数量
    METRIC_QUERY_LAST_BLOCK_HEADER(1007),               ///< 查询最新区块头数量
    METRIC_QUERY_RELATED_TX_LIST_SIZE(1008),            ///< 查询链或导出关联性storage存证数据列表大小
    METRIC_QUERY_RELATED_TX_LIST(1009),                 ///< 查询关联性storage存证数据列表
    METRIC_QUERY_RELATED_TX_DEPOSIT_FLAG(1010),         ///< 查询关联性storage存证数据是否在链上的标记

    METRIC_TPS(2000),                                   ///< tps
    METRIC_TX_LATENCY(2001),                            ///< 交易时延
    ;

    /**
     * Numeric code that MetricsQueryInfoDetail writes in place of the constant's name. If two
     * constants ever shared a code, getType would return only the one declared first.
     */
    private int code;

    /**
     * Each constant keeps the number given in its own declaration.
     */
    MetricsType(int type) {
        this.code = type;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument, or null when none does. For example, 1001 gives METRIC_QUERY_TX, while 2 or 999
     * give null rather than METRIC_UNKNOWN, so callers must expect null.
     */
    public static MetricsType getType(int code) {
        for (MetricsType type : MetricsType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return null;
    }

    //getters and setters
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }


}
