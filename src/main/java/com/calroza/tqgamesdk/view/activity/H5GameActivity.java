/*
 * Shows a web game in a WebView with a back button and a title. initView reads the launch extras,
 * enables JavaScript and DOM storage, and keeps every link inside the WebView. It then loads the
 * game URL with the SDK key, the stored user ID and game fields appended as query parameters. Back
 * first walks the WebView history, and the WebView is destroyed with the activity.
 */
package com.calroza.tqgamesdk.view.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.tqgamesdk.R;
import com.calroza.tqgamesdk.TQGameSDK;
import com.calroza.tqgamesdk.utils.SpUtils;

/**
 * H5游戏界面。游戏地址后面接上游戏和用户的参数，游戏页面用它们向服务器上报成绩。
 */
public class H5GameActivity extends BaseActivity {

    ImageView backButton;
    TextView titleText;
    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.tq_activity_h5_game;
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.tq_tv_h5_title);
        webView = (WebView) findViewById(R.id.tq_web_view);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Assumes the launching intent carries extras; getExtras returns null otherwise.
        titleText.setText(bundle.getString("GAME_NAME", ""));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Loading each requested URL in this view and returning true keeps navigation inside the
        // game rather than handing it to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        String url = bundle.getString("URL", "");
        // With no URL the page stays blank; the title and back button still work.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // appendQueryParameter URL-encodes each value and appends it after any query the URL
        // already has.
        Uri uri = Uri.parse(url).buildUpon()
                .appendQueryParameter("app_key", String.valueOf(TQGameSDK.appKey))
                .appendQueryParameter("user_id", String.valueOf(SpUtils.get(this, "user_id", "")))
                .appendQueryParameter("game_id", bundle.getString("MEIDA_GAME_ID", ""))
                .appendQueryParameter("platform_game_id", bundle.getString("GAME_ID", ""))
                .appendQueryParameter("game_type", bundle.getString("GAME_TYPE", ""))
                .appendQueryParameter("game_form", bundle.getString("game_form", ""))
                .appendQueryParameter("api_type", bundle.getString("API_TYPE", ""))
                .appendQueryParameter("first_task_score", bundle.getString("FIRST_TASK_SCORE", "-1"))
                .appendQueryParameter("media_nature", String.valueOf(TQGameSDK.media_nature))
                .build();
        webView.loadUrl(uri.toString());
    }

    @Override
    public void initFragment() {
    }

    @Override
    public void onBackPressed() {
        // Back steps through the game's page history and closes the screen only from the first
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Frees the WebView's resources when the screen is closed.
            webView.destroy();
        }
        super.onDestroy();
    }
}
