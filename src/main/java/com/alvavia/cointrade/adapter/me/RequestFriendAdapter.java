/*
 * Binds friend entries to rows showing the username, a hint text and the profit with a "+" sign. A
 * tap on a row casts the adapter's Context to AdapterItemOnClickListener and passes it the code
 * 202 and the row position. A spacer view is shown under every row except the last one.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.bean.RequestFriendList;

import java.util.ArrayList;

public class RequestFriendAdapter extends BaseAdapter {
    private ArrayList<RequestFriendList> list;
    private Context context;

    /**
     * The context is cast to AdapterItemOnClickListener only when a row is tapped, so a context
     * that does not implement it fails only at click time.
     */
    public RequestFriendAdapter(ArrayList<RequestFriendList> list, Context context) {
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

    /**
     * The position is final so that the click listener created inside this method can capture it.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_mepage_requestaward_friend, null);

            holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text0001);
            holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text0002);
            holder.tv_text3 = (TextView) convertView.findViewById(R.id.tv_text0003);
            holder.spaceView=convertView.findViewById(R.id.spaceView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_text1.setText(list.get(position).getUsername());
        holder.tv_text2.setText(list.get(position).getFriendHint());
        holder.tv_text3.setText("+"+list.get(position).getProfit());
        // 点击好友条目：回调202（提醒好友），页面都以自身作为context传入
        convertView.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, so a recycled row reports its current position
            // and not the one it was first inflated for.
            @Override
            public void onClick(View v) {
                ((AdapterItemOnClickListener) context).onAdapterItemOnClick(202, position);
            }
        });



        // Only the last row hides its spacer. With 3 items, position 2 is GONE while positions 0
        // and 1 are VISIBLE. Both branches set the visibility, because recycled rows keep their
        // old state.
        if(position==list.size()-1)
        {
            holder.spaceView.setVisibility(View.GONE);
        }else{
            holder.spaceView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the three text views and the spacer that getView toggles for the last row.
     */
    private class ViewHolder {
        private TextView tv_text1;
        private TextView tv_text2;
        private TextView tv_text3;

        private View spaceView;
    }
}
