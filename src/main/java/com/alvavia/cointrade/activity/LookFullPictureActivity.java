package com.alvavia.cointrade.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.OwerToastShow;

/**
 * 全屏查看图片
 */
public class LookFullPictureActivity extends BasicActivity implements View.OnClickListener {
    private String img_url;    //需要显示的图片地址

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lookfullpicture);
        // The picture comes from the "img_url" extra and is null if the caller didn't set it.
        img_url = getIntent().getStringExtra("img_url");
        init();
    }

    /**
     * 初始化UI
     */
    private void init() {
        findViewById(R.id.btn_topTitleBack).setOnClickListener(this);
        // A missing or empty link closes the page at once.
        if (TextUtils.isEmpty(img_url)) {
            OwerToastShow.show("图片地址无效！");
            finish();
            return;
        }
        SimpleDraweeView iv_pic = (SimpleDraweeView) findViewById(R.id.iv_pic);
        iv_pic.setOnClickListener(this);
        iv_pic.setImageURI(Uri.parse(img_url));//加载图片
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_topTitleBack:
            case R.id.iv_pic:   //点击图片关闭
                finish();
                break;
            default:
                break;
        }
    }
}
