/*
 * Holds what is needed to show that one transaction belongs to a block: the block height, the
 * transaction's position, the block's transaction count, the transaction root and a list of branch
 * hashes. The MychainObject overrides convert it to and from an RLP list and a fastjson object.
 * Each decoder reads fields by the same position or key that its encoder writes, so both sides
 * must change together. Decoding always replaces branches with a new list.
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
import java.util.List;

public class TransactionProof extends MychainObject {
    // 区块高度
    private BigInteger          blockNum;

    // 交易所在区块中第几个交易
    private int                 index;

    // 区块中交易总数量
    private int                 size;

    // 交易根hash
    private Hash                txRoot;

    // 证明路径
    private List<Hash>          branches;

    /**
     * Stores the given references as they are, including the branches list, so later changes to
     * that list show through getBranches.
     */
    public TransactionProof(BigInteger blockNum, int index, int size, Hash txRoot, List<Hash> branches) {
        this.blockNum = blockNum;
        this.index = index;
        this.size = size;
        this.txRoot = txRoot;
        this.branches = branches;
    }

    public TransactionProof() {
    }

    public Hash getTxRoot() {
        return txRoot;
    }

    public void setTxRoot(Hash txRoot) {
        this.txRoot = txRoot;
    }

    public BigInteger getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(BigInteger blockNum) {
        this.blockNum = blockNum;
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

    /**
     * Encodes a five-item list in fixed order: block number, root bytes, index, size, then a
     * nested list with one byte string per branch hash; fromRlp reads items 0 to 4 in this same
     * order.
     */
    @Override
    public byte[] toRlp() {
        byte[] blockNumberBytes = Rlp.encodeBigInteger(blockNum);
        byte[] receiptRootBytes = Rlp.encodeElement(txRoot.getValue());
        byte[] indexBytes = Rlp.encodeInt(index);
        byte[] sizeBytes = Rlp.encodeInt(size);
        List<byte[]> data = new ArrayList<byte[]>();
        // A null branch list is encoded as an empty nested list, so it decodes back as an empty
        // list rather than null.
        if (branches != null) {
            for (Hash item : branches) {
                data.add(Rlp.encodeElement(item.getValue()));
            }
        }
        return Rlp.encodeList(blockNumberBytes, receiptRootBytes, indexBytes, sizeBytes,
            Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        this.blockNum = ByteUtils.byteArrayToBigInteger(list.get(0).getRlpData());
        this.txRoot = new Hash(list.get(1).getRlpData());
        this.index = ByteUtils.byteArrayToInt(list.get(2).getRlpData());
        this.size = ByteUtils.byteArrayToInt(list.get(3).getRlpData());

        this.branches = new ArrayList<Hash>();
        // Item 4 must be the nested list written by toRlp, because the cast fails if it is a plain
        // element.
        RlpList data = (RlpList) list.get(4);
        for (RlpElement element : data) {
            this.branches.add(new Hash(element.getRlpData()));
        }
    }
    /**
     * Writes the root and each branch as hex strings under the keys root and branch, while
     * block_number keeps the BigInteger value.
     */
    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("block_number", this.blockNum);
        jsonObject.put("root", ByteUtils.toHexString(this.txRoot.getValue()));
        jsonObject.put("index", this.index);
        jsonObject.put("size", this.size);
        JSONArray jsonArray = new JSONArray();
        if (branches != null) {
            for (Hash item : branches) {
                jsonArray.add(ByteUtils.toHexString(item.getValue()));
            }
        }
        jsonObject.put("branch", jsonArray);
    }

    /**
     * A missing index or size reads as 0 through getIntValue, and a missing branch array gives an
     * empty list. Each branch entry must be a string, or the cast throws ClassCastException.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        this.blockNum = jsonObject.getBigInteger("block_number");
        this.txRoot = new Hash(jsonObject.getString("root"));
        this.index = jsonObject.getIntValue("index");
        this.size = jsonObject.getIntValue("size");
        this.branches = new ArrayList<Hash>();
        JSONArray jsonArray = jsonObject.getJSONArray("branch");
        if (jsonArray != null) {
            for (Object obj : jsonArray) {
                this.branches.add(new Hash((String) obj));
            }
        }
    }
}
