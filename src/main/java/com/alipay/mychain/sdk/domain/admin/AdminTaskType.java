package com.alipay.mychain.sdk.domain.admin;

/**
 * Tasks an AdminConcreteRequest asks a node to run. The value is what the request carries on the
 * wire.
 */
public enum AdminTaskType {
    /**
     * Codes start at 1. They are sent as-is, so they must not be renumbered.
     */
    ADMIN_UPDATE_CRL(1),
    ADMIN_UPDATE_CERT_SERIAL_NUMBER(2),
    ADMIN_UPDATE_CERT_REGEX(3),
    ADMIN_UPDATE_LOCAL_CONF(4),
    ADMIN_QUERY_LOCAL_CONF(5);

    private final int value;

    AdminTaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a task up by its value. An unknown value returns null.
     */
    public static AdminTaskType valueOf(int value) {
        for (AdminTaskType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown code gives null, not an exception.
        return null;
    }
}
