package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.bean.MeGetMoneyItem;

import java.util.ArrayList;

/**
 * 提现金额列表适配器（GridView）。
 * An item with status 1 can be picked: the tap reports action 0 and the adapter highlights that
 * cell itself, because the caller does not refresh the grid after a selection. Any other status
 * shows the cell greyed out and reports action 1. is_show 1 adds the hint mark above the amount.
 * It keeps the caller's list by reference.
 */
public class MeGetMoney_MoneyItemAdapter extends BaseAdapter {
    private ArrayList<MeGetMoneyItem> list;
    private Context context;
    private AdapterItemOnClickListener impl;

    /**
     * 选中的位置，-1表示没有选中。It is kept when the caller reloads the list, just as the
     * caller keeps the amount picked.
     */
    private int selectPosition = -1;

    public MeGetMoney_MoneyItemAdapter(ArrayList<MeGetMoneyItem> list, Context context, AdapterItemOnClickListener impl) {
        this.list = list;
        this.context = context;
        this.impl = impl;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_megetmoney_moneyitem, null);

            holder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_money.setText(list.get(position).getAmount()+"元");

        if(list.get(position).getIs_show()==1){
            holder.tv_hint.setVisibility(View.VISIBLE);
        }else{
            holder.tv_hint.setVisibility(View.INVISIBLE);
        }

        // Every state sets both the background and the text colour, because recycled cells keep
        // their previous look.
        if(list.get(position).getStatus()!=1){
            holder.layout_main.setBackgroundResource(R.drawable.bg_megetmoney_item_disable);
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.gray_999999));
        }else if(position==selectPosition){
            holder.layout_main.setBackgroundResource(R.drawable.bg_megetmoney_item_select);
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.white_ffffff));
        }else{
            holder.layout_main.setBackgroundResource(R.drawable.bg_megetmoney_item_normal);
            holder.tv_money.setTextColor(context.getResources().getColor(R.color.red_ff2357));
        }

        holder.layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list.get(position).getStatus()!=1){
                    if(impl!=null){
                        impl.onAdapterItemOnClick(1,position);
                    }
                    return;
                }
                selectPosition = position;
                notifyDataSetChanged();
                if(impl!=null){
                    impl.onAdapterItemOnClick(0,position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout layout_main;
        private TextView tv_money;//提现金额
        private TextView tv_hint;//提示标记
    }
}
