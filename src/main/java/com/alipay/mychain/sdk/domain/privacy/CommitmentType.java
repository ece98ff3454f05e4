/*
 * Maps the integer codes 0 and 1 to the input and output commitment kinds. getType scans the
 * constants in order and returns COMMITMENT_INPUT for any unknown code, for example 7.
 */
package com.alipay.mychain.sdk.domain.privacy;

public enum CommitmentType {
    COMMITMENT_INPUT(0x00),
    COMMITMENT_OUTPUT(0x01);

    int type;

    CommitmentType(int type) {
        this.type = type;
    }

    public static CommitmentType getType(int type) {
        for (CommitmentType e : CommitmentType.values()) {
            if (e.getValue() == type) {
                return e;
            }
        }

        // 默认返回COMMITMENT_INPUT;
        return COMMITMENT_INPUT;
    }

    public int getValue() {
        return type;
    }
}
