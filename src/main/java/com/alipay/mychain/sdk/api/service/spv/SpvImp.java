package com.alipay.mychain.sdk.api.service.spv;

import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.consensus.honeyBadger.HBConsensusProofInfo;
import com.alipay.mychain.sdk.domain.consensus.honeyBadger.HoneyBadger;
import com.alipay.mychain.sdk.domain.consensus.pbft.Pbft;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftConsensusProofInfo;
import com.alipay.mychain.sdk.domain.spv.BlockHeaderInfo;
import com.alipay.mychain.sdk.domain.spv.BlockProofInfo;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.List;
import java.util.Set;

/**
 * Light-client verification of block headers against a trusted set of consensus node keys. A
 * header is accepted when
 * <ul>
 *     <li>its number follows the last verified one,</li>
 *     <li>its hash is the hash of its own fields (BlockHeader.calcHash),</li>
 *     <li>its parent hash is the hash of the last verified header (when this verifier verified
 *     it: the first header is tied to the chain by its proof alone),</li>
 *     <li>its consensus proof (PBFT or HoneyBadger) signs this very block (number and hash) with
 *     the keys of a quorum of the trusted nodes.</li>
 * </ul>
 * Verification stops at the first header that fails; the headers before it stay verified.
 */
public class SpvImp {

    /**
     * The set is kept as given, not copied.
     */
    private final Set<PublicKey> consensusNodeKeys;
    private final ILogger logger = AbstractLoggerFactory.getInstance(SpvImp.class);
    /**
     * The last accepted header. It is kept across calls so that the next call can check the parent
     * hash.
     */
    private BlockHeader lastVerifiedHeader;

    /**
     * @param consensusNodeKeys the public keys of the chain's consensus nodes
     */
    public SpvImp(Set<PublicKey> consensusNodeKeys) {
        this.consensusNodeKeys = consensusNodeKeys;
    }

    /**
     * Verifies headers in order, from lastVerified + 1 on.
     *
     * @param lastVerified     the number of the last verified block
     * @param blockHeaderInfos the headers with their proofs, in block order
     * @param myChainId        the chain they belong to (for the log)
     * @return the number of the last header verified, lastVerified when none was
     */
    public synchronized long verifyBlocks(long lastVerified, List<BlockHeaderInfo> blockHeaderInfos,
                                          BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        long last = lastVerified;
        // The stored header only counts as the parent when its number equals lastVerified.
        // Example: with 99 stored and lastVerified 99, block 100's parent hash is checked. With
        // lastVerified 50, block 51 is tied to the chain only by its proof.
        BlockHeader parent = lastVerifiedHeader != null
                && lastVerifiedHeader.getNumber().equals(BigInteger.valueOf(lastVerified)) ? lastVerifiedHeader : null;
        for (BlockHeaderInfo info : blockHeaderInfos) {
            BlockHeader header = info.getBlockHeader();
            // check requires the header number to be exactly last + 1, so gaps and duplicates are
            // refused.
            String failure = check(last, parent, header, info.getProof());
            if (failure != null) {
                logger.warn("spv: block {} of chain {} refused: {}", last + 1,
                        ByteUtils.toHexString(myChainId.getData()), failure);
                // Later headers are not tried, because their parent was not accepted.
                break;
            }
            // Updated only after acceptance, so a refused header never becomes the parent.
            lastVerifiedHeader = header;
            parent = header;
            last++;
        }
        // Example: lastVerified 99 and headers 100 to 109, where 103 fails. Headers 100, 101 and
        // 102 are accepted and 102 is returned.
        return last;
    }

    /**
     * Checks one header and its proof.
     *
     * @return why the header is refused, null when it is accepted
     */
    private String check(long lastVerified, BlockHeader parent, BlockHeader header, BlockProofInfo proof) {
        if (!header.getNumber().equals(BigInteger.valueOf(lastVerified + 1))) {
            return "number " + header.getNumber() + " does not follow " + lastVerified;
        }
        // calcHash returns a hex string, so the stored hash is turned into hex before comparing.
        String ownHash = ByteUtils.toHexString(header.getHash().getValue());
        if (!ownHash.equals(BlockHeader.calcHash(header))) {
            return "hash " + ownHash + " is not the hash of the header";
        }
        // The parent check is skipped without a parent, as described for the first header.
        if (parent != null && !parent.getHash().equals(header.getParentHash())) {
            return "parent hash " + header.getParentHash() + " is not the hash of block " + parent.getNumber();
        }
        // The cheap field checks run before any signature work.
        switch (proof.getType()) {
            case PBFT:
                return checkPbft(header, proof.getProof());
            case HONEYBADGER:
                return checkHoneyBadger(header, proof.getProof());
            default:
                return "consensus " + proof.getType() + " can not be verified";
        }
    }

    private String checkPbft(BlockHeader header, byte[] proofBytes) {
        PbftConsensusProofInfo proof = new PbftConsensusProofInfo();
        proof.fromRlp((RlpList) Rlp.decode2(proofBytes).get(0));
        // The proof is tied to this block before its signatures are checked. Otherwise a valid
        // proof of another block would be accepted.
        if (!header.getHash().equals(proof.getSignatureInfo().getBlockHash())
                || !header.getNumber().equals(proof.getSignatureInfo().getSequence())) {
            return "the proof signs another block";
        }
        if (!Pbft.verifyPbftConsensusProof(consensusNodeKeys, proof)) {
            return "the proof is not signed by a quorum of the consensus nodes";
        }
        return null;
    }

    private String checkHoneyBadger(BlockHeader header, byte[] proofBytes) {
        HBConsensusProofInfo proof = new HBConsensusProofInfo();
        proof.fromRlp((RlpList) Rlp.decode2(proofBytes).get(0));
        // HoneyBadger keeps the number as BlockNumber where PBFT calls it Sequence.
        if (!header.getHash().equals(proof.getHbSignatureInfo().getBlockHash())
                || !header.getNumber().equals(proof.getHbSignatureInfo().getBlockNumber())) {
            return "the proof signs another block";
        }
        if (!HoneyBadger.verifyHBConsensusProof(consensusNodeKeys, proof)) {
            return "the proof is not signed by a quorum of the consensus nodes";
        }
        return null;
    }
}
