/*
 * Drives the app's feed, detail, comment-thread, old-home and search screens under Robolectric
 * against the loopback backend that AppDriver starts once per JVM. Most tests tap through screens
 * and then check the server's side with direct form posts to the same backend. Since backend state
 * lasts for the whole JVM, each test logs in with its own phone number. The screen-reading helpers
 * find a category's list by matching fragments to positions held in the pager adapter's private
 * fragment list. The later tests check the JSON cache, the date helpers and both HTTP request
 * helpers on their own, the last against a throwaway HttpServer.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.activity.AdCommentAllRelyActivity;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.LookFullPictureActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.OldMainActivity;
import com.alvavia.cointrade.activity.SearchAdActivity;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.activity.details.IntensionDetailsActivity;
import com.alvavia.cointrade.activity.details.LookAudioRewardHintActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.activity.fragment.MainPage_ZDKPageFragment;
import com.alvavia.cointrade.activity.fragment.ZDKPage_OtherPageFragment;
import com.alvavia.cointrade.adapter.intension.MainPage_IntensionPage_PageControlAdapter;
import com.alvavia.cointrade.bean.IntensionContent;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.customview.pullloadmoredata.LoadMoreListview;
import com.alvavia.cointrade.db.JsonMessageDao;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.DateAndTimeUtil;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed, text/image details, video details, comment threads, the old home and search. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Expects the home pager to hold the general list at position 0, 段子 at 1, 趣图 at 2 and 视频 at 3,
     * so each pageList call below names a category by its position. The 段子 part checks the cache
     * first, then the server refresh, pull-to-refresh and paging, in that order.
     */
    @Test
    public void feedListsPerCategoryCacheRefreshAndLoadMore() throws Exception {
        // home() launches the manifest's launcher activity, answers its permission request, and
        // waits up to 30 s for it to start the next activity.
        MainActivity home = AppDriver.home();
        // The strip must equal the seed's category titles exactly, in the same order and with the
        // same count. tabs() also collects empty TextViews, so any extra label in the strip fails
        // the check.
        List<String> categories = seedTitles("categories", "title");
        assertTrue(AppDriver.runUntil(() -> tabs(home).equals(categories), 15000));

        // the first tab (推荐, the general list) shows its category's items
        assertTrue(AppDriver.runUntil(() -> titles(pageList(home, 0)).contains("早餐")
                && contents(pageList(home, 0)).contains("老师说这题考试必考，我记住了题号。"), 10000));
        // the video category gets the video list
        tab(home, "视频");
        // videoTitles only reads AdMessage rows, so this waits for the video list itself, not for
        // any text/image items.
        assertTrue(AppDriver.runUntil(() -> videoTitles(pageList(home, 3)).containsAll(List.of("小猫学走路", "海边日落", "三分钟学做蛋炒饭")), 10000));
        // A seeded video that is left out of this category's list shows that the list is filtered
        // by category.
        assertFalse(videoTitles(pageList(home, 3)).contains("狗狗抢球"));
        // the text category: its first page is now cached
        tab(home, "段子");
        // Once 段子 has shown a server item, its first page is in the cache, and the snapshot below
        // is what a rebuilt page should show before it refreshes.
        assertTrue(AppDriver.runUntil(() -> contents(pageList(home, 1)).contains("老板问我为什么迟到，我说梦里加班太累了。"), 10000));
        List<String> cached = contents(pageList(home, 1));

        // other users post: the server now has more than a page in 段子
        String token = logIn(home, "13800000301");
        // cid 2 matches the IntensionType("段子", 2, 2) built below. Ten new posts make the
        // refreshed first page hold only new posts, since the checks below expect a page of 10.
        for (int i = 1; i <= 10; i++) {
            post("Dapi/User/publish", "token", token, "cid", "2", "type", "1", "title", "", "content", "新段子第" + i + "条内容");
        }

        // a 段子 page built again (as the category pager builds it) shows the cached first page at once,
        // then refreshes it from the server
        Fragment page = new MainPage_IntensionPage_PageControlAdapter(home.getSupportFragmentManager(),
                new ArrayList<>(List.of(new IntensionType("段子", 2, 2)))).getItem(0);
        assertTrue(page instanceof ZDKPage_OtherPageFragment);
        // Added with a tag and no container, so the page is not a child of the pager and pageList
        // cannot find it. Its list is therefore read from its own view. commitNow runs at once, so
        // getView() is set on the next line.
        home.getSupportFragmentManager().beginTransaction().add(page, "again").commitNow();
        LoadMoreListview rebuilt = page.getView().findViewById(R.id.lv_news);
        // Checked before any looper run, so the cached page must show synchronously while the page
        // is built.
        assertEquals(cached, contents(rebuilt));
        assertTrue(AppDriver.runUntil(() -> contents(rebuilt).contains("新段子第10条内容"), 10000));
        assertEquals(10, contents(rebuilt).size());
        // Ten new posts fill the page, so the older seeded joke no longer shows on the refreshed
        // first page.
        assertFalse(contents(rebuilt).contains("老板问我为什么迟到，我说梦里加班太累了。"));

        // on screen, pulling the list down refreshes it: the newest posts, newest on top
        post("Dapi/User/publish", "token", token, "cid", "2", "type", "1", "title", "", "content", "下拉以后才有的段子");
        LoadMoreListview list = pageList(home, 1);
        assertEquals(cached, contents(list));
        // Puts the list at its top before the gesture. The short looper run lets the layout
        // settle, so the pull starts from a list that cannot scroll further up.
        list.setSelection(0);
        AppDriver.runUntil(() -> false, 200);
        // The gesture goes to the nearest PtrFrameLayout ancestor, not to the list itself.
        pull(pullLayout(list));
        // The newest post must come first, and the size check guards against get(0) on an empty
        // list while the page reloads.
        assertTrue(AppDriver.runUntil(() -> contents(pageList(home, 1)).size() > 0
                && contents(pageList(home, 1)).get(0).equals("下拉以后才有的段子"), 10000));
        // After the refresh the list holds one page again, not the cached page plus the new one.
        assertEquals(10, contents(pageList(home, 1)).size());

        // scrolling to the end loads the next page: the older posts follow, then no more pages
        assertTrue(scrollToEndUntil(home, () -> contents(pageList(home, 1)).contains("老板问我为什么迟到，我说梦里加班太累了。")
                && contents(pageList(home, 1)).contains("减肥第一天，先把体重秤放进了柜子里。")));
        // The footer text is read from the shown views, not from the adapter, so it must actually
        // be visible at the list's end.
        assertTrue(scrollToEndUntil(home, () -> AppDriver.shownTexts(pageList(home, 1)).contains("---没有更多的数据---")));
        // A page loaded twice would repeat items. Comparing the list's size with the size of a
        // HashSet of it catches any repeat.
        List<String> all = contents(pageList(home, 1));
        assertEquals(all.size(), new java.util.HashSet<>(all).size());
    }

    /** Turned, the home screen comes back with one set of tab pages, and its restored first category page loads. */
    @Test
    public void homeRecreatedKeepsOneSetOfTabsAndLoadsItsPages() {
        // launch() returns the launcher activity after the permission answer. This test builds the
        // home screen itself, so it can keep the controller.
        Activity logo = AppDriver.launch();
        assertTrue(AppDriver.runUntil(() -> shadowOf(logo).peekNextStartedActivity() != null, 30000));
        // An ActivityController is kept here because recreate() needs it. AppDriver.start would
        // only return the activity.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        assertTrue(AppDriver.runUntil(() -> titles(pageList(ctl.get(), 0)).contains("早餐"), 15000));
        // recreate() destroys the activity and builds a new one from its saved state, which also
        // restores its fragments.
        ctl.recreate();
        MainActivity home = ctl.get();
        // Restored fragments plus a freshly added set would make two MainPage_ZDKPageFragment
        // instances, so exactly one is required.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainPage_ZDKPageFragment).count());
        // The restored first category page must load its list again, not stay empty.
        assertTrue(AppDriver.runUntil(() -> titles(pageList(home, 0)).contains("早餐"), 15000));
    }

    /** The list cache: one row per key, replaced on update; an unknown key reads as nothing. */
    @Test
    public void jsonCacheKeepsOneRowPerKey() {
        // Uses the Robolectric application's context, so each test gets its own database.
        JsonMessageDao dao = new JsonMessageDao(RuntimeEnvironment.getApplication());
        // A key that was never stored reads as null, not as an empty string.
        assertNull(dao.getJsonStrBasisFrom("IntensionList2"));
        dao.insertAndUpdateJsonMessage("IntensionList2", "{\"a\":1}");
        dao.insertAndUpdateJsonMessage("IntensionList3", "{\"b\":1}");
        // A second write to the same key replaces the stored JSON, so one row per key remains.
        dao.insertAndUpdateJsonMessage("IntensionList2", "{\"a\":2}");
        // A null value leaves the stored JSON as it was, as the next check shows.
        dao.insertAndUpdateJsonMessage("IntensionList2", null);
        assertEquals("{\"a\":2}", dao.getJsonStrBasisFrom("IntensionList2"));
        assertEquals("{\"b\":1}", dao.getJsonStrBasisFrom("IntensionList3"));
        // Deleting one key does not affect the other; cleanAllMessage then removes every row.
        dao.deleteJsonMessage("IntensionList3");
        assertNull(dao.getJsonStrBasisFrom("IntensionList3"));
        dao.cleanAllMessage();
        assertNull(dao.getJsonStrBasisFrom("IntensionList2"));
    }

    /**
     * Covers the 趣图 list: full-screen pictures, the details pager, votes, comments and the share
     * reward. Item 104 is the seeded 一只猫 item.
     */
    @Test
    public void textImageItemPicturesVotesCommentsAndShare() throws Exception {
        // Each test has its own phone number because backend users and their coins last for the
        // JVM.
        String phone = "13800000401";
        MainActivity home = AppDriver.home();
        logIn(home, phone);
        tab(home, "趣图");
        assertTrue(AppDriver.runUntil(() -> titles(pageList(home, 2)).containsAll(List.of("一只猫", "三张风景")), 10000));
        LoadMoreListview list = pageList(home, 2);

        // the pictures open full screen: the single one, and the second of three
        row(list, "一只猫").findViewById(R.id.btn_lookSinglePic).performClick();
        // The list lives in a fragment of the home activity, so the picture activity's start is
        // recorded on home.
        LookFullPictureActivity picture = AppDriver.next(home, 3000);
        // The extra must be the full URL under the backend's base URL.
        assertEquals(AppDriver.backend().baseUrl() + "img/cat_1.png", picture.getIntent().getStringExtra("img_url"));
        // Tapping the full-screen picture finishes its activity.
        picture.findViewById(R.id.iv_pic).performClick();
        assertTrue(picture.isFinishing());
        // iv_multi_02 is checked against the second of the three pictures, view_2.png.
        row(list, "三张风景").findViewById(R.id.iv_multi_02).performClick();
        picture = AppDriver.next(home, 3000);
        assertEquals(AppDriver.backend().baseUrl() + "img/view_2.png", picture.getIntent().getStringExtra("img_url"));

        // the item opens in the details pager, at its place in the list
        row(list, "一只猫").findViewById(R.id.layout_main).performClick();
        IntensionDetailsActivity details = AppDriver.next(home, 3000);
        ViewPager pager = details.findViewById(R.id.vp_more);
        // titles() only lists IntensionContent items, so header rows are not counted. This index
        // is the item's place among the items, and the pager is expected to open at it.
        int at = titles(list).indexOf("一只猫");
        assertEquals(at, pager.getCurrentItem());
        // pagerPage waits up to 5 s for a fragment at that position to have a view.
        View page = pagerPage(details, pager, at);
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(page).contains("一只猫"), 5000));
        // Read without a token before voting, so the expected count is the server's count plus
        // one.
        int good = itemJson(104, null).getInt("good_num");
        page.findViewById(R.id.layout_look).performClick();
        // The count updates on screen from the vote's answer. The server then holds the vote for
        // this user's token, and the button is disabled.
        assertTrue(AppDriver.runUntil(() -> text(page, R.id.tv_lookNum).equals(String.valueOf(good + 1)), 5000));
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        assertEquals("good", itemJson(104, AppApplication.consumer.getToken()).getString("like_status"));
        assertFalse(page.findViewById(R.id.layout_look).isEnabled());

        // a too short comment is refused; a real one is posted and listed first
        page.findViewById(R.id.layout_addComment).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_publishComment).getVisibility());
        ((EditText) page.findViewById(R.id.et_comment)).setText("好猫");
        page.findViewById(R.id.btn_publishComment).performClick();
        assertEquals("评论内容不能少于5字", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_comment)).setText("这只猫真的很可爱呀");
        page.findViewById(R.id.btn_publishComment).performClick();
        ListView comments = page.findViewById(R.id.lv_main);
        // comment() matches either comment bean type, so the check does not depend on which one
        // the adapter holds.
        assertTrue(AppDriver.runUntil(() -> rowOf(comments, comment("这只猫真的很可爱呀")) != null, 5000));
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Reading the server's list directly shows it puts the newest comment at index 0.
        JSONArray listed = post("Dapi/Index/getReviewList", "joke_id", "104", "page", "1", "pagesize", "20").getJSONArray("data");
        assertEquals("这只猫真的很可爱呀", listed.getJSONObject(0).getString("content"));

        // liking the comment
        rowOf(comments, comment("这只猫真的很可爱呀")).findViewById(R.id.layout_look).performClick();
        assertTrue(AppDriver.runUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast())
                && AppDriver.shownTexts(rowOf(comments, comment("这只猫真的很可爱呀"))).contains("1"), 5000));
        assertEquals(1, post("Dapi/Index/getReviewList", "joke_id", "104", "page", "1", "pagesize", "20")
                .getJSONArray("data").getJSONObject(0).getInt("good_num"));

        // swiping to the neighbouring item, and disliking it
        int to = at > 0 ? at - 1 : at + 1;
        pager.setCurrentItem(to);
        View next = pagerPage(details, pager, to);
        // The adapter's positions include the list's header rows, so the item index is shifted by
        // the header count to read the same item.
        IntensionContent second = (IntensionContent) list.getAdapter().getItem(to + list.getHeaderViewsCount());
        // The server's bad_num before the vote. The page must show it plus one once the vote is
        // answered.
        int bad = itemJson(second.getId(), null).getInt("bad_num");
        next.findViewById(R.id.layout_cai).performClick();
        assertTrue(AppDriver.runUntil(() -> text(next, R.id.tv_caiNum).equals(String.valueOf(bad + 1)), 5000));
        assertEquals("bad", itemJson(second.getId(), AppApplication.consumer.getToken()).getString("like_status"));

        // sharing to WeChat is reported to the server, which pays the share reward
        int coins = AppDriver.backend().user(phone).coins();
        page.findViewById(R.id.layout_share).performClick();
        // The share tap opens a dialog; choosing the WeChat entry closes it and reports the share.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.layout_winxin).performClick();
        assertFalse(sheet.isShowing());
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 20, 5000));
    }

    /**
     * Walks one video, 海边日落 (id 202), through each control of its details page. Several steps
     * check the server's copy of the item under this user's token.
     */
    @Test
    public void videoPlaysVotesCollectsTagsCommentsRecommendsPaysAndShares() throws Exception {
        String phone = "13800000501";
        MainActivity home = AppDriver.home();
        String token = logIn(home, phone);
        tab(home, "视频");
        assertTrue(AppDriver.runUntil(() -> videoTitles(pageList(home, 3)).contains("海边日落"), 10000));
        rowOf(pageList(home, 3), video("海边日落")).findViewById(R.id.layout_mian).performClick();
        AdDetailsActivity video = AppDriver.next(home, 3000);
        // The decor view covers the whole window, so texts in any part of the details page are
        // found.
        View root = video.getWindow().getDecorView();

        // details, tags and recommended videos shown; the clip plays
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(root).containsAll(List.of("海边日落", "风景", "小猫学走路", "狗狗抢球")), 10000));
        // The total time comes from the clip, and a played time past 0:00 shows playback moved as
        // the looper clock advanced.
        assertTrue(AppDriver.runUntil(() -> text(root, R.id.tv_allTime).equals("0:30")
                && !text(root, R.id.tv_playedTime).isEmpty() && !text(root, R.id.tv_playedTime).equals("0:00"), 5000));

        // like
        video.findViewById(R.id.btn_look).performClick();
        assertTrue(AppDriver.runUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // item 202 is 海边日落, as the recommended-video and search checks also show.
        assertEquals("good", itemJson(202, token).getString("like_status"));

        // collect, then uncollect
        video.findViewById(R.id.layout_collect).performClick();
        // The same button toggles: the first tap collects (status 1), the second uncollects
        // (status 0), each with its own toast.
        assertTrue(AppDriver.runUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(1, itemJson(202, token).getInt("collect_status"));
        video.findViewById(R.id.layout_collect).performClick();
        assertTrue(AppDriver.runUntil(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, itemJson(202, token).getInt("collect_status"));

        // click a tag; add a tag (a one-letter tag is refused)
        tagButton(root, "风景").performClick();
        // The click is stored per user: is_click for this tag turns 1 under this token.
        assertTrue(AppDriver.runUntil(() -> tagClicked(itemJson(202, token), "风景"), 5000));
        video.findViewById(R.id.layout_addTag).performClick();
        ((EditText) video.findViewById(R.id.et_tag)).setText("日");
        video.findViewById(R.id.btn_publishTag).performClick();
        assertEquals("标签内容不能少于5字", ShadowToast.getTextOfLatestToast());
        ((EditText) video.findViewById(R.id.et_tag)).setText("晚霞");
        video.findViewById(R.id.btn_publishTag).performClick();
        // The new tag shows as a shown Button and is marked clicked for its author.
        assertTrue(AppDriver.runUntil(() -> tagButton(root, "晚霞") != null, 5000));
        assertTrue(tagClicked(itemJson(202, token), "晚霞"));

        // comment (too short first)
        video.findViewById(R.id.layout_addComment).performClick();
        ((EditText) video.findViewById(R.id.et_comment)).setText("真美");
        video.findViewById(R.id.btn_publishComment).performClick();
        assertEquals("评论内容不能少于5字", ShadowToast.getTextOfLatestToast());
        ((EditText) video.findViewById(R.id.et_comment)).setText("海边的日落真美啊");
        video.findViewById(R.id.btn_publishComment).performClick();
        ListView comments = video.findViewById(R.id.lv_main);
        assertTrue(AppDriver.runUntil(() -> rowOf(comments, comment("海边的日落真美啊")) != null, 5000));
        // The server lists the new comment first for item 202.
        assertEquals("海边的日落真美啊", post("Dapi/Index/getReviewList", "joke_id", "202", "page", "1", "pagesize", "10")
                .getJSONArray("data").getJSONObject(0).getString("content"));

        // the watch-time red packet: before the time is up a tap explains it, after 60 s of play it pays
        View packet = video.findViewById(R.id.ptv_time);
        // Before the watch time is reached, the tap starts the hint activity, and
        // getNextStartedActivity takes it off the queue so the later null check is accurate.
        packet.performClick();
        assertEquals(LookAudioRewardHintActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        int coins = AppDriver.backend().user(phone).coins();
        // The clip is 30 s long, so 60 s of play needs replays. Each one-second step tapps repeat
        // whenever the play-over layout shows. 70 steps leave room for the restarts.
        for (int s = 0; s < 70; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (video.findViewById(R.id.layout_playOver).isShown()) {
                video.findViewById(R.id.btn_repeat).performClick();
            }
        }
        // Once enough time has played, the tap starts no activity and the server pays 100 coins,
        // and an award dialog shows.
        packet.performClick();
        assertNull(shadowOf(video).getNextStartedActivity());
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 100, 5000));
        Dialog award = ShadowDialog.getLatestDialog();
        assertTrue(award.isShowing());
        // its "watch a video" button plays a reward video for task 22, which the server pays as well
        award.findViewById(R.id.btn_fb).performClick();
        assertFalse(award.isShowing());
        assertEquals("22", shadowOf(video).peekNextStartedActivity().getStringExtra("taskId"));
        Activity rewardVideo = AppDriver.next(video, 5000);
        // The reward video finishes itself, and the server pays task 22 on top, for 200 coins more
        // than before the red packet.
        assertTrue(AppDriver.runUntil(() -> rewardVideo.isFinishing()
                && AppDriver.backend().user(phone).coins() == coins + 200, 10000));

        // sharing to WeChat completes task 13
        int before = AppDriver.backend().user(phone).coins();
        // Here the share tap pays at once, with no sheet to choose from, and the server adds 50
        // coins.
        video.findViewById(R.id.layout_share).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == before + 50, 5000));

        // a recommended video opens in its own details page
        rowWithText((ViewGroup) video.findViewById(R.id.layout_ad), "小猫学走路").findViewById(R.id.layout_mian).performClick();
        Intent opened = shadowOf(video).getNextStartedActivity();
        assertEquals(201, ((AdMessage) opened.getSerializableExtra("adMessage")).getId());
        // The recommended video (id 201) opens in its own details page, which loads that video's
        // own seeded comments.
        AdDetailsActivity other = AppDriver.start(opened);
        ListView otherComments = other.findViewById(R.id.lv_main);
        assertTrue(AppDriver.runUntil(() -> rowOf(otherComments, comment("小猫太可爱了吧")) != null, 10000));
    }

    /**
     * The comment thread for video 203: replies shown in the list and in the thread, one like per
     * user, and reply order kept when the thread is opened again.
     */
    @Test
    public void commentThreadShowsRepliesLikesAndReplies() throws Exception {
        String phone = "13800000601";
        MainActivity home = AppDriver.home();
        String token = logIn(home, phone);
        // another user's comment with a reply, on a video nobody else comments on here
        String other = logInByServer("13800000602");
        JSONObject made = post("Dapi/User/comment", "token", other, "joke_id", "203", "content", "蛋炒饭要用隔夜饭");
        // The server's answer carries the new comment's id, which the reply and the detail reads
        // below use.
        int commentId = made.getJSONObject("data").getInt("comment_id");
        // at_comment_id makes this comment a reply to the first rather than a new top-level
        // comment.
        post("Dapi/User/comment", "token", other, "joke_id", "203", "at_comment_id", String.valueOf(commentId), "content", "再加一点葱花更香");

        tab(home, "视频");
        assertTrue(AppDriver.runUntil(() -> videoTitles(pageList(home, 3)).contains("三分钟学做蛋炒饭"), 10000));
        rowOf(pageList(home, 3), video("三分钟学做蛋炒饭")).findViewById(R.id.layout_mian).performClick();
        AdDetailsActivity video = AppDriver.next(home, 3000);
        ListView comments = video.findViewById(R.id.lv_main);
        assertTrue(AppDriver.runUntil(() -> rowOf(comments, comment("蛋炒饭要用隔夜饭")) != null, 10000));
        // The comment's row in the video page shows a preview of its reply.
        assertTrue(AppDriver.shownTexts(rowOf(comments, comment("蛋炒饭要用隔夜饭"))).stream().anyMatch(t -> t.contains("再加一点葱花更香")));
        rowOf(comments, comment("蛋炒饭要用隔夜饭")).findViewById(R.id.layout_main).performClick();
        // The row's tap starts the thread activity from the video page, so the start is recorded
        // on the video activity.
        AdCommentAllRelyActivity thread = AppDriver.next(video, 3000);
        View root = thread.getWindow().getDecorView();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(root).containsAll(List.of("蛋炒饭要用隔夜饭", "再加一点葱花更香")), 5000));

        // like the comment (once)
        thread.findViewById(R.id.layout_look).performClick();
        // The first like raises the count to 1.
        assertTrue(AppDriver.runUntil(() -> text(root, R.id.tv_lookNum).equals("1"), 5000));
        thread.findViewById(R.id.layout_look).performClick();
        // The second tap gets half a second to take effect. Both the screen and the server must
        // still show one like.
        AppDriver.runUntil(() -> false, 500);
        assertEquals("1", text(root, R.id.tv_lookNum));
        assertEquals(1, post("Dapi/Index/getCommentDetail", "comment_id", String.valueOf(commentId))
                .getJSONObject("data").getJSONObject("comment_info").getInt("good_num"));

        // reply: too short is refused, a real one is listed and held by the server
        thread.findViewById(R.id.layout_addComment).performClick();
        ((EditText) thread.findViewById(R.id.et_rely)).setText("同意");
        thread.findViewById(R.id.btn_publishRely).performClick();
        // Two characters is under the limit the toast states, so the reply is refused before any
        // request.
        assertEquals("回复内容不能少于5字", ShadowToast.getTextOfLatestToast());
        ((EditText) thread.findViewById(R.id.et_rely)).setText("隔夜饭炒出来粒粒分明");
        thread.findViewById(R.id.btn_publishRely).performClick();
        assertTrue(AppDriver.runUntil(() -> replyContents(thread.findViewById(R.id.lv_main)).contains("隔夜饭炒出来粒粒分明"), 5000));
        JSONArray replies = post("Dapi/Index/getCommentDetail", "comment_id", String.valueOf(commentId))
                .getJSONObject("data").getJSONArray("reply_list");
        assertEquals(2, replies.length());
        // The server holds both replies, newest first.
        assertEquals("隔夜饭炒出来粒粒分明", replies.getJSONObject(0).getString("content"));
        // opened again, the thread lists the replies in the order the screen showed them
        List<String> shown = replyContents(thread.findViewById(R.id.lv_main));
        assertEquals(List.of("隔夜饭炒出来粒粒分明", "再加一点葱花更香"), shown);
        // Starting the same intent again builds a new thread screen, which must load the replies
        // in the same order.
        AdCommentAllRelyActivity reopened = AppDriver.start(thread.getIntent());
        assertTrue(AppDriver.runUntil(() -> replyContents(reopened.findViewById(R.id.lv_main)).equals(shown), 5000));
        // The app still holds its own user's token, so the second user's server login did not
        // replace it.
        assertEquals(token, AppApplication.consumer.getToken());
    }

    @Test
    public void oldHomePagesAndSearchByTagAndKeyword() throws Exception {
        // home() is called for its side effects: launch, permissions and pointing the app at the
        // backend. The old home is then started directly.
        AppDriver.home();
        OldMainActivity old = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), OldMainActivity.class));
        View root = old.getWindow().getDecorView();
        // the first page: the fixed video category
        assertTrue(AppDriver.runUntil(() -> videosIn(root).containsAll(List.of("小猫学走路", "海边日落", "三分钟学做蛋炒饭")), 10000));
        assertFalse(videosIn(root).contains("狗狗抢球"));
        // the second page: the category strip and its lists
        old.findViewById(R.id.relayout_intension).performClick();
        List<String> categories = seedTitles("categories", "title");
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(root).containsAll(categories), 10000));

        // search: hot tags, a tag, a result, then keywords
        old.findViewById(R.id.iv_serach).performClick();
        SearchAdActivity search = AppDriver.next(old, 3000);
        View page = search.getWindow().getDecorView();
        // Hot tags come from the server; the seed's 教程 tag is not among them.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(page).containsAll(List.of("萌宠", "猫", "风景", "美食", "搞笑")), 5000));
        assertFalse(AppDriver.shownTexts(page).contains("教程"));
        tagButton(page, "风景").performClick();
        // A tag search shows only the videos with that tag.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(page).contains("海边日落"), 5000));
        assertFalse(AppDriver.shownTexts(page).contains("小猫学走路"));
        rowOf(search.findViewById(R.id.lv_main), video("海边日落")).findViewById(R.id.layout_mian).performClick();
        // The result's tap starts AdDetailsActivity with the video's AdMessage, id 202.
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(202, ((AdMessage) opened.getSerializableExtra("adMessage")).getId());

        // the search button first clears the results, back to the hot tags
        search.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_hotTag).getVisibility());
        search.findViewById(R.id.iv_search).performClick();
        // With the key empty, the button only shows a toast.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_key)).setText("蛋炒饭");
        search.findViewById(R.id.iv_search).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(page).contains("三分钟学做蛋炒饭"), 5000));
        // Clears the 蛋炒饭 results so the next tap searches the new key.
        search.findViewById(R.id.iv_search).performClick();
        ((EditText) search.findViewById(R.id.et_key)).setText("没有这种视频");
        search.findViewById(R.id.iv_search).performClick();
        // A key with no match shows the no-match text, not an empty list.
        assertTrue(AppDriver.runUntil(() -> AppDriver.shownTexts(page).contains("很遗憾,没有匹配的视频"), 5000));
    }

    // ------------------------------------------------------------------ rules these jobs rest on

    /** Server stamps come in seconds or milliseconds: both read as the same moment. */
    @Test
    public void dateStampsInSecondsAndMillisecondsReadAlike() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2023, Calendar.NOVEMBER, 14, 22, 13, 20);
        long millis = calendar.getTimeInMillis();
        // About 1.7e9 as seconds against about 1.7e12 as milliseconds, so the helpers must tell
        // the two apart by size.
        long seconds = millis / 1000;
        // The month is expected as 11 for November, one-based, while Calendar.NOVEMBER is
        // zero-based.
        int[] expected = {2023, 11, 14, 22, 13, 20};
        // Types 0 to 5 read year, month, day, hour, minute and second, in that order.
        for (int type = 0; type < 6; type++) {
            assertEquals(expected[type], DateAndTimeUtil.getDateFromTimeStamp(seconds, type));
            assertEquals(expected[type], DateAndTimeUtil.getDateFromTimeStamp(millis, type));
        }
        // A type past 5 reads as 0.
        assertEquals(0, DateAndTimeUtil.getDateFromTimeStamp(seconds, 6));
        assertEquals("2023-11-14 22:13", DateAndTimeUtil.getDateFromTimestampAndFormat(seconds, "yyyy-MM-dd HH:mm"));
        assertEquals("2023-11-14 22:13", DateAndTimeUtil.getDateFromTimestampAndFormat(millis, "yyyy-MM-dd HH:mm"));
        // A zero stamp formats to null rather than to a date.
        assertNull(DateAndTimeUtil.getDateFromTimestampAndFormat(0, "yyyy"));
        assertEquals("星期二", DateAndTimeUtil.getDayWeekFromTime(seconds));
        assertEquals("星期二", DateAndTimeUtil.getDayWeekFromTime(millis));
        // 125 s is 2 min 5 s, as 02:05. 3725 s is 1 h 2 min 5 s, so hours are added as 01:02:05.
        // An exact hour, 3600, also shows as 01:00:00.
        assertEquals("02:05", DateAndTimeUtil.getShowAudioLengthTimePoint(125));
        assertEquals("01:02:05", DateAndTimeUtil.getShowAudioLengthTimePoint(3725));
        assertEquals("01:00:00", DateAndTimeUtil.getShowAudioLengthTimePoint(3600));
    }

    /** Both request helpers post to a server, add the app's package and channel, and answer on the main thread. */
    @Test
    public void requestHelpersPostAndAnswerOnTheMainThread() throws Exception {
        // AtomicReference carries the values from the server's handler thread to the test thread.
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<String> type = new AtomicReference<>();
        // Port 0 lets the system pick a free loopback port, read back at base.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            body.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            type.set(exchange.getRequestHeaders().getFirst("Content-Type"));
            boolean fail = exchange.getRequestURI().getPath().endsWith("/fail");
            // The success body has spaces around it, so the check below shows the OkHttp helper
            // trims it. A path ending in /fail answers 500 with an error body.
            byte[] answer = (fail ? "{\"code\":500,\"msg\":\"坏了\"}" : "  {\"code\":200,\"msg\":\"ok\"}  ").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The fixed length is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        int closed;
        // The socket takes a free port and is closed at once, so nothing listens there and
        // connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        try {
            // OkHttp: a url-encoded form; 200 answers with the trimmed body, another status and a refused
            // connection are failures of their own kinds
            Result ok = new Result();
            new OkHttpRequestUtil(ok).submitHttpRequest_PostRequestByUrl(base + "ok", params("joke_id", 7, "content", "一条 评论"));
            assertTrue(AppDriver.runUntil(() -> ok.done, 5000));
            // A 200 answer reaches requestSucceedResult with the trimmed body.
            assertEquals("{\"code\":200,\"msg\":\"ok\"}", ok.body);
            assertTrue(ok.onMain);
            assertTrue(type.get().startsWith("application/x-www-form-urlencoded"));
            assertTrue(body.get().contains("joke_id=7"));
            // Either percent-encoding of the space is accepted, %20 or +.
            assertTrue(body.get().contains("content=" + URLEncoder.encode("一条 评论", "UTF-8").replace("+", "%20"))
                    || body.get().contains("content=" + URLEncoder.encode("一条 评论", "UTF-8")));
            // The helper adds the app's package name and a channelName field to every form.
            assertTrue(body.get().contains("package_name=" + RuntimeEnvironment.getApplication().getPackageName()));
            assertTrue(body.get().contains("channelName="));
            Result bad = new Result();
            new OkHttpRequestUtil(bad).submitHttpRequest_PostRequestByUrl(base + "fail", params("a", 1));
            assertTrue(AppDriver.runUntil(() -> bad.done, 5000));
            // A non-200 status from OkHttp counts as a service failure, not a network one.
            assertEquals(RequestFailureCode.SERVICE_CONNECT_FAILURE, bad.failure);
            assertTrue(bad.onMain);
            Result refused = new Result();
            new OkHttpRequestUtil(refused).submitHttpRequest_PostRequestByUrl("http://127.0.0.1:" + closed + "/x", params("a", 1));
            assertTrue(AppDriver.runUntil(() -> refused.done, 10000));
            // A refused connection is a network failure. The callback gets 10 s because the
            // connect may take longer to fail.
            assertEquals(RequestFailureCode.NETWORK_CONNECT_FAILURE, refused.failure);

            // HttpClient: multipart, a null value sent as an empty part; any status with a body is an answer
            Result multi = new Result();
            // The HttpClient helper sends multipart. The null keyword still goes out as a named
            // part, as the check below shows.
            new HttpRequestUtil(multi).submitHttpRequest_PostRequestByUrl(base + "ok", params("comment_id", 3, "keyword", null));
            assertTrue(AppDriver.runUntil(() -> multi.done, 5000));
            assertEquals("{\"code\":200,\"msg\":\"ok\"}", multi.body);
            assertTrue(multi.onMain);
            assertTrue(type.get().startsWith("multipart/form-data"));
            // A multipart value sits between the blank line after its headers and the next CRLF,
            // so 3 shows as CRLF CRLF 3 CRLF.
            assertTrue(body.get().contains("name=\"comment_id\"") && body.get().contains("\r\n\r\n3\r\n"));
            assertTrue(body.get().contains("name=\"keyword\"") && body.get().contains("name=\"package_name\""));
            Result status = new Result();
            new HttpRequestUtil(status).submitHttpRequest_PostRequestByUrl(base + "fail", params("a", 1));
            assertTrue(AppDriver.runUntil(() -> status.done, 5000));
            // This helper hands the 500 answer's body to requestSucceedResult, so callers must
            // read the JSON code themselves.
            assertEquals("{\"code\":500,\"msg\":\"坏了\"}", status.body);
            Result gone = new Result();
            new HttpRequestUtil(gone).submitHttpRequest_PostRequestByUrl("http://127.0.0.1:" + closed + "/x", params("a", 1));
            assertTrue(AppDriver.runUntil(() -> gone.done, 10000));
            assertEquals(RequestFailureCode.NETWORK_CONNECT_FAILURE, gone.failure);
            assertTrue(gone.onMain);
        } finally {
            // Stopped in finally, so a failed check does not leave the server bound.
            server.stop(0);
        }
    }

    // ------------------------------------------------------------------ helpers

    private static final class Result implements HttpRequestUtil.HttpRequestResultInterface {
        volatile boolean done, onMain;
        volatile String body;
        volatile RequestFailureCode failure;

        @Override
        public void requestSucceedResult(String requestCode, String requestUrl, String json) {
            body = json;
            // True only when the callback runs on the main looper's thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void requestFailureMessage(String requestCode, String requestUrl, RequestFailureCode code) {
            failure = code;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }
    }

    /**
     * Takes key, value pairs in order, and keys must be Strings. An odd number of arguments throws
     * on the last key.
     */
    private static ArrayMap<String, Object> params(Object... pairs) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** Logs in from the Me tab's wallet entry, then goes back to the first tab; returns the token. */
    private static String logIn(MainActivity home, String phone) {
        home.findViewById(R.id.relayout_me).performClick();
        AppDriver.runUntil(() -> home.findViewById(R.id.layout_wdeqianbao) != null, 5000);
        home.findViewById(R.id.layout_wdeqianbao).performClick();
        LoginActivity login = AppDriver.next(home, 5000);
        AppDriver.logIn(login, phone);
        home.findViewById(R.id.relayout_zdk).performClick();
        AppDriver.runUntil(() -> false, 300);
        return AppApplication.consumer.getToken();
    }

    /** Another user, on another phone: SMS code and login straight against the server. */
    private static String logInByServer(String phone) throws Exception {
        // The sign comes from BasicUtil for the phone and the action name, and the login reads
        // back the code the backend recorded for that phone.
        post("Dapi/Common/sendSms", "phone", phone, "type", "login", "device", "2",
                "sign", com.alvavia.cointrade.util.BasicUtil.getAvertBrushMD5Str(phone, "sendSms"));
        return post("Dapi/Public/login", "login_type", "2", "phone", phone, "device", "2", "code", AppDriver.backend().lastSmsCode(phone),
                "sign", com.alvavia.cointrade.util.BasicUtil.getAvertBrushMD5Str(phone, "login"), "is_simulator", "0")
                .getJSONObject("data").getString("token");
    }

    /**
     * Wraps checked exceptions, so it can be used inside lambdas and in methods without throws
     * clauses.
     */
    private static JSONObject post(String path, String... params) {
        try {
            return postOrThrow(path, params);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject postOrThrow(String path, String... params) throws Exception {
        // Builds a form body from name, value pairs. Each value is URL-encoded; names are sent as
        // they are.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws on an error status, and the JSON code must be 200. The
        // assertion message carries the whole answer.
        try (InputStream in = c.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(answer.toString(), 200, answer.getInt("code"));
            return answer;
        }
    }

    /**
     * Without a token the server answers the item as anyone sees it; with one it includes that
     * user's like, collect and tag click state. Returns null if the answer has no data object.
     */
    private static JSONObject itemJson(int id, String token) {
        return token == null ? post("Dapi/Index/detail", "id", String.valueOf(id)).optJSONObject("data")
                : post("Dapi/Index/detail", "id", String.valueOf(id), "token", token).optJSONObject("data");
    }

    /**
     * The first tag with that name decides. A missing tag list or tag reads as false.
     */
    private static boolean tagClicked(JSONObject item, String name) {
        JSONArray tags = item.optJSONArray("tag_list");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.optJSONObject(i).optString("name").equals(name)) {
                return tags.optJSONObject(i).optInt("is_click") == 1;
            }
        }
        return false;
    }

    /**
     * Reads the same seed JSON the backend uses from the classpath and returns one field of each
     * entry in an array, in order.
     */
    private static List<String> seedTitles(String array, String key) throws Exception {
        JSONObject seed;
        try (InputStream in = FeedJobsTest.class.getResourceAsStream("/backend/seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<String> out = new ArrayList<>();
        JSONArray list = seed.getJSONArray(array);
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString(key));
        }
        return out;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Every TextView under the strip, in view order, whether shown or not.
     */
    private static List<String> tabs(MainActivity home) {
        List<String> out = new ArrayList<>();
        ViewGroup strip = home.findViewById(R.id.news_Type);
        collectTexts(strip, out);
        return out;
    }

    /**
     * Unlike AppDriver's shownTexts, this keeps empty texts and ignores visibility.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps a category in the strip. */
    private static void tab(MainActivity home, String title) {
        assertTrue(AppDriver.runUntil(() -> tabs(home).contains(title), 10000));
        find(home.findViewById(R.id.news_Type), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(title)).performClick();
        // the pager scrolls to the page as frames are drawn
        ViewPager pager = home.findViewById(R.id.vp_zdk);
        // computeScroll is run on each pass, so the pager's scroll animation advances with the
        // looper clock. It is done when scrollX is current item times width, for example item 3 at
        // width 480 gives 1440. The result is not checked.
        AppDriver.runUntil(() -> {
            pager.computeScroll();
            return pager.getScrollX() == pager.getCurrentItem() * pager.getWidth();
        }, 3000);
        // A further 200 ms lets the newly shown page start its loading.
        AppDriver.runUntil(() -> false, 200);
    }

    /**
     * Depth-first, the view before its children. Returns the first view that matches, or null if
     * none does.
     */
    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of the category page at a position of the home pager (null until it exists). */
    private static LoadMoreListview pageList(Activity home, int position) {
        ViewPager pager = home.findViewById(R.id.vp_zdk);
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null || adapter.getCount() <= position) {
            return null;
        }
        for (Fragment fragment : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            // The view's parent must be the pager, which excludes pages added elsewhere, such as
            // the rebuilt page in the feed test.
            if (fragment.getView() != null && fragment.getView().getParent() == pager
                    && indexOf(pager, fragment) == position) {
                View list = fragment.getView().findViewById(R.id.lv_news);
                // Category pages use lv_news and the video page uses lv_main. Both are read as a
                // LoadMoreListview.
                return (LoadMoreListview) (list != null ? list : fragment.getView().findViewById(R.id.lv_main));
            }
        }
        return null;
    }

    /**
     * Assumes the pager's adapter extends FragmentStatePagerAdapter and reads its private
     * mFragments list, indexed by position. Returns -1 for a fragment the adapter does not hold at
     * any position.
     */
    private static int indexOf(ViewPager pager, Fragment fragment) {
        // FragmentStatePagerAdapter keeps its fragments by position
        try {
            java.lang.reflect.Field field = android.support.v4.app.FragmentStatePagerAdapter.class.getDeclaredField("mFragments");
            field.setAccessible(true);
            return ((List<?>) field.get(pager.getAdapter())).indexOf(fragment);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits up to 5 s for a fragment at that position to have a view, then looks it up again to
     * return it. Unlike pageList, it does not check the view's parent.
     */
    private static View pagerPage(Activity activity, ViewPager pager, int position) {
        assertTrue(AppDriver.runUntil(() -> {
            for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && indexOf(pager, f) == position) {
                    return true;
                }
            }
            return false;
        }, 5000));
        for (Fragment f : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && indexOf(pager, f) == position) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Only IntensionContent entries are kept, which drops header and footer entries. A null list
     * or adapter gives an empty list.
     */
    private static List<IntensionContent> items(ListView list) {
        List<IntensionContent> out = new ArrayList<>();
        if (list == null) {
            return out;
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof IntensionContent) {
                out.add((IntensionContent) adapter.getItem(i));
            }
        }
        return out;
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (IntensionContent item : items(list)) {
            out.add(item.getTitle());
        }
        return out;
    }

    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        for (IntensionContent item : items(list)) {
            out.add(item.getContent());
        }
        return out;
    }

    /**
     * Keeps only AdMessage entries, in adapter order; a missing list or adapter gives an empty
     * list.
     */
    private static List<String> videoTitles(ListView list) {
        List<String> out = new ArrayList<>();
        if (list == null || list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof AdMessage) {
                out.add(((AdMessage) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return out;
    }

    /** The on-screen row of the list item with that title (scrolled to). */
    private static View row(ListView list, String title) {
        return rowOf(list, item -> item instanceof IntensionContent && title.equals(((IntensionContent) item).getTitle()));
    }

    /** The on-screen row of the first list item that matches (scrolled to), or null. */
    private static View rowOf(ListView list, Predicate<Object> match) {
        ListAdapter adapter = list.getAdapter();
        for (int at = 0; adapter != null && at < adapter.getCount(); at++) {
            if (adapter.getItem(at) != null && match.test(adapter.getItem(at))) {
                list.setSelection(at);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return list.getChildAt(at - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static Predicate<Object> video(String title) {
        return item -> item instanceof AdMessage && title.equals(((AdMessage) item).getTitle());
    }

    /**
     * Matches either comment bean, since lists can hold AdComment or IntensionComment items.
     */
    private static Predicate<Object> comment(String content) {
        return item -> item instanceof com.alvavia.cointrade.bean.AdComment && content.equals(((com.alvavia.cointrade.bean.AdComment) item).getContent())
                || item instanceof com.alvavia.cointrade.bean.IntensionComment && content.equals(((com.alvavia.cointrade.bean.IntensionComment) item).getContent());
    }

    /** The child of a list or layout that shows the text. */
    private static View rowWithText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (AppDriver.shownTexts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Only CommentRely entries are kept, in adapter order, which is the order the screen lists the
     * replies.
     */
    private static List<String> replyContents(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof com.alvavia.cointrade.bean.CommentRely) {
                out.add(((com.alvavia.cointrade.bean.CommentRely) list.getAdapter().getItem(i)).getContent());
            }
        }
        return out;
    }

    /** The titles of the videos listed anywhere on the screen. */
    private static List<String> videosIn(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof ListView) {
            out.addAll(videoTitles((ListView) root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(videosIn(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Only a Button that is shown counts, so hidden tag buttons with the same text are skipped.
     */
    private static View tagButton(View root, String name) {
        return find(root, v -> v instanceof android.widget.Button && v.isShown() && ((TextView) v).getText().toString().equals(name));
    }

    /**
     * Climbs the parents until a PtrFrameLayout is found; the view must sit inside one.
     */
    private static ViewGroup pullLayout(View list) {
        View v = list;
        while (!(v instanceof in.srain.cube.views.ptr.PtrFrameLayout)) {
            v = (View) v.getParent();
        }
        return (ViewGroup) v;
    }

    /** A finger pulling the list down from its top. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float x = 100, y = 100;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 800, 0));
    }

    /** Scrolls the 段子 list to its end and lets it come to rest, until the condition holds. */
    private static boolean scrollToEndUntil(MainActivity home, java.util.function.BooleanSupplier done) {
        for (int round = 0; round < 5; round++) {
            LoadMoreListview list = pageList(home, 1);
            // Selects the last adapter position, including any footer, so the list sits at its
            // end.
            list.setSelection(list.getAdapter().getCount() - 1);
            AppDriver.runUntil(() -> false, 200);
            // Reports the idle scroll state to the list directly, as a finger lifting at the end
            // would, after the list has settled there.
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            if (AppDriver.runUntil(done, 3000)) {
                return true;
            }
        }
        return false;
    }
}
