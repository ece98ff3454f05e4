/*
 * Maps the node state codes 0 to 3 onto constants. getType searches them in order and returns
 * NODE_STATE_NORMAL for any other code, for example 9, rather than NODE_STATE_UNKNOWN.
 */
package com.alipay.mychain.sdk.domain.spv;

public enum ContractNodeState {
    NODE_STATE_UNKNOWN(0),
    NODE_STATE_UNACTIVED(1),
    NODE_STATE_NORMAL(2),
    NODE_STATE_DELETED(3),;

    int type;

    ContractNodeState(int type) {
        this.type = type;
    }

    public static ContractNodeState getType(int type) {
        for (ContractNodeState e : ContractNodeState.values()) {
            if (e.getValue() == type) {
                return e;
            }
        }

        // 默认NODE_STATE_NORMAL;
        return NODE_STATE_NORMAL;
    }

    public int getValue() {
        return type;
    }
}
