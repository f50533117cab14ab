/*
 * Shows the invite rule image whose address arrives in the rulePicUrl extra, loaded into a
 * SimpleDraweeView. If the extra is null or empty, it shows a toast and closes.
 */
package com.alvavia.cointrade.activity.me;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicActivity;
import com.alvavia.cointrade.util.OwerToastShow;

/***
 *
 *分享赚钱规则
 */
public class RequestFriendRewardRuleActivity extends BasicActivity implements View.OnClickListener{
    private String rulePicUrl;

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_requestfriendrewardrule);
        // The extra is read before init because init checks it and may finish the activity.
        rulePicUrl = getIntent().getStringExtra("rulePicUrl");
        init();
    }

    /**
     * 初始化UI
     */
    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        if(TextUtils.isEmpty(rulePicUrl)){
            OwerToastShow.show("获取规则失败！");
            finish();
            return;
        }
        SimpleDraweeView mImageView = (SimpleDraweeView) findViewById(R.id.iv_pic);
        mImageView.setImageURI(Uri.parse(rulePicUrl));//加载图片
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_topTitleBack:
                finish();
                break;
        }

    }
}
