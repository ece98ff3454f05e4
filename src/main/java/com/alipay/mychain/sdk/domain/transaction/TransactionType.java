package com.alipay.mychain.sdk.domain.transaction;

/**
 * Transaction kinds. The codes are the ones of domain.metrics.MetricsType (METRIC_TX_*), and they
 * are what a transaction carries on the wire, so they must stay distinct and unchanged.
 */
public enum TransactionType {
    TX_CREATE_ACCOUNT(0),
    TX_TRANSFER_BALANCE(1),
    TX_DEPLOY_CONTRACT(10),
    TX_CALL_CONTRACT(11),
    TX_UPDATE_CONTRACT(12),
    TX_SET_RECOVER_KEY(20),
    TX_PRE_RESET_PUB_KEY(21),
    TX_RESET_PUB_KEY(22),
    TX_UPDATE_AUTH_MAP(23),
    TX_UPDATE_ENCRYPTION_KEY(24),
    TX_FREEZE_ACCOUNT_CONTRACT(25),
    TX_UNFREEZE_ACCOUNT_CONTRACT(26),
    TX_ACTIVATE_NODE(30),
    TX_DEPOSIT_DATA(40),
    TX_RELATED_DEPOSIT_DATA(41),
    TX_ISSUE_ASSETS(42),
    TX_REDEEM_ASSETS(43),
    TX_SET_ACL(44),
    TX_GET_ACL(45),
    /**
     * The codes leave gaps between groups, so getType scans every value rather than indexing by
     * ordinal. TX_UNKNOWN is an ordinary entry: getType returns it only for 0xFF, and null for any
     * other unlisted code.
     */
    TX_UNKNOWN(0xFF),
    TX_ENCRYPTION_ENVELOPE(0x100),
    TX_DEPOSIT_ENVELOP(0x101);

    private final int code;

    TransactionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Looks a type up by its wire code. An unknown code returns null.
     */
    public static TransactionType getType(int code) {
        // values() returns a fresh array on each call, and the scan is linear in the constants.
        for (TransactionType v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return null;
    }
}
