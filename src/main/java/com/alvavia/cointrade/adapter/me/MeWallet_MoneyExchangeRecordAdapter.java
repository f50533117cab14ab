/*
 * Binds money exchange records to list rows, each showing the capital type, a signed amount with
 * the 元 suffix and a formatted time. The adapter keeps the list reference it is given, so a caller
 * that adds to or clears that same list and then calls notifyDataSetChanged changes what is shown.
 * A ViewHolder kept in each row's tag lets recycled rows skip the view lookups.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.MoneyExchangeRecord;
import com.alvavia.cointrade.util.DateAndTimeUtil;

import java.util.ArrayList;

public class MeWallet_MoneyExchangeRecordAdapter extends BaseAdapter {
    private ArrayList<MoneyExchangeRecord> list;
    private Context context;

    public MeWallet_MoneyExchangeRecordAdapter(ArrayList<MoneyExchangeRecord> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new MeWallet_MoneyExchangeRecordAdapter.ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_mewallet_coinexchangerecord, null);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);



            convertView.setTag(holder);

        } else {
            holder = (MeWallet_MoneyExchangeRecordAdapter.ViewHolder) convertView.getTag();
        }


        holder.tv_title.setText(list.get(position).getCapital_type());


        // Only type 1 gets a "+" sign, and every other type value gets "-". For example,
        // change_value "10" shows as "+10元" when the type is 1 and as "-10元" when it is 2.
        if(list.get(position).getType() == 1)
        {
            holder.tv_num.setText("+"+list.get(position).getChange_value()+"元");
        }else{
            holder.tv_num.setText("-"+list.get(position).getChange_value()+"元");
        }



        // The add_time value goes to the formatter unchanged. The pattern puts two spaces between
        // the date and the time.
        holder.tv_time.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getAdd_time(),"yyyy-MM-dd  HH:mm:ss"));



        return convertView;
    }

    /**
     * Holds the three row TextViews so that findViewById runs only when a row view is first
     * inflated, not each time a recycled row is bound.
     */
    private class ViewHolder {
        private TextView tv_time;//记录时间
        private TextView tv_title;//资金类型
        private TextView tv_num;//变动金额
    }
}
