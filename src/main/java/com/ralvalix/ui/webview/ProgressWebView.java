/*
 * Extends WebView with a thin horizontal progress bar laid over its top edge and a chrome client
 * that drives it. The bar is a child view that moves with every scroll, so it stays at the visible
 * top. The chrome client also swallows alerts and sends console output to the debug log.
 */
package com.ralvalix.ui.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.ralvalix.utils.ResourceUtil;

public class ProgressWebView extends WebView {
    private static final String TAG = "ProgressWebView";
    private Context context;
    private ProgressBar progressbar;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 3 pixels tall, placed at x 0 and y 0 within the WebView's content.
        this.progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 3, 0, 0));
        this.progressbar.setProgressDrawable(getResources().getDrawable(ResourceUtil.getDrawable(context, "yyrh_wevbview_progressbar")));
        addView(this.progressbar);
        setWebChromeClient(new ProgressChromeClient());
    }

    @Override // android.webkit.WebView, android.view.View
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        this.progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class ProgressChromeClient extends WebChromeClient {
        public ProgressChromeClient() {
        }

        @Override // android.webkit.WebChromeClient
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override // android.webkit.WebChromeClient
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                ProgressWebView.this.progressbar.setVisibility(View.GONE);
            } else {
                if (ProgressWebView.this.progressbar.getVisibility() == View.GONE) {
                    ProgressWebView.this.progressbar.setVisibility(View.VISIBLE);
                }
                ProgressWebView.this.progressbar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override // android.webkit.WebChromeClient
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.d(ProgressWebView.TAG, "webview console " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId() + " : " + consoleMessage.message());
            return true;
        }
    }
}
