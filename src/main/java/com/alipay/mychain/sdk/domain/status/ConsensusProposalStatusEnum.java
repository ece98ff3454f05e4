/*
 * Assigns integer codes to consensus proposal outcomes: 0 to 5, plus 99 for CONSENSUS_UNKNOWN.
 */
package com.alipay.mychain.sdk.domain.status;

/**
 * 共识提案状态.
 *
 */
public enum ConsensusProposalStatusEnum {

    CONSENSUS_SUCCESS(0),
    CONSENSUS_NEED_SYNC(1),
    CONSENSUS_VIEW_CHANGE(2),
    CONSENSUS_TIMEOUT(3),
    CONSENSUS_INVALID_PROPOSE_TIMESTAMP(4),
    CONSENSUS_PROPOSE_FAILED(5),
    CONSENSUS_UNKNOWN(99);

    private final int code;

    ConsensusProposalStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans values() for an equal code. A code outside the list, such as 6, returns null rather
     * than CONSENSUS_UNKNOWN.
     */
    public static ConsensusProposalStatusEnum getConsensusProposalStatusEnum(int code) {
        for (ConsensusProposalStatusEnum consensusProposalStatusEnum : ConsensusProposalStatusEnum.values()) {
            if (code == consensusProposalStatusEnum.getCode()) {
                return consensusProposalStatusEnum;
            }
        }
        return null;
    }

}
