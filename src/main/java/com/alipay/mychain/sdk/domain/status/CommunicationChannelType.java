package com.alipay.mychain.sdk.domain.status;

/**
 * Channel a node reaches a peer through: the node's own P2P network or the blockchain transport
 * network (BTN). The code is what NodeStatus writes to RLP and JSON; 0, the P2P code, is also what
 * a missing JSON key reads as.
 */
public enum CommunicationChannelType {
    /**
     * Codes go to RLP and JSON. CCT_P2P must keep code 0, because a missing JSON key also reads as
     * 0.
     */
    CCT_P2P(0),
    CCT_BTN(1);

    private final int code;

    CommunicationChannelType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Looks a channel up by its code. An unknown code returns null.
     */
    public static CommunicationChannelType getCctByCode(int code) {
        // An unknown code gives null, and callers must check for it.
        for (CommunicationChannelType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
