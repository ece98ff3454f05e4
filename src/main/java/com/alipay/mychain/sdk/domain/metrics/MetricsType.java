/*
 * Maps each metric kind to a fixed integer code. Transaction kinds use small codes, queries use
 * the 1000s, and throughput and latency use the 2000s. getType turns a code back into its
 * constant.
 */
package com.alipay.mychain.sdk.domain.metrics;

public enum MetricsType {
    METRIC_TX_CREATE_ACCOUNT(0),
    METRIC_TX_TRANSFER_BALANCE(1),
    METRIC_TX_DEPLOY_CONTRACT(10),
    METRIC_TX_CALL_CONTRACT(11),
    METRIC_TX_UPDATE_CONTRACT(12),
    METRIC_TX_SET_RECOVER_KEY(20),
    METRIC_TX_PRE_RESET_PUB_KEY(21),
    METRIC_TX_RESET_PUB_KEY(22),
    METRIC_TX_UPDATE_AUTH_MAP(23),
    METRIC_TX_UPDATE_ENCRYPTION_KEY(24),
    METRIC_TX_FREEZE_ACCOUNT_CONTRACT(25),
    METRIC_TX_UNFREEZE_ACCOUNT_CONTRACT(26),
    METRIC_TX_ACTIVATE_NODE(30),
    METRIC_TX_DEPOSIT_DATA(40),
    METRIC_TX_RELATED_DEPOSIT_DATA(41),
    METRIC_TX_ISSUE_ASSETS(42),
    METRIC_TX_REDEEM_ASSETS(43),
    METRIC_TX_SET_ACL(44),
    METRIC_TX_GET_ACL(45),
    METRIC_UNKNOWN(0xFF),
    METRIC_TX_ENCRYPTION_ENVELOPE(0x100),
    METRIC_TX_DEPOSIT_ENVELOPE(0x101),

    METRIC_QUERY(1000),
    METRIC_QUERY_TX(1001),
    METRIC_QUERY_TX_RECEIPT(1002),
    METRIC_QUERY_BLOCK(1003),
    METRIC_QUERY_BLOCK_HEADER(1004),
    METRIC_QUERY_LAST_BLOCK(1005),
    METRIC_QUERY_ACCOUNT(1006),
    METRIC_QUERY_LAST_BLOCK_HEADER(1007),
    METRIC_QUERY_RELATED_TX_LIST_SIZE(1008),
    METRIC_QUERY_RELATED_TX_LIST(1009),
    METRIC_QUERY_RELATED_TX_DEPOSIT_FLAG(1010),
    METRIC_QUERY_SUBNET_STATE(1011),
    METRIC_QUERY_CONTRACT_GRAYSCALE_STATUS(1012),
    METRIC_QUERY_CONTRACT_GRAYSCALE_CODE(1013),

    METRIC_TPS(2000),
    METRIC_TX_LATENCY(2001);

    /**
     * Not final: setCode changes the shared constant for every user in the JVM.
     */
    private int code;

    // 构造器默认也只能是private, 从而保证构造函数只能在内部使用
    MetricsType(int code) {
        this.code = code;
    }

    /**
     * Scans the constants in declaration order and returns the first one with a matching code. A
     * code that matches nothing returns null, not METRIC_UNKNOWN; getType(3) returns null.
     */
    public static MetricsType getType(int code) {
        for (MetricsType v : values()) {
            if (v.getCode() == code) {
                return v;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changing a code also changes what getType returns for both the old and the new code.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
