package com.alipay.mychain.sdk.domain.detect;

/**
 * Kind of consensus diagnostic info a node reports. The value is what
 * QueryConsensusDiagnosticInfoResponse writes to RLP.
 */
public enum ConsensusDiagnosticInfoType {
    /**
     * Values are wire codes, so renumbering changes how existing data is read.
     */
    PBFT_STATUS(0),
    PBFT_VIEW_CHANGE(1),
    PBFT_MESSAGE_LOG(2),
    HONEYBADGER_STATUS(3);

    private final int value;

    ConsensusDiagnosticInfoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a type up by its value. An unknown value returns null.
     */
    public static ConsensusDiagnosticInfoType valueOf(int value) {
        // Callers must check the result for null before using it.
        for (ConsensusDiagnosticInfoType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
