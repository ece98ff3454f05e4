/*
 * Pairs the reporting node's NodeInfo with one NodeStatus per peer and hands each element's
 * encoding to those classes. RLP is a two-item list with the peers nested as the second item. JSON
 * puts the node under node_info and the peers under node_status_list, in list order. The decoders
 * build fresh objects and lists, so earlier contents are replaced, not merged.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.List;

/**
 * P2P status: the node's own info and the status of each peer it knows. RLP form is [own node info,
 * [node status...]].
 */
public class P2PStatus extends MychainObject {

    private NodeInfo nodeInfo = new NodeInfo();

    private List<NodeStatus> nodeStatusList = new ArrayList<NodeStatus>();

    public P2PStatus() {
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> items = new ArrayList<byte[]>();
        for (NodeStatus status : nodeStatusList) {
            // Each status is already encoded as a whole list, so the outer encodeList only wraps
            // them. An empty peer list still encodes as an empty nested list.
            items.add(status.toRlp());
        }
        return Rlp.encodeList(nodeInfo.toRlp(), Rlp.encodeList(items));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.nodeInfo = new NodeInfo();
        this.nodeInfo.fromRlp((RlpList) rlpList.get(0));
        this.nodeStatusList = new ArrayList<NodeStatus>();
        // Each element must itself be a list, because it is cast before NodeStatus reads it.
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            NodeStatus status = new NodeStatus();
            status.fromRlp((RlpList) element);
            this.nodeStatusList.add(status);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        JSONObject info = new JSONObject();
        nodeInfo.toJson(info);
        jsonObject.put("node_info", info);
        JSONArray array = new JSONArray();
        for (NodeStatus status : nodeStatusList) {
            JSONObject item = new JSONObject();
            status.toJson(item);
            array.add(item);
        }
        jsonObject.put("node_status_list", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.nodeInfo = new NodeInfo();
        this.nodeInfo.fromJson(jsonObject.getJSONObject("node_info"));
        this.nodeStatusList = new ArrayList<NodeStatus>();
        // node_status_list is required here: a missing key gives a null array, and the loop fails
        // on size().
        JSONArray array = jsonObject.getJSONArray("node_status_list");
        for (int i = 0; i < array.size(); i++) {
            NodeStatus status = new NodeStatus();
            status.fromJson(array.getJSONObject(i));
            this.nodeStatusList.add(status);
        }
    }
}
