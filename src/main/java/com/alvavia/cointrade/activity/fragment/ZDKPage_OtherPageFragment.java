/*
 * Shows one category's paged feed of posts in a pull-to-refresh, load-more list, with feed ads
 * mixed in by the adapter. A caller sets the category with setNewType before the view is created.
 * onCreateView then shows cached JSON for that category at once and either fetches page 1 or
 * triggers a pull refresh. Every list request goes through getData and comes back to
 * requestSucceedResult or requestFailureMessage, which tell list responses from like/dislike
 * responses by URL. The fields page, pageBeforeRefresh and isLoadMessage are shared by those
 * paths, so a failed request can roll back the page number.
 */
package com.alvavia.cointrade.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LookFullPictureActivity;
import com.alvavia.cointrade.activity.details.IntensionDetailsActivity;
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

/**
 * Acts as the listener for the adapter's item actions, HTTP results, load-more and scroll events,
 * pull refresh and share results, so all of them return to this one object.
 */
public class ZDKPage_OtherPageFragment extends Fragment implements AdapterItemOnClickListener, HttpRequestUtil.HttpRequestResultInterface, LoadMoreListview.ListViewLoadMoreListener, LoadMoreListview.ListScrollStateChangedListener, DefaultPullRefreshLayout.PullRefreshListener, SharePlatformToDialog.OnShareResultListener {

    /**
     * 布局
     */
    private View viewFragment;

    /**
     * 最基本的视图
     */
    private DefaultPullRefreshLayout pullLayout_news;
    private EasyLayerFrameLayout easyLayout_news;
    private LoadMoreListview lv_news;

    private ActionWaitDialog waitDialog;

    private Intent intent;

    /**
     * 各个详情页面的缓存数据
     */
    private JsonMessageDao jsonMessageDao;
    /**
     * 请求数据的URL
     */
    private String getDataUrl = "Dapi/Index/index";
    /**
     * Endpoint for a like or dislike on the item held in selectIntensionContent; the success
     * handler matches it with contains, so it must not be a substring of getDataUrl or the other
     * way round.
     */
    private String lookAndCaiUrl = "/Dapi/User/dealLikeForJoke";

    /**
     * Passes this fragment as the result callback, so both endpoints answer through the same two
     * methods.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);

    /**
     * Backing data for the adapter. It is filled from the cache first, replaced when a non-empty
     * page 1 arrives, and appended to on later pages.
     */
    private ArrayList<IntensionContent> list = new ArrayList<>();

    /**
     * Item of the last like or dislike tap. Its deal type is set before the request so the success
     * handler knows which counter to raise.
     */
    private IntensionContent selectIntensionContent;

    private IntensionPage_ContentListAdapter adapter;
    /**
     * Page sent with the next list request; 1 means a refresh and decides whether results replace
     * or extend the list.
     */
    private int page = 1;
    /**
     * Example: the user has loaded page 4 and pulls to refresh, so this holds 4 while page becomes
     * 1; if that refresh fails with data still shown, page goes back to 4.
     */
    private int pageBeforeRefresh = 1;//下拉刷新前的页数
    /**
     * 每次请求得数据
     */
    private int pageSize = 10;
    /**
     * Cleared when the fragment is rebuilt from saved state, so showLoadDataView does not start an
     * automatic refresh over cached items.
     */
    private boolean refurbishEnable = true;
    /**
     * True from the moment getData is called until its response or failure arrives; while set,
     * load-more and pull refresh are refused.
     */
    private boolean isLoadMessage;

    private IntensionType intensionType;

    /**
     * Ad loader and slot are created once and reused on later loads; ttFeedAds only grows and is
     * shared with the adapter.
     */
    private TTAdNative mTTAdNative;
    private AdSlot adSlot;
    private List<TTFeedAd> ttFeedAds = new ArrayList<>();

    public ZDKPage_OtherPageFragment() {
    }

    /**
     * Scrolls back to the top and, 200 ms later, opens the pull-refresh header, which leads to
     * onPullRefreshData.
     */
    public void startRefurbishData() {
        if (!list.isEmpty())
            lv_news.setSelection(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullLayout_news.initLoadShowRefresh();
            }
        }, 200);
    }

    /**
     * 设置所属类
     *
     * @param intensionType
     */
    public void setNewType(IntensionType intensionType) {
        this.intensionType = intensionType;
    }

    /**
     * 在这里来创建视图
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //获得fragment得视图
        viewFragment = inflater.inflate(R.layout.fragment_intensionpage_list, null);
        // A non-null saved state means a rebuild, such as after a configuration change, rather
        // than a first display.
        if (savedInstanceState != null)
            refurbishEnable = false;
        // Ad loading starts before the adapter exists; the callback assigns into ttFeedAds and
        // notifies the adapter only when it arrives.
        getChuanSanJiaAD();
        initView();
        // Cache is read before the adapter is built, so cached items show on the first layout.
        getHistoryData();
        adapter = new IntensionPage_ContentListAdapter(list, ttFeedAds, viewFragment.getContext(), this);
        lv_news.setAdapter(adapter);
        // Runs after the adapter is set, because it may start a refresh whose result notifies that
        // adapter.
        showLoadDataView();
        return viewFragment;
    }

    /**
     * 初始化界面
     */
    private void initView() {
        pullLayout_news = (DefaultPullRefreshLayout) viewFragment.findViewById(R.id.pullLayout_news);
        easyLayout_news = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_news);
        lv_news = (LoadMoreListview) viewFragment.findViewById(R.id.lv_news);

        // Both error views retry with the current page value.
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
        pullLayout_news.setPullRefreshListenerAndView(this, lv_news);
    }

    /**
     * Runs only when the app-wide ad switch is on. Each call asks for up to three 640x320 feed
     * ads, so every load-more adds another batch.
     */
    private void getChuanSanJiaAD() {
        if (AppApplication.AD_CHUANSHANJIA_OPEN) {
            if (mTTAdNative == null) {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(viewFragment.getContext());
                adSlot = new AdSlot.Builder()
                        .setCodeId(AppApplication.AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE)
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640, 320)
                        .setAdCount(3).build();
            }
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int code, String message) {
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    // An error or an empty result leaves the existing ads as they are.
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    ttFeedAds.addAll(ads);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * 获取缓存得历史数据
     */
    private void getHistoryData() {
        // Cache key is "IntensionList" plus the category id. With no category set, nothing is
        // read, and responses are later not cached either.
        jsonMessageDao = new JsonMessageDao(AppApplication.context);
        if (intensionType != null) {
            String jsonStr = jsonMessageDao.getJsonStrBasisFrom("IntensionList" + intensionType.getId());
            if (jsonStr != null) {
                // The same parser as for network responses is used, so a damaged cache gives an
                // empty or partial list instead of an exception.
                ArrayList<IntensionContent> datasList = getIntensionContetListFromJson(jsonStr);
                if (datasList != null && !datasList.isEmpty())
                    list.addAll(datasList);
            }
        }
    }

    private void getData() {
        // Set before the 500 ms delay, so a pull or load-more during that wait is already blocked.
        isLoadMessage = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request sends token, category id if known, page, device 2 and page size 10.
                ArrayMap<String, Object> params = new ArrayMap<>(5);
                params.put("token", AppApplication.consumer.getToken());
                if (intensionType != null) {
                    params.put("cid", intensionType.getId());
                }
                params.put("page", page);
                params.put("device", 2);
                params.put("pagesize", pageSize);
                requestUtil.submitHttpRequest_PostRequest(getDataUrl, params);
            }
        }, 500);
    }

    /**
     * One wait dialog is created lazily and reused. It is dismissed by either result callback,
     * including the callbacks for list requests.
     */
    private void lookAndCaiAction(int type) {
        if (waitDialog == null) {
            waitDialog = new ActionWaitDialog(viewFragment.getContext(), false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("joke_id", selectIntensionContent.getId());
        // The type is stored on the item before sending (1 like, 2 dislike). requestSucceedResult
        // reads it back, because the response is matched only by URL.
        selectIntensionContent.setDeal_type(type);
        params.put("deal_type", type);
        requestUtil.submitHttpRequest_PostRequest(lookAndCaiUrl, params);
    }

    @Override
    public void onAdapterItemOnClick(int actionType, int position) {
        // Action codes come from the adapter: 0 opens details with the whole list and the
        // position, 101/102 like/dislike, 100000-100003 open an image, and 104 shares.
        switch (actionType) {
            case 0:
                intent = new Intent(viewFragment.getContext(), IntensionDetailsActivity.class);
                intent.putExtra("intensionList", list);
                intent.putExtra("showItem", position);
                viewFragment.getContext().startActivity(intent);
                break;
            case 101:
                // A consumer id of 0 is treated as logged out; the login dialog is shown and no
                // request is sent.
                if (AppApplication.consumer.getId() == 0) {
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(), "该操作需要登录,是否前往登录?", 100);
                    return;
                }
                selectIntensionContent = list.get(position);
                lookAndCaiAction(1);
                break;
            case 102:
                if (AppApplication.consumer.getId() == 0) {
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(), "该操作需要登录,是否前往登录?", 100);
                    return;
                }
                selectIntensionContent = list.get(position);
                lookAndCaiAction(2);
                break;
            case 100000:
                // Only type 2 items with a parsed image list open the picture viewer. The list
                // index differs by code: 0 for 100000 and 100001, then 1 and 2.
                if (list.get(position).getType() == 2 && list.get(position).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(position).getImagesList().get(0));
                    startActivity(intent);
                }
                break;
            case 100001:
                if (list.get(position).getType() == 2 && list.get(position).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(position).getImagesList().get(0));
                    startActivity(intent);
                }
                break;
            case 100002:
                if (list.get(position).getType() == 2 && list.get(position).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(position).getImagesList().get(1));
                    startActivity(intent);
                }
                break;
            case 100003:
                if (list.get(position).getType() == 2 && list.get(position).getImagesList() != null) {
                    intent = new Intent(viewFragment.getContext(), LookFullPictureActivity.class);
                    intent.putExtra("img_url", list.get(position).getImagesList().get(2));
                    startActivity(intent);
                }
                break;
            case 104:
                //分享得情况
                if (AppApplication.consumer.getId() == 0) {
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(), "该操作需要登录,是否前往登录?", 100);
                    return;
                }
                // The dialog reports back through shareResult.
                SharePlatformToDialog dialog = new SharePlatformToDialog(viewFragment.getContext(), list.get(position));
                dialog.setOnShareResultListener(this);
                dialog.show();
                break;
        }
    }

    /**
     * Acts only on page 1. With nothing cached, it shows the loading view and fetches directly;
     * with cached items, it opens the pull-refresh header after 500 ms, unless the fragment was
     * restored.
     */
    private void showLoadDataView() {
        if (page == 1) {
            if (list.isEmpty()) {
                easyLayout_news.showLoadingView();
                getData();
            } else {
                if (!refurbishEnable)
                    return;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullLayout_news.initLoadShowRefresh();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onLoadMoreData() {
        // Load-more is refused while a list request is running; the footer shows a wait hint and
        // page stays unchanged.
        if (isLoadMessage) {
            lv_news.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
            return;
        }
        // The page is advanced before the request; failure paths step it back, so page 3 failing
        // returns to 2.
        page++;
        getChuanSanJiaAD();
        getData();
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        switch (scrollState) {
            // Each time scrolling stops, the app-wide action that adds to the user's look time is
            // run.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //滚动状态空闲
                AppApplication.actionToAddUserLookTime();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://正在拖动
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING://滑动惯滑
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void requestSucceedResult(String requestTag, String requestUrl, String resultJsonStr) {
        if (waitDialog != null)
            waitDialog.dismiss();
        // A body whose code is not 200 counts as failure, even on a successful HTTP exchange.
        if (JsonUtil.getRequestCode(viewFragment.getContext(), resultJsonStr) != 200) {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(resultJsonStr));
            if (requestUrl.contains(getDataUrl)) {
                isLoadMessage = false;
                // A failed refresh over existing items keeps them and restores the page that was
                // loaded before the pull.
                if (page == 1) {
                    if (list.isEmpty()) {
                        easyLayout_news.showGetDataErrorView();
                        pullLayout_news.refreshComplete();
                    }else{
                        page = pageBeforeRefresh;
                        pullLayout_news.refreshComplete();
                    }
                } else {
                    // A failed load-more undoes the increment from onLoadMoreData, so retrying
                    // requests the same page.
                    page--;
                    lv_news.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }
            }
            return;
        }
        if (requestUrl.contains(getDataUrl)) {
            // A successful list response also runs the look-time action.
            AppApplication.actionToAddUserLookTime();
            isLoadMessage = false;
            if (page == 1) {
                pullLayout_news.refreshComplete();
            }
            ArrayList<IntensionContent> listData = getIntensionContetListFromJson(resultJsonStr);
            // An empty page 1 does not clear the list, so old or cached items stay visible.
            if (!listData.isEmpty()) {
                // Only a non-empty page 1 replaces the list and refreshes the cache entry with the
                // raw response.
                if (jsonMessageDao != null && page == 1) {
                    if (intensionType != null) {
                        jsonMessageDao.insertAndUpdateJsonMessage("IntensionList" + intensionType.getId(), resultJsonStr);
                    }
                    list.clear();
                }
                list.addAll(listData);
                adapter.notifyDataSetChanged();
            }
            // The no-data view needs both page 1 and an empty list; an empty later page keeps the
            // normal view.
            if (list.isEmpty() && page == 1) {
                easyLayout_news.showNoDataView();
            } else {
                easyLayout_news.showNormalView();
            }
            // Later pages end paging only when empty. Page 1 ends paging when short, for example 7
            // items against pageSize 10.
            if (page != 1) {
                if (listData.isEmpty()) {
                    lv_news.setNoMoreDateNeedLoad("---没有更多的数据---");
                } else {
                    lv_news.loadMoreDataComplete();
                }
            } else {
                if (listData.size() < pageSize) {
                    lv_news.setNoMoreDateNeedLoad("---没有更多的数据---");
                }
            }
        } else if (requestUrl.contains(lookAndCaiUrl)) {
            // Raises the local counter without refetching; for example, good_num 5 becomes 6 and
            // like_status becomes "good".
            if (selectIntensionContent.getDeal_type() == 1) {
                //点赞
                OwerToastShow.show("点赞成功");
                selectIntensionContent.setGood_num(selectIntensionContent.getGood_num() + 1);
                selectIntensionContent.setLike_status("good");
            } else if (selectIntensionContent.getDeal_type() == 2) {
                //点踩
                OwerToastShow.show("点踩成功");
                selectIntensionContent.setBad_num(selectIntensionContent.getBad_num() + 1);
                selectIntensionContent.setLike_status("bad");
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void requestFailureMessage(String requestTag, String requestUrl, RequestFailureCode failureCode) {
        if (waitDialog != null)
            waitDialog.dismiss();
        BasicUtil.showRequestErrorHintMessage(failureCode);
        // List failures use the same rollback as the non-200 branch: restore pageBeforeRefresh on
        // refresh, or step the page back on load-more.
        if (requestUrl.contains(getDataUrl)) {
            isLoadMessage = false;
            if (page == 1) {
                if (list.isEmpty()) {
                    easyLayout_news.showGetDataErrorView();
                    pullLayout_news.refreshComplete();
                }else{
                    page = pageBeforeRefresh;
                    pullLayout_news.refreshComplete();
                }
            } else {
                page--;
                lv_news.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
            return;
        }
        // Only like and dislike requests reach here. Their failure shows an error view only when
        // no content is loaded.
        if (list.isEmpty()) {
            switch (failureCode) {
                case NETWORK_CONNECT_FAILURE:
                    easyLayout_news.showNetWorkErrorView();
                    break;
                default:
                    easyLayout_news.showGetDataErrorView();
                    break;
            }
        }
    }

    private ArrayList<IntensionContent> getIntensionContetListFromJson(String jsonStr) {
        // The local list hides the field of the same name, so parsing never touches the displayed
        // data.
        ArrayList<IntensionContent> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray data = jsonObject.getJSONArray("data");
            // A missing required field throws into the outer catch, which ends the loop; items
            // parsed before it are still returned.
            int length = data.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = data.getJSONObject(i);
                IntensionContent intensionContent = new IntensionContent();
                intensionContent.setId(json.getInt("id"));
                intensionContent.setCid(json.getInt("cid"));
                intensionContent.setType(json.getInt("type"));
                intensionContent.setTitle(json.getString("title"));
                intensionContent.setContent(json.getString("content"));
                intensionContent.setGood_num(json.getInt("good_num"));
                intensionContent.setBad_num(json.getInt("bad_num"));
                intensionContent.setCollect_status(json.getInt("collect_status"));
                intensionContent.setLike_status(json.getString("like_status"));
                intensionContent.setComment_num(json.getInt("comment_num"));
                intensionContent.setCname(json.getString("cname"));
                // Image fields are optional: a failure here drops only the image data, and the
                // item is still added with its text fields.
                try {
                    // Type 1 has no image data; type 2 is a list of image URLs; type 3 takes the
                    // first entry as the GIF and "image" as its preview.
                    if (intensionContent.getType() != 1) {
                        JSONArray img_content = json.getJSONArray("img_content");
                        if (intensionContent.getType() == 2) {
                            //图片标签
                            ArrayList<String> picList = new ArrayList<>();
                            for (int p = 0; p < img_content.length(); p++) {
                                picList.add(img_content.getString(p));
                            }
                            intensionContent.setImagesList(picList);
                            // is_cut is read only when there is exactly one image, and "image" is
                            // used as the short version only when is_cut is 1.
                            if (img_content.length() == 1) {
                                intensionContent.setIs_cut(json.getInt("is_cut"));
                                if (intensionContent.getIs_cut() == 1)
                                    intensionContent.setImage_simple(json.getString("image"));
                            }
                        } else if (intensionContent.getType() == 3) {
                            intensionContent.setGifUrl(img_content.getString(0));
                            intensionContent.setGif_simple(json.getString("image"));
                        }
                    }
                } catch (Exception ex) {
                }
                // share_url is required; if it is missing, this item is skipped and parsing stops.
                intensionContent.setShare_url(json.getString("share_url"));
                list.add(intensionContent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    @Override
    public void onPullRefreshData() {
        // A pull while a request is running just closes the header.
        if (isLoadMessage) {
            pullLayout_news.refreshComplete();
            return;
        }
        // Re-enables load-more, which a short or empty earlier page may have turned off.
        lv_news.setRegainMoreDateNeedLoad();
        pageBeforeRefresh = page;
        page = 1;
        getData();
    }

    @Override
    public void shareResult(IntensionContent intensionContent, int shareTo, int resultCode) {
        // Only result code 1 triggers a share statistics request.
        if (resultCode == 1) {
            //统计请求
            new SubmitShareResultUtil().shareStatisticsAction(intensionContent, shareTo);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
