/*
 * Groups a block number, a state root and an ordered list of WorldStateNode entries into one
 * proof. Encoding delegates to each node: toRlp nests every node's own three-item list inside a
 * third item, and toJson puts one object per node under nodes. The decoders build fresh nodes with
 * the no-argument constructor and let each node decode itself, keeping list order.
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

public class WorldStateProof extends MychainObject {
    // 区块高度
    private BigInteger       blockNumber;

    // 状态根hash
    private Hash             stateRoot;

    // 证明路径
    private List<WorldStateNode> worldStateNodeList;

    public WorldStateProof(BigInteger blockNumber, Hash stateRoot,
                           List<WorldStateNode> worldStateNodeList) {
        this.blockNumber = blockNumber;
        this.stateRoot = stateRoot;
        this.worldStateNodeList = worldStateNodeList;
    }

    public WorldStateProof() {
    }

    public Hash getStateRoot() {
        return stateRoot;
    }

    public void setStateRoot(Hash stateRoot) {
        this.stateRoot = stateRoot;
    }

    public List<WorldStateNode> getWorldStateNodeList() {
        return worldStateNodeList;
    }

    public void setWorldStateNodeList(List<WorldStateNode> worldStateNodeList) {
        this.worldStateNodeList = worldStateNodeList;
    }

    /**
     * Assigns the same field as setWorldStateNodeList.
     */
    public void setRlpData(List<WorldStateNode> worldStateNodeList) {
        this.worldStateNodeList = worldStateNodeList;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    /**
     * Produces [blockNumber, stateRoot, [node, node, ...]]. With two nodes, the third item is a
     * list of two three-item lists.
     */
    @Override
    public byte[] toRlp() {
        byte[] blockNumberBytes = Rlp.encodeBigInteger(blockNumber);
        byte[] stateRootBytes = Rlp.encodeElement(stateRoot.getValue());
        List<byte[]> data = new ArrayList<byte[]>();
        // Each node's toRlp output is already a complete RLP list, so it is added as is and
        // becomes a nested list item.
        for (WorldStateNode item : this.worldStateNodeList) {
            data.add(item.toRlp());
        }
        return Rlp.encodeList(blockNumberBytes, stateRootBytes, Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(0).getRlpData());
        this.stateRoot = new Hash(list.get(1).getRlpData());

        this.worldStateNodeList = new ArrayList<WorldStateNode>();
        // Item 2 and each of its elements must be lists, because casting a plain element throws
        // ClassCastException.
        RlpList data = (RlpList) list.get(2);
        for (RlpElement element : data) {
            WorldStateNode item = new WorldStateNode();
            item.fromRlp((RlpList) element);
            this.worldStateNodeList.add(item);
        }
    }
    /**
     * The state root goes out as hex under state_root, and a null node list is written as an empty
     * nodes array.
     */
    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("block_number", this.blockNumber);
        jsonObject.put("state_root", ByteUtils.toHexString(this.stateRoot.getValue()));
        JSONArray jsonArray = new JSONArray();
        if (this.worldStateNodeList != null) {
            for (WorldStateNode item : this.worldStateNodeList) {
                JSONObject object = new JSONObject();
                item.toJson(object);
                jsonArray.add(object);
            }
        }
        jsonObject.put("nodes", jsonArray);
    }

    /**
     * A missing nodes array leaves an empty list. Each array entry must be a JSON object, since it
     * is cast before the node reads its data, begin and end fields.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        this.blockNumber = jsonObject.getBigInteger("block_number");
        this.stateRoot = new Hash(jsonObject.getString("state_root"));
        this.worldStateNodeList = new ArrayList<WorldStateNode>();
        JSONArray jsonArray = jsonObject.getJSONArray("nodes");
        if (jsonArray != null) {
            for (Object obj : jsonArray) {
                WorldStateNode object = new WorldStateNode();
                object.fromJson((JSONObject)obj);
                this.worldStateNodeList.add(object);
            }
        }
    }
}
