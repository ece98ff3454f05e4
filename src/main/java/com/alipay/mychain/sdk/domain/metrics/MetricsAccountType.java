package com.alipay.mychain.sdk.domain.metrics;

/**
 * Kind of account a metrics entry belongs to. The code is what MetricsAccInfoDetail writes to RLP
 * and JSON.
 */
public enum MetricsAccountType {
    /**
     * Codes are written to RLP and JSON, so renumbering changes how stored data reads.
     */
    ORDINARY_ACCOUNT(0),
    CONTRACT_ACCOUNT(1);

    private final int code;

    MetricsAccountType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Looks a type up by its code. An unknown code returns null.
     */
    public static MetricsAccountType getType(int code) {
        // Callers must check for null.
        for (MetricsAccountType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
