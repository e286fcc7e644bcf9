/*
 * Callback for logout, authentication and exit results: a code and a message.
 */
package com.daldara.game.sdk;

/**
 * Result of a game SDK call that carries no extra flag: a numeric code and its message.
 */
public interface SDKCallBackListener {
    void callBack(int code, String msg);
}
