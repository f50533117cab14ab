/*
 * Shows one ad comment with its header (avatar, name, text, like count) and the replies under it,
 * and lets a logged-in user like the comment or post a reply. onCreateView reads the comment from
 * the intent, fills the header, binds the adapter to the shared list and fetches replies. The list
 * fetch, the like and the reply post all go through one request helper, and the two result
 * callbacks tell them apart by which URL path the request URL contains. The comment object is
 * shared state: parsing and the success handlers update its like count, like status and reply
 * count, and initData redraws the header from it.
 */
package com.alvavia.cointrade.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.ad.AdDetails_CommentRelyListAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdComment;
import com.alvavia.cointrade.bean.CommentRely;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告评论的回复列表
 *
 */
public class AdCommentAllRelyActivity extends BasicActivity implements View.OnClickListener,HttpRequestUtil.HttpRequestResultInterface{

    private String getDataUrl="/Dapi/Index/getCommentDetail";  //获取数据的接口
    private String commentLookAndCaiUrl="/Dapi/User/dealLikeForComment";  //对评论点赞或踩
    private String publishRelyUrl="/Dapi/User/comment";  //发布回复
    /**
     * Must be read from the intent before initData runs, since every header field and every
     * request parameter comes from it.
     */
    private AdComment comment;  //上个页面传递过来的需要显示回复列表的评论对象
    private EasyLayerFrameLayout easyLayout_main;  //显示信息布局
    private ListView lv_main;  //回复列表
    private AdDetails_CommentRelyListAdapter adapter;
    private OkHttpRequestUtil requestUtil;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place, never replaced, so
     * the adapter keeps working on the same object.
     */
    private LinkedList<CommentRely> list=new LinkedList<CommentRely>();
    private EditText et_rely;  //发表回复的编辑框
    private InputMethodManager inputManager;  //输入法管理对象
    /**
     * Text of the pending reply, kept so that the success handler can build the new reply row from
     * it.
     */
    private String commentContent;  //发布回复的评论内容
    /**
     * Created lazily and shared by the like and reply actions; every request callback dismisses it
     * if it exists.
     */
    private ActionWaitDialog waitDialog;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_adcommentallrely);
        // Views must be bound here before initData and the adapter touch them.
        init();

        comment=(AdComment) getIntent().getSerializableExtra("comment");
        initData();
        adapter=new AdDetails_CommentRelyListAdapter(list, this);
        lv_main.setAdapter(adapter);
        getData();
    }

    public AdCommentAllRelyActivity(){
        // Built in the constructor, before onCreate; the helper is given this activity, which
        // implements the result interface whose two callbacks below handle every reply.
        requestUtil=new OkHttpRequestUtil(this);

    }

    //初始化控件
    private void init(){
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        easyLayout_main=(EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        findViewById(R.id.layout_topMasking).setOnClickListener(this);
        lv_main=(ListView) findViewById(R.id.lv_main);
        et_rely=(EditText) findViewById(R.id.et_rely);
        findViewById(R.id.layout_look).setOnClickListener(this);
        findViewById(R.id.layout_addComment).setOnClickListener(this);
        findViewById(R.id.btn_publishRely).setOnClickListener(this);


        // Both error views retry by running the whole fetch again.
        easyLayout_main.setNoDataShowView(0, "暂无回复信息");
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
    //初始化需要显示的数据
    private void initData(){
        // The avatar is only set for a non-empty URL.
        if (!TextUtils.isEmpty(comment.getAvatar()))
            ((SimpleDraweeView) findViewById(R.id.iv_user)).setImageURI(Uri.parse(comment.getAvatar())); //设置用户头像
        ((TextView) findViewById(R.id.tv_userName)).setText(comment.getUserName());
        ((TextView) findViewById(R.id.tv_content)).setText(comment.getContent());
        // The liked icon is only switched on here, never back off, so a redraw never resets it to
        // the unliked image.
        if (comment.getLike_status().equals("good"))
            ((ImageView)findViewById(R.id.iv_look)).setImageResource(R.drawable.icon_addetails_comment_look_looked);
        ((TextView) findViewById(R.id.tv_lookNum)).setText(comment.getGood_num()+"");
    }

    //获取回复列表
    private void getData(){
        // Shows the loading state; the result handlers later replace it with the list, the no-data
        // view or an error view.
        easyLayout_main.showLoadingView();
        ArrayMap<String,Object> paramMap=new ArrayMap<>(4);
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("comment_id",comment.getId());
        paramMap.put("device",2);
        requestUtil.submitHttpRequest_PostRequest(getDataUrl, paramMap);
    }

    //点赞或踩评论操作
    private void lookAndCaiToCommentAction(){
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this, false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();

        // Marks the pending action as a like so the success handler knows to raise the count; 1 is
        // also the deal_type sent to the server.
        comment.setDeal_type(1);

        ArrayMap<String, Object> paramMap=new ArrayMap<String, Object>();
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("device", 2);
        paramMap.put("comment_id", comment.getId());
        paramMap.put("deal_type", 1);
        requestUtil.submitHttpRequest_PostRequest(commentLookAndCaiUrl, paramMap);
    }

    //发布回复
    private void publishRelyAction(){
        if(TextUtils.isEmpty(et_rely.getText())){
            OwerToastShow.show("回复内容不能为空");
            return;
        }
        String c=et_rely.getText().toString();
        // A reply needs at least five characters: "abcd" is rejected here with a toast and no
        // request is sent.
        if (c.length()<5){
            OwerToastShow.show("回复内容不能少于5字");
            return;
        }
        if (waitDialog==null){
            waitDialog=new ActionWaitDialog(this, false);
            waitDialog.setDiaLogMessage("请稍后...");
        }
        waitDialog.show();

        commentContent=c;

        ArrayMap<String,Object> paramMap=new ArrayMap<>();
        paramMap.put("token", AppApplication.consumer.getToken());
        paramMap.put("device",2);
        paramMap.put("joke_id",comment.getJoke_id());
        paramMap.put("at_comment_id",comment.getId());
        paramMap.put("content",c);
        requestUtil.submitHttpRequest_PostRequest(publishRelyUrl, paramMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_topTitleBack:  //返回按钮
                finish();
                break;
            case R.id.layout_look: //对评论点赞
                // A consumer id of 0 means nobody is logged in, so the login prompt opens instead,
                // with 100 passed along.
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this, "该操作需要登录,是否前往登录?", 100);
                }else if (!comment.getLike_status().equals("good")){ //如果用户没有点赞，才给点赞
                    lookAndCaiToCommentAction();
                }
                break;
            case R.id.layout_addComment:  //弹出对底部回复框完成评论状态
                if (AppApplication.consumer.getId()==0){
                    BasicUtil.showNeedLoginDialog(this, "该操作需要登录,是否前往登录?", 100);
                }else {
                    // Swaps the action bar for the reply panel and raises the keyboard, which also
                    // shows the masking layer over the header.
                    findViewById(R.id.layout_action_btn).setVisibility(View.GONE);
                    findViewById(R.id.layout_publishRely).setVisibility(View.VISIBLE);
                    setInputKeyboardShow(true);
                }
                break;
            case R.id.btn_publishRely:  //发布回复
                publishRelyAction();
                break;
            case R.id.layout_topMasking: //点击头部布局隐藏发布评论回复布局

                // Tapping the mask only acts while the reply panel is open, closing it and
                // restoring the action bar.
                if (findViewById(R.id.layout_publishRely).getVisibility()==View.VISIBLE){
                    setInputKeyboardShow(false);
                    findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                    findViewById(R.id.layout_publishRely).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void requestSucceedResult(String tag, String url, String result) {
        // The wait dialog is dismissed first on every reply, whichever request it belongs to.
        if (waitDialog!=null)
            waitDialog.dismiss();
        int code= JsonUtil.getRequestCode(this, result);
        // Only code 200 counts as success; anything else shows the server's message.
        if(code==200) {
            if (url.contains(getDataUrl)) {
                ArrayList<CommentRely> temp = getCommentRelyFromJson(result);
                // Parsing has just refreshed the comment's like count and status, so the header is
                // redrawn before the list.
                initData();
                // If comment_info is missing, parsing stops early and returns an empty list, which
                // lands in the no-data view; a failure midway through reply_list keeps the replies
                // read so far.
                if (temp!=null && !temp.isEmpty()) {
                    easyLayout_main.showNormalView();
                    list.clear();
                    list.addAll(temp);
                    adapter.notifyDataSetChanged();
                } else {
                    easyLayout_main.showNoDataView();
                }
            }else if (url.contains(commentLookAndCaiUrl)){
                // Only a like (deal_type 1) changes the count: a comment at 3 likes goes to 4 and
                // is marked good; the label is rewritten either way.
                if (comment.getDeal_type()==1) {  //点赞成功，需修改界面

                    OwerToastShow.show("点赞成功");
                    comment.setGood_num(comment.getGood_num() + 1);
                    comment.setLike_status("good");
                    ((ImageView) findViewById(R.id.iv_look)).setImageResource(R.drawable.icon_addetails_comment_look_looked);
                }
                ((TextView) findViewById(R.id.tv_lookNum)).setText(comment.getGood_num()+"");

            }else if (url.contains(publishRelyUrl)){  //发布回复成功后的操作
                // The id is 0 when comment_check is non-zero or the reply can't be parsed; the
                // input is cleared and the panel closed in both cases, but only a positive id adds
                // a row.
                int comment_id=getCommentIdFromJson(result);
                OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
                et_rely.setText("");
                setInputKeyboardShow(false);
                findViewById(R.id.layout_action_btn).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_publishRely).setVisibility(View.GONE);
                if (comment_id>0){
                    CommentRely commentRely=new CommentRely();
                    commentRely.setContent(commentContent);
                    commentRely.setUsername(AppApplication.consumer.getNickName());
                    commentRely.setAvatar(AppApplication.consumer.getUser_photo());
                    // The new reply is built locally from the saved text and the logged-in user's
                    // nickname and photo, placed first and scrolled to; showNormalView replaces a
                    // no-data view left by an empty fetch.
                    list.addFirst(commentRely);
                    comment.setReply_num(comment.getReply_num()+1);
                    adapter.notifyDataSetChanged();
                    lv_main.setSelection(0);
                    easyLayout_main.showNormalView();
                }
            }
        }else{
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
            // Only a failed list fetch changes the layout; a failed like or reply just shows the
            // toast.
            if (url.contains(getDataUrl)){
                easyLayout_main.showGetDataErrorView();
            }
        }


    }

    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode code) {
        if (waitDialog!=null)
            waitDialog.dismiss();
        BasicUtil.showRequestErrorHintMessage(code);
        // A connection failure gets the network error view and any other failure code gets the
        // data error view, both retrying through getData.
        if (url.contains(getDataUrl)){
            switch (code){
                case NETWORK_CONNECT_FAILURE:
                    easyLayout_main.showNetWorkErrorView();
                    break;
                default:
                    easyLayout_main.showGetDataErrorView();
                    break;
            }
        }
    }

    /**
     * 隐藏或显示输入法
     */
    public void setInputKeyboardShow(boolean isShow) {
        View replyPanel = findViewById(R.id.layout_publishRely);
        // The input method manager is looked up once and then cached.
        if (inputManager == null)
            inputManager = ((InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        if (isShow) {
            // The edit box takes focus before the keyboard is requested for it; the mask is shown
            // so a tap on the header closes the panel.
            et_rely.requestFocus();
            inputManager.showSoftInput(et_rely,0);
            findViewById(R.id.layout_topMasking).setVisibility(View.VISIBLE);
        } else {
            // Hiding uses the reply panel's window token, which belongs to the same window as the
            // edit box.
            inputManager.hideSoftInputFromWindow(replyPanel.getWindowToken(), 0);
            findViewById(R.id.layout_topMasking).setVisibility(View.GONE);
        }
    }

    //解析发布评论回复之后的返回数据
    private int getCommentIdFromJson(String result){
        try {
            JSONObject object=new JSONObject(result);
            JSONObject d=object.getJSONObject("data");
            // A comment_check of 0 returns comment_id; any other value, say 1, returns 0 so no
            // local row is added.
            if (d.getInt("comment_check")==0)
                return d.getInt("comment_id");
            else
                return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    //解析回复列表
    private ArrayList<CommentRely> getCommentRelyFromJson(String result){
        ArrayList<CommentRely> relies=null;
        try {
            relies=new ArrayList<>();
            JSONObject jsonObject=new JSONObject(result);
            JSONObject data=jsonObject.getJSONObject("data");
            JSONObject commentInfor=data.getJSONObject("comment_info");
            // Besides parsing replies, this writes the latest like count and status back into the
            // shared comment, which initData then shows.
            comment.setGood_num(commentInfor.getInt("good_num"));
            comment.setLike_status(commentInfor.getString("like_status"));

            JSONArray replys=data.getJSONArray("reply_list");
            // Only name, avatar and content are read for each reply.
            for (int i=0;i<replys.length();i++){
                JSONObject obj=replys.getJSONObject(i);
                CommentRely c=new CommentRely();
                c.setUsername(obj.getString("username"));
                c.setAvatar(obj.getString("avatar"));
                c.setContent(obj.getString("content"));
                relies.add(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return relies;
    }
}
