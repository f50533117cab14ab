/*
 * Shows one video's detail page. It fetches the video details first, and on first entry it fetches
 * the first page of comments next; only when that comment response arrives does it build the
 * player, tags, like buttons, collect icons and recommended list. Every request goes through one
 * OkHttpRequestUtil, and requestSucceedResult and requestFailureMessage pick a branch by checking
 * which endpoint path the url contains. Playback state lives in the integer playStatus: player
 * callbacks, taps and lifecycle methods set it and then call showPlayView to redraw the overlay.
 * The handler hides the playback controls after a delay and fills the two ad slots once their SDKs
 * deliver ads, while rotation moves the same player view between the half-screen and full-screen
 * containers.
 */
package com.alvavia.cointrade.activity.details;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hx.ijkplayer_demo.common.PlayerManager;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.AdCommentAllRelyActivity;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.ad.AdDetails_CommentAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdComment;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.bean.AdTag;
import com.alvavia.cointrade.bean.CommentRely;
import com.alvavia.cointrade.config.TXADConfing;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.PlayTimeTaskRedPacketView;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.CoinAward_ADShowDialog;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.DateAndTimeUtil;
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 视频详情
 *
 */
public class AdDetailsActivity extends Activity implements View.OnClickListener, AdapterItemOnClickListener,
        PlayerManager.PlayerStateListener, PlayerManager.PlayerRateListener,SeekBar.OnSeekBarChangeListener,
        HttpRequestUtil.HttpRequestResultInterface, LoadMoreListview.ListViewLoadMoreListener, PlayTimeTaskRedPacketView.PlayTimeTaskViewOnClickListener, TTNativeAd.AdInteractionListener,PlatformActionListener {
    /**
     * Holds the launching intent at first and is then overwritten each time this screen starts
     * another activity, so after any navigation it no longer refers to the launch intent.
     */
    private Intent intent;
    //所需请求地址
    private String getDetailsUrl="Dapi/Index/detail",getCommentUrl="Dapi/Index/getReviewList",lookAndCaiUrl="/Dapi/User/dealLikeForJoke",
            publishCommentUrl="/Dapi/User/comment",publishTagUrl="/Dapi/User/makeTag",addCollectUrl="/Dapi/User/dealCollect",
            cancelCollectUrl="/Dapi/User/cancelCollect",commentLookAndCaiUrl="/Dapi/User/dealLikeForComment",lookTagUrl="/Dapi/User/dealTag";
    /**
     * 网络请求工具
     */
    private OkHttpRequestUtil httpRequestUtil=new OkHttpRequestUtil(this);
    /**
     * 网络请求等待框
     */
    private ActionWaitDialog waitDialog;

    /**
     * Root layer that switches between the loading, network-error, data-error and normal views;
     * init wires both error views to retry the detail request.
     */
    private EasyLayerFrameLayout easyLayout_main;
    private ImageView iv_play;
    /**
     * Created only in initPlayData, so it stays null until the first detail and comment responses
     * have arrived; onResume, onPause and onDestroy check for null for that reason, and onDestroy
     * sets it back to null.
     */
    private PlayerManager player;
    //播放控制器
    private static final int HIDE_PLAYACTION_ITEM=20;
    /**
     * playseek is the draggable bar inside the control overlay; playseek_small is a disabled bar
     * that only shows progress while the controls are hidden. playRete and bufferRete update both.
     */
    private SeekBar playseek,playseek_small;
    private Button btn_look,btn_nolook;
    /**
     * 记录播放条是否正在拖动状态
     */
    private boolean dragging=false;
    /**
     * Starts as the AdMessage passed in the intent, whose id drives every request. It is then
     * replaced by the object parsed from the detail response, and it also carries the pending
     * like/dislike choice in deal_type while that request is in flight.
     */
    private AdMessage adMessage;
    /**
     * 推荐视频列表数据
     */
    private ArrayList<AdMessage> tjAudioList=new ArrayList<>();
    /**
     * 评论内容
     */
    private String commentContent;
    /**
     * 标签内容
     */
    private String tagContent;
    /**
     * Playback state used by showPlayView. This class sets 1 while loading, 2 while playing, 3
     * when paused, 4 when finished and -1 on error; showPlayView also has a branch for 0.
     */
    private int playStatus;
    /**
     * playStatus as it was when the activity was last paused.
     */
    private int statusBeforePause;
    /**
     * The three tag rows and the container for the recommended videos and ad slots, all inside the
     * list header.
     */
    private LinearLayout layout_tag01,layout_tag02,layout_tag03,layout_ad;
    /**
     * Tags shown in the header rows. It is replaced only when a detail response carries a
     * non-empty tag list, and it grows when a tag is published; the index stored on each tag
     * button points into this list.
     */
    private ArrayList<AdTag> tagList=new ArrayList<>();
    /**
     * A LinkedList, so a freshly published comment can be put at the front with addFirst while
     * later pages are appended at the end.
     */
    private LinkedList<AdComment> comList=new LinkedList<AdComment>();
    private AdDetails_CommentAdapter commentAdapter;
    /**
     * Player overlay, inflated once in initPlayData and moved between the half-screen and
     * full-screen containers on rotation.
     */
    private View playView;
    /**
     * Ad slot views. They exist only if the recommended list has at least one entry (csjAdView) or
     * two entries (txAdView), and they stay GONE until handler messages 456 and 457 fill them.
     */
    private View csjAdView;
    private View txAdView;
    /**
     * List header, inflated once; initHeadView checks for null so the header is never added twice.
     */
    private View headView;
    private LoadMoreListview lv_main;
    private InputMethodManager inputManager;
    /**
     * Remembers which tag a lookTag request is about, so the success branch can mark that same
     * object as clicked.
     */
    private AdTag selectTag;
    /**
     * Remembers the comment a like request is about. The object is the one held in comList, so
     * changing it changes the row the adapter shows.
     */
    private AdComment selectAdComment;
    /**
     * Width limit in pixels for one tag row, recomputed on every ShowMoreTagView call.
     */
    private int tagShowWidth;
    /**
     * page is the 1-based comment page. onLoadMoreData raises it before requesting, and both
     * failure paths lower it again, so it always names the last page that loaded.
     */
    private int page=1,pageSize=10;
    /**
     * isLoadMessage blocks a second load-more while one is in flight. isFirstIntoPage stays true
     * until the first comment response has built the page, which decides whether a detail response
     * chains into the comment request.
     */
    private boolean isLoadMessage,isFirstIntoPage=true;
    private PlayTimeTaskRedPacketView ptv_time;
    private EditText et_comment,et_tag;
    /**
     * Number of time rewards claimed on this screen; the timer view is closed once it reaches 3.
     */
    private int getTimeAwardNum;
    /**
     * Set only in onConfigurationChanged: true in landscape, false in portrait.
     */
    private boolean isFullPlay;

    /**
     * Handles three messages: HIDE_PLAYACTION_ITEM hides the controls, 456 fills the feed-ad slot
     * and 457 fills the express-ad slot, all on the thread that created this activity.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case HIDE_PLAYACTION_ITEM:
                    // In landscape the thin progress bar stays invisible; in portrait it reappears
                    // once the controls are gone.
                    findViewById(R.id.layout_playview_action).setVisibility(View.GONE);
                    if (isFullPlay){
                        playView.findViewById(R.id.playseek_small).setVisibility(View.INVISIBLE);
                    }else {
                        playView.findViewById(R.id.playseek_small).setVisibility(View.VISIBLE);
                    }
                    break;
                case 456:
                    // Posted by getChuanSanJiaAD only after ttFeedAd has been assigned, so
                    // ttFeedAd is set here. The title reads "source--description" when a source
                    // exists, otherwise just the description.
                    csjAdView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(ttFeedAd.getSource())){
                        ((TextView)csjAdView.findViewById(R.id.tv_title)).setText(ttFeedAd.getSource()+"--"+ttFeedAd.getDescription());
                    }else{
                        ((TextView)csjAdView.findViewById(R.id.tv_title)).setText(ttFeedAd.getDescription());
                    }

                    // Only the first image of the ad is displayed.
                    if (!ttFeedAd.getImageList().isEmpty()) {
                        ((SimpleDraweeView)csjAdView.findViewById(R.id.iv_pic)).setImageURI(Uri.parse(ttFeedAd.getImageList().get(0).getImageUrl()));
                    }
                    ((SimpleDraweeView)csjAdView.findViewById(R.id.iv_csjlogo)).setImageBitmap(ttFeedAd.getAdLogo());
                    // The whole ad view is registered as both the click view and the
                    // creative-click view; interaction callbacks go to this activity's
                    // TTNativeAd.AdInteractionListener methods, which do nothing.
                    List<View> clickViews = new ArrayList<>();
                    clickViews.add(csjAdView);
                    ttFeedAd.registerViewForInteraction((ViewGroup)csjAdView.findViewById(R.id.layout_mian),clickViews, clickViews, AdDetailsActivity.this);

                    break;
                case 457:
                    // Posted after the express ad loads. The slot is cleared before the first view
                    // from adList is rendered and added into it.
                    txAdView.setVisibility(View.VISIBLE);
                    LinearLayout layout_mian=(LinearLayout)txAdView.findViewById(R.id.layout_mian);
                    layout_mian.removeAllViews();
                    NativeExpressADView nativeExpressADView=adList.get(0);
                    nativeExpressADView.render();
                    layout_mian.addView(nativeExpressADView);

                    break;

            }
        }
    };

    /**
     * initHeadView runs before setAdapter, because older ListView versions accept header views
     * only before an adapter is set. The detail request is sent last, after every view it will
     * update exists.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addetails);

        intent=getIntent();
        // The caller must put an AdMessage under the key "adMessage"; only its id is needed for
        // the first request.
        adMessage=(AdMessage)intent.getSerializableExtra("adMessage");
        init();
        initHeadView();
        commentAdapter=new AdDetails_CommentAdapter(comList,this,this);
        lv_main.setAdapter(commentAdapter);

        getAdDetailsData();

    }

    /**
     * Wires the title bar, bottom action bar, comment and tag input panels and load-more list.
     * Both error views retry the same detail request.
     */
    private void init(){

        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        lv_main=(LoadMoreListview)findViewById(R.id.lv_main);
        // Load-more starts enabled and is switched off only when the very first comment page comes
        // back empty.
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);
        findViewById(R.id.layout_addComment).setOnClickListener(this);
        findViewById(R.id.layout_topMasking).setOnClickListener(this);
        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.btn_publishComment).setOnClickListener(this);
        findViewById(R.id.btn_publishTag).setOnClickListener(this);
        findViewById(R.id.layout_addTag).setOnClickListener(this);
        findViewById(R.id.layout_share).setOnClickListener(this);
        ptv_time=(PlayTimeTaskRedPacketView)findViewById(R.id.ptv_time);
        ptv_time.setPlayTimeTaskViewOnClickListener(this);
        et_comment=(EditText) findViewById(R.id.et_comment);
        et_tag=(EditText)findViewById(R.id.et_tag);
        easyLayout_main=(EasyLayerFrameLayout)findViewById(R.id.easyLayout_main);
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdDetailsData();
            }
        });
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAdDetailsData();
            }
        });
    }
    /**
     * Binds the header's tag rows, ad container and like/dislike buttons; the header view itself
     * is inflated and attached only once.
     */
    private void initHeadView(){
        if (headView==null){
            headView= LayoutInflater.from(this).inflate(R.layout.head_addetails_top,null);
            lv_main.addHeaderView(headView);
        }
        layout_ad= (LinearLayout)headView.findViewById(R.id.layout_ad);
        layout_tag01=(LinearLayout)headView.findViewById(R.id.layout_tag01);
        layout_tag02=(LinearLayout)headView.findViewById(R.id.layout_tag02);
        layout_tag03=(LinearLayout)headView.findViewById(R.id.layout_tag03);
        headView.findViewById(R.id.iv_showTagMore).setOnClickListener(this);
        btn_look=(Button)headView.findViewById(R.id.btn_look);
        btn_look.setOnClickListener(this);
        btn_nolook=(Button) headView.findViewById(R.id.btn_nolook);
        btn_nolook.setOnClickListener(this);

    }

    /**
     * Requests up to 3 feed ads with 640x320 images and keeps only the first. onError is empty, so
     * a failed request leaves the slot hidden.
     */
    private void getChuanSanJiaAD() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(this);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AppApplication.AD_CHUANSHANJIA_ZIXUANRAN_MESSAGEAD_LISTCODE)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build();
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ad) {
                // No ads returned: the slot stays GONE.
                if (ad == null || ad.size() == 0) return;
                ttFeedAd = ad.get(0);

                // The view work is handed to message 456 instead of being done inside the SDK
                // callback.
                if (handler!=null)handler.sendEmptyMessage(456);

            }
        });
    }
    private NativeExpressAD nativeExpressAD;
    private List<NativeExpressADView> adList=new ArrayList<>();
    private TTFeedAd ttFeedAd;
    /**
     * Runs only when AppApplication.AD_CHUANSHANJIA_OPEN is true. Because the loader is created
     * once and only when it is still null, at most one load per activity is started from here.
     */
    private void getTXAD(){
        if (AppApplication.AD_CHUANSHANJIA_OPEN) {
            if (nativeExpressAD==null) {
                nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), TXADConfing.Tencent_AD_APPID,TXADConfing.Tencent_AD_AUDIOPAGE_CODE  , new NativeExpressAD.NativeExpressADListener() {
                    /**
                     * 拉取广告成功的回调
                     */
                    @Override
                    public void onADLoaded(List<NativeExpressADView> adList) {
                        // Loaded views are appended to adList, which message 457 reads from and
                        // onDestroy later destroys.
                        AdDetailsActivity.this.adList.addAll(adList);
                        if (handler!=null)handler.sendEmptyMessage(457);
                    }
                    /**
                     * 广告加载失败的回调
                     */
                    @Override
                    public void onNoAD(AdError error) {

                    }
                    /**
                     * 广告渲染成功的回调
                     */
                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                    }
                    /**
                     * 广告渲染失败的回调
                     */
                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADExposure(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }

                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {

                    }

                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                    }
                });
                // Asks for exactly one ad.
                nativeExpressAD.loadAD(1);
            }
        }
    }

    /**
     * Runs once, on the first comment response. The header shows "暂无评论" only when the server count
     * is 0 and no comments are loaded; otherwise it shows the count. initPlayData must run before
     * showCollectStatus, because that method reads the collect icon inside playView.
     */
    private void initData(AdMessage message){
        ((TextView)headView.findViewById(R.id.tv_title)).setText(message.getTitle());
        if (adMessage.getComment_num()==0&&comList.isEmpty()){
            ((TextView)headView.findViewById(R.id.tv_commentNumHint)).setText("暂无评论");
        }else{
            ((TextView)headView.findViewById(R.id.tv_commentNumHint)).setText(adMessage.getComment_num()+"条评论");
        }
        // Tags start in collapsed, single-row form.
        ShowMoreTagView(false);
        showLookNumView();
        // Playback starts as soon as the page is built.
        initPlayData(adMessage.getVideoUrl());
        showCollectStatus();
        findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
        showTJAudioMessage();
    }

    /**
     * 初始化音频播放布局
     * @param url
     */
    private void initPlayData(String url){

        playView= LayoutInflater.from(this).inflate(R.layout.include_playview,null);
        playView.findViewById(R.id.iv_play).setOnClickListener(this);
        playView.findViewById(R.id.iv_fullChange).setOnClickListener(this);
        playView.findViewById(R.id.btn_toShuPing).setOnClickListener(this);
        playView.findViewById(R.id.iv_collect2).setOnClickListener(this);
        playView.findViewById(R.id.layout_onclickPlay).setOnClickListener(this);
        playView.findViewById(R.id.btn_retry).setOnClickListener(this);
        playView.findViewById(R.id.btn_repeat).setOnClickListener(this);
        ((TextView)playView.findViewById(R.id.tv_title2)).setText(adMessage.getTitle());
        iv_play=(ImageView)playView.findViewById(R.id.iv_play);
        playseek=(SeekBar)playView.findViewById(R.id.playseek);
        playseek_small=(SeekBar)playView.findViewById(R.id.playseek_small);
        playseek_small.setEnabled(false);
        playseek.setEnabled(true);
        playseek.setOnSeekBarChangeListener(this);
        ((FrameLayout)headView.findViewById(R.id.layout_playHalfScreen)).addView(playView);
        player = new PlayerManager(this);
        player.setFullScreenOnly(false);
        player.setScaleType("wrapContent");
        player.setPlayerStateListener(this);
        player.setPlayerRateListener(this);
        player.play(url);
        // Loading state until the player reports onPlay or onError.
        playStatus=1;
        showPlayView();
    }

    /**
     * Builds the recommended list and puts an ad slot before the first item and another before the
     * second. With three recommendations the order is: feed-ad slot, rec0, express-ad slot, rec1,
     * rec2. With none, no ads are requested.
     */
    private void showTJAudioMessage(){
        layout_ad.removeAllViews();
        int index=0;
        for (AdMessage ad:tjAudioList){
            if (index==0) {
                csjAdView = LayoutInflater.from(this).inflate(R.layout.itemview_addetails_tjadlist_csjad, null);
                layout_ad.addView(csjAdView);
                csjAdView.setVisibility(View.GONE);
                getChuanSanJiaAD();
            }
            if (index==1) {
                txAdView = LayoutInflater.from(this).inflate(R.layout.itemview_addetails_tjadlist_txad, null);
                layout_ad.addView(txAdView);
                txAdView.setVisibility(View.GONE);
                getTXAD();

            }
            final View tjView= LayoutInflater.from(this).inflate(R.layout.itemview_addetails_tjadlist,null);
            ((TextView)tjView.findViewById(R.id.tv_time)).setText(DateAndTimeUtil.getShowAudioLengthTimePoint(ad.getDuration()));
            ((TextView)tjView.findViewById(R.id.tv_title)).setText(ad.getTitle());
            if (!TextUtils.isEmpty(ad.getImages())){
                ((SimpleDraweeView)tjView.findViewById(R.id.iv_pic)).setImageURI(Uri.parse(ad.getImages()));
            }
            tjView.findViewById(R.id.layout_mian).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chosen recommendation in a new AdDetailsActivity.
                    // FLAG_ACTIVITY_CLEAR_TOP makes the system close activities above a running
                    // instance of this class in the task.
                    intent=new Intent();
                    intent.setClass(tjView.getContext(),AdDetailsActivity.class);
                    intent.putExtra("adMessage",ad);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    tjView.getContext().startActivity(intent);
                }
            });
            if (ad.getTagList()!=null&&!ad.getTagList().isEmpty()){
                TextView tv_tag01,tv_tag02,tv_tag03;
                // The cases fall through on purpose: size 3 fills tag03, then tag02, then tag01,
                // and size 2 fills tag02 and tag01. The parser keeps at most 3 tags per
                // recommendation, so every non-empty list matches a case.
                switch (ad.getTagList().size()){
                    case 3:
                        tv_tag03=(TextView)tjView.findViewById(R.id.tv_tag03);
                        tv_tag03.setVisibility(View.VISIBLE);
                        tv_tag03.setText(ad.getTagList().get(2).getName());
                    case 2:
                        tv_tag02=(TextView)tjView.findViewById(R.id.tv_tag02);
                        tv_tag02.setVisibility(View.VISIBLE);
                        tv_tag02.setText(ad.getTagList().get(1).getName());
                    case 1:
                        tv_tag01=(TextView)tjView.findViewById(R.id.tv_tag01);
                        tv_tag01.setVisibility(View.VISIBLE);
                        tv_tag01.setText(ad.getTagList().get(0).getName());
                        break;
                }
            }
            layout_ad.addView(tjView);
            index++;
        }
    }

    /**
     * 显示顶和跟不顶
     */
    private void showLookNumView(){
        // An empty like_status means the user has not voted, so neutral labels are shown.
        // Otherwise integer division gives the like share: good 3, bad 1 gives 100*3/4 = 75, shown
        // as "喜欢 75%" and "讨厌 25%". The two always add up to 100.
        if (TextUtils.isEmpty(adMessage.getLike_status())){
            btn_look.setText("喜欢");
            btn_nolook.setText("讨厌");
            btn_look.setBackgroundResource(R.drawable.bg_addetails_adaction_look_unselect);
            btn_nolook.setBackgroundResource(R.drawable.bg_addetails_adaction_nolook_unselect);
        }else{
            int dingint=100*adMessage.getGood_num()/(adMessage.getBad_num()+adMessage.getGood_num());
            btn_look.setText("喜欢 "+dingint+"%");
            btn_nolook.setText("讨厌 "+(100-dingint)+"%");
            // Only the chosen side gets the selected background and white text.
            if (adMessage.getLike_status().equals("good")){
                btn_look.setBackgroundResource(R.drawable.bg_addetails_adaction_look_select);
                btn_look.setTextColor(getResources().getColor(R.color.white_ffffff));
                btn_nolook.setBackgroundResource(R.drawable.bg_addetails_adaction_nolook_unselect);
            }else if (adMessage.getLike_status().equals("bad")){
                btn_nolook.setTextColor(getResources().getColor(R.color.white_ffffff));
                btn_look.setBackgroundResource(R.drawable.bg_addetails_adaction_look_unselect);
                btn_nolook.setBackgroundResource(R.drawable.bg_addetails_adaction_nolook_select);
            }
        }
    }
    /**
     * Keeps two icons in step, the bottom-bar one and the one in the player overlay. playView must
     * already exist, so this runs only after initPlayData.
     */
    private void showCollectStatus(){
        if (adMessage.getCollect_status() == 1){
            ((ImageView)playView.findViewById(R.id.iv_collect2)).setImageResource(R.drawable.icon_addetails_collected);
            ((ImageView)findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_addetails_collected);
        }else {
            ((ImageView)playView.findViewById(R.id.iv_collect2)).setImageResource(R.drawable.icon_addetails_uncollect);
            ((ImageView)findViewById(R.id.iv_collect)).setImageResource(R.drawable.icon_addetails_uncollect);
        }
    }

    //**************************************************网络请求************************************************//

    /**
     * 获取详情页数据
     */
    private void getAdDetailsData(){
        // The loading view and hidden bottom bar appear only while the page has never been built,
        // including retries from the error views.
        if (isFirstIntoPage){
            findViewById(R.id.layout_bottom).setVisibility(View.INVISIBLE);
            easyLayout_main.showLoadingView();
        }
        ArrayMap<String,Object> paramMap=new ArrayMap<>(5);
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("id",adMessage.getId());
        paramMap.put("device", 2);
        // The answer arrives in requestSucceedResult under the getDetailsUrl branch.
        httpRequestUtil.submitHttpRequest_PostRequest(getDetailsUrl,paramMap);
    }
    /**
     * 获取评论数据
     */
    private void getCommentData(){
        // Sends whatever page currently holds; callers set page before calling.
        ArrayMap<String,Object> paramMap=new ArrayMap<String,Object>();
        paramMap.put("token",AppApplication.consumer.getToken());
        paramMap.put("joke_id",adMessage.getId());
        paramMap.put("device", 2);
        paramMap.put("page", page);
        paramMap.put("pagesize", pageSize);
        httpRequestUtil.submitHttpRequest_PostRequest(getCommentUrl,paramMap);
    }

    @Override
    public void onClick(View v) {
        // All views registered in init, initHeadView and initPlayData land here, identified by
        // their id.
        switch (v.getId()){
            case R.id.btn_topTitleBack:
                finish();
                break;
            case R.id.layout_addComment:
                // A consumer id of 0 means nobody is logged in, so a login prompt is shown instead
                // of the action; the same check guards every write action below.
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }
                // Swaps the action bar for the comment panel. setInputKeyboardShow also shows the
                // mask, and tapping the mask closes the panel again.
                findViewById(R.id.layout_action_btn).setVisibility(View.GONE);
                findViewById(R.id.layout_publishTag).setVisibility(View.GONE);
                findViewById(R.id.layout_publishComment).setVisibility(View.VISIBLE);
                setInputKeyboardShow(true,0);
                break;
            case R.id.layout_topMasking:
                // Closes whichever input panel is open, passing the matching type so the keyboard
                // is hidden through that panel's window token.
                if (findViewById(R.id.layout_publishComment).getVisibility()==View.VISIBLE){
                    setInputKeyboardShow(false,0);
                    findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                    findViewById(R.id.layout_publishTag).setVisibility(View.GONE);

                }else if (findViewById(R.id.layout_publishTag).getVisibility()==View.VISIBLE){
                    setInputKeyboardShow(false,1);
                    findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                    findViewById(R.id.layout_publishTag).setVisibility(View.GONE);
                }
                break;

            case R.id.layout_collect:
            case R.id.iv_collect2:
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }else{
                    // Acts as a toggle: an already-collected video (status 1) sends a cancel (2);
                    // anything else sends an add (1).
                    if (adMessage.getCollect_status()==1){
                        collectAction(2);
                    }else{
                        collectAction(1);
                    }
                }
                break;
            case R.id.btn_publishComment:
                publishCommentAction();
                break;
            case R.id.btn_publishTag:
                publishTagAction();
                break;
            case R.id.btn_toShuPing:
                // Only asks the player to leave full-screen; the layout swap itself happens in
                // onConfigurationChanged once the orientation changes.
                player.setFullScreenOnly(false);
                break;
            case R.id.iv_fullChange:
                findViewById(R.id.layout_playview_action).setVisibility(View.GONE);
                // The current orientation, not the button, decides the direction.
                if (isFullPlay){
                    player.setFullScreenOnly(false);
                }else {
                    player.setFullScreenOnly(true);
                }
                break;
            case R.id.iv_play:
                // Paused (3) resumes and playing (2) pauses. Error (-1) and every other state,
                // such as loading or finished (4), restart the URL from the beginning; for
                // example, a tap after onComplete replays the video.
                switch (playStatus){
                    case 3:
                        player.onResume();
                        playStatus=2;
                        showPlayView();
                        break;
                    case 2:
                        player.onPause();
                        playStatus=3;
                        showPlayView();
                        break;
                    case -1:
                        player.play(adMessage.getVideoUrl());
                        playStatus=1;
                        showPlayView();
                        break;
                    default:
                        player.play(adMessage.getVideoUrl());
                        playStatus=1;
                        showPlayView();
                        break;
                }
                break;
            case R.id.layout_onclickPlay:
                // Toggles the control overlay. When it is shown, every pending handler message is
                // dropped, so the 4000 ms hide countdown restarts from this tap.
                if (findViewById(R.id.layout_playview_action).getVisibility()==View.VISIBLE){
                    findViewById(R.id.layout_playview_action).setVisibility(View.GONE);
                    if (isFullPlay){
                        playView.findViewById(R.id.playseek_small).setVisibility(View.INVISIBLE);
                    }else {
                        playView.findViewById(R.id.playseek_small).setVisibility(View.VISIBLE);
                    }
                }else{
                    findViewById(R.id.layout_playview_action).setVisibility(View.VISIBLE);
                    playView.findViewById(R.id.playseek_small).setVisibility(View.INVISIBLE);
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessageDelayed(HIDE_PLAYACTION_ITEM,4000);
                }
                break;
            case R.id.iv_showTagMore:
                // The expanded state is read from the second row's visibility; there is no
                // separate flag for it.
                if (layout_tag02.getVisibility()==View.VISIBLE){
                    ShowMoreTagView(false);
                    ((ImageView)v).setImageResource(R.drawable.icon_addetails_tagmore_down);
                }else{
                    ShowMoreTagView(true);
                    ((ImageView)v).setImageResource(R.drawable.icon_addetails_tagmore_up);
                }
                break;
            case R.id.layout_addTag:
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }
                // Same panel swap as for comments, but opens the tag panel and focuses the tag
                // field.
                findViewById(R.id.layout_action_btn).setVisibility(View.GONE);
                findViewById(R.id.layout_publishTag).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                setInputKeyboardShow(true,1);


                break;
            case R.id.btn_repeat:
                ((TextView)findViewById(R.id.tv_playedTime)).setText(generateTime(0));
                player.play(adMessage.getVideoUrl());
                playStatus=1;
                showPlayView();
                break;
            case R.id.btn_retry:
                player.play(adMessage.getVideoUrl());
                playStatus=1;
                showPlayView();
                break;
            case R.id.btn_look:
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }
                // A vote is sent only if like_status is still empty, so each video can be voted on
                // once from this screen.
                if (TextUtils.isEmpty(adMessage.getLike_status())){
                    lookAndCaiAction(1);
                }
                break;
            case R.id.btn_nolook:
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }
                if (TextUtils.isEmpty(adMessage.getLike_status())){
                    lookAndCaiAction(2);
                }
                break;
            case R.id.layout_share:
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }
                // Shares the video to the Wechat platform as a web page. The outcome arrives in
                // this class's PlatformActionListener methods, and only onComplete acts on it.
                Platform wxPlatform= ShareSDK.getPlatform(Wechat.NAME);
                Platform.ShareParams shareParams=new Platform.ShareParams();
                wxPlatform.setPlatformActionListener(this);
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle("看视频领红包,1元可提现");
                shareParams.setText(adMessage.getTitle());
                shareParams.setImageUrl(adMessage.getImages());
                shareParams.setUrl(adMessage.getShare_url());
                wxPlatform.share(shareParams);

                break;
            default:break;
        }
    }

    @Override
    public void onAdapterItemOnClick(int type,int position) {
        switch (type){
            case 101:
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this,"该操作需要登录,是否前往登录?", 100);
                    return;
                }
                lookAndCaiToCommentAction(comList.get(position),1);

                break;
            case 0:
            case 102:
                intent=new Intent();
                intent.setClass(this,AdCommentAllRelyActivity.class);
                intent.putExtra("comment",comList.get(position));
                startActivity(intent);
                break;
            default:break;
        }
    }

    /**
     * 标签被查看
     * @param curTag
     */
    private void lookTagAction(AdTag curTag){
        // The wait dialog is created once, shared by every write request, and dismissed at the top
        // of both response callbacks.
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this,false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        ArrayMap<String,Object> paramMap=new ArrayMap<String,Object>(5);
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("tag_id",curTag.getId());
        paramMap.put("joke_id",adMessage.getId());
        paramMap.put("device", 2);
        httpRequestUtil.submitHttpRequest_PostRequest(lookTagUrl,paramMap);
    }


    /**
     * 顶和踩
     * @param look_or_cai 顶-1，踩-2
     */
    private void lookAndCaiAction(int look_or_cai){
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this,false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        // Stores the choice (1 like, 2 dislike) on adMessage so the success branch knows which
        // count to raise.
        adMessage.setDeal_type(look_or_cai);
        ArrayMap<String,Object> paramMap=new ArrayMap<>();
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("device", 2);
        paramMap.put("joke_id",adMessage.getId());
        paramMap.put("deal_type",look_or_cai);
        httpRequestUtil.submitHttpRequest_PostRequest(lookAndCaiUrl,paramMap);
    }

    /**
     * 发布评论
     */
    private void publishCommentAction(){
        // The comment is checked for being empty, then for being under 5 characters. The text is
        // kept in commentContent so a local comment can be built once the server returns an id.
        if (TextUtils.isEmpty(et_comment.getText())){
            OwerToastShow.show("评论内容不能为空");
            return;
        }
        String content=et_comment.getText().toString();
        if (content.length()<5){
            OwerToastShow.show("评论内容不能少于5字");
            return;
        }
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this,false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        this.commentContent=content;
        ArrayMap<String,Object> paramMap=new ArrayMap<>();
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("device", 2);
        paramMap.put("joke_id",adMessage.getId());
        paramMap.put("content", content);
        httpRequestUtil.submitHttpRequest_PostRequest(publishCommentUrl,paramMap);

    }

    /**
     * 发布标签
     */
    private void publishTagAction(){
        if (TextUtils.isEmpty(et_tag.getText())){
            OwerToastShow.show("标签内容不能为空");
            return;
        }
        // Any tag shorter than 2 characters is rejected. The accepted text is kept in tagContent
        // for the local AdTag built on success.
        String content=et_tag.getText().toString();
        if (content.length()<2){
            OwerToastShow.show("标签内容不能少于5字");
            return;
        }
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this,false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        this.tagContent=content;
        ArrayMap<String,Object> paramMap=new ArrayMap<>();
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("device", 2);
        paramMap.put("joke_id",adMessage.getId());
        paramMap.put("name", this.tagContent);
        httpRequestUtil.submitHttpRequest_PostRequest(publishTagUrl,paramMap);
    }

    /**
     * 收藏和取消收藏
     */
    private void collectAction(int status){
//        status=1:点击收藏;2:点击取消收藏
        if (waitDialog==null){
            // Lazily creates the shared wait dialog, as the other actions do.
            waitDialog=new ActionWaitDialog(this,false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        ArrayMap<String,Object> paramMap=new ArrayMap<>();
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("device", 2);
        paramMap.put("joke_id",adMessage.getId());
        // Status 1 posts to the add-collect endpoint and status 2 to the cancel endpoint; the
        // response branches then flip collect_status.
        if (status==1){
            httpRequestUtil.submitHttpRequest_PostRequest(addCollectUrl,paramMap);
        }else if (status==2){
            httpRequestUtil.submitHttpRequest_PostRequest(cancelCollectUrl,paramMap);
        }
    }

    /**
     * 评论点赞或者踩
     */
    private void lookAndCaiToCommentAction(AdComment curComment,int type){
        // The shown code calls this only with type 1 (like). deal_type is stored on the comment
        // object itself so the success branch can read it back.
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this,false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        this.selectAdComment=curComment;
        this.selectAdComment.setDeal_type(type);
        ArrayMap<String,Object> paramMap=new ArrayMap<>();
        paramMap.put("token",AppApplication.consumer.getToken());
        paramMap.put("device", 2);
        paramMap.put("comment_id",selectAdComment.getId());
        paramMap.put("deal_type",type);
        httpRequestUtil.submitHttpRequest_PostRequest(commentLookAndCaiUrl,paramMap);
    }
    //**************************************************添加子控件************************************************//

    /**
     * 获取tag标签布局
     * @param curTag
     * @return
     */
    private View getADTagView(int index,AdTag curTag){
        // The button's tag stores its index in tagList, which the click listener uses to find the
        // AdTag. A tag already clicked (is_click 1) is drawn red and gets no listener, so it
        // cannot be sent twice.
        View layout_tag=LayoutInflater.from(this).inflate(R.layout.itemview_addetails_taglist,null);
        Button btn_tag=(Button)layout_tag.findViewById(R.id.btn_tag);
        btn_tag.setTag(index);
        btn_tag.setText(curTag.getName());
        if (curTag.getIs_click()==1){
            btn_tag.setTextColor(getResources().getColor(R.color.red_ff2357));
        }else{
            btn_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index=(Integer)v.getTag();
                    if (AppApplication.consumer.getId()==0){
                        BasicUtil.showNeedLoginDialog(AdDetailsActivity.this,"该操作需要登录,是否前往登录?", 100);
                        return;
                    }
                    selectTag=tagList.get(index);
                    lookTagAction(tagList.get(index));



                }
            });
        }
        return layout_tag;
    }

    /**
     * 显示标签
     * @param isMore
     */
    private void ShowMoreTagView(boolean isMore){
        // Rebuilds the tag rows from tagList on every call. measure(0, 0) passes UNSPECIFIED
        // specs, so each row reports its natural width. A row is measured before the next tag is
        // added, so it can run past the limit by one tag; for example, with a limit of 870 px a
        // row at 800 px still takes a 150 px tag.
        if (tagList.isEmpty()){//隐藏标签布局
            headView.findViewById(R.id.layout_tag).setVisibility(View.GONE);
        }else{
            headView.findViewById(R.id.layout_tag).setVisibility(View.VISIBLE);
        }
        layout_tag01.removeAllViews();
        layout_tag02.removeAllViews();
        layout_tag03.removeAllViews();
        WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
        if (!isMore){
            layout_tag02.setVisibility(View.GONE);
            layout_tag03.setVisibility(View.GONE);
            // Collapsed: one row, limited to the display width minus DensityUtil.getPxFromDp(70f);
            // the first time the row reaches the limit, the method returns and the remaining tags
            // are left out.
            tagShowWidth=wm.getDefaultDisplay().getWidth()- DensityUtil.getPxFromDp(70f);
            for (int index=0;index<tagList.size();index++){
                View tag = getADTagView(index,tagList.get(index));
                layout_tag01.measure(0, 0);
                if (layout_tag01.getMeasuredWidth()>=tagShowWidth){
                    return;
                }
                layout_tag01.addView(tag);
            }
        }else{
            // Expanded: up to three rows with a slightly smaller limit. Each tag goes into the
            // first row not yet past the limit, and once all three are past it the method returns.
            tagShowWidth=wm.getDefaultDisplay().getWidth()- DensityUtil.getPxFromDp(100f);
            layout_tag02.setVisibility(View.VISIBLE);
            layout_tag03.setVisibility(View.VISIBLE);
            for (int index=0;index<tagList.size();index++){
                View tag = getADTagView(index,tagList.get(index));
                layout_tag01.measure(0, 0);
                if (layout_tag01.getMeasuredWidth()>tagShowWidth){
                    layout_tag02.measure(0, 0);
                    if (layout_tag02.getMeasuredWidth()>tagShowWidth){
                        layout_tag03.measure(0, 0);
                        if (layout_tag03.getMeasuredWidth()>tagShowWidth){
                            return ;
                        }
                        layout_tag03.addView(tag);
                    }else{
                        layout_tag02.addView(tag);
                    }
                }else{
                    layout_tag01.addView(tag);
                }
            }
        }
    }


    /**
     * 根据播放状态刷新播放界面
     */
    private void showPlayView(){
        // Maps playStatus onto the overlay and drives the reward timer: it starts in state 2 and
        // stops in states 3 and 4, while loading and error leave it running or stopped as it was.
        switch (playStatus){
            case 1:
                playView.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
                playView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                playView.findViewById(R.id.iv_play).setVisibility(View.GONE);
                // View.findViewById returns the view itself when the id matches, so this line sets
                // iv_play; in the loading state iv_play ends up INVISIBLE after first being set
                // GONE.
                iv_play.findViewById(R.id.iv_play).setVisibility(View.INVISIBLE);
                playView.findViewById(R.id.layout_playOver).setVisibility(View.GONE);
                iv_play.setImageResource(R.drawable.icon_addetails_adaction_stop);
                break;
            case 0:
                playView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_playOver).setVisibility(View.GONE);
                iv_play.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                iv_play.setImageResource(R.drawable.icon_addetails_adaction_play);
                break;
            case 2:
                ptv_time.startRunTime();
                playView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                playView.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                iv_play.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                playView.findViewById(R.id.layout_playOver).setVisibility(View.GONE);
                iv_play.setImageResource(R.drawable.icon_addetails_adaction_stop);
                break;
            case 3:
                ptv_time.stopRunTime();
                playView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_playOver).setVisibility(View.GONE);
                iv_play.findViewById(R.id.iv_play).setVisibility(View.VISIBLE);
                iv_play.setImageResource(R.drawable.icon_addetails_adaction_play);
                break;
            case 4:
                ptv_time.stopRunTime();
                playView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_error).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_playOver).setVisibility(View.VISIBLE);
                iv_play.findViewById(R.id.iv_play).setVisibility(View.INVISIBLE);
                iv_play.setImageResource(R.drawable.icon_addetails_adaction_play);
                break;
            case -1:
                playView.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                playView.findViewById(R.id.layout_error).setVisibility(View.VISIBLE);
                playView.findViewById(R.id.layout_playOver).setVisibility(View.GONE);
                iv_play.findViewById(R.id.iv_play).setVisibility(View.INVISIBLE);
                iv_play.setImageResource(R.drawable.icon_addetails_adaction_play);
                break;
            default:
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While dragging, playRete and bufferRete stop moving the large bar, so the thumb follows
        // the finger.
        dragging=true;
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Passes the raw progress value, which is on the same scale the player reports as pro in
        // playRete.
        player.seekTo(seekBar.getProgress());
        dragging=false;
    }
    /**
     * Turns milliseconds into a clock string, with zero-padded hours only when there is at least
     * one hour. 3725000 ms gives 3725 s, so hours 1, minutes 2, seconds 5, and "01:02:05"; 65000
     * ms gives " 1:05", which trim turns into "1:05".
     */
    private String generateTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds).trim() : String.format("%2d:%02d", minutes, seconds).trim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 全屏播放时返回键先退出全屏
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && isFullPlay) {
            // In full screen, Back leaves full screen and consumes the key instead of closing the
            // page.
            player.setFullScreenOnly(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //************************************************播放监听************************************************//

    @Override
    public void onComplete() {
        // Both bars go back to 0 and the replay layer appears; a tap on the play icon or repeat
        // then starts the URL again.
        playStatus=4;
        playseek.setProgress(0);
        playseek_small.setProgress(0);
        showPlayView();
    }

    @Override
    public void onError() {
        // Shows the error layer with its retry button.
        playStatus=-1;
        showPlayView();
    }

    @Override
    public void onLoading() {
        playStatus=1;
        showPlayView();
    }

    @Override
    public void onPlay() {
        // The total-time label is filled only when the player reports a positive duration.
        long duration =  player.getDuration();
        if (duration>0){
            ((TextView)playView.findViewById(R.id.tv_allTime)).setText(generateTime(duration));
        }
        playStatus=2;
        showPlayView();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            isFullPlay=false;
            playView.findViewById(R.id.playseek_small).setVisibility(View.VISIBLE);
            playView.findViewById(R.id.layout_playview_action_top).setVisibility(View.GONE);
            ((FrameLayout)findViewById(R.id.layout_playFullScreen)).removeAllViews();
            ((FrameLayout)headView.findViewById(R.id.layout_playHalfScreen)).addView(playView);
            findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_playFullScreen).setVisibility(View.GONE);
        }else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            isFullPlay=true;
            playView.findViewById(R.id.layout_playview_action_top).setVisibility(View.VISIBLE);
            playView.findViewById(R.id.playseek_small).setVisibility(View.GONE);
            ((FrameLayout)headView.findViewById(R.id.layout_playHalfScreen)).removeAllViews();
            ((FrameLayout)findViewById(R.id.layout_playFullScreen)).addView(playView);
            findViewById(R.id.layout_playFullScreen).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_main).setVisibility(View.GONE);
        }
    }

    @Override
    public void bufferRete(int rete) {
        if (!dragging){
            playseek.setSecondaryProgress(rete);
        }
        playseek_small.setSecondaryProgress(rete);
    }

    @Override
    public void playRete(long time,int pro) {
        if (time>0){
            ((TextView)findViewById(R.id.tv_playedTime)).setText(generateTime(time));
        }
        if (!dragging){
            playseek.setProgress(pro);
        }
        playseek_small.setProgress(pro);

        AppApplication.actionToAddUserLookTime();
    }

    //**************************************************网络请求回调(多条件)************************************************//

    @Override
    public void requestSucceedResult(String tag, String url, String rc) {
        // Every endpoint path is distinct and none contains another, so at most one branch below
        // handles a given url.
        if (waitDialog != null) {// 取消等待框
            waitDialog.dismiss();
        }
        // A non-200 code on a comment request rolls back page and shows the retry footer for later
        // pages, or the error view when nothing is loaded. Other requests show the server's
        // message, and a failed detail request also shows the error view.
        if (JsonUtil.getRequestCode(this,rc)!=200) {
            if (url.contains(getCommentUrl)){
                isLoadMessage=false;
                if (page>1){
                    page--;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }else if (comList.isEmpty()){
                    easyLayout_main.showGetDataErrorView();
                }
                return;
            }
            OwerToastShow.show(JsonUtil.getRequestMessageHint(rc));
            if (url.contains(getDetailsUrl)||url.contains(getCommentUrl)){
                easyLayout_main.showGetDataErrorView();
            }
        }else{
            if (url.contains(getDetailsUrl)){
                AdMessage message=getAdMessageFromJson(rc);
                if (message==null){
                    easyLayout_main.showGetDataErrorView();
                }else{
                    // The parsed object replaces the one from the intent. Tags are replaced only
                    // when the new list is non-empty. On first entry the comments are fetched
                    // next; on later loads only the like buttons are refreshed.
                    adMessage=message;
                    if (adMessage.getTagList()!=null&&!adMessage.getTagList().isEmpty()){
                        tagList.clear();
                        tagList.addAll(adMessage.getTagList());
                    }
                    if (isFirstIntoPage){
                        getCommentData();
                    }else {
                        showLookNumView();
                    }
                }
            }else if (url.contains(getCommentUrl)){
                // Clears the in-flight flag before anything else so load-more works again.
                // Comments are appended. An empty first page turns load-more off, while an empty
                // later page shows the no-more footer. isFirstIntoPage is cleared after initData,
                // so later detail responses never rebuild the player.
                isLoadMessage=false;
                ArrayList<AdComment> list=getAdCommentListFromJson(rc);
                if (!list.isEmpty()){
                    comList.addAll(list);
                    commentAdapter.notifyDataSetChanged();
                    if (page!=1){
                        lv_main.loadMoreDataComplete();
                    }
                }else{
                    if (page!=1){
                        lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                    }else {
                        lv_main.loadMoreDataComplete();
                        lv_main.setPullLoadEnable(false);
                    }
                }
                easyLayout_main.showNormalView();
                if (isFirstIntoPage){
                    initData(adMessage);
                    isFirstIntoPage=false;
                }
            }else if (url.contains(lookAndCaiUrl)){
                OwerToastShow.show("操作成功");
                // The counts are raised locally from the stored deal_type instead of being
                // reloaded; showLookNumView then shows percentages and the selected side.
                if (adMessage.getDeal_type()==1){
                    adMessage.setGood_num(adMessage.getGood_num()+1);
                    adMessage.setLike_status("good");
                    showLookNumView();
                }else if (adMessage.getDeal_type()==2){
                    adMessage.setBad_num(adMessage.getBad_num()+1);
                    adMessage.setLike_status("bad");
                    showLookNumView();
                }
            }else if (url.contains(publishCommentUrl)){
                // comment_id is above 0 only when the server returns comment_check 0; in that case
                // a local comment is built from the stored text and the user's profile and put
                // first. Re-setting the adapter and setSelection(0) jump the list back to the top.
                int comment_id=getCommentIdFromJson(rc);
                OwerToastShow.show(JsonUtil.getRequestMessageHint(rc));
                et_comment.setText("");
                setInputKeyboardShow(false,0);
                findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                findViewById(R.id.layout_publishTag).setVisibility(View.GONE);
                if (comment_id>0){
                    AdComment curCom=new AdComment();
                    curCom.setId(comment_id);
                    curCom.setContent(commentContent);
                    curCom.setUserName(AppApplication.consumer.getNickName());
                    curCom.setJoke_id(adMessage.getId());
                    curCom.setLevel(AppApplication.consumer.getLevel());
                    curCom.setAvatar(AppApplication.consumer.getUser_photo());
                    comList.addFirst(curCom);
                    adMessage.setComment_num(adMessage.getComment_num()+1);
                    ((TextView)headView.findViewById(R.id.tv_commentNumHint)).setText(adMessage.getComment_num()+"条评论");
                    commentAdapter.notifyDataSetChanged();
                    easyLayout_main.showNormalView();
                    lv_main.setAdapter(commentAdapter);
                    lv_main.setSelection(0);
                }
            }else if (url.contains(publishTagUrl)){
                // When tag_id is above 0, the new tag is added to tagList and the rows are redrawn
                // expanded so all rows are visible.
                int tag_id = getTagIdFromJson(rc);
                OwerToastShow.show(JsonUtil.getRequestMessageHint(rc));
                et_tag.setText("");
                setInputKeyboardShow(false,1);
                findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                findViewById(R.id.layout_publishTag).setVisibility(View.GONE);
                if (tag_id > 0) {
                    OwerToastShow.show(JsonUtil.getRequestMessageHint(rc));
                    adMessage.setTag_num(adMessage.getTag_num() + 1);
                    AdTag adTag = new AdTag();
                    adTag.setName(tagContent);
                    adTag.setId(tag_id + "");
                    tagList.add(adTag);
                    ShowMoreTagView(true);
                }
            }else if (url.contains(addCollectUrl)){
                OwerToastShow.show("收藏成功");
                // Switches both collect icons through showCollectStatus.
                adMessage.setCollect_status(1);
                adMessage.setComment_num(adMessage.getComment_num()+1);
                showCollectStatus();
            }else if (url.contains(cancelCollectUrl)){
                OwerToastShow.show("取消成功");
                adMessage.setCollect_status(0);
                if (adMessage.getComment_num()>0){
                    adMessage.setComment_num(adMessage.getComment_num()-1);
                }
                showCollectStatus();
            }else if (url.contains(commentLookAndCaiUrl)){
                // selectAdComment is the same object held in comList, so changing it and notifying
                // the adapter updates that row.
                if (selectAdComment.getDeal_type()==1){
                    OwerToastShow.show("点赞成功");
                    selectAdComment.setGood_num(selectAdComment.getGood_num()+1);
                    selectAdComment.setLike_status("good");
                }
                commentAdapter.notifyDataSetChanged();
            }else if (url.contains(lookTagUrl)){
                OwerToastShow.show("操作成功");
                // Marking the tag as clicked and rebuilding in the current collapsed or expanded
                // state turns it red and removes its listener.
                selectTag.setIs_click(1);
                if (layout_tag02.getVisibility()==View.VISIBLE){
                    ShowMoreTagView(true);
                }else{
                    ShowMoreTagView(false);
                }
            }

        }

    }

    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode requestFailureCode) {
        if (waitDialog != null) {// 取消等待框
            waitDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(requestFailureCode);
        if (url.contains(getDetailsUrl)){
            switch (requestFailureCode){
                case NETWORK_CONNECT_FAILURE:
                    easyLayout_main.showNetWorkErrorView();
                    break;
                default:
                    easyLayout_main.showGetDataErrorView();
                    break;
            }
        }else if (url.contains(getCommentUrl)){
            isLoadMessage=false;
            if (page==1){
                if (comList.isEmpty()){
                    easyLayout_main.showGetDataErrorView();
                }
            }else {
                page--;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
        }
    }


//*****************************Json解析*****************************************//
    /**
     * 获取评论后返回的评论id
     * @param result
     * @return
     */
    private int getCommentIdFromJson(String result){
        try {
            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
            if (jsonObject.getInt("comment_check")==0){
                return jsonObject.getInt("comment_id");

            }else{
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取标签后返回的标签id
     * @param result
     * @return
     */
    private int getTagIdFromJson(String result){
        try {
            JSONObject jsonObject = new JSONObject(result).getJSONObject("data");
            if (jsonObject.getInt("tag_check")==0){
                return jsonObject.getInt("tag_id");

            }else{
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 从获得的数据中解析出AdMessage
     * @param result
     * @return
     */
    private AdMessage getAdMessageFromJson(String result){
        try {
            JSONObject jsonObject=new JSONObject(result).getJSONObject("data");

            AdMessage message=new AdMessage();
            message.setId(jsonObject.getInt("id"));
            message.setCid(jsonObject.getInt("cid"));
            message.setTitle(jsonObject.getString("title"));
            message.setDuration(jsonObject.getInt("seconds"));
            message.setImages(jsonObject.getString("image"));
            message.setShare_url(jsonObject.getString("share_url"));
            message.setVideoUrl(jsonObject.getString("content"));
            message.setLike_status(jsonObject.getString("like_status"));
            message.setCollect_status(jsonObject.getInt("collect_status"));
            message.setTag_num(jsonObject.getInt("tag_num"));
            message.setBad_num(jsonObject.getInt("bad_num"));
            message.setComment_num(jsonObject.getInt("comment_num"));
            message.setGood_num(jsonObject.getInt("good_num"));
            message.setComment_num(jsonObject.getInt("comment_num"));
            try {
                ArrayList<AdTag> tagList=new ArrayList<>();
                JSONArray jsonArray=jsonObject.getJSONArray("tag_list");
                int len=jsonArray.length();
                for (int i=0;i<len;i++){
                    JSONObject j=jsonArray.getJSONObject(i);
                    AdTag tag=new AdTag();
                    tag.setId(j.getString("id"));
                    tag.setName(j.getString("name"));
                    tag.setIs_click(j.getInt("is_click"));
                    tagList.add(tag);
                }
                message.setTagList(tagList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //塞入推荐视频
            try {
                // Cleared first, so a response without extends_list leaves no stale
                // recommendations.
                tjAudioList.clear();
                JSONArray ja=jsonObject.getJSONArray("extends_list");
                int len=ja.length();
                for (int i=0;i<len;i++){
                    JSONObject j=ja.getJSONObject(i);
                    AdMessage m=new AdMessage();
                    m.setId(j.getInt("id"));
                    m.setTitle(j.getString("title"));
                    m.setDuration(j.getInt("seconds"));
                    m.setImages(j.getString("image"));
                    m.setVideoUrl(j.getString("content"));
                    try {
                        JSONArray ja2=j.getJSONArray("tag_list");
                        ArrayList<AdTag> tagList=new ArrayList<>();
                        // At most 3 tags are kept per recommendation, matching the three tag views
                        // each item has. A bad tag_list leaves that item without tags but still
                        // adds it.
                        for (int i2=0;i2<ja2.length()&&i2<3;i2++){
                            JSONObject j2=ja2.getJSONObject(i2);
                            AdTag tag=new AdTag();
                            tag.setId(j2.getString("id"));
                            tag.setName(j2.getString("name"));
                            tagList.add(tag);
                        }
                        m.setTagList(tagList);
                    } catch (Exception e) {
                    }

                    tjAudioList.add(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return message;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从评论的接口数据中解析出评论
     * @param result
     * @return
     */
    private ArrayList<AdComment> getAdCommentListFromJson(String result){
        ArrayList<AdComment> resultComList=new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
            int len = jsonArray.length();
            for (int ci = 0; ci < len; ci++) {
                JSONObject j2 = jsonArray.getJSONObject(ci);
                AdComment com = new AdComment();
                com.setId(j2.getInt("id"));
                com.setJoke_id(j2.getInt("joke_id"));
                com.setContent(j2.getString("content"));
                com.setGood_num(j2.getInt("good_num"));
                com.setBad_num(j2.getInt("bad_num"));
                com.setLike_status(j2.getString("like_status"));
                JSONObject user = j2.getJSONObject("user_info");
                com.setLevel(user.getInt("level"));
                com.setAvatar(user.getString("avatar"));
                com.setUserName(user.getString("username"));
                //塞入回复
                try {
                    JSONObject reply = j2.getJSONObject("reply_info");
                    com.setReply_num(reply.getInt("reply_num"));
                    JSONArray replyJArray = reply.getJSONArray("reply_list");
                    ArrayList<CommentRely> replyList = new ArrayList<>();
                    for (int ri = 0; ri < replyJArray.length(); ri++) {
                        JSONObject rj = replyJArray.getJSONObject(ri);
                        CommentRely rel = new CommentRely();
                        // Replies carry the current video id and their parent comment id as a
                        // string.
                        rel.setJoke_id(adMessage.getId());
                        rel.setAt_comment_id(com.getId() + "");
                        rel.setContent(rj.getString("content"));
                        rel.setUsername(rj.getString("user_name"));
                        replyList.add(rel);
                    }
                    com.setReplyList(replyList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                resultComList.add(com);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }



        return resultComList;
    }
//*****************************生命周期*****************************************//

    @Override
    protected void onResume() {
        super.onResume();
        // Restores a user pause (3) or a finished state (4) recorded in onPause without resuming;
        // any other recorded state resumes playback. For example, pausing by hand and then
        // switching apps keeps the video paused on return.
        if (player != null && (statusBeforePause==3||statusBeforePause==4)) {
            playStatus=statusBeforePause;
            showPlayView();
        }else if (player != null) {
            player.onResume();
            playStatus=2;
            showPlayView();
        }
    }

    @Override
    protected void onPause() {
        // The state is recorded before being forced to paused, so onResume can tell a user pause
        // apart from one caused by the lifecycle.
        super.onPause();
        if (player != null) {
            statusBeforePause=playStatus;
            player.onPause();
            playStatus=3;
            showPlayView();
            AppApplication.actionToAddUserLookTime();
        }
    }



    /**
     * 显示键盘
     * @param isShow
     */
    public void setInputKeyboardShow(boolean isShow,int type){
        // type 0 uses the comment field and panel, any other value the tag ones. The mask appears
        // with the keyboard, so a tap outside the panel reaches onClick and closes it.
        if (inputManager==null){
            inputManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        }
        if (isShow){
            if (type==0){
                et_comment.requestFocus();
                inputManager.showSoftInput(et_comment,0);
            }else{
                et_tag.requestFocus();
                inputManager.showSoftInput(et_tag,0);
            }
            findViewById(R.id.layout_topMasking).setVisibility(View.VISIBLE);
        }else{
            if (type==0){
                View view=findViewById(R.id.layout_publishComment);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            }else{
                View view=findViewById(R.id.layout_publishTag);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
            findViewById(R.id.layout_topMasking).setVisibility(View.GONE);
        }
    }




    @Override
    public void onLoadMoreData() {
        // While a page is in flight, only a wait hint is shown; otherwise page moves on and the
        // next page is requested, and both failure paths undo the increment.
        if (isLoadMessage){
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
        }else{
            page++;
            isLoadMessage=true;
            getCommentData();
        }
    }

    @Override
    public void onPlayTimeTaskViewOnclick(boolean isAwardClick) {
        // A reward tap while logged out opens LoginActivity with the extra "20". Otherwise the
        // task is reported to the server and the award dialog is shown. After the third claim the
        // timer closes for good; before that, the shared static playTime is reset to 0 and the
        // timer restarts.
        if (isAwardClick){
            if (AppApplication.consumer.getId()==0){
                intent=new Intent();
                intent.setClass(this, LoginActivity.class);
                intent.putExtra("requestCode","20");
                startActivity(intent);
            }else {
                AppApplication.completeTaskToServer(22);
                new CoinAward_ADShowDialog(this,"100",22).show();
                getTimeAwardNum++;
                if (getTimeAwardNum>=3){
                    ptv_time.closeRunTime();
                }else {
                    PlayTimeTaskRedPacketView.playTime=0;
                    ptv_time.startRunTime();
                }
            }
        }else{
            // Any other tap on the timer view opens LookAudioRewardHintActivity, a class from this
            // same package.
            intent=new Intent(this, LookAudioRewardHintActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onDestroy() {

        // The player is paused and its overlay set to paused before being destroyed, then nulled
        // so no later callback uses it. Each express-ad view loaded into adList is destroyed too.
        if (player!=null){
            player.onPause();
            playStatus=3;
            showPlayView();

            player.onDestroy();
            player=null;
        }
        for(NativeExpressADView view:adList){
            view.destroy();
        }

        if (ptv_time!=null){
            ptv_time.destroyDrawingCache();
        }


        super.onDestroy();
    }

    /**
     * Feed-ad interaction callbacks need no handling on this screen.
     */
    @Override
    public void onAdClicked(View view, TTNativeAd ad) {

    }

    @Override
    public void onAdCreativeClick(View view, TTNativeAd ad) {

    }

    @Override
    public void onAdShow(TTNativeAd ad) {

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        AppApplication.completeTaskToServer(13);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
