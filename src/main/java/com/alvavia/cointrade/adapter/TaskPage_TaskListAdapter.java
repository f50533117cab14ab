package com.alvavia.cointrade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.bean.ActionTaskList;

import java.util.ArrayList;

/**
 * 任务页面的任务列表适配器（新手任务、日常任务）。
 * Taps on a row or its button report listIndex (0 the new-user list, 1 the daily list) with the
 * row position, so one listener can serve both lists. It keeps the caller's list by reference.
 */
public class TaskPage_TaskListAdapter extends BaseAdapter {

    private ArrayList<ActionTaskList> list;
    private Context context;
    private AdapterItemOnClickListener impl;
    /**
     * 列表的标识，点击时作为类型返回。
     */
    private int listIndex;

    public TaskPage_TaskListAdapter(ArrayList<ActionTaskList> list, Context context, AdapterItemOnClickListener impl, int listIndex) {
        this.list = list;
        this.context = context;
        this.impl = impl;
        this.listIndex = listIndex;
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

            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_taskpage_tasklist, null);

            holder.layout_main = (LinearLayout) convertView.findViewById(R.id.layout_main);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_reward = (TextView) convertView.findViewById(R.id.tv_reward);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_process = (TextView) convertView.findViewById(R.id.tv_process);
            holder.btn_action = (Button) convertView.findViewById(R.id.btn_action);
            holder.spaceView = convertView.findViewById(R.id.spaceView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ActionTaskList task = list.get(position);

        holder.tv_title.setText(task.getTitle());
        holder.tv_content.setText(task.getContent());
        holder.tv_reward.setText(task.getTask_reward());

        // The progress is shown only when the server sends one; recycled rows hide it again.
        if (TextUtils.isEmpty(task.getProcess())) {
            holder.tv_process.setVisibility(View.GONE);
        } else {
            holder.tv_process.setVisibility(View.VISIBLE);
            holder.tv_process.setText(task.getProcess());
        }

        holder.btn_action.setText(task.getBtn_content());
        // deal_status 1 means the task is done and its reward can be taken, so the button is
        // highlighted; 0 (go) and 2 (watch a video) keep the normal look.
        if (task.getDeal_status() == 1) {
            holder.btn_action.setBackgroundResource(R.drawable.bg_taskpage_taskbtn_receive);
            holder.btn_action.setTextColor(context.getResources().getColor(R.color.white_ffffff));
        } else {
            holder.btn_action.setBackgroundResource(R.drawable.bg_taskpage_taskbtn_normal);
            holder.btn_action.setTextColor(context.getResources().getColor(R.color.red_ff2357));
        }

        // The spacer is hidden only on the last row.
        if (position == list.size() - 1) {
            holder.spaceView.setVisibility(View.GONE);
        } else {
            holder.spaceView.setVisibility(View.VISIBLE);
        }

        holder.layout_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (impl != null) {
                    impl.onAdapterItemOnClick(listIndex, position);
                }
            }
        });
        holder.btn_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (impl != null) {
                    impl.onAdapterItemOnClick(listIndex, position);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private LinearLayout layout_main;
        private TextView tv_title;//任务名称
        private TextView tv_reward;//任务奖励
        private TextView tv_content;//任务说明
        private TextView tv_process;//任务进度
        private Button btn_action;//任务按钮

        private View spaceView;
    }
}
