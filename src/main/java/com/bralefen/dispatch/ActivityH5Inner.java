/*
 * Shows a web page from the intent's URL extra in a WebView below a top bar, with JavaScript and
 * DOM storage turned on. Links tapped inside the page load in the same WebView, and each page
 * title received is copied to the top bar's center text. An optional right button opens its own
 * URL in a new instance of this activity. Back steps through the WebView history before closing,
 * and the WebView is destroyed with the activity.
 */
package com.bralefen.dispatch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralefen.base.BaseActivity;
import com.bralefen.plugin.R;
import com.bralefen.views.TopBarView;

/**
 * 应用内 H5 页面。
 * extras: "URL" 页面地址；"rightText"/"rightUrl" 右上角链接（点击后在新页面打开 rightUrl）；
 * "share" 调用方都传 false，本页面没有分享入口。
 */
public class ActivityH5Inner extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_RIGHT_TEXT = "rightText";
    public static final String EXTRA_RIGHT_URL = "rightUrl";

    protected TopBarView mTopBarView;
    protected WebView mWebView;
    private String mRightUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_inner);
        mTopBarView = (TopBarView) findViewById(R.id.h5_inner_top_bar);
        mWebView = (WebView) findViewById(R.id.h5_inner_web_view);

        String rightText = getIntent().getStringExtra(EXTRA_RIGHT_TEXT);
        mRightUrl = getIntent().getStringExtra(EXTRA_RIGHT_URL);
        // The right button is wired only when both its text and its URL are non-empty; otherwise
        // this activity sets no click listener on it.
        if (!TextUtils.isEmpty(rightText) && !TextUtils.isEmpty(mRightUrl)) {
            mTopBarView.mRight.setText(rightText);
            mTopBarView.mRight.setOnClickListener(this);
        }

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in this view and returning true keeps every link navigation
                // inside this WebView.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setPageTitle(title);
            }
        });

        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /**
     * Subclasses can override this to supply the start URL; a null or empty result means onCreate
     * loads nothing.
     */
    protected String getUrl() {
        return getIntent().getStringExtra(EXTRA_URL);
    }

    protected void setPageTitle(String title) {
        mTopBarView.mCenter.setText(title);
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's right button is handled. It opens a fresh copy of this page with
        // mRightUrl as its URL, and the right-button extras are not passed on, so that page has no
        // right link.
        if (v.getId() == R.id.top_bar_right_btn) {
            Intent intent = new Intent(this, ActivityH5Inner.class);
            intent.putExtra(EXTRA_URL, mRightUrl);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity finishes tearing down; the view must not be
        // used after destroy().
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
