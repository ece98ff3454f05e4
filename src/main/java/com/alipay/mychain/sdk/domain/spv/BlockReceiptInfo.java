/*
 * Holds a block hash and that block's transaction receipts, converting both to and from RLP and
 * JSON. The RLP form is [hash bytes, [receipt, receipt, ...]], with each receipt encoded by
 * TransactionReceipt in list order. The JSON form keeps block_hash as hex and receipts as an array
 * of objects. Both decoders start from a new empty list, so decoding into a reused instance drops
 * the earlier receipts. The JSON paths accept a null or absent receipt list, while toRlp needs a
 * non-null one.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlockReceiptInfo extends MychainObject {
    // 区块hash
    private Hash blockHash;

    // 区块回执
    private List<TransactionReceipt> receipts;

    public BlockReceiptInfo(Hash blockHash, List<TransactionReceipt> receipts) {
        this.blockHash = blockHash;
        this.receipts = receipts;
    }

    public BlockReceiptInfo() {
    }

    public Hash getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(Hash blockHash) {
        this.blockHash = blockHash;
    }

    public List<TransactionReceipt> getReceipts() {
        return receipts;
    }

    public void setReceipts(List<TransactionReceipt> receipts) {
        this.receipts = receipts;
    }

    @Override
    public byte[] toRlp() {
        byte[] blockHash = Rlp.encodeElement(this.blockHash.getValue());
        List<byte[]> receiptData = new ArrayList<>();
        for (TransactionReceipt item : this.receipts) {
            receiptData.add(item.toRlp());
        }
        // Wrapping the receipts in their own inner list lets fromRlp find all of them at index 1,
        // whatever their count.
        return Rlp.encodeList(blockHash, Rlp.encodeList(receiptData));
    }

    @Override
    public void fromRlp(RlpList rlp) {
        this.blockHash = new Hash(rlp.get(0).getRlpData());
        this.receipts = new ArrayList<>();
        // Each child of item 1 is cast to a nested list because every receipt was written with its
        // own toRlp list.
        RlpList receipts = (RlpList) rlp.get(1);
        for (RlpElement item : receipts) {
            TransactionReceipt receipt = new TransactionReceipt();
            receipt.fromRlp((RlpList) item);
            this.receipts.add(receipt);
        }
    }

    @Override
    public void toJson(JSONObject object) {
        object.put("block_hash", ByteUtils.toHexString(this.blockHash.getValue()));
        JSONArray receipts = new JSONArray();
        // A null receipt list still yields an empty array, so the receipts key is always present
        // in the output.
        if (this.receipts != null) {
            for (TransactionReceipt item : this.receipts) {
                JSONObject itemObj = new JSONObject();
                item.toJson(itemObj);
                receipts.add(itemObj);
            }
        }
        object.put("receipts", receipts);
    }

    @Override
    public void fromJson(JSONObject object) {
        this.blockHash = new Hash(object.getString("block_hash"));
        this.receipts = new ArrayList<>();
        JSONArray receipts = object.getJSONArray("receipts");
        // An absent receipts key leaves an empty list rather than null. Each array entry must be a
        // JSON object, or the cast throws.
        if (receipts != null) {
            Iterator<Object> iterator = receipts.iterator();
            while (iterator.hasNext()) {
                TransactionReceipt item = new TransactionReceipt();
                item.fromJson((JSONObject) iterator.next());
                this.receipts.add(item);
            }
        }
    }
}
