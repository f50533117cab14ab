/*
 * Robolectric tests that drive the app through AppDriver against a backend reachable over HTTP,
 * covering the invite-friends pages, the push broadcast that opens the app, the app's own ad in
 * the video list and the task-page banners. openInvitePage walks home, Me, login and the new-user
 * dialog, and runs a Step before the last tap, so that friend accounts made by friendJoins already
 * exist when the invite page loads. friendJoins and call act for a friend's phone with raw HTTP
 * requests to the backend, and the assertions then read the backend's user records through
 * AppDriver.backend(). AppApplication.myAdAllList is static, and the own-ad test edits its first
 * entry in place between clicks.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.os.Looper;
import android.widget.AbsListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.LogoActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.activity.me.CoinStoreActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.bean.MyAd;
import com.alvavia.cointrade.activity.me.MeAllFriendListActivity;
import com.alvavia.cointrade.customview.dialog.RequestFriend_RemindPlatformSelectDialog;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.me.MyRequestFriendListActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.activity.me.RequestFriendRewardRuleActivity;
import com.alvavia.cointrade.activity.me.RequestFriend_FaceQRCodeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friends, a push notification opens the app, the app's own ads and the banners. */
@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

    /**
     * One friend signs in and one does not, so the finished and unfinished counts are each 1. Cash
     * income, gold income and the reward ladder are then checked, and so is the coin total after
     * sharing to four platforms.
     */
    @Test
    public void invitePageShowsFriendsIncomeAndCreditsShares() throws Exception {
        String phone = "13400000101";
        // A one-element array lets the lambda hand back the signed-in friend's username, because a
        // lambda can only capture effectively final locals.
        String[] effective = new String[1];
        // two friends take the invite link: one signs in (counts), one does not yet
        RequestFriendActivity invite = openInvitePage(phone, () -> {
            // The Step runs after openInvitePage has logged the inviter in, so the inviter's
            // record can be read here.
            String code = AppDriver.backend().user(phone).inviteCode();
            effective[0] = friendJoins(code, "13400000102", true);
            friendJoins(code, "13400000103", false);
        });
        View root = invite.getWindow().getDecorView();
        // The counts come from a network load, so this polls for up to 10 s before checking the
        // fields that arrive with them.
        assertTrue(AppDriver.runUntil(() -> "1".equals(text(invite, R.id.tv_friend_finish)), 10000));
        assertEquals("1", text(invite, R.id.tv_friend_unfinish));
        // The header total has no space after the currency sign, unlike the income row checked
        // below.
        assertEquals("￥1.00", text(invite, R.id.tv_getMoneyNum));
        // reward ladder: first rung open (1 friend), the others not
        assertEquals("2", text(invite, R.id.iv_award_price_01));
        assertEquals("邀请1位好友", text(invite, R.id.iv_award_friendHint_01));
        assertEquals("50", text(invite, R.id.iv_award_price_04));
        // Compares the resource id each ImageView's drawable was inflated from: the first reward
        // rung uses the open background and the second uses the unopen one.
        assertEquals(R.drawable.bg_requestfriend_redbook_open, drawableRes(invite, R.id.iv_award_bg_01));
        assertEquals(R.drawable.bg_requestfriend_redbook_unopen, drawableRes(invite, R.id.iv_award_bg_02));
        // cash income, then gold income
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(root).contains("￥ 1.00"), 3000));
        // The row names the friend who signed in, using the username friendJoins returned.
        assertTrue(AppDriver.shownTexts(root).contains(effective[0]));
        // gold: the friend signed in for 10 coins, a tenth goes to the inviter
        invite.findViewById(R.id.btn_showGold).performClick();
        // After switching to gold, the row shows the inviter's share of the friend's sign-in
        // coins.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(root).contains("+ 1"), 3000));
        assertTrue(AppDriver.shownTexts(root).contains(effective[0]));
        // The cash row has left the view, so the two tabs do not show their rows together.
        assertTrue(!AppDriver.shownTexts(root).contains("￥ 1.00"));

        // share to each platform: each finished share is credited (task 13)
        int coins = AppDriver.backend().user(phone).coins();
        // The four platform rows are tapped one after another, and each is expected to finish its
        // share.
        invite.findViewById(R.id.layout_winxin).performClick();
        invite.findViewById(R.id.layout_winxinpyq).performClick();
        invite.findViewById(R.id.layout_qq).performClick();
        invite.findViewById(R.id.layout_sina).performClick();
        // The snapshot was taken before the taps, so the 200-coin rise counts only these four
        // shares. The polling allows for the credits to arrive late.
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 200, 10000));
    }

    /**
     * Three friends take the link and only one signs in, which leaves 2 unfinished. The test then
     * opens the rules page, both friend lists and the face-to-face QR page from the invite page.
     */
    @Test
    public void rulesPictureFriendListsAndFaceQrCode() throws Exception {
        String phone = "13400000111";
        RequestFriendActivity invite = openInvitePage(phone, () -> {
            String code = AppDriver.backend().user(phone).inviteCode();
            friendJoins(code, "13400000112", true);
            friendJoins(code, "13400000113", false);
            friendJoins(code, "13400000114", false);
        });
        // Waiting for the unfinished count confirms that the page has loaded the three friends
        // before its rows are tapped.
        assertTrue(AppDriver.runUntil(() -> "2".equals(text(invite, R.id.tv_friend_unfinish)), 10000));

        invite.findViewById(R.id.btn_request).performClick();
        // AppDriver.next returns the activity started from the invite page within 3 s.
        RequestFriendRewardRuleActivity rules = AppDriver.next(invite, 3000);
        assertTrue(!rules.isFinishing());
        ImageView picture = rules.findViewById(R.id.iv_pic);
        // The rules picture loads asynchronously, so the test polls until the ImageView has a
        // drawable.
        assertTrue(AppDriver.runUntil(() -> picture.getDrawable() != null, 10000));

        invite.findViewById(R.id.layout_requestSucceed).performClick();
        MyRequestFriendListActivity succeeded = AppDriver.next(invite, 3000);
        // Phone numbers are masked to their first three and last four digits, so 13400000112 shows
        // as 134****0112.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(succeeded.getWindow().getDecorView()).contains("134****0112"), 10000));
        // Only the friend who signed in appears in the succeeded list.
        assertEquals(1, ((ListView) succeeded.findViewById(R.id.lv_main)).getAdapter().getCount());

        invite.findViewById(R.id.layout_requestNoSucceed).performClick();
        MyRequestFriendListActivity pending = AppDriver.next(invite, 3000);
        assertTrue(AppDriver.runUntil(() -> {
            List<String> shown = AppDriver.shownTexts(pending.getWindow().getDecorView());
            return shown.contains("134****0113") && shown.contains("134****0114");
        }, 10000));
        // The signed-in friend is absent from the pending list, so the two lists split the three
        // friends between them.
        assertTrue(!AppDriver.shownTexts(pending.getWindow().getDecorView()).contains("134****0112"));

        invite.findViewById(R.id.layout_faceQR).performClick();
        RequestFriend_FaceQRCodeActivity qr = AppDriver.next(invite, 3000);
        ImageView code = qr.findViewById(R.id.iv_qrCode);
        assertTrue(AppDriver.runUntil(() -> code.getDrawable() != null, 10000));
        // The label joins a fixed prefix and the inviter's code as the backend holds it.
        assertEquals("我的邀请码：" + AppDriver.backend().user(phone).inviteCode(), text(qr, R.id.tv_inviteCode));
    }

    /**
     * Twenty-six unsigned friends fill one 25-row page plus one more row. Scrolling to the end
     * twice loads page 2 and then the "no more data" footer, and tapping a row opens the reminder
     * platform picker.
     */
    @Test
    public void allFriendListPagesByTwentyFiveAndRemindsByShare() throws Exception {
        String phone = "13400000121";
        MainActivity home = AppDriver.home();
        home.findViewById(R.id.relayout_me).performClick();
        // The boolean result is ignored, and the call only waits for the Me tab to render the
        // invite row.
        AppDriver.runUntil(() -> home.findViewById(R.id.layout_yqhyong) != null, 5000);
        home.findViewById(R.id.layout_yqhyong).performClick();
        // Tapping invite while logged out opens login first, and logging in here lets the friend
        // list load for this account.
        AppDriver.logIn(AppDriver.next(home, 5000), phone);
        // registered, nothing routes to it: started as Android starts a registered activity
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeAllFriendListActivity.class);
        // Before any friend has joined, the list shows its empty-data text.
        MeAllFriendListActivity none = AppDriver.start(intent);
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(none.getWindow().getDecorView()).contains("暂无数据"), 10000));

        String code = AppDriver.backend().user(phone).inviteCode();
        // i runs from 0 to 25, and "%02d" of 30 + i gives phones 13400001230 through 13400001255,
        // none of which sign in.
        for (int i = 0; i < 26; i++) {
            friendJoins(code, String.format("134000012%02d", 30 + i), false);
        }
        // A fresh activity instance loads the list again, now with the 26 friends.
        MeAllFriendListActivity all = AppDriver.start(intent);
        LoadMoreListview list = all.findViewById(R.id.lv_main);
        // The count excludes footers because a ListView with footer views reports them in its
        // adapter's getCount.
        assertTrue(AppDriver.runUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 25, 10000));
        // the user scrolls to the end: page 2 holds the 26th friend, page 3 nothing more
        list.setSelection(24);
        // The condition is never true, so the call just lets 200 ms pass for the selection to
        // settle before the scroll event.
        AppDriver.runUntil(() -> false, 200);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppDriver.runUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 26, 10000));
        // The row for the friend with phone 13400001230 appears once the second page has arrived.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(all.getWindow().getDecorView()).contains("用户1230"), 3000));
        list.setSelection(25);
        AppDriver.runUntil(() -> false, 200);
        // The second scroll to the end asks for page 3, which brings no rows.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(all.getWindow().getDecorView()).contains("---没有更多的数据---"), 10000));
        // The count stays at 26, so the empty third page added nothing.
        assertEquals(26, list.getAdapter().getCount() - list.getFooterViewsCount());

        // tap a friend: the platform picker, then WeChat shares the reminder and closes the picker
        View row = list.getChildAt(0);
        // Tapping a friend row opens the reminder platform picker dialog.
        row.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof RequestFriend_RemindPlatformSelectDialog);
        assertTrue(picker.isShowing());
        picker.findViewById(R.id.layout_weixin).performClick();
        // Choosing a platform closes the picker.
        assertTrue(!picker.isShowing());
    }

    /**
     * Checks what the JPush broadcasts start. A received notification starts nothing, and a tapped
     * one opens MainActivity while the app has a task. With no running task it opens LogoActivity
     * in a new task and cancels the notification.
     */
    @Test
    public void pushTapOpensLogoWhenNotRunningElseMain() {
        Application app = RuntimeEnvironment.getApplication();
        // a notification that only arrived opens nothing
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 8).addCategory(app.getPackageName()));
        // Broadcasts are dispatched on the main looper, so idling it runs the receivers before the
        // test checks what they started.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns null here because the received-only action started
        // nothing.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // the app is running, on top or behind another app's task: MainActivity
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two passes: first with the app's task as the only running task, then with another app's
        // task listed ahead of it.
        for (boolean onTop : new boolean[]{true, false}) {
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            if (!onTop) {
                // The other task goes first, so in the second pass the app's task is not at the
                // top.
                tasks.add(task(new ComponentName("com.example.other", "com.example.other.Home")));
            }
            tasks.add(task(new ComponentName(app, MainActivity.class)));
            // The shadowed ActivityManager reports exactly these tasks to the receiver.
            shadowOf(manager).setTasks(tasks);
            app.sendBroadcast(pushOpened(9));
            shadowOf(Looper.getMainLooper()).idle();
            Intent main = shadowOf(app).getNextStartedActivity();
            assertNotNull(main);
            // In both passes the tap opens MainActivity.
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        }

        // JPush posts notification 7; the user taps it while the app is not running
        shadowOf(manager).setTasks(new ArrayList<>());
        // Notification 7 is posted so that the test can check the receiver cancels it.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());
        app.sendBroadcast(pushOpened(7));
        shadowOf(Looper.getMainLooper()).idle();
        // No notifications remain, so the tap on notification 7 removed it.
        assertEquals(0, shadowOf(notifications).size());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(LogoActivity.class.getName(), opened.getComponent().getClassName());
        // The receiver starts the activity from a non-activity context, which Android requires to
        // carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the launch goes on to home as from the launcher
        AppDriver.backend();
        // The started intent is launched as a real activity and passed through AppDriver.allow
        // before waiting on it.
        Activity logo = AppDriver.allow(AppDriver.start(opened));
        // The splash flow gets up to 30 s to hand over to MainActivity.
        assertTrue(AppDriver.next(logo, 30000) instanceof MainActivity);
    }

    /**
     * Builds the broadcast JPush sends when a notification is tapped. It carries the notification
     * id and the app's package name as a category, as the received-only broadcast above does.
     */
    private static Intent pushOpened(int notificationId) {
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, notificationId)
                .addCategory(RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Describes one running task whose top and base activity are both the given component, which
     * is all the receiver test needs from a task.
     */
    private static ActivityManager.RunningTaskInfo task(ComponentName top) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = top;
        info.baseActivity = top;
        return info;
    }

    /**
     * Clicks the video list's own-ad view with the first server ad's jump type changed between
     * clicks. Type 1 opens the link in the app's web page and does nothing when the link is empty.
     * Type 2 needs a browser, and types 4, 5, 7 and 8 ask for login and then open their pages.
     */
    @Test
    public void ownAdInVideoListFollowsEachJumpTypeAndAsksLoginFirst() throws Exception {
        MainActivity home = AppDriver.home();
        ((ViewPager) home.findViewById(R.id.vp_zdk)).setCurrentItem(3);
        // The same layout id can exist in hidden pages, so shownView picks the copy that is
        // visible on page 3.
        assertTrue(AppDriver.runUntil(() -> shownView(home.getWindow().getDecorView(), R.id.layout_myad) != null, 15000));
        View myAd = shownView(home.getWindow().getDecorView(), R.id.layout_myad);
        // the server's first ad of the app's own: its page, in the app, without a title bar
        MyAd first = AppApplication.myAdAllList.get(0);
        // The test relies on the server's first own ad starting as jump type 1.
        assertEquals(1, first.getJump_type());
        myAd.performClick();
        // getNextStartedActivity also removes the intent from the queue, so each check sees only
        // the latest click.
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(first.getJump_url(), web.getStringExtra("url"));
        PublicWebViewActivity page = AppDriver.start(web);
        // The page is opened without its title bar.
        assertEquals(View.GONE, page.findViewById(R.id.layout_title_web).getVisibility());
        // The WebView loaded exactly the ad's link.
        assertEquals(first.getJump_url(), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // no link: nothing opens
        first.setJump_url("");
        // With an empty link, the click starts no activity.
        myAd.performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // browser (type 2): none installed -> a hint; one installed -> the chooser with the link
        String link = AppDriver.backend().baseUrl() + "h5/myad/index.html?from=browser";
        first.setJump_type(2);
        first.setJump_url(link);
        myAd.performClick();
        // With no app resolving the link, the click shows the no-matching-program toast and starts
        // nothing.
        assertEquals("没有匹配的程序", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Registering a browser lets the same click resolve, so the second click starts a chooser.
        installBrowser();
        myAd.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the view intent in EXTRA_INTENT, and that intent's data is the ad's
        // link.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        // wallet, withdrawal, profile, invite: log in first
        int[] types = {4, 5, 7, 8};
        // pages[i] is the screen that types[i] should open once the user is logged in.
        Class<?>[] pages = {MeWalletActivity.class, MeGetMoneyActivity.class, PersonalInfoActivity.class, RequestFriendActivity.class};
        // Keeps the login intent from the last loop pass so that the test can complete the login
        // after the loop.
        Intent login = null;
        for (int type : types) {
            first.setJump_type(type);
            myAd.performClick();
            login = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The login screen receives its request code as the string "20".
            assertEquals("20", login.getStringExtra("requestCode"));
        }
        // Logging in once through the last login intent serves all four types in the second loop.
        AppDriver.logIn(AppDriver.start(login), "13400000301");
        for (int i = 0; i < types.length; i++) {
            first.setJump_type(types[i]);
            myAd.performClick();
            // Logged in now, each type opens its page directly instead of the login screen.
            assertEquals(pages[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * After login, the task tab shows six banners. Pages 1 to 5 open the invite, coin store,
     * wallet, ad details and web pages, with the checked extras, and page 0 switches to the home
     * tab without starting a screen.
     */
    @Test
    public void taskBannersOpenWhatTheirJumpTypeSays() throws Exception {
        MainActivity home = AppDriver.home();
        home.findViewById(R.id.relayout_me).performClick();
        // The result is ignored, and the call only waits for the logged-out row to appear.
        AppDriver.runUntil(() -> home.findViewById(R.id.layout_unLogin) != null, 5000);
        home.findViewById(R.id.layout_unLogin).performClick();
        AppDriver.logIn(AppDriver.next(home, 5000), "13400000311");
        home.findViewById(R.id.relayout_task).performClick();
        // The pager and its adapter arrive after a network load, so both must be present before
        // counting pages.
        assertTrue(AppDriver.runUntil(() -> home.findViewById(R.id.vp_banner) != null
                && ((ViewPager) home.findViewById(R.id.vp_banner)).getAdapter() != null, 15000));
        ViewPager banners = home.findViewById(R.id.vp_banner);
        PagerAdapter adapter = banners.getAdapter();
        // The adapter reports six pages, one per banner.
        assertEquals(6, adapter.getCount());

        // opened[i - 1] is the class banner i should start, for i from 1 to 5.
        String[] opened = {RequestFriendActivity.class.getName(), CoinStoreActivity.class.getName(),
                MeWalletActivity.class.getName(), AdDetailsActivity.class.getName(), PublicWebViewActivity.class.getName()};
        for (int i = 1; i <= 5; i++) {
            ((View) adapter.instantiateItem(banners, i)).performClick();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(opened[i - 1], intent.getComponent().getClassName());
            if (i == 4) {
                // The ad details banner passes its ad as a Serializable extra with id 201.
                assertEquals(201, ((AdMessage) intent.getSerializableExtra("adMessage")).getId());
            }
            if (i == 5) {
                assertEquals(AppDriver.backend().baseUrl() + "h5/activity/newyear.html", intent.getStringExtra("url"));
                // A default of true means the check fails if the extra is missing, so the page
                // must be asked for explicitly without a title bar.
                assertEquals(false, intent.getBooleanExtra("needTitleBar", true));
            }
        }
        // type 1: the home tab, no new screen
        ((View) adapter.instantiateItem(banners, 0)).performClick();
        // The condition is never true, so this only lets 300 ms pass for the tab switch to run.
        AppDriver.runUntil(() -> false, 300);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(home.findViewById(R.id.vp_zdk).isShown());
        // The video pager is now shown and the banner pager is not, so the home tab replaced the
        // task tab.
        assertTrue(!banners.isShown());
    }

    /** A browser app on the phone: it opens http links. */
    private static void installBrowser() {
        // The component only needs to exist in the shadow package manager, since only resolution
        // is tested.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.BrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // DEFAULT and BROWSABLE are the categories a VIEW intent for a link carries when it is
        // resolved, so the filter needs both to match.
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is added before its filter because the filter is attached to a known
        // component.
        pm.addActivityIfNotPresent(browser);
        pm.addIntentFilterForActivity(browser, filter);
    }

    /**
     * Depth-first search for the first view with the id whose isShown is true. Since isShown also
     * checks the ancestors, a hidden branch is skipped whole, and children are tried in index
     * order.
     */
    private static View shownView(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A Runnable that may throw checked exceptions, so that friendJoins and its HTTP calls can run
     * inside the lambda.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Home -> Me -> invite friends -> (log in first) -> new-user dialog "go invite"; friends act before that tap. */
    private static RequestFriendActivity openInvitePage(String phone, Step friends) throws Exception {
        MainActivity home = AppDriver.home();
        home.findViewById(R.id.relayout_me).performClick();
        AppDriver.runUntil(() -> home.findViewById(R.id.layout_yqhyong) != null, 5000);
        home.findViewById(R.id.layout_yqhyong).performClick();
        // Tapping invite while logged out opens LoginActivity first.
        LoginActivity login = AppDriver.next(home, 5000);
        AppDriver.logIn(login, phone);
        // After login, a dialog is shown, and the test waits for it before acting.
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        // Friends act while the dialog is still open, before the tap that loads the invite page
        // with their data.
        friends.run();
        // The dialog's button opens the invite page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_getMoreMoney).performClick();
        // The invite page is the activity started after the login screen.
        return AppDriver.next(login, 5000);
    }

    /**
     * Reads the resource id the ImageView's current drawable was created from, so the test can
     * compare it with R.drawable ids.
     */
    private static int drawableRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the current text of a TextView by id, as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A friend's own phone: opens the invite link, gives a phone, logs in by SMS code, maybe signs in. */
    private static String friendJoins(String inviteCode, String phone, boolean signIn) throws Exception {
        // Every request goes to the backend's base URL, as a friend's own phone would send them.
        String base = AppDriver.backend().baseUrl();
        // A GET of the accept page with the inviter's code and the friend's phone, with no form
        // body.
        call(base + "h5/share/accept.html?invite_code=" + inviteCode + "&phone=" + phone, null);
        // Asks the backend for an SMS code for this phone, so that lastSmsCode can return it for
        // the login below.
        call(base + "Dapi/Common/sendSms", "phone=" + phone);
        // Logs in with the SMS code the backend last recorded for this phone.
        JSONObject login = new JSONObject(call(base + "Dapi/Public/login",
                "phone=" + phone + "&code=" + AppDriver.backend().lastSmsCode(phone)));
        // The token identifies the friend in the sign-in call.
        String token = login.getJSONObject("data").getString("token");
        if (signIn) {
            // The token is URL-encoded because it goes into a form body. The phone numbers are
            // digits and need no encoding.
            call(base + "Dapi/task/Signin", "token=" + URLEncoder.encode(token, "UTF-8"));
        }
        // Returns the friend's username, which the income rows display.
        return login.getJSONObject("data").getString("username");
    }

    /**
     * Sends a form POST when form is not null, and otherwise a GET, then returns the response body
     * decoded as UTF-8.
     */
    private static String call(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            // setDoOutput makes HttpURLConnection send the body, which also turns the request into
            // a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws an IOException for error status codes, so a failed request fails
        // the test here.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }
}
