/*
 * Loads a list of categories from the server, then shows one ViewPager page per category under a
 * tab strip, and runs a timed reward button. onCreateView inflates the layout, initView finds and
 * wires the views, and getData posts the request. The reply comes back through
 * requestSucceedResult or requestFailureMessage, which switch EasyLayerFrameLayout between the
 * loading, normal, no-data and error views. The reward button reads and writes static countdown
 * fields on MainActivity and saves them to the "commentAD" SharedPreferences. initView must run
 * before getData, because getData calls easyLayout_main.
 */
package com.alvavia.cointrade.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.adapter.intension.MainPage_IntensionPage_PageControlAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.customview.CategoryTabStrip;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.CoinAward_ADShowDialog;
import com.alvavia.cointrade.customview.dialog.MainPage_Timespace_AwardShowHintDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainPage_ZDKPageFragment extends Fragment implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface {

    /**
     * Passing this makes request results arrive through the HttpRequestResultInterface callbacks
     * below.
     */
    private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);
    /**
     * The same path is matched with contains in requestSucceedResult to pick the handling for a
     * reply.
     */
    private String getDataUrl = "/Dapi/Index/getCategoryInfo2";

    /**
     * Shared with the pager adapter; it is cleared and refilled on each successful load, not
     * replaced.
     */
    private ArrayList<IntensionType> typeList = new ArrayList<>();

    private CategoryTabStrip news_Type;
    private ViewPager vp_zdk;

    private MainPage_IntensionPage_PageControlAdapter viewPageAdapter;
    private View viewFragment;

    //界面布局 EasyLayerFrameLayoutView .
    private EasyLayerFrameLayout easyLayout_main;

    private Button btn_timespace_award;
    private Intent intent;

    //页面布局.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must exist before initView looks them up, and initView must finish before getData
        // shows the loading view.
        viewFragment = inflater.inflate(R.layout.fragment_mainpage_zdkpagecontrol, null);
        initView();
        getData();
        showSpaceLookAudioTaskView();
        return viewFragment;
    }

    //显示获取观看资讯的奖励的时间.
    public void showSpaceLookAudioTaskView() {
        // The button reads "领取" (claim) when daojishitimestate is 1 or no time remains; otherwise
        // it shows the remaining seconds formatted by BasicUtil.
        if (MainActivity.daojishitimestate == 1 || MainActivity.lookAudioTaskTimeSpan <= 0) {

            btn_timespace_award.setText("领取");
        } else {

            //界面显示.
            if (MainActivity.lookAudioTaskTimeSpan <= 0) {
                btn_timespace_award.setText("领取");
            } else {
                btn_timespace_award.setText(BasicUtil.getMainPageSpaceLookAudioTimeStrForSurplusTime(MainActivity.lookAudioTaskTimeSpan));
            }
        }
    }

    //初始化界面控件 .
    private void initView() {

        //计时事件奖励.
        btn_timespace_award = (Button) viewFragment.findViewById(R.id.btn_timespace_award);
        // Clicks go to this fragment's onClick, which switches on the view id.
        btn_timespace_award.setOnClickListener(this);

        news_Type = (CategoryTabStrip) viewFragment.findViewById(R.id.news_Type);
        vp_zdk = (ViewPager) viewFragment.findViewById(R.id.vp_zdk);
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);

        //网络连接失败布局点击事件.
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the network error view calls getData, which shows the loading view
                // again and posts a new request.
                getData();
            }
        });

        //网络请求数据错误布局点击事件.
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the data error view follows the same path as the network retry.
                getData();
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            //计时事件奖励.
            case R.id.btn_timespace_award:

                // While the countdown is still running, the click only shows a hint dialog and
                // reports no task.
                if (MainActivity.lookAudioTaskTimeSpan > 0) {
                    //弹出计时观看资讯的提示对话框.
                    new MainPage_Timespace_AwardShowHintDialog(viewFragment.getContext()).show();
                } else {

                    // When the user is not logged in, checkLoginStatus opens the login screen and
                    // returns false, so no task is sent and the timer is not reset.
                    if (checkLoginStatus()) {

                        //请求完成任务.

                        AppApplication.completeTaskToServer(26);

                        //弹出广告对话框.

                        CoinAward_ADShowDialog coinShowDialog = new CoinAward_ADShowDialog(viewFragment.getContext(), "50", 26);
                        // The dialog receives the same task id, 26, that was just sent to the
                        // server, along with the amount "50".
                        coinShowDialog.show();

                        //存储最大观看时长 .
                        SharedPreferences sp = viewFragment.getContext().getSharedPreferences("commentAD", Context.MODE_PRIVATE);

                        //时间刷新数据.
                        MainActivity.maxSpaceLookAudioTaskTime += 300;

                        //判断是否已经是能觉得的最大时间了.
                        if (MainActivity.maxSpaceLookAudioTaskTime > 3600) {
                            // Each claim adds 300 to the maximum, and the total is capped here;
                            // for example 3500 plus 300 gives 3800, which is cut back to 3600.
                            MainActivity.maxSpaceLookAudioTaskTime = 3600;
                        }

                        // The countdown restarts at the new maximum, so the next claim needs a
                        // longer wait than the previous one.
                        MainActivity.lookAudioTaskTimeSpan = MainActivity.maxSpaceLookAudioTaskTime;

                        //存储变量 .
                        SharedPreferences.Editor editor = sp.edit();
                        // Saves the new total together with the claim moment in milliseconds.
                        editor.putLong("MainPage_TimeSpaceAward_AllTime", MainActivity.maxSpaceLookAudioTaskTime);
                        editor.putLong("MainPage_TimeSpaceAward_RunTime", System.currentTimeMillis());
                        // commit writes synchronously and returns only after the values are
                        // stored.
                        editor.commit();

                    }
                }
                break;
        }
    }

    /**
     * 发送网络请求.
     */
    private void getData() {

        //显示界面布局 .
        easyLayout_main.showLoadingView();
        ArrayMap<String, Object> param = new ArrayMap<>(2);

        param.put("token", AppApplication.consumer.getToken());
        param.put("device", 2);
        param.put("package", AppApplication.context.getPackageName());

        // The post is asynchronous, so this method returns before any view changes from loading to
        // another state.
        httpRequestUtil.submitHttpRequest_PostRequest(getDataUrl, param);
    }

    //网络请求结果处理.

    @Override
    public void requestSucceedResult(String requestTag, String requestUrl, String returnResult) {

        //状态码判断.
        if (JsonUtil.getRequestCode(viewFragment.getContext(), returnResult) != 200) {
            // A code other than 200 only shows a toast; the body is still parsed below.
            OwerToastShow.show(JsonUtil.getRequestMessageHint(returnResult));
        }

        //判断url并进行不同的处理操作.

        //资讯界面请求类型.
        if (requestUrl.contains(getDataUrl)) {
            // The parser returns an empty or partial list instead of throwing, so bad JSON leads
            // to the no-data view.
            ArrayList<IntensionType> typeListTemp = getIntensionTypeListFromJson(returnResult);

            if (typeListTemp == null || typeListTemp.isEmpty()) {
                easyLayout_main.showNoDataView();
            } else {
                easyLayout_main.showNormalView();
                typeList.clear();
                typeList.addAll(typeListTemp);

                // A new adapter is built on every successful load, using the current typeList.
                viewPageAdapter = new MainPage_IntensionPage_PageControlAdapter(getFragmentManager(), typeList);
                vp_zdk.setAdapter(viewPageAdapter);
                vp_zdk.setCurrentItem(0);
                // The tab strip is bound after the adapter is set, so it can read the new pages.
                news_Type.setViewPager(vp_zdk);
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode requestFailureCode) {

        // A hint is shown for every failure before the error view is chosen.
        BasicUtil.showRequestErrorHintMessage(requestFailureCode);

        switch (requestFailureCode) {
            // Only a connection failure shows the network error view; every other failure code
            // shows the data error view, and both views retry through getData.
            case NETWORK_CONNECT_FAILURE:
                easyLayout_main.showNetWorkErrorView();
                break;
            default:
                easyLayout_main.showGetDataErrorView();
                break;
        }
    }

    //Json数据解析方法 .
    private ArrayList<IntensionType> getIntensionTypeListFromJson(String jsonData) {

        ArrayList<IntensionType> intensionTypeListTemp = new ArrayList<>();

        try {
            JSONObject jsonData2 = new JSONObject(jsonData);
            JSONArray jsonArray_data = jsonData2.getJSONArray("data");

            int length = jsonArray_data.length();
            for (int count = 0; count < length; count++) {
                JSONObject object = jsonArray_data.getJSONObject(count);
                // Each element needs "title", "id" and "type"; if a key is missing, the exception
                // is caught and the items parsed so far are returned. For example, if the second
                // of three elements lacks "type", the result holds one item.
                IntensionType typeInfo = new IntensionType(object.getString("title"), object.getInt("id"), object.getInt("type"));
                intensionTypeListTemp.add(typeInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always non-null, even when parsing fails at the first step.
        return intensionTypeListTemp;
    }

    //界面重新显示方法回调.
    @Override
    public void onResume() {

        super.onResume();

        //界面数据刷新显示.
        showSpaceLookAudioTaskView();
    }

    //判断是否已经登录了,如果已经登录了的话,执行下一步操作,未登录则直接跳转登录界面.
    public boolean checkLoginStatus() {

        //检测是否登录了,未登录则启动登录界面.
        if (AppApplication.consumer.getId() == 0) {

            //跳转登录界面.
            intent = new Intent();
            // A consumer id of 0 counts as not logged in.
            intent.setClass(viewFragment.getContext(), LoginActivity.class);
            // Sends "20" as a String extra named "requestCode".
            intent.putExtra("requestCode", "20");
            startActivity(intent);
            // Returning false tells the caller to stop; the login screen has already been started.
            return false;
        }
        return true;
    }
}
