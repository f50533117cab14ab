/*
 * Robolectric tests that start the com.lorrovia.connotationtalk activities, and some of the app's
 * own, directly by intent. They cover SMS, WeChat and password login, account settings, picture
 * and text posts, the records page, the invite page, the new-year web page and the test page's
 * file chooser. logIn and logInHome log a phone in through LoginActivity and wait until the static
 * AppApplication.consumer holds that phone's backend token, and most tests start from there. post,
 * get, read and status talk to the backend over HTTP, both to set up data and to check what the
 * app sent. picture writes PNG files, and Gallery hands them to the app as content URIs whose
 * _data column holds the file path.
 */
package com.alvavia.cointrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.bean.IntensionType;
import com.alvavia.cointrade.db.ConsumerDao;
import com.alvavia.cointrade.util.BasicUtil;
import com.lorrovia.connotationtalk.activity.NewYearActionWebViewActivity;
import com.lorrovia.connotationtalk.activity.TestActivity;
import com.lorrovia.connotationtalk.activity.login.AccountPwsLoginActivity;
import com.lorrovia.connotationtalk.activity.login.SMSLoginActivity;
import com.lorrovia.connotationtalk.activity.login.WeixinLoginActivity;
import com.lorrovia.connotationtalk.activity.me.AccountSetActivity;
import com.lorrovia.connotationtalk.activity.me.BindingPhoneActivity;
import com.lorrovia.connotationtalk.activity.me.MePage_RequestFriendActivity;
import com.lorrovia.connotationtalk.activity.me.MeRecordActivity;
import com.lorrovia.connotationtalk.activity.me.SetPasswordActivity;
import com.lorrovia.connotationtalk.activity.publish.PublishIntensionActionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The other versions' screens, each started as Android starts a registered activity. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionJobsTest {

    /**
     * Logging in before requesting a code is refused, and a wrong code keeps the screen open. The
     * right code stores the user in AppApplication.consumer and in ConsumerDao, then opens
     * MainActivity.
     */
    @Test
    public void smsLogin() {
        String phone = "13200000001";
        MainActivity home = AppDriver.home();
        // Only the phone number is typed at first.
        SMSLoginActivity login = AppDriver.start(new Intent(home, SMSLoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        // Without a requested code, the login is refused with a toast.
        assertEquals("请先获取验证码!", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.btn_getVerifyCode).performClick();
        // The request happens in the background, so the test polls until the backend has recorded
        // a code for this phone.
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().lastSmsCode(phone) != null, 20000));
        // The code button switches to a countdown label ending in "秒后重获".
        assertTrue(AppDriver.runUntil(() -> ((TextView) login.findViewById(R.id.btn_getVerifyCode)).getText().toString().endsWith("秒后重获"), 5000));
        // The real code is read from the backend, to build a wrong one next.
        String code = AppDriver.backend().lastSmsCode(phone);
        ((EditText) login.findViewById(R.id.et_validateCode)).setText(code.equals("000000") ? "000001" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong code is whichever of "000000" and "000001" differs from the real code. For
        // example, a real "000000" gives "000001", and any other code gives "000000". The server's
        // error appears as a toast.
        assertTrue(AppDriver.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        // The screen stays open after the wrong code.
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.et_validateCode)).setText(code);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppDriver.runUntil(login::isFinishing, 20000));
        // The logged-in user's token is the one the backend holds for this phone.
        assertEquals(AppDriver.backend().user(phone).token(), AppApplication.consumer.getToken());
        assertEquals(phone, AppApplication.consumer.getPhone());
        // ConsumerDao keeps the last logged-in user, and its id matches the backend's.
        Consumer stored = new ConsumerDao(login).getLastLoginConsumerMessage();
        assertEquals(AppDriver.backend().user(phone).id(), stored.getId());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wechatLoginHub() {
        // Clears ShareSDK's cached platforms first, so that the WeChat login below creates a new
        // account.
        freshWechatAccount();
        MainActivity home = AppDriver.home();
        WeixinLoginActivity hub = AppDriver.start(new Intent(home, WeixinLoginActivity.class));
        hub.findViewById(R.id.btn_goSmsLogin).performClick();
        // Each button of the hub opens its login screen or the agreement page.
        assertEquals(SMSLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.btn_goPwdLogin).performClick();
        assertEquals(AccountPwsLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.btn_agreement).performClick();
        Intent agreement = shadowOf(hub).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement page's URL is on the backend's base URL.
        assertTrue(agreement.getStringExtra("url").startsWith(AppDriver.backend().baseUrl()));

        // The WeChat button runs the ShareSDK authorisation, and the hub finishes once the backend
        // login is done.
        hub.findViewById(R.id.btn_wxlogin).performClick();
        assertTrue(AppDriver.runUntil(hub::isFinishing, 20000));
        // The openid is the user id ShareSDK's WeChat platform recorded.
        String openid = ShareSDK.getPlatform(Wechat.NAME).getDb().getUserId();
        assertEquals(openid, AppApplication.consumer.getOpenid());
        // This assertion requires login type 1 for a WeChat login.
        assertEquals(1, AppApplication.consumer.getLoginType());
        // The backend finds the same account by token, so user() is looked up by token as well as
        // by phone.
        assertEquals(AppApplication.consumer.getId(), AppDriver.backend().user(AppApplication.consumer.getToken()).id());
        // The nickname starts with Wechat.NAME.
        assertTrue(AppApplication.consumer.getNickName().startsWith(Wechat.NAME));
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    /** Account settings of a WeChat user: bind a phone first, then unbind WeChat. */
    @Test
    public void accountSetBindPhoneUnbindWechat() {
        // The phone is bound to the WeChat account during the test.
        String phone = "13200000002";
        freshWechatAccount();
        MainActivity home = AppDriver.home();
        WeixinLoginActivity hub = AppDriver.start(new Intent(home, WeixinLoginActivity.class));
        hub.findViewById(R.id.btn_wxlogin).performClick();
        assertTrue(AppDriver.runUntil(hub::isFinishing, 20000));
        // The token is kept so that the same backend account can be checked after binding and
        // unbinding.
        String token = AppApplication.consumer.getToken();

        // Built through an ActivityController, unlike the screens started by AppDriver, so that
        // the test can pause and resume it below.
        ActivityController<AccountSetActivity> controller =
                Robolectric.buildActivity(AccountSetActivity.class, new Intent(home, AccountSetActivity.class)).setup();
        AccountSetActivity set = controller.get();
        assertEquals("已绑定", text(set, R.id.tv_weixinHint));
        assertTrue(AppDriver.runUntil(() -> text(set, R.id.tv_weixin).startsWith("微信账号(" + Wechat.NAME), 5000));
        set.findViewById(R.id.layout_weixin).performClick();
        // With no phone bound, unbinding WeChat is refused with a toast.
        assertEquals("为了保护用户账号安全，解绑前必须先绑定手机！", ShadowToast.getTextOfLatestToast());
        set.findViewById(R.id.layout_pwd).performClick();
        // Setting a password is refused for the same reason.
        assertEquals("设置密码前需要先绑定手机！", ShadowToast.getTextOfLatestToast());

        set.findViewById(R.id.layout_phone).performClick();
        BindingPhoneActivity bind = AppDriver.next(set, 5000);
        ((EditText) bind.findViewById(R.id.et_phone)).setText("1320000");
        // "1320000" has only seven digits, so the code request is refused as a malformed number.
        bind.findViewById(R.id.btn_getVerifyCode).performClick();
        assertEquals("手机号码格式有误!", ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        bind.findViewById(R.id.btn_getVerifyCode).performClick();
        // With the full number, the backend records an SMS code for it.
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().lastSmsCode(phone) != null, 20000));
        ((EditText) bind.findViewById(R.id.et_validateCode)).setText(AppDriver.backend().lastSmsCode(phone));
        // The success toast confirms the code request finished before binding.
        assertTrue(AppDriver.runUntil(() -> "获取短信验证码成功,请留意短信提醒.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        bind.findViewById(R.id.btn_bindPhone).performClick();
        assertTrue(AppDriver.runUntil(bind::isFinishing, 20000));
        // The phone is now on the account that the WeChat token belongs to.
        assertEquals(phone, AppDriver.backend().user(token).phone());

        // Pausing and resuming the page makes it show the bound phone, which this test relies on.
        controller.pause().resume();
        assertEquals(phone, text(set, R.id.tv_phone));
        assertEquals("已绑定手机", text(set, R.id.tv_phoneHint));
        // Once a phone is bound, its row is disabled.
        assertFalse(set.findViewById(R.id.layout_phone).isEnabled());
        set.findViewById(R.id.layout_weixin).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // btn_right confirms the unbind in the dialog.
        confirm.findViewById(R.id.btn_right).performClick();
        assertTrue(AppDriver.runUntil(() -> "未绑定".equals(text(set, R.id.tv_weixinHint)), 20000));
        // After unbinding, the WeChat row is disabled.
        assertFalse(set.findViewById(R.id.layout_weixin).isEnabled());
        // The account keeps its phone after WeChat is removed.
        assertEquals(phone, AppDriver.backend().user(token).phone());
        // The stored last-login user no longer has an openid.
        assertNull(new ConsumerDao(set).getLastLoginConsumerMessage().getOpenid());
        // ShareSDK's WeChat authorisation is cleared as well.
        assertFalse(ShareSDK.getPlatform(Wechat.NAME).isAuthValid());
    }

    /** Set a password with an SMS code, then log in with phone and password. */
    @Test
    public void setPasswordThenPasswordLogin() {
        // The account logs in by SMS, sets a password, and then logs in again with phone and
        // password.
        String phone = "13200000003";
        MainActivity home = logInHome(phone);
        // The id is saved to show that the password login reaches the same account.
        int id = AppApplication.consumer.getId();
        SetPasswordActivity set = AppDriver.start(new Intent(home, SetPasswordActivity.class));
        assertEquals("当前手机号 " + phone, text(set, R.id.tv_phone));
        set.findViewById(R.id.btn_getVerifyCode).performClick();
        // The code request must succeed before the code can be typed.
        assertTrue(AppDriver.runUntil(() -> "获取短信验证码成功,请留意短信提醒.".equals(ShadowToast.getTextOfLatestToast()), 20000));
        ((EditText) set.findViewById(R.id.et_validateCode)).setText(AppDriver.backend().lastSmsCode(phone));
        ((EditText) set.findViewById(R.id.et_pwd)).setText("12345");
        set.findViewById(R.id.btn_set).performClick();
        // Five characters are refused, since the minimum length is 6.
        assertEquals("密码长度不能小于6!", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.et_pwd)).setText("secret66");
        // "secret66" has eight characters and is accepted.
        set.findViewById(R.id.btn_set).performClick();
        assertTrue(AppDriver.runUntil(set::isFinishing, 20000));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        AccountPwsLoginActivity login = AppDriver.start(new Intent(home, AccountPwsLoginActivity.class));
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        login.findViewById(R.id.btn_login).performClick();
        // A phone without a password is refused before any request is sent.
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret67");
        login.findViewById(R.id.btn_login).performClick();
        // "secret67" differs from the real password in one character, and the server answers with
        // the wrong-account-or-password toast.
        assertTrue(AppDriver.runUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret66");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(AppDriver.runUntil(login::isFinishing, 20000));
        // The password login reaches the same account as the SMS login.
        assertEquals(id, AppApplication.consumer.getId());
        assertEquals(AppDriver.backend().user(phone).token(), AppApplication.consumer.getToken());
    }

    /** Publish a picture post: two pictures from the gallery, each uploaded with its progress, then the post. */
    @Test
    public void publishPostWithPictures() throws Exception {
        // Two gallery pictures are uploaded with progress shown, and the post is then checked on
        // the server.
        String phone = "13200000004";
        MainActivity home = logInHome(phone);
        String token = AppApplication.consumer.getToken();
        // Registers Gallery under its authority, so that the content URIs returned by Gallery.uri
        // resolve in the app.
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        PublishIntensionActionActivity publish = AppDriver.start(new Intent(home, PublishIntensionActionActivity.class)
                .putExtra("intensionType", new IntensionType("趣图", 3, 2)));
        // The title comes from the IntensionType passed in the intent.
        assertEquals("趣图", text(publish, R.id.tv_topTitle));
        publish.findViewById(R.id.btn_submit).performClick();
        // For this type, submitting without a picture is refused.
        assertEquals("未添加图片", ShadowToast.getTextOfLatestToast());

        // Filling slot 1 reveals slot 2 and disables slot 1.
        pickFromGallery(publish, R.id.layout_pic01, picture("a", 0xCC3333));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.layout_pic02).getVisibility());
        assertFalse(publish.findViewById(R.id.layout_pic01).isEnabled());
        // Filling slot 2 reveals slot 3.
        pickFromGallery(publish, R.id.layout_pic02, picture("b", 0x3333CC));
        assertEquals(View.VISIBLE, publish.findViewById(R.id.layout_pic03).getVisibility());
        ((EditText) publish.findViewById(R.id.et_content)).setText("两张图片");
        // The counter shows four typed characters against a limit of 100.
        assertEquals("4/100", text(publish, R.id.tv_contentNum));

        publish.findViewById(R.id.btn_submit).performClick();
        // The latest dialog right after submitting is the upload progress, and it is kept to read
        // after the screen finishes.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.runUntil(publish::isFinishing, 20000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The progress dialog ends at 100%, after the second of two uploads.
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals("正在上传 2/2...", ((TextView) progress.findViewById(R.id.iv_actionWaitTitle)).getText().toString());

        // The server's publish list is read back with the same token.
        JSONObject post = post("Dapi/User/myPublish", "token", token).getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals("两张图片", post.getString("title"));
        // The category id sent with the post is 3.
        assertEquals(3, post.getInt("cid"));
        JSONArray images = post.getJSONArray("img_content");
        assertEquals(2, images.length());
        // The two pictures were uploaded as two separate files.
        assertNotEquals(images.getString(0), images.getString(1));
        for (int i = 0; i < 2; i++) {
            // Each image URL lies under the backend's upload path.
            assertTrue(images.getString(i).startsWith(AppDriver.backend().baseUrl() + "upload/"));
        }
    }

    /** A text post: too short is refused, otherwise it goes to the server as content. */
    @Test
    public void publishTextPost() throws Exception {
        // A text post is refused when empty or too short, and accepted once it is long enough.
        String phone = "13200000005";
        MainActivity home = logInHome(phone);
        PublishIntensionActionActivity publish = AppDriver.start(new Intent(home, PublishIntensionActionActivity.class)
                .putExtra("intensionType", new IntensionType("段子", 2, 1)));
        // Text posts hide the extra picture actions.
        assertEquals(View.GONE, publish.findViewById(R.id.layout_moreAction).getVisibility());
        publish.findViewById(R.id.btn_submit).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_content)).setText("太短了");
        publish.findViewById(R.id.btn_submit).performClick();
        // Three characters are too few for a post.
        assertEquals("内容字数太少", ShadowToast.getTextOfLatestToast());
        // Text posts allow 1000 characters, against 100 for the picture post above.
        assertEquals("3/1000", text(publish, R.id.tv_contentNum));
        ((EditText) publish.findViewById(R.id.et_content)).setText("今天早上起床以后发现闹钟没响");
        publish.findViewById(R.id.btn_submit).performClick();
        // A long enough text is accepted, and the screen finishes after the server accepts it.
        assertTrue(AppDriver.runUntil(publish::isFinishing, 20000));
        JSONObject post = post("Dapi/User/myPublish", "token", AppApplication.consumer.getToken())
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        // The text post's words arrive in the content field, while the picture post's went into
        // title.
        assertEquals("今天早上起床以后发现闹钟没响", post.getString("content"));
        assertEquals(1, post.getInt("type"));
    }

    /** The older records page: its four tabs list what the user published, collected, commented and shared. */
    @Test
    public void recordsPage() throws Exception {
        // Posts, collects, a comment and a share are made over HTTP, and each tab of the records
        // page is then checked. A second user who has shared nothing sees the empty hint on the
        // share tab.
        String phone = "13200000006";
        MainActivity home = logInHome(phone);
        String token = AppApplication.consumer.getToken();
        // The two posts are made by direct API calls, so the records page only has to display
        // them.
        post("Dapi/User/publish", "token", token, "cid", "2", "type", "1", "content", "第一条自己写的段子内容");
        post("Dapi/User/publish", "token", token, "cid", "2", "type", "1", "content", "第二条自己写的段子内容");
        post("Dapi/User/dealCollect", "token", token, "joke_id", "101");
        post("Dapi/User/dealCollect", "token", token, "joke_id", "104");
        post("Dapi/User/comment", "token", token, "joke_id", "102", "content", "说得对");
        post("Dapi/User/shareStatisticsAction", "token", token, "joke_id", "105",
                "share_type", "1", "sign", BasicUtil.getAvertBrushMD5Str(token, "shareStatisticsAction"));

        MeRecordActivity records = AppDriver.start(new Intent(home, MeRecordActivity.class));
        // The published tab is shown first and lists both posts.
        assertTrue(AppDriver.runUntil(() -> shown(records, "第二条自己写的段子内容", "第一条自己写的段子内容"), 20000));
        records.findViewById(R.id.relayout_collect).performClick();
        assertTrue(AppDriver.runUntil(() -> shown(records, "早起", "一只猫"), 20000));
        // Switching to the collect tab replaces the published rows.
        assertFalse(AppDriver.shownTexts(records.getWindow().getDecorView()).contains("第一条自己写的段子内容"));
        records.findViewById(R.id.relayout_comment).performClick();
        assertTrue(AppDriver.runUntil(() -> shown(records, "说得对"), 20000));
        records.findViewById(R.id.relayout_share).performClick();
        assertTrue(AppDriver.runUntil(() -> shown(records, "三张风景"), 20000));

        // Logging in as another user changes AppApplication.consumer before the next page starts.
        logInHome("13200000007");
        // showIndex 3 opens the page on the share tab, as the expected hint shows.
        MeRecordActivity empty = AppDriver.start(new Intent(home, MeRecordActivity.class).putExtra("showIndex", 3));
        // The failure message lists the texts on screen, to show what appeared in place of the
        // hint.
        assertTrue(AppDriver.shownTexts(empty.getWindow().getDecorView()).toString(),
                AppDriver.runUntil(() -> shown(empty, "还没有分享过..."), 20000));
    }

    /** The older invite page: totals, reward levels, friends, and sharing the invitation. */
    @Test
    public void invitePage() throws Exception {
        // Two friends accept the inviter's link and log in. The inviter then sees two friends,
        // four reward cells and the reminder and rule dialogs.
        String phone = "13200000008";
        MainActivity home = logInHome(phone);
        String code = AppDriver.backend().user(phone).inviteCode();
        for (String friend : new String[]{"13200000009", "13200000010"}) {
            get("h5/share/accept.html?invite_code=" + code + "&phone=" + friend);
            logInHome(friend);
        }
        // Logging the inviter back in restores the inviter's token before the page loads.
        logInHome(phone);
        MePage_RequestFriendActivity invite = AppDriver.start(new Intent(home, MePage_RequestFriendActivity.class));
        assertTrue(AppDriver.runUntil(() -> "2".equals(text(invite, R.id.tv_requestNum)), 20000));
        assertEquals("我的邀请码: " + code, text(invite, R.id.tv_requestCode));
        GridView grid = invite.findViewById(R.id.gv_item);
        // The reward grid has four cells.
        assertEquals(4, grid.getAdapter().getCount());
        ListView friends = invite.findViewById(R.id.lv_friend);
        assertTrue(AppDriver.runUntil(() -> friends.getAdapter().getCount() == 2, 20000));
        // Each friend is shown as "用户" plus the last four digits of the phone, so 13200000009
        // appears as 用户0009.
        assertTrue(shown(invite, "用户0009", "用户0010"));

        // getView builds a new cell view for position 1 outside the grid, and clicking it runs
        // that cell's handler.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The reward dialog for that cell shows the text "8".
        assertTrue(AppDriver.shownTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("8"));
        invite.findViewById(R.id.btn_requestRule).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A friend row's click opens the reminder dialog, and a platform choice closes it.
        friends.getAdapter().getView(0, null, friends).performClick();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind.isShowing());
        remind.findViewById(R.id.layout_weixin).performClick();
        assertFalse(remind.isShowing());
    }

    /** The new-year page: loads its h5 page, its bridge shows the share bar and opens the invite page. */
    @Test
    public void newYearPage() throws Exception {
        // The page loads its h5 URL, and its JavaScript bridge, called directly, shows and hides
        // the share bar. The bridge also opens the login screen or the invite page depending on
        // login state, and finishes the page.
        MainActivity home = AppDriver.home();
        String base = AppDriver.backend().baseUrl();
        // The three URLs all point at the backend, so the page and the links it opens can be
        // served.
        Intent intent = new Intent(home, NewYearActionWebViewActivity.class)
                .putExtra("h5_url", base + "h5/activity/newyear.html")
                .putExtra("requestFriendUrl", base + "h5/share/guide.html?invite_code=1")
                .putExtra("face_invite_url", base + "h5/share/remind.html");
        ActivityController<NewYearActionWebViewActivity> controller =
                Robolectric.buildActivity(NewYearActionWebViewActivity.class, intent).setup();
        NewYearActionWebViewActivity page = controller.get();
        WebView web = page.findViewById(R.id.webView);
        // The WebView loaded the h5_url extra.
        assertEquals(base + "h5/activity/newyear.html", shadowOf(web).getLastLoadedUrl());
        // The backend serves the page with status 200.
        assertEquals(200, status(base + "h5/activity/newyear.html"));
        // The bridge object is fetched under the name the page registered it with.
        NewYearActionWebViewActivity.JsInterface bridge =
                (NewYearActionWebViewActivity.JsInterface) shadowOf(web).getJavascriptInterface("ConnotationTalk");
        bridge.controlShareViewShow(true);
        // The condition is never true, so this just lets 200 ms pass for any posted UI change to
        // run before the visibility check.
        AppDriver.runUntil(() -> false, 200);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_share).getVisibility());
        bridge.controlShareViewShow(false);
        AppDriver.runUntil(() -> false, 200);
        assertEquals(View.GONE, page.findViewById(R.id.layout_share).getVisibility());

        page.findViewById(R.id.layout_qrRequest).performClick();
        Intent face = shadowOf(page).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), face.getComponent().getClassName());
        // The face-to-face QR row opens the face_invite_url in the app's web page.
        assertEquals(base + "h5/share/remind.html", face.getStringExtra("url"));

        bridge.goNativeRequestFriendPage();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(WeixinLoginActivity.class.getName(), login.getComponent().getClassName());
        // When logged out, the bridge opens the WeChat login hub with an int requestCode of 20.
        // The default of -200 would expose a missing extra.
        assertEquals(20, login.getIntExtra("requestCode", -200));

        logIn(home, "13200000011");
        bridge.goNativeRequestFriendPage();
        // Once logged in, the same bridge call opens the invite page.
        assertEquals(MePage_RequestFriendActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        bridge.goBackFinishActivity();
        assertTrue(page.isFinishing());
    }

    /** The test page: its upload form comes from this machine's server, and its file chooser hands back a file. */
    @Test
    public void testPage() throws Exception {
        // The page loads the backend's upload form, and its file chooser client returns a gallery
        // file as a file URI.
        MainActivity home = AppDriver.home();
        Robolectric.setupContentProvider(Gallery.class, Gallery.AUTHORITY);
        TestActivity page = AppDriver.start(new Intent(home, TestActivity.class));
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page loads the upload form from the backend's base URL.
        assertEquals(AppDriver.backend().baseUrl() + "uploadimg1.html", url);
        // The served form contains a file input.
        assertTrue(get("uploadimg1.html").contains("type=\"file\""));

        // Holds whatever the WebView callback receives, so that it can be checked after the result
        // arrives.
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        // The page's client accepts the chooser request and starts a chooser for a result.
        assertTrue(page.fileChooserClient.onShowFileChooser(web, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File file = picture("t", 0x33CC33);
        // The chosen picture is returned as a Gallery content URI.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Gallery.uri(file)));
        // The callback receives a file URI for the same file, so the page turned the content URI
        // into a path through Gallery's _data column.
        assertEquals(Uri.fromFile(file), chosen.get()[0]);
    }

    // ------------------------------------------------------------------ helpers

    private static MainActivity logInHome(String phone) {
        // Returns the home activity after logging the phone in.
        MainActivity home = AppDriver.home();
        logIn(home, phone);
        return home;
    }

    /**
     * Opens LoginActivity from the given activity and logs the phone in through AppDriver.
     */
    private static void logIn(Activity from, String phone) {
        LoginActivity login = AppDriver.start(new Intent(from, LoginActivity.class));
        AppDriver.logIn(login, phone);
        // A user may already be logged in: wait for this phone's own token.
        assertTrue(AppDriver.runUntil(() -> AppDriver.backend().user(phone) != null
                && AppApplication.consumer.getToken().equals(AppDriver.backend().user(phone).token()), 20000));
    }

    /**
     * Reads the current text of a TextView by id, as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True only if every given text is on screen, so a call with no texts returns true.
     */
    private static boolean shown(Activity activity, String... texts) {
        List<String> shown = AppDriver.shownTexts(activity.getWindow().getDecorView());
        for (String text : texts) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }

    /** The WeChat stand-in keeps its platforms for the whole JVM: a test that signs in with WeChat starts a new account. */
    private static void freshWechatAccount() {
        try {
            // Reads ShareSDK's private static platforms map by reflection. Clearing it drops the
            // cached platform objects, so the next login starts from new ones.
            Field field = ShareSDK.class.getDeclaredField("platforms");
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field or a refused access fails the test at once.
            throw new IllegalStateException(e);
        }
    }

    /** Taps a picture slot, picks "album" in the dialog, and answers the gallery with the file. */
    private static void pickFromGallery(Activity activity, int slot, File file) {
        // Tapping a picture slot opens the source dialog.
        activity.findViewById(slot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The album button leads to the pick intent checked below.
        dialog.findViewById(R.id.btn_selectAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The album choice starts an ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult delivers the Gallery URI to the activity's onActivityResult as the pick's
        // result.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Gallery.uri(file)));
    }

    /**
     * Writes a 64 by 48 PNG of one solid colour, so that calls with different colours produce
     * different files.
     */
    private static File picture(String name, int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        // The file sits in the app's cache dir, and a repeated name overwrites the earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "i13_" + name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Posts params as alternating name and value pairs in a form body. For example, "token" and t
     * give "token=t", and each value is URL-encoded. The answer's code must be 200. An odd number
     * of params throws an ArrayIndexOutOfBoundsException at params[i + 1].
     */
    private static JSONObject post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // Pairs after the first are joined with "&".
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppDriver.backend().baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject answer = new JSONObject(read(c));
        // A non-200 code fails the test, with the whole answer as its message.
        assertEquals(answer.toString(), 200, answer.getInt("code"));
        return answer;
    }

    /**
     * A GET of a path under the backend's base URL that returns the body.
     */
    private static String get(String path) throws Exception {
        return read((HttpURLConnection) new URL(AppDriver.backend().baseUrl() + path).openConnection());
    }

    /**
     * Returns only the HTTP status of a GET, without reading the body.
     */
    private static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /**
     * Reads the whole response body as UTF-8. getInputStream throws an IOException for error
     * statuses.
     */
    private static String read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The phone's picture gallery: a content URI per file, its "_data" column the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * The authority Gallery is registered under, which is also the host part of every URI it
         * hands out.
         */
        static final String AUTHORITY = "i13.gallery";
        /**
         * A static map from id to file path, so ids and paths are shared by every provider
         * instance and survive between tests.
         */
        private static final Map<String, String> paths = new HashMap<>();

        /**
         * Each call takes the next id after the map's size, so the first URI ends in /images/1 and
         * the next in /images/2. Entries are never removed, so ids stay unique, and the same file
         * given twice gets two ids.
         */
        static Uri uri(File file) {
            String id = String.valueOf(paths.size() + 1);
            paths.put(id, file.getAbsolutePath());
            return Uri.parse("content://" + AUTHORITY + "/images/" + id);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{paths.get(uri.getLastPathSegment())});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
