package com.lorrovia.connotationtalk.adapter.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.lorrovia.connotationtalk.bean.InviteConfig;

import java.util.ArrayList;

/**
 * 邀请奖励档位网格的适配器，当前档位高亮；点击条目回调 201 与位置
 */
public class ConfigAdapter extends BaseAdapter {
    private ArrayList<InviteConfig> list;
    private Context context;
    private AdapterItemOnClickListener listener;
    private int currentGear;

    public ConfigAdapter(ArrayList<InviteConfig> list, Context context, AdapterItemOnClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    public void setCurrentGear(int currentGear) {
        this.currentGear = currentGear;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_mepage_requestfriend_config, null);
            holder.tv_text1 = (TextView) convertView.findViewById(R.id.tv_text0001);
            holder.tv_text2 = (TextView) convertView.findViewById(R.id.tv_text0002);
            holder.tv_text3 = (TextView) convertView.findViewById(R.id.tv_text0003);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InviteConfig config = list.get(position);
        holder.tv_text1.setText(config.getTotal_value());
        holder.tv_text2.setText(config.getInvite_friends_reward() + "元/位");
        holder.tv_text3.setText("第" + config.getMin_invite_num() + "~" + config.getMax_invite_num() + "位");
        //当前档位高亮显示
        if (config.getId() == currentGear) {
            convertView.setBackgroundResource(R.drawable.bg_requestfriend_awarditem_left_select);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_requestfriend_awarditem_left_unselect);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdapterItemOnClick(201, position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private TextView tv_text1;
        private TextView tv_text2;
        private TextView tv_text3;
    }
}
