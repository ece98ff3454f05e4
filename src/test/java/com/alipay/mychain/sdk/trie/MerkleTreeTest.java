/*
 * Checks MerkleTree.root and MerkleTree.verify against a tree built by hand. Leaves are SHA-256
 * hashes of strings, and each parent is the SHA-256 of its two children's 32 bytes joined left
 * then right. With three leaves, the third is paired with new Hash() to make the level even.
 */
package com.alipay.mychain.sdk.trie;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MerkleTreeTest {

    @Test
    void rootOfThreeLeavesVerifiesEachBranchAndRejectsAWrongOne() {
        Hash h0 = leaf("tx0");
        Hash h1 = leaf("tx1");
        Hash h2 = leaf("tx2");
        Hash left = parent(h0, h1);
        Hash right = parent(h2, new Hash());
        Hash expected = parent(left, right);

        Hash root = MerkleTree.root(new Vector<Hash>(Arrays.asList(h0, h1, h2)));
        assertEquals(expected, root);

        // A branch lists siblings from the leaf upward: for index 0, h1 then the right subtree;
        // for index 2, the padding hash then the left subtree.
        assertTrue(MerkleTree.verify(0, h0, root, Arrays.asList(h1, right), 3));
        assertTrue(MerkleTree.verify(2, h2, root, Arrays.asList(new Hash(), left), 3));

        List<Hash> wrongBranch = Arrays.asList(h0, right);
        // Using h0 as its own sibling yields a different root, so verify must fail.
        assertFalse(MerkleTree.verify(0, h0, root, wrongBranch, 3));
        // A correct branch still fails with the wrong index (1 places h0 on the right), with an
        // index past the leaf count of 3, or with one sibling missing.
        assertFalse(MerkleTree.verify(1, h0, root, Arrays.asList(h1, right), 3));
        assertFalse(MerkleTree.verify(3, h2, root, Arrays.asList(new Hash(), left), 3));
        assertFalse(MerkleTree.verify(0, h0, root, Arrays.asList(h1), 3));
    }

    @Test
    void singleAndEmptyTrees() {
        Hash h0 = leaf("only");
        // One leaf is its own root, and no leaves give Hash.ZERO.
        assertEquals(h0, MerkleTree.root(new Vector<Hash>(Arrays.asList(h0))));
        assertEquals(Hash.ZERO, MerkleTree.root(new Vector<Hash>()));
    }

    private static Hash leaf(String data) {
        return new Hash(HashFactory.getHash(HashTypeEnum.SHA256).hash(ByteUtils.stringToByteArray(data)));
    }

    private static Hash parent(Hash a, Hash b) {
        // Left hash in bytes 0 to 31 and right hash in bytes 32 to 63, hashed together as one
        // 64-byte input.
        byte[] buf = new byte[64];
        System.arraycopy(a.getValue(), 0, buf, 0, 32);
        System.arraycopy(b.getValue(), 0, buf, 32, 32);
        return new Hash(HashFactory.getHash(HashTypeEnum.SHA256).hash(buf));
    }
}
