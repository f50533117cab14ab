/*
 * Wallet screen that shows the user's total income, principal balance, bean count and the money
 * the beans would fetch, lets the user exchange beans, and switches between two record fragments.
 * onCreateInitView wires up the views, recovers fragments left by the system under the tags "coin"
 * and "money", selects the money tab and starts the wallet load. Both request replies come back
 * through requestSucceedResult and requestFailureMessage, which tell them apart by the path in the
 * request URL. The parsed wallet numbers are kept in fields: the wallet load sets all four, the
 * exchange reply sets all but exchange_rate, and the exchange button and both redraws read them.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicFragmentActivity;
import com.alvavia.cointrade.activity.me.fragment.MeWallet_CoinExchangeRecordFragment;
import com.alvavia.cointrade.adapter.me.MeWallet_MoneyExchangeRecordFragment;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.MePage_ChangeMoneyNumHintDialog;
import com.alvavia.cointrade.customview.dialog.MeWallet_ExchangeRuleDialog;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.DateAndTimeUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import org.json.JSONObject;

/**
 * 我的赚钱
 */
public class MeWalletActivity extends BasicFragmentActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface
{
    /**
     * Its error views retry by calling getData again.
     */
    private EasyLayerFrameLayout easyLayout_main;
    private Button btn_money;
    private Button btn_coin;

    private MeWallet_MoneyExchangeRecordFragment moneyExchangeRecordFragment;
    private MeWallet_CoinExchangeRecordFragment coinExchangeRecordFragment;

    /**
     * Tab codes are shared by setTabSelection and setSelection to pick both the fragment and the
     * button to style.
     */
    private final int show_coinExchangeRecordFragment = 10001;
    private final int show_moneyExchangeRecordFragment = 10002;

    /**
     * -100 matches neither tab, so the first setTabSelection call always runs and its
     * setSelection(-100, false) changes no button.
     */
    private int index = -100;
    private Intent intent;

    private FragmentManager fragmentManager;

    private String getMeWalletMessageUrl = "/Dapi/UserWallet/my_wallet";
    private String getExchangeUrl = "/Dapi/UserWallet/exchange";
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    /**
     * These numbers stay 0 until a wallet reply is parsed, and each is overwritten only when its
     * key reads without error.
     */
    private double tota_lincome_amount;//累计收益
    private double balance_capital;//本金余额
    private int money;//当前金豆数量
    /**
     * At 0, before any successful load, money * exchange_rate is 0, so the exchange button opens
     * the task dialog instead of sending a request.
     */
    private double exchange_rate;//兑换比例

    private ActionWaitDialog waitDialog;

    @Override
    public void onCreateInitView(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_mewallet);

        intent = getIntent();
        init();

        // One manager is kept for finding restored fragments and for every later tab transaction.
        fragmentManager = this.getSupportFragmentManagerFromPater();
        //取回系统恢复的片段
        coinExchangeRecordFragment = (MeWallet_CoinExchangeRecordFragment) fragmentManager.findFragmentByTag("coin");
        // After the activity is recreated these lookups return the old fragments, and
        // setTabSelection then shows them instead of adding second copies; on a fresh start both
        // are null.
        moneyExchangeRecordFragment = (MeWallet_MoneyExchangeRecordFragment) fragmentManager.findFragmentByTag("money");
        // The money records tab is the default.
        setTabSelection(show_moneyExchangeRecordFragment);

        getData();
    }

    private void init()
    {
        this.findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        btn_money = (Button) this.findViewById(R.id.btn_money);
        btn_money.setOnClickListener(this);
        btn_coin = (Button) this.findViewById(R.id.btn_coin);
        btn_coin.setOnClickListener(this);

        this.findViewById(R.id.btn_rule).setOnClickListener(this);
        this.findViewById(R.id.layout_changeCoin).setOnClickListener(this);

        easyLayout_main = (EasyLayerFrameLayout) this.findViewById(R.id.easyLayout_main);
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getData();

            }
        });

        easyLayout_main.setGetDataErrorView(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getData();

            }
        });
    }

    private void getData()
    {
        // Unlike the comment list, the loading view appears on every wallet load, including
        // retries.
        this.easyLayout_main.showLoadingView();
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getMeWalletMessageUrl, params);
    }

    /**
     * 兑换按钮
     */
    private void getExchangeData()
    {
        if(waitDialog==null)
        {
            waitDialog = new ActionWaitDialog(this, false);
        }

        // The message is set each time, even when the dialog already exists.
        waitDialog.setDiaLogMessage("请稍后...");
        waitDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<>(2);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getExchangeUrl, params);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_coin:
                setTabSelection(show_coinExchangeRecordFragment);
                break;
            case R.id.btn_money:
                setTabSelection(show_moneyExchangeRecordFragment);
                break;
            //规则
            case R.id.btn_rule:
                new MeWallet_ExchangeRuleDialog(this).show();
                break;
            case R.id.btn_topTitleBack:
                this.finish();
                break;
            //兑换金币
            case R.id.layout_changeCoin:
                // The exchange value must reach 0.01 first. For example, 50 beans at a rate of
                // 0.0001 give 0.005, which opens the task dialog, while 200 beans give 0.02 and
                // send the exchange request.
                if(money * exchange_rate<0.01)
                {
                    showGoTaskDialog();
                }else
                {
                    getExchangeData();
                }
                break;
        }
    }

    /**
     * 提现按钮进行切换
     * @param index
     */
    private void setTabSelection(int index)
    {
        // Picking the tab that is already shown does nothing, so no extra transaction is
        // committed.
        if (index == this.index)
        {
            return;
        }
        // The old tab's button is reset before the new one is styled, and index is updated only
        // after both.
        setSelection(this.index, false);
        setSelection(index, true);

        this.index = index;

        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // 每次选中之前先清楚掉上次的选中状态
        hideFragments(transaction);
        switch (this.index)
        {

            case show_coinExchangeRecordFragment:
                // A fragment is created and added with its tag only the first time its tab is
                // chosen; the tag lets findFragmentByTag recover it after recreation.
                if (coinExchangeRecordFragment == null)
                {
                    coinExchangeRecordFragment = new MeWallet_CoinExchangeRecordFragment();
                    transaction.add(R.id.recordContent, coinExchangeRecordFragment, "coin");
                } else
                {
                    transaction.show(coinExchangeRecordFragment);
                }
                transaction.commit();
                break;
            case show_moneyExchangeRecordFragment:
                if (moneyExchangeRecordFragment == null)
                {
                    moneyExchangeRecordFragment = new MeWallet_MoneyExchangeRecordFragment();
                    transaction.add(R.id.recordContent, moneyExchangeRecordFragment, "money");
                } else
                {
                    transaction.show(moneyExchangeRecordFragment);
                }
                transaction.commit();
                break;

        }

    }

    /**
     * 设置不同状态下的界面
     *
     * @param index    ：切换按键ID
     * @param selected ：切换按键状态
     */
    private void setSelection(int index, boolean selected)
    {
        Resources resources = getResources();
        switch (index)
        {
            case show_coinExchangeRecordFragment:
                if (selected)
                {
                    // A selected button gets dark text on white; an unselected one gets white text
                    // on dark grey.
                    btn_coin.setTextColor(resources.getColor(R.color.black_0e1317));
                    btn_coin.setBackgroundResource(R.color.white_ffffff);
                } else
                {
                    btn_coin.setTextColor(resources.getColor(R.color.white_ffffff));
                    btn_coin.setBackgroundResource(R.color.black_393939);
                }
                break;
            case show_moneyExchangeRecordFragment:
                if (selected)
                {
                    btn_money.setTextColor(resources.getColor(R.color.black_0e1317));
                    btn_money.setBackgroundResource(R.color.white_ffffff);
                } else
                {
                    btn_money.setTextColor(resources.getColor(R.color.white_ffffff));
                    btn_money.setBackgroundResource(R.color.black_393939);
                }
                break;
        }
    }

    /**
     * 将所有的 Fragment都置为隐藏状态。
     *
     * @param transaction 用于对 Fragment 执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction)
    {
        // A fragment is null until its tab has been opened or it has been restored, so only
        // existing ones are hidden.
        if (moneyExchangeRecordFragment != null)
            transaction.hide(moneyExchangeRecordFragment);
        if (coinExchangeRecordFragment != null)
            transaction.hide(coinExchangeRecordFragment);

    }


    @Override
    public void requestSucceedResult(String requestCode, String requestUrl, String message)
    {
        // Dismissed on every reply, the wallet load included, because the same callback serves
        // both requests.
        if(this.waitDialog!=null) this.waitDialog.dismiss();
        int code = JsonUtil.getRequestCode(this, message);
        if(code != 200)
        {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(message));
            // Only a failed wallet load swaps the layer to the error view; a failed exchange keeps
            // the screen and only shows the toast.
            if (requestUrl.contains(getMeWalletMessageUrl)) this.easyLayout_main.showGetDataErrorView();
        }else
        {
            if(requestUrl.contains(getMeWalletMessageUrl))
            {
                // If parsing fails part way, the fields keep their previous values. On a first
                // load exchange_rate then stays 0, and only a rate above 0 shows the normal view
                // and fills in the text fields; otherwise the error view is shown.
                this.getMessageFromJson(message);
                //兑换比例为零的不处理
                if (exchange_rate > 0) {
                    this.easyLayout_main.showNormalView();
                    //累计收益
                    ((TextView) this.findViewById(R.id.tv_money)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr("" + tota_lincome_amount));
                    //未领取金额
                    ((TextView) this.findViewById(R.id.tv_nowMoney)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr("" + balance_capital));
                    //当前金豆数量
                    ((TextView) this.findViewById(R.id.tv_nowCoinNum)).setText("" + money);
                    //可领取金额
                    ((TextView) this.findViewById(R.id.tv_changeMoneyNum)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr("" + (money * exchange_rate)) + "元");
                } else
                {
                    // A reply with a rate of 0 or below is shown as a failed load, with the retry
                    // view.
                    this.easyLayout_main.showGetDataErrorView();
                }
            }else if (requestUrl.contains(getExchangeUrl))
            {
                //获取显示的兑换金额
                double lastMoney = this.getMessageFromExchangeJson(message);
                //显示兑换金额框
                if (lastMoney > 0)
                {
                    // The dialog appears only when the exchanged amount from the exchange reply is
                    // above zero. The amounts shown below reuse exchange_rate from the last wallet
                    // load, because the exchange reply does not update it.
                    new MePage_ChangeMoneyNumHintDialog(this, DateAndTimeUtil.getTwoDecimalPlacesStr("" + lastMoney)).show();
                }
                //累计收益
                ((TextView) this.findViewById(R.id.tv_money)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr("" + tota_lincome_amount));
                //未领取金额
                ((TextView) this.findViewById(R.id.tv_nowMoney)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr("" + balance_capital));
                //当前金豆数量
                ((TextView) this.findViewById(R.id.tv_nowCoinNum)).setText("" + money);
                //可领取金额
                ((TextView) this.findViewById(R.id.tv_changeMoneyNum)).setText(DateAndTimeUtil.getTwoDecimalPlacesStr("" + (money*exchange_rate)) + "元");
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode)
    {
        if(this.waitDialog!=null) this.waitDialog.dismiss();
        BasicUtil.showRequestErrorHintMessage(failureCode);
        // Only the wallet load changes the layer: a connection failure gets the network error view
        // and any other code gets the general error view, both of which retry getData.
        if (requestUrl.contains(getMeWalletMessageUrl))
        {
            switch (failureCode)
            {
                case NETWORK_CONNECT_FAILURE:
                    this.easyLayout_main.showNetWorkErrorView();
                    break;
                default:
                    this.easyLayout_main.showGetDataErrorView();
                    break;
            }
        }
    }

    /**
     * 到去赚金币界面
     */
    private void showGoTaskDialog()
    {
        // Declared final so the button listener can dismiss it.
        final Public_Hint_ConfirmCancelDialog hintDialog = new Public_Hint_ConfirmCancelDialog(this);
        hintDialog.setTitle("温馨提示");
        hintDialog.setContentMessage("你的金币太少啦,快去做任务赚更多的金币吧!");
        hintDialog.setRightBtnTextColor(R.color.black_0e1317);
        hintDialog.setRightBtnText("去赚金币");
        // Only the right button gets a listener here; it closes the dialog and opens
        // RequestFriendActivity.
        hintDialog.setRightBtnOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                hintDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(MeWalletActivity.this, RequestFriendActivity.class);
                startActivity(intent);
            }
        });
        hintDialog.show();
    }

    /**
     * 兑换数据获取（返回显示的兑换金额）
     * @param message
     * @return
     */
    private double getMessageFromExchangeJson(String message)
    {
        // Returns 0 when the reply cannot be parsed, so the caller shows no amount dialog; keys
        // read before the failing one have already changed the fields.
        double ans = 0;
        try
        {
            JSONObject obj = new JSONObject(message);
            JSONObject data = obj.getJSONObject("data");

            // These fields are written here so the caller's redraw shows the post-exchange totals.
            tota_lincome_amount = data.getDouble("tota_lincome_amount");
            balance_capital = data.getDouble("balance_capital");
            // This is the bean count after the exchange.
            money = data.getInt("money");
            // change_value is read last, so a missing earlier key leaves the result at 0.
            ans = data.getDouble("change_value");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ans;

    }

    /**
     * Fills the four fields from the reply's data object and shows nothing itself; the caller
     * decides which view to show.
     */
    private void getMessageFromJson(String message)
    {
        try
        {
            JSONObject obj = new JSONObject(message);
            JSONObject data = obj.getJSONObject("data");

            tota_lincome_amount = data.getDouble("tota_lincome_amount");
            balance_capital = data.getDouble("balance_capital");
            money = data.getInt("money");
            // The rate is read last, so a missing or wrongly typed earlier key skips it and keeps
            // the old rate.
            exchange_rate = data.getDouble("exchange_rate");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
