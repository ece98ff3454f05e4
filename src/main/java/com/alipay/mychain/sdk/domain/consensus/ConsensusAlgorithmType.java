package com.alipay.mychain.sdk.domain.consensus;

/**
 * Consensus algorithm a block proof belongs to. The values follow status.ConsensusInfoEnum's codes
 * and are what BlockProofInfo writes to RLP and JSON.
 */
public enum ConsensusAlgorithmType {
    /**
     * These codes appear in BlockProofInfo's RLP and JSON and must not be renumbered.
     */
    PBFT(0),
    HONEYBADGER(1),
    HASHGRAPH(2);

    private final int value;

    ConsensusAlgorithmType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a type up by its value. An unknown value returns null.
     */
    public static ConsensusAlgorithmType getType(int value) {
        for (ConsensusAlgorithmType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        // An unknown code gives null, so callers picking a proof decoder must handle that.
        return null;
    }
}
