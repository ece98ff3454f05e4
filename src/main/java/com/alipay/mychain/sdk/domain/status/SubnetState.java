/*
 * Lists the states of a subnet with an integer code and a description, and maps a code back to its
 * state.
 */
package com.alipay.mychain.sdk.domain.status;

/**
 *  子网当前状态
 */
public enum SubnetState {
    SUBNET_DEFAULT(0, "subnet state is not set"),       // 默认值
    SUBNET_NOT_EXISTS(1, "subnet is not exist"),
    SUBNET_CREATE_GENESIS_FAILED(2, "create subnet failed for invalid genesis"),
    SUBNET_STARTED_FAILED(3, "subnet start failed"),
    SUBNET_STOPPED_FAILED(4, "subnet stop failed"),
    SUBNET_STARTED(5, "subnet is starting"),
    SUBNET_STOPPED(6, "subnet is stopping"),
    /**
     * Integer.MAX_VALUE marks a code that matched no state. It stays distinct from SUBNET_DEFAULT,
     * so an unknown code is not confused with an unset one.
     */
    SUBNET_UNKNOWN(Integer.MAX_VALUE, "State isn't correct");

    private int value;
    private String desc;

    SubnetState(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Overloads the built-in valueOf(String) with an integer lookup. For example, 7 or -1 gives
     * SUBNET_UNKNOWN. SUBNET_UNKNOWN's own code, Integer.MAX_VALUE, also lands in default and maps
     * back to SUBNET_UNKNOWN.
     */
    public static SubnetState valueOf(int value) {
        switch (value) {
            case 0:
                return SUBNET_DEFAULT;
            case 1:
                return SUBNET_NOT_EXISTS;
            case 2:
                return SUBNET_CREATE_GENESIS_FAILED;
            case 3:
                return SUBNET_STARTED_FAILED;
            case 4:
                return SUBNET_STOPPED_FAILED;
            case 5:
                return SUBNET_STARTED;
            case 6:
                return SUBNET_STOPPED;
            default:
                return SUBNET_UNKNOWN;
        }
    }
}
