/*
 * Shows the sign-in rewards passed in by the task page in a grid. onCreateView copies the items
 * from the Intent into this activity's own list, finds the grid in init, and then gives the grid
 * an adapter built on that list. init has to run before the adapter is attached, because gv_item
 * is only set there.
 */
package com.alvavia.cointrade.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.adapter.me.TaskPage_ShowSignInMessageAdapter;
import com.alvavia.cointrade.bean.SigninMessage;

import java.util.ArrayList;

/**
 * 签到信息详情（30天签到奖励）
 */
public class TaskPage_ShowSignInMessageActivtiy extends BasicActivity implements View.OnClickListener {

    private GridView gv_item;
    private TaskPage_ShowSignInMessageAdapter adapter;
    //签到奖励集合
    private ArrayList<SigninMessage> list = new ArrayList<>();

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_taskpage_showsigninmessage);

        // The task page passes its sign-in list as the "sigList" extra; without it the grid stays
        // empty.
        ArrayList<SigninMessage> sigList = (ArrayList<SigninMessage>) getIntent().getSerializableExtra("sigList");
        if (sigList != null) {
            list.addAll(sigList);
        }

        init();

        // The adapter gets the activity's list, which holds the items copied from the extra.
        adapter = new TaskPage_ShowSignInMessageAdapter(list, this);
        gv_item.setAdapter(adapter);
    }

    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        gv_item = (GridView) findViewById(R.id.gv_item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:// 返回
                finish();
                break;
        }
    }
}
