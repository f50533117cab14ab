/*
 * Shows the game SDK's list screen: on creation it sets the layout, logs out of the SDK singleton,
 * then fills the frame container with a new game list fragment.
 */
package com.alvavia.cointrade.activity.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calroza.tqgamesdk.GameListFragment;
import com.calroza.tqgamesdk.TQGameSDK;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.BasicFragmentActivity;

//套圈游戏列表的Activity

public class AD_PlayTaoQunActivity extends BasicFragmentActivity
{
    @Override
    public void onCreateInitView( Bundle savedInstanceState )
    {
        setContentView( R.layout.activity_main2 );
        // Runs before the fragment is attached, so the list is created after the logout call.
        TQGameSDK.INSTANCE.logout();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // replace removes any fragment already in mFrameLayout instead of stacking a second one on
        // top.
        fragmentTransaction.replace( R.id.mFrameLayout, GameListFragment.newInstance() );
        fragmentTransaction.commit();
    }
}
