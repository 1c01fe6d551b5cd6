/*
 * Robolectric tests that show WebViewDialog on a real activity and drive it as the page and user
 * would: clicking its buttons, calling the JavaScript bridge registered as yyrhsdk, and firing the
 * web view client and download listener through the shadow web view. A recording callback collects
 * what the dialog reports, and AppConstants carries the session state that setUp resets and the
 * tests inspect.
 */
package com.ralvalix.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvalix.constant.AppConstants;
import com.ralvalix.utils.MessageDialog;
import com.ralvalix.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewDialogTest {
    /**
     * Ordered log of callback invocations; tests compare it to an exact list, so an extra or
     * repeated notification fails them.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Records each call as a string, the name change prefixed with name and a space, so order and
     * argument can be asserted together.
     */
    private final WebViewDialog.DialogCallback callback = new WebViewDialog.DialogCallback() {
        public void closeNotifyVerfy() {
            calls.add("close");
        }

        public void onUsernameChanged(String realNameInfo) {
            calls.add("name " + realNameInfo);
        }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        // AppConstants is static and outlives each test, so every field read later is reset here;
        // token, username and userId are non-empty so clearing can be detected.
        AppConstants.isLandscape = false;
        AppConstants.realNameInfo = "";
        AppConstants.token = "t";
        AppConstants.username = "o'neil";
        AppConstants.userId = "1";
    }

    /**
     * Dialog id 0, a fixed title and URL and the recording callback; only clearUserInfo varies
     * between tests.
     */
    private WebViewDialog open(boolean clearUserInfo) {
        WebViewDialog dialog = new WebViewDialog(activity, 0, "Title", "https://example.com/", callback, clearUserInfo);
        dialog.show();
        return dialog;
    }

    private View view(WebViewDialog dialog, String name) {
        return dialog.findViewById(ResourceUtil.getId(activity, name));
    }

    private ShadowWebView web(WebViewDialog dialog) {
        return shadowOf((WebView) view(dialog, "wb_user_info"));
    }

    private WebViewDialog.JsBridge bridge(WebViewDialog dialog) {
        return (WebViewDialog.JsBridge) web(dialog).getJavascriptInterface("yyrhsdk");
    }

    @Test
    public void showTakesLayoutByOrientationAndLoadsUrlWithBridge() {
        // Runs the whole check once per orientation, since the layout chosen, tagged landscape or
        // portrait, follows isLandscape when the dialog is opened.
        for (boolean landscape : new boolean[] {true, false}) {
            AppConstants.isLandscape = landscape;
            WebViewDialog dialog = open(false);
            assertNotNull(dialog.getWindow().getDecorView().findViewWithTag(landscape ? "landscape" : "portrait"));
            assertEquals("Title", ((TextView) view(dialog, "wv_title")).getText().toString());
            assertEquals("https://example.com/", web(dialog).getLastLoadedUrl());
            WebView webView = (WebView) view(dialog, "wb_user_info");
            assertTrue(webView.getSettings().getJavaScriptEnabled());
            assertTrue(webView.getSettings().getDomStorageEnabled());
            assertNotNull(bridge(dialog));
            // Navigation on the starting host stays in the web view (false), while a different
            // host is intercepted (true).
            assertFalse(web(dialog).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/next"));
            assertTrue(web(dialog).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/"));
        }
    }

    @Test
    public void closeButtonNotifiesDestroysAndDismissesAndHidesWhenClearingUserInfo() {
        WebViewDialog dialog = open(false);
        view(dialog, "close_btn").performClick();
        assertEquals(List.of("close"), calls);
        assertTrue(web(dialog).wasDestroyCalled());
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, view(open(true), "close_btn").getVisibility());
    }

    @Test
    public void backButtonGoesBackOrClosesAndShowsOnlyWhenPageCanGoBack() {
        WebViewDialog dialog = open(false);
        WebView webView = (WebView) view(dialog, "wb_user_info");
        View back = view(dialog, "reback_btn");
        // canGoBack is faked on the shadow, and visibility is checked only after onPageFinished,
        // the point where the test expects the back button to be refreshed.
        web(dialog).setCanGoBack(true);
        web(dialog).getWebViewClient().onPageFinished(webView, "https://example.com/");
        assertEquals(View.VISIBLE, back.getVisibility());
        // With history, back goes back once and the dialog stays open; without it, the same button
        // closes the dialog.
        back.performClick();
        assertEquals(1, web(dialog).getGoBackInvocations());
        assertTrue(dialog.isShowing());
        web(dialog).setCanGoBack(false);
        web(dialog).getWebViewClient().onPageFinished(webView, "https://example.com/");
        assertEquals(View.GONE, back.getVisibility());
        back.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dismissClearsUserInfoOnlyWithoutRealNameInfo() {
        // The token survives with clearUserInfo off, and with it on while realNameInfo is
        // non-empty; only the third case empties token, username and userId, checked by
        // concatenation.
        open(false).dismiss();
        assertEquals("t", AppConstants.token);
        AppConstants.realNameInfo = "verified";
        open(true).dismiss();
        assertEquals("t", AppConstants.token);
        AppConstants.realNameInfo = "";
        open(true).dismiss();
        assertEquals("", AppConstants.token + AppConstants.username + AppConstants.userId);
    }

    @Test
    public void pageCloseNotifiesAndDismisses() {
        WebViewDialog dialog = open(false);
        bridge(dialog).zfColse();
        assertEquals(List.of("close"), calls);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pageRealNameSetsInfoAndNotifies() {
        // usrRn is expected to set the verified flag, store the info and forward it through
        // onUsernameChanged.
        bridge(open(false)).usrRn("info");
        assertTrue(AppConstants.realNameVerified);
        assertEquals("info", AppConstants.realNameInfo);
        assertEquals(List.of("name info"), calls);
    }

    @Test
    public void pageModifyPwdSavesPreferencesAndReplacesUserRow() {
        WebViewDialog.JsBridge bridge = bridge(open(false));
        // Two calls check that the second password replaces the first, leaving one row; the
        // apostrophes check that quote characters are kept intact.
        bridge.modifyPwd("old");
        bridge.modifyPwd("new'pwd");
        SharedPreferences prefs = activity.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
        assertEquals("o'neil", prefs.getString("username", null));
        assertEquals("new'pwd", prefs.getString("password", null));
        // Reads the same yyrh.db file DbUtil writes, using a bound parameter so the lookup itself
        // needs no quoting.
        SQLiteDatabase db = activity.openOrCreateDatabase("yyrh.db", Context.MODE_PRIVATE, null);
        Cursor rows = db.rawQuery("select pwd from user where name = ?", new String[] {"o'neil"});
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("new'pwd", rows.getString(0));
        rows.close();
        db.close();
    }

    @Test
    public void pageMessageShowsMessageDialog() {
        bridge(open(false)).showJsMsg("hello");
        MessageDialog message = (MessageDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        ArrayList<View> found = new ArrayList<>();
        message.getWindow().getDecorView().findViewsWithText(found, "hello", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void downloadOpensViewIntent() {
        // Only the URL argument matters; the dialog is expected to hand it to an ACTION_VIEW
        // intent started from the activity.
        web(open(false)).getDownloadListener().onDownloadStart("https://example.com/a.apk", "", "", "", 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a.apk", intent.getDataString());
    }
}
