/*
 * Holds the grayscale switch, off by default, and its mode, which starts as
 * GRAYSCALE_MODE_UNKNOWN. The two are set independently, so turning the switch on leaves the mode
 * unknown until setGrayscaleMode is called.
 */
package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.common.GrayscaleMode;

/**
 * 灰度配置
 *
 */
public class GrayscaleOption {
    /**
     * 是否启用灰度，默认关闭
     */
    private boolean enableGrayScale = false;

    /**
     * 灰度模式
     */
    private GrayscaleMode grayscaleMode = GrayscaleMode.GRAYSCALE_MODE_UNKNOWN;

    public boolean isEnableGrayScale() {
        return enableGrayScale;
    }

    public void setEnableGrayScale(boolean enableGrayScale) {
        this.enableGrayScale = enableGrayScale;
    }

    public GrayscaleMode getGrayscaleMode() {
        return grayscaleMode;
    }

    public void setGrayscaleMode(GrayscaleMode grayscaleMode) {
        this.grayscaleMode = grayscaleMode;
    }
}
