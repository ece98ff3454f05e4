/*
 * Holds a single commitment type, code 0x6F. Because it is the only constant, getType returns
 * DEFAULT_TYPE for every input, matching or not, including 0.
 */
package com.alipay.mychain.sdk.domain.privacy;

public enum PedersenCommitmentType {
    DEFAULT_TYPE(0x6F),;

    int type;

    PedersenCommitmentType(int type) {
        this.type = type;
    }

    public static PedersenCommitmentType getType(int type) {
        for (PedersenCommitmentType e : PedersenCommitmentType.values()) {
            if (e.getValue() == type) {
                return e;
            }
        }

        // 默认DEFAULT_TYPE;
        return DEFAULT_TYPE;
    }

    public int getValue() {
        return type;
    }
}
