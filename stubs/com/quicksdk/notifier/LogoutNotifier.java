// Stand-in for the platform SDK's logout callback (com.quicksdk), which can't be had here. See README.md.
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
