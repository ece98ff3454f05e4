/*
 * Maps gray-scale upgrade stages to fixed integer codes with a text description, and maps a code
 * back to its stage.
 */
package com.alipay.mychain.sdk.domain.status;

/**
 *  灰度升级状态
 */
public enum GrayScaleStatus {
    GRAYSCALE_UNKNOWN(0, "gray scale state is unknown"),            // 灰度升级状态未知
    PRE_VERIFICATION(1, "pre verification"),                        // 预验证
    GRAYSCALE_VERIFICATION(2, "gray scale verification"),           // 灰度验证
    GRAYSCALE_UPGRADE(3, "grayscale upgrade"),                      // 灰度升级
    VERSION_SWITCHBACK(4, "version switch back");                   // 版本回退

    private int value;
    private String desc;

    GrayScaleStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Overloads the built-in valueOf(String) with an integer lookup. A code outside 0 to 4 maps to
     * GRAYSCALE_UNKNOWN, the same result as 0, so the original value is lost: 7 gives
     * GRAYSCALE_UNKNOWN, whose getValue() returns 0.
     */
    public static GrayScaleStatus valueOf(int value) {
        switch (value) {
            case 0:
                return GRAYSCALE_UNKNOWN;
            case 1:
                return PRE_VERIFICATION;
            case 2:
                return GRAYSCALE_VERIFICATION;
            case 3:
                return GRAYSCALE_UPGRADE;
            case 4:
                return VERSION_SWITCHBACK;
            default:
                return GRAYSCALE_UNKNOWN;
        }
    }
}
