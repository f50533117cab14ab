/*
 * Shows a pull-to-refresh, load-more list of entries fetched page by page from the
 * Dapi/Index/index endpoint, which the adapter merges with feed ads loaded through TTAdSdk. On
 * view creation it restores the last cached first-page JSON, then either shows a loading view and
 * requests page 1 or, when cached items exist, starts a refresh over them. The page,
 * pageBeforeRefresh and isLoadMessage fields are shared by refresh, load-more and both response
 * callbacks: getData sets isLoadMessage and each callback for this endpoint clears it. A failed
 * request puts page back so the next attempt asks for the same page again, and each successful
 * first page replaces the list and becomes the new cache.
 */
package com.alvavia.cointrade.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.FirstPage_ADAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.bean.AdTag;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.customview.pullrefreshview.DefaultPullRefreshLayout;
import com.alvavia.cointrade.db.JsonMessageDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页_音频的Fragment
 */
public class ZDKPage_AudioPageFragment extends Fragment implements AdapterItemOnClickListener, HttpRequestUtil.HttpRequestResultInterface, LoadMoreListview.ListViewLoadMoreListener, DefaultPullRefreshLayout.PullRefreshListener, View.OnClickListener {

    private View viewFragment;
    //数据显示布局的上下拉
    private LoadMoreListview lv_main;
    //下拉刷新
    private DefaultPullRefreshLayout pullLayout_main;
    //简单分层布局
    private EasyLayerFrameLayout easyLayout_main;
    //获取数据的接口
    private String getDataUrl = "Dapi/Index/index";
    //Okhttp的请求工具
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    /**
     * Optional category; when set, its id is sent as the "cid" request parameter, otherwise no
     * category filter is sent.
     */
    private IntensionType intensionType;
    //数据加载adapter
    private FirstPage_ADAdapter adAdapter;
    //保存轮播图和广告数据列表
    private ArrayList<AdMessage> adList = new ArrayList<>();
    private boolean refurbishEnable = true;
    //存储json数据
    private JsonMessageDao jsonMessageDao;
    //是否正在加载数据
    private boolean isLoadMessage;
    //本地存储首页广告数据的json的键名
    private String jsonKey = "FirstPage_AdJson";
    //获取的页数
    private int page = 1;
    private int pageBeforeRefresh = 1;//下拉刷新前的页数
    //每页大小
    private int pageSize = 5;
    private Intent intent;
    private boolean pullLoadEnable;
    /**
     * Kept after it is removed on click so initHeadView does not add it again; onDestroyView
     * clears it, so a recreated view gets the header back.
     */
    private View headView;

    private TTAdNative mTTAdNative;
    private AdSlot adSlot;
    /**
     * Shared with the adapter, which reads it directly; getChuanSanJiaAD only appends to it, so
     * ads from every load-more stay in the list.
     */
    private List<TTFeedAd> ttFeedAds = new ArrayList<>();


    public ZDKPage_AudioPageFragment() {

    }

    public void setNewType(IntensionType intensionType) {
        this.intensionType = intensionType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order below matters: init must find lv_main before the header is added, and
        // getHistoryData must fill adList and create jsonMessageDao before showLoadDataView checks
        // for an empty list or a response is cached.
        viewFragment = inflater.inflate(R.layout.fragment_zdkpage_audiopage, null);
        //屏幕被回收时记录
        if (savedInstanceState != null) {
            refurbishEnable = false;
        }
        getChuanSanJiaAD();
        init();
        initHeadView();

        getHistoryData();
        adAdapter = new FirstPage_ADAdapter(adList, ttFeedAds, viewFragment.getContext(), this);
        lv_main.setAdapter(adAdapter);
        showLoadDataView();

        return viewFragment;
    }

    //回到最顶部
    public void moveToFirstIndex() {
        lv_main.setSelection(0);
    }

    //初始化头布局
    private void initHeadView() {
        if (headView == null) {
            headView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.head_firstpage_top, null);
            headView.findViewById(R.id.layout_adtop).setOnClickListener(this);
            lv_main.addHeaderView(headView);
        }
    }

    /**
     * 获取穿山甲广告
     */
    private void getChuanSanJiaAD() {
        // When the feature flag is off, no SDK object is created and ttFeedAds stays empty.
        if (!AppApplication.AD_CHUANSHANJIA_OPEN)
            return;

        // The native loader and slot are built once per fragment instance and reused on every
        // later call, each asking for 3 ads at 640x320.
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(viewFragment.getContext());

            adSlot = new AdSlot.Builder()
                    .setCodeId(AppApplication.AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(640, 320)
                    .setAdCount(3)
                    .build();
        }

        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // An empty or null result leaves the adapter untouched.
                if (list == null || list.size() == 0)
                    return;

                ttFeedAds.addAll(list);

                adAdapter.notifyDataSetChanged();
            }
        });
    }


    //重新刷新数据
    public void startRefurbishData() {
        // Scrolls to the top only when there are rows; the refresh display is then started 200 ms
        // later on the main thread.
        if (!adList.isEmpty())
            lv_main.setSelection(0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullLayout_main.initLoadShowRefresh();
            }
        }, 200);
    }

    //初始化
    private void init() {
        lv_main = (LoadMoreListview) viewFragment.findViewById(R.id.lv_main);
        pullLayout_main = (DefaultPullRefreshLayout) viewFragment.findViewById(R.id.pullLayout_main);
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        // Both error views retry with the current page value, so a retry after a failed first load
        // asks for page 1 again.
        easyLayout_main.setNetWorkErrorView(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                getData();
            }
        });
        easyLayout_main.setGetDataErrorView(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);
        // Registers this fragment for pull-to-refresh and links the pull layout to lv_main.
        pullLayout_main.setPullRefreshListenerAndView(this, lv_main);
    }

    private void getHistoryData() {
        jsonMessageDao = new JsonMessageDao(AppApplication.context);
        //获取本地存储的历史数据
        String json = jsonMessageDao.getJsonStrBasisFrom(jsonKey);
        // Cached items are loaded only into an empty list, so a recreated view in the same
        // fragment instance does not duplicate entries it already holds.
        if (json != null && adList.isEmpty()) {
            ArrayList<AdMessage> adInfoList = getAdMessageListFromJson(json);
            if (adInfoList != null && !adInfoList.isEmpty()) {
                adList.addAll(adInfoList);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the task page and removes the banner header, so the header is gone until the view
        // is rebuilt.
        if (v.getId() == R.id.layout_adtop) {
            BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), "23");
            lv_main.removeHeaderView(headView);
        }
    }

    //获取数据
    private void getData() {
        // The flag is raised at once, not when the request actually leaves, so refresh and
        // load-more are blocked during the 500 ms delay as well.
        isLoadMessage = true;
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, Object> params = new ArrayMap<>(5);
                params.put("token", AppApplication.consumer.getToken());
                if (intensionType != null)
                    params.put("cid", intensionType.getId());
                // page is read when the delayed task runs, so a change made within the 500 ms
                // window is the one sent.
                params.put("page", page);
                params.put("device", 2);
                params.put("pagesize", pageSize);
                requestUtil.submitHttpRequest_PostRequest(getDataUrl, params);
            }
        }, 500L);
    }

    @Override
    public void onAdapterItemOnClick(int OnclickID, int position) {
        switch (OnclickID) {
            case 0:
                intent = new Intent();
                intent.setClass(viewFragment.getContext(), AdDetailsActivity.class);
                intent.putExtra("adMessage", adList.get(position));
                viewFragment.getContext().startActivity(intent);
                break;
            case 22:
                Uri uri;
                if (AppApplication.myAdAllList.get(position) == null) {
                    break;
                }
                switch (AppApplication.myAdAllList.get(position).getJump_type()) {
                    // Jump type 1 opens the URL inside the app's web view without a title bar; an
                    // empty URL does nothing.
                    case 1:
                        if (TextUtils.isEmpty(AppApplication.myAdAllList.get(position).getJump_url())) {
                            break;
                        }
                        intent = new Intent(viewFragment.getContext(), PublicWebViewActivity.class);
                        intent.putExtra("url", AppApplication.myAdAllList.get(position).getJump_url());
                        intent.putExtra("needTitleBar", false);
                        viewFragment.getContext().startActivity(intent);
                        break;
                    case 2:
                        if (TextUtils.isEmpty(AppApplication.myAdAllList.get(position).getJump_url())) {
                            break;
                        }

                        uri = Uri.parse(AppApplication.myAdAllList.get(position).getJump_url());

                        // Jump type 2 hands the URL to an outside app through a chooser, but only
                        // if some activity can handle it; otherwise a toast is shown.
                        intent = new Intent(Intent.ACTION_VIEW, uri);

                        if (intent.resolveActivity(viewFragment.getContext().getPackageManager()) != null) {
                            startActivity(Intent.createChooser(intent, "请选择浏览器"));
                        } else {
                            OwerToastShow.show("没有匹配的程序");
                        }
                        break;
                    case 4:
                        // Types 4, 5, 7 and 8 share one rule: when the consumer id is 0 the login
                        // screen opens with requestCode "20" instead of the target screen.
                        if (AppApplication.consumer.getId() == 0) {
                            intent = new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode", "20");
                            viewFragment.getContext().startActivity(intent);
                        } else {
                            intent = new Intent(viewFragment.getContext(), MeWalletActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }
                        break;
                    case 5:
                        if (AppApplication.consumer.getId() == 0) {
                            intent = new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode", "20");
                            viewFragment.getContext().startActivity(intent);
                        } else {
                            intent = new Intent(viewFragment.getContext(), MeGetMoneyActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }
                        break;
                    case 7:
                        if (AppApplication.consumer.getId() == 0) {
                            intent = new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode", "20");
                            viewFragment.getContext().startActivity(intent);
                        } else {
                            intent = new Intent(viewFragment.getContext(), PersonalInfoActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }
                        break;
                    case 8:
                        if (AppApplication.consumer.getId() == 0) {
                            intent = new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode", "20");
                            viewFragment.getContext().startActivity(intent);
                        } else {
                            intent = new Intent(viewFragment.getContext(), RequestFriendActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }
                        break;
                }
                break;
        }

    }

    /**
     * 请求成功返回
     *
     * @param requestTag 原请求标识符
     * @param request    请求的url
     * @param result     返回的结果
     */
    @Override
    public void requestSucceedResult(String requestTag, final String request, String result) {
        // Any code other than 200 counts as failure and is handled like requestFailureMessage for
        // this endpoint: clear the loading flag and roll back the page.
        if (JsonUtil.getRequestCode(viewFragment.getContext(), result) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
            if (request.contains(getDataUrl)) {
                isLoadMessage = false;
                // A failed first page with nothing on screen shows the error view; with rows
                // already shown, the page counter goes back to its value before the refresh, e.g.
                // pulling on page 3 sets page to 1, and failure restores 3 so the next load-more
                // asks for page 4.
                if (page == 1) {
                    if (adList.isEmpty()) {
                        easyLayout_main.showGetDataErrorView();
                        pullLayout_main.refreshComplete();
                    } else {
                        page = pageBeforeRefresh;
                        pullLayout_main.refreshComplete();
                    }
                } else {
                    // A failed load-more undoes its own increment, e.g. page 2 went to 3, fails,
                    // and returns to 2 so the retry asks for page 3 again.
                    --page;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }
            }
            return;
        }
        // Responses are matched to this list by checking the request URL for the endpoint path.
        if (request.contains(getDataUrl)) {
            AppApplication.actionToAddUserLookTime();
            isLoadMessage = false;
            if (page == 1)
                pullLayout_main.refreshComplete();
            ArrayList<AdMessage> adInfoList = getAdMessageListFromJson(result);
            // An empty page changes nothing, so an empty refresh result keeps the old rows, e.g. 5
            // cached rows and 0 returned still show 5 rows with the normal view.
            if (!adInfoList.isEmpty()) {
                if (page == 1) {
                    // Only a non-empty first page is cached, and it replaces the list rather than
                    // adding to it.
                    jsonMessageDao.insertAndUpdateJsonMessage(jsonKey, result);
                    adList.clear();
                }
                adList.addAll(adInfoList);
                adAdapter.notifyDataSetChanged();
            }
            if (adList.isEmpty() && page == 1)
                easyLayout_main.showNoDataView();
            else
                easyLayout_main.showNormalView();

            if (page == 1) {
                // The first page ends paging when it is short, e.g. 3 rows with pageSize 5; later
                // pages end paging only when they return no rows.
                if (adInfoList.size() < pageSize) {
                    lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                }
            } else {
                if (adInfoList.isEmpty()) {
                    lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                } else
                    lv_main.loadMoreDataComplete();
            }
        }
    }

    /**
     * 请求失败返回
     *
     * @param requestTag 原请求标识符
     * @param request    请求的url
     * @param errorCode  错误码
     */
    @Override
    public void requestFailureMessage(String requestTag, String request, RequestFailureCode errorCode) {
        BasicUtil.showRequestErrorHintMessage(errorCode);
        if (request.contains(getDataUrl)) {
            isLoadMessage = false;
            if (page == 1) {
                if (adList.isEmpty()) {
                    easyLayout_main.showGetDataErrorView();
                    pullLayout_main.refreshComplete();
                } else {
                    page = pageBeforeRefresh;
                    pullLayout_main.refreshComplete();
                }
            } else {
                --page;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
        } else {
            // Failures from other requests pick the error view by cause: a connection failure
            // shows the network error view, anything else the get-data error view.
            switch (errorCode) {
                case NETWORK_CONNECT_FAILURE:
                    easyLayout_main.showNetWorkErrorView();
                    break;
                default:
                    easyLayout_main.showGetDataErrorView();
                    break;
            }
        }
    }

    private void showLoadDataView() {
        // With cached rows the loading view is skipped and a refresh is started over them after
        // 500 ms, so the cached list stays visible while new data loads.
        if (page == 1) {
            if (adList.isEmpty()) {
                easyLayout_main.showLoadingView();
                getData();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullLayout_main.initLoadShowRefresh();
                    }
                }, 500);
            }
        }
    }

    //解析json数据，获取广告列表
    private ArrayList<AdMessage> getAdMessageListFromJson(String adInfoJson) {
        // Returns an empty list when the JSON cannot be parsed; a failure partway through returns
        // the entries parsed before it.
        ArrayList<AdMessage> adMessageList = new ArrayList<>();
        try {
            JSONArray adArr = (new JSONObject(adInfoJson)).getJSONArray("data");
            AdMessage AdMessage;
            JSONObject adObject;
            for (int i = 0, comun = adArr.length(); i < comun; ++i) {
                adObject = adArr.getJSONObject(i);
                AdMessage = new AdMessage();
                AdMessage.setId(adObject.getInt("id"));
                AdMessage.setCid(adObject.getInt("cid"));
                AdMessage.setTitle(adObject.getString("title"));
                AdMessage.setDuration(adObject.getInt("seconds"));
                AdMessage.setImages(adObject.getString("image"));
                AdMessage.setVideoUrl(adObject.getString("content"));

                //标签
                try {
                    ArrayList<AdTag> adTags = new ArrayList<>();
                    JSONArray tagsArr = adObject.getJSONArray("tag_list");

                    AdTag adTag;
                    JSONObject tagObject;

                    // At most the first 3 tags are kept, e.g. 5 tags in the JSON yield 3.
                    for (int j = 0, tagCom = tagsArr.length(); j < tagCom && j < 3; ++j) {
                        tagObject = tagsArr.getJSONObject(j);
                        adTag = new AdTag();
                        adTag.setId(tagObject.getString("id"));
                        adTag.setName(tagObject.getString("name"));
                        adTag.setIs_click(tagObject.getInt("is_click"));

                        adTags.add(adTag);
                    }
                    AdMessage.setTagList(adTags);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adMessageList.add(AdMessage);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return adMessageList;
    }


    //加载数据
    @Override
    public void onLoadMoreData() {
        // A request already in flight blocks a new one; the list only shows a wait hint and page
        // is not changed.
        if (isLoadMessage) {
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
        } else {
            // page is increased before the request, and the response callbacks rely on that to
            // decide whether this was a first-page or load-more request.
            ++page;
            getChuanSanJiaAD();
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        headView = null;
    }

    //刷新数据
    @Override
    public void onPullRefreshData() {
        // During a pending request the refresh indicator is closed at once and no second request
        // is made.
        if (isLoadMessage) {
            pullLayout_main.refreshComplete();
        } else {
            //之前如果无法下拉加载，重新刷新时，重新设置能下拉加载
            lv_main.setRegainMoreDateNeedLoad();
            // The current page is saved so a failed refresh can put it back, as the response
            // callbacks do.
            pageBeforeRefresh = page;
            page = 1;
            getData();
        }
    }
}
