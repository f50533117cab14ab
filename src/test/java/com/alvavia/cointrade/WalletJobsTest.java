/*
 * Robolectric tests that drive the app's Me tab screens end to end: the wallet's coin-to-cash
 * exchange, cash withdrawal, the coin store, and the collection and comment lists. Each test first
 * calls logInFromMeEntry, which logs in by tapping a Me tab entry while logged out and returns the
 * home screen's controller. Tests then reopen entries with open, change the user's balances
 * directly in BackendState, and read both the screens and the server's balances back.
 * AppDriver.runUntil polls a condition until a timeout because the app's requests complete
 * asynchronously. Each test uses its own phone number, so each works on a separate backend user.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.details.AD_CSJFullScreenVideoActivity;
import com.alvavia.cointrade.activity.details.AD_CSJJLVideoActivity;
import com.alvavia.cointrade.activity.fragment.MainPage_MyPageFragment;
import com.alvavia.cointrade.activity.details.AdDetailsActivity;
import com.alvavia.cointrade.activity.me.CoinExchangeActivity;
import com.alvavia.cointrade.activity.me.CoinStoreActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeGetMoney_IntoAccountActivity;
import com.alvavia.cointrade.activity.me.MeRecord_CollectActivity;
import com.alvavia.cointrade.activity.me.MeRecord_MeCommentActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.MeWallet_MeGetMoneyRecordActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.AdMessage;
import com.alvavia.cointrade.customview.dialog.LoginPage_NewPeopleRewardDialog;
import com.alvavia.cointrade.customview.dialog.MePage_ChangeMoneyNumHintDialog;
import com.alvavia.cointrade.customview.dialog.MeWallet_ExchangeRuleDialog;
import com.alvavia.cointrade.customview.dialog.Public_Hint_ConfirmCancelDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet, withdrawal, the coin store, my collections and comments: each screen reached from the Me tab
 * of the home screen after logging in through the app, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * The store test sets the static MainActivity.HOPE_SHOW_INDEX to 1004, so zero is written back
     * after every test and no later test starts with that value.
     */
    @After
    public void clearHomeTabWish() {
        MainActivity.HOPE_SHOW_INDEX = 0;
    }

    @Test
    public void walletExchangesCoinsForCashAtTheServersRateAndListsRecords() {
        // A phone number no other test uses, so this test's backend user starts without earlier
        // exchanges or records.
        String phone = "13500000001";
        ActivityController<MainActivity> ctl = logInFromMeEntry(phone, R.id.layout_wdeqianbao);
        BackendState.User user = AppDriver.backend().user(phone);
        // The balance is set on the server after login but before the wallet opens, so the
        // wallet's first read returns 12345.
        user.setCoins(12345);

        MeWalletActivity wallet = open(ctl.get(), R.id.layout_wdeqianbao);
        // The balance arrives from a request, so the check polls for up to ten seconds rather than
        // reading the view once.
        assertTrue(AppDriver.runUntil(() -> "12345".equals(text(wallet, R.id.tv_nowCoinNum)), 10000));
        // 12345 coins at 0.0001 yuan each is 1.2345 yuan, shown as 1.23元. The 1.00 cash is the
        // new-user red packet the backend credits at login.
        assertEquals("1.23元", text(wallet, R.id.tv_changeMoneyNum));
        assertEquals("1.00", text(wallet, R.id.tv_nowMoney));
        // the cash record tab is shown first: the new-user red packet
        assertTrue(AppDriver.runUntil(() -> records(wallet).equals(List.of(List.of("新人红包", "+1.00元"))), 5000));

        // 12345 coins at 0.0001: 123 cents for 12300 coins, 45 coins left
        wallet.findViewById(R.id.layout_changeCoin).performClick();
        // Only whole cents are exchanged: 123 cents takes 12300 coins, and 12345 − 12300 leaves
        // 45.
        assertTrue(AppDriver.runUntil(() -> "45".equals(text(wallet, R.id.tv_nowCoinNum)), 10000));
        // getLatestDialog returns the dialog most recently shown, here the success dialog the
        // exchange opened.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done instanceof MePage_ChangeMoneyNumHintDialog);
        assertTrue(AppDriver.shownTexts(done.getWindow().getDecorView()).contains("您已成功兑换1.23元现金"));
        // The previous 1.00 plus the 1.23 from the exchange gives 2.23. Both cash views show it,
        // and the server's balances below agree.
        assertEquals("2.23", text(wallet, R.id.tv_nowMoney));
        assertEquals("2.23", text(wallet, R.id.tv_money));
        assertEquals(45, user.coins());
        assertEquals(2.23, user.cash(), 1e-9);

        // the coin record tab: the coins the exchange took
        wallet.findViewById(R.id.btn_coin).performClick();
        // The coin tab lists the exchange as a debit of exactly the 12300 coins that were used,
        // not the 12345 held.
        assertTrue(AppDriver.runUntil(() -> records(wallet).equals(List.of(List.of("兑换现金", "-12300金币"))), 5000));

        // 45 coins are worth less than a cent: the hint, no request; its button leads to earning
        wallet.findViewById(R.id.layout_changeCoin).performClick();
        // At 0.0001 yuan per coin, 45 coins come to 0.0045 yuan, under one cent. The wallet shows
        // its hint dialog instead of sending a request, so the server's coin count stays 45.
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint instanceof Public_Hint_ConfirmCancelDialog);
        assertTrue(AppDriver.shownTexts(hint.getWindow().getDecorView()).contains("你的金币太少啦,快去做任务赚更多的金币吧!"));
        // The right-hand button of the hint starts the screen for earning more coins.
        hint.findViewById(R.id.btn_right).performClick();
        // startedClass takes the next started intent off the wallet's queue, so this checks the
        // first screen started after the tap.
        assertEquals(RequestFriendActivity.class.getName(), startedClass(wallet));
        assertEquals(45, user.coins());

        // the rules dialog opens and closes
        wallet.findViewById(R.id.btn_rule).performClick();
        Dialog rules = ShadowDialog.getLatestDialog();
        // The rules dialog must be both the latest dialog and currently showing before its close
        // button is tested.
        assertTrue(rules instanceof MeWallet_ExchangeRuleDialog && rules.isShowing());
        rules.findViewById(R.id.iv_close).performClick();
        assertFalse(rules.isShowing());

        // back later with more coins: both cash records listed, then a second exchange adds a second coin record
        wallet.findViewById(R.id.btn_topTitleBack).performClick();
        // The back button finishes the wallet, and a later tap on the entry creates a new wallet
        // screen.
        assertTrue(wallet.isFinishing());
        // The server balance changes while no wallet is open. The new wallet must read 20000
        // itself, since nothing tells the old one.
        user.setCoins(20000);
        MeWalletActivity again = open(ctl.get(), R.id.layout_wdeqianbao);
        // The cash tab lists the newest record first: the 1.23 exchange above the 1.00 red packet.
        assertTrue(AppDriver.runUntil(() -> records(again).equals(List.of(List.of("金币兑换", "+1.23元"), List.of("新人红包", "+1.00元"))), 10000));
        again.findViewById(R.id.layout_changeCoin).performClick();
        // 20000 coins make exactly 200 cents, so every coin is used and 0 is left.
        assertTrue(AppDriver.runUntil(() -> "0".equals(text(again, R.id.tv_nowCoinNum)), 10000));
        // all coins exchanged: the success dialog still shows the amount
        assertTrue(AppDriver.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已成功兑换2.00元现金"));
        // 2.23 plus the 2.00 just exchanged gives 4.23.
        assertEquals("4.23", text(again, R.id.tv_nowMoney));
        again.findViewById(R.id.btn_coin).performClick();
        // The coin records are also listed newest first: the 20000 debit above the earlier 12300.
        assertTrue(AppDriver.runUntil(() -> records(again).equals(List.of(List.of("兑换现金", "-20000金币"), List.of("兑换现金", "-12300金币"))), 5000));
    }

    @Test
    public void withdrawalBindsWechatPassesTheVideoGateAndApplies() {
        String phone = "13500000002";
        ActivityController<MainActivity> ctl = logInFromMeEntry(phone, R.id.layout_dhtx);
        BackendState.User user = AppDriver.backend().user(phone);
        // With 12.50 of cash, the 30 yuan amount is over the balance and the 10 yuan amount is
        // under it.
        user.setCash(12.5);

        MeGetMoneyActivity getMoney = open(ctl.get(), R.id.layout_dhtx);
        AbsListView grid = getMoney.findViewById(R.id.gv_item);
        // The grid fills only after the amounts load, so the test waits until its six cells exist.
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 6, 10000));
        // The balance is shown with two decimals, so 12.5 reads 12.50.
        assertEquals("12.50", text(getMoney, R.id.tv_money));
        List<String> shown = AppDriver.shownTexts(getMoney.getWindow().getDecorView());
        assertTrue(shown.containsAll(List.of("1元", "5元", "10元", "30元", "50元", "100元")));

        // nothing goes out before WeChat is bound, nor before an amount is chosen
        getMoney.findViewById(R.id.btn_submit).performClick();
        // The WeChat check comes first: with no amount chosen, submit still reports the missing
        // binding.
        assertEquals("请先绑定微信账号", ShadowToast.getTextOfLatestToast());
        getMoney.findViewById(R.id.btn_goWX).performClick();
        // After binding, the bound layout is shown and the unbound one is hidden.
        assertTrue(AppDriver.runUntil(() -> getMoney.findViewById(R.id.layout_BingWX).isShown(), 10000));
        assertFalse(getMoney.findViewById(R.id.layout_unBingWX).isShown());
        String wechatName = text(getMoney, R.id.tv_name);
        assertTrue(wechatName.startsWith("Wechat_"));
        // Binding also stores an openid on the app's consumer object.
        assertFalse(AppApplication.consumer.getOpenid().isEmpty());
        // With WeChat bound, submit reaches the next check: no amount has been chosen yet.
        getMoney.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择提现额度", ShadowToast.getTextOfLatestToast());

        // 30 of 12.50: the first submit plays the reward video (task 41), the next one is refused
        cell(grid, 3).performClick();
        assertEquals("提现：￥30元", text(getMoney, R.id.tv_txMoney));
        getMoney.findViewById(R.id.btn_submit).performClick();
        // The first submit does not check the balance. It starts the video gate before anything
        // else.
        Activity video = AppDriver.next(getMoney, 5000);
        // the reward video and the full-screen video take turns app-wide
        assertTrue(video instanceof AD_CSJJLVideoActivity || video instanceof AD_CSJFullScreenVideoActivity);
        // The video screen gets the task id as a string extra, whichever of the two video screens
        // is started.
        assertEquals("41", video.getIntent().getStringExtra("taskId"));
        // The video screen finishes by itself. The test allows up to a minute for it.
        assertTrue(AppDriver.runUntil(video::isFinishing, 60000));
        // With the gate passed, this submit checks the amount: 30 is over 12.50, so a dialog
        // refuses it.
        getMoney.findViewById(R.id.btn_submit).performClick();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof Public_Hint_ConfirmCancelDialog && refused.isShowing());
        assertTrue(AppDriver.shownTexts(refused.getWindow().getDecorView()).contains("你的余额不足!"));
        // The refusal starts no screen and leaves the server's cash untouched.
        assertNull(shadowOf(getMoney).peekNextStartedActivity());
        assertEquals(12.5, user.cash(), 1e-9);
        // The left button dismisses the refusal so the grid can be used again.
        refused.findViewById(R.id.btn_left).performClick();

        // 10: applied, the gate passed within 12 hours; the result screen, the server takes the cash
        cell(grid, 2).performClick();
        // The gate passed earlier counts for this submit too, so no video plays and the request
        // goes straight out.
        getMoney.findViewById(R.id.btn_submit).performClick();
        Activity result = AppDriver.next(getMoney, 10000);
        // The result screen shows the payout channel and the amount with two decimals.
        assertTrue(result instanceof MeGetMoney_IntoAccountActivity);
        assertEquals("微信", text(result, R.id.tv_type));
        assertEquals("10.00元", text(result, R.id.tv_money));
        assertTrue(getMoney.isFinishing());
        // The server deducts the amount: 12.5 − 10 = 2.5.
        assertEquals(2.5, user.cash(), 1e-9);

        // again from the Me tab: WeChat is bound on the server; 1 yuan, then the once-only amount is spent
        MeGetMoneyActivity second = open(ctl.get(), R.id.layout_dhtx);
        AbsListView grid2 = second.findViewById(R.id.gv_item);
        assertTrue(AppDriver.runUntil(() -> grid2.getChildCount() == 6 && "2.50".equals(text(second, R.id.tv_money)), 10000));
        assertTrue(second.findViewById(R.id.layout_BingWX).isShown());
        assertEquals(wechatName, text(second, R.id.tv_name));
        // Position 0 is the 1 yuan cell, which can be withdrawn only once.
        cell(grid2, 0).performClick();
        second.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppDriver.next(second, 10000) instanceof MeGetMoney_IntoAccountActivity);
        // 2.5 − 1 = 1.5 on the server.
        assertEquals(1.5, user.cash(), 1e-9);

        // the withdrawal records: both, newest first
        Activity records = open(ctl.get(), R.id.layout_srjl);
        assertTrue(records instanceof MeWallet_MeGetMoneyRecordActivity);
        // Both withdrawals appear as debits, with amounts shown to two decimals.
        assertTrue(AppDriver.runUntil(() -> shows(records, "-1.00元") && shows(records, "-10.00元"), 10000));
        List<String> rows = AppDriver.shownTexts(records.getWindow().getDecorView());
        // The shown texts follow view order, so the smaller index means the 1.00 row is drawn
        // above the 10.00 row.
        assertTrue(rows.indexOf("-1.00元") < rows.indexOf("-10.00元"));

        // the spent once-only amount is greyed out: a tap chooses nothing
        MeGetMoneyActivity third = open(ctl.get(), R.id.layout_dhtx);
        AbsListView grid3 = third.findViewById(R.id.gv_item);
        assertTrue(AppDriver.runUntil(() -> grid3.getChildCount() == 6, 10000));
        cell(grid3, 0).performClick();
        // The tap on the used cell leaves the chosen amount at its initial 0.
        assertEquals("提现：￥0元", text(third, R.id.tv_txMoney));
    }

    @Test
    public void coinStoreOrdersAProductAndTheServerTakesTheCoins() {
        String phone = "13500000003";
        ActivityController<MainActivity> ctl = logInFromMeEntry(phone, R.id.layout_coinStore);
        BackendState.User user = AppDriver.backend().user(phone);
        // The coins are changed on the server after login, so the app's cached count is stale
        // until the Me tab refreshes.
        user.setCoins(8000);
        // Pausing and resuming the home screen makes the Me tab request the balance again.
        ctl.pause().resume();   // back on the Me tab: the app reads the balance again
        // The store decides on the spot from this cached count, so it must reach 8000 before the
        // store opens.
        assertTrue(AppDriver.runUntil(() -> AppApplication.consumer.getCoinNum() == 8000, 10000));

        CoinStoreActivity store = open(ctl.get(), R.id.layout_coinStore);
        AbsListView grid = store.findViewById(R.id.gv_item);
        // The store lists three products, and their names and prices are checked as shown texts.
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 3, 10000));
        assertEquals("8000", text(store, R.id.tv_coin));
        assertTrue(AppDriver.shownTexts(store.getWindow().getDecorView())
                .containsAll(List.of("话费充值卡10元", "100000金币", "保温杯", "30000金币", "数据线", "5000金币")));

        // too few coins for the 100000 one: refused on the spot
        cell(grid, 0).performClick();
        // The 100000 coin price is over 8000, so the store refuses locally with a toast.
        assertEquals("金币数量不足", ShadowToast.getTextOfLatestToast());
        // The refusal starts no order screen.
        assertNull(shadowOf(store).peekNextStartedActivity());

        // the 5000 one: the order form; no phone number, no order
        cell(grid, 2).performClick();
        // The 5000 coin product is within 8000, so its order form opens with the product's title
        // and price.
        CoinExchangeActivity order = AppDriver.next(store, 5000);
        assertEquals("数据线", text(order, R.id.tv_title));
        assertEquals("5000", text(order, R.id.tv_coinNum));
        order.findViewById(R.id.btn_submit).performClick();
        // An empty phone field stops the order before any request is sent.
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) order.findViewById(R.id.et_phone)).setText("13500000099");
        ((EditText) order.findViewById(R.id.et_address)).setText("一号路1号");
        ((EditText) order.findViewById(R.id.et_name)).setText("张三");
        // Address and name are filled too, but only the missing phone is shown blocking an order.
        order.findViewById(R.id.btn_submit).performClick();
        // A successful order closes the form.
        assertTrue(AppDriver.runUntil(order::isFinishing, 10000));
        // 8000 − 5000 = 3000, both on the server and in the app's cached count.
        assertEquals(3000, user.coins());
        assertEquals(3000, AppApplication.consumer.getCoinNum());

        // "earn coins" closes the store and asks home for the task tab
        store.findViewById(R.id.layout_changeCoin).performClick();
        // The earn-coins entry finishes the store and writes the home tab request into the static
        // field.
        assertTrue(store.isFinishing());
        assertEquals(1004, MainActivity.HOPE_SHOW_INDEX);
    }

    @Test
    public void myCollectionsAndCommentsShowWhatTheUserDidAndOpenTheVideo() throws Exception {
        String phone = "13500000004";
        ActivityController<MainActivity> ctl = logInFromMeEntry(phone, R.id.layout_collect);
        // The login leaves a token on the consumer object. The direct posts below reuse it to act
        // as this user.
        String token = AppApplication.consumer.getToken();
        // what the user did on the video screens, told to the server as those screens do
        assertEquals(200, post("Dapi/User/dealCollect", "token", token, "device", "2", "joke_id", "201").getInt("code"));
        assertEquals(200, post("Dapi/User/dealCollect", "token", token, "device", "2", "joke_id", "203").getInt("code"));
        assertEquals(200, post("Dapi/User/comment", "token", token, "device", "2", "joke_id", "202", "content", "日落真美").getInt("code"));
        assertEquals(200, post("Dapi/User/comment", "token", token, "device", "2", "joke_id", "204", "content", "狗狗好快").getInt("code"));

        MeRecord_CollectActivity collects = open(ctl.get(), R.id.layout_collect);
        // Only collected videos are listed, so a title that was not collected must not appear.
        assertTrue(AppDriver.runUntil(() -> shows(collects, "小猫学走路") && shows(collects, "三分钟学做蛋炒饭"), 10000));
        assertFalse(shows(collects, "海边日落"));
        AbsListView list = collects.findViewById(R.id.lv_main);
        // rowShowing returns an index among the list's current child views, which is what
        // getChildAt takes.
        int row = rowShowing(list, "三分钟学做蛋炒饭");
        // The row's clickable layout uses the id layout_mian as it stands, unlike the comment
        // rows' layout_main.
        list.getChildAt(row).findViewById(R.id.layout_mian).performClick();
        Intent video = shadowOf(collects).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), video.getComponent().getClassName());
        // The started intent carries the whole AdMessage, and its id is the collected 203.
        assertEquals(203, ((AdMessage) video.getSerializableExtra("adMessage")).getId());

        MeRecord_MeCommentActivity comments = open(ctl.get(), R.id.layout_comment);
        assertTrue(AppDriver.runUntil(() -> shows(comments, "日落真美") && shows(comments, "狗狗好快"), 10000));
        AbsListView commentList = comments.findViewById(R.id.lv_main);
        int mine = rowShowing(commentList, "日落真美");
        View like = commentList.getChildAt(mine).findViewById(R.id.layout_look);
        // The like button on one's own comment is enabled before it is used.
        assertTrue(like.isEnabled());
        like.performClick();
        assertTrue(AppDriver.runUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The row is looked up again on every poll because the list can rebuild its row views
        // after the like. The count must go from 0 to 1.
        assertTrue(AppDriver.runUntil(() -> "1".equals(((TextView) commentList.getChildAt(rowShowing(commentList, "日落真美"))
                .findViewById(R.id.tv_lookNum)).getText().toString()), 5000));
        // After liking, the button is disabled so the same comment cannot be liked again from this
        // screen.
        assertFalse(commentList.getChildAt(rowShowing(commentList, "日落真美")).findViewById(R.id.layout_look).isEnabled());
        commentList.getChildAt(rowShowing(commentList, "狗狗好快")).findViewById(R.id.layout_main).performClick();
        Intent detail = shadowOf(comments).getNextStartedActivity();
        assertEquals(AdDetailsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(204, ((AdMessage) detail.getSerializableExtra("adMessage")).getId());
        // Starting the detail intent shows the video's title and its comment count of one, the
        // comment posted above.
        Activity shownVideo = AppDriver.start(detail);
        assertTrue(AppDriver.runUntil(() -> shows(shownVideo, "狗狗抢球") && shows(shownVideo, "1条评论"), 10000));
        shownVideo.finish();

        // the like is held by the server: listed again, it counts 1 and cannot be given twice
        MeRecord_MeCommentActivity again = open(ctl.get(), R.id.layout_comment);
        AbsListView againList = again.findViewById(R.id.lv_main);
        // A new comment screen reads the like from the server, so the wait is for the row to load.
        assertTrue(AppDriver.runUntil(() -> rowShowing(againList, "日落真美") >= 0, 10000));
        View row2 = againList.getChildAt(rowShowing(againList, "日落真美"));
        assertEquals("1", ((TextView) row2.findViewById(R.id.tv_lookNum)).getText().toString());
        // The disabled button comes from the server's record, not from the earlier screen's state.
        assertFalse(row2.findViewById(R.id.layout_look).isEnabled());
    }

    // ------------------------------------------------------------------ the server's own checks

    /**
     * The screens show balances read earlier; spent meanwhile, the server refuses the exchange, the withdrawal and the
     * order, takes nothing, and each screen shows its refusal its own way.
     */
    @Test
    public void serverRefusesWhatTheBalanceNoLongerCovers() {
        String phone = "13500000005";
        ActivityController<MainActivity> ctl = logInFromMeEntry(phone, R.id.layout_wdeqianbao);
        BackendState.User user = AppDriver.backend().user(phone);
        user.setCoins(12345);
        user.setCash(12.5);
        // Pausing and resuming makes the Me tab fetch 12345, so the app's cached count covers the
        // store's 5000 price.
        ctl.pause().resume();
        assertTrue(AppDriver.runUntil(() -> AppApplication.consumer.getCoinNum() == 12345, 10000));

        // store: 12345 known to the app, 1000 on the server: the order is refused, the form closes, the app learns 1000
        user.setCoins(1000);
        CoinStoreActivity store = open(ctl.get(), R.id.layout_coinStore);
        AbsListView products = store.findViewById(R.id.gv_item);
        assertTrue(AppDriver.runUntil(() -> products.getChildCount() == 3, 10000));
        // Position 2 is the 5000 coin product. The store's local check passes against the cached
        // 12345, while the server holds only 1000.
        cell(products, 2).performClick();
        CoinExchangeActivity order = AppDriver.next(store, 5000);
        ((EditText) order.findViewById(R.id.et_phone)).setText("13500000098");
        // Only the phone is filled, which is enough for the order request to be sent.
        order.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppDriver.runUntil(order::isFinishing, 10000));
        // The server's refusal text is shown as a toast, and the form closes instead of staying
        // open.
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, user.coins());
        // The refusal also updates the app's cached count to the server's 1000.
        assertEquals(1000, AppApplication.consumer.getCoinNum());
        store.finish();

        // wallet: 12345 shown, 50 left on the server: refused with the server's hint, the screen keeps its view
        user.setCoins(12345);
        MeWalletActivity wallet = open(ctl.get(), R.id.layout_wdeqianbao);
        assertTrue(AppDriver.runUntil(() -> "12345".equals(text(wallet, R.id.tv_nowCoinNum)), 10000));
        // The wallet already shows 12345, so its local under-one-cent check passes. The server,
        // holding 50, must refuse.
        user.setCoins(50);
        wallet.findViewById(R.id.layout_changeCoin).performClick();
        assertTrue(AppDriver.runUntil(() -> "金币不足，至少需要100金币".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refusal shows no success dialog, and the exchange entry stays on screen.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MePage_ChangeMoneyNumHintDialog);
        assertTrue(wallet.findViewById(R.id.layout_changeCoin).isShown());
        assertEquals(50, user.coins());
        // Neither balance moves on the server after the refusal.
        assertEquals(12.5, user.cash(), 1e-9);
        wallet.finish();

        // withdrawal: 12.50 shown, 3 left on the server: refused, no result screen
        MeGetMoneyActivity getMoney = open(ctl.get(), R.id.layout_dhtx);
        AbsListView grid = getMoney.findViewById(R.id.gv_item);
        assertTrue(AppDriver.runUntil(() -> grid.getChildCount() == 6 && "12.50".equals(text(getMoney, R.id.tv_money)), 10000));
        getMoney.findViewById(R.id.btn_goWX).performClick();
        assertTrue(AppDriver.runUntil(() -> getMoney.findViewById(R.id.layout_BingWX).isShown(), 10000));
        // Position 2 is the 10 yuan cell, covered by the 12.50 shown.
        cell(grid, 2).performClick();
        getMoney.findViewById(R.id.btn_submit).performClick();
        // The first submit still goes through the video gate before the balance is checked.
        Activity video = AppDriver.next(getMoney, 5000);
        assertTrue(AppDriver.runUntil(video::isFinishing, 60000));
        // The server's cash drops to 3 after the gate, so only the server can see the shortfall.
        user.setCash(3);
        // The video's started intent is cleared, so the check below sees only what this submit
        // starts.
        shadowOf(getMoney).clearNextStartedActivities();
        getMoney.findViewById(R.id.btn_submit).performClick();
        assertTrue(AppDriver.runUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(shadowOf(getMoney).peekNextStartedActivity());
        // The screen stays open after the refusal, unlike a successful withdrawal, which finishes
        // it.
        assertFalse(getMoney.isFinishing());
        assertEquals(3, user.cash(), 1e-9);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Home from the launcher, the Me tab, a tap on an entry that needs a login: the login screen, the SMS login,
     * the new-user dialog's "go to my page", back on the home screen (kept with its controller).
     */
    private static ActivityController<MainActivity> logInFromMeEntry(String phone, int entry) {
        // Starts the app's launcher screen, which starts the home screen by itself after a while,
        // so the wait allows 30 seconds.
        Activity logo = AppDriver.launch();
        assertTrue(AppDriver.runUntil(() -> shadowOf(logo).peekNextStartedActivity() != null, 30000));
        // The home screen is built from the intent the launcher started. setup takes it through
        // create, start and resume so its views exist.
        ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
        MainActivity home = ctl.get();
        home.findViewById(R.id.relayout_me).performClick();
        // The Me tab's fragment is added asynchronously, so mePage can return null until then.
        assertTrue(AppDriver.runUntil(() -> mePage(home) != null, 5000));
        // The tapped entry needs a login, and the user is logged out, so the tap starts the login
        // screen.
        mePage(home).findViewById(entry).performClick();
        LoginActivity login = AppDriver.next(home, 5000);
        AppDriver.logIn(login, phone);
        // A first login on the backend shows the new-user reward dialog, whose button leads back
        // to the Me tab.
        assertTrue(AppDriver.runUntil(() -> ShadowDialog.getLatestDialog() instanceof LoginPage_NewPeopleRewardDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_goMePage).performClick();
        assertTrue(login.isFinishing());
        // The login screen may or may not start an intent when it finishes. An empty intent is
        // delivered when it does not.
        Intent back = shadowOf(login).getNextStartedActivity();
        // Delivers the intent to the existing home screen between pause and resume, the way a
        // returning home screen receives it.
        ctl.pause().newIntent(back != null ? back : new Intent()).resume();
        // The logged-in layout on the Me tab shows that the login took effect.
        assertTrue(AppDriver.runUntil(() -> mePage(home).findViewById(R.id.layout_Login).isShown(), 10000));
        // The queue is cleared, so later checks for started screens see nothing from the login
        // flow.
        shadowOf(home).clearNextStartedActivities();
        return ctl;
    }

    /** A tap on a Me tab entry and the screen it opens. */
    private static <T extends Activity> T open(MainActivity home, int entry) {
        // The home screen's queue of started intents is emptied first, so the one left afterward
        // comes from this tap.
        shadowOf(home).clearNextStartedActivities();
        mePage(home).findViewById(entry).performClick();
        return AppDriver.next(home, 5000);
    }

    /** The Me tab's own views (other tabs' list rows reuse some of its ids). */
    private static View mePage(MainActivity home) {
        // Searches the added fragments rather than the whole window, because other tabs' rows
        // reuse ids found on the Me tab.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainPage_MyPageFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The wallet's shown record tab, every row as the list draws it: its name and amount (the time left out). */
    private static List<List<String>> records(MeWalletActivity wallet) {
        // Rows come from the adapter with no recycled view, so every record is counted, including
        // rows scrolled out of view. Each fresh row is measured before its texts are read.
        List<List<String>> rows = new ArrayList<>();
        for (Fragment fragment : wallet.getSupportFragmentManager().getFragments()) {
            // Only the visible fragment is read, which is the record tab currently selected.
            if (fragment.isVisible() && fragment.getView() != null) {
                AbsListView list = fragment.getView().findViewById(R.id.lv_main);
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    View row = list.getAdapter().getView(i, null, list);
                    row.measure(0, 0);
                    List<String> texts = rowTexts(row);
                    if (!texts.isEmpty()) {
                        // The first shown text is the name and the last is the amount. Rows with
                        // no shown text are dropped.
                        rows.add(List.of(texts.get(0), texts.get(texts.size() - 1)));
                    }
                }
            }
        }
        return rows;
    }

    private static List<String> rowTexts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty TextViews add nothing, so the first and last entries are always real texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(rowTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static View cell(AbsListView grid, int position) {
        // getChildAt counts only laid-out children, so the adapter position is shifted by the
        // first visible one. For example, position 3 with first visible 0 is child 3.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.layout_main);
    }

    /**
     * Returns −1 when no current child shows the text, which lets callers poll with a comparison
     * against 0.
     */
    private static int rowShowing(AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.shownTexts(list.getChildAt(i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean shows(Activity activity, String text) {
        return AppDriver.shownTexts(activity.getWindow().getDecorView()).contains(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String startedClass(Activity from) {
        // Takes the intent off the queue, so a second call returns the next one, or null when none
        // is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A form post to the backend stand-in, as the app's screens send it. */
    private static JSONObject post(String path, String... pairs) throws Exception {
        // Builds key=value pairs joined by &. Only values are URL-encoded, so
        // ("token","t","device","2") becomes token=t&device=2. An odd count of arguments fails
        // when the last key has no value.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST once the body is written.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so only a successful reply is parsed as a JSON
        // object.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
