/*
 * Shows a paged list of articles fronted by a header banner, with feed ads from TTAdSdk mixed in
 * by the adapter. On creation it fills adList from a database cache and binds the adapter. It then
 * either shows a loading view and requests page 1, or starts the pull-refresh indicator over the
 * cached items. Pull-to-refresh and load-more both set page and call getData, which posts a
 * delayed POST through OkHttpRequestUtil. requestSucceedResult and requestFailureMessage then
 * replace or extend adList, cache a good first page, and move page back when a request fails.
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

public class MainPage_FirstPageFragment extends Fragment implements AdapterItemOnClickListener, HttpRequestUtil.HttpRequestResultInterface, LoadMoreListview.ListViewLoadMoreListener, DefaultPullRefreshLayout.PullRefreshListener, View.OnClickListener {
    private View viewFragment;
    private LoadMoreListview lv_main;
    private DefaultPullRefreshLayout pullLayout_main;
    private EasyLayerFrameLayout easyLayout_main;
    private boolean pullLoadEnable;
    private Intent intent;
    private String getDataUrl = "Dapi/Index/index";//获取资讯列表的URL
    /**
     * Built with this fragment as the listener, so every reply arrives in requestSucceedResult or
     * requestFailureMessage.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    /**
     * Article rows in server order; a page-1 reply replaces the contents, later pages append, and
     * the cache restore only fills it while it is empty.
     */
    private ArrayList<AdMessage> adList = new ArrayList<>();
    private FirstPage_ADAdapter adAdapter;

    private boolean refurbishEnable = true;//刷新可用
    private JsonMessageDao jsonMessageDao;//缓存的数据库对象
    private String jsonKey = "FirstPage_AdJson";//缓存资讯type的标志
    private View headView;//头布局容器

    /**
     * Page 1 is treated everywhere as a refresh: success replaces the list and writes the cache,
     * and failure restores pageBeforeRefresh. Any higher page is a load-more, which is decremented
     * on failure.
     */
    private int page = 1;//分页  获取的页数
    /**
     * After pages 1 to 3 are loaded, page is 3; a refresh sets page to 1 and stores 3 here, so a
     * failed refresh puts 3 back and the next load-more asks for page 4.
     */
    private int pageBeforeRefresh = 1;//下拉刷新前的页数
    /**
     * A first page shorter than this many items ends paging at once.
     */
    private int pageSize = 5;//每页展示的条数
    /**
     * Set in getData and cleared only by the two result callbacks for the list URL, so a refresh
     * or load-more started meanwhile is refused.
     */
    private boolean isLoadMessage;//文章正在刷新或加载
    private TTAdNative mTTAdNative;
    private AdSlot adSlot;
    /**
     * Passed to the adapter as the same list object; loaded ads are only appended here, so each
     * load-more that calls getChuanSanJiaAD can add up to three more.
     */
    private List<TTFeedAd> ttFeedAds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment=inflater.inflate(R.layout.fragment_mainpage_firstpage,null);
        if (savedInstanceState!=null){
            refurbishEnable=false;
        }
        // Must run after inflation because it uses viewFragment's context; the ad load is
        // asynchronous and its callback notifies adAdapter.
        getChuanSanJiaAD();//获取穿山甲广告对象 ttFeedAds;
        // init must come before initHeadView, which adds the header to lv_main, and the header is
        // added before setAdapter as older ListView versions require.
        init();
        initHeadView();
        // Filling adList before the adapter is built lets cached rows show without waiting for the
        // network.
        getHistoryData();//开始初始化数据 并获取本地缓存
        adAdapter=new FirstPage_ADAdapter( adList,ttFeedAds,viewFragment.getContext(),this);
        lv_main.setAdapter(adAdapter);
        // Chooses between a full loading view plus request and a refresh over cached rows, based
        // on what getHistoryData found.
        showLoadDataView();

        return viewFragment;
    }

    /**
     * 列表跳转至首行
     */
    public void moveToFirstIndex(){
        // Position 0 is the header view, so this scrolls to the very top including the banner.
        lv_main.setSelection(0);
    }

    /**
     * 加载广告
     */
    private void getChuanSanJiaAD() {
        if (AppApplication.AD_CHUANSHANJIA_OPEN){
            // The native loader and slot are built once and reused by every later load, including
            // one per load-more.
            if (mTTAdNative == null) {
                mTTAdNative = TTAdSdk.getAdManager().createAdNative(viewFragment.getContext());
                // The slot asks for up to three ads with 640x320 images.
                adSlot = new AdSlot.Builder()
                        .setCodeId(AppApplication.AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE) // 广告位id
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(640, 320)
                        .setAdCount(3)
                        .build();
            }
            mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                // Errors are ignored, so the list keeps whatever ads it already has.
                @Override
                public void onError(int errorId, String msg) {
                }
                @Override
                public void onFeedAdLoad(List<TTFeedAd> ads) {
                    if (ads == null || ads.size() == 0){
                        return;
                    }
                    ttFeedAds.addAll(ads);
                    adAdapter.notifyDataSetChanged();
                }

            });
        }

    }

    /**
     * 刷新数据 跳转至首行 和显示正在刷新的布局
     */
    public void startRefurbishData(){
        // With no rows there is nothing to scroll, so only the refresh indicator is started.
        if (!adList.isEmpty()){
            lv_main.setSelection(0);
        }
        // The indicator is started 200 ms later, after the selection change above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pullLayout_main.initLoadShowRefresh();
            }
        }, 200);
    }
    /**
     *进初始化控件
     */
    private void init() {
        lv_main= (LoadMoreListview) viewFragment.findViewById(R.id.lv_main);
        pullLayout_main= (DefaultPullRefreshLayout) viewFragment.findViewById(R.id.pullLayout_main);
        easyLayout_main= (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        // Both retry views call getData with the current page, so a retry repeats the request that
        // failed.
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();//网络错误后的点击事件
            }
        });
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();//获取数据错误后的点击事件
            }
        });
        // Load-more is later switched off by setNoMoreDateNeedLoad and switched back on by
        // setRegainMoreDateNeedLoad in onPullRefreshData.
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);
        // This fragment gets the refresh callback and lv_main is the content being pulled.
        pullLayout_main.setPullRefreshListenerAndView(this,lv_main);
    }

    /**
     * 头布局视图显示
     */
    private void initHeadView() {
        // Guarded so the header is added to each list only once.
        if (headView==null||lv_main.getHeaderViewsCount()==0){
            // When the view is recreated, the new lv_main has no header, so a fresh header is
            // inflated here and a banner hidden earlier by iv_close is visible again.
            headView=LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.head_firstpage_top,null);
            // Both header children route to onClick below.
            headView.findViewById(R.id.layout_adtop).setOnClickListener(this);
            headView.findViewById(R.id.iv_close).setOnClickListener(this);
            lv_main.addHeaderView(headView);
        }
    }

    /**
     * 获取缓存的数据
     */
    private void getHistoryData(){
        jsonMessageDao=new JsonMessageDao(AppApplication.context);
        // Holds the raw JSON of the last non-empty page-1 reply, written under the same key in
        // requestSucceedResult.
        String historyJson=jsonMessageDao.getJsonStrBasisFrom(jsonKey);
        // The isEmpty check stops cached rows from being added twice when the view is recreated
        // while adList still holds items.
        if (historyJson!=null&&adList.isEmpty()){
            // A corrupt cache parses to an empty or partial list instead of throwing.
            ArrayList<AdMessage> list=getAdMessageListFromJson(historyJson);
            if (list!=null&&!list.isEmpty()){
                adList.addAll(list);
            }
        }
    }
    /**
     * 头布局的点击事件  关闭广告 和 跳转到邀请好友
     */
    @Override
    public void onClick(View v) {
       switch (v.getId()){
           case R.id.layout_adtop:
               // A consumer id of 0 means no user is logged in, so the login screen is opened with
               // requestCode "20" as a string extra.
               if (AppApplication.consumer.getId()==0){
                   intent=new Intent();
                   intent.setClass(viewFragment.getContext(), LoginActivity.class);
                   intent.putExtra("requestCode","20");
                   viewFragment.getContext().startActivity(intent);
               }else{
                   intent=new Intent();
                   intent.setClass(viewFragment.getContext(), RequestFriendActivity.class);
                   viewFragment.getContext().startActivity(intent);
               }

               break;
           case R.id.iv_close:
               // Hides only the banner area; the header itself stays in the list.
               headView.findViewById(R.id.layout_adtop).setVisibility(View.GONE);
               break;
       }
    }

    /**
     * 发送请求获取数据
     */
    private void getData(){
        // Set at once rather than when the request is sent, so other requests are blocked during
        // the 500 ms delay too.
        isLoadMessage=true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Values are read when the delayed task runs, so page is taken as it stands 500 ms
                // after the call; cid 10 and device 2 are fixed.
                ArrayMap<String,Object> params=new ArrayMap<>(5);
                params.put("token", AppApplication.consumer.getToken());
                params.put("cid", 10);
                params.put("page", page);
                params.put("device",2);
                params.put("pagesize",pageSize);
                requestUtil.submitHttpRequest_PostRequest(getDataUrl,params);
            }
        },500);

    }
    /**
     * item点击事件
     *
     */
    @Override
    public void onAdapterItemOnClick( int type, int position) {
        // Type 0 is an article row and type 22 is an ad row; other types are ignored.
        switch (type){
            case 0:
                intent=new Intent();
                intent.setClass(viewFragment.getContext(), AdDetailsActivity.class);
                // position is used directly as an index into adList, so the adapter must pass an
                // article index, not a list row that counts the header or ads.
                intent.putExtra("adMessage",adList.get(position));
                viewFragment.getContext().startActivity(intent);
                break;
            case 22://广告点击事件
                // For ads, position indexes the global AppApplication.myAdAllList instead of
                // adList.
                if (AppApplication.myAdAllList.get(position)==null){
                    return;
                }
                // Jump type 1 opens the URL in the app's web view and 2 in an external browser; 4,
                // 5, 7 and 8 open account screens behind a login check; any other type does
                // nothing.
                switch (AppApplication.myAdAllList.get(position).getJump_type()){
                    case 1:
                        if (TextUtils.isEmpty(AppApplication.myAdAllList.get(position).getJump_url())){
                            return;
                        }
                        intent=new Intent(viewFragment.getContext(), PublicWebViewActivity.class);
                        intent.putExtra("url",AppApplication.myAdAllList.get(position).getJump_url());
                        intent.putExtra("needTitleBar",false);
                        viewFragment.getContext().startActivity(intent);
                    break;
                    case 2:
                        if (TextUtils.isEmpty(AppApplication.myAdAllList.get(position).getJump_url())){
                            return;
                        }
                        Uri uri = Uri.parse(AppApplication.myAdAllList.get(position).getJump_url());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Checking for a handler first avoids the ActivityNotFoundException that
                        // startActivity throws when no app can open the URI.
                        if (intent.resolveActivity(viewFragment.getContext().getPackageManager()) != null) {
                            startActivity(Intent.createChooser(intent,"请选择浏览器"));
                        } else {
                            OwerToastShow.show("没有匹配的程序");
                        }
                    break;
                    // Cases 4, 5, 7 and 8 share one pattern: send users with id 0 to login with
                    // requestCode "20", otherwise open the target screen.
                    case 4:
                        //我的资产
                        if (AppApplication.consumer.getId()==0){
                            intent=new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode","20");
                            viewFragment.getContext().startActivity(intent);
                        }else{
                            intent=new Intent(viewFragment.getContext(), MeWalletActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }
                        break;
                    case 5:
                        // 领取返点
                        if (AppApplication.consumer.getId()==0){
                            intent=new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode","20");
                            viewFragment.getContext().startActivity(intent);
                        }else{
                            intent=new Intent(viewFragment.getContext(), MeGetMoneyActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }
                        break;
                    case 7:
                        //基础信息
                        if (AppApplication.consumer.getId()==0){
                            intent=new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode","20");
                            viewFragment.getContext().startActivity(intent);
                        }else{
                            intent=new Intent(viewFragment.getContext(), PersonalInfoActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }

                        break;
                    case 8:
                        //邀请返现
                        if (AppApplication.consumer.getId()==0){
                            intent=new Intent();
                            intent.setClass(viewFragment.getContext(), LoginActivity.class);
                            intent.putExtra("requestCode","20");
                            viewFragment.getContext().startActivity(intent);
                        }else{
                            intent=new Intent(viewFragment.getContext(), RequestFriendActivity.class);
                            viewFragment.getContext().startActivity(intent);
                        }

                        break;
                    default:break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 成功接收到数据
     * @param url Http请求接口
     * @param resultPackage Http请求数据  响应信息
     */
    @Override
    public void requestSucceedResult(String tag, String url, String resultPackage) {
        // A reply whose code is not 200 is handled like a failed request for the list URL; for any
        // other URL it only shows the message.
        if (JsonUtil.getRequestCode(viewFragment.getContext(),resultPackage)!=200){
            OwerToastShow.show(JsonUtil.getRequestMessageHint(resultPackage));
            if (url.contains(getDataUrl)){
                isLoadMessage=false;
                // On page 1, an empty list shows the error view, while existing rows stay on
                // screen and page goes back to its value from before the refresh.
                if (page==1){
                    if (adList.isEmpty()) {
                        easyLayout_main.showGetDataErrorView();
                        pullLayout_main.refreshComplete();
                    } else {
                        page=pageBeforeRefresh;
                        pullLayout_main.refreshComplete();
                    }
                }else{
                    // A failed load-more steps back, e.g. page 3 becomes 2, so the next
                    // onLoadMoreData asks for page 3 again.
                    page--;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }
            }
            return;
        }
        if (url.contains(getDataUrl)){
            // Counted once for each successful list reply.
            AppApplication.actionToAddUserLookTime();
            isLoadMessage=false;
            if (page==1){
                pullLayout_main.refreshComplete();
            }
            // Parse errors give an empty list, which is handled the same as a page with no items.
            ArrayList<AdMessage> newList=getAdMessageListFromJson(resultPackage);
            if (!newList.isEmpty()){
                if (page==1){
                    // Only a non-empty first page is cached and replaces the rows; an empty page-1
                    // reply keeps both the old cache and the old rows, which then stay visible.
                    jsonMessageDao.insertAndUpdateJsonMessage(jsonKey,resultPackage);
                    //清除原有数据 添加新的list
                    adList.clear();
                }
                adList.addAll(newList);
                adAdapter.notifyDataSetChanged();
            }
            if (adList.isEmpty()&&page==1){
               easyLayout_main.showNoDataView();
            }else{
                easyLayout_main.showNormalView();
            }
            // End of data: a later page that comes back empty, or a first page with fewer than
            // pageSize items. A first page of exactly 5 still allows one more request, which then
            // returns empty and shows the end hint.
            if (page!=1){
                //上拉加载更多
                if (newList.isEmpty()) {
                    lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                } else {
                    lv_main.loadMoreDataComplete();
                }
            }else{
                if (newList.size()<pageSize){
                    lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                }
            }
            return;
        }

    }

    /**
     * 请求数据失败时  页面的显示以及提示请求不到的原因
     * @param url Http请求接口
     * @param failureCode 错误响应码
     */
    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode failureCode) {
        // The failure hint is shown for every failed request, whatever its URL.
        BasicUtil.showRequestErrorHintMessage(failureCode);
        if (url.contains(getDataUrl)){
            isLoadMessage=false;
            if (page==1){
                if (adList.isEmpty()){
                    easyLayout_main.showGetDataErrorView();
                    pullLayout_main.refreshComplete();
                }else{
                    page=pageBeforeRefresh;
                    pullLayout_main.refreshComplete();
                }
            }else{
                page--;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
            return;
        }
        // For any other URL, the whole layout switches to the network-error view or the data-error
        // view, depending on the failure code.
        if (failureCode == RequestFailureCode.NETWORK_CONNECT_FAILURE) {
            easyLayout_main.showNetWorkErrorView();//显示网络错误布局
        } else {
            easyLayout_main.showGetDataErrorView();//显示获取数据错误布局
        }

    }
    /**
     * 显示fragment时，对内容初始化或刷新
     * */
    private void showLoadDataView(){
        // Only acts when page is 1; for any other page nothing is shown or requested.
        if (page==1){
            if (adList.isEmpty()){
                easyLayout_main.showLoadingView();
                getData();
            }else{
                // Cached rows stay visible while the pull-refresh indicator is started 500 ms
                // later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullLayout_main.initLoadShowRefresh();
                    }
                },500);
            }
            return;
        }
    }
    /**
     * 解析广告列表数据
     * @param messageJson 获取的Json数据原体
     */
    private ArrayList<AdMessage> getAdMessageListFromJson(String messageJson) {
        // Always returns a non-null list, empty when the JSON cannot be read.
        ArrayList<AdMessage> list = new ArrayList<AdMessage>();
        try {
            // The outer try covers the whole loop, so if item 4 lacks a field, items 0 to 3 are
            // kept and the rest are dropped.
            JSONArray jsonArray = new JSONObject(messageJson).getJSONArray("data");
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                AdMessage adMessage = new AdMessage();
                //文章信息
                adMessage.setId(obj.getInt("id"));
                adMessage.setCid(obj.getInt("cid"));
                adMessage.setTitle(obj.getString("title"));
                // The "seconds" field is stored as the duration and "content" as the video URL.
                adMessage.setDuration(obj.getInt("seconds"));
                adMessage.setImages(obj.getString("image"));
                adMessage.setVideoUrl(obj.getString("content"));
                // A missing or malformed tag_list leaves the tags unset but still keeps the
                // article.
                try {
                    ArrayList<AdTag> tagList = new ArrayList<>();
                    JSONArray tempArray = obj.getJSONArray("tag_list");
                    // At most the first three tags are kept.
                    for (int j = 0, tempLen = tempArray.length(); j < tempLen && j < 3; j++) {
                        JSONObject tempObj = tempArray.getJSONObject(j);
                        AdTag tempAdTag = new AdTag();
                        tempAdTag.setId(tempObj.getString("id"));
                        tempAdTag.setName(tempObj.getString("name"));
                        tempAdTag.setIs_click(tempObj.getInt("is_click"));
                        tagList.add(tempAdTag);
                    }
                    adMessage.setTagList(tagList);
                }catch (Exception e){
                    e.printStackTrace();
                }
                list.add(adMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMoreData() {
        // While a request is running, only a hint is shown and page stays unchanged.
        if (isLoadMessage){
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
        }else{
            // page goes up before getData, which reads it after its delay; each load-more also
            // asks for another batch of feed ads.
            page++;
            getChuanSanJiaAD();
            getData();
        }
    }
    /**
     * 下拉刷新页面
     */
    @Override
    public void onPullRefreshData() {
        // A refresh during a running request only ends the pull animation.
        if (isLoadMessage){
            pullLayout_main.refreshComplete();
        }else{
            // Load-more may have been switched off by an earlier end-of-data reply, so it is
            // turned back on before starting again at page 1.
            lv_main.setRegainMoreDateNeedLoad();
            pageBeforeRefresh=page;
            page=1;
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
