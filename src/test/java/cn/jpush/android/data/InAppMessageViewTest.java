/*
 * Robolectric test of InAppMessageView's card and web-page modes inside one Activity. It reaches
 * the view's children by position, which fixes the layout: an outer LinearLayout with some first
 * child at 0, a ScrollView of content at 1, and a button row at 2 holding cancel and then confirm.
 * It checks that confirm runs the set listener, that showWebPage swaps in a JavaScript-enabled
 * WebView with a CallbackWebViewClient, and that releaseWebView destroys that WebView.
 */
package cn.jpush.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.jpush.android.ui.CallbackWebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageViewTest {
    @Test
    public void confirmRunsItsListenerAndAWebPageReplacesTheCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadRequest request = new DownloadRequest("msg-1", "page", "http://localhost/page.html", "",
                DownloadRequest.TYPE_FILE);
        InAppMessageView view = new InAppMessageView(activity, request);
        activity.setContentView(view);
        // The child indexes are hard-coded, so reordering the view's layout makes these casts
        // throw ClassCastException or pick the wrong view.
        LinearLayout outer = (LinearLayout) view.getChildAt(0);
        LinearLayout buttons = (LinearLayout) outer.getChildAt(2);
        View cancel = buttons.getChildAt(0);
        View confirm = buttons.getChildAt(1);

        AtomicBoolean confirmed = new AtomicBoolean();
        view.setConfirmListener(v -> confirmed.set(true));
        confirm.performClick();
        assertTrue(confirmed.get());

        view.showWebPage("http://localhost/page.html", false, true);
        LinearLayout content = (LinearLayout) ((ScrollView) outer.getChildAt(1)).getChildAt(0);
        WebView webView = (WebView) content.getChildAt(0);
        assertEquals("http://localhost/page.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebViewClient() instanceof CallbackWebViewClient);
        // Once the page shows, only confirm stays usable; GONE, unlike INVISIBLE, also frees the
        // space of the first child and the cancel button.
        assertEquals(View.GONE, outer.getChildAt(0).getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.VISIBLE, confirm.getVisibility());

        view.releaseWebView();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
