/*
 * Runs the five-tab main screen. Tab taps go through setTabSelection, which recolours the old and
 * new tab buttons and then, in one fragment transaction, hides every existing page and adds or
 * shows the chosen one. Each page is created only when first shown and is added under a tag, so
 * pages restored by the system are found again in onCreateInitView. A Handler ticks once a second
 * to count down the static lookAudioTaskTimeSpan, which is seeded from the "commentAD"
 * preferences, and asks the zdk and toutiao pages to redraw. The same preferences decide when the
 * baoxiang chest, the first-launch register dialog and the back-key exit dialog appear.
 * Interaction ads that csjInteractionUtil delivers are shown through the same Handler.
 */
package com.alvavia.cointrade.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.fragment.MainPage_MyPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_TaskPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_TouTiaoPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_XAudioPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_ZDKPageFragment;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.dialog.AppOut_ShowADDialog;
import com.alvavia.cointrade.customview.dialog.MainPage_BaoXiang_AwardShowDialog;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.CSJInteractionUtil;
import com.alvavia.cointrade.util.OwerToastShow;
import com.alvavia.cointrade.util.RegisterAwardDialogUtil;
import com.alvavia.cointrade.util.VersionUpdateUtil;

public class MainActivity extends BasicFragmentActivity implements View.OnClickListener, CSJInteractionUtil.CSJInteractionImpl {

    /**
     * Each page reference stays null until its page is first shown or found by tag after a
     * restore; hideFragments and the countdown tick skip null references.
     */
    private FragmentManager fragmentManager;
    private MainPage_ZDKPageFragment zdkPageFragment;
    private MainPage_TaskPageFragment taskPageFragment;//任务
    private MainPage_MyPageFragment myPageFragment;//我的
    private MainPage_TouTiaoPageFragment touTiaoPageFragment;
    private MainPage_XAudioPageFragment xAudioPageFragment;
    private Intent intent;

    /**
     * Message code for the one-second countdown tick; each tick schedules the next, so the chain
     * runs until onDestroy clears the handler's queue.
     */
    private final int change_spacetime_code = 25564;//定时器改变数值
    /**
     * While this equals 1, ticks keep being scheduled but skip the decrement and the page redraws,
     * so the countdown is paused.
     */
    public static int daojishitimestate = 0;
    /**
     * Seconds left before the audio-watching task may be done; 0 means it is ready. Public static,
     * so the value is held outside any single activity instance.
     */
    public static int lookAudioTaskTimeSpan = 5 * 60;//观看音频的时间间隔
    /**
     * Full interval in seconds, 300 by default; showTimeSpaceView replaces it with the stored
     * MainPage_TimeSpaceAward_AllTime once that value exists.
     */
    public static int maxSpaceLookAudioTaskTime = 5 * 60;
    /**
     * Tab identifiers understood by setTabSelection, setSelection and changeFragmentShowPageView;
     * HOPE_SHOW_INDEX must hold one of these to have any effect.
     */
    private final int show_zdk = 1001;
    private final int show_toutiao = 1002;
    private final int show_xaudio = 1003;
    private final int show_task = 1004;
    private final int show_my = 1005;
    /**
     * Currently selected tab. It starts at -100, which matches no tab, so the first
     * setTabSelection never returns early and setSelection(-100, false) falls to the default case
     * and does nothing.
     */
    private int index = -100;
    private int showType = show_zdk;
    private final int show_csj_interactionad_code = 25566;
    /**
     * Public static request for a tab to show on the next onResume; 0 means no request.
     */
    public static int HOPE_SHOW_INDEX = 0;

    @Override
    public void onCreateInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // Fragments are looked up by tag before setTabSelection runs, so after a restore the
        // existing instances are shown again instead of a second copy being added.
        fragmentManager = getSupportFragmentManager();
        //取回系统恢复的片段
        zdkPageFragment = (MainPage_ZDKPageFragment) fragmentManager.findFragmentByTag("zdk");
        touTiaoPageFragment = (MainPage_TouTiaoPageFragment) fragmentManager.findFragmentByTag("toutiao");
        xAudioPageFragment = (MainPage_XAudioPageFragment) fragmentManager.findFragmentByTag("xaudio");
        taskPageFragment = (MainPage_TaskPageFragment) fragmentManager.findFragmentByTag("task");
        myPageFragment = (MainPage_MyPageFragment) fragmentManager.findFragmentByTag("my");
        init();
        // Opens on the zdk tab, because showType is never changed from show_zdk.
        setTabSelection(showType);
        checkAppVersionMessage();
        checkShowRegisterDialog();
        // Starts the countdown tick; the handler field is already built by its initializer at this
        // point.
        showTimeSpaceView();
        showBaoXiangView();
        // Built last; showCSJInteractionAD depends on it and is only reached from tab taps, which
        // happen after onCreate.
        csjInteractionUtil = new CSJInteractionUtil(this, this, 29);
    }

    /**
     * 显示观看音频任务的倒计时
     */
    private void showTimeSpaceView() {
        SharedPreferences sharePref = getSharedPreferences("commentAD", 0);
        long time_allTime = sharePref.getLong("MainPage_TimeSpaceAward_AllTime", 0);
        long time_runTime = sharePref.getLong("MainPage_TimeSpaceAward_RunTime", 0);
        long curentTime = System.currentTimeMillis();
        // First run: stores the full interval in seconds and the start time in milliseconds, and
        // leaves lookAudioTaskTimeSpan at its initial value.
        if (time_allTime == 0) {
            SharedPreferences.Editor editor = sharePref.edit();
            editor.putLong("MainPage_TimeSpaceAward_AllTime", maxSpaceLookAudioTaskTime);
            editor.putLong("MainPage_TimeSpaceAward_RunTime", System.currentTimeMillis());
            editor.commit();
        } else {
            int allTime = (int) time_allTime;
            long space_time = curentTime - time_runTime;
            maxSpaceLookAudioTaskTime = allTime;
            // Example: stored interval 300 s and a start 120,500 ms ago give space_time / 1000 =
            // 120, which is below 300, so the span becomes 300 − 120 = 180 s. After 300 s or more
            // the span is 0 and the task is allowed at once.
            if (space_time / 1000 >= maxSpaceLookAudioTaskTime) {//间隔已满，可允许完成
                lookAudioTaskTimeSpan = 0;
            } else {//倒计时
                int timeNum = (int) space_time / 1000;
                lookAudioTaskTimeSpan = maxSpaceLookAudioTaskTime - timeNum;
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(change_spacetime_code);
            // Sends the first tick immediately; every later tick is scheduled by the tick before
            // it.
            handler.sendEmptyMessage(change_spacetime_code);
        }
    }

    /**
     * 显示插屏广告
     */
    public void showCSJInteractionAD() {
        // An ad is requested only when BasicUtil.isMainPageShowInteraction() allows it; a loaded
        // ad comes back later through getCSJInteractionADSucceed.
        if (BasicUtil.isMainPageShowInteraction()) {
            csjInteractionUtil.startLoadCSJInteractionAD();
        }
    }

    /**
     * Built without a Looper, so it is bound to the thread that creates the activity, and its
     * messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case change_spacetime_code:
                    // The next tick is queued before any early break, so the chain keeps running
                    // while the countdown is paused or already at zero.
                    handler.sendEmptyMessageDelayed(change_spacetime_code, 1000);
                    if (daojishitimestate == 1) {
                        break;
                    }
                    // At zero the span stops changing and the pages get no more redraw calls.
                    if (lookAudioTaskTimeSpan <= 0) {
                        break;
                    }
                    if (lookAudioTaskTimeSpan > 0) {
                        lookAudioTaskTimeSpan -= 1;
                    }
                    // Only these two pages are told to redraw, and only once they exist.
                    if (zdkPageFragment != null) {
                        zdkPageFragment.showSpaceLookAudioTaskView();//通知
                    }
                    if (touTiaoPageFragment != null) {
                        touTiaoPageFragment.showSpaceLookAudioTaskView();
                    }
                    break;
                case show_csj_interactionad_code:
                    // The ad is posted here from getCSJInteractionADSucceed, so it is shown from a
                    // queued message rather than inside the load callback.
                    if (mTTAd != null) {
                        mTTAd.showInteractionExpressAd(MainActivity.this);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void init() {
        findViewById(R.id.layout_baoxiang).setOnClickListener(this);
        findViewById(R.id.iv_baoxiang_close).setOnClickListener(this);
    }

    /**
     * Four hours in milliseconds (14,400,000); showBaoXiangView compares it with the stored
     * MainPage_baoXiangAward time.
     */
    private long baoxiangShowTimeSpace = 4 * 60 * 60 * 1000L;//4个小时显示一次

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_baoxiang:
                // A logged-out user is sent to LoginActivity and the chest stays visible; a
                // logged-in user gets the award dialog.
                if (checkLoginStatus()) {//打开宝箱
                    MainPage_BaoXiang_AwardShowDialog awardShowDialog = new MainPage_BaoXiang_AwardShowDialog(this);
                    findViewById(R.id.layout_baoxiang).setVisibility(View.GONE);
                    awardShowDialog.show();
                    SharedPreferences sharedPref = getSharedPreferences("commentAD", 0);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // Storing the open time keeps the chest hidden on later launches until four
                    // hours have passed.
                    editor.putLong("MainPage_baoXiangAward", System.currentTimeMillis());
                    editor.commit();
                }
                break;
            case R.id.iv_baoxiang_close:
                // Closing only hides the chest on this screen. No time is stored, so it shows
                // again the next time the activity is created, as long as it is still due.
                findViewById(R.id.layout_baoxiang).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Handles taps on the five tab buttons. Each tap switches tabs and then may request an
     * interaction ad, even when the tapped tab is already selected.
     */
    public void onClick_Event(View v) {
        switch (v.getId()) {
            case R.id.relayout_zdk:
                setTabSelection(show_zdk);
                showCSJInteractionAD();
                break;
            case R.id.relayout_toutiao://头条
                setTabSelection(show_toutiao);
                showCSJInteractionAD();
                break;
            case R.id.relayout_xaudio://音频
                setTabSelection(show_xaudio);
                showCSJInteractionAD();
                break;
            case R.id.relayout_task:
                setTabSelection(show_task);
                showCSJInteractionAD();
                break;
            case R.id.relayout_me:
                setTabSelection(show_my);
                showCSJInteractionAD();
                break;
            default:
                break;
        }
    }

    public boolean checkLoginStatus() {
        // A consumer id of 0 counts as logged out: LoginActivity is opened with the extra
        // requestCode "20" and false is returned.
        if (AppApplication.consumer.getId() == 0) {
            intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.putExtra("requestCode", "20");
            startActivity(intent);
            return false;
        }
        return true;
    }

    private void setTabSelection(int index) {
        // Selecting toutiao or xaudio again refreshes that page. This is safe because being on
        // that tab means its fragment was already created.
        if (this.index == index) {
            if (this.index == show_toutiao) {
                touTiaoPageFragment.refurbishPage();
            }
        }
        if (this.index == index) {
            if (this.index == show_xaudio) {
                xAudioPageFragment.refurbishPage();
            }
        }
        // Selecting any current tab again ends here, with no transaction.
        if (index == this.index) {
            return;
        }
        // Unselects the old tab's button before selecting the new one; on the first call
        // this.index is -100, so this step does nothing.
        setSelection(this.index, false);
        setSelection(index, true);
        this.index = index;
        // Every existing page is hidden and the target page is then shown or added in the same
        // transaction, so one page is visible after the commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        hideFragments(transaction);
        switch (this.index) {
            case show_zdk:
                // Created when first needed and added under its tag, which onCreateInitView uses
                // to find it after a restore.
                if (zdkPageFragment == null) {
                    zdkPageFragment = new MainPage_ZDKPageFragment();
                    transaction.add(R.id.mainPage_content, zdkPageFragment, "zdk");
                } else {
                    transaction.show(zdkPageFragment);
                }
                transaction.commit();
                break;
            case show_toutiao:
                if (touTiaoPageFragment == null) {
                    touTiaoPageFragment = new MainPage_TouTiaoPageFragment();
                    transaction.add(R.id.mainPage_content, touTiaoPageFragment, "toutiao");
                } else {
                    transaction.show(touTiaoPageFragment);
                }
                transaction.commit();
                break;
            case show_xaudio:
                if (xAudioPageFragment == null) {
                    xAudioPageFragment = new MainPage_XAudioPageFragment();
                    transaction.add(R.id.mainPage_content, xAudioPageFragment, "xaudio");
                } else {
                    transaction.show(xAudioPageFragment);
                }
                transaction.commit();
                break;
            case show_task:
                if (taskPageFragment == null) {
                    taskPageFragment = new MainPage_TaskPageFragment();
                    transaction.add(R.id.mainPage_content, taskPageFragment, "task");
                } else {
                    transaction.show(taskPageFragment);
                }
                transaction.commit();
                break;
            case show_my:
                if (myPageFragment == null) {
                    myPageFragment = new MainPage_MyPageFragment();
                    transaction.add(R.id.mainPage_content, myPageFragment, "my");
                } else {
                    transaction.show(myPageFragment);
                }
                transaction.commit();
                break;
            default:
                break;
        }
    }

    /**
     * A selected tab gets its _select icon and red text, an unselected one its _unselect icon and
     * dark text. The zdk tab uses the task icons, and an unknown index changes nothing.
     */
    private void setSelection(int index, boolean isSelected) {
        Resources res = getResources();
        switch (index) {
            case show_zdk:
                ImageView zdk_icon = (ImageView) findViewById(R.id.iv_zdk);
                TextView zdk_text = (TextView) findViewById(R.id.tv_zdk);
                if (isSelected) {
                    zdk_icon.setImageResource(R.drawable.icon_mainpage_task_select);
                    zdk_text.setTextColor(res.getColor(R.color.red_ff2357));
                } else {
                    zdk_icon.setImageResource(R.drawable.icon_mainpage_task_unselect);
                    zdk_text.setTextColor(res.getColor(R.color.black_333333));
                }
                break;
            case show_toutiao:
                ImageView toutiao_icon = (ImageView) findViewById(R.id.iv_toutiao);
                TextView toutiao_text = (TextView) findViewById(R.id.tv_toutiao);
                if (isSelected) {
                    toutiao_icon.setImageResource(R.drawable.icon_mainpage_toutiao_select);
                    toutiao_text.setTextColor(res.getColor(R.color.red_ff2357));
                } else {
                    toutiao_icon.setImageResource(R.drawable.icon_mainpage_toutiao_unselect);
                    toutiao_text.setTextColor(res.getColor(R.color.black_333333));
                }
                break;
            case show_xaudio:
                ImageView xaudio_icon = (ImageView) findViewById(R.id.iv_xaudio);
                TextView xaudio_text = (TextView) findViewById(R.id.tv_xaudio);
                if (isSelected) {
                    xaudio_icon.setImageResource(R.drawable.icon_mainpage_xaudio_select);
                    xaudio_text.setTextColor(res.getColor(R.color.red_ff2357));
                } else {
                    xaudio_icon.setImageResource(R.drawable.icon_mainpage_xaudio_unselect);
                    xaudio_text.setTextColor(res.getColor(R.color.black_333333));
                }
                break;
            case show_task:
                ImageView task_icon = (ImageView) findViewById(R.id.iv_task);
                TextView task_text = (TextView) findViewById(R.id.tv_task);
                if (isSelected) {
                    task_icon.setImageResource(R.drawable.icon_mainpage_task_select);
                    task_text.setTextColor(res.getColor(R.color.red_ff2357));
                } else {
                    task_icon.setImageResource(R.drawable.icon_mainpage_task_unselect);
                    task_text.setTextColor(res.getColor(R.color.black_333333));
                }
                break;
            case show_my:
                ImageView me_icon = (ImageView) findViewById(R.id.iv_me);
                TextView mt_text = (TextView) findViewById(R.id.tv_me);
                if (isSelected) {
                    me_icon.setImageResource(R.drawable.icon_mainpage_me_select);
                    mt_text.setTextColor(res.getColor(R.color.red_ff2357));
                } else {
                    me_icon.setImageResource(R.drawable.icon_mainpage_me_unselect);
                    mt_text.setTextColor(res.getColor(R.color.black_333333));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides every page created so far, including the one about to be shown; the show added later
     * in the same transaction puts that page back on screen.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (zdkPageFragment != null) {
            transaction.hide(zdkPageFragment);
        }
        if (touTiaoPageFragment != null) {
            transaction.hide(touTiaoPageFragment);
        }
        if (xAudioPageFragment != null) {
            transaction.hide(xAudioPageFragment);
        }
        if (taskPageFragment != null) {
            transaction.hide(taskPageFragment);
        }
        if (myPageFragment != null) {
            transaction.hide(myPageFragment);
        }
    }

    private void checkAppVersionMessage() {
        VersionUpdateUtil versionUpdate = new VersionUpdateUtil(this);
        versionUpdate.startCheckVersion(0);
    }

    /**
     * 显示宝箱控件
     */
    private void showBaoXiangView() {
        SharedPreferences sharePref = getSharedPreferences("commentAD", 0);
        long getAwardTime = sharePref.getLong("MainPage_baoXiangAward", 0);
        long curentTime = System.currentTimeMillis();
        // The chest shows when it has never been opened (0) or was opened at least four hours ago.
        // Example: opened 5 h ago gives 18,000,000 ≥ 14,400,000, so the animated chest is loaded.
        if (getAwardTime == 0 || curentTime - getAwardTime >= baoxiangShowTimeSpace) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) this.findViewById(R.id.sv_bxgif);
            String uri1 = "res://" + AppApplication.context.getPackageName() + "/" + R.drawable.gif_mainpage_baoxiang;
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri1)
                    .setAutoPlayAnimations(true)
                    .build();
            simpleDraweeView.setController(controller);
        } else {
            findViewById(R.id.layout_baoxiang).setVisibility(View.GONE);
        }
    }

    /**
     * 检查是否第一次进入，提示注册红包
     */
    private void checkShowRegisterDialog() {
        SharedPreferences sharePref = getSharedPreferences("commentAD", 0);
        int isFirstInt = sharePref.getInt("isFirstInto", 0);//查看是否第一次进入
        // The flag is written before the dialog utility runs, so the register prompt is tried only
        // once until the app's data is cleared, whether or not it appears.
        if (isFirstInt == 0) {//初次安装使用，开始显示
            SharedPreferences.Editor editor = sharePref.edit();
            editor.putInt("isFirstInto", 1);//表示已经不是第一次进入了
            editor.commit();
            new RegisterAwardDialogUtil().checkShowRegisterDialog(this);
        }
    }

    public void changeFragmentShowPageView(int showIndex) {
        // Unlike a tap on a tab, asking for the current tab here does no refresh; it simply
        // returns.
        if (index == showIndex) {
            return;
        }
        setTabSelection(showIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending request is taken once and then reset to 0, so it is not applied again on the
        // next resume.
        if (HOPE_SHOW_INDEX != 0) {
            changeFragmentShowPageView(HOPE_SHOW_INDEX);
            HOPE_SHOW_INDEX = 0;
        }
    }

    /**
     * Time of the last "press again to exit" toast; a second back press within 1500 ms of it ends
     * the app.
     */
    private long exitTime = 0;
    /**
     * 间隔几个小时进行观看广告，返回APP
     */
    private long showAwardDialogTimeSpace = 3 * 3600 * 1000L;//三个小时进行显示一次

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the toutiao and xaudio pages, the page first gets a chance to go back inside
            // itself; false means the page used the press.
            if (index == show_toutiao) {//头条
                boolean isCanExitTouTiao = touTiaoPageFragment.goBackTouTiaoShowPage();
                if (!isCanExitTouTiao) {
                    return true;
                }
            } else if (index == show_xaudio) {//音频
                boolean isCanExitXAudio = xAudioPageFragment.goBackTouTiaoShowPage();
                if (!isCanExitXAudio) {
                    return true;
                }
            }

            SharedPreferences sharePref = getSharedPreferences("commentAD", 0);
            // exitAppTime is stored whenever the exit ad dialog is shown.
            long oldTime = sharePref.getLong("exitAppTime", 0);
            long currentTime = System.currentTimeMillis();
            SharedPreferences.Editor editor = sharePref.edit();
            // Example: a dialog shown 1 h ago gives 3,600,000 ≤ 10,800,000, so back presses use
            // the double-press exit. A first launch, or more than 3 h since the dialog, shows the
            // dialog again.
            if (oldTime != 0 && (currentTime - oldTime) <= showAwardDialogTimeSpace) {
                if ((System.currentTimeMillis() - exitTime) > 1500) {
                    OwerToastShow.show("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                    editor.putLong("exitAppTime", currentTime);
                    editor.commit();
                }
            } else {
                AppOut_ShowADDialog showDialog = new AppOut_ShowADDialog(this, 25);
                showDialog.show();
                editor.putLong("exitAppTime", currentTime);
                editor.commit();
            }
            // The back key is consumed in every branch, so super's default handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private CSJInteractionUtil csjInteractionUtil;
    private TTNativeExpressAd mTTAd;

    @Override
    public void getCSJInteractionADSucceed(TTNativeExpressAd ad) {
        // A null result is ignored. Any ad already held is destroyed before the new one is kept,
        // so only one ad is held at a time.
        if (ad != null) {
            if (mTTAd != null) {
                mTTAd.destroy();
                mTTAd = null;
            }
            mTTAd = ad;
            handler.sendEmptyMessage(show_csj_interactionad_code);
        }
    }

    @Override
    public void getCSJInteractionADFail() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the held ad, then clears all pending messages, which also ends the
        // self-scheduling countdown.
        if (mTTAd != null) {
            mTTAd.destroy();
            mTTAd = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
