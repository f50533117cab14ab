/*
 * Shows the user's profile page. On every resume it draws the cached AppApplication.consumer data
 * at once and, when the user is logged in, requests fresh user info from the server. The reply is
 * parsed into that shared consumer object, saved to the local database and redrawn. The new coin
 * count is compared with the old one so a dialog can announce any gain. Menu rows go through
 * onClick, where most targets first pass checkLoginStatus, which opens the login screen instead
 * when the user id is 0. A native express ad is also loaded on each resume, and the SDK listener
 * hands it to the handler, which places and renders it.
 */
package com.alvavia.cointrade.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.me.CoinStoreActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeRecord_CollectActivity;
import com.alvavia.cointrade.activity.me.MeRecord_MeCommentActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.MeWallet_MeGetMoneyRecordActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.activity.me.SystemSetActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.customview.dialog.MePage_AddCoin_OnlyHintDialog;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.LogTools;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.List;

import org.json.JSONObject;

/**
 * 主界面 - 我的界面
 */

public class MainPage_MyPageFragment extends Fragment implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {
    /**
     * Content view, null until onCreateView. onResume checks it before starting ad work.
     */
    private View viewFragment;  //内容View


    /**
     * One shared Intent field, replaced with a new Intent for every navigation.
     */
    private Intent intent;

    private OkHttpRequestUtil requestUtil;      //网络请求工具
    private String userInfoUrl;     //获取信息网络地址


    private LinearLayout layout_ad1;  //穿山甲广告布局1

    /**
     * The ad currently held. A newer load destroys and replaces it, and onDestroy destroys it.
     */
    private TTNativeExpressAd nativeExpressAd;

    /**
     * Message code sent by the ad listener once an ad is stored. handleMessage acts on no other
     * code.
     */
    private final int show_ad_code = 234500;

    private ScrollView sv_mian;     //主要内容显示布局


    /**
     * Built with the default constructor, so it runs on the looper of the thread that creates the
     * fragment. The ad view is attached here rather than inside the SDK listener.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == show_ad_code){
                layout_ad1.setFocusable(false);
                layout_ad1.setVisibility(View.VISIBLE);
                // Old children are cleared so that ads loaded on repeated resumes replace one
                // another instead of stacking.
                layout_ad1.removeAllViews();
                layout_ad1.addView(nativeExpressAd.getExpressAdView());
                nativeExpressAd.render();
                // Choosing a dislike reason hides the whole ad container. Cancelling leaves the ad
                // shown.
                nativeExpressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        layout_ad1.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        }
    };

    public MainPage_MyPageFragment() {
        // The helper reports to this fragment. The url is a path that the helper sends with its
        // POST.
        requestUtil = new OkHttpRequestUtil(this);
        userInfoUrl = "/Dapi/User/info";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //让Fragment界面加载自己所设计的界面（即绑定要加载到的Activity界面）
        viewFragment = inflater.inflate(R.layout.fragment_mainpage_mypage, null);

        init();

        return viewFragment;
    }

    /*****************************************************************************************************
     * 布局控件相关属性
     */

    private void init() {
        layout_ad1 = (LinearLayout) viewFragment.findViewById(R.id.layout_ad1);
        layout_ad1.setFocusable(false);
        sv_mian = (ScrollView) viewFragment.findViewById(R.id.sv_mian);

        // Every menu row shares this fragment as its listener, and onClick dispatches on the view
        // id. The login row gets its listener only in the logged-out branch of showUserData.
        viewFragment.findViewById(R.id.layout_userMessage).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_wdeqianbao).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_userMessage).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_srjl).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_set).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_dhtx).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_coinStore).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_comment).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_collect).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_yqhyong).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_message).setOnClickListener(this);

    }

    /*******************************************************************************************************************************************
     * 穿山甲广告平台——创建广告商
     */
    private void getChuanSanJiaAD() {
        // The whole ad request depends on this app flag. When it is false nothing is loaded and
        // layout_ad1 keeps whatever visibility it already has.
        if (AppApplication.AD_CHUANSHANJIA_OPEN) {

            // Asks for one ad whose express view width is the screen width in pixels converted to
            // dp.
            TTAdSdk.getAdManager().createAdNative(viewFragment.getContext()).loadNativeExpressAd(new AdSlot.Builder()
                    //广告位id
                    .setCodeId(AppApplication.AD_CHUANSHANJIA_AUDIOPAGE_CODE)
                    .setNativeAdType(2)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(DensityUtil.getDpFromPX(AppApplication.ScreenWidthPx), 0)
                    .setImageAcceptedSize(640, 320)
                    .build(), new TTAdNative.NativeExpressAdListener() {

                @Override
                public void onError(int i, String s) {
                    // Load errors are only logged, and the ad container is left unchanged.
                    LogTools.println("test", "loadNativeExpressAd=" + s);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // An empty result is ignored, so any ad already shown stays in place.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    if (nativeExpressAd != null) {
                        // The previous ad is destroyed before the new one is stored, so only one
                        // ad is held at a time.
                        nativeExpressAd.destroy();
                        nativeExpressAd = null;
                    }

                    nativeExpressAd = list.get(0);

                    if (handler != null) {
                        // The new ad is handed over by message, and the handler adds its view and
                        // renders it.
                        handler.sendEmptyMessage(show_ad_code);
                    }

                }
            });
        }
    }


    /********************************************************************************************************************************
     * 显示用户信息相关方法
     */

    //显示用户信息
    private void showUserData() {
        // An id above 0 shows the logged-in layout filled from the consumer fields. Any other id
        // shows the login prompt.
        if (AppApplication.consumer.getId() > 0) {
            viewFragment.findViewById(R.id.layout_unLoginMain).setVisibility(View.GONE);
            viewFragment.findViewById(R.id.layout_Login).setVisibility(View.VISIBLE);

            // The avatar is set only when a URL is present, so an empty value keeps the view's
            // default image.
            if (!TextUtils.isEmpty(AppApplication.consumer.getUser_photo())) {
                ((SimpleDraweeView) viewFragment.findViewById(R.id.user_headImg)).setImageURI(Uri.parse(AppApplication.consumer.getUser_photo()));
            }
            ((TextView) viewFragment.findViewById(R.id.tv_name)).setText(AppApplication.consumer.getNickName());
            ((TextView) viewFragment.findViewById(R.id.tv_money)).setText(AppApplication.consumer.getCash_money() + "");
            ((TextView) viewFragment.findViewById(R.id.tv_coinAll)).setText(AppApplication.consumer.getCoinNum() + "");
            ((TextView) viewFragment.findViewById(R.id.tv_coinToday)).setText(AppApplication.consumer.getToday_coin() + "");

        } else {
            viewFragment.findViewById(R.id.layout_unLoginMain).setVisibility(View.VISIBLE);
            // The login row gets its click listener only here, so it reaches onClick only while
            // the user is logged out.
            viewFragment.findViewById(R.id.layout_unLogin).setOnClickListener(this);
            viewFragment.findViewById(R.id.layout_Login).setVisibility(View.GONE);
        }
    }

    /*******************************************************************************************************
     * 网络请求用户信息方法
     */
    private void getUserInfo() {
        // Sends the same token and device value 2 as the category request, without the package
        // name.
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(userInfoUrl, params);
    }


    @Override
    public void onClick(View v) {
        // Only views registered in init or showUserData reach this method. An id with no case does
        // nothing.
        switch (v.getId()) {
            case R.id.layout_coinStore:     //金币商城
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), CoinStoreActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_collect:   //我的收藏
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeRecord_CollectActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_comment:       //我的评论
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeRecord_MeCommentActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_dhtx:      //兑换提现
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeGetMoneyActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            // The message row and the user info row open the same personal info screen.
            case R.id.layout_message:       //消息通知
            case R.id.layout_userMessage:   //用户个人信息
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), PersonalInfoActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            // Settings is the one menu target that opens without a login check.
            case R.id.layout_set:   //系统设置
                intent = new Intent();
                intent.setClass(viewFragment.getContext(), SystemSetActivity.class);
                viewFragment.getContext().startActivity(intent);
                break;
            case R.id.layout_srjl:      //收入明细
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeWallet_MeGetMoneyRecordActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_unLogin:   //去登录
                intent = new Intent();
                intent.setClass(viewFragment.getContext(), LoginActivity.class);
                // The login screen gets requestCode as the string "20", the same extra
                // checkLoginStatus sends.
                intent.putExtra("requestCode", "20");
                viewFragment.getContext().startActivity(intent);
                break;
            case R.id.layout_wdeqianbao:    //我的钱包
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeWalletActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.layout_yqhyong:   //邀请好友
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), RequestFriendActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;


        }
    }

    /**
     * Returns true for any non-zero user id. For id 0 it starts the login screen and returns
     * false, so the caller skips opening its own screen.
     */
    public boolean checkLoginStatus() {
        if (AppApplication.consumer.getId() == 0) {
            intent = new Intent();
            intent.setClass(viewFragment.getContext(), LoginActivity.class);
            intent.putExtra("requestCode", "20");
            viewFragment.getContext().startActivity(intent);
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void requestSucceedResult(String mark, String url, String result) {
        // On a non-200 code the server message is shown and the method stops. The consumer and the
        // view stay unchanged and no coin dialog appears.
        if (JsonUtil.getRequestCode(viewFragment.getContext(), result) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
            return;
        }
        if (url.contains(userInfoUrl)) {
            // The coin count is read before and after the parse to get the gain. For example, old
            // 120 and new 150 give a dialog for 30. If parsing fails, the consumer keeps its old
            // count, the difference is 0, and no dialog appears.
            int oldCoin = AppApplication.consumer.getCoinNum();
            getUserMessageFromJson(result);
            showUserData();
            int newCoin = AppApplication.consumer.getCoinNum();
            int addedCoin = newCoin - oldCoin;

            showAddCoinDialogView(addedCoin);
        }
    }

    //显示提示获取到金币数
    private void showAddCoinDialogView(int addedCoin) {
        // Only a positive gain opens the dialog. A zero or negative change shows nothing.
        if (addedCoin > 0) {
            new MePage_AddCoin_OnlyHintDialog(viewFragment.getContext(), addedCoin).show();
        }
    }

    @Override
    public void requestFailureMessage(String mark, String url, RequestFailureCode failureCode) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached data is drawn at once. When the user is logged in, the page is drawn again once
        // the info reply arrives.
        showUserData();
        if (AppApplication.consumer.getId() > 0) {
            getUserInfo();
        }

        // The ad is requested on every resume once the view exists.
        if (viewFragment != null) {
            layout_ad1.setFocusable(false);
            getChuanSanJiaAD();
        }
    }

    /***********************************************************************************************
     * Json数据解析相关方法
     */
    private void getUserMessageFromJson(String jsonStr) {
        // Every field is read before any setter runs, so a missing key or wrong type throws before
        // the consumer is changed and leaves it untouched. Note the mappings: online_time goes to
        // now_value, next_online to upgrade_AllValue, money to the coin count and balance_capital
        // to cash money.
        JSONObject userOBJ;
        try {
            JSONObject obj = new JSONObject(jsonStr);
            userOBJ = obj.getJSONObject("data");

            String username = userOBJ.getString("username");
            String avatar = userOBJ.getString("avatar");
            String phone = userOBJ.getString("phone");
            int sex = userOBJ.getInt("sex");
            int age = userOBJ.getInt("age");
            int level = userOBJ.getInt("level");
            String password = userOBJ.getString("password");
            int onlineTime = userOBJ.getInt("online_time");
            int nextOnline = userOBJ.getInt("next_online");
            String inviteCode = userOBJ.getString("invite_code");
            double balanceCapital = userOBJ.getDouble("balance_capital");
            int money = userOBJ.getInt("money");
            int todayGold = userOBJ.getInt("today_gold");
            String wechatName = userOBJ.getString("wechat_name");

            //将消费者信息保存到单例中
            AppApplication.consumer.setNickName(username);
            AppApplication.consumer.setUser_photo(avatar);
            AppApplication.consumer.setPhone(phone);
            AppApplication.consumer.setSex(sex);
            AppApplication.consumer.setAge(age);
            AppApplication.consumer.setLevel(level);
            AppApplication.consumer.setPassword(password);
            AppApplication.consumer.setNow_value(onlineTime);
            AppApplication.consumer.setUpgrade_AllValue(nextOnline);
            AppApplication.consumer.setInvite_code(inviteCode);
            AppApplication.consumer.setCash_money(balanceCapital);
            AppApplication.consumer.setCoinNum(money);
            AppApplication.consumer.setToday_coin(todayGold);
            AppApplication.consumer.setWechat_name(wechatName);

            // The database write happens only after every field has been set on the shared
            // consumer.
            saveIntoDB(AppApplication.consumer);    //保存进入数据库

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //保存用户信息到数据库
    private void saveIntoDB(Consumer consumer) {
        // Builds a new DAO for each save and writes through insertAndUpdateConsumerMessage.
        ConsumerDao consumerDao = new ConsumerDao(viewFragment.getContext());
        consumerDao.insertAndUpdateConsumerMessage(consumer);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The held ad is destroyed along with the fragment.
        if(nativeExpressAd != null){
            nativeExpressAd.destroy();
        }
    }


}
