package com.alipay.mychain.sdk.api.callback;

import com.alipay.mychain.sdk.message.Message;

/**
 * Receives pushed or pulled event messages (PushAccountEvent, PushContractEvent, PushTopicsEvent,
 * PushBlockEvent). Called on a network or timer thread.
 */
public interface IEventCallback {

    /**
     * Called on network or timer threads, so shared state it touches needs guarding.
     */
    void onEvent(Message message);
}
