/*
 * Computes and checks quorum signatures over block proof data. threshold2f turns a validator count
 * into a signature quorum, calcPKsMerkleRootHash reduces the validator key set to one Merkle root,
 * and calcProofHash hashes a ProofHash encoding. verifyConsensusProof checks how many signatures
 * MyCrypto matches against that quorum. Each operation has one overload that uses HashFactory's
 * current hash type and one that takes the type explicitly.
 */
package com.alipay.mychain.sdk.domain.consensus;

import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.IHash;
import com.alipay.mychain.sdk.trie.MerkleTree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class Consensus {

    /**
     * Quorum for nodeCount validators that tolerate f = (n-1)/3 faulty ones, computed as
     * ceil((n+f+1)/2) with integer division. For example, n=4 gives f=1 and (4+1+2)/2=3, n=7 gives
     * f=2 and 5, and n=1 gives 1. Counts below 1 also return 1, not 0.
     */
    public static int threshold2f(int nodeCount){
        if (nodeCount<1)
            return 1;
        int maxfaulty = (nodeCount-1)/3;
        return (nodeCount+maxfaulty+1+1)/2;
    }

    public static Hash calcPKsMerkleRootHash(Set<PublicKey> pks) { return  calcPKsMerkleRootHash(pks, HashFactory.getHashTypeEnum());}

    public static Hash calcPKsMerkleRootHash(Set<PublicKey> pks, HashTypeEnum hashTypeEnum) {
        IHash iHash = HashFactory.getHash(hashTypeEnum);
        Vector<Hash> hashes = new Vector<Hash>();
        for ( PublicKey pk : pks) {
            byte[] h = iHash.hash(pk.getValue());
            hashes.add(new Hash(h));
        }
        // Sorting the leaf hashes makes the root independent of the set's iteration order, so
        // equal key sets give equal roots.
        Collections.sort(hashes);
        return MerkleTree.root(hashes);
    }

    public static Hash calcProofHash(Hash parentHah, Hash txRoot, Hash pubkeysHash, int nodeSize, long timestamp) { return  calcProofHash(parentHah, txRoot, pubkeysHash, nodeSize, timestamp, HashFactory.getHashTypeEnum());}
    public static Hash calcProofHash(Hash parentHah, Hash txRoot, Hash pubkeysHash, int nodeSize, long timestamp, HashTypeEnum hashTypeEnum) {
        ProofHash proofHash =
            new ProofHash(txRoot, parentHah, nodeSize, timestamp, pubkeysHash);
        byte[] data = proofHash.encode();
        return new Hash(HashFactory.getHash(hashTypeEnum).hash(data));
    }

    public static boolean verifyConsensusProof(List<byte[]> signatures, byte[] proofHash, Set<PublicKey> pubkeys) { return  verifyConsensusProof(signatures, proofHash, pubkeys, HashFactory.getHashTypeEnum());}

    /**
     * The quorum comes from the key set size, not the signature count. The early return skips
     * multiVerify when there are too few signatures to reach the quorum.
     */
    public static boolean verifyConsensusProof(List<byte[]> signatures, byte[] proofHash, Set<PublicKey> pubkeys, HashTypeEnum hashTypeEnum) {
        int threshold = threshold2f(pubkeys.size());
        if (signatures.size() < threshold) {
            return false;
        }
        List<byte[]> pubkeyList = new ArrayList<byte[]>();
        for (PublicKey pubkey : pubkeys) {
            pubkeyList.add(pubkey.getValue());
        }
        HashSet<Integer> matchedIndex = MyCrypto.getInstance().multiVerify(pubkeyList, signatures, proofHash, hashTypeEnum);
        return matchedIndex.size() >= threshold;
    }
}
