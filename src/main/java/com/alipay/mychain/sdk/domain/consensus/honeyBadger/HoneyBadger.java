/*
 * Verifies HoneyBadger consensus proofs by RLP-encoding the proof's HBSignatureInfo and hashing it
 * with the chosen hash type. That digest is passed with the proof's signatures to the inherited
 * quorum check.
 */
package com.alipay.mychain.sdk.domain.consensus.honeyBadger;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.IHash;
import com.alipay.mychain.sdk.domain.consensus.Consensus;

import java.util.Set;

public class HoneyBadger extends Consensus {

    static byte[] calcDigest(HBSignatureInfo hbsignatInfo) { return  calcDigest(hbsignatInfo, HashFactory.getHashTypeEnum());}

    /**
     * Performs the same encode-then-hash step that verifyHBConsensusProof does inline, so both
     * produce the same digest for the same info and hash type.
     */
    static byte[] calcDigest(HBSignatureInfo hbsignatInfo, HashTypeEnum hashTypeEnum) {
        byte[] btBlockHeaderHbSignInfo = HBSignatureInfo.encode(hbsignatInfo);
        return HashFactory.getHash(hashTypeEnum).hash(btBlockHeaderHbSignInfo);
    }

    public static boolean verifyHBConsensusProof(Set<PublicKey> pubkeys, HBConsensusProofInfo consensusProofInfo) { return  verifyHBConsensusProof(pubkeys, consensusProofInfo, HashFactory.getHashTypeEnum());}

    public static boolean verifyHBConsensusProof(Set<PublicKey> pubkeys, HBConsensusProofInfo consensusProofInfo, HashTypeEnum hashTypeEnum) {
        byte[] btsigInfo = HBSignatureInfo.encode(consensusProofInfo.getHbSignatureInfo()); // P
        IHash iHash = HashFactory.getHash(hashTypeEnum);
        byte[] btsignInfo = iHash.hash(btsigInfo);    // hash(p)
        return verifyConsensusProof(consensusProofInfo.getSignature(), btsignInfo, pubkeys, hashTypeEnum);
    }
}
