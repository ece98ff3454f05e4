/*
 * Keeps one byte as a bit mask in which bits 0 to 4 each flag one kind of configuration. Each
 * setter sets or clears only its own bit and leaves the others as they are. Each is-method tests a
 * single bit, and getQueryByte hands back the whole mask.
 */
package com.alipay.mychain.sdk.domain.status;

/**
 *  定义配置信息改变类型，同时也是状态域查询类型的定义
 */
public class BTNInfoType {

    /**
     * Only bits 0 to 4 are touched here, but a byte passed to the constructor can carry higher
     * bits. Example: setting connection and flow on a zero mask gives 0x12.
     */
    private byte type;

    public BTNInfoType() {
        this.type = 0;
    }

    public BTNInfoType(byte type) {
        this.type = type;
    }

    public void setBtnConfig(boolean btnConfig) {
        if (btnConfig) {
            // A compound |= on a byte narrows the int result back to byte implicitly, so no cast
            // is needed.
            type |= 0x01 << 0;
        } else {
            // ~(0x01 << 0) is an int with every bit set except bit 0, so &= clears just that bit;
            // 0x13 becomes 0x12.
            type &= ~(0x01 << 0);
        }
    }

    public void setConnectionConfig(boolean connectionConfig) {
        if (connectionConfig) {
            type |= 0x01 << 1;
        } else {
            type &= ~(0x01 << 1);
        }
    }

    public void setNodeIdConfig(boolean nodeIdConfig) {
        if (nodeIdConfig) {
            type |= 0x01 << 2;
        } else {
            type &= ~(0x01 << 2);
        }
    }

    public void setNodeGroupConfig(boolean nodeGroupConfig) {
        if (nodeGroupConfig) {
            type |= 0x01 << 3;
        } else {
            type &= ~(0x01 << 3);
        }
    }

    public void setFlowConfig(boolean flowConfig) {
        if (flowConfig) {
            type |= 0x01 << 4;
        } else {
            type &= ~(0x01 << 4);
        }
    }

    public boolean isBtnConfig(boolean btnConfig) {
        // Tests bit 0 only; the argument plays no part in the result.
        return (type & (0x01 << 0)) != 0;
    }

    public boolean isConnectionConfig() {
        return (type & (0x01 << 1)) != 0;
    }

    public boolean isNodeIdConfig() {
        return (type & (0x01 << 2)) != 0;
    }

    public boolean isNodeGroupConfig() {
        return (type & (0x01 << 3)) != 0;
    }

    public boolean isFlowConfig() {
        return (type & (0x01 << 4)) != 0;
    }

    /**
     * Returns the raw mask, including any bits above 4 that came in through the constructor.
     */
    public byte getQueryByte() {
        return type;
    }
}
