package com.alvavia.cointrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.details.LookAudioRewardHintActivity;
import com.alvavia.cointrade.activity.fragment.MainPage_TaskPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_TouTiaoPageFragment;
import com.alvavia.cointrade.activity.fragment.MainPage_XAudioPageFragment;
import com.alvavia.cointrade.activity.me.TaskPage_ShowSignInMessageActivtiy;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.customview.PlayTimeTaskRedPacketView;
import com.alvavia.cointrade.customview.dialog.AppOut_ShowADDialog;
import com.alvavia.cointrade.customview.dialog.CoinAward_ADShowDialog;
import com.alvavia.cointrade.customview.dialog.MainPage_Timespace_AwardShowHintDialog;
import com.alvavia.cointrade.customview.dialog.TaskPage_SigninSucceedDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tasks and rewards: the news tab and timed reward, the short-video red packet, sign-in, the home screen's exit. */
@RunWith(RobolectricTestRunner.class)
public class RewardJobsTest {

    private static final String NEWS_URL = "https://cpu.baidu.com/1032/YOUR_APP_ID?scid=YOUR_SCID";

    /** The news page loads with its parameters; Back walks its history, then shows the exit dialog. */
    @Test
    public void newsTabLoadsItsPageAndBackWalksItsHistoryBeforeTheExitDialog() {
        MainActivity main = AppDriver.home();
        main.findViewById(R.id.relayout_toutiao).performClick();
        idle(100);
        WebView web = page(main, MainPage_TouTiaoPageFragment.class).findViewById(R.id.webView);
        String first = shadowOf(web).getLastLoadedUrl();
        // Robolectric's WebView keeps no history of its own: each page it loads is entered as a browser would.
        shadowOf(web).pushEntryToHistory(first);
        assertTrue(first, first.startsWith(NEWS_URL + "&im="));
        assertTrue(first, first.matches(".*&imMd5=[^&]+&aid=[^&]+$"));

        String article = "https://cpu.baidu.com/1032/YOUR_APP_ID/detail/1";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article);
        assertEquals(article, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(article);

        page(main, MainPage_TouTiaoPageFragment.class).findViewById(R.id.btn_topTitleBack).performClick();
        assertEquals(first, web.getOriginalUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article);
        shadowOf(web).pushEntryToHistory(article);

        back(main);
        assertEquals(first, web.getOriginalUrl());
        assertNull(shown(AppOut_ShowADDialog.class));
        assertFalse(web.canGoBack());
        // Tapping the tab again reloads the page afresh.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, article);
        main.findViewById(R.id.relayout_toutiao).performClick();
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(NEWS_URL + "&im="));

        back(main);
        assertNotNull(shown(AppOut_ShowADDialog.class));
    }

    /** The timed reward on the news and first tabs: hint while counting; when due, the server credits it. */
    @Test
    public void timedRewardHintsWhileCountingAndTheServerCreditsItWhenDue() {
        String phone = "13700000701";
        MainActivity main = AppDriver.home();
        main.findViewById(R.id.relayout_toutiao).performClick();
        idle(100);
        Button award = (Button) visible(main, R.id.btn_timespace_award);

        // A guest whose wait is over is sent to log in; nothing is stored.
        idle((MainActivity.lookAudioTaskTimeSpan + 1) * 1000L);
        assertEquals("领取", award.getText().toString());
        int wait = MainActivity.maxSpaceLookAudioTaskTime;
        award.performClick();
        Activity login = AppDriver.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        assertEquals(0, MainActivity.lookAudioTaskTimeSpan);
        AppDriver.logIn(login, phone);
        int coins = AppDriver.backend().user(phone).coins();

        award.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 50, 10000));
        CoinAward_ADShowDialog dialog = shown(CoinAward_ADShowDialog.class);
        assertNotNull(dialog);
        assertEquals("50金币", ((TextView) dialog.findViewById(R.id.tv_moneyNum)).getText().toString());
        assertTrue(AppDriver.runUntil(() -> AppApplication.consumer.getCoinNum() == coins + 50, 5000));
        // The dialog's video pays once more.
        dialog.findViewById(R.id.btn_fb).performClick();
        assertFalse(dialog.isShowing());
        Activity video = AppDriver.next(main, 5000);
        assertEquals("26", video.getIntent().getStringExtra("taskId"));
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 100 && video.isFinishing(), 10000));
        coverAndReturn(main);
        // The next wait is 5 minutes longer (at most an hour), counting down on both tabs.
        int next = Math.min(wait + 300, 3600);
        assertEquals(next, MainActivity.maxSpaceLookAudioTaskTime);
        assertEquals(next, prefs(main).getLong("MainPage_TimeSpaceAward_AllTime", 0));
        idle(5000);
        int left = MainActivity.lookAudioTaskTimeSpan;
        assertTrue(String.valueOf(left), left <= next - 5 && left > next - 30);
        assertEquals(left / 60 + ":" + String.format("%02d", left % 60), award.getText().toString());

        // While counting, a tap only explains the wait.
        award.performClick();
        MainPage_Timespace_AwardShowHintDialog hint = shown(MainPage_Timespace_AwardShowHintDialog.class);
        assertNotNull(hint);
        hint.findViewById(R.id.btn_cancel).performClick();
        assertFalse(hint.isShowing());
        main.findViewById(R.id.relayout_zdk).performClick();
        idle(1000);
        Button firstTab = (Button) visible(main, R.id.btn_timespace_award);
        assertEquals(award.getText().toString(), firstTab.getText().toString());
        firstTab.performClick();
        assertNotNull(shown(MainPage_Timespace_AwardShowHintDialog.class));
        AppDriver.runUntil(() -> false, 500);
        assertEquals(coins + 100, AppDriver.backend().user(phone).coins());

        // Due again: the first tab's button claims it too. Each claim adds 5 minutes to the wait, up to an hour.
        for (int claims = 1; claims <= 12; claims++) {
            int before = MainActivity.maxSpaceLookAudioTaskTime;
            idle((MainActivity.lookAudioTaskTimeSpan + 1) * 1000L);
            assertEquals("领取", firstTab.getText().toString());
            firstTab.performClick();
            int credited = coins + 100 + 50 * claims;
            assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == credited, 10000));
            assertEquals(Math.min(before + 300, 3600), MainActivity.maxSpaceLookAudioTaskTime);
            assertEquals(MainActivity.maxSpaceLookAudioTaskTime, prefs(main).getLong("MainPage_TimeSpaceAward_AllTime", 0));
            shown(CoinAward_ADShowDialog.class).dismiss();
            if (before == 3600) {
                break;
            }
        }
        assertEquals(3600, MainActivity.maxSpaceLookAudioTaskTime);

        // The wait runs on while the app is closed: opened again, it counts from the stored claim time.
        idle(600 * 1000L);
        assertTrue(MainActivity.lookAudioTaskTimeSpan <= 3000);
        AppDriver.home();
        assertTrue(String.valueOf(MainActivity.lookAudioTaskTimeSpan), MainActivity.lookAudioTaskTimeSpan > 3600 - 60);
    }

    /** The short-video tab: swipes run the red packet; a full ring is claimed on the server; the hint screen lists the claims. */
    @Test
    public void shortVideoRedPacketFillsBySwipesAndClaimsAreCreditedAndListed() {
        String phone = "13700000801";
        MainActivity main = AppDriver.home();
        main.findViewById(R.id.relayout_xaudio).performClick();
        idle(100);
        WebView web = page(main, MainPage_XAudioPageFragment.class).findViewById(R.id.webView);
        assertTrue(AppDriver.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppDriver.backend().baseUrl() + "h5/video/index.html?from=app&im="));
        idle(1100);
        PlayTimeTaskRedPacketView packet = (PlayTimeTaskRedPacketView) visible(main, R.id.ptv_time);

        // A short drag is neither a swipe nor a tap: the timer stays still.
        int before = PlayTimeTaskRedPacketView.playTime;
        touch(web, 1000, 950);
        idle(3000);
        assertEquals(before, PlayTimeTaskRedPacketView.playTime);
        // A swipe mid-countdown starts it again from 20 s, counted one second per second.
        touch(web, 1000 + AppApplication.ScreenHeightPx / 3 + 20, 1000);
        idle(6500);
        touch(web, 1000 + AppApplication.ScreenHeightPx / 3 + 20, 1000);
        int swiped = PlayTimeTaskRedPacketView.playTime;
        idle(25000);
        assertEquals(swiped + 20, PlayTimeTaskRedPacketView.playTime);
        // Each swipe to the next video runs the timer for 20 s; the ring is full after 60 s.
        for (int i = 0; i < 5 && !claimable(); i++) {
            touch(web, 1000 + AppApplication.ScreenHeightPx / 3 + 20, 1000);
            idle(21000);
        }
        assertTrue(claimable());

        // A guest is sent to log in.
        packet.performClick();
        Activity login = AppDriver.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        AppDriver.logIn(login, phone);
        int coins = AppDriver.backend().user(phone).coins();
        packet.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 100, 10000));
        CoinAward_ADShowDialog dialog = shown(CoinAward_ADShowDialog.class);
        assertEquals("100金币", ((TextView) dialog.findViewById(R.id.tv_moneyNum)).getText().toString());
        dialog.dismiss();
        assertFalse(claimable());

        // The timer starts again from zero: the ring is full after 60 s, claimable in the next second.
        idle(60000);
        assertFalse(claimable());
        idle(1000);
        assertTrue(claimable());
        packet.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 200, 10000));
        shown(CoinAward_ADShowDialog.class).dismiss();

        // While counting, a tap opens the hint screen with today's time and gold left and the claims.
        assertFalse(claimable());
        packet.performClick();
        Activity hintScreen = AppDriver.next(main, 5000);
        assertTrue(hintScreen instanceof LookAudioRewardHintActivity);
        assertTrue(AppDriver.runUntil(() -> ((android.widget.ListView) hintScreen.findViewById(R.id.lv_friend)).getCount() == 2, 10000));
        assertEquals("560", ((TextView) hintScreen.findViewById(R.id.tv_timeNum)).getText().toString());
        assertEquals("2800", ((TextView) hintScreen.findViewById(R.id.tv_coinNum)).getText().toString());
        List<String> texts = AppDriver.shownTexts(hintScreen.getWindow().getDecorView());
        assertEquals(2, texts.stream().filter("+ 100"::equals).count());
    }

    /** Sign-in credits the day's reward once; the second tap doubles it through the reward video; history. */
    @Test
    public void signInCreditsTheDayOnceDoublesItThroughTheVideoAndShowsTheHistory() {
        String phone = "13700000901";
        MainActivity main = AppDriver.home();
        main.findViewById(R.id.relayout_task).performClick();
        idle(100);
        View task = page(main, MainPage_TaskPageFragment.class);
        Button signIn = task.findViewById(R.id.btn_signin);
        Button signed = task.findViewById(R.id.btn_showSignMessage);

        // A guest is sent to log in.
        signIn.performClick();
        Activity login = AppDriver.next(main, 5000);
        assertTrue(login instanceof LoginActivity);
        AppDriver.logIn(login, phone);
        coverAndReturn(main);
        assertTrue(AppDriver.runUntil(() -> "已签0/30天".equals(signed.getText().toString()), 10000));
        int coins = AppDriver.backend().user(phone).coins();

        signIn.performClick();
        assertTrue(AppDriver.runUntil(() -> signIn.getText().toString().startsWith("金币奖励X2"), 10000));
        TaskPage_SigninSucceedDialog dialog = shown(TaskPage_SigninSucceedDialog.class);
        assertEquals("10金币", ((TextView) dialog.findViewById(R.id.tv_moneyNum)).getText().toString());
        assertEquals(coins + 10, AppDriver.backend().user(phone).coins());
        assertEquals("已签1/30天", signed.getText().toString());
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        // The second tap is no second sign-in: it plays the reward video that doubles today's reward.
        signIn.performClick();
        Activity video = AppDriver.next(main, 5000);
        assertEquals("24", video.getIntent().getStringExtra("taskId"));
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 20 && video.isFinishing(), 10000));
        coverAndReturn(main);
        assertTrue(AppDriver.runUntil(() -> "已签到".equals(signIn.getText().toString()), 10000));
        assertFalse(signIn.isEnabled());
        AppDriver.runUntil(() -> false, 300);
        assertEquals(coins + 20, AppDriver.backend().user(phone).coins());

        // The history screen: the 30 days, the first signed, the others with their reward.
        signed.performClick();
        Activity history = AppDriver.next(main, 5000);
        assertTrue(history instanceof TaskPage_ShowSignInMessageActivtiy);
        GridView grid = history.findViewById(R.id.gv_item);
        assertEquals(30, grid.getAdapter().getCount());
        View day1 = grid.getAdapter().getView(0, null, grid);
        View day7 = grid.getAdapter().getView(6, null, grid);
        assertEquals("第1天", ((TextView) day1.findViewById(R.id.tv_dayHint)).getText().toString());
        assertEquals(View.GONE, day1.findViewById(R.id.tv_coinNum).getVisibility());
        assertEquals("第7天", ((TextView) day7.findViewById(R.id.tv_dayHint)).getText().toString());
        assertEquals("70", ((TextView) day7.findViewById(R.id.tv_coinNum)).getText().toString());
        assertEquals("+100", ((TextView) day7.findViewById(R.id.tv_topAddCoin)).getText().toString());

        // The next day, the app opened again: day 2 of the cycle.
        AppDriver.backend().advanceDays(1);
        MainActivity again = AppDriver.home();
        again.findViewById(R.id.relayout_task).performClick();
        idle(100);
        View task2 = page(again, MainPage_TaskPageFragment.class);
        Button signIn2 = task2.findViewById(R.id.btn_signin);
        assertTrue(AppDriver.runUntil(() -> "已签1/30天".equals(((Button) task2.findViewById(R.id.btn_showSignMessage)).getText().toString()), 10000));
        assertEquals("签到", signIn2.getText().toString());
        signIn2.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 40, 10000));
        assertTrue(AppDriver.runUntil(() -> "已签2/30天".equals(((Button) task2.findViewById(R.id.btn_showSignMessage)).getText().toString()), 10000));
        TaskPage_SigninSucceedDialog second = shown(TaskPage_SigninSucceedDialog.class);
        assertEquals("20金币", ((TextView) second.findViewById(R.id.tv_moneyNum)).getText().toString());
        android.widget.LinearLayout days = task2.findViewById(R.id.layout_signMsg);
        assertEquals(7, days.getChildCount());
        assertEquals("第1天", ((TextView) days.getChildAt(0).findViewById(R.id.tv_dayHint)).getText().toString());
        assertEquals("30", ((TextView) days.getChildAt(2).findViewById(R.id.tv_coinNum)).getText().toString());
        // The dialog's own button doubles through the video too.
        second.findViewById(R.id.btn_action).performClick();
        Activity video2 = AppDriver.next(again, 5000);
        assertEquals("24", video2.getIntent().getStringExtra("taskId"));
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 60 && video2.isFinishing(), 10000));
    }

    /** Back on the home screen shows the exit dialog; within 3 hours, a toast and a second press exit. */
    @Test
    public void backOnHomeShowsTheExitDialogAndWithinThreeHoursExitsOnASecondPress() {
        MainActivity main = AppDriver.home();
        back(main);
        AppOut_ShowADDialog dialog = shown(AppOut_ShowADDialog.class);
        assertNotNull(dialog);
        assertFalse(main.isFinishing());
        dialog.cancel();

        back(main);
        assertNull(shown(AppOut_ShowADDialog.class));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertEquals(Integer.valueOf(0), exitStatus(() -> back(main)));
        assertTrue(main.isFinishing());

        // More than 3 hours after the last exit, the dialog again; its exit button leaves the app.
        MainActivity later = AppDriver.home();
        prefs(later).edit().putLong("exitAppTime", System.currentTimeMillis() - 3 * 3600 * 1000L - 1000).commit();
        back(later);
        AppOut_ShowADDialog again = shown(AppOut_ShowADDialog.class);
        assertNotNull(again);
        assertEquals(Integer.valueOf(0), exitStatus(() -> again.findViewById(R.id.btn_appout).performClick()));
        assertTrue(later.isFinishing());
        assertFalse(again.isShowing());
    }

    /** Runs the action; returns the status it exited the process with (the exit is stopped), or null. */
    @SuppressWarnings("removal")
    private static Integer exitStatus(Runnable action) {
        Integer[] status = new Integer[1];
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException e) {
            if (status[0] == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** Another screen covers the home screen, then closes: the home screen is paused and resumed, as Android does. */
    private static void coverAndReturn(Activity activity) {
        try {
            java.lang.reflect.Method pause = Activity.class.getDeclaredMethod("performPause");
            java.lang.reflect.Method resume = Activity.class.getDeclaredMethod("performResume", boolean.class, String.class);
            pause.setAccessible(true);
            resume.setAccessible(true);
            pause.invoke(activity);
            resume.invoke(activity, false, "test");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        idle(100);
    }

    private static boolean claimable() {
        try {
            java.lang.reflect.Field f = PlayTimeTaskRedPacketView.class.getDeclaredField("showType");
            f.setAccessible(true);
            return f.getInt(null) == 1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void touch(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("commentAD", 0);
    }

    private static View visible(Activity activity, int id) {
        for (View v : all(activity.getWindow().getDecorView())) {
            if (v.getId() == id && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("not shown: " + activity.getResources().getResourceEntryName(id));
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    /** The root view of a home tab's page. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static List<View> all(View root) {
        List<View> views = new java.util.ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) views.get(i);
                for (int c = 0; c < group.getChildCount(); c++) {
                    views.add(group.getChildAt(c));
                }
            }
        }
        return views;
    }

    /** The showing dialog of a class, or null. */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return (T) d;
            }
        }
        return null;
    }
}
