/*
 * Callback receiving a result code, a message and a flag; MainActivity ignores the flag.
 */
package com.daldara.game.sdk.platform;

/**
 * Result of a platform SDK call: a numeric code, its message (the uid on login) and a flag.
 */
public interface PlatformCallBackListener {
    void callBack(int code, String msg, boolean flag);
}
