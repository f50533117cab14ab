/*
 * Binds invited friends to list rows showing the username and the time formatted as yyyy-MM-dd. A
 * warning hint and icon appear only for entries whose is_simulator value is 1. Rows are reused
 * through a ViewHolder kept in the view tag, so each bind first resets the warning views before
 * deciding whether to show them.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.RequestFriend;
import com.alvavia.cointrade.util.DateAndTimeUtil;

import java.util.ArrayList;

/**
 * 我的邀请好友列表适配器
 */
public class MyRequestFriendListAdapter extends BaseAdapter {
    private ArrayList<RequestFriend> list;
    private Context context;

    public MyRequestFriendListAdapter(ArrayList<RequestFriend> list, Context context) {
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

        MyRequestFriendListAdapter.ViewHolder holder = null;

        if (convertView == null) {
            holder = new MyRequestFriendListAdapter.ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_merequest_friendlist, null);


            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_errorHint = (TextView) convertView.findViewById(R.id.tv_errorHint);
            holder.iv_error = (ImageView) convertView.findViewById(R.id.iv_error);



            convertView.setTag(holder);

        } else {
            holder = (MyRequestFriendListAdapter.ViewHolder) convertView.getTag();
        }


        // Both views are hidden on every bind because a recycled row may have been shown as
        // flagged. Without this reset the warning would carry over to friends who are not flagged.
        holder.tv_errorHint.setVisibility(View.GONE);
        holder.iv_error.setVisibility(View.GONE);




        holder.tv_name.setText(list.get(position).getUsername());


        holder.tv_date.setText(DateAndTimeUtil.getDateFromTimestampAndFormat(list.get(position).getTime(),"yyyy-MM-dd"));



        // Only the value 1 shows the warning. A value of 0 or any other number leaves it hidden.
        if(list.get(position).getIs_simulator() == 1)
        {
            holder.tv_errorHint.setVisibility(View.VISIBLE);
            holder.iv_error.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the row's views, including the warning pair that getView shows or hides.
     */
    private class ViewHolder {
        private TextView tv_name;
        private TextView tv_date;
        private TextView tv_errorHint;
        private ImageView iv_error;
    }
}
