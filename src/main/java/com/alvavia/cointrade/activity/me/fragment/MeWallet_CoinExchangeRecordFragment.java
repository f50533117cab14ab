/*
 * Shows the signed-in user's coin exchange records in a paged list that loads more when the user
 * pulls up. getData posts the token, current page and page size to one endpoint through the
 * request helper, whose results arrive in requestSucceedResult or requestFailureMessage. The page
 * counter and the isLoadMessage flag are the state they share: load-more advances page only when
 * no request is pending, and a failed later page rolls page back so the next try asks for the same
 * page. Page 1 replaces the shown rows, and later pages append to them.
 */
package com.alvavia.cointrade.activity.me.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.me.MeWallet_CoinExchangeRecordAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.CoinExchangeRecord;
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

public class MeWallet_CoinExchangeRecordFragment  extends Fragment implements HttpRequestUtil.HttpRequestResultInterface,LoadMoreListview.ListViewLoadMoreListener {

    private View viewFragment;
    /**
     * 请求的链接。
     */
    private String getDataUrl ="/Dapi/UserWallet/get_goldcoins_list";
    /**
     * 请求的工具类。
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil((HttpRequestUtil.HttpRequestResultInterface) this);

    private EasyLayerFrameLayout easyLayout_main;
    private LoadMoreListview lv_main;
    private MeWallet_CoinExchangeRecordAdapter adapter;

    private ArrayList<CoinExchangeRecord> list = new ArrayList<>();

    /**
     * 当前页和每页显示的数据。
     */
    private int page = 1,pageSize = 50;

    /**
     * 判断是否在加载数据。
     */
    private boolean isLoadMessage;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        viewFragment = inflater.inflate(R.layout.fragment_mewallet_coinexchangerecord,null);
        initView();
        adapter = new MeWallet_CoinExchangeRecordAdapter(list,viewFragment.getContext());
        lv_main.setAdapter(adapter);
        getData();
        return viewFragment;
    }

    private void initView(){
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        lv_main = (LoadMoreListview) viewFragment.findViewById(R.id.lv_main);
        // Both retry views call getData with page unchanged, which after a failure is still the
        // page that failed.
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
        lv_main.setPullLoadEnable(true);
        lv_main.setListViewLoadMoreListener(this);
    }

    /**
     * 获取数据。
     */
    private void getData(){
        isLoadMessage = true;
        // The full-screen loading view appears only for the very first load, so later loads and
        // retries keep the rows already listed on screen.
        if(list.isEmpty()&&page==1)
            easyLayout_main.showLoadingView();
        ArrayMap<String,Object> map = new ArrayMap<>(5);
        map.put("token",AppApplication.consumer.getToken());
        map.put("page",page);
        map.put("device",2);
        map.put("pagesize",pageSize);
        requestUtil.submitHttpRequest_PostRequest(getDataUrl,map);
    }

    @Override
    public void onLoadMoreData() {
        // Stops a second request while one is pending, which would otherwise move page forward
        // twice.
        if(isLoadMessage){
            lv_main.setShowLoadMoreFailHintAndTryAgainView("--请稍后--");
            return;
        }
        page++;
        getData();
    }

    @Override
    public void requestSucceedResult(String tag, String url, String result) {
        if(JsonUtil.getRequestCode(viewFragment.getContext(),result)!=200){
            OwerToastShow.show(JsonUtil.getRequestMessageHint(result));
            // A server-side error code is handled like a network failure. On page 1 the error view
            // shows only if nothing is listed yet. On later pages page is decremented so the retry
            // asks again: if loading page 3 fails, page goes back to 2, and the next pull raises
            // it to 3 again.
            if(url.contains(getDataUrl)){
                isLoadMessage = false;
                if(page==1){
                    if(list.isEmpty()){
                        easyLayout_main.showGetDataErrorView();
                    }
                }else{
                    page--;
                    lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试");
                }
            }
            return;
        }
        if(url.contains(getDataUrl)){
            isLoadMessage = false;
            ArrayList<CoinExchangeRecord> _list = getCoinExchangeRecordListFromJson(result);
            // An empty result leaves the current rows untouched, so a page 1 refresh that returns
            // nothing keeps the old list.
            if(!_list.isEmpty()){
                if(page==1){
                    list.clear();
                }
                list.addAll(_list);
                adapter.notifyDataSetChanged();
            }
            if(list.isEmpty()&&page==1){
                easyLayout_main.showNoDataView();
            }else{
                easyLayout_main.showNormalView();
            }
            if(page!=1){
                if(_list.isEmpty()){
                    lv_main.setNoMoreDateNeedLoad("---没有更多的数据---");
                }else{
                    lv_main.loadMoreDataComplete();
                }
            }else{
                // For example, page 1 returns 30 rows; 30 < 50, so pull-to-load is turned off
                // because no second page can follow.
                if(_list.size()<pageSize){
                    lv_main.setPullLoadEnable(false);
                }
            }
        }
    }

    @Override
    public void requestFailureMessage(String tag, String url, RequestFailureCode code) {
        BasicUtil.showRequestErrorHintMessage(code);
        if(url.contains(getDataUrl)){
            isLoadMessage = false;
            if(page==1){
                if(list.isEmpty()){
                    easyLayout_main.showGetDataErrorView();
                }
            }else{
                page--;
                lv_main.setShowLoadMoreFailHintAndTryAgainView("加载失败,请重试！");
            }
        }
    }

    /**
     * Reads data.list from the response into beans. A parse error ends the loop and is only
     * logged, so the rows read before it are still returned, and a missing data or list gives an
     * empty list.
     */
    private ArrayList<CoinExchangeRecord> getCoinExchangeRecordListFromJson(String json){
        ArrayList<CoinExchangeRecord> list = new ArrayList<>();
        try {
            JSONObject json_all = new JSONObject(json);
            JSONObject json_data = json_all.getJSONObject("data");
            JSONArray json_list = json_data.getJSONArray("list");
            int size = json_list.length();
            for(int index = 0;index<size;index++){
                JSONObject json_item = json_list.getJSONObject(index);
                CoinExchangeRecord item = new CoinExchangeRecord();
                item.setCreate_time(json_item.getLong("create_time"));
                item.setGold_type(json_item.getString("gold_type"));
                item.setType(json_item.getInt("type"));
                item.setValue(json_item.getString("value"));
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
