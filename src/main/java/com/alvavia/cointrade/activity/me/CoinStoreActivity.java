/*
 * Lists coin-store products in a grid and opens the exchange screen for an item the user can
 * afford. onCreateView binds the views, attaches the adapter to the list field and calls getData.
 * getData shows a loading layer and posts one request for all products. requestSucceedResult
 * parses the reply with getStoreProductListFromJson and switches EasyLayerFrameLayout between its
 * normal, empty and error layers. The error layers retry by calling getData. The coin label is
 * read from AppApplication.consumer at start and again in onResume.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.me.CoinStore_ProductListAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.StoreProduct;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 金币商城界面
 */
public class CoinStoreActivity extends BasicActivity implements View.OnClickListener, AdapterItemOnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * 获取商店物品列表地址
     */
    private String getProductUrl = "/Dapi/Shop/index";

    private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);

    /**
     * Backing data for the adapter. It is only cleared and refilled in place, never reassigned, so
     * the adapter always holds the same instance.
     */
    private ArrayList<StoreProduct> list = new ArrayList<>();
    private CoinStore_ProductListAdapter adapter;

    private GridView gv_item;

    private EasyLayerFrameLayout easyLayout_main;

    private Intent intent;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_coinstore);
        init();
        // The adapter is built after init, because gv_item must already be bound. It is built
        // before the first getData so that results have somewhere to go.
        adapter = new CoinStore_ProductListAdapter(list, this, this);
        gv_item.setAdapter(adapter);
        getData();
    }

    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_coin)).setText(AppApplication.consumer.getCoinNum() + "");
        findViewById(R.id.layout_changeCoin).setOnClickListener(this);
        gv_item = (GridView) findViewById(R.id.gv_item);
        easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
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

    private void getData() {
        easyLayout_main.showLoadingView();
        // Everything is asked for in one call: page 1 with a pagesize of 1000. Items past the
        // first 1000 are not fetched, and this screen does no further paging.
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("page", 1);
        params.put("pagesize", 1000);
        httpRequestUtil.submitHttpRequest_PostRequest(getProductUrl, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
            // finish does not end this method, so the assignment below still runs and stores 1004
            // in MainActivity.HOPE_SHOW_INDEX while this screen closes.
            case R.id.layout_changeCoin:
                finish();
                MainActivity.HOPE_SHOW_INDEX = 1004;
                break;
        }
    }

    @Override
    public void onAdapterItemOnClick(int tag, int position) {
        // Only tag 0 is handled. The check uses the consumer's cached coin count. For example,
        // with 50 coins and a price of 80, a toast is shown and the exchange screen is not opened.
        if (tag == 0) {
            if (AppApplication.consumer.getCoinNum() < list.get(position).getPrice()) {
                OwerToastShow.show("金币数量不足");
                return;
            }
            intent = new Intent(this, CoinExchangeActivity.class);
            // The product travels as a Serializable extra under the key that CoinExchangeActivity
            // reads back.
            intent.putExtra("storeProduct", list.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void requestSucceedResult(String requestTag, String requestUrl, String resultJsonObject) {
        // Any non-200 code shows the server hint and the data error layer. That layer's retry
        // calls getData.
        if (JsonUtil.getRequestCode(this, resultJsonObject) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(resultJsonObject));
            easyLayout_main.showGetDataErrorView();
            return;
        }

        if (requestUrl.contains(getProductUrl)) {
            ArrayList<StoreProduct> resultList = getStoreProductListFromJson(resultJsonObject);
            // An empty or unparsable reply shows the no-data layer and leaves the previous list
            // and adapter untouched.
            if (resultList == null || resultList.isEmpty()) {
                easyLayout_main.showNoDataView();
            } else {
                easyLayout_main.showNormalView();
                list.clear();
                list.addAll(resultList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode code) {
        BasicUtil.showRequestErrorHintMessage(code);
        // A connection failure gets the network error layer, and every other failure code gets the
        // data error layer. Both layers retry through getData.
        switch (code) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout_main.showNetWorkErrorView();
                break;
            default:
                easyLayout_main.showGetDataErrorView();
                break;
        }
    }

    /**
     * Never returns null, because the list is created before any parsing. On a JSON error it
     * returns the products read so far, possibly none; a missing field stops the loop at that
     * item. This local list hides the field of the same name.
     */
    private ArrayList<StoreProduct> getStoreProductListFromJson(String jsonString) {
        ArrayList<StoreProduct> list = null;
        try {
            list = new ArrayList<>();
            JSONObject obj = new JSONObject(jsonString);
            JSONObject dataObj = obj.getJSONObject("data");
            JSONArray dataArray = dataObj.getJSONArray("list");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject objList = dataArray.getJSONObject(i);
                StoreProduct storeProduct = new StoreProduct();
                storeProduct.setId(objList.getString("id"));
                storeProduct.setTitle(objList.getString("title"));
                storeProduct.setDescription(objList.getString("description"));
                storeProduct.setPrice(objList.getInt("price"));
                storeProduct.setCate_id(objList.getString("cate_id"));
                storeProduct.setImage(objList.getString("image"));
                list.add(storeProduct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onResume() {
        // Refreshes the coin label, because CoinExchangeActivity changes the consumer's coin count
        // and then finishes, which returns the user here.
        super.onResume();
        ((TextView) findViewById(R.id.tv_coin)).setText(AppApplication.consumer.getCoinNum() + "");
    }
}
