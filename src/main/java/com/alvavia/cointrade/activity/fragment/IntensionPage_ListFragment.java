/*
 * Shows one category's scrolling list of content items, with pull-to-refresh, paged load-more and
 * optional feed ads handed to the list adapter. When the view is created it shows any cached JSON
 * for the category; onStart then either fetches page 1 or starts a refresh, and getData posts a
 * delayed request. requestSucceedResult and requestFailureMessage both branch on the request URL
 * to update the list, the page counters and the status views. The fields page, pageBeforeRefresh
 * and isLoadMessage are shared by refresh, load-more and these callbacks, so one list request runs
 * at a time and a failed request puts the previous page back. Adapter clicks arrive as numeric
 * marks that open images, details, sharing, like/dislike requests or ad destinations.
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
import android.widget.AbsListView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.LookFullPictureActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.activity.details.IntensionDetailsActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.intension.IntensionPage_ContentListAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.IntensionContent;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.SharePlatformToDialog;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.customview.pullrefreshview.DefaultPullRefreshLayout;
import com.alvavia.cointrade.db.JsonMessageDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.SubmitShareResultUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntensionPage_ListFragment extends Fragment implements AdapterItemOnClickListener,
        HttpRequestUtil.HttpRequestResultInterface,
        LoadMoreListview.ListViewLoadMoreListener,
        LoadMoreListview.ListScrollStateChangedListener,
        DefaultPullRefreshLayout.PullRefreshListener,
        SharePlatformToDialog.OnShareResultListener, View.OnClickListener {
    private View viewFragment;
    private LoadMoreListview lv_news;
    private EasyLayerFrameLayout easyLayout_news;
    private DefaultPullRefreshLayout pullLayout_news;

    /**
     * Both callbacks match responses by checking whether the request URL contains one of these two
     * paths, so the paths must stay distinct from each other.
     */
    private String getDataUrl = "Dapi/Index/index";
    private String lookAndCaiUrl = "/Dapi/User/dealLikeForJoke";
    /**
     * Passes this fragment as the result callback, so every response from this helper lands in
     * requestSucceedResult or requestFailureMessage.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    private ArrayList<IntensionContent> list = new ArrayList<>();//资讯列表集合
    private IntensionPage_ContentListAdapter adapter;//列表适配器
    /**
     * One-based page number sent with the list request; it goes up on load-more, is set to 1 on
     * refresh, and is rolled back when the request fails.
     */
    private int page = 1;
    /**
     * Lets a failed refresh go back to the page it started from; for example, refreshing from page
     * 3 sets page to 1, and a failure resets it to 3.
     */
    private int pageBeforeRefresh = 1;//下拉刷新前的页数
    private int pageSize = 10;
    private JsonMessageDao jsonMessageDao;
    /**
     * Set to false when the view is rebuilt from saved state, which stops onStart from starting an
     * automatic refresh over the cached list.
     */
    private boolean refurbishEnable = true;

    private IntensionContent selectIntensionContent;//选中的资讯内容
    private Intent intent;
    private ActionWaitDialog waitDialog;//等待网络请求回应对话框

    /**
     * Supplies the category id for the request and cache key, and the name that decides whether
     * the header is added; it may be null, and each use checks for that.
     */
    private IntensionType intensionType;

    /**
     * Created once on the first ad load and reused with the same slot on later loads.
     */
    private TTAdNative mTTAdNative;
    private AdSlot adSlot;

    /**
     * Scrolls back to the top only when there are rows to scroll, then after a 200 ms delay asks
     * the pull layout to start its refresh display.
     */
    public void startRefurbishData() {
        if (!list.isEmpty()) {
            lv_news.setSelection(0);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullLayout_news.initLoadShowRefresh();
            }
        }, 200);
    }

    /**
     * Should be called before onCreateView, which reads intensionType.getName() to decide on the
     * header.
     */
    public void setNewType(IntensionType newType) {
        this.intensionType = newType;
    }

    private View headView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A savedInstanceState means the view is being restored, so the automatic refresh in
        // showLoadDataView is switched off.
        viewFragment = inflater.inflate(R.layout.fragment_intensionpage_list, null);
        if (savedInstanceState != null) {
            refurbishEnable = false;
        }

        // Starts an ad request before the adapter exists; loaded ads are only appended to
        // ttFeedAds, which is the same list object the adapter is given below.
        getChuanSanJiaAD();

        initView();
        // Fills the list from cache before the adapter is created, so cached rows appear as soon
        // as the adapter is attached.
        getHistoryData();
        // The header is added only for the category named 热榜, and only after initView, because it
        // needs lv_news; it is added before setAdapter.
        if (intensionType != null && intensionType.getName().equals("热榜")) {
            initHeadView();
        }
        // The adapter shares the list and ttFeedAds objects with this fragment, so later addAll
        // calls followed by notifyDataSetChanged show up without building a new adapter.
        adapter = new IntensionPage_ContentListAdapter(list, ttFeedAds, viewFragment.getContext(), this);
        lv_news.setAdapter(adapter);

        return viewFragment;
    }

    /**
     * 初始化当前页面组件
     */
    private void initView() {
        pullLayout_news = (DefaultPullRefreshLayout) viewFragment.findViewById(R.id.pullLayout_news);
        easyLayout_news = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_news);
        lv_news = (LoadMoreListview) viewFragment.findViewById(R.id.lv_news);


        // Both error views retry through getData, which uses the current page value.
        easyLayout_news.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });

        easyLayout_news.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        lv_news.setPullLoadEnable(true);
        lv_news.setListViewLoadMoreListener(this);
        lv_news.setListScrollStateChangedListener(this);
        // Connects pull-to-refresh to this list, with onPullRefreshData as the callback.
        pullLayout_news.setPullRefreshListenerAndView(this, lv_news);
    }

    private void initHeadView() {
        // The null check keeps the header from being inflated and added more than once.
        if (headView == null) {
            headView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.head_firstpage_top, null);
            headView.findViewById(R.id.layout_adtop).setOnClickListener(this);
            lv_news.addHeaderView(headView);
        }
    }

    /**
     * 加载穿山甲信息流广告
     */
    private void getChuanSanJiaAD() {
        // Does nothing unless the app-wide ad flag is on; otherwise ttFeedAds stays empty.
        if (AppApplication.AD_CHUANSHANJIA_OPEN) {
            if (mTTAdNative == null) {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(viewFragment.getContext());
                // Requests 3 ads per load at a 640x320 image size; the slot is built once and
                // reused by every later load.
                adSlot = new AdSlot.Builder()
                        .setCodeId(AppApplication.AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640, 320)
                        .setAdCount(3)//同时拉取信息流广告的数目
                        .build();
            }
            // Each successful load appends to ttFeedAds, so the ad list grows on every load-more,
            // and errors are ignored.
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> infoAdList) {
                    //加载数据
                    if (infoAdList == null || infoAdList.size() == 0) {
                        return;
                    }
                    ttFeedAds.addAll(infoAdList);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but showLoadDataView only acts while page is 1.
        showLoadDataView();
    }

    /**
     * 获取缓存的数据
     */
    private void getHistoryData() {
        // Cached data is keyed by "IntensionList" plus the category id; with no category set,
        // nothing is read from cache.
        jsonMessageDao = new JsonMessageDao(AppApplication.context);
        if (intensionType != null) {
            String json = jsonMessageDao.getJsonStrBasisFrom("IntensionList" + intensionType.getId());
            if (json != null) {
                // Uses the same parser as live responses, so the cache holds the raw JSON of a
                // successful page-1 response.
                ArrayList<IntensionContent> temp = getIntensionContetListFromJson(json);
                if (temp != null && !temp.isEmpty()) {
                    list.addAll(temp);
                }
            }
        }
    }

    /**
     * 获取列表数据
     */
    private void getData() {
        // Set before the delay and cleared only in the list-response callbacks, so refresh and
        // load-more are blocked while a request is pending.
        isLoadMessage = true;
        // The request is sent 500 ms later and reads page when the delay ends, not when getData is
        // called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayMap<String, Object> requestParameters = new ArrayMap<>(5);
                requestParameters.put("token", AppApplication.consumer.getToken());
                if (intensionType != null) {
                    // The category id is sent only when a category is set; the token, page, device
                    // value 2 and page size are always sent.
                    requestParameters.put("cid", intensionType.getId());
                }
                requestParameters.put("page", page);
                requestParameters.put("device", 2);
                requestParameters.put("pagesize", pageSize);
                requestUtil.submitHttpRequest_PostRequest(getDataUrl, requestParameters);
            }
        }, 500);
    }

    /**
     * 点赞与点踩请求执行
     *
     * @param dealType 1 顶 2 踩
     */
    private void lookAndCaiAction(int dealType) {
        // The wait dialog is built once and reused; both response callbacks dismiss it for any
        // request.
        if (waitDialog == null) {
            waitDialog = new ActionWaitDialog(viewFragment.getContext(), false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();

        ArrayMap<String, Object> requestParameters = new ArrayMap<>();
        requestParameters.put("token", AppApplication.consumer.getToken());
        requestParameters.put("device", 2);
        requestParameters.put("joke_id", selectIntensionContent.getId());
        // The chosen action is stored on the item itself, because the success callback reads it
        // back to tell a like (1) from a dislike (2).
        selectIntensionContent.setDeal_type(dealType);
        requestParameters.put("deal_type", dealType);

        requestUtil.submitHttpRequest_PostRequest(lookAndCaiUrl, requestParameters);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_adtop) {
            BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), "23");
            // Clicking the header ad opens its page and removes the header from the list.
            lv_news.removeHeaderView(headView);
        }
    }


    @Override
    public void onAdapterItemOnClick(int adapterMark, int itemPosition) {

        // The adapter reports what was tapped as a mark code plus the row position in list, except
        // for mark 22, where the position indexes the app-wide ad list.
        switch (adapterMark) {

            // Marks 100000 to 100003 open one image of a type-2 item full screen; 100000 and
            // 100001 both use the first image, 100002 the second and 100003 the third.
            case 100000:
                if (list.get(itemPosition).getType() == 2) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(itemPosition).getImagesList().get(0));
                    startActivity(intent);
                }
                break;
            case 100001:
                if (list.get(itemPosition).getType() == 2 && list.get(itemPosition).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(itemPosition).getImagesList().get(0));
                    startActivity(intent);
                }
                break;
            case 100002:
                if (list.get(itemPosition).getType() == 2 && list.get(itemPosition).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(itemPosition).getImagesList().get(1));
                    startActivity(intent);
                }
                break;
            case 100003:
                if (list.get(itemPosition).getType() == 2 && list.get(itemPosition).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(itemPosition).getImagesList().get(2));
                    startActivity(intent);
                }
                break;
            // Opens the detail screen with the whole list and the tapped position, so it can show
            // the item among its neighbours.
            case 0:
                intent = new Intent(viewFragment.getContext(), IntensionDetailsActivity.class);
                intent.putExtra("intensionList", list);
                intent.putExtra("showItem", itemPosition);
                viewFragment.getContext().startActivity(intent);
                break;
            case 101://顶
                // A consumer id of 0 is treated as not logged in; the login prompt is shown and no
                // request is sent.
                if (AppApplication.consumer.getId() == 0) {
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(), "该操作需要登录,是否前往登录?", 100);
                    return;
                }
                selectIntensionContent = list.get(itemPosition);
                lookAndCaiAction(1);

                break;
            case 102://踩
                if (AppApplication.consumer.getId() == 0) {
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(), "该操作需要登录,是否前往登录?", 100);
                    return;
                }
                selectIntensionContent = list.get(itemPosition);
                lookAndCaiAction(2);
                break;
            case 104:
                if (AppApplication.consumer.getId() == 0) {
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(), "该操作需要登录,是否前往登录?", 100);
                    return;
                }
                // The share dialog reports back through shareResult.
                SharePlatformToDialog shareDialog = new SharePlatformToDialog(viewFragment.getContext(), list.get(itemPosition));
                shareDialog.setOnShareResultListener(this);
                shareDialog.show();
                break;
            // Jump type 1 opens the URL in the in-app web view without a title bar, type 2 offers
            // an external browser chooser, and types 4, 5, 7 and 8 open an account screen or login
            // first; other types do nothing.
            case 22://广告跳转
                if (AppApplication.myAdAllList.get(itemPosition) != null) {
                    switch (AppApplication.myAdAllList.get(itemPosition).getJump_type()) {
                        case 1:
                            // An empty jump URL ends the click without opening anything.
                            if (TextUtils.isEmpty(AppApplication.myAdAllList.get(itemPosition).getJump_url())) {
                                return;
                            }
                            intent = new Intent(viewFragment.getContext(), PublicWebViewActivity.class);
                            intent.putExtra("url", AppApplication.myAdAllList.get(itemPosition).getJump_url());
                            intent.putExtra("needTitleBar", false);
                            viewFragment.getContext().startActivity(intent);
                            break;
                        case 2:
                            if (TextUtils.isEmpty(AppApplication.myAdAllList.get(itemPosition).getJump_url())) {
                                return;
                            }
                            Uri uri = Uri.parse(AppApplication.myAdAllList.get(itemPosition).getJump_url());
                            intent = new Intent("android.intent.action.VIEW", uri);
                            // Checks first that some app can handle the URL, and shows a toast
                            // instead of starting the chooser when none can.
                            if (intent.resolveActivity(viewFragment.getContext().getPackageManager()) != null) {
                                startActivity(Intent.createChooser(intent, "请选择浏览器"));
                            } else {
                                OwerToastShow.show("没有匹配的程序");
                            }
                            break;
                        case 4:
                            // When not logged in, LoginActivity is opened with requestCode "20" in
                            // place of the target screen; cases 5, 7 and 8 do the same.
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
                }
                break;
        }

    }

    /**
     * 展示加载数据等待布局
     */
    private void showLoadDataView() {
        // Acts only on page 1: an empty list shows the loading view and fetches, while a cached
        // list triggers a delayed refresh unless the view was restored.
        if (page == 1) {
            if (list.isEmpty()) {
                easyLayout_news.showLoadingView();
                getData();
            } else {
                if (!refurbishEnable) {
                    return;
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullLayout_news.initLoadShowRefresh();
                    }
                }, 500);
            }
        }
    }

    /**
     * Parses the "data" array into items; if any required field is missing, the outer catch ends
     * the loop and the items parsed so far are returned, so a failure never gives null.
     */
    private ArrayList<IntensionContent> getIntensionContetListFromJson(String json) {
        ArrayList<IntensionContent> temp = new ArrayList<>();
        JSONObject jsonObject;
        try {

            jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int dataSize = jsonArray.length();
            for (int index = 0; index < dataSize; index++) {
                JSONObject jsonO = jsonArray.getJSONObject(index);
                IntensionContent intension = new IntensionContent();
                intension.setId(jsonO.getInt("id"));
                intension.setCid(jsonO.getInt("cid"));
                intension.setType(jsonO.getInt("type"));
                intension.setTitle(jsonO.getString("title"));
                intension.setContent(jsonO.getString("content"));
                intension.setGood_num(jsonO.getInt("good_num"));
                intension.setBad_num(jsonO.getInt("bad_num"));
                intension.setCollect_status(jsonO.getInt("collect_status"));
                intension.setLike_status(jsonO.getString("like_status"));
                intension.setComment_num(jsonO.getInt("comment_num"));
                intension.setCname(jsonO.getString("cname"));
                // Image fields are parsed in their own try, so a missing image field keeps the
                // item with whatever was set and still reads share_url.
                try {
                    // Type 1 items have no images; type 2 collects every image URL, and type 3
                    // takes the first entry as the GIF plus a still image.
                    if (intension.getType() != 1) {
                        JSONArray jsonArrImages = jsonO.getJSONArray("img_content");
                        if (intension.getType() == 2) {
                            ArrayList<String> temp2 = new ArrayList<>();
                            for (int index2 = 0; index2 < jsonArrImages.length(); index2++) {
                                temp2.add(jsonArrImages.getString(index2));
                            }
                            intension.setImagesList(temp2);
                            // is_cut is read only for single-image items, and the still image only
                            // when is_cut is 1.
                            if (jsonArrImages.length() == 1) {
                                intension.setIs_cut(jsonO.getInt("is_cut"));
                                if (intension.getIs_cut() == 1) {
                                    intension.setImage_simple(jsonO.getString("image"));
                                }
                            }
                        } else if (intension.getType() == 3) {
                            intension.setGifUrl(jsonArrImages.getString(0));
                            intension.setGif_simple(jsonO.getString("image"));
                        }
                    }
                } catch (Exception e) {
                }

                intension.setShare_url(jsonO.getString("share_url"));
                temp.add(intension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Feed ads shared with the adapter; filled only by getChuanSanJiaAD.
     */
    private List<TTFeedAd> ttFeedAds = new ArrayList<>();

    @Override
    public void onLoadMoreData() {//列表自动请求getData方法,获取更多数据
        // While a list request is pending, load-more shows a wait hint instead of sending a second
        // request.
        if (isLoadMessage) {
            lv_news.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
            return;
        }
        // Moves to the next page before the request; a failure sets it back, so 3 becomes 4 and
        // returns to 3 if the request fails.
        page++;
        getChuanSanJiaAD();
        getData();
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            // When scrolling stops, watch time is recorded, the adapter's busy flag is cleared,
            // and the list is redrawn.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                AppApplication.actionToAddUserLookTime();
                adapter.setFlagBusy(false);
                adapter.notifyDataSetChanged();
                break;
            // During touch scrolling and fling, the busy flag is set on the adapter.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setFlagBusy(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setFlagBusy(true);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * True from getData until a list-request response or failure arrives; it guards both
     * onLoadMoreData and onPullRefreshData.
     */
    private boolean isLoadMessage;

    @Override
    public void requestSucceedResult(String bussinessTag, String requestUrl, String jsonString) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        // A response whose code is not 200 is shown as a toast; for list requests it rolls back
        // the page in the same way as a network failure.
        if (JsonUtil.getRequestCode(viewFragment.getContext(), jsonString) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(jsonString));
            if (requestUrl.contains(getDataUrl)) {
                isLoadMessage = false;
                // On page 1, an empty list shows the data error view, while a list with rows keeps
                // them and restores the page saved before the refresh.
                if (page == 1) {
                    if (list.isEmpty()) {
                        easyLayout_news.showGetDataErrorView();
                        pullLayout_news.refreshComplete();
                    } else {
                        page = pageBeforeRefresh;
                        pullLayout_news.refreshComplete();
                    }
                } else {
                    page--;
                    lv_news.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }
            }
            return;
        }
        if (requestUrl.contains(getDataUrl)) {
            AppApplication.actionToAddUserLookTime();
            isLoadMessage = false;
            if (page == 1) {
                pullLayout_news.refreshComplete();
            }
            // On page 1 the refresh spinner stops before parsing, so it stops even when the result
            // is empty.
            ArrayList<IntensionContent> temp = getIntensionContetListFromJson(jsonString);

            if (!temp.isEmpty()) {
                // Only a non-empty page 1 is written to cache and replaces the old rows, so an
                // empty refresh keeps the current list on screen.
                if (jsonMessageDao != null && page == 1) {
                    if (intensionType != null) {
                        jsonMessageDao.insertAndUpdateJsonMessage("IntensionList" + intensionType.getId(), jsonString);
                    }
                    list.clear();

                }

                list.addAll(temp);
                adapter.notifyDataSetChanged();
            }

            // The no-data view is shown only when nothing is shown at all after a page-1 load.
            if (list.isEmpty() && page == 1) {
                easyLayout_news.showNoDataView();
            } else {
                easyLayout_news.showNormalView();
            }

            // Load-more ends when a later page comes back empty; on page 1 it ends when fewer than
            // pageSize rows arrive, for example 7 of 10.
            if (page != 1) {
                if (temp.isEmpty()) {
                    lv_news.setNoMoreDateNeedLoad("---没有更多的数据---");
                } else {
                    lv_news.loadMoreDataComplete();
                }
            } else {
                if (temp.size() < pageSize) {
                    lv_news.setNoMoreDateNeedLoad("---没有更多的数据---");
                }
            }
        } else if (requestUrl.contains(lookAndCaiUrl)) {
            // Reads the action stored by lookAndCaiAction and updates the count and like status
            // locally, without reloading the list.
            if (selectIntensionContent.getDeal_type() == 1) {
                OwerToastShow.show("点赞成功");
                selectIntensionContent.setGood_num(selectIntensionContent.getGood_num() + 1);
                selectIntensionContent.setLike_status("good");
            } else if (selectIntensionContent.getDeal_type() == 2) {
                OwerToastShow.show("点踩成功");
                selectIntensionContent.setBad_num(selectIntensionContent.getBad_num() + 1);
                selectIntensionContent.setLike_status("bad");
            }
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void requestFailureMessage(String bussinessTag, String requestUrl, RequestFailureCode mRequestFailureCode) {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(mRequestFailureCode);
        // List and like/dislike failures return here, so the network error and data error views
        // below are shown only for other requests.
        if (requestUrl.contains(lookAndCaiUrl)) {
            return;
        }
        if (requestUrl.contains(getDataUrl)) {
            isLoadMessage = false;
            if (page == 1) {
                if (list.isEmpty()) {
                    easyLayout_news.showGetDataErrorView();
                    pullLayout_news.refreshComplete();
                } else {
                    page = pageBeforeRefresh;
                    pullLayout_news.refreshComplete();
                }
            } else {
                page--;
                lv_news.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
            return;
        }
        // Only requests other than the list and like/dislike requests reach this point; a
        // connection failure gets the network error view, and any other failure gets the data
        // error view.
        switch (mRequestFailureCode) {
            case NETWORK_CONNECT_FAILURE:
                easyLayout_news.showNetWorkErrorView();
                break;
            default:
                easyLayout_news.showGetDataErrorView();
                break;
        }
    }

    @Override
    public void onPullRefreshData() {//下拉刷新数据
        // If a list request is already pending, the spinner stops and no second request is sent.
        if (isLoadMessage) {
            pullLayout_news.refreshComplete();
            return;
        }
        // Re-enables load-more in case an earlier page had ended it, then saves the page so a
        // failed refresh can restore it.
        lv_news.setRegainMoreDateNeedLoad();
        pageBeforeRefresh = page;
        page = 1;
        getData();
    }

    @Override
    public void shareResult(IntensionContent shareIntensionDetailsContent, int shareChannelsValue, int shareResultValue) {
        // Only a result value of 1 is sent to share statistics; other results are ignored.
        if (shareResultValue == 1) {//分享成功
            SubmitShareResultUtil shareResultUtil = new SubmitShareResultUtil();
            shareResultUtil.shareStatisticsAction(shareIntensionDetailsContent, shareChannelsValue);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
