/*
 * Shows one web page in a WebView, using the Intent extras "url", "title", "into_from" and
 * "needTitleBar", with a title bar that can be turned off. initData turns on JavaScript and DOM
 * storage, turns off the cache, then handles navigation: http and https links load in the same
 * view, the weixin pay scheme and app-launch links go to the system, and any other link is
 * dropped. Back steps through WebView history before the screen closes, and onDestroy clears and
 * destroys the view.
 */
package com.alvavia.cointrade.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.OwerToastShow;

public class PublicWebViewActivity extends BasicActivity implements View.OnClickListener {

    private boolean isFirstIn = true;

    private String url, title, into_from;
    private boolean needTitleBar;
    private WebView webView;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_public_webview);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // An empty url only shows a toast; setup continues and loadUrl still runs with it.
        if (TextUtils.isEmpty(url)) {
            OwerToastShow.show("请求链接无效!");
        }
        title = intent.getStringExtra("title");
        into_from = intent.getStringExtra("into_from");
        // The title bar stays unless the caller passes false.
        needTitleBar = intent.getBooleanExtra("needTitleBar", true);
        initView();
        initData();
    }

    private void initView() {
        if (!needTitleBar) {
            findViewById(R.id.layout_title_web).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView tv_title = (TextView) findViewById(R.id.tv_topTitle);
            tv_title.setText(title);//设置标题
        }
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData() {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        //是否在app内打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String cacheDirPath = getCacheDir().getAbsolutePath() + "/webViewCache ";
        // 设置可以使用localStorage
        webSettings.setDomStorageEnabled(true);
        // 应用可以有数据库
        webSettings.setDatabaseEnabled(true);
        // 设置缓存路径
        webSettings.setDatabasePath(cacheDirPath);
        webSettings.setAppCachePath(cacheDirPath);
        // 允许定位
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书有误时不继续加载
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // isFirstIn only turns false after the first page has finished loading.
                if (isFirstIn) {
                    isFirstIn = false;
                }
                // Turns automatic image loading back on if it was off, once a page has finished;
                // the null check covers a view already released in onDestroy.
                if (webView != null && !webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 微信支付链接交给系统打开
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    // Caught when no installed app handles the scheme; a toast is shown instead of
                    // a crash.
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        OwerToastShow.show("调用失败!");
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("platformapi/startapp") || url.contains("wtloginmqq://ptlogin/qlogin?p")) {
                    startAliPayActivity(url);
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Plain web links load inside this view rather than in a browser.
                    webView.loadUrl(url);
                    return true;
                } else {
                    // Any other scheme is dropped: returning true cancels the load, and nothing
                    // else opens.
                    return true;
                }
            }
        });
        webView.loadUrl(url);//加载链接
    }

    /**
     * 调起外部客户端
     *
     * @param intentUrl 地址
     */
    private void startAliPayActivity(String intentUrl) {
        try {
            // Parsing with URI_INTENT_SCHEME accepts intent: URIs; a parse failure or a missing
            // handler ends in the toast below.
            Intent intent = Intent.parseUri(intentUrl,
                    Intent.URI_INTENT_SCHEME);
            // Adding BROWSABLE and clearing the component and selector means only browsable
            // activities can be matched, never a component named inside the URI.
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e1) {
            OwerToastShow.show("调用失败!");
            e1.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks through WebView history first. With no history left, the screen finishes
            // and the key still goes to super.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Clears history and the cache, disk files included, before destroying the view; the
            // field is then set to null so that later null checks see the view as released.
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
