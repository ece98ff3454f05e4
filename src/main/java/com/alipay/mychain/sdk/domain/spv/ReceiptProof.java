/*
 * Carries a block number, an index and a size, a receipt root hash and a list of branch hashes.
 * The RLP order is [blockNumber, root, index, size, [branches...]], which differs from the field
 * order, so the positions in fromRlp must follow toRlp. The JSON keys are block_number, root,
 * index, size and branch. A null branch list encodes as an empty one, and both decoders always
 * leave a non-null list.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReceiptProof extends MychainObject {

    /**
     * A BigInteger, so block numbers beyond the long range survive both RLP and JSON.
     */
    private BigInteger blockNumber;

    private int index;

    private int size;

    private Hash receiptRoot;

    // 回执证明分支
    private List<Hash> branches;

    public ReceiptProof(BigInteger blockNumber, int index, int size, Hash receiptRoot, List<Hash> branches) {
        this.blockNumber = blockNumber;
        this.index = index;
        this.size = size;
        this.receiptRoot = receiptRoot;
        this.branches = branches;
    }

    public ReceiptProof() {
    }

    public Hash getReceiptRoot() {
        return receiptRoot;
    }

    public void setReceiptRoot(Hash receiptRoot) {
        this.receiptRoot = receiptRoot;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<Hash> getBranches() {
        return branches;
    }

    public void setBranches(List<Hash> branches) {
        this.branches = branches;
    }

    @Override
    public byte[] toRlp() {
        // The root goes second here even though it is declared fourth; fromRlp reads it from item
        // 1 to match.
        byte[] blockNumber = Rlp.encodeBigInteger(this.blockNumber);
        byte[] receiptRoot = Rlp.encodeElement(this.receiptRoot.getValue());
        byte[] index = Rlp.encodeInt(this.index);
        byte[] size = Rlp.encodeInt(this.size);
        List<byte[]> branches = new ArrayList<>();
        if (this.branches != null) {
            for (Hash branch : this.branches) {
                branches.add(Rlp.encodeElement(branch.getValue()));
            }
        }
        // Branches form a nested list at item 4, one element per hash in list order; an empty or
        // null list gives no elements.
        return Rlp.encodeList(blockNumber, receiptRoot, index, size, Rlp.encodeList(branches));
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Decoding follows the positions in toRlp: 0 number, 1 root, 2 index, 3 size, 4 branch
        // list.
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlp.get(0).getRlpData());
        this.receiptRoot = new Hash(rlp.get(1).getRlpData());
        this.index = ByteUtils.byteArrayToInt(rlp.get(2).getRlpData());
        this.size = ByteUtils.byteArrayToInt(rlp.get(3).getRlpData());
        this.branches = new ArrayList<>();
        // Item 4 must be a nested list; each of its elements becomes one Hash in the order read.
        RlpList branches = (RlpList) rlp.get(4);
        for (RlpElement item : branches) {
            this.branches.add(new Hash(item.getRlpData()));
        }
    }

    @Override
    public void toJson(JSONObject object) {
        // The BigInteger goes in as a JSON number, while the root and the branches are written as
        // hex strings.
        object.put("block_number", this.blockNumber);
        object.put("root", ByteUtils.toHexString(this.receiptRoot.getValue()));
        object.put("index", this.index);
        object.put("size", this.size);
        JSONArray branches = new JSONArray();
        if (this.branches != null) {
            for (Hash item : this.branches) {
                branches.add(ByteUtils.toHexString(item.getValue()));
            }
        }
        object.put("branch", branches);
    }

    @Override
    public void fromJson(JSONObject object) {
        this.blockNumber = object.getBigInteger("block_number");
        this.receiptRoot = new Hash(object.getString("root"));
        // getIntValue returns 0 for a missing index or size, so an absent key reads as position 0
        // or count 0.
        this.index = object.getIntValue("index");
        this.size = object.getIntValue("size");
        this.branches = new ArrayList<>();
        JSONArray branches = object.getJSONArray("branch");
        if (branches != null) {
            Iterator<Object> iterator = branches.iterator();
            while (iterator.hasNext()) {
                // Each branch entry must be a string, the hex that toJson wrote; any other JSON
                // type makes the cast throw.
                this.branches.add(new Hash((String) iterator.next()));
            }
        }
    }
}
