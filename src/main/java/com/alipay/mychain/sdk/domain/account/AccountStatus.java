package com.alipay.mychain.sdk.domain.account;

/**
 * State of an account. The value is what Account and Contract write to RLP and JSON.
 */
public enum AccountStatus {
    /**
     * These numbers are the wire codes, so existing values must not be renumbered.
     */
    NORMAL(0),
    FREEZE(1),
    RECOVERING(2);

    private final int value;

    AccountStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a status up by its value. An unknown value returns null.
     */
    public static AccountStatus valueOf(int value) {
        for (AccountStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        // Callers receive null rather than an exception and must check for it.
        return null;
    }
}
