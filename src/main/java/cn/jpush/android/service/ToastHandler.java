/*
 * Shows the same long toast on the given context's main looper for every message it handles,
 * whatever the message holds.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {

    final DownloadService service;

    public ToastHandler(DownloadService service, Context context) {
        // Bound to the context's main looper, so the toast is created and shown on the UI thread.
        super(context.getMainLooper());
        this.service = service;
        this.context = context;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
    }

    private Context context;

    /**
     * Built once by the static block; every message shows this same text.
     */
    private static final String toastMessage;

    // decodes the obfuscated string constant
    static {
        // Each character is XORed with a mask chosen by its position modulo 5, using the masks 65,
        // 127, 5, 127 and 96 in turn.
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 65;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 127;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[index] = (char) (mask ^ chars[index]);
            index++;
        }
        toastMessage = new String(chars).intern();
    }
}
