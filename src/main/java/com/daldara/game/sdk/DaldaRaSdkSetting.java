/*
 * Holds what the game passes to each platform SDK call: an orientation with no setter, so it stays
 * 0, and a skip-splash flag the SDK sets.
 */
package com.daldara.game.sdk;

/**
 * Settings the game hands to the platform SDK.
 */
public class DaldaRaSdkSetting {
    /** 0 表示横屏 */
    private int orientation;
    /** Set by a platform SDK that shows its own splash, so the game skips its own. */
    private boolean skipSplash;

    public int getOrientation() {
        return orientation;
    }

    public boolean isSkipSplash() {
        return skipSplash;
    }

    public void setSkipSplash(boolean skipSplash) {
        this.skipSplash = skipSplash;
    }
}
