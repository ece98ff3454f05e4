/*
 * Holds the inputs of a block proof and serializes them as an RLP list for Consensus.calcProofHash
 * to hash. The encoded list has four items in a fixed order: transaction root, parent hash,
 * public-keys hash and timestamp. nodeSize is stored but is exposed only through getNodeSize.
 */
package com.alipay.mychain.sdk.domain.consensus;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.rlp.Rlp;

import java.util.ArrayList;
import java.util.List;

public class ProofHash {

    private final Hash txRoot;

    private final Hash parentHah;

    private final int nodeSize;

    private final long timestamp;

    private final Hash pubkeysHash;

    public ProofHash(Hash txRoot, Hash parentHah, int nodeSize, long timestamp, Hash pubkeysHash) {
        this.txRoot = txRoot;
        this.parentHah = parentHah;
        this.nodeSize = nodeSize;
        this.timestamp = timestamp;
        this.pubkeysHash = pubkeysHash;
    }

    public byte[] encode() {
        List<byte[]> dataRLP = new ArrayList<byte[]>();
        byte[] txRoot = Rlp.encodeElement(this.txRoot.getValue()); //1
        byte[] parentHash = Rlp.encodeElement(this.parentHah.getValue()); //2
        byte[] pubkeysHashB = Rlp.encodeElement(this.pubkeysHash.getValue());//3
        byte[] timeStampB = Rlp.encodeLong(this.timestamp); //4
        dataRLP.add(txRoot);
        dataRLP.add(parentHash);
        dataRLP.add(pubkeysHashB);
        dataRLP.add(timeStampB);
        // Changing the order of the items changes every proof hash computed from this encoding.
        return Rlp.encodeList(dataRLP);
    }

    public int getNodeSize() {
        return this.nodeSize;
    }
}
