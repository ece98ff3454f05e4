/*
 * Maps three consensus types to the codes 0, 1 and 2, each with a name string equal to the
 * constant's name.
 */
package com.alipay.mychain.sdk.domain.status;

public enum ConsensusInfoEnum {
    CONSENSUS_INFO_TYPE_PBFT(0,"CONSENSUS_INFO_TYPE_PBFT"),
    CONSENSUS_INFO_TYPE_HONEYBADGER(1,"CONSENSUS_INFO_TYPE_HONEYBADGER"),
    CONSENSUS_INFO_TYPE_HASHGRAPH(2,"CONSENSUS_INFO_TYPE_HASHGRAPH");

    private final int code;
    private final String englishName;

    ConsensusInfoEnum(int code, String englishName){
        this.code = code;
        this.englishName = englishName;
    }

    /**
     * Scans values() in order; forNumber below gives the same result. An unmatched code, such as
     * 3, returns null.
     */
    public static ConsensusInfoEnum getConsensusInfoEnumByCode(int code) {
        for (ConsensusInfoEnum role : ConsensusInfoEnum.values()) {
            if (role.getCode() == code) {
                return role;
            }
        }
        return null;
    }

    public static ConsensusInfoEnum forNumber(int value) {
        for (ConsensusInfoEnum info : ConsensusInfoEnum.values()) {
            if (info.code == value) {
                return info;
            }
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    public String getEnglishName() {
        return englishName;
    }
}
