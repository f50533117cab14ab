/*
 * Loads a video page whose address comes from the server into a WebView, and runs a red-packet
 * countdown driven by the user's swipes on it. getData posts the token to the video endpoint
 * through OkHttpRequestUtil. The response then goes to requestSucceedResult, which loads the
 * returned URL with showUrl, or to requestFailureMessage, which shows an error view whose retry
 * calls getData again. onTouch measures each touch on the WebView, and a swipe up or a tap starts
 * ptv_time plus a one-second tick chain on handler that counts daojishitime down and stops
 * ptv_time at zero. Claiming the packet reports task 42 and restarts ptv_time, while hiding or
 * destroying the fragment stops the ticks and handles audio focus.
 */
package com.alvavia.cointrade.activity.fragment;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.details.LookAudioRewardHintActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.PlayTimeTaskRedPacketView;
import com.alvavia.cointrade.customview.dialog.CoinAward_ADShowDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.LogTools;
import com.alvavia.cointrade.util.OwerToastShow;

import org.json.JSONObject;

//主页面x音频显示
public class MainPage_XAudioPageFragment extends Fragment implements HttpRequestUtil.HttpRequestResultInterface, PlayTimeTaskRedPacketView.PlayTimeTaskViewOnClickListener, View.OnTouchListener {
    private View viewFragment;
    private WebView webView;
    /**
     * Timer view whose running state is switched from here and whose click reports back through
     * onPlayTimeTaskViewOnclick.
     */
    private PlayTimeTaskRedPacketView ptv_time;//红包任务
    private EasyLayerFrameLayout easyLayout_main;

    /**
     * Relative endpoint; requestSucceedResult matches a response by checking that its request URL
     * contains this string.
     */
    private String getDataUrl = "Dapi/Partner/video";
    /**
     * Constructed with this fragment as the result listener, so its results arrive in
     * requestSucceedResult and requestFailureMessage.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);

    /**
     * Set true by the what 0 message one second after showUrl starts and never reset, so taps
     * count only after the first page has been shown for a second.
     */
    private boolean loadOk = false;//是否加载完毕

    private boolean isFirstIn = true;//是否首次进入
    private boolean clearHistoryOnLoad = false;//刷新后页面加载完成时清除历史
    /**
     * Ignores all focus changes; it exists so requestAudioFocus and abandonAudioFocus name the
     * same listener.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    /**
     * Down time and position are stored at ACTION_DOWN and compared at ACTION_UP; offTime and
     * offsetY hold the result of that comparison.
     */
    private long startTime;//开始时间
    private long offTime;//滑动所用的时间
    private float startY;
    private float offsetY;

    /**
     * Reused for both the login screen and the reward hint screen.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_mainpage_xaudiopage, null);
        init();
        // getData shows the loading view and starts the request; the page loads only when the
        // response arrives.
        getData();
        return viewFragment;
    }


    //返回，true:网页无法后退，false：网页已后退
    public boolean goBackTouTiaoShowPage() {
        if (webView.canGoBack()) {
            webView.goBack();
            return false;
        }
        return true;
    }


    //刷新
    public void refurbishPage() {
        // History is cleared now and, through clearHistoryOnLoad, again when the reloaded page
        // finishes; the address is fetched from the server again rather than reused.
        webView.clearHistory();
        webView.clearCache(true);
        clearHistoryOnLoad = true;
        getData();
    }


    private void init() {

        webView = (WebView) viewFragment.findViewById(R.id.webView);
        // The listener sees each touch before the WebView does; onTouch returns false, so
        // scrolling and clicks in the page still work.
        webView.setOnTouchListener(this);

        ptv_time = (PlayTimeTaskRedPacketView) viewFragment.findViewById(R.id.ptv_time);
        ptv_time.setPlayTimeTaskViewOnClickListener(this);

        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });


    }


    //显示地址
    private void showUrl(String showUrl) {
        // No loading view is shown here because getData already showed it; the what 0 message a
        // second later shows the page and sets loadOk.
        handler.sendEmptyMessageDelayed(0, 1000);
        // Cache mode is reset on every load, so the page always comes from the network.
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
            // Every navigated link loads in this same WebView; returning true marks it as handled
            // here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first finish after refurbishPage clears history, leaving the reloaded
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


    //领取奖励
    @Override
    public void onPlayTimeTaskViewOnclick(boolean test) {
        // Audio focus is requested first on every click, whether it claims the reward or opens the
        // hint screen.
        onPauseAudioPlay();
        // The flag comes from the timer view: true claims the reward, false opens
        // LookAudioRewardHintActivity instead.
        if (test) {
            // A consumer id of 0 means no login, so the login screen opens and no reward is paid.
            if (AppApplication.consumer.getId() == 0) {
                intent = new Intent();
                //判断登陆状态
                intent.setClass(viewFragment.getContext(), LoginActivity.class);
                intent.putExtra("requestCode", "20");
                startActivity(intent);
            } else {
                // Task 42 pays "100"; playTime is zeroed and the timer restarted, but no tick is
                // posted here, so daojishitime keeps its current value.
                AppApplication.completeTaskToServer(42);
                new CoinAward_ADShowDialog(viewFragment.getContext(), "100", 42).show();
                ptv_time.playTime = 0;
                ptv_time.startRunTime();
            }
        } else {
            intent = new Intent(viewFragment.getContext(), LookAudioRewardHintActivity.class);
            startActivity(intent);
        }
    }


    //重置、启动时间
    private final int updata_time_code = 33333;
    /**
     * maxTaskTime is read on each swipe, so changing it changes the length of the next countdown;
     * daojishitime starts full.
     */
    public int maxTaskTime = 20;//最大任务时间，单位：second
    public int daojishitime = maxTaskTime;//倒计时时间

    /**
     * Handles two what values: 0 ends the loading view after a load starts, and updata_time_code
     * is one countdown tick; it is bound to the constructing thread's Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadOk = true;
                    easyLayout_main.showNormalView();
                    break;
                case updata_time_code:
                    // Each tick lowers daojishitime by one, never below 0: after a swipe sets it
                    // to 20, ticks 1 to 19 reschedule, and the 20th reaches 0 and ends the
                    // countdown.
                    if (daojishitime > 0) {
                        daojishitime--;
                    }
                    if (daojishitime > 0) {
                        handler.sendEmptyMessageDelayed(updata_time_code, 1000);
                    } else {
                        // Stopping the timer view and removing every pending message, including a
                        // pending what 0, ends the chain; nothing reschedules until the next swipe
                        // or tap.
                        ptv_time.stopRunTime();
                        handler.removeCallbacksAndMessages(null);
                    }
                    break;
            }
        }
    };


    //检测触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only DOWN and UP are handled and MOVE is ignored, so the distance is the straight
        // difference in y between DOWN and UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                startY = event.getY();
                startTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP://离开
                offsetY = event.getY() - startY;//滑动的距离
                offTime = System.currentTimeMillis() - startTime;//滑动所用的时间
                // A third of the screen height, negated because upward swipes give a negative
                // offsetY; a 1920 px screen gives -640.
                int distance = AppApplication.ScreenHeightPx * -1 / 3;
                // Counts as a swipe up when it travels more than a third of the screen, or more
                // than 140 px in under 160 ms: -200 px in 120 ms qualifies, -200 px in 300 ms does
                // not.
                if (offsetY < distance || (offsetY < -140 && offTime < 160)) {
                    if (handler != null) {
                        ptv_time.startRunTime();
                        // A swipe refills the countdown to maxTaskTime and removes any pending
                        // tick first, so only one tick chain runs and repeated swipes do not speed
                        // it up.
                        daojishitime = maxTaskTime;
                        handler.removeMessages(updata_time_code);
                        handler.sendEmptyMessageDelayed(updata_time_code, 1000);
                    }
                } else {
                    //判断是否已经加载好了
                    if (loadOk) {
                        // A tap is under 200 ms and moves under 10 px; it restarts the tick chain
                        // without refilling daojishitime, so it only continues what is left, and
                        // at 0 the next tick stops the timer again.
                        if (offTime < 200 && Math.abs(offsetY) < 10) {
                            ptv_time.startRunTime();
                            handler.removeMessages(updata_time_code);
                            handler.sendEmptyMessageDelayed(updata_time_code, 1000);
                        }
                    }
                }
                break;
        }
        // Returning false leaves the event to the WebView.
        return false;
    }


    /**
     * Requests full audio focus on the music stream, so the system tells the previous holder it
     * lost focus; the listener ignores the reply and the grant result is not checked.
     */
    public void onPauseAudioPlay() {
        //暂停音频播放
        AudioManager am = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
        if (am != null) {
            am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }


    private void getData() {
        // The loading view stays until a result callback, or the delayed what 0 after showUrl,
        // replaces it.
        easyLayout_main.showLoadingView();
        ArrayMap<String, Object> map = new ArrayMap<>(5);
        map.put("token", AppApplication.consumer.getToken());
        // device is sent as the number 2 alongside the user's token.
        map.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getDataUrl, map);
    }


    @Override
    public void requestSucceedResult(String requestTag, String requestUrl, String responseJson) {


        // Any code other than 200 shows the server's message and the data-error view, whose retry
        // calls getData.
        int code = JsonUtil.getRequestCode(viewFragment.getContext(), responseJson);
        if (code != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(responseJson));
            easyLayout_main.showGetDataErrorView();
            return;
        }


        if (requestUrl.contains(getDataUrl)) {
            // getWebUrlFromJson returns null when data or video is absent; an empty result from
            // BasicUtil shows the data-error view instead of loading.
            String showUrl = getWebUrlFromJson(responseJson);
            String url = BasicUtil.getBaiDuUrlRSAUrl(showUrl);
            LogTools.println("test", "显示地址=" + url);
            if (TextUtils.isEmpty(url)) {
                easyLayout_main.showGetDataErrorView();
            } else {
                showUrl(url);   //显示地址
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode requestCode) {
        // Only NETWORK_CONNECT_FAILURE shows the network-error view; every other failure code
        // shows the data-error view, and both retry through getData.
        BasicUtil.showRequestErrorHintMessage(requestCode);
        switch (requestCode) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout_main.showNetWorkErrorView();
                break;
            default:
                easyLayout_main.showGetDataErrorView();
                break;
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPauseAudioPlay();
            // Stops the timer and clears pending ticks. Showing the fragment
            // again does not restart the timer; only the next swipe or tap does.
            ptv_time.stopRunTime();
            handler.removeMessages(updata_time_code);
        }
    }


    //从json中获取网络地址
    private String getWebUrlFromJson(String responseJson) {
        // Expects an object with a "data" object holding a string "video"; any parse error is
        // printed and null is returned.
        String webUrl = null;
        try {
            JSONObject jsonObj = new JSONObject(responseJson);
            JSONObject data = jsonObj.getJSONObject("data");
            webUrl = data.getString("video");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return webUrl;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed first, then all handler messages are removed so no tick or what
        // 0 reaches the views afterwards, then audio focus is given back.
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (ptv_time != null) {
            ptv_time.destroyDrawingCache();
        }
        if (getContext() != null) {
            AudioManager am = (AudioManager) getContext().getSystemService(Service.AUDIO_SERVICE);
            if (am != null) {
                am.abandonAudioFocus(audioFocusListener);
            }
        }
    }


}
