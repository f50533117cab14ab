/*
 * Robolectric tests that drive the game centre from the app's Task tab against the backend served
 * through AppDriver, plus a JSON parsing check. Each screen loads asynchronously, so every test
 * polls with AppDriver.runUntil and fails when the limit passes. Activities started by the app are
 * picked up with startNext, which consumes the pending start intent. Game rows are found with row
 * by their title. openCentre logs a user in when none is present and then opens the centre through
 * TQGameSDK. The tests share static state (AppApplication.consumer, AppInitializer.initialized,
 * BasicUtil.WEBSERVER_URL_FRONT), and each test uses its own phone number so that backend coin
 * counts do not mix.
 */
package com.calroza.tqgamesdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvavia.cointrade.AppDriver;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.util.BasicUtil;
import com.calroza.tqgamesdk.api.AppInitializer;
import com.calroza.tqgamesdk.model.ApiResponse;
import com.calroza.tqgamesdk.model.GameInfo;
import com.calroza.tqgamesdk.model.QuestionResponse;
import com.calroza.tqgamesdk.model.UserInfo;
import com.calroza.tqgamesdk.utils.JsonUtils;
import com.calroza.tqgamesdk.utils.SpUtils;
import com.calroza.tqgamesdk.view.activity.H5GameActivity;
import com.calroza.tqgamesdk.view.dialog.CustomDialog;
import com.calroza.tqgamesdk.widget.ScratchImageView;
import com.calroza.tqgamesdk.view.gamelist.GameListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game centre (com.calroza.tqgamesdk) from the Task tab, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h4000dp")
public class GameCentreJobsTest {

    /** Starts the activity the app last started, keeping its controller so the test can pause and resume it. */
    private static <T extends Activity> ActivityController<T> startNext(Class<T> type) {
        // Polls until the app has a pending start, then takes it; getNextStartedActivity removes
        // that intent, so a second call waits for a newer start rather than seeing the same one.
        // Building the activity from that same intent keeps its extras, which the H5 checks read
        // back, and setup() drives it through create, start and resume.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(type.getSimpleName() + " not started",
                AppDriver.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Cast to the support FragmentActivity because the fragment is looked up in the support
     * manager; an activity of another type throws ClassCastException here.
     */
    private static GameListFragment fragment(Activity activity) {
        return (GameListFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.mFrameLayout);
    }

    /** The game row the list shows for a title (the screen is tall enough to show every row). */
    private static GameListAdapter.GameItemViewHolder row(Activity activity, String title) {
        // Only attached children are scanned, so a row scrolled out of view is not found; the tall
        // screen qualifier on the class keeps every row laid out. A null result means "not bound
        // yet", which callers poll on.
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof GameListAdapter.GameItemViewHolder
                    && title.equals(((GameListAdapter.GameItemViewHolder) holder).nameText.getText().toString())) {
                return (GameListAdapter.GameItemViewHolder) holder;
            }
        }
        return null;
    }

    /** Today's coins as the top bar shows them. */
    private static float coinsShown(Activity page) {
        // The top bar text must be a plain number; an empty or formatted value throws
        // NumberFormatException and fails the test.
        return Float.parseFloat(((TextView) page.findViewById(R.id.tv_today_coin)).getText().toString());
    }

    private static String fetch(String url) throws Exception {
        // A non-2xx answer makes getInputStream throw, so any server error fails the caller
        // instead of returning an error body.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void taskTileOpensCentre_listPlayH5_claimTask() throws Exception {
        // A phone number of its own keeps this user's coins apart from the other tests' users.
        String phone = "13300000001";
        MainActivity home = AppDriver.home();
        home.findViewById(com.alvavia.cointrade.R.id.relayout_task).performClick();
        assertTrue(AppDriver.runUntil(() -> home.findViewById(com.alvavia.cointrade.R.id.layout_lunzhuan) != null, 5000));
        // not logged in: the tile asks for the login first
        home.findViewById(com.alvavia.cointrade.R.id.layout_lunzhuan).performClick();
        // Clicking the tile while logged out must start LoginActivity, and this test logs in on
        // that screen.
        LoginActivity login = AppDriver.next(home, 5000);
        AppDriver.logIn(login, phone);
        int userId = AppApplication.consumer.getId();
        // Drops the intents left over from home and login, so that startNext sees only the centre.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        home.findViewById(com.alvavia.cointrade.R.id.layout_lunzhuan).performClick();
        ActivityController<TQGameActivity> centre = startNext(TQGameActivity.class);
        Activity page = centre.get();
        // The list is filled after a network load, so the row is awaited before its texts are
        // read.
        assertTrue(AppDriver.runUntil(() -> row(page, "套圈达人") != null, 10000));
        GameListAdapter.GameItemViewHolder first = row(page, "套圈达人");
        assertEquals("得分达到10", first.tryOnceText.getText().toString());
        assertEquals("未完成", first.taskButton.getText().toString());
        // A fresh user starts with zero coins today, which makes the later 20 an exact check.
        assertEquals(0f, coinsShown(page), 0f);

        // play: the H5 game page opens with the game's extras and loads the game for this user
        first.playButton.performClick();
        ActivityController<H5GameActivity> h5 = startNext(H5GameActivity.class);
        Bundle extras = h5.get().getIntent().getExtras();
        assertEquals("1", extras.getString("MEIDA_GAME_ID"));
        assertEquals("501", extras.getString("GAME_ID"));
        assertEquals("1", extras.getString("GAME_TYPE"));
        assertEquals("1", extras.getString("game_form"));
        assertEquals("套圈达人", extras.getString("GAME_NAME"));
        assertEquals("1", extras.getString("API_TYPE"));
        assertEquals("10", extras.getString("FIRST_TASK_SCORE"));
        // The WebView URL must carry this user's id. Fetching it through fetch is what counts a
        // play on the backend: BackendGameCentre.page adds a play for a user_id. That play turns
        // the first stage's btn_status to 1, the claimable state checked after returning.
        String url = shadowOf((WebView) h5.get().findViewById(R.id.tq_web_view)).getLastLoadedUrl();
        assertTrue(url, url.contains("user_id=" + userId));
        assertTrue(fetch(url).contains("套圈达人"));
        // The back button must finish the H5 activity rather than merely hide it.
        h5.get().findViewById(R.id.btn_back).performClick();
        assertTrue(h5.get().isFinishing());

        // back on the list: the first stage can be claimed
        centre.pause().resume().postResume();
        boolean ok = (AppDriver.runUntil(() -> row(page, "套圈达人") != null
                && "领取".equals(row(page, "套圈达人").taskButton.getText().toString()), 10000));
        assertTrue(ok);
        // The coin count is read before the claim, so that the check that follows is relative to
        // it (coins + 20).
        int coins = AppDriver.backend().user(phone).coins();
        row(page, "套圈达人").taskButton.performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 20, 10000));
        // the row moves on to the next stage, and the other game keeps its row
        assertTrue(AppDriver.runUntil(() -> row(page, "套圈达人") != null
                && "得分达到30".equals(row(page, "套圈达人").tryOnceText.getText().toString()), 5000));
        assertEquals("未完成", row(page, "套圈达人").taskButton.getText().toString());
        ((RecyclerView) page.findViewById(R.id.mRecyclerView)).getAdapter().notifyDataSetChanged();
        assertTrue(AppDriver.runUntil(() -> row(page, "消消乐") != null, 5000));
        assertEquals(20f, coinsShown(page), 0f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    /** From the launcher (every permission asked allowed), a user logged in, the centre opened as the Task tab does. */
    private static ActivityController<TQGameActivity> openCentre(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // An id of 0 is treated as "nobody logged in". Clearing initialized makes the centre fetch
        // its config again, as after a fresh process start.
        if (AppApplication.consumer.getId() == 0) {
            AppInitializer.initialized = false; // a new process fetches the centre's config again
            AppDriver.home();
            AppDriver.logIn(AppDriver.start(new Intent(app, LoginActivity.class)), phone);
        }
        // Stale start intents from login are dropped, so that startNext returns the centre.
        shadowOf(app).clearNextStartedActivities();
        // The SDK takes the user id as a string, built by concatenating it to an empty literal.
        TQGameSDK.INSTANCE.loginSucc("" + AppApplication.consumer.getId());
        TQGameSDK.INSTANCE.startTQGameHome("" + AppApplication.consumer.getId());
        return startNext(TQGameActivity.class);
    }

    /**
     * Holds the correct answers of the seeded questions; any other option text is treated as
     * wrong.
     */
    private static final List<String> ANSWERS = Arrays.asList("画蛇添足", "对牛弹琴", "鹤立鸡群", "九牛一毛");

    /** Taps the right (or a wrong) answer of the question the card shows. */
    private static void answer(Activity page, boolean right) {
        // Only the three answer buttons are tried, in order, and the first whose text matches the
        // wanted rightness is clicked. The test fails if none matches, for example when the card
        // has no right answer among them.
        for (int id : new int[]{R.id.btn_answer1, R.id.btn_answer2, R.id.btn_answer3}) {
            TextView button = page.findViewById(id);
            if (ANSWERS.contains(button.getText().toString()) == right) {
                button.performClick();
                return;
            }
        }
        fail("no such answer");
    }

    private static String title(Activity page) {
        return ((TextView) page.findViewById(R.id.tv_game_title)).getText().toString();
    }

    @Test
    public void quizCard_powerBar_wrongAnswer_failPanel_restart_threeRight_claimReward() {
        String phone = "13300000002";
        ActivityController<TQGameActivity> centre = openCentre(phone);
        Activity page = centre.get();
        // Waits until the first answer button has text, meaning the first question batch has been
        // bound.
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.btn_answer1) != null
                && ((TextView) page.findViewById(R.id.btn_answer1)).length() > 0, 10000));
        ProgressBar power = page.findViewById(R.id.pb_power);
        // The power bar starts full at 1000.
        assertEquals(1000, power.getProgress());

        // scratching the picture drains the power bar; an empty bar ends the round like a wrong answer
        ScratchImageView picture = page.findViewById(R.id.iv_question_img);
        // One DOWN followed by MOVE events at the same point. The loop stops when the bar reaches
        // 0, or after 1500 moves, so a bar that never drains cannot hang the test.
        picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 0; i < 1500 && power.getProgress() > 0; i++) {
            picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        }
        assertTrue(power.getProgress() <= 0);
        // An empty bar must lead to the result panel, with zero right answers and the next
        // threshold in the title.
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.tv_right_question_num) != null, 10000));
        assertEquals("当前答对了\n0道题", ((TextView) page.findViewById(R.id.tv_right_question_num)).getText().toString());
        assertEquals("再答对3题就可领取10", title(page));
        // ending with nothing right: the fail panel, then restart brings the next question
        page.findViewById(R.id.btn_answer1).performClick();
        assertTrue(page.findViewById(R.id.tv_fail_text).isShown());
        page.findViewById(R.id.btn_answer3).performClick();
        assertFalse(page.findViewById(R.id.tv_fail_text).isShown());
        // A restart refills the power bar and brings back the plain question title.
        assertEquals(1000, power.getProgress());
        assertEquals("看图猜成语", title(page));

        // a wrong answer shows the answer, then ends the round
        answer(page, false);
        assertTrue(title(page).startsWith("您答错了~答案是"));
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.tv_right_question_num).isShown(), 10000));
        // Ends this round and restarts it as above, so the count of right answers begins again
        // from 0.
        page.findViewById(R.id.btn_answer1).performClick();
        page.findViewById(R.id.btn_answer3).performClick();

        // three right answers in a row, then a wrong one: the congratulations panel and its reward
        for (int i = 0; i < 3; i++) {
            answer(page, true);
            assertTrue(title(page).startsWith("答对啦~就是"));
            assertTrue(AppDriver.runUntil(() -> "看图猜成语".equals(title(page)), 10000));
        }
        answer(page, false);
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.tv_right_question_num).isShown(), 10000));
        // After three right answers the panel shows the count 3 and the next threshold, with a
        // larger reward than before.
        assertEquals("当前答对了\n3道题", ((TextView) page.findViewById(R.id.tv_right_question_num)).getText().toString());
        assertEquals("再答对3题就可领取30", title(page));
        // With right answers counted, btn_answer1 leads to the congratulations panel rather than
        // the fail panel.
        page.findViewById(R.id.btn_answer1).performClick();
        assertEquals("您真是太厉害了", title(page));
        // The claim must raise the backend coins by exactly 10 and put the card back on a
        // question.
        int coins = AppDriver.backend().user(phone).coins();
        page.findViewById(R.id.btn_reward).performClick();
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 10
                && "看图猜成语".equals(title(page)), 10000));
        assertEquals(10f, coinsShown(page), 0f);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
    }

    private static boolean questionShown(Activity page) {
        // True only when a question is bound and no feedback or panel title replaces the plain
        // question title.
        TextView button = page.findViewById(R.id.btn_answer1);
        return button != null && button.length() > 0 && "看图猜成语".equals(title(page));
    }

    @Test
    public void centreRecovers_coinInfoRetry_emptiedQuizQueue_revokedPermission() {
        ActivityController<TQGameActivity> centre = openCentre("13300000004");
        Activity page = centre.get();
        assertTrue(AppDriver.runUntil(() -> questionShown(page), 10000));

        // the server unreachable: the quiz queue runs out, its next batch unreachable, and the card goes
        BasicUtil.WEBSERVER_URL_FRONT = "http://127.0.0.1:9/";
        // The three right answers use up the batch already loaded; the backend sends three
        // questions per batch. After the third, fetching the next batch fails and the card
        // disappears (btn_answer1 becomes null). The answered copy exists because the lambda needs
        // an effectively final value.
        for (int i = 0; i < 3; i++) {
            answer(page, true);
            int answered = i;
            assertTrue(AppDriver.runUntil(() -> answered == 2 ? page.findViewById(R.id.btn_answer1) == null
                    : questionShown(page), 10000));
        }
        // the coin info fails to the error view; once the server is back, retry loads the list
        centre.pause().resume();
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.tq_btn_status_retry) != null
                && page.findViewById(R.id.tq_btn_status_retry).isShown(), 10000));
        // The test relies on AppDriver.backend() bringing the server back before retry is clicked.
        AppDriver.backend();
        page.findViewById(R.id.tq_btn_status_retry).performClick();
        assertTrue(AppDriver.runUntil(() -> page.findViewById(R.id.mRecyclerView).isShown() && row(page, "消消乐") != null, 10000));
        // back on the list, the card asks for questions again
        centre.pause().resume();
        assertTrue(AppDriver.runUntil(() -> questionShown(page), 10000));

        // location revoked in the system settings, the centre comes back: its card still scratches
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // recreate() replaces the activity, so the old page reference is stale and the new one is
        // read from the controller.
        centre.recreate();
        Activity again = centre.get();
        assertTrue(AppDriver.runUntil(() -> questionShown(again), 10000));
        ScratchImageView picture = again.findViewById(R.id.iv_question_img);
        // A single drag from (5,5) to (50,50) must still drain some power after the permission was
        // revoked.
        picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 50, 0));
        picture.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(((ProgressBar) again.findViewById(R.id.pb_power)).getProgress() < 1000);
    }

    @Test
    public void gameCover_scratchPaysOnce_afterEnoughStarts() {
        String phone = "13300000003";
        // the cover shows once the centre has been started more than continuous_times times
        GameListAdapter.GameItemViewHolder row = null;
        Activity page = null;
        // Each opening counts as one start of the centre. The loop allows up to six starts for the
        // cover to appear, and centres without the cover are destroyed so they do not linger.
        for (int i = 0; i < 6 && row == null; i++) {
            ActivityController<TQGameActivity> centre = openCentre(phone);
            Activity shown = centre.get();
            assertTrue(AppDriver.runUntil(() -> row(shown, "消消乐") != null, 10000));
            if (row(shown, "消消乐").cacaLayout.getVisibility() == View.VISIBLE) {
                row = row(shown, "消消乐");
                page = shown;
            } else {
                centre.pause().stop().destroy();
            }
        }
        assertNotNull("no scratch cover", row);
        // The cover must accept scratching before its start text is pressed.
        assertTrue(row.coverView.getEnableScratch());
        row.startCacaText.performClick();
        assertEquals(View.GONE, row.cacaLayout.getVisibility());
        int coins = AppDriver.backend().user(phone).coins();
        ScratchImageView cover = row.coverView;
        // Sweeps down the cover in steps of 10 pixels, alternating x between 0 and the full width
        // every row, so the zigzag crosses the whole area. The first event, at y = 0, is the DOWN.
        for (int y = 0; y <= cover.getHeight(); y += 10) {
            cover.onTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    y % 20 == 0 ? 0 : cover.getWidth(), y, 0));
        }
        assertTrue(cover.isRevealed());
        assertEquals(View.VISIBLE, row.gameInfoLayout.getVisibility());
        Activity shown = page;
        // The backend pays the scratch reward once per game per day, so exactly 20 is expected.
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone).coins() == coins + 20, 10000));
        // Checked with >= because the top bar may already hold coins earned before.
        assertTrue(AppDriver.runUntil(() -> coinsShown(shown) >= 20f, 5000));
    }

    @Test
    public void playTaoQunScreen_logsOut_listStillShown_loginButtonOpensLogin() {
        AppDriver.launch();
        Application app = RuntimeEnvironment.getApplication();
        // A stored user id is put in place so the screen's logout can be seen. The "x" default in
        // the next check tells a key left empty apart from a missing one.
        SpUtils.put(app, "user_id", "10001");
        shadowOf(app).clearNextStartedActivities();
        Activity page = AppDriver.start(new Intent(app, com.alvavia.cointrade.activity.details.AD_PlayTaoQunActivity.class));
        assertEquals("", SpUtils.get(app, "user_id", "x"));
        // Even without a user, both game rows must load.
        assertTrue(AppDriver.runUntil(() -> row(page, "套圈达人") != null && row(page, "消消乐") != null, 10000));
        View login = page.findViewById(R.id.btn_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // The login button must start LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jsonUtils_parsesServerAnswersIntoBeans() {
        // The same game object appears twice in the list, so the parsed list must have two
        // entries.
        String game = "{\"id\":7,\"game_id\":\"507\",\"title\":\"T\",\"game_form\":1,\"bg_color_1\":\"#FF0000\","
                + "\"game_min_banners\":[\"a\",2],\"reward_stage_list\":[{\"stage\":2,\"btn_status\":1,\"score_msg\":\"m\",\"reward\":5,\"score\":9}]}";
        ApiResponse<UserInfo> user = JsonUtils.parseUserInfoResponse("{\"code\":0,\"message\":\"\",\"server_time\":12,\"data\":"
                + "{\"today_coin\":1.5,\"total_coin\":30,\"task_finish_ratio\":\"60\",\"game_times\":3,\"game_list\":[" + game + "," + game + "]}}");
        assertEquals(0, user.code);
        assertEquals(12L, user.serverTime);
        assertEquals(1.5f, user.data.todayCoin, 0f);
        assertEquals(60f, user.data.taskFinishRatio, 0f);
        assertEquals(2, user.data.games.size());
        GameInfo g = user.data.games.get(0);
        assertEquals(7, g.id);
        // The id field fills both id and mediaGameId, and the string "507" is parsed into the int
        // gameId.
        assertEquals(7, g.mediaGameId);
        assertEquals(507, g.gameId);
        assertEquals("T", g.name);
        assertEquals("T", g.gameName);
        assertEquals(1, g.gameForm);
        assertEquals("#FF0000", g.colorStart);
        // Mixed banner elements become strings (2 becomes "2"). The odd cover list stays null
        // because game_max_banners is absent.
        assertEquals(Arrays.asList("a", "2"), g.evenCoverImages);
        assertNull(g.oddCoverImages);
        assertEquals(1, g.tasks.get(0).status);
        assertEquals(2, g.tasks.get(0).taskId);
        // The int reward is kept as the string "5", and taskList is the same list object as tasks.
        assertEquals("5", g.tasks.get(0).rewardCoin);
        assertSame(g.tasks, g.taskList);
        // one element that is not an object drops the whole list; text that is no JSON still gives a response
        assertNull(JsonUtils.parseUserInfoResponse("{\"data\":{\"game_list\":[" + game + ",3]}}").data.games);
        assertEquals(-1, JsonUtils.parseStringResponse("not json").code);
        assertNull(JsonUtils.parseStringResponse(""));
        // a String answer keeps its data as JSON text for the callers
        assertEquals("20", JsonUtils.optString(JsonUtils.parseStringResponse("{\"code\":0,\"data\":{\"reward\":20}}").data, "reward", "0"));
        // questions: the cursor defaults to 0_0_0, options are the choices as sent
        ApiResponse<QuestionResponse> q = JsonUtils.parseQuestionSetResponse("{\"data\":{\"list\":[{\"id\":1,\"name\":\"n\","
                + "\"pic\":\"p\",\"correct\":\"b\",\"confuse\":[\"a\",\"b\",\"c\"]}]}}");
        // Without a data cursor in the answer, subjectData falls back to "0_0_0".
        assertEquals("0_0_0", q.data.subjectData);
        assertEquals("b", q.data.questions.get(0).answer);
        assertEquals(Arrays.asList("a", "b", "c"), q.data.questions.get(0).options);
        assertEquals("p", q.data.questions.get(0).imageUrl);
    }
}
