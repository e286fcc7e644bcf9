// Stand-in for the platform SDK's account-switch callback (com.quicksdk), which can't be had here.
// See README.md.
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
