/*
 * Shows a page in a themed dialog with a title, close and back buttons, and lets that page call
 * into the app through a script bridge. The constructors only store arguments. onCreate builds the
 * views, configures the WebView and loads the url. The buttons and bridge methods then notify the
 * optional DialogCallback and close the dialog. The bridge writes shared static state in
 * AppConstants: usrRn records real-name info, and dismiss clears the token, username and userId
 * when clearUserInfo is set and that info is still empty.
 */
package com.ralvalix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralvalix.constant.AppConstants;
import com.ralvalix.ui.db.DbUtil;
import com.ralvalix.ui.webview.ProgressWebView;
import com.ralvalix.utils.MessageDialog;
import com.ralvalix.utils.ResourceUtil;

public class WebViewDialog extends Dialog {
    private Button backButton;
    private Button closeButton;
    /**
     * When true, the close button is hidden, and dismissing while no real-name info is stored
     * wipes the login fields; only the six-argument constructor can set it.
     */
    private boolean clearUserInfo;
    private Context context;
    private DialogCallback dialogCallback;
    private String title;
    private TextView titleView;
    private String url;
    private ProgressWebView webView;
    private WebSettings webViewSet;

    public interface DialogCallback {
        void closeNotifyVerfy();

        void onUsernameChanged(String realNameInfo);
    }

    /**
     * super.dismiss runs first; the login fields are then cleared only if this dialog was opened
     * with clearUserInfo and usrRn has not stored non-empty real-name info.
     */
    @Override // android.app.Dialog
    public void dismiss() {
        super.dismiss();
        if (this.clearUserInfo && AppConstants.realNameInfo.equals("")) {
            AppConstants.token = "";
            AppConstants.username = "";
            AppConstants.userId = "";
        }
    }

    public WebViewDialog(Context context, int themeResId, String title, String url, DialogCallback dialogCallback, boolean clearUserInfo) {
        super(context, themeResId);
        this.clearUserInfo = false;
        this.context = context;
        this.title = title;
        this.url = url;
        this.dialogCallback = dialogCallback;
        this.clearUserInfo = clearUserInfo;
    }

    public WebViewDialog(Context context, int themeResId, String title, String url, DialogCallback dialogCallback) {
        super(context, themeResId);
        this.clearUserInfo = false;
        this.context = context;
        this.title = title;
        this.url = url;
        this.dialogCallback = dialogCallback;
    }

    public WebViewDialog(Context context, int themeResId, String title, String url) {
        super(context, themeResId);
        this.clearUserInfo = false;
        this.context = context;
        this.title = title;
        this.url = url;
    }

    /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override // android.app.Dialog
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The orientation flag picks the layout; both layouts are expected to hold the four ids
        // looked up below.
        setContentView(ResourceUtil.getLayout(this.context, AppConstants.isLandscape ? "yyrh_webview_common_dialog" : "yyrh_webview_common_dialog_portrait"));
        this.webView = (ProgressWebView) findViewById(ResourceUtil.getId(this.context, "wb_user_info"));
        this.titleView = (TextView) findViewById(ResourceUtil.getId(this.context, "wv_title"));
        this.closeButton = (Button) findViewById(ResourceUtil.getId(this.context, "close_btn"));
        this.backButton = (Button) findViewById(ResourceUtil.getId(this.context, "reback_btn"));
        // Close notifies the callback before destroying the WebView and dismissing, so any login
        // wipe in dismiss happens after the callback has run.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (WebViewDialog.this.dialogCallback != null) {
                    WebViewDialog.this.dialogCallback.closeNotifyVerfy();
                }
                WebViewDialog.this.webView.destroy();
                WebViewDialog.this.dismiss();
            }
        });
        if (this.clearUserInfo) {
            this.closeButton.setVisibility(View.GONE);
        }
        // Back walks page history and returns without closing; only when no history is left does
        // it destroy the WebView and dismiss, which is the visible way out when clearUserInfo
        // hides close.
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (WebViewDialog.this.webView.canGoBack()) {
                    WebViewDialog.this.webView.goBack();
                    return;
                }
                WebViewDialog.this.webView.destroy();
                WebViewDialog.this.dismiss();
            }
        });
        this.titleView.setText(this.title);
        this.webViewSet = this.webView.getSettings();
        this.webViewSet.setAllowFileAccess(true);
        this.webViewSet.setJavaScriptEnabled(true);
        this.webViewSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webViewSet.setBuiltInZoomControls(false);
        this.webViewSet.setDomStorageEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
        // Pages reach the JsBridge methods as window.yyrhsdk; registering before loadUrl makes
        // them available to the first page.
        this.webView.addJavascriptInterface(new JsBridge(), "yyrhsdk");
        this.webView.setWebViewClient(new WebViewClient() {
            // Returning true keeps the WebView from loading a link whose host differs from the
            // starting url's, and nothing else opens it, so such links do nothing; a url with no
            // host has a null host and is stopped unless the starting url also has none.
            @Override // android.webkit.WebViewClient
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pages of the dialog's own site load here, so only they reach the bridge.
                return !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebViewDialog.this.url).getHost());
            }

            @Override // android.webkit.WebViewClient
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewDialog.this.backButton.setVisibility(WebViewDialog.this.webView.canGoBack() ? View.VISIBLE : View.GONE);
            }
        });
        this.webView.setDownloadListener(new DownloadListener() {
            @Override // android.webkit.DownloadListener
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                WebViewDialog.this.context.startActivity(new Intent("android.intent.action.VIEW", uri));
            }
        });
        this.webView.loadUrl(this.url);
    }

    /**
     * Public methods marked JavascriptInterface are callable from page script; the WebView invokes
     * them on its own background thread, not the main thread.
     */
    public class JsBridge {

        @JavascriptInterface
        public void zfColse() {
            if (WebViewDialog.this.dialogCallback != null) {
                WebViewDialog.this.dialogCallback.closeNotifyVerfy();
            }
            WebViewDialog.this.dismiss();
        }

        @JavascriptInterface
        public void usrRn(String realNameInfo) {
            AppConstants.realNameVerified = true;
            AppConstants.realNameInfo = realNameInfo;
            if (WebViewDialog.this.dialogCallback != null) {
                WebViewDialog.this.dialogCallback.onUsernameChanged(realNameInfo);
            }
        }

        @JavascriptInterface
        public void modifyPwd(String pwd) {
            SharedPreferences loginParams = WebViewDialog.this.context.getSharedPreferences("yyrh", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = loginParams.edit();
            editor.putString("username", AppConstants.username);
            editor.putString("password", pwd);
            editor.commit();
            String time = "" + System.currentTimeMillis();
            // Delete runs before insert, so at most one row per name remains; escapeSql turns ab'c
            // into 'ab''c', and time is the current epoch milliseconds as text.
            String sqlDel = "delete from user where name = '" + escapeSql(AppConstants.username) + "'";
            String sqlUsed = "insert into user(name,pwd,time) values('" + escapeSql(AppConstants.username) + "','" + escapeSql(pwd) + "','" + time + "')";
            DbUtil.execSql(WebViewDialog.this.context, sqlDel);
            DbUtil.execSql(WebViewDialog.this.context, sqlUsed);
        }

        @JavascriptInterface
        public void showJsMsg(String msg) {
            new MessageDialog(WebViewDialog.this.context, "blue", msg).show();
        }
    }
}
