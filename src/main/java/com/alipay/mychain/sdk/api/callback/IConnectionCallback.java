/*
 * Receives connect and disconnect events by socket address, which implementers must handle, or by
 * chain Nid string, whose default methods do nothing.
 */
package com.alipay.mychain.sdk.api.callback;

import java.net.InetSocketAddress;

public interface IConnectionCallback {

    void onConnect(InetSocketAddress address);

    void onDisConnect(InetSocketAddress address);

    /**
     * 按btn链Nid的连接通知
     */
    default void onConnect(String btnChainNid){};

    /**
     * 按btn链Nid的断开通知
     */
    default void onDisConnect(String btnChainNid){};

}
