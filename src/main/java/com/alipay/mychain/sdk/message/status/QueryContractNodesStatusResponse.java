/*
 * Returns the contract node list as NodeInfo items and converts it to and from RLP and JSON. In
 * RLP the nodes form one inner list at position 1, with each node as its own nested list in list
 * order. JSON writes the nodes as an array of objects under "nodes". The JSON methods handle a
 * missing list, but RLP encoding needs a non-null one.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.NodeInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryContractNodesStatusResponse extends Response {

    private List<NodeInfo> nodes;

    public QueryContractNodesStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_NODES);
    }

    public QueryContractNodesStatusResponse(List<NodeInfo> nodes) {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_NODES);
        this.nodes = nodes;
    }

    public List<NodeInfo> getNodes() {
        return nodes;
    }

    public void setNodes(List<NodeInfo> nodes) {
        this.nodes = nodes;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<>();
        // Iterates nodes directly, so nodes must be non-null here; an empty list encodes as an
        // empty inner RLP list.
        for (NodeInfo item : this.nodes) {
            data.add(item.toRlp());
        }
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.nodes = new ArrayList<>();
        // Each element of the inner list must be an RLP list, since it is cast before NodeInfo
        // reads it. Order is kept, so nodes encoded as [a, b] decode back as a then b.
        RlpList data = (RlpList)rlpList.get(1);
        for (RlpElement element : data) {
            NodeInfo item = new NodeInfo();
            item.fromRlp((RlpList)element);
            this.nodes.add(item);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray jsonArray = new JSONArray();
        // A null node list is written as an empty array, so the JSON output has a "nodes" key
        // whether or not nodes were set.
        if (this.nodes != null) {
            for (NodeInfo item : this.nodes) {
                JSONObject object = new JSONObject();
                item.toJson(object);
                jsonArray.add(object);
            }
        }
        jsonObject.put("nodes", jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Starts a new list so decoding never appends to earlier nodes; a missing "nodes" key
        // leaves the list empty rather than null.
        this.nodes = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("nodes");
        if (jsonArray != null) {
            Iterator<Object> iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                NodeInfo object = new NodeInfo();
                // Each array entry must be a JSON object, or the cast fails.
                object.fromJson((JSONObject)iterator.next());
                this.nodes.add(object);
            }
        }
    }

}
