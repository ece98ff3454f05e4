package com.alipay.mychain.sdk.api.logging;

/**
 * The SDK's logger. Messages use slf4j-style "{}" placeholders for the arguments.
 */
public interface ILogger {

    boolean isDebugEnabled();

    void debug(String format, Object... args);

    void info(String format, Object... args);

    void warn(String format, Object... args);

    /**
     * msg is not formatted; the Throwable's stack trace is logged with it.
     */
    void warn(String msg, Throwable t);

    void error(String format, Object... args);

    void error(String msg, Throwable t);
}
