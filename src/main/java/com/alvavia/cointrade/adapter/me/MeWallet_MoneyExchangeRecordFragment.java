/*
 * Shows the paged list of cash-to-coin exchange records. onCreateView inflates the layout, wires
 * up the views, binds the adapter to the shared list field and asks for page 1. getData posts the
 * token, page, device and pagesize through OkHttpRequestUtil, which reports back to
 * requestSucceedResult or requestFailureMessage. Those callbacks parse the JSON, merge the rows
 * into the list, switch the EasyLayerFrameLayout between its loading, error, no-data and normal
 * states, and drive the load-more footer. The page and isLoadMessage fields are shared state: page
 * goes up before a load-more request and back down if it fails, and isLoadMessage blocks a second
 * load-more while a request is in flight.
 */
package com.alvavia.cointrade.adapter.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.MoneyExchangeRecord;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用（现金）兑换金币的记录
 */
public class MeWallet_MoneyExchangeRecordFragment extends Fragment implements HttpRequestUtil.HttpRequestResultInterface,LoadMoreListview.ListViewLoadMoreListener {

    private View viewFragment;

    private EasyLayerFrameLayout easyLayout_main;
    private LoadMoreListview lv_main;

    private MeWallet_MoneyExchangeRecordAdapter adapter;

    /**
     * Both callbacks match this path with contains, so a callback URL that carries a host prefix
     * still matches.
     */
    private String getDataUrl = "/Dapi/UserWallet/get_ready_money_list";//获取（现金）兑换金币数据列表url


    /**
     * The fragment itself is the result listener, so every response for this URL comes back to the
     * two callback methods below.
     */
    private OkHttpRequestUtil requestUtil=new OkHttpRequestUtil(this);

    private ArrayList<MoneyExchangeRecord> list = new ArrayList<MoneyExchangeRecord>();//(现金)兑换金币列表集合


    /**
     * Page 1 means a full refresh that replaces the rows, and later pages append to them.
     */
    private int page = 1;//请求页数
    /**
     * A first page with fewer rows than this turns pull-to-load off.
     */
    private int pageSize = 50;//请求每页的数据量大小

    /**
     * getData sets this to true, and each callback for the data URL sets it back to false.
     */
    private boolean isLoadMessage;//表示是否正在加载数据


    public MeWallet_MoneyExchangeRecordFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragment=inflater.inflate(R.layout.fragment_mewallet_coinexchangerecord,null);

        initView();


        //绑定适配器
        adapter = new MeWallet_MoneyExchangeRecordAdapter(list,viewFragment.getContext());
        // The adapter is given this same list object, which requestSucceedResult clears and fills,
        // so notifyDataSetChanged is enough to redraw the rows.
        lv_main.setAdapter(adapter);

        // The page is reset before the request, so each time the view is created it reloads from
        // the first page.
        page = 1;
        getData();






        return viewFragment;
    }





    private void initView()
    {
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        lv_main = (LoadMoreListview) viewFragment.findViewById(R.id.lv_main);


        //网络错误的点击刷新
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries use the current page. After a page-1 failure that page is still 1,
                // because only later pages are rolled back.
                getData();
            }
        });

        //获取数据错误的点击刷新
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });


        // Load-more starts out on. Only a short first page turns it off, in requestSucceedResult.
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);




    }


    /**
     * 获取（现金）兑换金币的集合
     */
    private void getData()
    {
        isLoadMessage=true;//表示正在加载数据

        // The full-screen loading view appears only for an empty first load. Later pages and
        // refreshes over existing rows keep the current view.
        if(list.isEmpty()&&page==1)
        {
            easyLayout_main.showLoadingView();
        }

        // The initial capacity leaves room for the four entries put below.
        ArrayMap<String,Object> arrayMap=new ArrayMap<>(5);
        arrayMap.put("token", AppApplication.consumer.getToken());
        arrayMap.put("page",page);
        // The device field is always sent as the constant 2.
        arrayMap.put("device",2);
        arrayMap.put("pagesize",pageSize);
        requestUtil.submitHttpRequest_PostRequest(getDataUrl,arrayMap);
    }



    @Override
    public void onLoadMoreData()
    {
        // While a request is in flight, the footer shows a wait hint and the page is not
        // increased, so no page number is skipped.
        if(isLoadMessage)
        {
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
        }else {
            // The page is increased before the request. Both failure paths decrease it again.
            page++;
            getData();
        }
    }



    @Override
    public void requestSucceedResult(String logString, String requestUrl, String result) {
        // The code is read from the JSON body. Any value other than 200 takes the error branch,
        // even though the transport succeeded.
        int code = JsonUtil.getRequestCode(viewFragment.getContext(), result);// 获取Json数据中的标识码
        if (code != 200)
        {
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));


            if(requestUrl.contains(getDataUrl))
            {//表加载数据直接失败了


                isLoadMessage = false;//表示加载数据失败了


                // On page 1 the error view only replaces an empty list. Rows that are already
                // loaded stay visible.
                if (page==1)
                {//还页数为第一页的时候
                    if(list.isEmpty())
                    {//集合真的为空的时候

                        easyLayout_main.showGetDataErrorView();//显示获取数据错误界面
                    }
                }else {
                    // Undoes the increase from onLoadMoreData so that a retry asks for the same
                    // page. For example, page 3 fails and page goes back to 2, so the next
                    // load-more asks for 3 again.
                    page--;//改变页数
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");//显示加载失败
                }
            }

        } else {
            //请求成功的情况
            if(requestUrl.contains(getDataUrl))
            {
                isLoadMessage=false;//表示加载成功了


                // This local list hides the field of the same name, and this.list is the adapter's
                // list. A parse error gives an empty list here, which is handled the same as a
                // page with no rows.
                ArrayList<MoneyExchangeRecord> list=getMoneyExchangeRecordListFromJson(result);//获取json里面的（现金）兑换金币列表集合


                 if (!list.isEmpty()) {//要添加集合里面有数据
                    // On page 1 the old rows are cleared only when new rows arrived. An empty
                    // page-1 response leaves the earlier rows in place.
                    if(page==1)
                    {//表示现在刷新数据
                        this.list.clear();//先清除以前的集合（全部刷新）
                    }

                    this.list.addAll(list);//添加到原来的集合里面
                    adapter.notifyDataSetChanged();//通知适配器更新改变
                }


                if (this.list.isEmpty() && page == 1) {//第一页没有数据
                    easyLayout_main.showNoDataView();//显示没有数据的界面
                } else {
                    easyLayout_main.showNormalView();//显示正常界面
                }


                // On later pages an empty response means the end and sets the no-more-data footer.
                // A page with rows completes the load-more normally.
                if(page!=1)
                {//加载更多的时候
                    if(list.isEmpty())
                    {//数据加载完了
                        lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");//设置没有更多的数据
                    }else {
                        lv_main.loadMoreDataComplete();//加载更多完成
                    }
                }else{//第一页的时候
                    // For example, 30 rows on page 1 is under 50, so load-more is turned off.
                    // Exactly 50 rows keeps it on, so the next page may come back empty and show
                    // the end hint.
                    if (list.size() < pageSize) {
                        lv_main.setPullLoadEnable(false);//关闭上拉加载更多数据
                    }
                }

            }
        }
    }

    @Override
    public void requestFailureMessage(String logString, String requestUrl, RequestFailureCode failureCode)
    {
        // Apart from this hint, the handling below matches the non-200 branch of
        // requestSucceedResult.
        BasicUtil.showRequestErrorHintMessage(failureCode);//显示请求失败的错误原因


        if(requestUrl.contains(getDataUrl))
        {//加载数据失败
            isLoadMessage=false;//表示加载数据结束了

            if (page==1)
            {//还页数为第一页的时候
                if(list.isEmpty())
                {//集合真的为空的时候
                    easyLayout_main.showGetDataErrorView();//显示获取数据错误界面
                }
            }else {
                // Rolls the page back so that the next load-more asks for the page that failed.
                page--;//改变页数
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");//显示加载失败

            }
        }
    }


    /**
     * 获取返回的json数据中的数据内容集合（如历史记录）
     */
    private ArrayList<MoneyExchangeRecord> getMoneyExchangeRecordListFromJson(String str)
    {
        // This list is returned even when parsing fails, so callers never get null.
        ArrayList<MoneyExchangeRecord> list=new ArrayList<>();

        try{

            // The body is expected to have the form {"data":{"list":[...]}}, with each item
            // holding add_time, capital_type, type and change_value.
            JSONObject obj=new JSONObject(str);


            JSONObject obj2=obj.getJSONObject("data");//获取data
            JSONArray arr=obj2.getJSONArray("list"); //获取data下的List对象

            int len=arr.length();
            for(int i=0;i<len;i++)
            {
                JSONObject obj3=arr.getJSONObject(i);
                MoneyExchangeRecord moneyExchangeRecord=new MoneyExchangeRecord();


                // Every key is required. A missing key or a wrong type throws and stops the loop,
                // so only the items parsed before it are returned.
                moneyExchangeRecord.setAdd_time(obj3.getLong("add_time"));
                moneyExchangeRecord.setCapital_type(obj3.getString("capital_type"));
                moneyExchangeRecord.setType(obj3.getInt("type"));
                moneyExchangeRecord.setChange_value(obj3.getString("change_value"));
                list.add(moneyExchangeRecord);
            }



        }catch(Exception e)
        {
            // The exception is only printed, and the method goes on to return whatever rows it has
            // collected so far.
            e.printStackTrace();
        }
        return list;
    }





}
