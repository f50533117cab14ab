/*
 * Shows the user's invited friends in a paged list and lets the user send one of them a reminder
 * over QQ or WeChat. getData posts a request for the current page. The two result callbacks append
 * rows, switch EasyLayerFrameLayout layers and drive the LoadMoreListview footer. The list's
 * load-more callback, onLoadMoreData, advances page unless isLoadMessage shows a request still
 * running. A failed later page rolls page back, so the next attempt asks for it again. An item
 * callback with tag 202 opens RequestFriend_RemindPlatformSelectDialog, and rmindPlayformSelect
 * shares the "remind_url" link through ShareSDK.
 */
package com.alvavia.cointrade.activity.me;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.me.RequestFriendAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.RequestFriendList;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.RequestFriend_RemindPlatformSelectDialog;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance receives HTTP results, adapter item clicks, load-more events, the platform choice
 * and ShareSDK share results.
 */
public class MeAllFriendListActivity extends BasicActivity implements View.OnClickListener, HttpRequestUtil.HttpRequestResultInterface, AdapterItemOnClickListener, LoadMoreListview.ListViewLoadMoreListener, RequestFriend_RemindPlatformSelectDialog.RemindPlayformSelectImpl, PlatformActionListener {

    private EasyLayerFrameLayout easyLayout_main;
    private LoadMoreListview lv_main;

    private RequestFriendAdapter friendAdapter;

    private String getMyGoodFriendListUrl = "/Dapi/Task/get_mygoodfriend_list";

    private HttpRequestUtil httpRequestUtil = new HttpRequestUtil(this);

    private ArrayList<RequestFriendList> friendList = new ArrayList<>();

    /**
     * The link sent in reminders, taken from the launching intent. It is null when the extra is
     * absent, and the QQ branch treats that the same as empty.
     */
    private String remindFriendUrl = "";

    /**
     * Set in getData and cleared when the friend-list response or failure arrives. While it is
     * set, onLoadMoreData will not request another page.
     */
    private boolean isLoadMessage;

    /**
     * page is the 1-based page last requested. pageSize 25 is sent to the server and is also used
     * to tell whether the first page came back full.
     */
    private int page = 1, pageSize = 25;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_meallfriendlist);
        remindFriendUrl = getIntent().getStringExtra("remind_url");
        init();
        friendAdapter = new RequestFriendAdapter(friendList, this);
        lv_main.setAdapter(friendAdapter);
        getData();
    }

    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        lv_main = (LoadMoreListview) findViewById(R.id.lv_main);
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);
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
        isLoadMessage = true;
        // The full-screen loading layer is shown only for the first page. Later pages rely on the
        // list footer instead.
        if (page == 1) {
            easyLayout_main.showLoadingView();
        }
        ArrayMap<String, Object> params = new ArrayMap<>(5);
        params.put("token", AppApplication.consumer.getToken());
        params.put("page", page);
        params.put("device", 2);
        params.put("pagesize", pageSize);
        httpRequestUtil.submitHttpRequest_PostRequest(getMyGoodFriendListUrl, params);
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
    public void requestSucceedResult(String requestTag, String requestUrl, String resultJsonObject) {
        if (JsonUtil.getRequestCode(this, resultJsonObject) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(resultJsonObject));
            // On an error reply for page 1, the error layer is shown only when nothing is listed
            // yet, so a failed reload keeps the existing rows. On a later page, page is
            // decremented: a failed page 3 sets it back to 2, and the next load-more requests page
            // 3 again.
            if (requestUrl.contains(getMyGoodFriendListUrl)) {
                isLoadMessage = false;
                if (page == 1) {
                    if (friendList.isEmpty()) {
                        easyLayout_main.showGetDataErrorView();
                    }
                } else {
                    page--;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }

            }
            return;
        }
        if (requestUrl.contains(getMyGoodFriendListUrl)) {
            isLoadMessage = false;
            ArrayList<RequestFriendList> resultList = getRequestAwardFriendFromJson(resultJsonObject);
            // A page-1 result replaces the list and later pages append to it. An empty result
            // leaves the list unchanged.
            if (!resultList.isEmpty()) {
                if (page == 1) {
                    friendList.clear();
                }
                friendList.addAll(resultList);
                friendAdapter.notifyDataSetChanged();
            }
            // For example, if the first page returns 0 friends, the no-data layer appears. If it
            // returns 10, the normal view shows, and because 10 < 25 load-more is switched off
            // below.
            if (friendList.isEmpty() && page == 1) {
                easyLayout_main.showNoDataView();
            } else {
                easyLayout_main.showNormalView();
            }
            // For later pages, an empty result shows the end-of-data hint, and a non-empty one
            // resets the footer for the next load.
            if (page != 1) {
                if (resultList.isEmpty()) {
                    lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                } else {
                    lv_main.loadMoreDataComplete();
                }
            } else if (resultList.size() < pageSize) {
                lv_main.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode code) {
        BasicUtil.showRequestErrorHintMessage(code);

        // Transport failures follow the same rules as error replies. An empty first page shows the
        // error layer; a later page rolls page back and shows a retry hint in the footer.
        if (requestUrl.contains(getMyGoodFriendListUrl)) {
            isLoadMessage = false;
            if (page == 1) {
                if (friendList.isEmpty()) {
                    easyLayout_main.showGetDataErrorView();
                }
            } else {
                page--;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
        }
    }

    /**
     * 从json字符串获取到已邀请的朋友(获取奖励界面)
     */
    private ArrayList<RequestFriendList> getRequestAwardFriendFromJson(String jsonString) {
        // Never returns null, because the list exists before parsing starts. A JSON error returns
        // the friends read before it, which the caller treats as a short or empty page.
        ArrayList<RequestFriendList> list = null;
        try {
            list = new ArrayList<>();
            JSONObject obj = new JSONObject(jsonString);
            JSONObject dataObj = obj.getJSONObject("data");
            JSONArray dataArray = dataObj.getJSONArray("mygoodfriendlist");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject dataObj2 = dataArray.getJSONObject(i);
                RequestFriendList friend = new RequestFriendList();
                friend.setUsername(dataObj2.getString("username"));
                friend.setFriendHint(dataObj2.getString("relationship"));
                friend.setProfit(dataObj2.getString("gold"));
                list.add(friend);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * RequestFriendAdapter的item的子控件的点击事件回调
     *
     * @param tag      tag值
     * @param position item索引位置
     */
    @Override
    public void onAdapterItemOnClick(int tag, int position) {
        // Only tag 202 is acted on. It opens the platform dialog for the friend at that position,
        // and any other tag is ignored.
        switch (tag) {
            case 202:
                new RequestFriend_RemindPlatformSelectDialog(this, friendList.get(position), this).show();
                break;
        }
    }

    /**
     * LoadMoreListview的滚动加载的回调接口
     */
    @Override
    public void onLoadMoreData() {
        // While a request is in flight, the footer shows a wait hint instead of sending a request.
        // This keeps one response from ever being matched to a page advanced twice.
        if (isLoadMessage) {
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
            return;
        }
        page++;
        getData();
    }

    /**
     * 邀请好友信息
     *
     * @param position position 0:QQ好友   1:微信好友
     */
    @Override
    public void rmindPlayformSelect(int position) {
        // Position 0 shares to QQ only when a reminder link exists; otherwise it does nothing.
        // setTitleUrl and setUrl both carry that link.
        if (position == 0) {
            if (!TextUtils.isEmpty(remindFriendUrl)) {
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                qq.setPlatformActionListener(this);
                sp.setTitleUrl(remindFriendUrl);  // 标题的超链接
                sp.setTitle("好久没有来，想你啦！");
                sp.setText("送你些小礼物，请查收。");
                // The path is built by plain concatenation, so imageCacheDir must end with a path
                // separator for logo.png to resolve.
                sp.setImagePath(AppApplication.imageCacheDir + "logo.png");
                sp.setUrl(remindFriendUrl);
                qq.share(sp);
            }
        } else if (position == 1) {
            // Position 1 shares to WeChat as a web page with the same title, text and image.
            // Positions other than 0 and 1 are ignored.
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            Platform.ShareParams sp = new Platform.ShareParams();
            wechat.setPlatformActionListener(this);
            sp.setShareType(Platform.SHARE_WEBPAGE);
            sp.setTitle("好久没有来，想你啦！");
            sp.setText("送你些小礼物，请查收。");
            sp.setImagePath(AppApplication.imageCacheDir + "logo.png");
            sp.setUrl(remindFriendUrl);
            wechat.share(sp);
        }
    }

    /**
     * Share results arrive in these three callbacks, but none of them changes anything on this
     * screen.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
