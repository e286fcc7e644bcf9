/*
 * Holds the context and the DownloadRequest that the page's JavaScript interface works with; both
 * are fixed at construction.
 */
package cn.jpush.android.ui;

import android.content.Context;

import cn.jpush.android.data.DownloadRequest;

/**
 * The object that an in-app message's web page gets as its JavaScript interface.
 */
public class WebViewCallback {
    final Context context;
    final DownloadRequest request;

    public WebViewCallback(Context context, DownloadRequest request) {
        this.context = context;
        this.request = request;
    }
}
