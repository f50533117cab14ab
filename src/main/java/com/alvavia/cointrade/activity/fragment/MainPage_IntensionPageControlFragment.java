/*
 * Fetches the list of news categories from the server and turns it into a tabbed pager.
 * onCreateView inflates the layout, initView wires the retry views of the status layer back to
 * getData, and getData shows a loading state and posts the request. The reply comes back through
 * the HttpRequestResultInterface callbacks. A parsed, non-empty category list feeds a new pager
 * adapter that is bound to the tab strip. An empty parse shows the no-data view, and a failure
 * shows the network-error or data-error view. typeList is the one list handed to the adapter and
 * is refilled in place on each successful load.
 */
package com.alvavia.cointrade.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.intension.MainPage_IntensionPage_PageControlAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.customview.CategoryTabStrip;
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
 * 综合资讯_PageControl界面
 */
public class MainPage_IntensionPageControlFragment extends Fragment implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {
    /**
     * Root view inflated in onCreateView. It is the source for every findViewById and for the
     * Context used in parsing; it is null before that call.
     */
    private View viewFragment;

    private CategoryTabStrip news_Type;     //资讯分类
    private ViewPager vp_information;       //ViewPage
    private MainPage_IntensionPage_PageControlAdapter viewPageAdapter;      //ViewPage数据适配器

    private EasyLayerFrameLayout easyLayout_main;       //布局管理控件

    private OkHttpRequestUtil httpRequestUtil;      //网络请求工具
    private String getDataUrl;                      //获取数据的url地址
    /**
     * Refilled in place on each successful load and passed to every new adapter, so the adapter
     * always sees the latest categories.
     */
    private ArrayList<IntensionType> typeList;      //资讯分类


    /**
     * The request helper gets this fragment as its callback target, so every reply lands in
     * requestSucceedResult or requestFailureMessage.
     */
    public MainPage_IntensionPageControlFragment() {
        getDataUrl = "/Dapi/Index/getCategoryInfo";
        typeList = new ArrayList<>();
        httpRequestUtil = new OkHttpRequestUtil(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view does not take layout params from the
        // container.
        viewFragment = inflater.inflate(R.layout.fragment_mainpage_intensionpagecontrol, null);

        // initView must run before getData, because getData calls easyLayout_main.showLoadingView
        // on the view it looks up.
        initView();
        getData();

        return viewFragment;
    }

    /********************************************************************************************************
     * 布局控件相关操作
     */

    private void initView() {
        news_Type = (CategoryTabStrip) viewFragment.findViewById(R.id.news_Type);
        vp_information = (ViewPager) viewFragment.findViewById(R.id.vp_information);
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);

        // Both the network-error view and the data-error view retry by sending the whole category
        // request again.
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
    }

    /*****************************************************************************************************
     * 网络请求相关方法
     */

    private void getData() {
        // The loading view stays until one of the two callbacks replaces it with a normal, no-data
        // or error view.
        easyLayout_main.showLoadingView();

        ArrayMap<String, Object> map = new ArrayMap<>(2);
        map.put("token", AppApplication.consumer.getToken());
        map.put("device", 2);
        map.put("package", AppApplication.context.getPackageName());
        httpRequestUtil.submitHttpRequest_PostRequest(getDataUrl, map);
    }

    @Override
    public void requestSucceedResult(String requestId, String url, String response) {
        // A non-200 code only shows the server's message as a toast. Processing goes on, and the
        // parse below decides which view is shown.
        if (JsonUtil.getRequestCode(viewFragment.getContext(), response) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(response));
        }


        // Matched with contains, so the branch runs whenever the reported url includes the
        // category path.
        if (url.contains(getDataUrl)) {
            ArrayList<IntensionType> allList = getIntensionTypeListFromJson(response);
            // An empty list, including one left empty because the data array could not be parsed,
            // shows the no-data view rather than an error view.
            if (allList != null && !allList.isEmpty()) {
                easyLayout_main.showNormalView();

                typeList.clear();
                typeList.addAll(allList);

                // A fresh adapter is built on each success. setCurrentItem(0) returns to the first
                // tab, and the strip is attached after the adapter is set so it reads the new
                // pages.
                viewPageAdapter = new MainPage_IntensionPage_PageControlAdapter(getFragmentManager(), typeList);
                vp_information.setAdapter(viewPageAdapter);
                vp_information.setCurrentItem(0);
                news_Type.setViewPager(vp_information);
            } else {
                easyLayout_main.showNoDataView();
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestId, String url, RequestFailureCode failureCode) {
        BasicUtil.showRequestErrorHintMessage(failureCode);

        // Only a connection failure gets the network-error view. Every other failure code shows
        // the data-error view, and both views retry through getData.
        switch (failureCode) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout_main.showNetWorkErrorView();
                break;
            default:
                easyLayout_main.showGetDataErrorView();
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }


    /**************************************************************************************************************
     * JSon解析相关
     */

    private ArrayList<IntensionType> getIntensionTypeListFromJson(String result) {
        // Reads each entry of the "data" array as title, id and type. Any exception is caught and
        // the entries parsed so far are returned. For example, if the third of five entries lacks
        // "title", the list holds the first two.
        ArrayList<IntensionType> allList = new ArrayList<>();
        try {
            JSONObject obj = new JSONObject(result);
            JSONArray listArray = obj.getJSONArray("data");
            int listNum = listArray.length();

            for (int i = 0; i < listNum; i++) {
                JSONObject type = listArray.getJSONObject(i);
                IntensionType bean = new IntensionType(
                        type.getString("title"),
                        type.getInt("id"),
                        type.getInt("type")
                );
                allList.add(bean);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return allList;
    }


}
