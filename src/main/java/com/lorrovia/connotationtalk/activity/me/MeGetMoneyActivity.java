/*
 * Lets the user choose a withdrawal amount from a grid supplied by the server and submit a
 * withdrawal request. requestAmountList posts to the list API; onResponse passes the body to
 * parseAmountList, which also stores the balance and fills the balance and holiday-hint views, and
 * then replaces the items list shared with AmountAdapter. Tapping an item compares its amount with
 * the balance; if the balance is enough, AmountConfirmDialog opens, its onWithdraw callback posts
 * the withdrawal, and on success the result screen opens with the amount. EasyLayerFrameLayout
 * switches between the loading, content, no-data, network-error and data-error layers, and both
 * error layers retry the list request.
 */
package com.lorrovia.connotationtalk.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.lorrovia.connotationtalk.activity.BaseActivity;
import com.lorrovia.connotationtalk.application.AppApplication;
import com.lorrovia.connotationtalk.adapter.ItemActionListener;
import com.lorrovia.connotationtalk.adapter.wallet.AmountAdapter;
import com.lorrovia.connotationtalk.bean.AmountItem;
import com.lorrovia.connotationtalk.customview.EasyLayerFrameLayout;
import com.lorrovia.connotationtalk.customview.dialog.AmountConfirmDialog;
import com.lorrovia.connotationtalk.customview.dialog.ConfirmDialog;
import com.lorrovia.connotationtalk.customview.dialog.LoadingDialog;
import com.lorrovia.connotationtalk.net.ApiClient;
import com.lorrovia.connotationtalk.net.ErrorType;
import com.lorrovia.connotationtalk.net.RequestCallback;
import com.lorrovia.connotationtalk.util.ErrorHandler;
import com.lorrovia.connotationtalk.util.MoneyFormatUtil;
import com.lorrovia.connotationtalk.util.ResponseUtils;
import com.lorrovia.connotationtalk.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现页.
 */
public class MeGetMoneyActivity extends BaseActivity implements View.OnClickListener, ItemActionListener, AmountConfirmDialog.ConfirmListener, RequestCallback {
    private LoadingDialog loadingDialog;
    private EasyLayerFrameLayout easyLayout;
    /**
     * Holds the launching intent at first and is overwritten whenever onClick opens another
     * screen.
     */
    private Intent intent;

    /**
     * Set only by parseAmountList, so it is 0 until the list has loaded and any paid amount then
     * counts as too large.
     */
    private double balance;
    private GridView gridView;
    private AmountAdapter adapter;

    private String amountListApi = "/Dapi/UserWallet/get_amount_list";
    private String applyWithdrawalApi = "/Dapi/UserWallet/apply_withdrawal";
    /**
     * Remembered between onWithdraw and the response, because the response callback only receives
     * the url and body.
     */
    private int withdrawAmount;
    private ApiClient presenter = new ApiClient(this);

    /**
     * The same list object is handed to AmountAdapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<AmountItem> items = new ArrayList<>();

    @Override
    public void initContent(Bundle bundle) {
        setContentView(R.layout.activity_megetmoney);
        // Registers this screen; onDestroy asks the application to remove it again by its local
        // class name.
        AppApplication.activityStack.add(this);
        intent = getIntent();
        initViews();

        // Built after initViews because gridView comes from the inflated layout.
        adapter = new AmountAdapter(items, this, this);
        gridView.setAdapter(adapter);

        //加载提现金额列表
        requestAmountList();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        findViewById(R.id.btn_topTitleRightAction).setOnClickListener(this);
        findViewById(R.id.btn_goRequestFriend).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gv_item);
        easyLayout = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        easyLayout.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAmountList();
            }
        });

        easyLayout.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAmountList();
            }
        });
    }

    /**
     * 请求提现金额列表
     */
    private void requestAmountList() {
        // The loading layer stays until onResponse or onRequestError chooses the next layer.
        easyLayout.showLoading();
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.userInfo.getToken());
        params.put("device", 2);
        presenter.post(amountListApi, params);
    }

    @Override
    public void onWithdraw(String account, String name, int amount) {
        // Created lazily on the first withdrawal, so list responses that arrive before then find
        // it null and skip the dismiss.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, false);
        }
        loadingDialog.setMessage("请稍后...");
        loadingDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.userInfo.getToken());
        // Kept in the field so onResponse can pass the same amount to the result screen.
        withdrawAmount = amount;
        params.put("device", 2);
        params.put("extract_type", 2);
        params.put("names", name);
        params.put("receiving_account", account);
        params.put("amounts", amount);
        presenter.post(applyWithdrawalApi, params);
    }

    /**
     * 余额不足提示
     */
    private void showBalanceNotEnoughDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle("温馨提示");
        dialog.setContent("你的余额不足!");
        dialog.setContentColor(R.color.black_9c4f17);
        dialog.setCancelText("去赚钱");
        // The button labelled "去赚钱" closes the dialog and opens the friend-invite screen.
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(MeGetMoneyActivity.this, MePage_RequestFriendActivity.class);
                startActivity(intent);
            }
        });
        dialog.show();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.btn_topTitleRightAction:
                //进入提现记录
                intent = new Intent();
                intent.setClass(this, MeWallet_MeGetMoneyRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_goRequestFriend:
                //进入助力好友界面
                intent = new Intent();
                intent.setClass(this, MePage_RequestFriendActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(int type, int position) {
        switch (type) {
            case 0:
                //普通的提现金额项目
                //先判断余额是否足够
                if (balance < items.get(position).getAmount()) {
                    showBalanceNotEnoughDialog();
                } else {
                    // The dialog is given the chosen amount and calls back into onWithdraw through
                    // ConfirmListener with the account, name and amount.
                    AmountConfirmDialog confirmDialog = new AmountConfirmDialog(this, items.get(position).getAmount());
                    confirmDialog.setConfirmListener(this);
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据响应
     *
     * @param tag          请求标志
     * @param url          请求地址
     * @param responseBody 响应数据
     */
    @Override
    public void onResponse(String tag, String url, String responseBody) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A non-200 code on the list request shows the data-error layer.
        if (ResponseUtils.checkCode(this, responseBody) != 200) {
            ToastUtils.show(ResponseUtils.getMessage(responseBody));
            // A failed withdrawal only shows the toast; the layers change only for the list
            // request.
            if (url.contains(amountListApi)) {
                easyLayout.showGetDataError();
            }
        } else {
            if (url.contains(amountListApi)) {
                //请求金额列表数据成功
                ArrayList<AmountItem> list = parseAmountList(responseBody);
                //请求数据为空
                if (list == null) {
                    easyLayout.showGetDataError();
                } else if (list.isEmpty()) {
                    easyLayout.showNoData();
                } else {
                    easyLayout.showContent();
                    items.clear();
                    items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            } else if (url.contains(applyWithdrawalApi)) {
                //进入提现到账界面
                Intent intent = new Intent();
                intent.setClass(this, MeGetMoney_IntoAccountActivity.class);
                intent.putExtra("payType","支付宝");
                // Sent as an int under "tixianMoney", which MeGetMoney_IntoAccountActivity reads
                // with a default of 0.
                intent.putExtra("tixianMoney", withdrawAmount);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRequestError(String tag, String url, ErrorType errorType) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        ErrorHandler.handleError(errorType);
        // Errors from the withdrawal request stop after the shared error message; only the list
        // request changes layers.
        if (!url.contains(amountListApi)) {
            return;
        }
        // For the list request, a connection failure shows the network layer. Every other error type shows the
        // data-error layer.
        switch (errorType) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout.showNetworkError();
                break;
            default:
                easyLayout.showGetDataError();
                break;
        }
    }

    /**
     * 处理提现金额列表数据
     */
    private ArrayList<AmountItem> parseAmountList(String json) {
        // Any exception, such as a missing key or a wrong value type, turns the result into null,
        // and onResponse then shows the data-error layer; views set before the failing key keep
        // their new values, so a body without "list" still updates the balance text.
        ArrayList<AmountItem> list = null;
        try {
            list = new ArrayList<>();
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // The parsed balance is kept for the comparison in onItemClick as well as being shown
            // on screen.
            balance = data.getDouble("total_capital");
            ((TextView) findViewById(R.id.tv_money)).setText(MoneyFormatUtil.format("" + balance));
            // The hint is shown only when is_spring equals 1; any other integer hides it.
            if (data.getInt("is_spring") == 1) {
                findViewById(R.id.tv_newYearHint).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.tv_newYearHint).setVisibility(View.GONE);
            }
            JSONArray array = data.getJSONArray("list");
            AmountItem item;
            JSONObject obj;
            for (int i = 0; i < array.length(); i++) {
                obj = array.getJSONObject(i);
                item = new AmountItem();
                item.setAmount(obj.getInt("amount"));
                item.setShow(obj.getInt("is_show"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the application to finish activities matching this class's local name.
        AppApplication.finishActivitiesContaining(getLocalClassName());
    }
}
