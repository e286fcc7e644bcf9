/*
 * A WebViewClient that holds the DownloadRequest of its message; it overrides no WebViewClient
 * callbacks.
 */
package cn.jpush.android.ui;

import android.webkit.WebViewClient;

import cn.jpush.android.data.DownloadRequest;

/**
 * The WebViewClient of an in-app message's web page.
 */
public class CallbackWebViewClient extends WebViewClient {
    final DownloadRequest request;

    public CallbackWebViewClient(DownloadRequest request) {
        this.request = request;
    }
}
