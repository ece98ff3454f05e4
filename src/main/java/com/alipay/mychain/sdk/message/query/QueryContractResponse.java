/*
 * Carries a contract and a block number back from a contract query. Both follow the base response
 * fields in a fixed order, contract then number, so RLP items 0, 1 and 2 hold the base list, the
 * contract list and the encoded number. JSON uses "contract" as a nested object and "block_number"
 * as a number. Decoding always builds a new Contract before filling it.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * 查询合约 响应消息
 */
public class QueryContractResponse extends Response {
    private Contract contract;

    /**
     * Zero unless set; the two-argument constructor stores whatever it is given, including null.
     */
    private BigInteger blockNumber = BigInteger.ZERO;

    public QueryContractResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT);
    }

    public QueryContractResponse(Contract contract, BigInteger blockNumber) {
        super(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT);
        this.contract = contract;
        this.blockNumber = blockNumber;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    @Override
    public byte[] toRlp() {
        byte[] rlpContract = this.contract.toRlp();
        // The number is encoded after the contract, and fromRlp reads item 2 for it; reordering
        // one side without the other mixes up the fields.
        byte[] rlpBlockNumber = Rlp.encodeBigInteger(this.blockNumber);
        return Rlp.encodeList(
                super.toRlp(),
                rlpContract,
                rlpBlockNumber
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.contract = new Contract();
        this.contract.fromRlp((RlpList) rlpList.get(1));
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        JSONObject json = new JSONObject();
        this.contract.toJson(json);
        o.put("contract", json);
        // Written as a JSON number, so 42 becomes "block_number":42, which fromJson reads back
        // with getBigInteger.
        o.put("block_number", blockNumber);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.contract = new Contract();
        this.contract.fromJson(o.getJSONObject("contract"));
        this.blockNumber = o.getBigInteger("block_number");
    }
}
