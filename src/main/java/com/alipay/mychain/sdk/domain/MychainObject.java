/*
 * Base domain object whose toString serializes through the toJson hook; its RLP and JSON hooks do
 * nothing until a subclass overrides them.
 */
package com.alipay.mychain.sdk.domain;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * 领域对象的基类
 *
 */
public class MychainObject {
    /**
     * 默认json串化方法
     */
    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        // Without an override, toJson adds nothing and the result is "{}".
        toJson(jsonObject);
        return jsonObject.toJSONString();
    }

    public byte[] toRlp() {
        // Returns an empty array rather than null.
        return new byte[0];
    }

    public void fromRlp(RlpList list) {
    }

    public void toJson(JSONObject jsonObject) {
    }

    public void fromJson(JSONObject jsonObject) {
    }
}
