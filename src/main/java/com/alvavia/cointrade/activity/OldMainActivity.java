/*
 * Hosts the app's four-page home screen in a ViewPager and adds a countdown reward button, a
 * treasure-chest reward, an exit-ad rule and interstitial ad display around it. Timing state lives
 * in the "commentAD" SharedPreferences, so the countdown and the chest survive restarts. A
 * self-rescheduling Handler ticks the countdown once a second and also shows loaded interstitial
 * ads. Page changes come from tab clicks, from onResume reading the static HOPE_SHOW_INDEX
 * request, and from swipes. In every case setSelection keeps the tab indicator images in step with
 * the current page.
 */
package com.alvavia.cointrade.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.fragment.MainPage_FirstPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_IntensionPageControlFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_MyPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_TaskPageFragment;
import com.alvavia.cointrade.adapter.MainPage_ViewPageAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.dialog.AppOut_ShowADDialog;
import com.alvavia.cointrade.customview.dialog.CoinAward_ADShowDialog;
import com.alvavia.cointrade.customview.dialog.MainPage_BaoXiang_AwardShowDialog;
import com.alvavia.cointrade.customview.dialog.MainPage_Timespace_AwardShowHintDialog;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.CSJInteractionUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.RegisterAwardDialogUtil;
import com.alvavia.cointrade.util.VersionUpdateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, page-change and interstitial-ad callback listener, so the handlers below
 * all share this activity's fields.
 */
public class OldMainActivity extends BasicFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, CSJInteractionUtil.CSJInteractionImpl{
    private Button btn_timespace_award;
    /**
     * Pending page request as a code from 1001 to 1004, or 0 for none; it is public and static so
     * any class can set it before this activity resumes.
     */
    public static int HOPE_SHOW_INDEX=0;
    private Intent intent;
    /**
     * Holds the pages in ViewPager order: index 0 first page, 1 intension, 2 task, 3 my.
     */
    private List<Fragment> fragmentList=new ArrayList<>();
    private FragmentManager fragmentManager;
    private ViewPager viewPage;
    private MainPage_ViewPageAdapter adapter;
    private MainPage_FirstPageFragment firstPageFragment;
    //定时器时间初始间隔
    private int maxSpaceLookAudioTaskTime=5*60;//单位秒
    //倒计时状态
    private int daojishitimestate=0;//0表示正常倒计时，1表示暂停
    //控制倒计时的剩余时间
    private int lookAudioTaskTimeSpan=5*60;//单位秒
    //倒计时时间改变code
    private final int change_spacetime_code=0x63dc;
    /**
     * Message code that shows the interstitial stored in mTTAd.
     */
    private final int show_csj_interactionad_code=0x63de;
    /**
     * Built during field initialization on the main thread, so messages are handled there and may
     * touch views.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case change_spacetime_code:
                    // Schedules the next tick before any early return, so ticking goes on while
                    // paused or at zero and only stops when messages are removed.
                    handler.sendEmptyMessageDelayed(change_spacetime_code, 1000);//每秒重复发送
                    if (daojishitimestate==1) return;
                    // Once the countdown has reached zero, further ticks do nothing and leave the
                    // button text as it is.
                    if (lookAudioTaskTimeSpan<=0){
                        return;
                    }
                    if (lookAudioTaskTimeSpan>0){
                        lookAudioTaskTimeSpan--;
                    }
                    // Example: a remaining 65 becomes 64 and the button shows "1:04"; a remaining
                    // 1 becomes 0 and the button shows the claim text.
                    if (lookAudioTaskTimeSpan<=0){
                        btn_timespace_award.setText("领取");
                    }else{
                        btn_timespace_award.setText(getTimeStrForSurplusTime(lookAudioTaskTimeSpan));
                    }
                    break;
                case show_csj_interactionad_code:
                    if (mTTAd!=null)
                        mTTAd.showInteractionExpressAd(OldMainActivity.this);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //显示宝箱的时间间隔
    private long baoxiangShowTimeSpace=4*60*60*1000;//单位毫秒
    private long exitTime;
    //app退出显示广告弹窗的时间间隔
    private long showAwardDialogTimeSpace=3*60*60*1000;//单位毫秒
    @Override
    public void onCreateInitView(Bundle paramBundle) {
        setContentView(R.layout.activity_oldmain);
        fragmentManager=getSupportFragmentManager();
        init();
        firstPageFragment=new MainPage_FirstPageFragment();
        fragmentList.add(firstPageFragment);
        fragmentList.add(new MainPage_IntensionPageControlFragment());
        fragmentList.add(new MainPage_TaskPageFragment());
        fragmentList.add(new MainPage_MyPageFragment());
        adapter=new MainPage_ViewPageAdapter(fragmentManager, fragmentList);
        viewPage.setAdapter(adapter);
        checkAppVersionMessage();
        checkShowRegisterDialog();
        showBaoXiangView();
        showTimeSpaceView();
        // The interstitial helper is created last, so the tab-click handlers that load ads depend
        // on onCreateInitView having finished.
        csjInteractionUtil=new CSJInteractionUtil(OldMainActivity.this,OldMainActivity.this,29);
    }
    private void init() {
        btn_timespace_award = (Button)findViewById(R.id.btn_timespace_award);
        btn_timespace_award.setOnClickListener(this);
        findViewById(R.id.layout_baoxiang).setOnClickListener(this);
        findViewById(R.id.iv_baoxiang_close).setOnClickListener(this);
        viewPage=(ViewPager) findViewById(R.id.viewPage);
        // A limit of 3 keeps all four pages alive, so swiping between them does not recreate
        // fragments.
        viewPage.setOffscreenPageLimit(3);
        viewPage.setOnPageChangeListener(this);
        findViewById(R.id.iv_serach).setOnClickListener(this);
    }
    private void checkShowRegisterDialog(){
        // The "isFirstInto" flag is written before the register dialog is shown, so the dialog is
        // offered only on the first ever entry.
        SharedPreferences sharedPreferences =getSharedPreferences("commentAD", 0);
        int isFirstInto=sharedPreferences.getInt("isFirstInto", 0);//0表示首次进入该界面
        if (isFirstInto==0){
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putInt("isFirstInto", 1);
            editor.commit();
            new RegisterAwardDialogUtil().checkShowRegisterDialog(OldMainActivity.this);
        }
    }
    /**
     * Maps request codes 1001 to 1004 onto pages 0 to 3; an unknown code, or the page already
     * showing, changes nothing.
     */
    public void changeFragmentShowPageView(int hopeShowPageIndex){
        if (hopeShowPageIndex==1001 && viewPage.getCurrentItem()!=0){
            viewPage.setCurrentItem(0);
            setSelection(0);
        }else if (hopeShowPageIndex==1002 && viewPage.getCurrentItem()!=1){
            viewPage.setCurrentItem(1);
            setSelection(1);
        }else if (hopeShowPageIndex==1003 && viewPage.getCurrentItem()!=2){
            viewPage.setCurrentItem(2);
            setSelection(2);
        }else if (hopeShowPageIndex==1004 && viewPage.getCurrentItem()!=3){
            viewPage.setCurrentItem(3);
            setSelection(3);
        }
    }
    /**
     * Each tab may first trigger an interstitial load when BasicUtil allows it; a tap on the first
     * tab also calls moveToFirstIndex on that fragment, even when it is already selected.
     */
    public void onClick_Event(View view) {
        switch (view.getId()) {
            case R.id.relayout_first:
                if (BasicUtil.isMainPageShowInteraction())
                    csjInteractionUtil.startLoadCSJInteractionAD();
                if (firstPageFragment!=null) firstPageFragment.moveToFirstIndex();
                if (viewPage.getCurrentItem()!=0) {
                    viewPage.setCurrentItem(0);
                    setSelection(0);
                }
                break;
            case R.id.relayout_intension:
                if (BasicUtil.isMainPageShowInteraction())
                    csjInteractionUtil.startLoadCSJInteractionAD();
                if (viewPage.getCurrentItem()!=1) {
                    viewPage.setCurrentItem(1);
                    setSelection(1);
                }
                break;
            case R.id.relayout_my:
                if (BasicUtil.isMainPageShowInteraction())
                    csjInteractionUtil.startLoadCSJInteractionAD();
                if (viewPage.getCurrentItem()!=3) {
                    viewPage.setCurrentItem(3);
                    setSelection(3);
                }
                break;
            case R.id.relayout_task:
                if (BasicUtil.isMainPageShowInteraction())
                    csjInteractionUtil.startLoadCSJInteractionAD();
                if (viewPage.getCurrentItem()!=2) {
                    viewPage.setCurrentItem(2);
                    setSelection(2);
                }
                break;
            default:
                break;
        }
    }
    //检测版本更新消息
    private void checkAppVersionMessage(){
        VersionUpdateUtil versionUpdateUtil=new VersionUpdateUtil(OldMainActivity.this);
        versionUpdateUtil.startCheckVersion(0);
    }
    /**
     * The stored total is in seconds, while the stored start time is in milliseconds from
     * currentTimeMillis.
     */
    private void showTimeSpaceView(){
        SharedPreferences sharedPreferences =OldMainActivity.this.getSharedPreferences("commentAD", Context.MODE_PRIVATE);
        long maxSpaceTimeTask=sharedPreferences.getLong("MainPage_TimeSpaceAward_AllTime", 0);
        long runSpaceTimeTask=sharedPreferences.getLong("MainPage_TimeSpaceAward_RunTime", 0);
        long nowTime=System.currentTimeMillis();
        // No stored total means a first run: it saves the default 300 seconds with the current
        // time as the start, and the in-memory countdown keeps its 300-second default.
        if (maxSpaceTimeTask==0){
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.putLong("MainPage_TimeSpaceAward_AllTime", maxSpaceLookAudioTaskTime);//单位秒
            editor.putLong("MainPage_TimeSpaceAward_RunTime", System.currentTimeMillis());//单位毫秒
            editor.commit();
        }else{
            maxSpaceLookAudioTaskTime=(int)maxSpaceTimeTask;
            // Example: a stored total of 600 with 250000 ms elapsed gives 250 whole seconds, so
            // 350 seconds remain.
            long nowrunSpaceTimeTask=nowTime-runSpaceTimeTask;
            if (nowrunSpaceTimeTask/1000>=maxSpaceLookAudioTaskTime){//表示已经过了超过设定的时间差
                lookAudioTaskTimeSpan=0;
                btn_timespace_award.setText("领取");
            }else{
                lookAudioTaskTimeSpan=maxSpaceLookAudioTaskTime-(int)nowrunSpaceTimeTask/1000;
            }
        }
        if (handler!=null){
            // This clears every pending message, including a queued interstitial display, before
            // the single tick chain is restarted.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(change_spacetime_code);
        }
    }
    //显示宝箱每四小时一次
    private void showBaoXiangView(){
        long mainPage_baoXiangAward=getSharedPreferences("commentAD", 0).getLong("MainPage_baoXiangAward", 0);
        long nowtime=System.currentTimeMillis();
        // Example: a chest claimed 3 hours ago stays hidden; one claimed 5 hours ago, or never
        // claimed, is shown again.
        if (mainPage_baoXiangAward!=0 && nowtime-mainPage_baoXiangAward<baoxiangShowTimeSpace){
            findViewById(R.id.layout_baoxiang).setVisibility(View.GONE);
        }else{
            SimpleDraweeView simpleDraweeView=(SimpleDraweeView)findViewById(R.id.sv_bxgif);
            String uriString="res://"+AppApplication.context.getPackageName()+"/" + R.drawable.gif_oldmainpage_baoxiang;
            simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uriString)
                    .setAutoPlayAnimations(true)
                    .build());
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_timespace_award://点击领取按钮
                // A tap before the countdown ends only shows a hint dialog, and the countdown
                // keeps running.
                if (lookAudioTaskTimeSpan>0){//表示时间没到
                    new MainPage_Timespace_AwardShowHintDialog(OldMainActivity.this).show();
                    return;
                }else{
                    // A logged-out user is sent to login, and the countdown stays at zero so the
                    // reward can still be claimed later.
                    if (checkLoginStatus()){
                        AppApplication.completeTaskToServer(26);
                        new CoinAward_ADShowDialog(this, "50",26).show();
                        SharedPreferences sharedPreferences =getSharedPreferences("commentAD", 0);
                        //增加下次领取的时间间隔并保存
                        maxSpaceLookAudioTaskTime=maxSpaceLookAudioTaskTime+300;
                        if (maxSpaceLookAudioTaskTime>60*60){
                            maxSpaceLookAudioTaskTime=60*60;//总时间不能超过60分钟
                        }
                        // Resetting the remaining time lets the running tick chain start the new
                        // countdown without being restarted.
                        lookAudioTaskTimeSpan=maxSpaceLookAudioTaskTime;
                        SharedPreferences.Editor editor=sharedPreferences.edit();
                        editor.putLong("MainPage_TimeSpaceAward_AllTime", maxSpaceLookAudioTaskTime);//单位秒
                        editor.putLong("MainPage_TimeSpaceAward_RunTime", System.currentTimeMillis());//单位毫秒
                        editor.commit();
                    }
                }
                break;
            case R.id.iv_baoxiang_close:
                findViewById(R.id.layout_baoxiang).setVisibility(View.GONE);
                break;
            case R.id.layout_baoxiang:
                if (checkLoginStatus()){
                    // The chest is hidden and its claim time saved, so showBaoXiangView keeps it
                    // hidden for the next four hours.
                    MainPage_BaoXiang_AwardShowDialog baoXiangDialog=new MainPage_BaoXiang_AwardShowDialog(OldMainActivity.this);
                    findViewById(R.id.layout_baoxiang).setVisibility(View.GONE);
                    baoXiangDialog.show();
                    SharedPreferences sharedPreferences =getSharedPreferences("commentAD", 0);
                    SharedPreferences.Editor editor=sharedPreferences.edit();
                    editor.putLong("MainPage_baoXiangAward", System.currentTimeMillis());
                    editor.commit();
                }
                break;
            case R.id.iv_serach:
                intent=new Intent();
                intent.setClass(OldMainActivity.this, SearchAdActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    /**
     * A consumer id of 0 counts as logged out; the login screen is then opened with a
     * "requestCode" extra of "20" and the caller gets false.
     */
    public boolean checkLoginStatus(){
        if (AppApplication.consumer.getId()==0){
            intent=new Intent();
            intent.setClass(OldMainActivity.this,LoginActivity.class);
            intent.putExtra("requestCode", "20");
            startActivity(intent);
            return false;
        }
        return true;
    }
    /**
     * Hides all four indicators first, so exactly one is visible for indices 0 to 3 and none for
     * any other index.
     */
    private void setSelection(int index){
        findViewById(R.id.iv_first).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_task).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_my).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_intension).setVisibility(View.INVISIBLE);
        switch(index){
            case 0:
                findViewById(R.id.iv_first).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.iv_intension).setVisibility(View.VISIBLE);
                break;
            case 2:
                findViewById(R.id.iv_task).setVisibility(View.VISIBLE);
                break;
            case 3:
                findViewById(R.id.iv_my).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //控制app在点击返回键的时候退出
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            SharedPreferences sharedPreferences=getSharedPreferences("commentAD", 0);
            long exitAppTime=sharedPreferences.getLong("exitAppTime", 0);
            long nowTime=System.currentTimeMillis();
            SharedPreferences.Editor editor=sharedPreferences.edit();
            // When no exit has been recorded, or the last one is more than three hours old, a back
            // press shows the exit ad dialog and records the time instead of leaving.
            if (exitAppTime==0 || nowTime-exitAppTime>showAwardDialogTimeSpace){
                AppOut_ShowADDialog appOut_ShowADDialog=new AppOut_ShowADDialog(OldMainActivity.this, 25);
                appOut_ShowADDialog.show();
                editor.putLong("exitAppTime", nowTime);
                editor.commit();
            }else{
                // Otherwise two back presses within 1.5 seconds finish the activity and end the
                // process, and the first press only shows a toast.
                if (System.currentTimeMillis() - exitTime > 1500) {
                    OwerToastShow.show("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                    editor.putLong("exitAppTime", nowTime);
                    editor.commit();
                }
            }
            // Every back press is consumed here, so the default back behaviour never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }
    @Override
    public void onPageSelected(int arg0) {
        // Keeps the tab indicator in step when the user swipes between pages.
        setSelection(arg0);
    }
    private CSJInteractionUtil csjInteractionUtil;
    private TTNativeExpressAd mTTAd;
    @Override
    public void getCSJInteractionADSucceed(TTNativeExpressAd csjInteractionAd) {
        // Destroys any previously held ad before replacing it, then posts the display through the
        // handler rather than showing it directly.
        if (csjInteractionAd!=null){
            if (mTTAd!=null){
                mTTAd.destroy();
                mTTAd=null;
            }
            mTTAd=csjInteractionAd;
            handler.sendEmptyMessage(show_csj_interactionad_code);
        }
    }
    @Override
    public void getCSJInteractionADFail() {
    }
    /**
     * Formats seconds as minutes:seconds with two-digit seconds, for example 125 gives "2:05", 45
     * gives "0:45" and 7 gives "0:07".
     */
    private String getTimeStrForSurplusTime(int time){
        if (time==0) return "0:00";
        int minute=time/60;
        if (minute>0){
            if (time%60<10){
                return minute+":0"+time%60;
            }else{
                return minute+":"+time%60;
            }
        }else{
            if (time%60<10){
                return "0:0"+time%60;
            }else{
                return "0:"+time%60;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is reset after use, so it applies only once.
        if (HOPE_SHOW_INDEX!=0){
            changeFragmentShowPageView(HOPE_SHOW_INDEX);
            HOPE_SHOW_INDEX=0;
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the messages stops the self-rescheduling tick, which would otherwise keep
        // running and hold this activity after it is destroyed.
        if (handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
        if (mTTAd!=null){
            mTTAd.destroy();
            mTTAd=null;
        }
        super.onDestroy();
    }
}
