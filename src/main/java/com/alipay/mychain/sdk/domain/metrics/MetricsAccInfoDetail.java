/*
 * Describes one account in the metrics data: its account type, its identity and a list of
 * MetricsAccCounterInfo counters. Conversion delegates to that class for each counter, giving a
 * three-item RLP list (type code, identity bytes, counter list) and a JSON object keyed
 * account_type, account_identity and account_counter_info. MetricsAccInfo builds its nested lists
 * from these records.
 */
package com.alipay.mychain.sdk.domain.metrics;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetricsAccInfoDetail extends MychainObject{

    /**
     * Defaults to ORDINARY_ACCOUNT and a new Identity; the counter list has no default and is null
     * after the no-arg constructor.
     */
    MetricsAccountType accountsType = MetricsAccountType.ORDINARY_ACCOUNT;

    Identity account = new Identity();

    private List<MetricsAccCounterInfo> accountCounterList;

    public MetricsAccInfoDetail(MetricsAccountType accountsType, Identity account,
                                List<MetricsAccCounterInfo> accountCounterList) {
        this.accountsType = accountsType;
        this.account = account;
        this.accountCounterList = accountCounterList;
    }

    public MetricsAccInfoDetail() {
    }

    public MetricsAccountType getAccountsType() {
        return accountsType;
    }

    public void setAccountsType(MetricsAccountType accountsType) {
        this.accountsType = accountsType;
    }

    public Identity getAccount() {
        return account;
    }

    public void setAccount(Identity account) {
        this.account = account;
    }

    public List<MetricsAccCounterInfo> getAccountCounterList() {
        return accountCounterList;
    }

    public void setAccountCounterList(List<MetricsAccCounterInfo> accountCounterList) {
        this.accountCounterList = accountCounterList;
    }

    /**
     * The account type is encoded as its integer code, which fromRlp maps back through
     * MetricsAccountType.getType.
     */
    @Override
    public byte[] toRlp() {
        // accountsType
        byte[] rlpAccountsType = Rlp.encodeInt(this.accountsType.getCode());

        // account
        byte[] reqAccount = Rlp.encodeElement(this.account.getValue());

        // accountCounterList
        List<byte[]> data = new ArrayList<>();
        // Iteration needs accountCounterList to be non-null; an empty list encodes as an empty RLP
        // list.
        for (MetricsAccCounterInfo item : accountCounterList) {
            data.add(item.toRlp());
        }

        return Rlp.encodeList(rlpAccountsType, reqAccount, Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Items are read by position in the order toRlp writes them, with the type code first.
        this.accountsType = MetricsAccountType.getType(ByteUtils.byteArrayToInt(rlp.get(0).getRlpData()));

        // The identity is built from raw bytes here, while fromJson passes the account_identity
        // string to the constructor.
        this.account = new Identity(rlp.get(1).getRlpData());

        this.accountCounterList = new ArrayList<>();
        // Item 2 must be an RLP list, and each of its elements is a counter list decoded by
        // MetricsAccCounterInfo.fromRlp into a fresh list.
        RlpList data = (RlpList) rlp.get(2);
        for (RlpElement element : data) {
            MetricsAccCounterInfo item = new MetricsAccCounterInfo();
            item.fromRlp((RlpList) element);
            this.accountCounterList.add(item);
        }
    }

    @Override
    public void toJson(JSONObject json) {
        json.put("account_type", this.accountsType.getCode());
        // The identity is written as a hex string, and a null counter list is written as an empty
        // array, unlike toRlp, which iterates the list directly.
        json.put("account_identity", ByteUtils.toHexString(this.account.getValue()));

        JSONArray jsonArray = new JSONArray();
        if (accountCounterList != null) {
            for(MetricsAccCounterInfo item : accountCounterList) {
                JSONObject object = new JSONObject();
                item.toJson(object);
                jsonArray.add(object);
            }
        }
        json.put("account_counter_info", jsonArray);
    }

    @Override
    public void fromJson(JSONObject json) {
        this.accountsType = MetricsAccountType.getType(json.getIntValue("account_type"));
        this.account = new Identity(json.getString("account_identity"));

        // A fresh list is created first, so a missing account_counter_info key leaves an empty
        // list rather than null; each array element must be a JSONObject.
        this.accountCounterList = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("account_counter_info");
        if (jsonArray != null) {
            Iterator iterator = jsonArray.iterator();
            while(iterator.hasNext()){
                MetricsAccCounterInfo object = new MetricsAccCounterInfo();
                object.fromJson((JSONObject) iterator.next());
                accountCounterList.add(object);
            }
        }
    }
}
