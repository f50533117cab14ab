package com.calroza.tqgamesdk;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.calroza.tqgamesdk.view.activity.BaseActivity;

/**
 * Hosts the game list inside mFrameLayout; the back button only closes this screen.
 */
public class TQGameActivity extends BaseActivity {

    ImageView backButton;

    @Override
    public int getLayoutId() {
        return R.layout.tq_activity_tq_game;
    }

    @Override
    public void initView() {
        backButton = (ImageView) findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initFragment() {
        // Uses replace rather than add, so a fragment already in the container is swapped out
        // instead of stacked under the new list.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // 默认显示游戏列表的Fragment
        transaction.replace(R.id.mFrameLayout, GameListFragment.newInstance());

        transaction.commit();
    }
}
