/*
 * Holds a snapshot of PBFT consensus state (phase, the n and f values, leader and own id, view,
 * last executed sequence, proposal size, three timeout intervals and a proposal status) and
 * converts it to and from RLP and JSON. Instances come from one of the two static builders, or
 * from an empty object filled by fromRlp or fromJson. Each codec first hands off to the
 * ConsensusInfo parent for its part, then handles this class's fields in a fixed order that
 * encoder and decoder must share. The proposal status falls back to CONSENSUS_UNKNOWN when input
 * lacks it or carries a code with no matching constant.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import lombok.Getter;

/**
 * pbft信息
 */
@Getter
public class PbftInfo extends ConsensusInfo {

    /**
     * pbft phase
     */
    private String phase;

    private long n;

    private long f;

    private Hash currentLeader;

    private Hash myId;

    private long currentView;

    private long lastExecSeq;

    private long proposeSize;

    private long proposeTimeoutInterval;

    private long normalTimeoutInterval;

    private long viewchangeTimeoutInterval;

    /**
     * Starts as CONSENSUS_UNKNOWN so that an object made by the eleven-argument builder still has
     * a status code for toRlp and toJson, which both call getCode on it.
     */
    private ConsensusProposalStatusEnum consensusProposalStatus = ConsensusProposalStatusEnum.CONSENSUS_UNKNOWN;

    /**
     * Leaves consensusProposalStatus at its CONSENSUS_UNKNOWN default; use the twelve-argument
     * overload to set it.
     */
    public static PbftInfo builder(String phase, long n, long f, Hash currentLeader, Hash myId, long currentView,
                                   long lastExecSeq, long proposeSize, long proposeTimeoutInterval,
                                   long normalTimeoutInterval, long viewchangeTimeoutInterval) {
        PbftInfo pbftInfo = new PbftInfo();
        pbftInfo.phase = phase;
        pbftInfo.n = n;
        pbftInfo.f = f;
        pbftInfo.currentLeader = currentLeader;
        pbftInfo.myId = myId;
        pbftInfo.currentView = currentView;
        pbftInfo.lastExecSeq = lastExecSeq;
        pbftInfo.proposeSize = proposeSize;
        pbftInfo.proposeTimeoutInterval = proposeTimeoutInterval;
        pbftInfo.normalTimeoutInterval = normalTimeoutInterval;
        pbftInfo.viewchangeTimeoutInterval = viewchangeTimeoutInterval;
        return pbftInfo;
    }

    /**
     * Also sets the proposal status; the value passed must not be null, since toRlp and toJson
     * call getCode on it.
     */
    public static PbftInfo builder(String phase, long n, long f, Hash currentLeader, Hash myId, long currentView,
                                   long lastExecSeq, long proposeSize, long proposeTimeoutInterval,
                                   long normalTimeoutInterval, long viewchangeTimeoutInterval,
                                   ConsensusProposalStatusEnum consensusProposalStatusEnum) {
        PbftInfo pbftInfo = new PbftInfo();
        pbftInfo.phase = phase;
        pbftInfo.n = n;
        pbftInfo.f = f;
        pbftInfo.currentLeader = currentLeader;
        pbftInfo.myId = myId;
        pbftInfo.currentView = currentView;
        pbftInfo.lastExecSeq = lastExecSeq;
        pbftInfo.proposeSize = proposeSize;
        pbftInfo.proposeTimeoutInterval = proposeTimeoutInterval;
        pbftInfo.normalTimeoutInterval = normalTimeoutInterval;
        pbftInfo.viewchangeTimeoutInterval = viewchangeTimeoutInterval;
        pbftInfo.consensusProposalStatus = consensusProposalStatusEnum;
        return pbftInfo;
    }

    @Override
    public ConsensusInfoEnum getConsensusInfoEnum() {
        return ConsensusInfoEnum.CONSENSUS_INFO_TYPE_PBFT;
    }

    @Override
    public byte[] toRlp() {
        byte[] phaseBytes = Rlp.encodeString(this.phase);
        byte[] nBytes = Rlp.encodeLong(this.n);
        byte[] fBytes = Rlp.encodeLong(this.f);
        // currentLeader and myId must be non-null here because their raw bytes are read, so an
        // object must come from a builder or a decoder before encoding.
        byte[] currentLeaderBytes = Rlp.encodeElement(this.currentLeader.getValue());
        byte[] myIdBytes = Rlp.encodeElement(this.myId.getValue());
        byte[] currentViewBytes = Rlp.encodeLong(this.currentView);
        byte[] lastExecSeqBytes = Rlp.encodeLong(this.lastExecSeq);
        byte[] proposeSizeBytes = Rlp.encodeLong(this.proposeSize);
        byte[] proposeTimeoutIntervalBytes = Rlp.encodeLong(this.proposeTimeoutInterval);
        byte[] normalTimeoutIntervalBytes = Rlp.encodeLong(this.normalTimeoutInterval);
        byte[] viewchangeTimeoutIntervalBytes = Rlp.encodeLong(this.viewchangeTimeoutInterval);
        // The status is stored as its int code rather than the enum name.
        byte[] consensusProposalStatusBytes = Rlp.encodeInt(this.consensusProposalStatus.getCode());

        // The parent's encoding is nested as element 0, giving 13 elements: 0 parent, 1 phase, 2
        // n, 3 f, 4 leader, 5 myId, 6 view, 7 lastExecSeq, 8 proposeSize, 9 to 11 the three
        // timeouts, 12 status. fromRlp reads by these same indexes, so reordering either side
        // breaks decoding.
        return Rlp.encodeList(super.toRlp(), phaseBytes, nBytes, fBytes, currentLeaderBytes, myIdBytes,
                currentViewBytes, lastExecSeqBytes, proposeSizeBytes, proposeTimeoutIntervalBytes, normalTimeoutIntervalBytes,
                viewchangeTimeoutIntervalBytes, consensusProposalStatusBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Element 0 must itself be a list, matching the nested parent encoding written by toRlp,
        // or the cast fails.
        super.fromRlp((RlpList) list.get(0));
        this.phase = ByteUtils.byteArrayToString(list.get(1).getRlpData());
        this.n = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        this.f = ByteUtils.byteArrayToLong(list.get(3).getRlpData());
        this.currentLeader = new Hash(list.get(4).getRlpData());
        this.myId = new Hash(list.get(5).getRlpData());
        this.currentView = ByteUtils.byteArrayToLong(list.get(6).getRlpData());
        this.lastExecSeq = ByteUtils.byteArrayToLong(list.get(7).getRlpData());
        this.proposeSize = ByteUtils.byteArrayToLong(list.get(8).getRlpData());
        this.proposeTimeoutInterval = ByteUtils.byteArrayToLong(list.get(9).getRlpData());
        this.normalTimeoutInterval = ByteUtils.byteArrayToLong(list.get(10).getRlpData());
        this.viewchangeTimeoutInterval = ByteUtils.byteArrayToLong(list.get(11).getRlpData());
        // A list of only 12 elements carries no status entry and decodes with CONSENSUS_UNKNOWN. A
        // 13th element whose code has no matching constant makes the lookup return null, which is
        // also turned into CONSENSUS_UNKNOWN.
        if (list.size() >= 13) {
            this.consensusProposalStatus = ConsensusProposalStatusEnum.getConsensusProposalStatusEnum(ByteUtils.byteArrayToInt(list.get(12).getRlpData()));
            if (this.consensusProposalStatus == null) {
                this.consensusProposalStatus = ConsensusProposalStatusEnum.CONSENSUS_UNKNOWN;
            }
        } else {
            this.consensusProposalStatus = ConsensusProposalStatusEnum.CONSENSUS_UNKNOWN;
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // Parent keys go into the same object first, so the key names here must not clash with the
        // parent's.
        super.toJson(jsonObject);
        jsonObject.put("phase", this.phase);
        jsonObject.put("n", this.n);
        jsonObject.put("f", this.f);
        // Hashes are written as hex text of their bytes; fromJson hands that text back to the Hash
        // string constructor.
        jsonObject.put("current_leader", ByteUtils.toHexString(this.currentLeader.getValue()));
        jsonObject.put("my_id", ByteUtils.toHexString(this.myId.getValue()));
        jsonObject.put("current_view", this.currentView);
        jsonObject.put("last_exec_seq", this.lastExecSeq);
        jsonObject.put("propose_size", this.proposeSize);
        jsonObject.put("propose_timeout_interval", this.proposeTimeoutInterval);
        jsonObject.put("normal_timeout_interval", this.normalTimeoutInterval);
        jsonObject.put("viewchange_timeout_interval", this.viewchangeTimeoutInterval);
        jsonObject.put("consensus_proposal_status", this.consensusProposalStatus.getCode());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.phase = jsonObject.getString("phase");
        // getLong returns a boxed Long, so each numeric key must be present; a missing one unboxes
        // null and throws NullPointerException.
        this.n = jsonObject.getLong("n");
        this.f = jsonObject.getLong("f");
        this.currentLeader = new Hash(jsonObject.getString("current_leader"));
        this.myId = new Hash(jsonObject.getString("my_id"));
        this.currentView = jsonObject.getLong("current_view");
        this.lastExecSeq = jsonObject.getLong("last_exec_seq");
        this.proposeSize = jsonObject.getLong("propose_size");
        this.proposeTimeoutInterval = jsonObject.getLong("propose_timeout_interval");
        this.normalTimeoutInterval = jsonObject.getLong("normal_timeout_interval");
        this.viewchangeTimeoutInterval = jsonObject.getLong("viewchange_timeout_interval");
        // A missing key gives CONSENSUS_UNKNOWN directly. A present code with no matching constant
        // gives null from the lookup, and the following check turns that into CONSENSUS_UNKNOWN
        // too.
        this.consensusProposalStatus = jsonObject.getInteger("consensus_proposal_status") == null ? ConsensusProposalStatusEnum.CONSENSUS_UNKNOWN : ConsensusProposalStatusEnum.getConsensusProposalStatusEnum(jsonObject.getInteger("consensus_proposal_status").intValue());
        if (this.consensusProposalStatus == null) {
            this.consensusProposalStatus = ConsensusProposalStatusEnum.CONSENSUS_UNKNOWN;
        }
    }

}
