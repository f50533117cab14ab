/*
 * Binds invite cash income entries to rows showing the username and the cash amount after a "￥ "
 * prefix. A spacer view separates the rows and is hidden under the last one. Rows are reused
 * through a ViewHolder kept in each view's tag.
 */
package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.InviteCashIncome;

import java.util.ArrayList;

public class RequestFriend_CashIncomeAdapter extends BaseAdapter {
    private ArrayList<InviteCashIncome> list;
    private Context context;

    public RequestFriend_CashIncomeAdapter(ArrayList<InviteCashIncome> list, Context context) {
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


            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_mepage_requestaward_cashincome, null);


            holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text0001);
            holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text0002);
            holder.spaceView=convertView.findViewById(R.id.spaceView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_text1.setText(list.get(position).getUsername());

        // The cash value is joined after the prefix and one space. For example, a cash value of
        // 12.5 shows as "￥ 12.5".
        holder.tv_text2.setText("￥ "+list.get(position).getCash());


        // Only the last row hides its spacer. With 2 items, position 1 is GONE and position 0 is
        // VISIBLE. Both branches set the visibility, because a recycled row keeps whatever state
        // it had before.
        if(position==list.size()-1)
        {
            holder.spaceView.setVisibility(View.GONE);
        }else{
            holder.spaceView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the two text views and the spacer so that findViewById runs only when a row is first
     * inflated.
     */
    private class ViewHolder {

        private TextView tv_text1;
        private TextView tv_text2;

        private View spaceView;

    }
}
