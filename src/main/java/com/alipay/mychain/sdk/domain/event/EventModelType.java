/*
 * Lists the pull and push event delivery models, each carrying an integer code and a lowercase
 * English label.
 */
package com.alipay.mychain.sdk.domain.event;

public enum EventModelType {
    PULL(0, "pull"),

    PUSH(1, "push");

    private final int code;

    private final String englishName;

    EventModelType(int code, String englishName) {
        this.code = code;
        this.englishName = englishName;
    }

    /**
     * Linear scan over values(); any code other than 0 or 1 maps to PULL, so valueOf(5) returns
     * PULL.
     */
    public static EventModelType valueOf(int code) {
        for (EventModelType item : values()) {
            if (item.getCode() == code) {
                return item;
            }
        }
        return PULL;
    }

    public int getCode() {
        return code;
    }

    public String getEnglishName() {
        return englishName;
    }
}
