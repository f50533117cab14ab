/*
 * Shows the user's reward summary and gold records fetched from a single POST endpoint. getData
 * shows the loading layer and posts the token with device 2. The response arrives in
 * requestSucceedResult or requestFailureMessage, which choose the normal, data-error or
 * network-error layer. Parsing fills two header text views and builds records from data.list,
 * which replace the contents of the list backing the adapter. The retry click on each error layer
 * calls getData again.
 */
package com.alvavia.cointrade.activity.details;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.me.LookAudioRewardHint_GoldIncomeAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.LookAudioRewardHint_GetGoldRecord;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.ScorllViewListView;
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
 * 看音频获奖提示
 */
public class LookAudioRewardHintActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * Shared with the adapter and changed in place with clear and addAll, so the adapter keeps the
     * same reference.
     */
    private ArrayList<LookAudioRewardHint_GetGoldRecord> list = new ArrayList<>();
    private ScorllViewListView lv_friend;
    private LookAudioRewardHint_GoldIncomeAdapter adapter;

    private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);
    /**
     * A relative path; success handling matches it against requestUrl with contains.
     */
    private String getDataUrl = "/Dapi/Task/seconds_60_list";
    private EasyLayerFrameLayout easyLayout_main;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lookaudiorewardhint);
        init();

        //适配器
        adapter = new LookAudioRewardHint_GoldIncomeAdapter(list, this);
        lv_friend.setAdapter(adapter);
        getData();      //获取数据
    }

    private void init() {
        //标题栏
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);

        //列表
        lv_friend = (ScorllViewListView) findViewById(R.id.lv_friend);
        lv_friend.setFocusable(false);

        easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        //添加点击重新获取数据事件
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
        easyLayout_main.showLoadingView();      //显示加载布局

        //发送数据
        ArrayMap<String, Object> arrayMap = new ArrayMap<>(5);
        arrayMap.put("token", AppApplication.consumer.getToken());
        arrayMap.put("device", 2);
        httpRequestUtil.submitHttpRequest_PostRequest(getDataUrl, arrayMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
                finish();
                break;
        }
    }

    @Override
    public void requestSucceedResult(String requestTag, String requestUrl, String jsonResult) {
        int responseCode = JsonUtil.getRequestCode(LookAudioRewardHintActivity.this, jsonResult);
        // Only code 200 counts as success; any other code shows the server's hint and the
        // data-error layer.
        if (responseCode == 200) {
            //请求成功
            if (requestUrl.contains(getDataUrl)) {
                ArrayList<LookAudioRewardHint_GetGoldRecord> listItem = getListFromJson(jsonResult);
                // If the parse yields no records, the normal layer is shown and the existing list
                // is left untouched, so earlier records stay visible.
                if (listItem != null && !listItem.isEmpty()) {
                    easyLayout_main.showNormalView();       //显示正常布局
                    list.clear();
                    list.addAll(listItem);
                    adapter.notifyDataSetChanged();
                } else {
                    easyLayout_main.showNormalView();       //显示正常布局
                }
            }
        } else {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(jsonResult));       //提示信息
            easyLayout_main.showGetDataErrorView();     //显示获取数据错误布局
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode failureCode) {
        //请求失败
        BasicUtil.showRequestErrorHintMessage(failureCode);     //显示提示信息
        //显示对应的视图
        switch (failureCode) {
            // A network connection failure shows the network-error layer; every other failure code
            // shows the data-error layer, and both offer a retry.
            case NETWORK_CONNECT_FAILURE:
                easyLayout_main.showNetWorkErrorView();
                break;
            default:
                easyLayout_main.showGetDataErrorView();
                break;
        }
    }

    /**
     * 数据解析
     */
    private ArrayList<LookAudioRewardHint_GetGoldRecord> getListFromJson(String jsonResult) {
        // The list is created as the first step in the try, so a parse error partway through
        // returns only the records parsed so far.
        ArrayList<LookAudioRewardHint_GetGoldRecord> listItem = null;
        try {
            listItem = new ArrayList<>();
            JSONObject object = new JSONObject(jsonResult).getJSONObject("data");
            //顶部板块
            ((TextView) findViewById(R.id.tv_timeNum)).setText(object.getString("time"));        //可看音频时间
            ((TextView) findViewById(R.id.tv_coinNum)).setText(object.getString("total_gold"));     //可获得总金币数量
            //获取记录
            JSONArray jsonArray = object.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);
                LookAudioRewardHint_GetGoldRecord item = new LookAudioRewardHint_GetGoldRecord();
                item.setGoldNum(itemObject.getString("value"));     //收益金币数量
                // create_time is read as a long; a non-numeric value throws and stops parsing at
                // this record.
                item.setTime(itemObject.getLong("create_time"));    //时间
                listItem.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listItem;
    }
}
