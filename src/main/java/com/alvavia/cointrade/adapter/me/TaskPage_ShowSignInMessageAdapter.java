package com.alvavia.cointrade.adapter.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.SigninMessage;

import java.util.ArrayList;

/**
 * 签到的奖励列表适配器
 */
public class TaskPage_ShowSignInMessageAdapter extends BaseAdapter {
    private ArrayList<SigninMessage> list;
    private Context context;

    public TaskPage_ShowSignInMessageAdapter(ArrayList<SigninMessage> list, Context context) {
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

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_taskpage_signmessage2, null);


            holder.tv_topAddCoin = (TextView) convertView.findViewById(R.id.tv_topAddCoin);
            holder.sv_iv = (SimpleDraweeView) convertView.findViewById(R.id.sv_iv);
            holder.tv_coinNum = (TextView) convertView.findViewById(R.id.tv_coinNum);
            holder.tv_dayHint = (TextView) convertView.findViewById(R.id.tv_dayHint);



            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The badge starts each bind as INVISIBLE, not GONE, so it keeps its space and the rows
        // stay aligned whether a bonus is shown or not.
        holder.tv_topAddCoin.setVisibility(View.INVISIBLE);

        // A bonus shows only when it is non-empty and not the string "0". For example, "5" shows
        // "+5", while null, "" or "0" stay hidden.
        if(!TextUtils.isEmpty(list.get(position).getBonus())&&!list.get(position).getBonus().equals("0"))
        {
            holder.tv_topAddCoin.setVisibility(View.VISIBLE);
            holder.tv_topAddCoin.setText("+"+list.get(position).getBonus());



        }



        // A signed day hides the badge again even if it has a bonus, and it also hides the reward
        // count.
        if(list.get(position).getIs_sign()==1)
        {//表示已经签到了
            holder.sv_iv.setImageURI("res://"+ AppApplication.context.getPackageName()+"/"+R.mipmap.icon_signin_gold2);
            holder.tv_coinNum.setVisibility(View.GONE);

            holder.tv_topAddCoin.setVisibility(View.INVISIBLE);
        }else {//表示未签到

            // A day that is not yet signed shows the unsigned icon and makes the reward count
            // visible again, since a recycled row may have hidden it.
            holder.sv_iv.setImageURI("res://" + AppApplication.context.getPackageName() + "/" + R.mipmap.icon_signin_notsign1);
            holder.tv_coinNum.setVisibility(View.VISIBLE);
            holder.tv_coinNum.setText(list.get(position).getReward());


        }

        // The day number sits between the two characters. For example, day 3 shows as "第3天".
        holder.tv_dayHint.setText("第"+list.get(position).getDay()+"天");





        return convertView;
    }

    /**
     * Caches the row's views. sv_iv is a Fresco SimpleDraweeView, so its image is set from a URI,
     * not from a resource id.
     */
    private class ViewHolder {

        private TextView tv_topAddCoin;//上方获得奖励的数量

        private TextView tv_dayHint;//获得第几天的奖励
        private TextView tv_coinNum;//获得的领奖金币数

        private SimpleDraweeView sv_iv;
    }
}
