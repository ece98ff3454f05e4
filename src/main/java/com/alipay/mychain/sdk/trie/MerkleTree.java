package com.alipay.mychain.sdk.trie;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;

import java.util.List;
import java.util.Vector;

/**
 * The type Merkle tree.
 */
public class MerkleTree {

    /**
     * Root hash of merkle tree.
     *
     * @param hashes hash vector
     * @return the hash
     */
    public static Hash root(Vector<Hash> hashes) {
        // Empty input yields a default Hash.
        if (hashes.isEmpty()) {
            return new Hash();
        }

        int n = hashes.size();
        // Leaf count is rounded up to a power of two, so 5 hashes become 8, padded with default
        // Hash values. One hash gives n2 = 1, skips the loop and is returned unchanged.
        double n2 = Math.pow(2, Math.ceil(Math.log(n) / Math.log(2)));

        // fill leaf nodes
        hashes = resetVector(hashes, (int) n2);
        // Each pass writes parents into the first half in place. Slot i/2 is never ahead of the
        // pair i, i+1 being read, so no unread child is overwritten.
        while (hashes.size() > 1) {
            // leaf size
            int odd = hashes.size() & 1;
            if (odd != 0) {
                Hash hash = hashes.get(hashes.size() - 1);
                if (hash == null) {
                    hash = new Hash();
                }
                hashes.add(hash);
            }

            // calculate upper layer nodes.
            for (int i = 0; i < hashes.size(); i += 2) {
                // calculate every two node
                byte[] tmp = new byte[64];
                // Parent is the hash of left || right, using 32 bytes of each child.
                System.arraycopy(hashes.get(i).getValue(), 0, tmp, 0, 32);
                System.arraycopy(hashes.get(i + 1).getValue(), 0, tmp, 32, 32);

                // set upper layer nodes
                hashes.set(i / 2, new Hash(HashFactory.getHash().hash(tmp)));
            }

            // change vector size
            hashes = resetVector(hashes, hashes.size() / 2);

        }

        return hashes.get(0);

    }


    /**
     * Reset the vector.
     *
     * @param hashes vector hash
     * @param size   new size
     * @return the hash vector
     */
    private static Vector<Hash> resetVector(Vector<Hash> hashes, int size) {
        // small size
        if (hashes.size() >= size) {
            hashes.setSize(size);
            return hashes;
        }

        // big size
        hashes.setSize(size);
        for (int i = 0; i < size; i++) {
            if (hashes.get(i) == null) {
                hashes.set(i, new Hash());
            }
        }
        return hashes;
    }

    /**
     * Verify hash.
     *
     * @param index           transaction index
     * @param txHash          the transaction hash
     * @param receiptRootHash the receipt root hash
     * @param branches        branches
     * @param txCounts        the transactions total counter
     * @return the boolean
     */
    public static boolean verify(int index, Hash txHash, Hash receiptRootHash, List<Hash> branches, int txCounts) {
        // Leaf indexes run from 0 to txCounts - 1.
        if (index >= txCounts) {
            return false;
        }

        // txCounts leaves give ceil(log2 txCounts) levels, so exactly that many siblings are
        // expected: 5 transactions need 3, and 1 transaction needs none.
        double n2 = Math.ceil(Math.log(txCounts) / Math.log(2));
        if (branches.size() != n2) {
            return false;
        }

        Hash calRoot = txHash;
        // Reused each step, because both halves are overwritten before hashing.
        byte[] buf = new byte[64];
        for (Hash hash : branches) {
            // current node is the right child: hash(branch || current)
            if ((index & 1) != 0) {
                System.arraycopy(hash.getValue(), 0, buf, 0, 32);
                System.arraycopy(calRoot.getValue(), 0, buf, 32, 32);
            } else {
                // current node is the left child: hash(current || branch)
                System.arraycopy(calRoot.getValue(), 0, buf, 0, 32);
                System.arraycopy(hash.getValue(), 0, buf, 32, 32);
            }
            calRoot = new Hash(HashFactory.getHash().hash(buf));
            // Moving up one level halves the index. Its low bit then says whether the parent is a
            // left or right child.
            index = index / 2;
        }

        return calRoot.equals(receiptRootHash);
    }
}
