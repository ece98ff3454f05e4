/*
 * Verifies PBFT consensus proofs: the proof's PbftSignatureInfo is RLP-encoded and hashed, and the
 * signatures are checked against that digest in the inherited quorum check for the given key set.
 */
package com.alipay.mychain.sdk.domain.consensus.pbft;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.IHash;
import com.alipay.mychain.sdk.domain.consensus.Consensus;

import java.util.List;
import java.util.Set;

public class Pbft extends Consensus {

    public static boolean verifyPbftConsensusProof(Set<PublicKey> pubkeys, PbftConsensusProofInfo consensusProofInfo) { return  verifyPbftConsensusProof(pubkeys, consensusProofInfo, HashFactory.getHashTypeEnum());}

    /**
     * The hash type must be the one the signatures were made over; a different type yields a
     * different digest, and the quorum check then fails.
     */
    public static boolean verifyPbftConsensusProof(Set<PublicKey> pubkeys, PbftConsensusProofInfo consensusProofInfo, HashTypeEnum hashTypeEnum) {
        List<byte[]> signatures = consensusProofInfo.getSignatures();

        byte[] signatureinfo = PbftSignatureInfo.encode(consensusProofInfo.getSignatureInfo());
        IHash iHash = HashFactory.getHash(hashTypeEnum);
        byte[] btsignInfo = iHash.hash(signatureinfo);
        return verifyConsensusProof(signatures, btsignInfo, pubkeys, hashTypeEnum);
    }
}
