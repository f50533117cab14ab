/*
 * Shows the signed-in user's own comments as a paged list, and lets the user like a comment or
 * open the ad it belongs to. getData posts the token, page and page size, and the reply comes back
 * to requestSucceedResult or requestFailureMessage, which tell list replies from like replies by
 * checking which path the request URL contains. The page counter, the isLoadMessage flag and the
 * list shared with the adapter link these calls: onLoadMoreData raises page before a request, and
 * a failed load lowers it again so the next scroll asks for the same page. A like keeps the tapped
 * comment in selectComment and writes the deal type onto it, so the reply handler knows which
 * counter to raise.
 */
package com.alvavia.cointrade.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.me.MeRecord_MeCommentAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.bean.MeComment;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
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
 * 我的评论界面
 */
public class MeRecord_MeCommentActivity extends BasicActivity implements View.OnClickListener, AdapterItemOnClickListener, HttpRequestUtil.HttpRequestResultInterface,
        LoadMoreListview.ListViewLoadMoreListener
{
    /**
     * Layer that switches between the loading, error, no-data and normal views; both of its error
     * views retry by calling getData again.
     */
    private EasyLayerFrameLayout easyLayout_main;
    private LoadMoreListview lv_main;
    private MeRecord_MeCommentAdapter adapter;

    /**
     * Both paths are matched with contains against requestUrl in the callbacks to decide which
     * reply has arrived.
     */
    private String getCommentUrl = "/Dapi/User/review";
    private String commentLookAndCaiUrl = "/Dapi/User/dealLikeForComment";

    /**
     * One helper serves both requests; their results come back through this activity's
     * HttpRequestResultInterface methods.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    /**
     * The adapter is given this same list object, so rows added or changed here show up after
     * notifyDataSetChanged.
     */
    private LinkedList<MeComment> list = new LinkedList<>();

    /**
     * Pages start at 1, and a successful page-1 reply with rows replaces the whole list.
     */
    private int page = 1;
    /**
     * A first page shorter than this turns load-more off.
     */
    private int pageSize = 500;

    /**
     * True while a list request is running. getData sets it, both callbacks clear it for the list
     * URL, and onLoadMoreData refuses to start a second load while it is set.
     */
    private boolean isLoadMessage;

    /**
     * Comment whose like request is still waiting for a reply; the success handler changes its
     * counts.
     */
    private MeComment selectComment;

    private ActionWaitDialog waitDialog;

    @Override
    public void onCreateView(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_merecord_mecomment);
        initView();

        // The activity is also the adapter's item click listener, which receives the viewId codes
        // handled in onAdapterItemOnClick.
        adapter = new MeRecord_MeCommentAdapter(list, this, this);
        lv_main.setAdapter(adapter);

        getData();
    }

    private void initView()
    {
        this.findViewById(R.id.btn_topTitleBack).setOnClickListener(this);

        easyLayout_main = (EasyLayerFrameLayout) findViewById(R.id.easyLayout_main);
        lv_main = (LoadMoreListview) findViewById(R.id.lv_main);

        easyLayout_main.setNetWorkErrorView(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getData();
            }
        });

        easyLayout_main.setGetDataErrorView(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                getData();
            }
        });
        //设置可以加载更多
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_topTitleBack:
                this.finish();
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData()
    {
        this.isLoadMessage = true;
        // The full-screen loading view appears only for a first load with nothing shown; later
        // loads keep the current rows on screen.
        if (list.isEmpty()&&page==1)
        {
            easyLayout_main.showLoadingView();
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("token", AppApplication.consumer.getToken());
        params.put("page", page);
        // The same device value is sent with both requests.
        params.put("device", 2);
        params.put("pagesize", pageSize);
        requestUtil.submitHttpRequest_PostRequest(getCommentUrl, params);
    }

    @Override
    public void onAdapterItemOnClick(int viewId, int item)
    {

        // viewId is a code raised by the adapter and item is the row's position in list.
        switch (viewId)
        {
        //点赞
            case 101:
                // Stored so the reply handler can update this comment once the server confirms.
                selectComment = list.get(item);
                //1:好评,2:差评
                lookAndCaiToCommentAction(selectComment, 1);
                break;
            //查看详情
            case 100:
                Intent intent = new Intent(this,AdDetailsActivity.class);

                AdMessage adMessage = new AdMessage();
                // Only the id is set on the AdMessage passed to the details screen under the
                // "adMessage" extra.
                adMessage.setId(list.get(item).getJoke_id());
                intent.putExtra("adMessage", adMessage);
                this.startActivity(intent);
                break;
        }
    }

    private void lookAndCaiToCommentAction(MeComment comment, int type)
    {
        // The dialog is created on first use and reused after that.
        if (waitDialog==null)
        {
            waitDialog = new ActionWaitDialog(this, false);
            waitDialog.setDiaLogMessage("请稍后...");
        }

        waitDialog.show();
        // The deal type is stored on the comment before sending, so the success branch can read it
        // from selectComment.
        comment.setDeal_type(type);

        ArrayMap<String,Object> params = new ArrayMap<>();
        params.put("token",AppApplication.consumer.getToken());
        params.put("device", 2);
        params.put("comment_id",comment.getId());
        params.put("deal_type", type);
        requestUtil.submitHttpRequest_PostRequest(commentLookAndCaiUrl, params);
    }

    @Override
    public void onLoadMoreData()
    {
        // While a load is running, a new scroll shows a wait hint and returns without changing
        // page.
        if (isLoadMessage)
        {
            this.lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
            return;
        }
        // Page goes up before the request; both failure paths lower it again.
        page++;
        getData();
    }


    @Override
    public void requestSucceedResult(String requestCode, String requestUrl, String message)
    {
        // Dismissed on every reply, list replies included, even though only the like request shows
        // the dialog.
        if(this.waitDialog!=null) this.waitDialog.dismiss();
        int code = JsonUtil.getRequestCode(this, message);
        if(code != 200)
        {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(message));
            // Only list requests need their state restored on error; a failed like just shows the
            // toast.
            if(requestUrl.contains(getCommentUrl))
            {
                isLoadMessage = false;
                // A failed first page shows the error view only when no rows are shown, so a
                // failed retry keeps the old rows.
                if (this.page==1)
                {
                    if (list.isEmpty())
                    {
                        this.easyLayout_main.showGetDataErrorView();
                    }
                }else
                {
                    page--;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }
            }
        }else
        {
            if(requestUrl.contains(getCommentUrl))
            {
                isLoadMessage = false;
                ArrayList<MeComment> newList = this.getMeCommentListFromJson(message);
                // An empty reply leaves the list as it is, so a first-page reply with no rows does
                // not clear rows already shown.
                if(!newList.isEmpty())
                {
                    if (page==1)
                    {
                        list.clear();
                    }

                    list.addAll(newList);
                    adapter.notifyDataSetChanged();
                }

                // The no-data view is used only when page 1 is loaded and the list is still empty.
                if (list.isEmpty()&&page==1)
                {
                    this.easyLayout_main.showNoDataView();
                }else
                {
                    this.easyLayout_main.showNormalView();
                }

                if (page!=1)
                {
                    // On a later page an empty reply marks the end of the list; otherwise the
                    // footer returns to its normal state.
                    if (newList.isEmpty())
                    {
                        lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                    }else
                    {
                        lv_main.loadMoreDataComplete();
                    }
                }else
                {
                    // For example, a first page of 30 rows is less than 500, so pulling for more
                    // is turned off; a full 500 rows leaves it on.
                    if(newList.size()<pageSize)
                    {
                        this.lv_main.setPullLoadEnable(false);
                    }
                }
            }else if (requestUrl.contains(commentLookAndCaiUrl))
            {
                //点好评成功
                if (selectComment.getDeal_type()==1)
                {
                    OwerToastShow.show("点赞成功");
                    // Counts and like_status are updated on the local object instead of reloading
                    // the list.
                    selectComment.setGood_num(selectComment.getGood_num() + 1);
                    selectComment.setLike_status("good");
                }else if (selectComment.getDeal_type()==2) //点差评
                {
                    OwerToastShow.show("点踩成功");
                    selectComment.setBad_num(selectComment.getBad_num() + 1);
                    selectComment.setLike_status("bad");
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode failureCode)
    {
        if(this.waitDialog!=null) this.waitDialog.dismiss();
        BasicUtil.showRequestErrorHintMessage(failureCode);
        if (requestUrl.contains(getCommentUrl))
        {
            isLoadMessage = false;
            if (this.page==1)
            {
                if (list.isEmpty())
                {
                    this.easyLayout_main.showGetDataErrorView();
                }
            }else
            {
                page--;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
        }
    }

    private ArrayList<MeComment> getMeCommentListFromJson(String message)
    {
        // This local list hides the field of the same name; the method only builds and returns a
        // new list.
        ArrayList<MeComment> list = new ArrayList<>();
        try
        {
            JSONObject all = new JSONObject(message);
            JSONObject listObj = all.getJSONObject("data");
            JSONArray array = listObj.getJSONArray("list");
            int size = array.length();

            for (int i = 0; i < size; i++)
            {
                JSONObject item = array.getJSONObject(i);
                MeComment comment = new MeComment();
                // Each key is read strictly, so a missing or wrongly typed field throws.
                comment.setId(item.getInt("id"));
                comment.setJoke_id(item.getInt("joke_id"));
                comment.setContent(item.getString("content"));
                comment.setGood_num(item.getInt("good_num"));
                comment.setBad_num(item.getInt("bad_num"));
                comment.setLike_status(item.getString("like_status"));
                list.add(comment);
            }
        } catch (Exception e)
        {
            // An exception stops the loop, and any comments already parsed are still returned, so
            // the result can be partial or empty.
            e.printStackTrace();
        }
        return list;
    }
}
