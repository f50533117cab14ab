/*
 * Runs the WeChat withdrawal screen. One endpoint supplies the withdrawable balance, the amount
 * options for the grid and whether a WeChat account is bound, and it is fetched again on every
 * resume. A grid tap stores the chosen amount in txMoney. The submit button then checks binding, a
 * chosen amount, the reward-ad interval and the balance before it posts the withdrawal request.
 * Binding goes through ShareSDK's WeChat platform: onComplete copies the returned profile into
 * fields and posts to handler, which calls bindWechat to send them to the server. All three
 * requests share requestUtil, and requestSucceedResult and requestFailureMessage route each reply
 * by matching the request URL.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.me.MeGetMoney_MoneyItemAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.MeGetMoneyItem;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.DateAndTimeUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.LogTools;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 提现
 *
 */
public class MeGetMoneyActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface
        , AdapterItemOnClickListener, PlatformActionListener {

    //获取提现额度列表
    private String getAmountListUrl = "/Dapi/UserWallet/get_amount_list";
    //提交微信提现
    private String applyWithdrawalUrl = "/Dapi/UserWallet/apply_withdrawal";
    //绑定微信
    private String bindWechatUrl = "/Dapi/User/bindWechat";

    /**
     * One helper sends all three requests. Each reply comes back to requestSucceedResult or
     * requestFailureMessage together with its URL, and that URL is the only thing that tells the
     * replies apart.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    private Intent intent;
    /** 列表数据 **/
    private ArrayList<MeGetMoneyItem> list = new ArrayList<MeGetMoneyItem>();

    private GridView gv_item;
    private MeGetMoney_MoneyItemAdapter adapter;
    private EasyLayerFrameLayout easyLayout_main;
    private ActionWaitDialog waitDialog;

    /**
     * Stays 0 until a grid item is tapped, and submit refuses while it is 0. Only
     * onAdapterItemOnClick sets it.
     */
    private int txMoney;//提现金额
    /**
     * Replaced from total_capital each time the amount list is parsed, then compared with txMoney
     * before a withdrawal is sent.
     */
    private double amount;//可提现总金额
    /**
     * Set true when the amount-list reply carries a non-empty WeChat avatar and name, or when a
     * bind request succeeds. Submit is blocked until then.
     */
    private boolean isBindWX = false;//是否绑定过微信

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_megetmoney);

        intent = getIntent();

        init();

        // The adapter holds this same list instance, so later results refill it in place and call
        // notifyDataSetChanged. Taps come back through onAdapterItemOnClick.
        adapter = new MeGetMoney_MoneyItemAdapter(list, this, this);
        gv_item.setAdapter(adapter);

        getData();
    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 初始化控件
     */
    private void init() {

        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        //微信收款账户需确保已完成实名认证，否则将无法收到提现款项
        TextView tv_text02 = (TextView) findViewById(R.id.text02);
        tv_text02.setText(Html.fromHtml("2、<font color='#FF2357'>微信收款账户需确保已完成实名认证，</font>否则将无法收到提现款项；"));

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.btn_goWX).setOnClickListener(this);
        findViewById(R.id.btn_record).setOnClickListener(this);

        gv_item = (GridView) findViewById(R.id.gv_item);

        easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);

        // Both retry views run the same amount-list request again.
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

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 从服务器获取数据
     */
    private void getData() {

        // The loading layer covers the screen only before the first success. A refetch from
        // onResume keeps the current grid visible while the request runs.
        if (list.isEmpty()) {
            easyLayout_main.showLoadingView();
        }

        final ArrayMap<String, Object> params = new ArrayMap<String, Object>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getAmountListUrl, params);
    }


    /*********************
     * 记录上次展示激励广告的时间，距上次展示不足间隔时间则不再展示
     */
    private long getMoney_JLATimeSpace = 12 * 60 * 60 * 1000;// 激励广告间隔
    /**
     * Returns true when no time is stored yet or at least 12 hours (43,200,000 ms) have passed
     * since the stored time. In that case it also stores the current time, so a true result starts
     * a new window. Example: stored at 09:00, called at 22:00, 13 h have passed, so it returns
     * true and stores 22:00. A call at 23:00 then returns false.
     */
    private boolean showJLView() {

        SharedPreferences preferences = getSharedPreferences("commentAD", MODE_PRIVATE);
        long lastShowTime = preferences.getLong("GetMoney_JLAward", 0);
        long currentTime = System.currentTimeMillis();
        /** 距上次展示未超过间隔时间，则不显示 **/
        if (lastShowTime != 0 && currentTime - lastShowTime < getMoney_JLATimeSpace) {

            return false;
        } else {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("GetMoney_JLAward", System.currentTimeMillis());
            editor.commit();
        }

        return true;
    }
    /***
     * <h3>Description</h3><h4>Function</h4>
     * 显示去赚钱对话框
     */
    private void showGoTaskDialog() {

        final Public_Hint_ConfirmCancelDialog hintDialog = new Public_Hint_ConfirmCancelDialog(this);
        hintDialog.setTitle("温馨提示");
        hintDialog.setContentMessage("你的余额不足!");
        hintDialog.setRightBtnTextColor(R.color.red_ff2357);
        hintDialog.setRightBtnText("去赚钱");
        // Dismisses the dialog and then opens RequestFriendActivity. There is no left-button
        // handler here, so the dialog's own default applies to it.
        hintDialog.setRightBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hintDialog.dismiss();

                Intent intent = new Intent();
                intent.setClass(MeGetMoneyActivity.this, RequestFriendActivity.class);
                startActivity(intent);
            }
        });
        hintDialog.show();
    }

    //提现按钮
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.btn_record:

                intent = new Intent();
                intent.setClass(MeGetMoneyActivity.this, MeWallet_MeGetMoneyRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_submit:
                // The checks run in this order: binding, chosen amount, ad interval, balance. So
                // the ad can appear even when the balance would later fail the check.
                if(!isBindWX){
                    OwerToastShow.show("请先绑定微信账号");
                    return;
                }
                if(txMoney==0){
                    OwerToastShow.show("请先选择提现额度");
                    return;
                }
                // 激励广告
                if (showJLView()) {
                    // Opening the ad page ends this tap without submitting. The user must tap
                    // submit again, and within the next 12 hours showJLView returns false, so that
                    // tap goes on to the balance check.
                    BasicUtil.startShowADJLAudioTaskPage(MeGetMoneyActivity.this, "41");
                    return;
                }
                // 余额不足页面
                if (txMoney > amount) {
                    // Compares an int with a double. Example: txMoney 10 and amount 9.5 gives 10 >
                    // 9.5, so the dialog is shown and nothing is sent.
                    showGoTaskDialog();
                    return;
                }else {
                    subimtTiXian();
                }
                break;
            case R.id.btn_goWX:
                bindWechatAction();
                break;
        }

    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 提交提现
     */
    private void subimtTiXian(){
        // The wait dialog is created on first use and shared with bindWechat. Both result
        // callbacks dismiss it.
        if (waitDialog == null) {
            waitDialog = new ActionWaitDialog(this, false);
        }
        waitDialog.setDiaLogMessage("请稍后...");
        waitDialog.show();
        final ArrayMap<String, Object> params = new ArrayMap<String, Object>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("extract_type", 1);//1是微信 2是支付宝
        params.put("amounts", txMoney);
        requestUtil.submitHttpRequest_PostRequest(applyWithdrawalUrl, params);
    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 微信网络申请加载
     */
    private String nickname, headimgurl, openid, sex, province, city;
    /**
     * A no-argument Handler is tied to the looper of the thread that builds the activity, so
     * bindWechat runs on that thread. Only what == 0 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                bindWechat();
            }
        }
    };

    /**
     * Both branches register this activity as the listener and call showUser. When the stored
     * authorization is valid, the stored WeChat user id is passed; otherwise null is passed. The
     * result arrives in onComplete, onError or onCancel.
     */
    private void bindWechatAction(){
        Platform wx = ShareSDK.getPlatform(Wechat.NAME);
        if (wx.isAuthValid()) {
            String userId = wx.getDb().getUserId();
            wx.setPlatformActionListener(this);
            wx.SSOSetting(false); //设置false表示使用SSO授权方式
            wx.showUser(userId);
        }else {
            wx.setPlatformActionListener(this);// 设置授权事件回调
            wx.SSOSetting(false); //设置false表示使用SSO授权方式
            wx.showUser(null);
        }
    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 绑定微信
     */
    private void bindWechat() {

        // Sends the profile fields that onComplete filled in, so it must run only after onComplete
        // has set them. handler's message 0 is the only caller.
        if (waitDialog == null) {
            waitDialog = new ActionWaitDialog(this, false);
        }
        waitDialog.setDiaLogMessage("请稍后...");
        waitDialog.show();
        final ArrayMap<String, Object> params = new ArrayMap<String, Object>(9);
        params.put("openid", openid);
        params.put("device", 2);
        params.put("nickname", nickname);
        params.put("headimgurl", headimgurl);
        params.put("sex", sex);
        params.put("province", province);
        params.put("city", city);
        params.put("token", AppApplication.consumer.getToken());
        requestUtil.submitHttpRequest_PostRequest(bindWechatUrl, params);
    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 选着金额
     */
    @Override
    public void onAdapterItemOnClick(int Action, int position) {

        switch (Action) {
            case 0: {
                // Action 0 is an item tap. The amount comes from the item at that position in
                // list, and the label shows it, e.g. 20 gives "提现：￥20元".
                txMoney = list.get(position).getAmount();
                TextView tv_txMoney = (TextView) findViewById(R.id.tv_txMoney);
                tv_txMoney.setText("提现：￥" + txMoney + "元");
                break;
            }
            case 1:
                break;
        }
    }


    /***
     * <h3>Description</h3><h4>Function</h4>
     * 获取数据成功
     */
    @Override
    public void requestSucceedResult(String Type, String ReqURL, String Result) {

        // Runs for every reply, including the amount list, which never shows the dialog.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }

        if (JsonUtil.getRequestCode(this, Result) == 200) {
            if (ReqURL.contains(getAmountListUrl)) {

                ArrayList<MeGetMoneyItem> ll = getMeGetMoneyItemListFromJson(Result);
                // Null means the JSON could not be parsed. If a grid is already shown it is kept;
                // only an empty screen switches to the data-error view.
                if (ll == null) {
                    if (list.isEmpty()) {
                        easyLayout_main.showGetDataErrorView();
                    }
                } else if (ll.isEmpty()) {

                    easyLayout_main.showNoDataView();
                } else {

                    easyLayout_main.showNormalView();
                    // The old options are dropped only once a non-empty replacement has been
                    // parsed.
                    list.clear();
                    list.addAll(ll);
                    adapter.notifyDataSetChanged();
                }

            } else if (ReqURL.contains(applyWithdrawalUrl)) {
                // On a successful withdrawal, the result screen gets the method label and the
                // submitted amount. finish() removes this screen, so going back does not return
                // here.
                Intent intent = new Intent();
                intent.setClass(MeGetMoneyActivity.this, MeGetMoney_IntoAccountActivity.class);
                intent.putExtra("payType", "微信");
                intent.putExtra("tixianMoney", txMoney);
                startActivity(intent);
                finish();
            }else if (ReqURL.contains(bindWechatUrl)) {
                OwerToastShow.show("微信绑定成功");
                // The new openid is written to the in-memory consumer and saved through
                // ConsumerDao. The layout then switches to the bound view with the avatar and
                // nickname that came from WeChat.
                AppApplication.consumer.setOpenid(openid);
                ConsumerDao consumerDao = new ConsumerDao(this);
                consumerDao.insertAndUpdateConsumerMessage(AppApplication.consumer);
                isBindWX=true;
                findViewById(R.id.layout_unBingWX).setVisibility(View.GONE);
                findViewById(R.id.layout_BingWX).setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(headimgurl)){
                    SimpleDraweeView sd_wxImg=(SimpleDraweeView)findViewById(R.id.user_headImg);
                    sd_wxImg.setImageURI(Uri.parse(headimgurl));
                }
                ((TextView)findViewById(R.id.tv_name)).setText(nickname);
            }else if (ReqURL.contains(applyWithdrawalUrl)) {
                Intent intent = new Intent();
                intent.setClass(MeGetMoneyActivity.this, MeGetMoney_IntoAccountActivity.class);
                intent.putExtra("payType", "微信");
                intent.putExtra("tixianMoney", txMoney);
                startActivity(intent);
            }


        } else {

            OwerToastShow.show(JsonUtil.getRequestMessageHint(Result));
            // A non-200 reply always shows the server's hint. The error layer is used only for an
            // amount-list failure while the grid is still empty.
            if (ReqURL.contains(getAmountListUrl) && list.isEmpty()) {

                easyLayout_main.showGetDataErrorView();
            }
        }
    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 获取信息失败
     */
    @Override
    public void requestFailureMessage(String Type, String ReqURL, RequestFailureCode code) {

        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(code);

        // Failures of the withdrawal or bind requests only show the hint and close the wait
        // dialog. An amount-list failure replaces the screen only when nothing is shown yet, and a
        // connection failure gets its own view.
        if (ReqURL.contains(getAmountListUrl) && list.isEmpty()) {

            switch (code) {

                case NETWORK_CONNECT_FAILURE:

                    easyLayout_main.showNetWorkErrorView();
                    break;
                default:

                    easyLayout_main.showGetDataErrorView();
            }
        }
    }

    /***
     * <h3>Description</h3><h4>Function</h4>
     * 获取数据
     *
     * @param Json
     * @return
     */
    private ArrayList<MeGetMoneyItem> getMeGetMoneyItemListFromJson(String Json) {

        ArrayList<MeGetMoneyItem> data = null;
        try {

            // A parse error, a missing "data" included, returns null, which the caller shows as the
            // data-error view.
            data = new ArrayList<>();
            JSONObject json = new JSONObject(Json);
            JSONObject jsonObject = json.getJSONObject("data");
            // The balance and its label are updated before the list is parsed. A later failure in
            // the list still leaves the new balance shown, even though the method returns null.
            amount = jsonObject.getDouble("total_capital");
            ((TextView)findViewById(R.id.tv_money)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr(amount+""));

            try {
                // The inner try keeps a missing or malformed "weixin" object from discarding the
                // amount list. In that case isBindWX and the layouts stay as they were.
                JSONObject weixinObject = jsonObject.getJSONObject("weixin");
                String wechatAvatar= weixinObject.getString("wechat_avatar");
                String wechatName= weixinObject.getString("wechat_name");
                // The account counts as bound only when both the avatar and the name are
                // non-empty.
                if(weixinObject==null || TextUtils.isEmpty(wechatAvatar)|| TextUtils.isEmpty(wechatName)){
                    isBindWX=false;
                }else {
                    isBindWX=true;
                    findViewById(R.id.layout_unBingWX).setVisibility(View.GONE);
                    findViewById(R.id.layout_BingWX).setVisibility(View.VISIBLE);

                    if(!TextUtils.isEmpty(wechatAvatar)){
                        SimpleDraweeView sd_wxImg=(SimpleDraweeView)findViewById(R.id.user_headImg);
                        sd_wxImg.setImageURI(Uri.parse(wechatAvatar));
                    }
                    ((TextView)findViewById(R.id.tv_name)).setText(wechatName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Every element must have integer amount, is_show and status fields. Any failure jumps
            // to the outer catch and discards the whole list.
            JSONArray array = jsonObject.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                MeGetMoneyItem info = new MeGetMoneyItem();
                info.setAmount(object.getInt("amount"));
                info.setIs_show(object.getInt("is_show"));
                info.setStatus(object.getInt("status"));
                data.add(info);
            }
        } catch (Exception e) {

            e.printStackTrace();
            data = null;
        }

        return data;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again each time the screen returns to the front, for example after the ad page
        // or the record page, so the balance and binding state are re-read.
        getData();
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        LogTools.println("test", "hashMap=" + hashMap);

        // With a null map nothing is stored and no bind request is sent.
        if (hashMap != null) {
            nickname = hashMap.get("nickname").toString();
            headimgurl = hashMap.get("headimgurl").toString();
            openid = hashMap.get("openid").toString();
            sex = hashMap.get("sex").toString();
            province = hashMap.get("province").toString();
            city = hashMap.get("city").toString();
            //切回主线程绑定微信
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // Authorization errors are only logged. The user sees no message and no request is made.
        LogTools.println("test", "throwable=" + throwable);
    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
