/*
 * Shows a fixed web feed in a WebView inside a layered layout that switches between loading,
 * normal and error views, with a timed reward button above it. onCreateView inflates the layout
 * and init wires the button, the back button and the retry handlers. The feed URL then passes
 * through BasicUtil and showUrlView loads it, and the button label is set from the countdown held
 * in MainActivity's static fields. The reward click reads and rewrites those shared static fields,
 * then saves the new interval to SharedPreferences. Hiding the fragment requests audio focus, and
 * onDestroy gives focus back and destroys the WebView.
 */
package com.alvavia.cointrade.activity.fragment;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.CoinAward_ADShowDialog;
import com.alvavia.cointrade.customview.dialog.MainPage_Timespace_AwardShowHintDialog;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.LogTools;

//主页面头条显示
public class MainPage_TouTiaoPageFragment extends Fragment implements View.OnClickListener {
    private View viewFragment;
    private WebView webView;
    /**
     * Base feed address; every load passes it through BasicUtil first, and the WebView opens the
     * result.
     */
    private String showUrl = "https://cpu.baidu.com/1032/YOUR_APP_ID?scid=YOUR_SCID";
    private  boolean isFirstIn=true;//是否首次进入
    /**
     * Set by refurbishPage and consumed once by onPageFinished, so only the first page that
     * finishes after a refresh clears history.
     */
    private boolean clearHistoryOnLoad = false;//刷新后页面加载完成时清除历史
    /**
     * Ignores every focus change; it exists so requestAudioFocus and abandonAudioFocus name the
     * same listener instance, which abandoning needs to match the earlier request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Its label shows either the remaining wait or the claim text, and its click either shows a
     * hint about the wait or pays the reward.
     */
    private Button btn_timespace_award;//时间间隔奖励

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; init must run before any load because showUrlView uses
        // easyLayout_main and webView, which init looks up.
        viewFragment = inflater.inflate(R.layout.fragment_mainpage_toutiaopage, null);
        init();
        String url = BasicUtil.getBaiDuUrlRSAUrl(showUrl);
        LogTools.println("test", "显示地址=" + url);
        showUrlView(url);   //显示地址
        // Also called from onResume, so the label is refreshed on creation and on each resume;
        // nothing in this class updates it on a timer.
        showSpaceLookAudioTaskView();
        return viewFragment;
    }

    //显示时间间隔观看视频
    public void showSpaceLookAudioTaskView()
    {
        // Returns without change when the button has not been looked up yet, since this method is
        // public and init may not have run.
        if (btn_timespace_award==null)
        {
            return;
        }
        // Remaining time is shown only when daojishitimestate is not 1 and lookAudioTaskTimeSpan
        // is positive; a span of 0, or a state of 1 with any span, shows "领取".
        if (MainActivity.daojishitimestate != 1&&MainActivity.lookAudioTaskTimeSpan>0) {
            if (MainActivity.lookAudioTaskTimeSpan <= 0) {
                btn_timespace_award.setText("领取");
            } else {
                btn_timespace_award.setText(BasicUtil.getMainPageSpaceLookAudioTimeStrForSurplusTime(MainActivity.lookAudioTaskTimeSpan));
            }
        } else {
            btn_timespace_award.setText("领取");
        }
    }


    //返回，true:网页无法后退，false：网页已后退
    public boolean goBackTouTiaoShowPage() {
        // Returns false after stepping back one page, and true when there is no back history,
        // leaving that case to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }

    //刷新
    public void refurbishPage() {
        // History is cleared now and again when the next page finishes, because clearHistory keeps
        // the current entry, which would otherwise become a back entry once the new page loads.
        webView.clearHistory();
        // Passing true also removes disk cache files, so the reload fetches fresh content.
        webView.clearCache(true);
        clearHistoryOnLoad = true;
        showUrlView(BasicUtil.getBaiDuUrlRSAUrl(showUrl));
    }


    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment;
     * it handles only what 0, posted by showUrlView.
     */
    private Handler handler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Switches to the page view a fixed second after a load starts, not when the page
            // actually finishes.
            if (msg.what==0)
                easyLayout_main.showNormalView();
        }
    };

    /**
     * Layered container whose loading, normal, network-error and data-error views this class
     * switches; both error views retry by reloading the feed URL.
     */
    private EasyLayerFrameLayout easyLayout_main;
    private void init() {


        btn_timespace_award=(Button)viewFragment.findViewById(R.id.btn_timespace_award);
        btn_timespace_award.setOnClickListener(this);


        webView = (WebView)viewFragment.findViewById(R.id.webView);

        viewFragment.findViewById(R.id.btn_topTitleBack).setOnClickListener(this);


        easyLayout_main=(EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        // Retry after a network error rebuilds the URL and runs the same load as onCreateView.
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = BasicUtil.getBaiDuUrlRSAUrl(showUrl);
                showUrlView(url);   //显示地址
            }
        });

        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = BasicUtil.getBaiDuUrlRSAUrl(showUrl);
                showUrlView(url);   //显示地址
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_timespace_award:
                // A positive span means the wait is still running, so only the hint dialog appears
                // and nothing is paid.
                if (MainActivity.lookAudioTaskTimeSpan>0)
                {
                    new MainPage_Timespace_AwardShowHintDialog(viewFragment.getContext()).show();
                }
                else
                {
                    // When not logged in, checkLoginStatus has already opened the login screen,
                    // and the click ends with no reward and no timer change.
                    if (checkLoginStatus())
                    {
                        // Task 26 is reported, and the same id goes to the award dialog with the
                        // amount "50".
                        AppApplication.completeTaskToServer(26);
                        new CoinAward_ADShowDialog(viewFragment.getContext(), "50",26).show();

                        SharedPreferences sharedPre = viewFragment.getContext().getSharedPreferences("commentAD", Context.MODE_PRIVATE);
                        // Each claim lengthens the next wait by 5*60, capped at 60*60: a maximum
                        // of 3400 becomes 3700 and is cut to 3600, and the running span restarts
                        // from that maximum.
                        MainActivity.maxSpaceLookAudioTaskTime+=5*60;
                        if (MainActivity.maxSpaceLookAudioTaskTime>60*60)
                            MainActivity.maxSpaceLookAudioTaskTime=60*60;

                        MainActivity.lookAudioTaskTimeSpan = MainActivity.maxSpaceLookAudioTaskTime;

                        SharedPreferences.Editor editor = sharedPre.edit();
                        // Stores the new maximum and the wall-clock time of this claim in the
                        // "commentAD" preferences; commit writes synchronously before returning.
                        editor.putLong("MainPage_TimeSpaceAward_AllTime", MainActivity.maxSpaceLookAudioTaskTime);
                        editor.putLong("MainPage_TimeSpaceAward_RunTime", System.currentTimeMillis());
                        editor.commit();
                    }
                    else
                    {
                        return;
                    }
                }
                break;
            case R.id.btn_topTitleBack:
                // The boolean result is ignored here, so the back button only steps back when
                // there is history.
                goBackTouTiaoShowPage();
                break;
        }
    }



    //显示地址
    private void showUrlView(String showUrl) {
        // The loading view stays until the handler's what 0 message arrives one second later.
        easyLayout_main.showLoadingView();
        handler.sendEmptyMessageDelayed(0,1000);
        // Cache mode is reset on every load, so pages always come from the network even though app
        // cache and DOM storage stay enabled.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 当前的webView
        WebView view = webView;
        // 获得焦点
        view.requestFocus();
        WebSettings webSettings = view.getSettings();
        // 设置为true才能让Webivew支持<meta>标签的viewport属性
        webSettings.setUseWideViewPort(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        // setLoadWithOverviewMode，此方法设置WebView是否使用预览模式加载界面。
        webSettings.setLoadWithOverviewMode(true);
        // 使得Webview拥有执行JavaScript脚本的功能
        webSettings.setJavaScriptEnabled(true);
        // 启用DOM存储
        webSettings.setDomStorageEnabled(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        //允许混合内容
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 设置为true表示支持使用js打开新的窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置点击网页里面的链接还是在当前的webview里跳转
        view.setWebViewClient(new WebViewClient() {
            // Every navigated link is loaded in this same WebView; returning true tells WebView
            // the navigation was handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finish after refurbishPage clears history, leaving the refreshed
                // page as the only entry.
                if (clearHistoryOnLoad) {
                    clearHistoryOnLoad = false;
                    view.clearHistory();
                }
            }


        });
        // Database and app cache files share this folder under the application's cache directory.
        String mWebViewCachePath = AppApplication.context.getCacheDir().getAbsolutePath() + "/webViewCache ";
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(mWebViewCachePath);
        webSettings.setAppCachePath(mWebViewCachePath);
        webSettings.setGeolocationEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        view.loadUrl(showUrl);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding acts here; showing again does nothing, and the label is refreshed in
        // onResume instead.
        if (hidden)
        {
            onPauseAudioPlay();
        }
    }



    public void onPauseAudioPlay()
    {
        //暂停音频播放
        AudioManager am = (AudioManager) getContext()
                .getSystemService(Service.AUDIO_SERVICE);
        if(am!=null) {
            // Requesting full focus on the music stream makes the system tell the previous holder
            // it lost focus; the grant result is not checked.
            am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }





    @Override
    public void onResume() {
        super.onResume();

        //显示观看时间间隔任务
        showSpaceLookAudioTaskView();
    }


    //检查登陆状态
    public boolean checkLoginStatus() {
        // A consumer id of 0 means no login; the login screen gets the string extra "requestCode"
        // = "20" and is started without waiting for a result.
        if (AppApplication.consumer.getId() == 0) {
            Intent intent = new Intent();
            intent.setClass(viewFragment.getContext(), LoginActivity.class);
            intent.putExtra("requestCode", "20");
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // getContext returns null once the fragment is detached, so focus is released only while a
        // context is still available.
        Context ctx = getContext();
        if (ctx != null) {
            AudioManager am = (AudioManager) ctx.getSystemService(Service.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
            }
        }
        // History and cache are cleared before destroy, then the reference is dropped.
        if (webView!=null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }
}
