/*
 * Robolectric tests for the progress web view inside WebViewDialog, built through the
 * four-argument constructor and reached by its view id. Setup takes the progress bar as the view's
 * first child and the chrome client from the shadow, then each test drives the client or scroll
 * hook directly and checks the bar or the alert result.
 */
package com.ralvalix.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralvalix.ui.dialog.WebViewDialog;
import com.ralvalix.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {
    private ProgressWebView webView;
    private ProgressBar bar;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        WebViewDialog dialog = new WebViewDialog(activity, 0, "Title", "https://example.com/");
        dialog.show();
        webView = dialog.findViewById(ResourceUtil.getId(activity, "wb_user_info"));
        // The tests expect the bar at child index 0; adding another child before it would break
        // this cast.
        bar = (ProgressBar) webView.getChildAt(0);
        chrome = shadowOf(webView).getWebChromeClient();
    }

    @Test
    public void progressShowsEachValueAndHidesAtHundred() {
        chrome.onProgressChanged(webView, 30);
        chrome.onProgressChanged(webView, 70);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(70, bar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, bar.getVisibility());
        // A new load after completion must make the bar visible again, so hiding at 100 is not
        // permanent.
        chrome.onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
    }

    @Test
    public void alertIsCancelledAndNotShown() {
        // A JsResult with no receiver is enough here, since the test only checks that it was
        // cancelled.
        JsResult result = new JsResult(null);
        assertTrue(chrome.onJsAlert(webView, "https://example.com/", "hi", result));
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void barFollowsScroll() {
        // Arguments are the new horizontal and vertical scroll, then the old ones, so the bar
        // should sit at x 5, y 120.
        webView.onScrollChanged(5, 120, 0, 0);
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(5, params.x);
        assertEquals(120, params.y);
    }
}
