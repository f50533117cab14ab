/*
 * Builds the detail screen for one IntensionContent item: a list header with the item's text,
 * images or gif, like and dislike counters, and a paged comment list that supports load-more,
 * posting, liking comments and sharing. The caller must hand over the content through
 * setIntensionContent before onCreateView, because init and initData read it straight away. Every
 * server call goes through the single OkHttpRequestUtil, whose replies come back to
 * requestSucceedResult or requestFailureMessage and are routed by matching the request path.
 * Fields such as page, isLoadMessage, commentContent and selectIntensionComment carry a request's
 * context across that asynchronous gap. Two native express ad loaders post messages to handler,
 * which attaches their views to the header's two ad slots; onDestroy clears handler and destroys
 * the ads.
 */
package com.alvavia.cointrade.activity.details.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.AdCommentAllRelyActivity;
import com.alvavia.cointrade.activity.details.IntensionDetailsActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.intension.IntensionDetails_CommentAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdComment;
import com.alvavia.cointrade.bean.CommentRely;
import com.alvavia.cointrade.bean.IntensionComment;
import com.alvavia.cointrade.bean.IntensionContent;
import com.alvavia.cointrade.config.TXADConfing;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.SharePlatformToDialog;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.SubmitShareResultUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 今日意向的 详情界面的频道
 *
 */
public class IntensionDetails_ContentFragment extends Fragment implements View.OnClickListener, SharePlatformToDialog.OnShareResultListener, HttpRequestUtil.HttpRequestResultInterface
,LoadMoreListview.ListViewLoadMoreListener, AdapterItemOnClickListener, LoadMoreListview.ListScrollStateChangedListener {

    /**
     * Root view inflated in onCreateView. Every findViewById call and every Context used for
     * dialogs, ads and intents comes from it, so no method here may run before onCreateView.
     */
    private View viewFragment;

    /**
     * Found only once, in init. The null check there keeps the same list, and its load-more state,
     * when init runs again after the details reply.
     */
    private LoadMoreListview lv_main;
    /**
     * Built over commentList itself, so any change to commentList must be followed by
     * notifyDataSetChanged to reach the screen.
     */
    private IntensionDetails_CommentAdapter adapter;
    /**
     * Switches the screen among the normal view, a network-error view and a data-error view, each
     * with its own retry action set in init.
     */
    private EasyLayerFrameLayout easyLayout_main;

    /**
     * requestSucceedResult picks its branch by testing whether the request path contains one of
     * these strings, in a fixed order. A path that contained another would be handled by the
     * earlier branch.
     */
    private String getCommentUrl = "/Dapi/Index/getReviewList";
    private String lookAndCaiUrl = "/Dapi/User/dealLikeForJoke";
    private String publishCommentUrl = "/Dapi/User/comment";
    private String commentLookAndCaiUrl = "/Dapi/User/dealLikeForComment";
    private String getIntensionDetailsUrl = "/Dapi/Index/detail";

    /**
     * Reused for each launch of the comment reply screen.
     */
    private Intent intent;
    /**
     * One request helper serves every call in this class and reports back to this fragment. That
     * is why replies must be told apart by path.
     */
    private OkHttpRequestUtil httpRequestUtil = new OkHttpRequestUtil(this);
    /**
     * A LinkedList so that a newly posted comment can be put at the head with addFirst. The
     * adapter shares this same list.
     */
    private LinkedList<IntensionComment> commentList = new LinkedList<>();
    /**
     * 1-based page of comments. onLoadMoreData raises it before the request, and both failure
     * paths lower it again, so after a failed load-more it once more names the last page that
     * loaded.
     */
    private int page = 1;
    /**
     * A later page with fewer comments than this is read as the last page. Example: a second page
     * with 7 comments ends loading.
     */
    private int pageSize = 20;

    private EditText et_msg;
    /**
     * True while a load-more request is in flight. It is set in onLoadMoreData and cleared by
     * every comment-list reply, whether that reply succeeds or fails.
     */
    private boolean isLoadMessage;
    /**
     * Holds the posted text until the server replies, so the local copy of the new comment can be
     * built without reading the input box, which has been cleared by then.
     */
    private String commentContent;
    /**
     * The comment whose like request is pending. Only one is held, so a second request sent before
     * the first reply replaces it.
     */
    private IntensionComment selectIntensionComment;

    /**
     * List header holding the content, the image views, the comment-count hint and both ad slots.
     * It is inflated once, so later initData calls update the same views.
     */
    private View headView;
    private SimpleDraweeView iv_single,iv_multi_01,iv_multi_02,iv_multi_03;
    private RelativeLayout layout_topUserMsg,layout_topNoUserMsg;

    /**
     * NativeExpressAD loader. The null check in getTXAD means it is built at most once per
     * fragment instance.
     */
    private NativeExpressAD nativeExpressAD;
    /**
     * First ad returned by the TTAdNative loader. Message 456 shows it and onDestroy destroys it.
     */
    private TTNativeExpressAd nativeExpressAd;
    /**
     * Slot for the TTNativeExpressAd view; layout_ad2 below takes the NativeExpressADView. Both
     * are found in headView by initData.
     */
    private LinearLayout layout_ad1;
    private LinearLayout layout_ad2;

    /**
     * Fetched on first use by setInputKeyboardShow.
     */
    private InputMethodManager inputManager;
    /**
     * Created on first use by whichever action needs it first, then shared. Every reply or failure
     * dismisses it, even for requests that never showed it.
     */
    private ActionWaitDialog waitDialog;
    /**
     * Set by the caller, then replaced by the parsed details reply. That replacement keeps the gif
     * size already measured.
     */
    private IntensionContent intensionContent;

    /**
     * Must be called before the view is created, because onCreateView passes this object to init
     * and initData without a null check.
     */
    public void setIntensionContent(IntensionContent intensionContent) {
        this.intensionContent = intensionContent;
    }

    /**
     * Order matters. init finds lv_main, and initData then uses it and adds the header while no
     * adapter is set yet; only after that is the adapter attached. The ad listeners only post
     * messages to handler, so their views are attached later from the message queue. The details
     * and comment requests run at the same time, and their replies may come back in either order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.fragment_intensiondetails,null);
        // Also called when a gif header is shown and whenever scrolling stops.
        AppApplication.actionToAddUserLookTime();
        // 获取穿山甲广告
        getChuanSanJiaAD();
        getTXAD();
        // 初始化控件
        init(intensionContent);
        // 初始化数据
        initData(intensionContent);

        // This fragment is passed as the item click listener, so row clicks arrive in
        // onAdapterItemOnClick with a type code.
        adapter = new IntensionDetails_CommentAdapter(commentList, viewFragment.getContext(),this);
        lv_main.setAdapter(adapter);
        getIntensionDetails();
        getCommentData();
        return viewFragment;
    }

    /**
     * Runs from onCreateView and again after each successful details reply. Setting the listeners
     * a second time replaces the first ones, so clicks are not doubled.
     */
    private void init(IntensionContent intensionContent){
        viewFragment.findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_look).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_cai).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_addComment).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_topMasking).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_share).setOnClickListener(this);
        viewFragment.findViewById(R.id.btn_publishComment).setOnClickListener(this);

        et_msg = (EditText) viewFragment.findViewById(R.id.et_comment);
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);

        if (lv_main == null) {
            lv_main = (LoadMoreListview) viewFragment.findViewById(R.id.lv_main);
            // Inside the null check, so load-more is turned on only the first time. A list that
            // has since turned loading off is not turned back on when init runs again.
            lv_main.setPullLoadEnable(true);
        }
        lv_main.setListViewLoadMoreListener(this);
        lv_main.setListScrollStateChangedListener(this);

        // The network-error retry fetches only the current comments page.
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCommentData();
            }
        });
        // The data-error retry fetches the details again, but fetches comments only when none have
        // loaded. A successful comment reply appends, so fetching again would add the same page
        // twice.
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                easyLayout_main.showNormalView();
                getIntensionDetails();
                if (commentList.isEmpty()){
                    getCommentData();
                }
            }
        });

        ((TextView)viewFragment.findViewById(R.id.tv_lookNum)).setText(intensionContent.getGood_num()+"");
        ((TextView)viewFragment.findViewById(R.id.tv_caiNum)).setText(intensionContent.getBad_num()+"");
    }



    /**
     * Asks the TTAdNative loader for one express ad, but only when
     * AppApplication.AD_CHUANSHANJIA_OPEN is set. The accepted width is the screen width converted
     * from px to dp, and the height is given as 0. The result is handed over through message 456.
     */
    private void getChuanSanJiaAD(){
        if (AppApplication.AD_CHUANSHANJIA_OPEN){
            TTAdSdk.getAdManager().createAdNative(viewFragment.getContext()).loadNativeExpressAd(new AdSlot.Builder()
                            .setCodeId(AppApplication.AD_CHUANSHANJIA_AUDIOPAGE_CODE) //广告位id
                            .setNativeAdType(2)
                            .setSupportDeepLink(true)
                            .setAdCount(1)
                            .setExpressViewAcceptedSize(DensityUtil.getDpFromPX(AppApplication.ScreenWidthPx),0)
                            .setImageAcceptedSize(640,320)
                            .build(),
                    new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                        }
                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            // With no ad returned, nothing is shown and layout_ad1 keeps whatever
                            // visibility the layout gives it.
                            if (ads == null || ads.size() == 0){
                                return;
                            }
                            nativeExpressAd = ads.get(0);
                            // handler is null only after onDestroy, when there is no view left to
                            // show the ad in. The ad is then destroyed at once.
                            if (handler != null){
                                handler.sendEmptyMessage(456);
                            }else {
                                nativeExpressAd.destroy();
                            }
                        }
                    });
        }
    }

    // 腾讯的广告
    private List<NativeExpressADView> adList = new ArrayList<>();
    /**
     * Gated by the same AD_CHUANSHANJIA_OPEN flag as getChuanSanJiaAD, so both ad sources are
     * loaded or skipped together. The loaded views are handed over through message 457.
     */
    private void getTXAD(){
        if (AppApplication.AD_CHUANSHANJIA_OPEN && nativeExpressAD == null){
            nativeExpressAD = new NativeExpressAD(viewFragment.getContext(), new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT)
                    , TXADConfing.Tencent_AD_APPID, TXADConfing.Tencent_AD_AUDIOPAGE_CODE, new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> list) {
                    // Every returned view goes into adList so onDestroy can destroy it, though
                    // message 457 shows only the first.
                    adList.addAll(list);
                    if (handler != null){
                        handler.sendEmptyMessage(457);
                    }else {
                        for (NativeExpressADView adView : list){
                            adView.destroy();
                        }
                    }
                }

                @Override
                public void onRenderFail(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                }

                @Override
                public void onADExposure(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClicked(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADClosed(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

                }

                @Override
                public void onNoAD(AdError adError) {

                }
            });
            // Requests a single ad.
            nativeExpressAD.loadAD(1);
        }
    }

    /**
     * Fills the header from the given content. It runs first from onCreateView and again after the
     * details reply. Example: a comment_num of 0 with no comments loaded shows the no-comments
     * hint, while a comment_num of 3 shows the count with its suffix.
     */
    private void initData(IntensionContent intensionContent){
        if (headView == null){
            headView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.header_intensiondetails_content, null);
            layout_ad1 = (LinearLayout)headView.findViewById(R.id.layout_ad1);
            layout_ad2 = (LinearLayout)headView.findViewById(R.id.layout_ad2);
        }

        if (!TextUtils.isEmpty(intensionContent.getCname())){
            ((Button)viewFragment.findViewById(R.id.btn_topTitleBack)).setText(intensionContent.getCname());
        }

        // 评论数量
        if (intensionContent.getComment_num() == 0 && commentList.isEmpty()){
            ((TextView)headView.findViewById(R.id.tv_commentNumHint)).setText("暂无评论");
        }else {
            ((TextView)headView.findViewById(R.id.tv_commentNumHint)).setText(intensionContent.getComment_num()+"条评论");
        }

        // 点赞点踩的颜色显示
        if (intensionContent.getLike_status().equals("good")){
            ((ImageView)viewFragment.findViewById(R.id.iv_look)).setImageResource(R.drawable.icon_intension_look_highlight);
            // Disabling the voted side stops a second vote of the same kind. getLike_status must
            // not be null here, since equals is called on it.
            viewFragment.findViewById(R.id.layout_look).setEnabled(false);
        }else if (intensionContent.getLike_status().equals("bad")){
            ((ImageView)viewFragment.findViewById(R.id.iv_cai)).setImageResource(R.drawable.icon_intension_cai_highlight);
            viewFragment.findViewById(R.id.layout_cai).setEnabled(false);
        }

        iv_single = (SimpleDraweeView)headView.findViewById(R.id.iv_single);
        iv_multi_01 = (SimpleDraweeView)headView.findViewById(R.id.iv_multi_01);
        iv_multi_02 = (SimpleDraweeView)headView.findViewById(R.id.iv_multi_02);
        iv_multi_03 = (SimpleDraweeView)headView.findViewById(R.id.iv_multi_03);

        // Type 1 is text, 2 is images and 3 is gif. Any other type leaves the picture layouts as
        // the layout file sets them.
        switch (intensionContent.getType()) {
            case 1: // 纯文本
                headView.findViewById(R.id.layout_pic01).setVisibility(View.GONE);
                headView.findViewById(R.id.layout_pic02).setVisibility(View.GONE);
                // 正常模式下
                if (!BasicUtil.WEBSERVER_URL_FRONT.contains("test")){
                    String string = intensionContent.getContent().replace("<p><br></p>","");
                    ((TextView)headView.findViewById(R.id.tv_content)).setText(BasicUtil.dealwithContentSymbol(string));
                }else {// 测试模式下 富文本解析
                    String string = intensionContent.getContent().replace("<p><br></p>","");
                    ((TextView)headView.findViewById(R.id.tv_content)).setText(Html.fromHtml(string));
                }
                break;
            case 2: // 正常图文
                headView.findViewById(R.id.layout_pic01).setVisibility(View.GONE);
                headView.findViewById(R.id.layout_pic02).setVisibility(View.VISIBLE);
                // For image and gif items the title takes the place of the text. With no title the
                // text view is hidden.
                if (!TextUtils.isEmpty(intensionContent.getTitle())){
                    ((TextView)headView.findViewById(R.id.tv_content)).setText(BasicUtil.dealwithContentSymbol(intensionContent.getTitle()));
                }else {
                    headView.findViewById(R.id.tv_content).setVisibility(View.GONE);
                }
                // A null image list leaves all three image views as the layout sets them.
                if(intensionContent.getImagesList() != null ) {
                    // The cases fall through on purpose. A size of 3 or more shows the first three
                    // images, 2 shows the first two, and 1 shows the first. A size of 0 shows none.
                    switch (Math.min(intensionContent.getImagesList().size(), 3)) {
                        case 3:
                            iv_multi_03.setVisibility(View.VISIBLE);
                            setPicSimpleDraweeViewLayoutParams(intensionContent.getImagesList().get(2),iv_multi_03);
                        case 2:
                            iv_multi_02.setVisibility(View.VISIBLE);
                            setPicSimpleDraweeViewLayoutParams(intensionContent.getImagesList().get(1),iv_multi_02);
                        case 1:
                            iv_multi_01.setVisibility(View.VISIBLE);
                            setPicSimpleDraweeViewLayoutParams(intensionContent.getImagesList().get(0),iv_multi_01);
                            break;
                    }
                }
                break;
            case 3: //gif
                headView.findViewById(R.id.layout_pic01).setVisibility(View.VISIBLE);
                headView.findViewById(R.id.layout_pic02).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(intensionContent.getTitle())){
                    ((TextView)headView.findViewById(R.id.tv_content)).setText(BasicUtil.dealwithContentSymbol(intensionContent.getTitle()));
                }else {
                    headView.findViewById(R.id.tv_content).setVisibility(View.GONE);
                }
                AppApplication.actionToAddUserLookTime();
                // 改变图片的长宽
                setGifSimpleDraweeViewLayoutParams(intensionContent,iv_single);
                break;
        }

        // On the first call no adapter is set yet, so the header is added. When initData runs
        // again after the details reply the adapter is present, so the header is not added twice.
        if (lv_main.getAdapter() == null){
            lv_main.addHeaderView(headView);
        }
    }

    /**
     * 设置 普通图片的比例
     */
    private void setPicSimpleDraweeViewLayoutParams(final String picUrl, final SimpleDraweeView sv){
        // Once the final image is set, reads its real size from the disk-cache file and sizes the
        // view to full screen width with a matching height. Example: on a 1080 px screen an
        // 800x600 image gets a height of 1080*600/800 = 810. The view's parent must give
        // LinearLayout.LayoutParams, or the cast fails.
        ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                // 按图片地址从缓存中获取文件
                FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                        .getResource(new SimpleCacheKey(picUrl));
                if (resource != null) {
                    // 获得图片在 FileCache中的路径
                    String path = resource.getFile().getPath();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Fills only outWidth and outHeight, without building the bitmap.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);// 只解码尺寸
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)sv.getLayoutParams();
                    layoutParams.width = AppApplication.ScreenWidthPx ;
                    // Multiplying before dividing keeps integer precision. The result is then
                    // truncated, so a 1080*270/480 case gives 607.
                    layoutParams.height = layoutParams.width * options.outHeight / options.outWidth ;
                    sv.setLayoutParams(layoutParams);
                }
            }
        };
        // The listener above fires only after this controller has loaded the image, so the resize
        // follows the load.
        sv.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(picUrl))
                .setControllerListener(controllerListener)
                .build());
    }

    /**
     * 设置gif 图 比例
     */
    private void setGifSimpleDraweeViewLayoutParams(final IntensionContent intensionContent, final SimpleDraweeView sv){
        // The preview URL is chosen by priority: gif_simple first, then gifUrl, and otherwise this
        // literal stays. The chosen URL is both the cache key and the image that is loaded.
        String gif_simple = "www.bai";
        // 获取当前gif图的低分辨率图片地址
        if (!TextUtils.isEmpty(intensionContent.getGif_simple())){
            gif_simple = intensionContent.getGif_simple();
        }else if (!TextUtils.isEmpty(intensionContent.getGifUrl())){
            gif_simple = intensionContent.getGifUrl();
        }

        // 按图片地址从缓存中获取文件
        FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                .getResource(new SimpleCacheKey(gif_simple));
        // Two paths. If the preview file is already cached, the view is sized now. If not, the
        // preview is loaded first, and this method is called again once the file is in the cache.
        if (resource != null) {
            // A width of 0 means the size has not been measured yet. It is stored on the content,
            // so later calls, and the object that replaces it after the details reply, skip the
            // decode.
            if (intensionContent.getSinglePicWidth() == 0){
                // 获得图片在 FileCache中的路径
                String path = resource.getFile().getPath();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);// 只解码尺寸
                intensionContent.setSinglePicHeight(options.outHeight);
                intensionContent.setSinglePicWidth(options.outWidth);
            }
            // The parent must give RelativeLayout.LayoutParams. Example: a 480x270 gif on a 1080
            // px screen gets a height of 1080*270/480 = 607.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)sv.getLayoutParams();
            layoutParams.width = AppApplication.ScreenWidthPx ;
            layoutParams.height = layoutParams.width * intensionContent.getSinglePicHeight() / intensionContent.getSinglePicWidth() ;
            sv.setLayoutParams(layoutParams);

            // Plays the full gif when one is known, and otherwise animates the preview.
            if (!TextUtils.isEmpty(intensionContent.getGifUrl())){
                sv.setController(	Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(intensionContent.getGifUrl()))
                        .setAutoPlayAnimations(true)
                        .build());
            }else {
                sv.setController(	Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(gif_simple))
                        .setAutoPlayAnimations(true)
                        .build());
            }
        }else {
            // Final copy so the listener below can use the same cache key.
            final String gifUrl = gif_simple;

            // 先加载图片，进入缓存后再重新计算比例
            PipelineDraweeControllerBuilder draweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(gif_simple)).setAutoPlayAnimations(false);
            ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(
                        String id,
                        @Nullable ImageInfo imageInfo,
                        @Nullable Animatable anim) {
                    FileBinaryResource file = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                            .getResource(new SimpleCacheKey(gifUrl));
                    if (file != null) {
                        setGifSimpleDraweeViewLayoutParams(intensionContent,sv);
                    }
                }
            };
            draweeControllerBuilder.setControllerListener(controllerListener);
            sv.setController(draweeControllerBuilder.build());
        }
    }

    /**
     * Like, dislike, comment and share first check AppApplication.consumer.getId(). An id of 0
     * opens the login prompt and stops there.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_topTitleBack:// 返回键
                // Assumes the hosting activity is IntensionDetailsActivity.
                IntensionDetailsActivity ida = (IntensionDetailsActivity)viewFragment.getContext();
                ida.finish();
                break;
            case R.id.layout_look: // 顶  点赞
                if (AppApplication.consumer.getId() == 0){
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(),"该操作需要登录,是否前往登录?",100);
                    return;
                }
                // Deal type 1 is a like and 2 is a dislike. lookAndCaiAction stores the type on
                // the content so the reply handler knows which counter to raise.
                lookAndCaiAction(1);
                break;
            case R.id.layout_cai: //踩
                if (AppApplication.consumer.getId() == 0){
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(),"该操作需要登录,是否前往登录?",100);
                    return;
                }
                lookAndCaiAction(2);
                break;
            case R.id.layout_addComment: // 添加评论
                if (AppApplication.consumer.getId() == 0){
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(),"该操作需要登录,是否前往登录?",100);
                    return;
                }
                // Swaps the action bar for the comment input and raises the keyboard, which also
                // shows the masking layer.
                viewFragment.findViewById(R.id.layout_action_btn).setVisibility(View.GONE);
                viewFragment.findViewById(R.id.layout_publishComment).setVisibility(View.VISIBLE);
                setInputKeyboardShow(true);
                break;
            case R.id.layout_share: // 分享
                if (AppApplication.consumer.getId() == 0){
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(),"该操作需要登录,是否前往登录?",100);
                    return;
                }
                // The dialog reports back through shareResult.
                SharePlatformToDialog sptd = new SharePlatformToDialog(viewFragment.getContext(), intensionContent);
                sptd.setOnShareResultListener(this);
                sptd.show();
                break;
            case R.id.btn_publishComment: // 发布评论
                publishCommentAction();
                break;
            case R.id.layout_topMasking: // 非发表评论区 点击屏幕隐藏输入法
                // The masking layer is only visible while the comment input is open. Tapping it
                // closes the keyboard and brings back the action bar.
                if (viewFragment.findViewById(R.id.layout_publishComment).getVisibility() == View.VISIBLE){
                    setInputKeyboardShow(false);
                    viewFragment.findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                    viewFragment.findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                }
                break;
            case R.id.layout_comment: // 点击评论按钮
                // Position 0 is the header, so 1 is the first comment.
                lv_main.setSelection(1);
                break;
            default:
                break;
        }
    }

    /**
     * 获取评论数据
     */
    private void getCommentData(){
        // Sends whatever page is currently held; callers adjust page first. The reply appends to
        // commentList.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("token",AppApplication.consumer.getToken());
        params.put("joke_id",intensionContent.getId());
        params.put("device",2);
        params.put("page",page);
        params.put("pagesize",pageSize);
        httpRequestUtil.submitHttpRequest_PostRequest(getCommentUrl,params);
    }

    /**
     * 获取该意向的详情
     */
    private void getIntensionDetails(){
        // Its reply rebuilds intensionContent and runs init and initData again.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>();
        params.put("token",AppApplication.consumer.getToken());
        params.put("id",intensionContent.getId());
        params.put("device",2);
        httpRequestUtil.submitHttpRequest_PostRequest(getIntensionDetailsUrl,params);
    }

    /**
     * 点赞 点踩
     */
    private void lookAndCaiAction(int dealType){
        // The reply carries no request data, so the deal type is stored on the content.
        // requestSucceedResult reads it back to choose the counter and the icon.
        if (waitDialog == null){
            waitDialog = new ActionWaitDialog(viewFragment.getContext(),false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        intensionContent.setDeal_type(dealType);
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("token",AppApplication.consumer.getToken());
        params.put("device",2);
        params.put("joke_id",intensionContent.getId());
        params.put("deal_type",dealType);
        httpRequestUtil.submitHttpRequest_PostRequest(lookAndCaiUrl,params);
    }

    /**
     * 评论 点赞 点踩
     * @param intensionComment
     * @param dealType
     */
    private void lookAndCaiToCommentAction(IntensionComment intensionComment,int dealType){
        if (waitDialog == null){
            waitDialog = new ActionWaitDialog(viewFragment.getContext(),false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        // Remembered so the reply can update this exact comment object, which the adapter also
        // holds.
        this.selectIntensionComment = intensionComment;
        intensionComment.setDeal_type(dealType);
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("token",AppApplication.consumer.getToken());
        params.put("device",2);
        params.put("comment_id",intensionComment.getId());
        params.put("deal_type",dealType);
        httpRequestUtil.submitHttpRequest_PostRequest(commentLookAndCaiUrl,params);
    }

    /**
     * 进行评论
     *
     */
    private void publishCommentAction(){
        // An empty box and text under 5 characters are both rejected before any request. length
        // counts UTF-16 units, so a 4-character entry is refused.
        if (TextUtils.isEmpty(et_msg.getText())){
            OwerToastShow.show("评论内容不能为空");
            return;
        }
        String msg = et_msg.getText().toString();
        if (msg.length() < 5){
            OwerToastShow.show("评论内容不能少于5字");
            return;
        }
        if (waitDialog == null){
            waitDialog = new ActionWaitDialog(viewFragment.getContext(),false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();
        // Saved for the local copy of the comment built when the reply arrives.
        commentContent = msg;
        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("token",AppApplication.consumer.getToken());
        params.put("device",2);
        params.put("joke_id",intensionContent.getId());
        // Needs the content's user info, which the details parser fills in. A missing user info
        // throws here.
        params.put("at_user_id",intensionContent.getUserInfo().getId());
        params.put("content",msg);
        httpRequestUtil.submitHttpRequest_PostRequest(publishCommentUrl,params);
    }

    /**
     * position indexes commentList directly. Types 0 and 102 open the reply screen with a copy of
     * the comment, type 101 likes it after the login check, and other types do nothing.
     */
    @Override
    public void onAdapterItemOnClick(int type, int position) {
        AdComment adComment;
        switch (type){
            case 0://整个 item
            case 102: // 点评论
                adComment = new AdComment();
                adComment.setAvatar(commentList.get(position).getAvatar());
                adComment.setUserName(commentList.get(position).getUserName());
                adComment.setContent(commentList.get(position).getContent());
                adComment.setId(commentList.get(position).getId());
                adComment.setJoke_id(commentList.get(position).getJoke_id());
                adComment.setLike_status(commentList.get(position).getLike_status());
                adComment.setGood_num(commentList.get(position).getGood_num());
                adComment.setBad_num(commentList.get(position).getBad_num());

                intent = new Intent();
                intent.setClass(viewFragment.getContext(), AdCommentAllRelyActivity.class);
                intent.putExtra("comment",adComment);
                viewFragment.getContext().startActivity(intent);
                break;
            case 101:  //顶评论 点赞
                if (AppApplication.consumer.getId() == 0){
                    BasicUtil.showNeedLoginDialog(viewFragment.getContext(),"该操作需要登录,是否前往登录?",100);
                    return;
                }
                lookAndCaiToCommentAction(commentList.get(position),1);
                break;
        }

    }

    /**
     * Any reply first dismisses the wait dialog. A code of 200 takes the success branches, chosen
     * by which endpoint path the request contains, and any other code takes the error branches.
     */
    @Override
    public void requestSucceedResult(String httpRequestTag, String requestMothed, String result) {
        if (waitDialog !=null){
            waitDialog.dismiss();
        }
        int code = JsonUtil.getRequestCode(viewFragment.getContext(),result);
        if (code == 200){ // 成功
            if (requestMothed.contains(getIntensionDetailsUrl)){
                // A null parse leaves the old content in place. Otherwise the measured gif size is
                // copied over, so setGifSimpleDraweeViewLayoutParams does not decode it again.
                IntensionContent intensionContet = getIntensionContetFromJson(result);
                if (intensionContet != null){
                    intensionContet.setSinglePicHeight(intensionContent.getSinglePicHeight());
                    intensionContet.setSinglePicWidth(intensionContent.getSinglePicWidth());
                    this.intensionContent = intensionContet;
                    // 初始化控件
                    init(intensionContent);
                    // 初始化数据
                    initData(intensionContent);
                }
            }else if (requestMothed.contains(getCommentUrl)){ // 获取评论
                // Cleared before anything else so a new load-more can start.
                isLoadMessage = false;
                ArrayList<IntensionComment> intensionCommentList = getIntensionCommentListFromJson(result);
                if (!intensionCommentList.isEmpty()){
                    commentList.addAll(intensionCommentList);
                    adapter.notifyDataSetChanged();
                }
                easyLayout_main.showNormalView();
                // Paging rules. An empty list on page 1 turns loading off. On page 1 fewer than
                // pageSize total comments also turns it off, for example 12. On a later page a
                // full batch of 20 allows more, and a short one ends loading with the no-more
                // hint.
                if (commentList.isEmpty()){
                    if (page == 1){
                        lv_main.setPullLoadEnable(false);
                    }
                }else {
                    if (page != 1){
                        if (intensionCommentList.size() >= this.pageSize){
                            lv_main.loadMoreDataComplete();
                        }else {
                            lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                        }
                    }else {
                        if (commentList.size() < this.pageSize){
                            lv_main.setPullLoadEnable(false);
                        }
                    }
                }
            }else if (requestMothed.contains(lookAndCaiUrl)){// 点顶踩
                // The counter and icon are updated locally, without fetching the details again.
                if (intensionContent.getDeal_type() == 1){
                    OwerToastShow.show("点赞成功");
                    intensionContent.setGood_num(intensionContent.getGood_num() + 1);
                    intensionContent.setLike_status("good");
                    ((ImageView)viewFragment.findViewById(R.id.iv_look)).setImageResource(R.drawable.icon_intension_look_highlight);
                    viewFragment.findViewById(R.id.layout_look).setEnabled(false);
                    ((TextView)viewFragment.findViewById(R.id.tv_lookNum)).setText(intensionContent.getGood_num() + "");
                }else if (intensionContent.getDeal_type() == 2){
                    OwerToastShow.show("点踩成功");
                    intensionContent.setBad_num(intensionContent.getBad_num() + 1);
                    intensionContent.setLike_status("bad");
                    ((ImageView)viewFragment.findViewById(R.id.iv_cai)).setImageResource(R.drawable.icon_intension_cai_highlight);
                    viewFragment.findViewById(R.id.layout_cai).setEnabled(false);
                    ((TextView)viewFragment.findViewById(R.id.tv_caiNum)).setText(intensionContent.getBad_num() + "");
                }
            }else if (requestMothed.contains(publishCommentUrl)){ // 评论
                // 0 unless the reply marks the comment as passing its check. The server's message
                // is shown either way and the input is closed.
                int commentId = getCommentIdFromJson(result);
                OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
                et_msg.setText("");
                setInputKeyboardShow(false);
                viewFragment.findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                viewFragment.findViewById(R.id.layout_publishComment).setVisibility(View.GONE);
                // Only with a real id is a local copy put first in the list and the count raised.
                // Example: a count of 5 becomes 6, and the list then jumps to the new comment just
                // below the header.
                if (commentId > 0){
                    IntensionComment intensionComment = new IntensionComment();
                    intensionComment.setId(commentId);
                    intensionComment.setContent(commentContent);
                    intensionComment.setUserName(AppApplication.consumer.getNickName());
                    intensionComment.setJoke_id(intensionContent.getId());
                    intensionComment.setLevel(AppApplication.consumer.getLevel());
                    intensionComment.setAvatar(AppApplication.consumer.getUser_photo());
                    commentList.addFirst(intensionComment);
                    intensionContent.setComment_num(intensionContent.getComment_num() + 1);
                    ((TextView)headView.findViewById(R.id.tv_commentNumHint)).setText(intensionContent.getComment_num()+"条评论");
                    adapter.notifyDataSetChanged();
                    lv_main.setSelection(1);
                    easyLayout_main.showNormalView();
                }
            }else if (requestMothed.contains(commentLookAndCaiUrl)){// 评论点顶踩
                // Updates the object the adapter already holds, so notifyDataSetChanged alone
                // redraws the row.
                if (selectIntensionComment.getDeal_type() == 1){
                    OwerToastShow.show("点赞成功");
                    selectIntensionComment.setGood_num(selectIntensionComment.getGood_num() + 1);
                    selectIntensionComment.setLike_status("good");
                }else if (selectIntensionComment.getDeal_type() == 2){
                    OwerToastShow.show("点踩成功");
                    selectIntensionComment.setBad_num(selectIntensionComment.getBad_num() + 1);
                    selectIntensionComment.setLike_status("bad");
                }
                adapter.notifyDataSetChanged();
            }
        }else { // 错误
            if (requestMothed.contains(getCommentUrl)){ // 获取评论
                isLoadMessage = false;
                // A failed later page lowers page again so retrying asks for the same page. A
                // failed first page shows the data-error view instead.
                if (page > 1){
                    page--;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }else {
                    OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
                    easyLayout_main.showGetDataErrorView();
                }
            }else if (requestMothed.contains(commentLookAndCaiUrl) && code == 201){// 评论点顶踩 返回201
                if (selectIntensionComment.getDeal_type() == 1){
                    OwerToastShow.show("点赞成功");
                    selectIntensionComment.setGood_num(selectIntensionComment.getGood_num() + 1);
                    selectIntensionComment.setLike_status("good");
                }else if (selectIntensionComment.getDeal_type() == 2){
                    OwerToastShow.show("点踩成功");
                    selectIntensionComment.setBad_num(selectIntensionComment.getBad_num() + 1);
                    selectIntensionComment.setLike_status("bad");
                }
                adapter.notifyDataSetChanged();
            }else {
                OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
                // For the details request the data-error view is shown. Other failed actions only
                // get the toast and keep their current UI state.
                if (requestMothed.contains(getIntensionDetailsUrl) || requestMothed.contains(getCommentUrl)){
                    easyLayout_main.showGetDataErrorView();
                }
            }
        }


    }
    @Override
    public void requestFailureMessage(String httpRequestTag, String requestMothed, RequestFailureCode requestFailureCode) {
        if (waitDialog !=null){
            waitDialog.dismiss();
        }
        BasicUtil.showRequestErrorHintMessage(requestFailureCode);
        if (requestMothed.contains(getCommentUrl)){ // 评论
            isLoadMessage = false;
            // A failed first page keeps any comments already shown and shows the error view only
            // when none exist.
            if (page == 1){
                if (commentList.isEmpty()){
                    easyLayout_main.showGetDataErrorView();
                }
            }else {
                page--;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
            return;
        }
    }

    @Override
    public void onLoadMoreData() {
        if (isLoadMessage){
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
            return;
        }
        isLoadMessage = true;
        page++;
        getCommentData();
    }

    /**
     * json解析
     */
    private IntensionContent getIntensionContetFromJson(String jsonData){
        // The result is null if any field outside the image list is missing or cannot be parsed.
        IntensionContent intensionContent = null;
        // Any required field that is missing or of the wrong type makes the whole parse return
        // null, which requestSucceedResult then ignores.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            intensionContent = new IntensionContent();
            intensionContent.setId(dataObject.getInt("id"));
            intensionContent.setCid(dataObject.getInt("cid"));
            intensionContent.setType(dataObject.getInt("type"));
            intensionContent.setTitle(dataObject.getString("title"));
            intensionContent.setContent(dataObject.getString("content"));
            intensionContent.setGood_num(dataObject.getInt("good_num"));
            intensionContent.setBad_num(dataObject.getInt("bad_num"));
            intensionContent.setCname(dataObject.getString("cname"));
            intensionContent.setCollect_status(dataObject.getInt("collect_status"));
            intensionContent.setLike_status(dataObject.getString("like_status"));
            intensionContent.setComment_num(dataObject.getInt("comment_num"));
            // A failure here leaves the fields already set and skips follow_status, but parsing
            // carries on. Type 2 collects every image URL, while type 3 takes the first entry as
            // the gif and "image" as its preview.
            try {
                if (intensionContent.getType() != 1){
                    JSONArray jsonArray_images = dataObject.getJSONArray("img_content");
                    if (intensionContent.getType() == 2){
                       ArrayList<String> imagesList = new ArrayList<>();
                        for (int i = 0;i<jsonArray_images.length();i++){
                            imagesList.add(jsonArray_images.getString(i));
                        }
                        intensionContent.setImagesList(imagesList);
                    }else if (intensionContent.getType() == 3){
                        intensionContent.setGifUrl(jsonArray_images.getString(0));
                        intensionContent.setGif_simple(dataObject.getString("image"));
                    }
                }
                // 关注状态
                intensionContent.setFollow_status(dataObject.getInt("follow_status"));
            }catch (Exception e){
                e.printStackTrace();
            }
            intensionContent.setShare_url(dataObject.getString("share_url"));
            intensionContent.setCreate_time(dataObject.getLong("create_time"));

            JSONObject userObject = dataObject.getJSONObject("user_info");
            // UserInfo is an inner class, so it must be created through the content instance.
            IntensionContent.UserInfo userInfo = intensionContent.new UserInfo();
            userInfo.setId(userObject.getInt("id"));
            userInfo.setLevel(userObject.getInt("level"));
            userInfo.setAvatar(userObject.getString("avatar"));
            userInfo.setUsername(userObject.getString("username"));
            intensionContent.setUserInfo(userInfo);
        }catch (Exception e){
            e.printStackTrace();
            intensionContent = null;
        }
        return intensionContent;
    }

    /**
     * 输入法的显隐
     * @param isShow
     */
    public void setInputKeyboardShow(boolean isShow) {
        View view = viewFragment.findViewById(R.id.layout_publishComment);
        if (inputManager == null){
            inputManager = (InputMethodManager) viewFragment.getContext().getSystemService(viewFragment.getContext().INPUT_METHOD_SERVICE);
        }
        if (isShow) {
            et_msg.requestFocus();
            inputManager.showSoftInput(et_msg, 0);
            viewFragment.findViewById(R.id.layout_topMasking).setVisibility(View.VISIBLE);
        } else {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            viewFragment.findViewById(R.id.layout_topMasking).setVisibility(View.GONE);
        }
    }

    /**
     * 评论数据解析
     * @param jsonData
     * @return
     */
    private ArrayList<IntensionComment> getIntensionCommentListFromJson(String jsonData){
        // A parse error stops the loop but keeps the comments already parsed. Example: a bad third
        // entry returns the first two, and the caller appends them as a normal page.
        ArrayList<IntensionComment> intensionCommentsList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int len = jsonArray.length();
            for (int i = 0; i < len; i++){
                JSONObject object = jsonArray.getJSONObject(i);
                IntensionComment intensionComment = new IntensionComment();
                intensionComment.setId(object.getInt("id"));
                intensionComment.setJoke_id(object.getInt("joke_id"));
                intensionComment.setContent(object.getString("content"));
                intensionComment.setGood_num(object.getInt("good_num"));
                intensionComment.setBad_num(object.getInt("bad_num"));
                intensionComment.setLike_status(object.getString("like_status"));

                //用户信息
                JSONObject userInfo = object.getJSONObject("user_info");
                intensionComment.setLevel(userInfo.getInt("level"));
                intensionComment.setAvatar(userInfo.getString("avatar"));
                intensionComment.setUserName(userInfo.getString("username"));
                // Replies are optional. If any reply fails to parse, setReplyList is skipped and
                // the comment keeps no replies, though reply_num may already be set.
                try {
                    JSONObject replyInfoObject = object.getJSONObject("reply_info");
                    intensionComment.setReply_num(replyInfoObject.getInt("reply_num"));

                    JSONArray replyListJSONArray = replyInfoObject.getJSONArray("reply_list");
                    ArrayList<CommentRely> commentRelyList = new ArrayList<>();
                    for (int i1 = 0; i1 < replyListJSONArray.length(); i1++) {
                        JSONObject replyListJSON = replyListJSONArray.getJSONObject(i1);
                        CommentRely commentRely = new CommentRely();
                        // Each reply is tied to the current content and to its parent comment's
                        // id, given as a string.
                        commentRely.setJoke_id(intensionContent.getId());
                        commentRely.setAt_comment_id(""+intensionComment.getId());
                        commentRely.setContent(replyListJSON.getString("content"));
                        commentRely.setUsername(replyListJSON.getString("user_name"));
                        commentRelyList.add(commentRely);
                    }
                    intensionComment.setReplyList(commentRelyList);
                }catch (Exception e){
                    e.printStackTrace();
                }
                intensionCommentsList.add(intensionComment);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return intensionCommentsList;
    }

    /**
     * 获取评论的id 位置
     * @param jsonData
     * @return
     */
    private int getCommentIdFromJson(String jsonData){
        // Stays 0 unless comment_check is 0 and comment_id parses. A 0 tells requestSucceedResult
        // not to add a local copy.
        int commentId = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            int isSafe = dataObject.getInt("comment_check");//0正常
            if (isSafe == 0) {
                commentId = dataObject.getInt("comment_id");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return commentId;
    }

    @Override
    public void shareResult(IntensionContent intensionContent, int platformType, int shareResult) {
        // Only a share result of 1 is reported to the statistics helper.
        if (shareResult == 1){
            new SubmitShareResultUtil().shareStatisticsAction(intensionContent, platformType);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        // Only the idle state, when scrolling stops, triggers the call.
        switch (scrollState){
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动状态
                AppApplication.actionToAddUserLookTime();
                break;
        }
    }

    /**
     * Message 456 comes from the TTAdNative listener and 457 from the NativeExpressAD listener.
     * Both use header views that initData has already found.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 456: // 穿山甲第一条
                    layout_ad1.setVisibility(View.VISIBLE);
                    layout_ad1.removeAllViews();
                    // The view is added to the slot before render is called. Choosing a dislike
                    // reason hides the slot. The dislike callback needs the hosting
                    // IntensionDetailsActivity.
                    layout_ad1.addView(nativeExpressAd.getExpressAdView());
                    nativeExpressAd.render();
                    // 设置不喜欢的监听
                    nativeExpressAd.setDislikeCallback((IntensionDetailsActivity) viewFragment.getContext(), new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onSelected(int position, String value) {
                            layout_ad1.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    break;
                case 457: // 腾讯第一条
                    layout_ad2.setVisibility(View.VISIBLE);
                    layout_ad2.removeAllViews();
                    // Only the first loaded view is shown. It is rendered and then added to the
                    // slot.
                    NativeExpressADView adView = adList.get(0);
                    adView.render();
                    layout_ad2.addView(adView);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ad messages are dropped, and handler is then set to null so late ad callbacks
        // take their destroy branch instead of touching views that are gone.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (nativeExpressAd != null){
            nativeExpressAd.destroy();
        }

        // Destroys every view the NativeExpressAD loader returned, including views that were never
        // shown.
        for (NativeExpressADView adView : adList){
            adView.destroy();
        }
    }
}
