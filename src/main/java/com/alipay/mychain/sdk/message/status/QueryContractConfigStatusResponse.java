/*
 * Returns contract configuration status as one ContractConfig and converts it to and from RLP and
 * JSON. RLP nests the config's own list after the base Response list. Unlike the other status
 * responses, JSON carries the config as an array under "configs", which ContractConfig writes into
 * and reads from directly.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.ContractConfig;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryContractConfigStatusResponse extends Response {
    private ContractConfig contractConfig;

    public QueryContractConfigStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_CONFIGS);
    }

    public QueryContractConfigStatusResponse(ContractConfig contractConfig) {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONTRACT_CONFIGS);
        this.contractConfig = contractConfig;
    }

    public ContractConfig getContractConfig() {
        return contractConfig;
    }

    public void setContractConfig(ContractConfig contractConfig) {
        this.contractConfig = contractConfig;
    }

    @Override
    public byte[] toRlp() {
        // contractConfig must be set before this call, because the no-argument constructor leaves
        // it null.
        byte[] contract_config = this.contractConfig.toRlp();
        return Rlp.encodeList(super.toRlp(), contract_config);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.contractConfig = new ContractConfig();
        this.contractConfig.fromRlp((RlpList)rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // ContractConfig serializes itself into a JSONArray rather than an object, so the
        // "configs" value is an array.
        JSONArray object = new JSONArray();
        this.contractConfig.toJson(object);
        jsonObject.put("configs", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.contractConfig = new ContractConfig();
        // If "configs" is absent, fastjson's getJSONArray returns null, and that null is passed on
        // to ContractConfig.fromJson.
        JSONArray jsonArray = jsonObject.getJSONArray("configs");
        this.contractConfig.fromJson(jsonArray);
    }

}
