package com.alipay.mychain.sdk.domain.status;

/**
 * Log level of a node, as SetLogLevelRequest sets it and QueryLogLevelResponse reports it. The
 * value is what the messages carry on the wire.
 */
public enum LogLevel {
    /**
     * These numbers are what travels on the wire; renumbering a constant changes the level a node
     * receives.
     */
    TRACE(0),
    DEBUG(1),
    INFO(2),
    WARN(3),
    ERROR(4),
    FATAL(5);

    private final int value;

    LogLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks a level up by its value. An unknown value returns null.
     */
    public static LogLevel valueOf(int value) {
        for (LogLevel level : values()) {
            if (level.value == value) {
                return level;
            }
        }
        return null;
    }
}
