/*
 * Holds one subnet state and moves it through RLP and JSON as the enum's integer value.
 * SubnetState.valueOf rebuilds the enum when the value is read back.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.SubnetState;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * State of the subnet asked about. The layout is [base response, state code]; an unknown code
 * reads as SUBNET_UNKNOWN.
 */
public class QuerySubnetStateResponse extends Response {
    /**
     * Starts as SUBNET_DEFAULT, so a response that was never decoded still has a state to encode.
     */
    private SubnetState subnetState = SubnetState.SUBNET_DEFAULT;

    public QuerySubnetStateResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_SUBNET_STATE);
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeInt(subnetState.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The state is item 1, after the base response, and is read as an int to mirror encodeInt
        // in toRlp.
        this.subnetState = SubnetState.valueOf(ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()));
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("subnet_state", subnetState.getValue());
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        // A missing "subnet_state" key gives 0 from getIntValue, and that 0 is then passed to
        // valueOf.
        this.subnetState = SubnetState.valueOf(o.getIntValue("subnet_state"));
    }
}
