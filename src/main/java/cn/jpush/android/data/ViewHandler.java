/*
 * A Handler bound to the main looper that keeps a reference to its InAppMessageView.
 */
package cn.jpush.android.data;

import android.os.Handler;
import android.os.Looper;

/**
 * The Handler of an InAppMessageView, on the main thread.
 */
final class ViewHandler extends Handler {
    final InAppMessageView view;

    ViewHandler(InAppMessageView view) {
        // The main looper means its messages run on the UI thread, whatever thread creates it.
        super(Looper.getMainLooper());
        this.view = view;
    }
}
