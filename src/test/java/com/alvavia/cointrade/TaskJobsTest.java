/*
 * Exercises the Task tab of MainActivity, its banner pager, the rewarded-video block and the
 * treasure chest, checking each tap against the screen and against coin balances held by
 * AppDriver's backend. Most tests begin in taskTabLoggedIn with a phone number of their own, then
 * find list rows through row, button and text. Starts of other screens are read from the home
 * activity's shadow queue, and video pages are run until they finish by watchVideo. State kept on
 * the phone lives in the commentAD shared preferences, which storeQuota and openChest write to set
 * the day or the chest time. Tests that point BasicUtil.WEBSERVER_URL_FRONT at an unreachable port
 * call AppDriver.backend() again afterwards.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.activity.TurntableWebViewActivity;
import com.alvavia.cointrade.activity.details.AD_CSJFullScreenVideoActivity;
import com.alvavia.cointrade.activity.details.AD_CSJJLVideoActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.activity.me.CoinStoreActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.util.BasicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Newbie and daily tasks with banners, reward videos, the treasure chest. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /** A finished daily task is claimed from its row; the server credits it once, the row and balance follow. */
    @Test
    public void claimingADailyTaskCreditsTheServerOnce() {
        String phone = "13600000101";
        MainActivity home = taskTabLoggedIn(phone);
        // Balance read on the server before the claim; later checks are relative to it, so the
        // seeded starting coins do not matter.
        int before = AppDriver.backend().user(phone).coins();
        // The button must carry the claim label before the tap; a row that is not laid out makes
        // row() throw.
        View claim = row(home, R.id.lv_everydayTaskTask, "每日登录").findViewById(R.id.btn_action);
        assertEquals("领取", ((TextView) claim).getText().toString());

        claim.performClick();
        // Two taps back to back: the server must credit only once, and the second answer is the
        // already-claimed toast checked below.
        claim.performClick(); // a second tap before the list has been refreshed
        assertTrue(AppDriver.runUntil(() -> "已完成".equals(button(home, R.id.lv_everydayTaskTask, "每日登录")), 10000));
        // Let any late second response settle before the balances are read.
        AppDriver.runUntil(() -> false, 500);
        // With 50 coins before, both the server and the app's consumer must show 70, one credit of
        // 20 and not 40.
        assertEquals(before + 20, AppDriver.backend().user(phone).coins());
        assertEquals(before + 20, AppApplication.consumer.getCoinNum());
        assertTrue(ShadowToast.showedToast("领取成功，金币+20"));
        assertTrue(ShadowToast.showedToast("奖励已经领取过了"));

        // A done task does nothing when tapped again; the next day it is to be claimed anew.
        row(home, R.id.lv_everydayTaskTask, "每日登录").findViewById(R.id.btn_action).performClick();
        // Half a second for a request that must not credit anything.
        AppDriver.runUntil(() -> false, 500);
        assertEquals(before + 20, AppDriver.backend().user(phone).coins());
        // Moves the server one day on; switching to the Me tab and back reloads the Task tab, so
        // the row is fetched again.
        AppDriver.backend().advanceDays(1);
        home.findViewById(R.id.relayout_me).performClick();
        home.findViewById(R.id.relayout_task).performClick();
        assertTrue(AppDriver.runUntil(() -> "领取".equals(button(home, R.id.lv_everydayTaskTask, "每日登录")), 10000));
    }

    /** "Go" rows lead where their action type says (tab, invite, profile, video, game centre). */
    @Test
    public void goRowsLeadWhereTheirActionTypeSays() {
        MainActivity home = taskTabLoggedIn("13600000102");

        // This row stays inside home instead of starting an activity: afterwards btn_duihuan is
        // gone or hidden, so the Task tab is left.
        tapRow(home, R.id.lv_newUserTask, "阅读第一篇内容");
        assertTrue(home.findViewById(R.id.btn_duihuan) == null || !home.findViewById(R.id.btn_duihuan).isShown());
        // Return to the Task tab first, because rows are looked up among the list's visible
        // children.
        home.findViewById(R.id.relayout_task).performClick();
        AppDriver.runUntil(() -> home.findViewById(R.id.btn_duihuan).isShown(), 5000);

        tapRow(home, R.id.lv_newUserTask, "邀请第一位好友");
        assertStarted(home, RequestFriendActivity.class);
        tapRow(home, R.id.lv_newUserTask, "完善个人资料");
        assertStarted(home, PersonalInfoActivity.class);
        tapRow(home, R.id.lv_everydayTaskTask, "邀请好友");
        assertStarted(home, RequestFriendActivity.class);
        // A video row opens one of the two video pages, and the intent must carry task id "31".
        tapRow(home, R.id.lv_everydayTaskTask, "观看激励视频");
        Intent video = shadowOf(home).getNextStartedActivity();
        assertTrue(isVideoPage(video));
        assertEquals("31", video.getStringExtra("taskId"));
        // The game row starts an activity outside the app's packages, so only the component's
        // class name is checked.
        tapRow(home, R.id.lv_everydayTaskTask, "玩一局游戏");
        Intent game = shadowOf(home).getNextStartedActivity();
        assertNotNull(game);
        assertEquals("com.calroza.tqgamesdk.TQGameActivity", game.getComponent().getClassName());

        // Like the first row, this one leaves the Task tab.
        tapRow(home, R.id.lv_everydayTaskTask, "点赞3次");
        assertFalse(home.findViewById(R.id.btn_duihuan).isShown());
    }

    /** A video task: go (video), then claim, then "watch video" for its bonus, each credited by the server. */
    @Test
    public void videoTaskGoesFromVideoToClaimToBonusVideo() {
        String phone = "13600000103";
        MainActivity home = taskTabLoggedIn(phone);
        int start = AppDriver.backend().user(phone).coins();

        // Stage one: the video opened by "go" turns the new-user row to the claim label and moves
        // the daily video row's progress to 1/3.
        tapRow(home, R.id.lv_newUserTask, "看一次激励视频");
        watchVideo(home, "31");
        backTo(home);
        assertTrue(AppDriver.runUntil(() -> "领取".equals(button(home, R.id.lv_newUserTask, "看一次激励视频")), 10000));
        assertEquals("1/3", text(row(home, R.id.lv_everydayTaskTask, "观看激励视频"), R.id.tv_process));

        // Stage two: the claim credits 100 and relabels the button for the bonus video.
        tapRow(home, R.id.lv_newUserTask, "看一次激励视频");
        assertTrue(AppDriver.runUntil(() -> "看视频".equals(button(home, R.id.lv_newUserTask, "看一次激励视频")), 10000));
        assertEquals(start + 100, AppDriver.backend().user(phone).coins());

        // Stage three: the bonus video credits another 100, checked before returning home; after
        // that the row reads done.
        tapRow(home, R.id.lv_newUserTask, "看一次激励视频");
        watchVideo(home, "31");
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == start + 200, 10000));
        backTo(home);
        assertTrue(AppDriver.runUntil(() -> "已完成".equals(button(home, R.id.lv_newUserTask, "看一次激励视频")), 10000));
    }

    /** Each banner jumps where its jump_type says. */
    @Test
    public void bannersJumpWhereTheirJumpTypeSays() {
        MainActivity home = taskTabLoggedIn("13600000104");
        ViewPager pager = home.findViewById(R.id.vp_banner);
        // Six pages, positions 0 to 5, each tapped by position below.
        assertEquals(6, pager.getAdapter().getCount());

        tapBanner(pager, 1);
        assertStarted(home, RequestFriendActivity.class);
        tapBanner(pager, 2);
        assertStarted(home, CoinStoreActivity.class);
        tapBanner(pager, 3);
        assertStarted(home, MeWalletActivity.class);
        tapBanner(pager, 4);
        // Position 4 carries an AdMessage as a serializable extra, whose id must be 201.
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(201, ((AdMessage) details.getSerializableExtra("adMessage")).getId());
        tapBanner(pager, 5);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        // Position 5 opens a page under the current server prefix with the title bar off; the
        // default of true makes a missing extra fail.
        assertEquals(BasicUtil.WEBSERVER_URL_FRONT + "h5/activity/newyear.html", web.getStringExtra("url"));
        assertFalse(web.getBooleanExtra("needTitleBar", true));

        // Position 0 starts no activity, and afterwards the Task tab's btn_duihuan is not shown.
        tapBanner(pager, 0);
        idle(100);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertFalse(home.findViewById(R.id.btn_duihuan).isShown());
    }

    /** The video block alternates the two video pages, each credits "23"; a 20 s wait follows each; 10 a day. */
    @Test
    public void videoBlockAlternatesCreditsAndWaits() {
        String phone = "13600000105";
        MainActivity home = taskTabLoggedIn(phone);
        // tv_jlspNum holds the videos left for the day; a fresh user sees 10.
        TextView left = home.findViewById(R.id.tv_jlspNum);
        assertEquals("10", left.getText().toString());
        int start = AppDriver.backend().user(phone).coins();

        home.findViewById(R.id.layout_getcoinjili).performClick();
        // The page class that opened is kept to compare with the second run.
        Class<?> first = watchVideo(home, "23");
        // Both the server balance and the app's consumer must reach start + 100.
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == start + 100
                && AppApplication.consumer.getCoinNum() == start + 100, 10000));
        assertEquals("9", left.getText().toString());
        backTo(home);
        TextView wait = home.findViewById(R.id.tv_daojiTime);
        // One second on the main looper so the countdown text is on screen.
        idle(1000);
        assertTrue(wait.isShown());
        // the wait has begun: under 20 s left (how much of it the video took depends on the machine's pace)
        assertTrue(wait.getText().toString().matches("(1[0-9]|[1-9])秒"));

        // During the wait no video opens, and the day's count stays.
        home.findViewById(R.id.layout_getcoinjili).performClick();
        // A tap during the wait: 100 ms later no start is queued and the count is still 9.
        idle(100);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals("9", left.getText().toString());

        // Advance 20 s on the main looper, past the countdown; the wait text hides and the
        // over-state shows.
        idle(20000);
        assertFalse(wait.isShown());
        assertTrue(home.findViewById(R.id.tv_daojiTimeOver).isShown());
        home.findViewById(R.id.layout_getcoinjili).performClick();
        Class<?> second = watchVideo(home, "23");
        // The second video must be the other page class, as the block alternates them.
        assertTrue(first != second);
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == start + 200, 10000));
    }

    /** The quota is kept per day on the phone: a used-up day refuses, another day starts at 10 again. */
    @Test
    public void videoQuotaIsPerDay() {
        // No login here; the quota comes from the preferences alone.
        MainActivity home = AppDriver.home();
        // Today's date with 0 left, in the MM/dd form today() produces.
        storeQuota(today(), 0);
        home.findViewById(R.id.relayout_task).performClick();
        idle(500);
        assertEquals("0", ((TextView) home.findViewById(R.id.tv_jlspNum)).getText().toString());
        home.findViewById(R.id.layout_getcoinjili).performClick();
        assertEquals("次数不够,请明天再来吧！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());

        // Any day but today: 01/02 when today is 01/01, otherwise 01/01. A stored day that differs
        // must reset the count to 10 and write it back, which the last line reads.
        storeQuota("01/01".equals(today()) ? "01/02" : "01/01", 0);
        // A new MainActivity is started before the Task tab is opened again.
        MainActivity again = AppDriver.start(new Intent(home, MainActivity.class));
        again.findViewById(R.id.relayout_task).performClick();
        idle(500);
        assertEquals("10", ((TextView) again.findViewById(R.id.tv_jlspNum)).getText().toString());
        // Default of -1, so a missing key fails instead of passing.
        assertEquals(10, prefs().getInt("taskLookJLSP_num", -1));
    }

    /** The chest asks for login, opens its dialog once, then stays away for 4 hours. */
    @Test
    public void chestOpensAfterLoginAndComesBackAfterFourHours() {
        MainActivity home = AppDriver.home();
        // The chest shows on the home screen while no one is logged in.
        View chest = home.findViewById(R.id.layout_baoxiang);
        assertTrue(chest.isShown());
        // Tapped while logged out, it opens LoginActivity and stays in place.
        chest.performClick();
        LoginActivity login = AppDriver.next(home, 5000);
        assertTrue(chest.isShown());
        AppDriver.logIn(login, "13600000106");
        backTo(home);

        chest.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.btn_choujiang));
        assertFalse(chest.isShown());
        // The open time is kept in milliseconds under MainPage_baoXiangAward; being within a
        // minute of now shows it was just written.
        long opened = prefs().getLong("MainPage_baoXiangAward", 0);
        assertTrue(System.currentTimeMillis() - opened < 60000);

        MainActivity later = AppDriver.start(new Intent(home, MainActivity.class));
        assertFalse(later.findViewById(R.id.layout_baoxiang).isShown());
        // Back-dated by 4 h plus 1 s, that is now minus 14,401,000 ms; a new home screen must show
        // the chest again.
        prefs().edit().putLong("MainPage_baoXiangAward", System.currentTimeMillis() - 4 * 3600 * 1000L - 1000).commit();
        MainActivity fourHoursOn = AppDriver.start(new Intent(home, MainActivity.class));
        assertTrue(fourHoursOn.findViewById(R.id.layout_baoxiang).isShown());

        // Closing it only hides it here.
        fourHoursOn.findViewById(R.id.iv_baoxiang_close).performClick();
        assertFalse(fourHoursOn.findViewById(R.id.layout_baoxiang).isShown());
        // The close button writes no time: yet another new home screen still shows the chest.
        assertTrue(AppDriver.start(new Intent(home, MainActivity.class)).findViewById(R.id.layout_baoxiang).isShown());
    }

    /** The chest's video (27), share (28), invite and lottery (TuiA page, reported after 1.5 s). */
    @Test
    public void chestChoicesCreditAsTheCodeSays() {
        String phone = "13600000107";
        MainActivity home = taskTabLoggedIn(phone);
        int start = AppDriver.backend().user(phone).coins();

        // openChest back-dates the time and starts a new home screen for every choice; the video
        // choice passes task id "27" and credits 100.
        openChest(home).findViewById(R.id.btn_goLookAudio).performClick();
        watchVideo(home, "27");
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == start + 100, 10000));

        // Sharing credits 50 more, reaching start + 150.
        openChest(home).findViewById(R.id.layout_share_wx).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == start + 150, 10000));

        openChest(home).findViewById(R.id.btn_goRequest).performClick();
        assertStarted(home, RequestFriendActivity.class);

        openChest(home).findViewById(R.id.btn_choujiang).performClick();
        // Reports counted before the lottery page opens.
        int reports = AppDriver.backend().tuiaReports();
        TurntableWebViewActivity lottery = AppDriver.next(home, 5000);
        assertEquals("抽奖", ((TextView) lottery.findViewById(R.id.tv_topTitle)).getText().toString());
        android.webkit.WebView web = lottery.findViewById(R.id.webView);
        // The web view's URL is set later, so wait for it before checking the lottery page prefix.
        assertTrue(AppDriver.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(BasicUtil.WEBSERVER_URL_FRONT + "h5/tuia/lottery.html"));
        // After 1 s there is no report yet; within 10 s there is exactly one. The lottery credits
        // no coins, so the balance stays at start + 150.
        idle(1000);
        assertEquals(reports, AppDriver.backend().tuiaReports());
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().tuiaReports() == reports + 1, 10000));
        assertEquals(start + 150, AppDriver.backend().user(phone).coins());

        // Without an answer from the ad service the page says so and loads nothing.
        BasicUtil.WEBSERVER_URL_FRONT = "http://127.0.0.1:9/";
        // Port 9 on loopback does not answer: the page shows the failure toast and loads no URL.
        openChest(home).findViewById(R.id.btn_choujiang).performClick();
        TurntableWebViewActivity failed = AppDriver.next(home, 5000);
        assertTrue(AppDriver.runUntil(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf((android.webkit.WebView) failed.findViewById(R.id.webView)).getLastLoadedUrl());
        AppDriver.backend();
    }

    /** When the server cannot be reached the Task tab shows the network error; its retry loads banners and tasks. */
    @Test
    public void taskTabRetriesAfterANetworkError() {
        MainActivity home = taskTabLoggedIn("13600000108");
        // The prefix turns unreachable only after login, so only the reload that follows fails.
        BasicUtil.WEBSERVER_URL_FRONT = "http://127.0.0.1:9/";
        // backTo pauses and resumes home, which must reload the tab and run into the error.
        backTo(home);
        assertTrue(AppDriver.runUntil(() -> home.findViewById(R.id.btn_netWorkErrorRefresh) != null
                && home.findViewById(R.id.btn_netWorkErrorRefresh).isShown(), 10000));
        assertFalse(home.findViewById(R.id.lv_everydayTaskTask).isShown());

        // The backend again before the retry; the retry must bring back both the lists and the
        // banners.
        AppDriver.backend();
        home.findViewById(R.id.btn_netWorkErrorRefresh).performClick();
        assertTrue(AppDriver.runUntil(() -> home.findViewById(R.id.lv_everydayTaskTask).isShown()
                && home.findViewById(R.id.vp_banner).isShown(), 10000));
        assertEquals("领取", button(home, R.id.lv_everydayTaskTask, "每日登录"));
    }

    // ---------------------------------------------------------------- helpers

    /** Home, Task tab, a tap that needs login, login, and back on the Task tab with the lists loaded. */
    private static MainActivity taskTabLoggedIn(String phone) {
        MainActivity home = AppDriver.home();
        home.findViewById(R.id.relayout_task).performClick();
        AppDriver.runUntil(() -> home.findViewById(R.id.btn_duihuan) != null, 5000);
        // Tapping btn_duihuan while logged out is the way into LoginActivity.
        home.findViewById(R.id.btn_duihuan).performClick();
        LoginActivity login = AppDriver.next(home, 5000);
        AppDriver.logIn(login, phone);
        // A dialog may follow the login; when it has btn_goMePage, that button is tapped, and
        // otherwise it is left alone.
        Dialog reward = ShadowDialog.getLatestDialog();
        if (reward != null && reward.isShowing() && reward.findViewById(R.id.btn_goMePage) != null) {
            reward.findViewById(R.id.btn_goMePage).performClick();
        }
        backTo(home);
        // The Task tab is tapped again so the lists load for the logged-in user; the wait needs
        // rows in both adapters.
        home.findViewById(R.id.relayout_task).performClick();
        assertTrue(AppDriver.runUntil(() -> listCount(home, R.id.lv_everydayTaskTask) > 0
                && listCount(home, R.id.lv_newUserTask) > 0, 10000));
        // Drop every start queued during login so assertStarted and the peeks see only the test's
        // own taps.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** The chest after 4 hours: a new home screen shows it; tapping it opens the dialog. */
    private static Dialog openChest(Activity from) {
        // Exactly 4 h back, the boundary at which the chest must show.
        prefs().edit().putLong("MainPage_baoXiangAward", System.currentTimeMillis() - 4 * 3600 * 1000L).commit();
        MainActivity home = AppDriver.start(new Intent(from, MainActivity.class));
        assertTrue(home.findViewById(R.id.layout_baoxiang).isShown());
        home.findViewById(R.id.layout_baoxiang).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Starts the video page the screen opened, checks its task id, and lets the ad play until the page closes. */
    private static Class<?> watchVideo(Activity from, String taskId) {
        // peek, not get: the intent stays queued for AppDriver.next to start it.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue(isVideoPage(intent));
        assertEquals(taskId, intent.getStringExtra("taskId"));
        Activity video = AppDriver.next(from, 5000);
        // Up to 10 s for the ad to play out and the page to finish itself.
        assertTrue(AppDriver.runUntil(video::isFinishing, 10000));
        return video.getClass();
    }

    /**
     * A null intent gives false; the null check runs before getComponent.
     */
    private static boolean isVideoPage(Intent intent) {
        return intent != null && (AD_CSJJLVideoActivity.class.getName().equals(intent.getComponent().getClassName())
                || AD_CSJFullScreenVideoActivity.class.getName().equals(intent.getComponent().getClassName()));
    }

    /** The screen comes to the front again (the one above it closed). */
    private static void backTo(Activity activity) {
        // Pause and resume home by hand, as when the screen above it closes, then run 300 ms of
        // pending work.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppDriver.runUntil(() -> false, 300);
    }

    private static void idle(long ms) {
        // Only advances the main looper's clock, with no stop condition as runUntil has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void assertStarted(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    private static void tapBanner(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        idle(100);
        // Pages are found by a tag equal to the position; if no current child carries it, the
        // AssertionError below is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (String.valueOf(position).equals(String.valueOf(page.getTag()))) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    private static void tapRow(Activity a, int listId, String title) {
        row(a, listId, title).findViewById(R.id.btn_action).performClick();
        idle(100);
    }

    /**
     * Only rows laid out as children are searched; a row out of view is reported missing along
     * with the list's shown texts.
     */
    private static View row(Activity a, int listId, String title) {
        ListView list = a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(text(row, R.id.tv_title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title + " in " + AppDriver.shownTexts(list));
    }

    private static String button(Activity a, int listId, String title) {
        return text(row(a, listId, title), R.id.btn_action);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int listCount(Activity a, int id) {
        ListView list = a.findViewById(id);
        // 0 while the list or its adapter is absent, so the wait in taskTabLoggedIn keeps polling
        // instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static android.content.SharedPreferences prefs() {
        // The preferences file these tests read and write for the quota and chest state.
        return RuntimeEnvironment.getApplication().getSharedPreferences("commentAD", Context.MODE_PRIVATE);
    }

    private static String today() {
        // MM/dd in the default locale and time zone.
        return new SimpleDateFormat("MM/dd").format(new Date());
    }

    private static void storeQuota(String day, int left) {
        // commit, not apply, so the values are written before the next screen reads them.
        prefs().edit().putString("taskActionRecordShowDay", day).putInt("taskLookJLSP_num", left).commit();
    }
}
