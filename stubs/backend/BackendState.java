// Stand-in for the app's own server: its state (users, coins, cash, tasks, content, comments, invites) and
// the answers of every /Dapi endpoint the app calls, computed from that state and the request.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendState {

    final String base;
    final JSONObject seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final BackendGameCentre games;
    private long dayOffset;

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> smsByPhone = new HashMap<>();
    private final Map<String, Integer> pendingInvites = new HashMap<>();
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final Map<Integer, Tag> tags = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> authors = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private int nextUserId = 10001, nextItemId = 1001, nextTagId = 1001, nextCommentId = 1, nextRecordId = 1;
    private int tuiaReports;

    interface Handler {
        JSONObject handle(BackendServer.Request request, User user) throws Exception;
    }

    /** What goes back over HTTP. */
    static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    BackendState(String base) {
        this.base = base;
        try (InputStream in = BackendState.class.getResourceAsStream("/backend/seed.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            seed = new JSONObject(out.toString("UTF-8").replace("{base}", base));
            loadSeed();
        } catch (Exception e) {
            throw new IllegalStateException("backend/seed.json", e);
        }
        games = new BackendGameCentre(this);
        registerRoutes();
    }

    // ================================================================ model

    /** A user of the app. Tests read and set coins and cash through it. */
    public class User {
        final int id;
        String phone = "", token, username, avatar, password = "", openid = "", wechatName = "", wechatAvatar = "";
        String inviteCode, birthday = "";
        int sex, age, level = 1, isSimulator, coins;
        double cash, totalIncome;
        long createTime;
        Integer inviterId;
        boolean effective;
        int friendGold;
        int signCount, lastSignReward;
        long lastSignDay = Long.MIN_VALUE, doubledDay = Long.MIN_VALUE;
        int lookTime;
        final Map<Integer, TaskProgress> tasks = new HashMap<>();
        final Map<String, Integer> daily = new HashMap<>();
        final List<CoinRecord> coinRecords = new ArrayList<>();
        final List<CashRecord> cashRecords = new ArrayList<>();
        final List<JSONObject> withdrawals = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();
        final Set<Integer> collects = new HashSet<>();
        final List<Integer> shares = new ArrayList<>();
        final Map<Integer, String> likes = new HashMap<>();
        final Set<Integer> commentVotes = new HashSet<>();
        final Set<String> tagClicks = new HashSet<>();
        final Set<Integer> usedOnceAmounts = new HashSet<>();

        User(int id) {
            this.id = id;
        }

        public int id() {
            return id;
        }

        public String phone() {
            synchronized (BackendState.this) {
                return phone;
            }
        }

        public String token() {
            synchronized (BackendState.this) {
                return token;
            }
        }

        public String inviteCode() {
            synchronized (BackendState.this) {
                return inviteCode;
            }
        }

        public int coins() {
            synchronized (BackendState.this) {
                return coins;
            }
        }

        public double cash() {
            synchronized (BackendState.this) {
                return cash;
            }
        }

        public void setCoins(int coins) {
            synchronized (BackendState.this) {
                this.coins = coins;
            }
        }

        public void setCash(double cash) {
            synchronized (BackendState.this) {
                this.cash = round2(cash);
            }
        }
    }

    static class TaskProgress {
        int count, status;
        long day;
    }

    static class CoinRecord {
        long time;
        String name, source;
        int type, value;
    }

    static class CashRecord {
        long time;
        String name;
        int type;
        double value;
    }

    static class Item {
        int id, cid, type, goodNum, badNum, commentNum, seconds, isCut, authorId, shareNum;
        boolean video;
        String title, content, image = "";
        long createTime;
        final List<String> images = new ArrayList<>();
        final List<Integer> tagIds = new ArrayList<>();
    }

    static class Tag {
        int id, clicks;
        boolean hot;
        String name;
    }

    static class Comment {
        int id, jokeId, parentId, goodNum, badNum, authorId;
        String content;
        long createTime;
    }

    static class Sms {
        String code, type;
        long time;
    }

    private void loadSeed() throws Exception {
        JSONArray list = seed.getJSONArray("authors");
        for (int i = 0; i < list.length(); i++) {
            authors.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        list = seed.getJSONArray("tags");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Tag tag = new Tag();
            tag.id = o.getInt("id");
            tag.name = o.getString("name");
            tag.hot = o.optInt("hot") == 1;
            tags.put(tag.id, tag);
        }
        list = seed.getJSONArray("items");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Item item = new Item();
            item.id = o.getInt("id");
            item.cid = o.getInt("cid");
            item.type = o.getInt("type");
            item.title = o.getString("title");
            item.content = o.getString("content");
            item.goodNum = o.optInt("good_num");
            item.badNum = o.optInt("bad_num");
            item.isCut = o.optInt("is_cut");
            item.image = o.optString("image", "");
            item.authorId = o.optInt("author");
            item.createTime = o.optLong("create_time");
            JSONArray images = o.optJSONArray("img_content");
            for (int p = 0; images != null && p < images.length(); p++) {
                item.images.add(images.getString(p));
            }
            items.put(item.id, item);
        }
        list = seed.getJSONArray("videos");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Item item = new Item();
            item.video = true;
            item.id = o.getInt("id");
            item.cid = o.getInt("cid");
            item.type = 4;
            item.title = o.getString("title");
            item.content = o.getString("content");
            item.seconds = o.getInt("seconds");
            item.image = o.getString("image");
            item.goodNum = o.optInt("good_num");
            item.badNum = o.optInt("bad_num");
            item.authorId = 9002;
            item.createTime = o.optLong("create_time");
            JSONArray tagIds = o.getJSONArray("tags");
            for (int t = 0; t < tagIds.length(); t++) {
                item.tagIds.add(tagIds.getInt(t));
            }
            items.put(item.id, item);
        }
        list = seed.getJSONArray("comments");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Comment comment = new Comment();
            comment.id = nextCommentId++;
            comment.jokeId = o.getInt("joke_id");
            comment.authorId = o.getInt("author");
            comment.content = o.getString("content");
            comment.goodNum = o.optInt("good_num");
            comment.createTime = 1700000000L;
            comments.put(comment.id, comment);
            items.get(comment.jokeId).commentNum++;
        }
    }

    // ================================================================ time, helpers

    long nowMillis() {
        return System.currentTimeMillis() + dayOffset * 86400000L;
    }

    long nowSeconds() {
        return nowMillis() / 1000;
    }

    long today() {
        return java.time.Instant.ofEpochMilli(nowMillis()).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
    }

    synchronized void advanceDays(int days) {
        dayOffset += days;
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's sign (BasicUtil.getAvertBrushMD5Str): md5(md5(value)[0..8] + name)[0..8]. */
    static String sign(String value, String name) {
        return md5(md5(value).substring(0, 8) + name).substring(0, 8);
    }

    static JSONObject ok(Object data) throws Exception {
        return ok("操作成功", data);
    }

    static JSONObject ok(String msg, Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", 200);
        reply.put("msg", msg);
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    static JSONObject fail(String msg) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", 400);
        reply.put("msg", msg);
        reply.put("data", new JSONObject());
        return reply;
    }

    static JSONObject unauthorized() throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", 401);
        reply.put("msg", "请先登录");
        reply.put("data", new JSONObject());
        return reply;
    }

    static JSONArray page(List<?> all, BackendServer.Request request, int defaultSize) {
        int page = Math.max(1, request.intParam("page", 1));
        int size = Math.max(1, request.intParam("pagesize", defaultSize));
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            array.put(all.get(i));
        }
        return array;
    }

    private static boolean validPhone(String phone) {
        return phone != null && phone.matches("[1][3-9]\\d{9}");
    }

    private static String maskPhone(String phone) {
        return phone == null || phone.length() < 11 ? "" : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty();
    }

    synchronized String lastSmsCode(String phone) {
        Sms sms = smsByPhone.get(phone);
        return sms == null ? null : sms.code;
    }

    synchronized int tuiaReports() {
        return tuiaReports;
    }

    synchronized User findUser(String tokenOrPhone) {
        if (empty(tokenOrPhone)) {
            return null;
        }
        for (User user : users.values()) {
            if (tokenOrPhone.equals(user.token) || tokenOrPhone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    synchronized User userById(int id) {
        return users.get(id);
    }

    // ================================================================ coins, cash, tasks

    /** Credits (value > 0) or debits coins with a record; a friend's earnings give the inviter a share. */
    void addCoins(User user, int value, String name, String source) {
        if (value == 0) {
            return;
        }
        user.coins += value;
        CoinRecord record = new CoinRecord();
        record.time = nowSeconds();
        record.name = name;
        record.source = source;
        record.type = value > 0 ? 1 : 2;
        record.value = Math.abs(value);
        user.coinRecords.add(0, record);
        if (value > 0 && user.inviterId != null && !"friend".equals(source)) {
            User inviter = users.get(user.inviterId);
            int share = value * seed.optJSONObject("invite").optInt("friend_gold_percent") / 100;
            if (inviter != null && share > 0) {
                user.friendGold += share;
                addCoins(inviter, share, "好友贡献", "friend");
            }
        }
    }

    void addCash(User user, double value, String name) {
        user.cash = round2(user.cash + value);
        if (value > 0) {
            user.totalIncome = round2(user.totalIncome + value);
        }
        CashRecord record = new CashRecord();
        record.time = nowSeconds();
        record.name = name;
        record.type = value > 0 ? 1 : 2;
        record.value = round2(Math.abs(value));
        user.cashRecords.add(0, record);
    }

    int todayGold(User user) {
        long start = java.time.LocalDate.ofEpochDay(today()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int sum = 0;
        for (CoinRecord record : user.coinRecords) {
            if (record.type == 1 && record.time >= start) {
                sum += record.value;
            }
        }
        return sum;
    }

    /** Counts a use against a daily limit; false once the limit is reached. */
    boolean takeDaily(User user, String key, int limit) {
        String dayKey = today() + ":" + key;
        int used = user.daily.getOrDefault(dayKey, 0);
        if (used >= limit) {
            return false;
        }
        user.daily.put(dayKey, used + 1);
        return true;
    }

    int usedToday(User user, String key) {
        return user.daily.getOrDefault(today() + ":" + key, 0);
    }

    TaskProgress progress(User user, JSONObject task) throws Exception {
        TaskProgress progress = user.tasks.get(task.getInt("id"));
        if (progress == null || (task.getInt("type") == 2 && progress.day != today())) {
            progress = new TaskProgress();
            progress.day = today();
            user.tasks.put(task.getInt("id"), progress);
        }
        return progress;
    }

    /** Something the user did: moves on the tasks counting it (0 to do, 1 claim, 2 watch video, 3 done). */
    void event(User user, String name) throws Exception {
        JSONArray tasks = seed.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (!name.equals(task.getString("event"))) {
                continue;
            }
            TaskProgress progress = progress(user, task);
            if (progress.status != 0) {
                continue;
            }
            progress.count++;
            if (progress.count >= task.getInt("times")) {
                if (task.getInt("action_type") < 29) {
                    // These tasks only lead somewhere in the app: the reward comes when they are done.
                    addCoins(user, task.getInt("reward"), task.getString("task_names"), "task");
                    progress.status = 3;
                } else {
                    progress.status = 1;
                }
            }
        }
    }

    private JSONObject userJson(User user) throws Exception {
        JSONObject o = new JSONObject();
        o.put("id", user.id);
        o.put("username", user.username);
        o.put("token", user.token == null ? "" : user.token);
        o.put("avatar", user.avatar);
        o.put("phone", user.phone);
        o.put("sex", user.sex);
        o.put("age", user.age);
        o.put("birthday", user.birthday);
        o.put("level", user.level);
        o.put("password", user.password.isEmpty() ? "" : user.password);
        o.put("online_time", user.lookTime);
        o.put("next_online", 0);
        o.put("invite_code", user.inviteCode);
        o.put("balance_capital", user.cash);
        o.put("money", user.coins);
        o.put("today_gold", todayGold(user));
        o.put("openid", user.openid);
        o.put("wechat_name", user.wechatName);
        o.put("wechat_avatar", user.wechatAvatar);
        return o;
    }

    private User newUser() {
        User user = new User(nextUserId++);
        user.username = "用户" + user.id;
        user.avatar = base + "img/avatar_" + user.id + ".png";
        String code;
        do {
            code = String.valueOf(100000 + random.nextInt(900000));
        } while (findByInviteCode(code) != null);
        user.inviteCode = code;
        user.createTime = nowSeconds();
        users.put(user.id, user);
        return user;
    }

    private User findByInviteCode(String code) {
        for (User user : users.values()) {
            if (user.inviteCode.equalsIgnoreCase(code)) {
                return user;
            }
        }
        return null;
    }

    // ================================================================ dispatch

    synchronized Reply dispatch(BackendServer.Request request) throws Exception {
        String path = request.path;
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("/dapi/")) {
            Handler handler = routes.get(lower);
            if (handler == null) {
                return json(404, fail("接口不存在: " + path));
            }
            User user = findUser(request.param("token"));
            if (user != null) {
                event(user, "login");
            }
            return json(200, handler.handle(request, user));
        }
        if (lower.startsWith("/img/")) {
            return lower.endsWith(".gif") ? new Reply(200, "image/gif", BackendFiles.gif(path))
                    : new Reply(200, "image/png", BackendFiles.png(path));
        }
        if (lower.startsWith("/upload/") && uploads.containsKey(path)) {
            return new Reply(200, "image/jpeg", uploads.get(path));
        }
        if (lower.startsWith("/video/")) {
            return new Reply(200, "video/mp4", BackendFiles.video(path));
        }
        if (lower.startsWith("/apk/")) {
            return new Reply(200, "application/vnd.android.package-archive", BackendFiles.apk());
        }
        if (lower.equals("/uploadimg1.html")) {
            // The other version's developer test page (TestActivity): a plain picture upload form.
            return new Reply(200, "text/html; charset=utf-8", BackendFiles.html("上传图片测试",
                    "<form action=\"Dapi/Uploads/uploadimg\" method=\"post\" enctype=\"multipart/form-data\">"
                    + "<input name=\"token\" placeholder=\"token\"><input type=\"file\" name=\"file\" accept=\"image/*\">"
                    + "<button type=\"submit\">上传</button></form>").getBytes(StandardCharsets.UTF_8));
        }
        if (lower.startsWith("/h5/")) {
            String html = page(path.substring(1), request);
            if (html != null) {
                return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static Reply json(int status, JSONObject body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Routes: case-insensitive (the app writes /Dapi/task/ and /Dapi/Task/). userOnly ones answer 401 without a user. */
    private void route(String path, boolean userOnly, Handler handler) {
        routes.put(path.toLowerCase(Locale.ROOT), userOnly
                ? (request, user) -> user == null ? unauthorized() : handler.handle(request, user)
                : handler);
    }

    private void registerRoutes() {
        // auth and user
        route("/Dapi/Common/sendSms", false, this::sendSms);
        route("/Dapi/Public/login", false, this::login);
        route("/Dapi/Public/logout", true, (r, u) -> {
            u.token = null;
            return ok("已退出登录", null);
        });
        route("/Dapi/Public/checkShowRegisterDialog", false, (r, u) -> {
            JSONObject data = new JSONObject();
            data.put("money", seed.getDouble("new_user_cash"));
            data.put("is_show", u == null ? 1 : 0);
            return ok(data);
        });
        route("/Dapi/Public/getMyAdList", false, (r, u) -> {
            JSONObject data = new JSONObject();
            data.put("list", seed.getJSONArray("my_ads"));
            return ok(data);
        });
        route("/Dapi/User/info", true, (r, u) -> ok(userJson(u)));
        route("/Dapi/User/setInfo", true, this::setInfo);
        route("/Dapi/Uploads/uploadify", true, (r, u) -> upload(r, u, true));
        route("/Dapi/Uploads/uploadimg", true, (r, u) -> upload(r, u, false));
        route("/Dapi/User/bindWechat", true, this::bindWechat);
        route("/Dapi/User/unBindWechat", true, (r, u) -> {
            u.openid = "";
            u.wechatName = "";
            u.wechatAvatar = "";
            return ok("解绑成功", null);
        });
        route("/Dapi/User/bindPhone", true, this::bindPhone);
        route("/Dapi/User/setPassword", true, this::setPassword);
        route("/Dapi/User/feedback", true, (r, u) -> {
            if (empty(r.param("content"))) {
                return fail("请输入反馈内容");
            }
            feedback.add(u.id + ": " + r.param("content"));
            return ok("反馈成功", null);
        });
        route("/Dapi/Version/get_version_control", false, (r, u) -> ok(seed.getJSONObject("version")));

        // content
        route("/Dapi/Index/getCategoryInfo2", false, (r, u) -> ok(categories()));
        route("/Dapi/Index/getCategoryInfo", false, (r, u) -> ok(categories()));
        route("/Dapi/Index/index", false, this::index);
        route("/Dapi/Index/detail", false, this::detail);
        route("/Dapi/Index/getReviewList", false, this::reviewList);
        route("/Dapi/Index/getCommentDetail", false, this::commentDetail);
        route("/Dapi/Index/getTags", false, this::hotTags);
        route("/Dapi/Partner/video", false, (r, u) -> {
            JSONObject data = new JSONObject();
            data.put("video", seed.getString("partner_video"));
            return ok(data);
        });

        // interactions
        route("/Dapi/User/dealLikeForJoke", true, this::likeItem);
        route("/Dapi/User/dealLikeForComment", true, this::likeComment);
        route("/Dapi/User/comment", true, this::comment);
        route("/Dapi/User/makeTag", true, this::makeTag);
        route("/Dapi/User/dealTag", true, this::clickTag);
        route("/Dapi/User/dealCollect", true, (r, u) -> collect(r, u, true));
        route("/Dapi/User/cancelCollect", true, (r, u) -> collect(r, u, false));
        route("/Dapi/User/collect", true, this::myCollects);
        route("/Dapi/User/review", true, this::myComments);
        route("/Dapi/User/publish", true, this::publish);
        route("/Dapi/User/myPublish", true, this::myPublish);
        route("/Dapi/User/myShare", true, this::myShares);
        route("/Dapi/User/shareStatisticsAction", false, this::shareStatistics);

        // tasks and rewards
        route("/Dapi/task/Signin_list", true, this::signinList);
        route("/Dapi/task/Signin", true, this::signin);
        route("/Dapi/task/get_newbie_task_list2", true, (r, u) -> taskList(u, 1));
        route("/Dapi/task/get_daily_task_list2", true, (r, u) -> taskList(u, 2));
        route("/Dapi/Task/execute_task2", true, this::executeTask);
        route("/Dapi/Task/completeTaskToServer", true, this::completeTask);
        route("/Dapi/Task/getLookJLAudioAward", true, this::videoAward);
        route("/Dapi/Task/actionToAddUserLookTime", false, (r, u) -> {
            JSONObject data = new JSONObject();
            if (u != null) {
                if (!sign(u.token, "actionToAddUserLookTime").equals(r.param("sign"))) {
                    return fail("签名错误");
                }
                u.lookTime += r.intParam("look_time", 0);
                event(u, "read");
                data.put("online_time", u.lookTime);
            } else {
                data.put("online_time", 0);
            }
            return ok(data);
        });
        route("/Dapi/Task/seconds_60_list", true, this::seconds60List);

        // wallet, withdrawal, store
        route("/Dapi/UserWallet/my_wallet", true, (r, u) -> ok(wallet(u, null)));
        route("/Dapi/UserWallet/exchange", true, this::exchange);
        route("/Dapi/UserWallet/get_goldcoins_list", true, this::coinRecords);
        route("/Dapi/UserWallet/get_ready_money_list", true, this::cashRecords);
        route("/Dapi/UserWallet/get_amount_list", true, this::amountList);
        route("/Dapi/UserWallet/apply_withdrawal", true, this::applyWithdrawal);
        route("/Dapi/UserWallet/get_withdrawal_list", true, (r, u) -> {
            JSONObject data = new JSONObject();
            data.put("list", page(u.withdrawals, r, 20));
            return ok(data);
        });
        route("/Dapi/Shop/index", true, (r, u) -> {
            List<Object> all = new ArrayList<>();
            JSONArray products = seed.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                all.add(products.get(i));
            }
            JSONObject data = new JSONObject();
            data.put("list", page(all, r, 20));
            return ok(data);
        });
        route("/Dapi/Shop/order", true, this::order);

        // invites
        route("/Dapi/Task/invite_friends_show", true, this::inviteShow);
        route("/Dapi/Task/invite_friends_show2", true, this::inviteFriends);
        route("/Dapi/Task/get_mygoodfriend_list", true, this::goodFriends);

        // ad service stand-in (TuiA lottery)
        route("/Dapi/TuiA/getTuiAUrl", false, (r, u) -> {
            JSONObject data = new JSONObject();
            data.put("id", "lottery");
            data.put("activity_url", base + "h5/tuia/lottery.html?uid=" + (u == null ? 0 : u.id));
            return ok(data);
        });
        route("/Dapi/TuiA/reportMessage", false, (r, u) -> {
            JSONObject data = new JSONObject();
            data.put("report_num", ++tuiaReports);
            return ok(data);
        });

        // game centre (its own envelope)
        for (String name : BackendGameCentre.CALLS) {
            route("/Dapi/Game/" + name, false, (r, u) -> games.handle(name, r));
        }
    }

    // ================================================================ auth and user

    private JSONObject sendSms(BackendServer.Request r, User u) throws Exception {
        String phone = r.param("phone");
        String type = empty(r.param("type")) ? "login" : r.param("type");
        if (!validPhone(phone)) {
            return fail("手机号码格式不正确");
        }
        // The app signs with (phone, "sendSms"); screens of other versions send no sign.
        if (r.param("sign") != null && !sign(phone, "sendSms").equals(r.param("sign"))) {
            return fail("签名错误");
        }
        Sms sms = new Sms();
        sms.code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        sms.type = type;
        sms.time = nowMillis();
        smsByPhone.put(phone, sms);
        BackendServer.log("SMS to " + phone + " (" + type + "): code " + sms.code);
        return ok("验证码已发送", null);
    }

    private boolean checkCode(String phone, String type, String code) throws Exception {
        Sms sms = smsByPhone.get(phone);
        if (sms == null || code == null || !sms.code.equals(code.trim()) || !sms.type.equals(type)
                || nowMillis() - sms.time > seed.getLong("sms_code_valid_seconds") * 1000) {
            return false;
        }
        smsByPhone.remove(phone);
        return true;
    }

    private JSONObject login(BackendServer.Request r, User current) throws Exception {
        int loginType = r.intParam("login_type", 2);
        User user;
        String isNew = "0";
        if (loginType == 3) {
            String openid = r.param("openid");
            if (empty(openid)) {
                return fail("微信授权失败");
            }
            user = null;
            for (User each : users.values()) {
                if (openid.equals(each.openid)) {
                    user = each;
                }
            }
            if (user == null) {
                user = newUser();
                user.openid = openid;
                user.wechatName = r.params.getOrDefault("nickname", "");
                user.wechatAvatar = r.params.getOrDefault("headimgurl", "");
                if (!empty(user.wechatName)) {
                    user.username = user.wechatName;
                }
                isNew = welcome(user);
            }
        } else {
            String phone = r.param("phone");
            if (!validPhone(phone)) {
                return fail("手机号码格式不正确");
            }
            if (r.param("sign") != null && !sign(phone, "login").equals(r.param("sign"))) {
                return fail("签名错误");
            }
            user = findByPhone(phone);
            if (loginType == 1) {
                if (user == null || user.password.isEmpty() || !user.password.equals(md5(r.params.getOrDefault("password", "")))) {
                    return fail("账号或密码错误");
                }
            } else {
                if (!checkCode(phone, "login", r.param("code"))) {
                    return fail("验证码错误");
                }
                if (user == null) {
                    user = newUser();
                    user.phone = phone;
                    user.username = "用户" + phone.substring(7);
                    Integer inviter = pendingInvites.remove(phone);
                    if (inviter != null && users.containsKey(inviter)) {
                        user.inviterId = inviter;
                    }
                    isNew = welcome(user);
                }
            }
        }
        user.isSimulator = r.intParam("is_simulator", user.isSimulator);
        user.token = UUID.randomUUID().toString().replace("-", "");
        event(user, "login");
        JSONObject data = userJson(user);
        data.put("is_new", isNew);
        return ok("登录成功", data);
    }

    /** First login: the new-user red packet, shown by the app as is_new. */
    private String welcome(User user) throws Exception {
        double cash = seed.getDouble("new_user_cash");
        addCash(user, cash, "新人红包");
        return money(cash);
    }

    private User findByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject setInfo(BackendServer.Request r, User u) throws Exception {
        String key = r.param("key");
        String value = r.params.getOrDefault("value", "");
        JSONObject data = new JSONObject();
        if ("username".equals(key)) {
            if (empty(value) || value.trim().length() > 16) {
                return fail("昵称需为1到16个字");
            }
            u.username = value.trim();
        } else if ("sex".equals(key)) {
            int sex;
            try {
                sex = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fail("性别不正确");
            }
            if (sex < 0 || sex > 2) {
                return fail("性别不正确");
            }
            u.sex = sex;
        } else if ("birthday".equals(key)) {
            LocalDate birthday;
            try {
                String[] parts = value.trim().split("-");
                birthday = LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } catch (Exception e) {
                return fail("生日格式不正确");
            }
            LocalDate today = LocalDate.ofEpochDay(today());
            if (birthday.isAfter(today)) {
                return fail("生日不能晚于今天");
            }
            u.birthday = birthday.toString();
            u.age = java.time.Period.between(birthday, today).getYears();
            data.put("age", u.age);
        } else {
            return fail("不支持修改该项");
        }
        event(u, "profile");
        return ok("修改成功", data);
    }

    private JSONObject upload(BackendServer.Request r, User u, boolean avatar) throws Exception {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return fail("请选择图片");
        }
        String path = "/upload/" + u.id + "_" + (nextRecordId++) + ".jpg";
        uploads.put(path, file);
        String url = base + path.substring(1);
        JSONObject data = new JSONObject();
        data.put("url", url);
        data.put("m_url", url);
        if (avatar) {
            u.avatar = url;
            event(u, "profile");
        }
        return ok("上传成功", data);
    }

    private JSONObject bindWechat(BackendServer.Request r, User u) throws Exception {
        String openid = r.param("openid");
        if (empty(openid)) {
            return fail("微信授权失败");
        }
        for (User other : users.values()) {
            if (other != u && openid.equals(other.openid)) {
                return fail("该微信已绑定其他账号");
            }
        }
        u.openid = openid;
        u.wechatName = r.params.getOrDefault("nickname", "");
        u.wechatAvatar = r.params.getOrDefault("headimgurl", "");
        return ok("绑定成功", null);
    }

    private JSONObject bindPhone(BackendServer.Request r, User u) throws Exception {
        String phone = r.param("phone");
        if (!validPhone(phone)) {
            return fail("手机号码格式不正确");
        }
        User other = findByPhone(phone);
        if (other != null && other != u) {
            return fail("该手机号已绑定其他账号");
        }
        if (!checkCode(phone, "bind_phone", r.param("code"))) {
            return fail("验证码错误");
        }
        u.phone = phone;
        return ok("绑定成功", null);
    }

    private JSONObject setPassword(BackendServer.Request r, User u) throws Exception {
        String password = r.params.getOrDefault("password", "");
        if (password.length() < 6) {
            return fail("密码至少6位");
        }
        if (empty(u.phone) || !checkCode(u.phone, "set_password", r.param("code"))) {
            return fail("验证码错误");
        }
        u.password = md5(password);
        return ok("设置成功", null);
    }

    // ================================================================ content

    private JSONArray categories() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray list = seed.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            JSONObject c = list.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("id", c.getInt("id"));
            o.put("title", c.getString("title"));
            o.put("type", c.getInt("type"));
            out.put(o);
        }
        return out;
    }

    private JSONObject category(int cid) throws Exception {
        JSONArray list = seed.getJSONArray("categories");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == cid) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject authorJson(int authorId) throws Exception {
        JSONObject o = new JSONObject();
        User user = users.get(authorId);
        JSONObject seeded = authors.get(authorId);
        o.put("id", authorId);
        o.put("username", user != null ? user.username : seeded != null ? seeded.getString("username") : "用户" + authorId);
        o.put("avatar", user != null ? user.avatar : seeded != null ? seeded.getString("avatar") : base + "img/avatar_" + authorId + ".png");
        o.put("level", user != null ? user.level : seeded != null ? seeded.getInt("level") : 1);
        return o;
    }

    private JSONObject itemJson(Item item, User viewer) throws Exception {
        JSONObject category = category(item.cid);
        JSONObject o = new JSONObject();
        o.put("id", item.id);
        o.put("cid", item.cid);
        o.put("type", item.type);
        o.put("title", item.title);
        o.put("content", item.content);
        o.put("good_num", item.goodNum);
        o.put("bad_num", item.badNum);
        o.put("collect_status", viewer != null && viewer.collects.contains(item.id) ? 1 : 0);
        o.put("like_status", viewer != null ? viewer.likes.getOrDefault(item.id, "") : "");
        o.put("comment_num", item.commentNum);
        o.put("cname", category == null ? "" : category.getString("title"));
        o.put("seconds", item.seconds);
        o.put("image", !item.image.isEmpty() ? item.image : item.images.isEmpty() ? "" : item.images.get(0));
        if (!item.video && item.type != 1) {
            o.put("img_content", new JSONArray(item.images));
            o.put("is_cut", item.isCut);
        }
        JSONArray tagList = new JSONArray();
        for (int tagId : item.tagIds) {
            Tag tag = tags.get(tagId);
            JSONObject t = new JSONObject();
            t.put("id", String.valueOf(tag.id));
            t.put("name", tag.name);
            t.put("is_click", viewer != null && viewer.tagClicks.contains(item.id + ":" + tag.id) ? 1 : 0);
            tagList.put(t);
        }
        o.put("tag_list", tagList);
        o.put("tag_num", item.tagIds.size());
        o.put("share_url", base + "h5/share/item.html?id=" + item.id);
        o.put("create_time", item.createTime);
        o.put("follow_status", 0);
        o.put("user_info", authorJson(item.authorId));
        return o;
    }

    private List<Item> itemsWhere(java.util.function.Predicate<Item> filter) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (filter.test(item)) {
                list.add(item);
            }
        }
        list.sort((a, b) -> a.createTime != b.createTime ? Long.compare(b.createTime, a.createTime) : Integer.compare(b.id, a.id));
        return list;
    }

    private JSONObject index(BackendServer.Request r, User u) throws Exception {
        List<Item> found;
        String keyword = r.param("keyword");
        int tagId = r.intParam("tag_id", 0);
        int cid = r.intParam("cid", 0);
        JSONObject category = category(cid);
        if (tagId > 0 || !empty(keyword)) {
            found = itemsWhere(i -> i.video && (cid == 0 || i.cid == cid) && (tagId > 0 ? i.tagIds.contains(tagId) : i.title.contains(keyword.trim())
                    || i.tagIds.stream().anyMatch(t -> tags.get(t).name.contains(keyword.trim()))));
        } else if (category != null && category.getInt("type") == 1) {
            found = itemsWhere(i -> i.video && i.cid == cid);
        } else if (category != null && !category.optBoolean("all")) {
            found = itemsWhere(i -> !i.video && i.cid == cid);
        } else {
            found = itemsWhere(i -> !i.video);
        }
        List<JSONObject> all = new ArrayList<>();
        for (Item item : found) {
            all.add(itemJson(item, u));
        }
        return ok(page(all, r, 10));
    }

    private JSONObject detail(BackendServer.Request r, User u) throws Exception {
        Item item = items.get(r.intParam("id", 0));
        if (item == null) {
            return fail("内容不存在");
        }
        JSONObject data = itemJson(item, u);
        if (item.video) {
            JSONArray extend = new JSONArray();
            for (Item other : itemsWhere(i -> i.video && i.id != item.id)) {
                if (extend.length() < 4) {
                    extend.put(itemJson(other, u));
                }
            }
            data.put("extends_list", extend);
        }
        return ok(data);
    }

    private JSONObject commentJson(Comment comment, User viewer) throws Exception {
        JSONObject o = new JSONObject();
        JSONObject author = authorJson(comment.authorId);
        o.put("id", comment.id);
        o.put("joke_id", comment.jokeId);
        o.put("content", comment.content);
        o.put("good_num", comment.goodNum);
        o.put("bad_num", comment.badNum);
        o.put("like_status", viewer != null && viewer.commentVotes.contains(comment.id) ? "good" : "");
        o.put("create_time", comment.createTime);
        o.put("user_info", author);
        o.put("username", author.getString("username"));
        o.put("avatar", author.getString("avatar"));
        Item item = items.get(comment.jokeId);
        o.put("title", item == null ? "" : item.title);
        return o;
    }

    private List<Comment> replies(int commentId) {
        List<Comment> list = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.parentId == commentId) {
                list.add(comment);
            }
        }
        return list;
    }

    private JSONObject reviewList(BackendServer.Request r, User u) throws Exception {
        int jokeId = r.intParam("joke_id", 0);
        List<JSONObject> all = new ArrayList<>();
        List<Comment> top = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.jokeId == jokeId && comment.parentId == 0) {
                top.add(comment);
            }
        }
        Collections.reverse(top);
        for (Comment comment : top) {
            JSONObject o = commentJson(comment, u);
            List<Comment> replies = replies(comment.id);
            JSONObject replyInfo = new JSONObject();
            replyInfo.put("reply_num", replies.size());
            JSONArray replyList = new JSONArray();
            for (int i = 0; i < replies.size() && i < 3; i++) {
                JSONObject reply = new JSONObject();
                reply.put("content", replies.get(i).content);
                reply.put("user_name", authorJson(replies.get(i).authorId).getString("username"));
                replyList.put(reply);
            }
            replyInfo.put("reply_list", replyList);
            o.put("reply_info", replyInfo);
            all.add(o);
        }
        return ok(page(all, r, 10));
    }

    private JSONObject commentDetail(BackendServer.Request r, User u) throws Exception {
        Comment comment = comments.get(r.intParam("comment_id", 0));
        if (comment == null) {
            return fail("评论不存在");
        }
        JSONObject data = new JSONObject();
        data.put("comment_info", commentJson(comment, u));
        JSONArray list = new JSONArray();
        List<Comment> replies = replies(comment.id);
        Collections.reverse(replies); // newest first: the thread screen puts a new reply on top
        for (Comment reply : replies) {
            list.put(commentJson(reply, u));
        }
        data.put("reply_list", list);
        return ok(data);
    }

    private JSONObject hotTags(BackendServer.Request r, User u) throws Exception {
        List<Tag> list = new ArrayList<>();
        for (Tag tag : tags.values()) {
            if (r.intParam("is_hot", 0) != 1 || tag.hot || tag.clicks > 0) {
                list.add(tag);
            }
        }
        list.sort((a, b) -> b.clicks - a.clicks);
        List<JSONObject> all = new ArrayList<>();
        for (Tag tag : list) {
            JSONObject o = new JSONObject();
            o.put("id", String.valueOf(tag.id));
            o.put("name", tag.name);
            all.add(o);
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 30));
        return ok(data);
    }

    // ================================================================ interactions

    private JSONObject likeItem(BackendServer.Request r, User u) throws Exception {
        Item item = items.get(r.intParam("joke_id", 0));
        int type = r.intParam("deal_type", 1);
        if (item == null) {
            return fail("内容不存在");
        }
        if (u.likes.containsKey(item.id)) {
            return fail("你已经表过态了");
        }
        if (type == 1) {
            item.goodNum++;
            u.likes.put(item.id, "good");
            event(u, "like");
        } else {
            item.badNum++;
            u.likes.put(item.id, "bad");
        }
        return ok(null);
    }

    private JSONObject likeComment(BackendServer.Request r, User u) throws Exception {
        Comment comment = comments.get(r.intParam("comment_id", 0));
        if (comment == null) {
            return fail("评论不存在");
        }
        if (!u.commentVotes.add(comment.id)) {
            return fail("你已经赞过了");
        }
        if (r.intParam("deal_type", 1) == 1) {
            comment.goodNum++;
        } else {
            comment.badNum++;
        }
        return ok(null);
    }

    private JSONObject comment(BackendServer.Request r, User u) throws Exception {
        Item item = items.get(r.intParam("joke_id", 0));
        String content = r.param("content");
        if (item == null) {
            return fail("内容不存在");
        }
        if (empty(content)) {
            return fail("评论内容不能为空");
        }
        int parentId = r.intParam("at_comment_id", 0);
        if (parentId != 0 && !comments.containsKey(parentId)) {
            return fail("评论不存在");
        }
        Comment comment = new Comment();
        comment.id = nextCommentId++;
        comment.jokeId = item.id;
        comment.parentId = parentId;
        comment.authorId = u.id;
        comment.content = content.trim();
        comment.createTime = nowSeconds();
        comments.put(comment.id, comment);
        if (parentId == 0) {
            item.commentNum++;
        }
        event(u, "comment");
        JSONObject data = new JSONObject();
        data.put("comment_check", 0);
        data.put("comment_id", comment.id);
        return ok(parentId == 0 ? "评论成功" : "回复成功", data);
    }

    private JSONObject makeTag(BackendServer.Request r, User u) throws Exception {
        Item item = items.get(r.intParam("joke_id", 0));
        String name = r.param("name");
        if (item == null || !item.video) {
            return fail("内容不存在");
        }
        if (empty(name) || name.trim().length() > 10) {
            return fail("标签需为1到10个字");
        }
        Tag tag = null;
        for (Tag each : tags.values()) {
            if (each.name.equals(name.trim())) {
                tag = each;
            }
        }
        if (tag == null) {
            tag = new Tag();
            tag.id = nextTagId++;
            tag.name = name.trim();
            tags.put(tag.id, tag);
        }
        if (!item.tagIds.contains(tag.id)) {
            item.tagIds.add(tag.id);
        }
        u.tagClicks.add(item.id + ":" + tag.id);
        tag.clicks++;
        JSONObject data = new JSONObject();
        data.put("tag_check", 0);
        data.put("tag_id", tag.id);
        return ok("添加成功", data);
    }

    private JSONObject clickTag(BackendServer.Request r, User u) throws Exception {
        Item item = items.get(r.intParam("joke_id", 0));
        Tag tag = tags.get(r.intParam("tag_id", 0));
        if (item == null || tag == null || !item.tagIds.contains(tag.id)) {
            return fail("标签不存在");
        }
        if (u.tagClicks.add(item.id + ":" + tag.id)) {
            tag.clicks++;
        }
        return ok(null);
    }

    private JSONObject collect(BackendServer.Request r, User u, boolean add) throws Exception {
        Item item = items.get(r.intParam("joke_id", 0));
        if (item == null) {
            return fail("内容不存在");
        }
        if (add ? !u.collects.add(item.id) : !u.collects.remove(item.id)) {
            return fail(add ? "已经收藏过了" : "还没有收藏");
        }
        return ok(add ? "收藏成功" : "已取消收藏", null);
    }

    private JSONObject myCollects(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (Item item : itemsWhere(i -> u.collects.contains(i.id))) {
            all.add(itemJson(item, u));
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 20));
        return ok(data);
    }

    private JSONObject myComments(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.authorId == u.id) {
                all.add(0, commentJson(comment, u));
            }
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 20));
        return ok(data);
    }

    private JSONObject publish(BackendServer.Request r, User u) throws Exception {
        JSONObject category = category(r.intParam("cid", 0));
        String content = r.param("content");
        if (category == null || category.getInt("type") == 1) {
            return fail("分类不存在");
        }
        if (empty(content) && empty(r.param("image"))) {
            return fail("内容不能为空");
        }
        Item item = new Item();
        item.id = nextItemId++;
        item.cid = category.getInt("id");
        item.type = Math.max(1, Math.min(3, r.intParam("type", 1)));
        item.title = r.params.getOrDefault("title", "");
        item.content = content == null ? "" : content;
        item.authorId = u.id;
        item.createTime = nowSeconds();
        if (item.type != 1 && !empty(content)) {
            // Picture posts send the uploaded (or linked) picture addresses as content, joined by commas.
            item.images.addAll(Arrays.asList(content.split(",")));
        } else if (!empty(r.param("image"))) {
            item.images.add(r.param("image"));
        }
        if (item.images.isEmpty()) {
            item.type = 1;
        }
        items.put(item.id, item);
        JSONObject data = new JSONObject();
        data.put("id", item.id);
        return ok("发布成功", data);
    }

    /** Posts of other versions' publish screen: the user's own items, newest first. */
    private JSONObject myPublish(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.authorId == u.id) {
                all.add(0, itemJson(item, u));
            }
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 20));
        return ok(data);
    }

    private JSONObject myShares(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (int id : u.shares) {
            all.add(itemJson(items.get(id), u));
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 20));
        return ok(data);
    }

    private JSONObject shareStatistics(BackendServer.Request r, User u) throws Exception {
        if (u != null && !sign(u.token, "shareStatisticsAction").equals(r.param("sign"))) {
            return fail("签名错误");
        }
        Item item = items.get(r.intParam("joke_id", 0));
        if (item != null) {
            item.shareNum++;
            if (u != null && !u.shares.contains(item.id)) {
                u.shares.add(0, item.id);
            }
        }
        JSONObject data = new JSONObject();
        data.put("reward", 0);
        if (u != null) {
            event(u, "share");
            JSONObject rule = seed.getJSONObject("share_reward");
            if (takeDaily(u, "share", rule.getInt("limit"))) {
                addCoins(u, rule.getInt("reward"), rule.getString("name"), "share");
                data.put("reward", rule.getInt("reward"));
            }
            data.put("money", u.coins);
        }
        return ok(data);
    }

    // ================================================================ tasks and rewards

    /** Days signed in the running 30-day cycle (0 when the cycle is broken or complete). */
    private int signedInCycle(User u) {
        if (u.lastSignDay == today()) {
            return u.signCount;
        }
        if (u.lastSignDay == today() - 1 && u.signCount < 30) {
            return u.signCount;
        }
        return 0;
    }

    private JSONObject signinList(BackendServer.Request r, User u) throws Exception {
        int signed = signedInCycle(u);
        JSONObject data = new JSONObject();
        data.put("today_sign", u.lastSignDay == today() ? 1 : 0);
        data.put("today_double", u.doubledDay == today() ? 1 : 0);
        JSONArray days = seed.getJSONArray("signin_days");
        JSONArray list = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            JSONObject o = new JSONObject();
            o.put("day", String.valueOf(i + 1));
            o.put("reward", String.valueOf(days.getJSONObject(i).getInt("reward")));
            o.put("bonus", String.valueOf(days.getJSONObject(i).getInt("bonus")));
            o.put("is_sign", i < signed ? 1 : 0);
            list.put(o);
        }
        data.put("list", list);
        data.put("banner_list", seed.getJSONArray("banners"));
        return ok(data);
    }

    private JSONObject signin(BackendServer.Request r, User u) throws Exception {
        if (u.lastSignDay == today()) {
            return fail("今天已经签到过了");
        }
        int day = signedInCycle(u) + 1;
        JSONObject rule = seed.getJSONArray("signin_days").getJSONObject(day - 1);
        int reward = rule.getInt("reward") + rule.getInt("bonus");
        u.signCount = day;
        u.lastSignDay = today();
        u.lastSignReward = reward;
        addCoins(u, reward, "签到奖励", "signin");
        event(u, "signin");
        if (u.inviterId != null && !u.effective) {
            // A friend counts once they have signed in: the inviter gets the invite reward.
            u.effective = true;
            User inviter = users.get(u.inviterId);
            if (inviter != null) {
                addCash(inviter, seed.getJSONObject("invite").getDouble("inviter_cash"), "邀请好友奖励");
                event(inviter, "invite");
            }
        }
        JSONObject data = new JSONObject();
        data.put("reward_value", String.valueOf(reward));
        data.put("day", day);
        data.put("money", u.coins);
        return ok("签到成功", data);
    }

    private JSONObject taskList(User u, int type) throws Exception {
        JSONArray tasks = seed.getJSONArray("tasks");
        JSONArray list = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (task.getInt("type") != type) {
                continue;
            }
            TaskProgress progress = progress(u, task);
            String[] buttons = {"去完成", "领取", "看视频", "已完成"};
            JSONObject o = new JSONObject();
            o.put("id", task.getInt("id"));
            o.put("action_type", task.getInt("action_type"));
            o.put("content", task.getString("content"));
            o.put("task_names", task.getString("task_names"));
            o.put("task_value", "+" + task.getInt("reward"));
            o.put("reward_type", 1);
            o.put("task_reward", String.valueOf(task.getInt("reward")));
            o.put("but_name", buttons[progress.status]);
            o.put("deal_status", progress.status);
            o.put("process", Math.min(progress.count, task.getInt("times")) + "/" + task.getInt("times"));
            list.put(o);
        }
        JSONObject data = new JSONObject();
        data.put("tasks_list", list);
        return ok(data);
    }

    private JSONObject executeTask(BackendServer.Request r, User u) throws Exception {
        if (!sign(u.token, "execute_task2").equals(r.param("sign"))) {
            return fail("签名错误");
        }
        int type = r.intParam("type", 0);
        int actionType = r.intParam("task_num", 0);
        JSONArray tasks = seed.getJSONArray("tasks");
        for (int i = 0; i < tasks.length(); i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (task.getInt("type") != type || task.getInt("action_type") != actionType) {
                continue;
            }
            TaskProgress progress = progress(u, task);
            if (progress.status != 1) {
                return fail(progress.status == 0 ? "任务还没有完成" : "奖励已经领取过了");
            }
            int reward = task.getInt("reward");
            addCoins(u, reward, task.getString("task_names"), "task");
            progress.status = task.optInt("video_bonus") > 0 ? 2 : 3;
            JSONObject taskInfo = new JSONObject();
            taskInfo.put("task_reward", String.valueOf(reward));
            taskInfo.put("type", type);
            JSONObject userInfo = new JSONObject();
            userInfo.put("money", u.coins);
            JSONObject data = new JSONObject();
            data.put("task_info", taskInfo);
            data.put("user_info", userInfo);
            return ok("领取成功，金币+", data);
        }
        return fail("任务不存在");
    }

    /** AppApplication.completeTaskToServer(task id): a fixed reward per task, with a daily limit. */
    private JSONObject completeTask(BackendServer.Request r, User u) throws Exception {
        if (!sign(u.token, "completeTaskToServer").equals(r.param("sign"))) {
            return fail("签名错误");
        }
        String taskId = r.params.getOrDefault("task_id", "");
        JSONObject rule = seed.getJSONObject("complete_task_rewards").optJSONObject(taskId);
        if (rule == null) {
            return fail("任务不存在");
        }
        if (!takeDaily(u, "complete:" + taskId, rule.getInt("limit"))) {
            return fail("今天的次数已用完");
        }
        addCoins(u, rule.getInt("reward"), rule.getString("name"), "complete:" + taskId);
        if (rule.has("event")) {
            event(u, rule.getString("event"));
        }
        JSONObject data = new JSONObject();
        data.put("task_id", taskId);
        data.put("reward", rule.getInt("reward"));
        data.put("money", u.coins);
        return ok(data);
    }

    /**
     * AppApplication.getLookJLAudioAward(task id, coins): a reward video was shown. The reward is the server's (the
     * coins sent are not taken): a task waiting for its video (deal_status 2) gets its bonus; "24" doubles today's
     * sign-in once; others pay per video_awards.
     */
    private JSONObject videoAward(BackendServer.Request r, User u) throws Exception {
        if (!sign(u.token, "getLookJLAudioAward").equals(r.param("sign"))) {
            return fail("签名错误");
        }
        String taskId = r.params.getOrDefault("task_id", "");
        int reward = 0;
        boolean bonus = false;
        JSONArray tasks = seed.getJSONArray("tasks");
        for (int i = 0; i < tasks.length() && !bonus; i++) {
            JSONObject task = tasks.getJSONObject(i);
            if (String.valueOf(task.getInt("action_type")).equals(taskId) && progress(u, task).status == 2) {
                reward = task.getInt("video_bonus");
                addCoins(u, reward, task.getString("task_names") + "（视频加倍）", "task");
                progress(u, task).status = 3;
                bonus = true;
            }
        }
        if (!bonus) {
            event(u, "reward_video");
            JSONObject rule = seed.getJSONObject("video_awards").optJSONObject(taskId);
            if ("24".equals(taskId)) {
                if (u.lastSignDay != today() || u.doubledDay == today()) {
                    return fail(u.lastSignDay != today() ? "今天还没有签到" : "今天已经翻倍过了");
                }
                u.doubledDay = today();
                reward = u.lastSignReward;
                addCoins(u, reward, "签到翻倍", "signin");
            } else if (rule != null && takeDaily(u, "video:" + taskId, rule.getInt("limit"))) {
                reward = rule.getInt("reward");
                addCoins(u, reward, rule.getString("name"), "video:" + taskId);
            }
        }
        JSONObject data = new JSONObject();
        data.put("task_id", taskId);
        data.put("reward", reward);
        data.put("money", u.coins);
        return ok(data);
    }

    /** The short-video red packets (task 42) of today and what is left. */
    private JSONObject seconds60List(BackendServer.Request r, User u) throws Exception {
        JSONObject rule = seed.getJSONObject("complete_task_rewards").getJSONObject("42");
        int left = Math.max(0, rule.getInt("limit") - usedToday(u, "complete:42"));
        long start = LocalDate.ofEpochDay(today()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        JSONArray list = new JSONArray();
        for (CoinRecord record : u.coinRecords) {
            if ("complete:42".equals(record.source) && record.time >= start) {
                JSONObject o = new JSONObject();
                o.put("value", String.valueOf(record.value));
                o.put("create_time", record.time);
                list.put(o);
            }
        }
        JSONObject data = new JSONObject();
        data.put("time", String.valueOf(left * rule.getInt("seconds")));
        data.put("total_gold", String.valueOf(left * rule.getInt("reward")));
        data.put("list", list);
        return ok(data);
    }

    // ================================================================ wallet, withdrawal, store

    private JSONObject wallet(User u, Double change) throws Exception {
        JSONObject data = new JSONObject();
        data.put("tota_lincome_amount", u.totalIncome);
        data.put("balance_capital", u.cash);
        data.put("money", u.coins);
        data.put("exchange_rate", seed.getDouble("exchange_rate"));
        if (change != null) {
            data.put("change_value", change);
        }
        return data;
    }

    private JSONObject exchange(BackendServer.Request r, User u) throws Exception {
        double rate = seed.getDouble("exchange_rate");
        int coinsPerCent = (int) Math.round(0.01 / rate);
        int cents = u.coins / coinsPerCent;
        if (cents < 1) {
            return fail("金币不足，至少需要" + coinsPerCent + "金币");
        }
        double change = cents / 100.0;
        addCoins(u, -cents * coinsPerCent, "兑换现金", "exchange");
        addCash(u, change, "金币兑换");
        return ok("兑换成功", wallet(u, change));
    }

    private JSONObject coinRecords(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (CoinRecord record : u.coinRecords) {
            JSONObject o = new JSONObject();
            o.put("create_time", record.time);
            o.put("gold_type", record.name);
            o.put("type", record.type);
            o.put("value", String.valueOf(record.value));
            all.add(o);
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 50));
        return ok(data);
    }

    private JSONObject cashRecords(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (CashRecord record : u.cashRecords) {
            JSONObject o = new JSONObject();
            o.put("add_time", record.time);
            o.put("capital_type", record.name);
            o.put("type", record.type);
            o.put("change_value", money(record.value));
            all.add(o);
        }
        JSONObject data = new JSONObject();
        data.put("list", page(all, r, 50));
        return ok(data);
    }

    private JSONObject amountRule(int amount) throws Exception {
        JSONArray amounts = seed.getJSONArray("withdraw_amounts");
        for (int i = 0; i < amounts.length(); i++) {
            if (amounts.getJSONObject(i).getInt("amount") == amount) {
                return amounts.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject amountList(BackendServer.Request r, User u) throws Exception {
        JSONObject data = new JSONObject();
        data.put("total_capital", u.cash);
        JSONObject weixin = new JSONObject();
        weixin.put("wechat_avatar", u.openid.isEmpty() ? "" : u.wechatAvatar);
        weixin.put("wechat_name", u.openid.isEmpty() ? "" : u.wechatName);
        data.put("weixin", weixin);
        JSONArray amounts = seed.getJSONArray("withdraw_amounts");
        JSONArray list = new JSONArray();
        for (int i = 0; i < amounts.length(); i++) {
            JSONObject rule = amounts.getJSONObject(i);
            JSONObject o = new JSONObject();
            o.put("amount", rule.getInt("amount"));
            o.put("is_show", rule.getInt("is_show"));
            o.put("status", rule.optBoolean("once") && u.usedOnceAmounts.contains(rule.getInt("amount")) ? 0 : 1);
            list.put(o);
        }
        data.put("list", list);
        return ok(data);
    }

    private JSONObject applyWithdrawal(BackendServer.Request r, User u) throws Exception {
        int amount = r.intParam("amounts", 0);
        int extractType = r.intParam("extract_type", 1);
        JSONObject rule = amountRule(amount);
        if (extractType != 1) {
            return fail("暂只支持提现到微信");
        }
        if (u.openid.isEmpty()) {
            return fail("请先绑定微信");
        }
        if (rule == null || (rule.optBoolean("once") && u.usedOnceAmounts.contains(amount))) {
            return fail("该提现额度不可用");
        }
        if (u.cash + 1e-9 < amount) {
            return fail("余额不足");
        }
        if (rule.optBoolean("once")) {
            u.usedOnceAmounts.add(amount);
        }
        addCash(u, -amount, "提现");
        JSONObject record = new JSONObject();
        record.put("id", nextRecordId++);
        record.put("extract_type", "微信");
        record.put("add_time", nowSeconds());
        record.put("up_time", nowSeconds());
        record.put("status", 0);
        record.put("amounts", (double) amount);
        u.withdrawals.add(0, record);
        JSONObject data = new JSONObject();
        data.put("id", record.getInt("id"));
        data.put("balance_capital", u.cash);
        return ok("提现申请已提交", data);
    }

    private JSONObject order(BackendServer.Request r, User u) throws Exception {
        JSONObject product = null;
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("id").equals(r.param("shop_id"))) {
                product = products.getJSONObject(i);
            }
        }
        int num = r.intParam("num", 1);
        JSONObject data = new JSONObject();
        data.put("money", u.coins);
        if (product == null || num < 1) {
            JSONObject reply = fail("商品不存在");
            reply.put("data", data);
            return reply;
        }
        int cost = product.getInt("price") * num;
        if (u.coins < cost) {
            JSONObject reply = fail("金币不足");
            reply.put("data", data);
            return reply;
        }
        addCoins(u, -cost, "兑换" + product.getString("title"), "order");
        JSONObject order = new JSONObject();
        order.put("id", nextRecordId++);
        order.put("shop_id", product.getString("id"));
        order.put("num", num);
        order.put("address", r.params.getOrDefault("address", ""));
        order.put("username", r.params.getOrDefault("username", ""));
        order.put("create_time", nowSeconds());
        u.orders.add(0, order);
        data.put("money", u.coins);
        data.put("order_id", order.getInt("id"));
        return ok("兑换成功，我们会尽快为你发货", data);
    }

    // ================================================================ invites

    private List<User> friends(User u) {
        List<User> list = new ArrayList<>();
        for (User each : users.values()) {
            if (each.inviterId != null && each.inviterId == u.id) {
                list.add(0, each);
            }
        }
        return list;
    }

    private JSONObject inviteShow(BackendServer.Request r, User u) throws Exception {
        JSONObject invite = seed.getJSONObject("invite");
        List<User> friends = friends(u);
        int effective = 0;
        JSONArray cashIncome = new JSONArray();
        JSONArray goldIncome = new JSONArray();
        for (User friend : friends) {
            if (friend.effective) {
                effective++;
                JSONObject o = new JSONObject();
                o.put("username", friend.username);
                o.put("relationship", "好友");
                o.put("cash", money(invite.getDouble("inviter_cash")));
                cashIncome.put(o);
            }
            if (friend.friendGold > 0) {
                JSONObject o = new JSONObject();
                o.put("username", friend.username);
                o.put("relationship", "好友");
                o.put("gold", String.valueOf(friend.friendGold));
                goldIncome.put(o);
            }
        }
        double gotCash = 0;
        for (CashRecord record : u.cashRecords) {
            if ("邀请好友奖励".equals(record.name)) {
                gotCash += record.value;
            }
        }
        JSONArray config = invite.getJSONArray("config");
        JSONArray configList = new JSONArray();
        int gear = 0;
        for (int i = 0; i < config.length(); i++) {
            JSONObject o = new JSONObject(config.getJSONObject(i).toString());
            boolean open = effective >= o.getInt("min_invite_num");
            o.put("min_invite_num", String.valueOf(o.getInt("min_invite_num")));
            o.put("max_invite_num", String.valueOf(o.getInt("max_invite_num")));
            o.put("is_open", open ? 1 : 0);
            if (open) {
                gear = o.getInt("id");
            }
            configList.put(o);
        }
        JSONObject data = new JSONObject();
        data.put("effective_friends_num", String.valueOf(effective));
        data.put("not_effective_friends_num", String.valueOf(friends.size() - effective));
        data.put("invited_friends_num", String.valueOf(friends.size()));
        data.put("hasbeen_get_cash", money(gotCash));
        data.put("invite_code", u.inviteCode);
        data.put("invitation_url", base + "h5/share/guide.html?invite_code=" + u.inviteCode);
        data.put("remind_url", base + "h5/share/remind.html?invite_code=" + u.inviteCode);
        data.put("invitationrules", invite.getString("invitationrules"));
        data.put("current_gear", gear);
        data.put("invite_friends_config_list", configList);
        data.put("invite_cash_income", cashIncome);
        data.put("invite_gold_income", goldIncome);
        return ok(data);
    }

    private JSONObject inviteFriends(BackendServer.Request r, User u) throws Exception {
        JSONArray notEffective = new JSONArray();
        JSONArray effective = new JSONArray();
        for (User friend : friends(u)) {
            JSONObject o = new JSONObject();
            o.put("create_time", friend.createTime);
            o.put("phone", maskPhone(friend.phone));
            o.put("is_simulator", friend.isSimulator);
            (friend.effective ? effective : notEffective).put(o);
        }
        JSONObject data = new JSONObject();
        data.put("not_effective_friends_list", notEffective);
        data.put("effective_friends_list", effective);
        return ok(data);
    }

    private JSONObject goodFriends(BackendServer.Request r, User u) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (User friend : friends(u)) {
            JSONObject o = new JSONObject();
            o.put("username", friend.username);
            o.put("relationship", "好友");
            o.put("gold", String.valueOf(friend.friendGold));
            o.put("estimate_profit", String.valueOf(friend.friendGold));
            o.put("total_profit", String.valueOf(friend.friendGold));
            o.put("phone", maskPhone(friend.phone));
            all.add(o);
        }
        JSONObject data = new JSONObject();
        data.put("mygoodfriendlist", page(all, r, 25));
        return ok(data);
    }

    // ================================================================ h5 pages

    /** The h5 pages: tiny HTML. The invite page takes the friend's phone; the first login of that phone links them. */
    private String page(String path, BackendServer.Request r) throws Exception {
        if (path.equals("h5/share/guide.html")) {
            String code = r.params.getOrDefault("invite_code", "");
            return BackendFiles.html("邀请你一起赚金币", "邀请码：" + BackendFiles.escape(code)
                    + "<form action=\"accept.html\" method=\"get\"><input type=\"hidden\" name=\"invite_code\" value=\""
                    + BackendFiles.escape(code) + "\"><input name=\"phone\" placeholder=\"手机号\"><button type=\"submit\">领取红包</button></form>");
        }
        if (path.equals("h5/share/accept.html")) {
            User inviter = findByInviteCode(r.params.getOrDefault("invite_code", ""));
            String phone = r.param("phone");
            if (inviter == null || !validPhone(phone) || findByPhone(phone) != null) {
                return BackendFiles.html("领取失败", "邀请码或手机号无效，或该手机号已注册。");
            }
            pendingInvites.put(phone, inviter.id);
            return BackendFiles.html("领取成功", "下载应用并用 " + BackendFiles.escape(phone) + " 登录即可领取。");
        }
        if (path.equals("h5/share/item.html")) {
            Item item = items.get(r.intParam("id", 0));
            return item == null ? null : BackendFiles.html(item.title, BackendFiles.escape(item.content));
        }
        if (path.startsWith("h5/game/")) {
            return games.page(path, r);
        }
        JSONObject page = seed.getJSONObject("pages").optJSONObject(path);
        return page == null ? null : BackendFiles.html(page.getString("title"), BackendFiles.escape(page.getString("body")));
    }
}
