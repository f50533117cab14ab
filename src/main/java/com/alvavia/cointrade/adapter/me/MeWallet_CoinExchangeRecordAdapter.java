/*
 * Feeds an AdapterView one row per CoinExchangeRecord. getCount and getItem read the constructor's
 * list directly. getView inflates a row only when no recycled view is offered, caches its three
 * TextViews in a ViewHolder stored as the view's tag, and then fills the title, signed amount and
 * formatted time from the record at that position.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.CoinExchangeRecord;
import com.alvavia.cointrade.util.DateAndTimeUtil;

import java.util.ArrayList;

/**
 * Adapter for the gold-coin records. It keeps the caller's list by reference, so the owner must
 * call notifyDataSetChanged after changing that list.
 */
public class MeWallet_CoinExchangeRecordAdapter extends BaseAdapter {
    /**
     * Must be non-null, because getCount calls size on it with no check.
     */
    private ArrayList<CoinExchangeRecord> list;
    private Context context;

    public MeWallet_CoinExchangeRecordAdapter(ArrayList<CoinExchangeRecord> list, Context context) {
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
        // The position is also used as the id, so an id follows the slot rather than the record
        // when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // Inflation and the findViewById lookups happen only for a new row. The holder saved in
        // the tag lets later binds skip them.
        if (convertView == null) {
            holder = new MeWallet_CoinExchangeRecordAdapter.ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_mewallet_coinexchangerecord, null);

            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);



            convertView.setTag(holder);

        } else {
            // Recycled views come from the branch above, so their tag is always this adapter's
            // holder.
            holder = (MeWallet_CoinExchangeRecordAdapter.ViewHolder) convertView.getTag();
        }


        holder.tv_title.setText(list.get(position).getGold_type());


        // Only type 1 gets "+"; every other type value is shown as a deduction with "-".
        if(list.get(position).getType() == 1)
        {
            // value is a String and is concatenated as is: "50" becomes "+50金币". No numeric
            // formatting or sign check is applied, so a value already carrying a minus would show
            // both signs.
            holder.tv_num.setText("+"+list.get(position).getValue()+"金币");
        }else{
            holder.tv_num.setText("-"+list.get(position).getValue()+"金币");
        }



        // create_time goes straight to the util with a pattern that has two spaces between date
        // and time. The util decides how the long is read.
        holder.tv_time.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getCreate_time(),"yyyy-MM-dd  HH:mm:ss"));



        return convertView;
    }

    /**
     * Keeps the row's views so a recycled row is refilled without searching its view tree again.
     */
    private class ViewHolder {
        private TextView tv_time;//记录时间
        private TextView tv_title;//金币类型
        private TextView tv_num;//变动金币
    }
}
