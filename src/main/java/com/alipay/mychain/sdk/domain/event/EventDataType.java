/*
 * Lists the dimensions an event subscription can be keyed on, each tied to a fixed integer code.
 */
package com.alipay.mychain.sdk.domain.event;

public enum EventDataType {
    // 以账户为维度订阅事件
    ACCOUNT(0),
    // 以合约为维度订阅事件
    CONTRACT(1),
    // 以主题为维度订阅事件
    TOPIC(2),
    // 以区块为维度订阅事件
    BLOCK(3),
    Default(-1);

    private final int code;

    EventDataType(int code) {
        this.code = code;
    }

    /**
     * Scans values() for a matching code; any code with no match falls back to ACCOUNT rather than
     * Default, so valueOf(7) yields ACCOUNT while valueOf(-1) yields Default.
     */
    public static EventDataType valueOf(int code) {
        for (EventDataType item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return ACCOUNT;
    }

    public int getCode() {
        return code;
    }
}
