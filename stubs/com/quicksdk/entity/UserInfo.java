// Stand-in for the platform SDK's signed-in user (com.quicksdk), which can't be had here. See README.md.
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getUID() {
        return uid;
    }
}
