/*
 * Renders withdrawal records as list rows using the same recycle-and-ViewHolder pattern, with a
 * fourth status view. The amount is always shown as money going out, to two decimals. The record's
 * status picks the label, its colour and which of the record's two timestamps is displayed.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.GetMoneyRecord;
import com.alvavia.cointrade.util.DateAndTimeUtil;

import java.util.ArrayList;

/**
 * Adapter for the withdrawal records. status 0 is under review, 1 paid out, 2 refused. It keeps
 * the caller's list by reference.
 */
public class MeWallet_MeGetMoneyRecordAdapter extends BaseAdapter {
    private ArrayList<GetMoneyRecord> list;
    private Context context;

    /**
     * The context serves both row inflation and the colour lookups made on every bind.
     */
    public MeWallet_MeGetMoneyRecordAdapter(ArrayList<GetMoneyRecord> list, Context context) {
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

        // First use of a row: inflate it and cache four views. Later calls reuse them through the
        // tag.
        if (convertView == null) {
            holder = new MeWallet_MeGetMoneyRecordAdapter.ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_mewallet_megetmoneyrecord, null);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);



            convertView.setTag(holder);

        } else {
            holder = (MeWallet_MeGetMoneyRecordAdapter.ViewHolder) convertView.getTag();
        }


        holder.tv_title.setText(list.get(position).getExtract_type());

        // The double is first turned into its String form, so 5.0 gives "5.0", and handed to the
        // util. Its result is prefixed with "-" and suffixed with the currency unit, whatever the
        // record's status.
        holder.tv_num.setText("-"+DateAndTimeUtil.getTwoDecimalPlacesStr(list.get(position).getAmounts()+"")+"元");


        // A handled record shows when it was handled; one still under review shows when it was
        // applied for.
        switch (list.get(position).getStatus())
        {
            // Each branch sets the text, colour and time together. Leaving any of them out would
            // let a recycled row keep the previous record's value.
            case 1:
                holder.tv_status.setText("已到账");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.green_32c6a1));
                holder.tv_time.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getUp_time(),"yyyy-MM-dd  HH:mm:ss"));
                break;
            case 2:
                holder.tv_status.setText("提现失败");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.red_ff2357));
                holder.tv_time.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getUp_time(),"yyyy-MM-dd  HH:mm:ss"));
                break;
            // Any status other than 1 or 2, including codes this switch does not know, lands here
            // and shows the under-review label with add_time.
            default:
                holder.tv_status.setText("审核中");
                holder.tv_status.setTextColor(context.getResources().getColor(R.color.gray_999999));
                holder.tv_time.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getAdd_time(),"yyyy-MM-dd  HH:mm:ss"));
                break;
        }



        return convertView;
    }

    /**
     * Holds the four views, so the status colour can be reset on each bind.
     */
    private class ViewHolder {
        private TextView tv_time;//记录时间
        private TextView tv_title;//提现方式
        private TextView tv_num;//提现金额
        private TextView tv_status;//提现状态
    }
}
