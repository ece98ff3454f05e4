package com.alipay.mychain.sdk.task;

/**
 * The enum Task type.
 */
public enum TaskType {
    /**
     * Once task type.
     */
    ONCE,
    /**
     * Always task type.
     */
    ALWAYS
}
