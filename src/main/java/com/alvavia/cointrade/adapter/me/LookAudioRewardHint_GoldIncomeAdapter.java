package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.LookAudioRewardHint_GetGoldRecord;
import com.alvavia.cointrade.util.DateAndTimeUtil;

import java.util.ArrayList;

/**
 * Adapter for the gold earned by watching videos. It keeps the caller's list by reference.
 */
public class LookAudioRewardHint_GoldIncomeAdapter extends BaseAdapter {
    private ArrayList<LookAudioRewardHint_GetGoldRecord> list;
    private Context context;

    public LookAudioRewardHint_GoldIncomeAdapter(ArrayList<LookAudioRewardHint_GetGoldRecord> list, Context context) {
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
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_lookaudiorewardhint_goldincome, null);

            holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text0001);
            holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text0002);
            holder.spaceView=convertView.findViewById(R.id.spaceView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_text1.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getTime(),"yyyy-MM-dd  HH:mm:ss"));
        // "+ " is always added in front, whatever the gold value is.
        holder.tv_text2.setText("+ "+list.get(position).getGoldNum());



        // Only the last row hides its spacer, so there is no trailing gap. The visibility is set
        // in both branches because recycled rows keep their previous state.
        if(position==list.size()-1)
        {
            holder.spaceView.setVisibility(View.GONE);
        }else{
            holder.spaceView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {

        private TextView tv_text1;//获得时间
        private TextView tv_text2;//获得金币

        private View spaceView;


    }
}
