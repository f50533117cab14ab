// Stand-in for the game centre's server (com.calroza.tqgamesdk: its ApiClient and AppInitializer) and its H5
// games: a plain one. Games, stages and quiz come from seed.json; rewards are the app's coins. Envelope
// {"code":0,"message":..,"server_time":..,"data":..} (tqgamesdk JsonUtils); code 1 is an error.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class BackendGameCentre {

    /** One endpoint per call: /Dapi/Game/<call>. */
    static final String[] CALLS = {"init", "reportUser", "getGameDetail", "getCoinInfo", "getQuestions",
            "consumeEnergy", "claimReward", "claimCaCaReward", "submitReward"};

    private final BackendState state;
    private final JSONObject seed;
    private final Map<Integer, Player> players = new HashMap<>();

    private static class Player {
        int gameTimes, totalCoin, todayCoin;
        long coinDay;
        final Map<Integer, Integer> plays = new HashMap<>();
        final Set<String> claimedStages = new HashSet<>();
        final Set<String> cacaClaims = new HashSet<>();
        final Set<Integer> reported = new HashSet<>();
    }

    BackendGameCentre(BackendState state) {
        this.state = state;
        try {
            this.seed = state.seed.getJSONObject("game");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject reply(int code, String message, Object data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("server_time", System.currentTimeMillis());
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    private static String param(BackendServer.Request r, String name, String other) {
        String value = r.param(name);
        return value != null ? value : r.param(other);
    }

    private BackendState.User user(BackendServer.Request r) {
        String id = param(r, "userId", "user_id");
        try {
            return id == null ? null : state.userById(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Player player(BackendState.User user) {
        Player player = players.computeIfAbsent(user.id, id -> new Player());
        if (player.coinDay != state.today()) {
            player.coinDay = state.today();
            player.todayCoin = 0;
        }
        return player;
    }

    private JSONObject game(int id) throws Exception {
        JSONArray games = seed.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("id") == id) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }

    private void pay(BackendState.User user, int coins, String name) throws Exception {
        Player player = player(user);
        player.todayCoin += coins;
        player.totalCoin += coins;
        state.addCoins(user, coins, name, "game");
        state.event(user, "game");
    }

    private JSONObject gameJson(JSONObject game, BackendState.User user) throws Exception {
        Player player = user == null ? null : player(user);
        int id = game.getInt("id");
        JSONObject o = new JSONObject();
        for (String key : new String[]{"id", "game_id", "title", "description", "show_coin_msg", "button_msg", "game_form",
                "game_type", "api_type", "mini_status", "bg_color_1", "bg_color_2", "bg_color_3"}) {
            o.put(key, game.get(key));
        }
        o.put("url", state.base + "h5/game/" + id + ".html");
        o.put("game_min_banners", new JSONArray().put(state.base + "img/game_" + id + "_small.png"));
        o.put("game_max_banners", new JSONArray().put(state.base + "img/game_" + id + "_big.png"));
        o.put("game_small_video", "");
        o.put("game_big_video", "");
        o.put("wx_app_id", "");
        o.put("wx_miniprogram_id", "");
        JSONArray stages = game.getJSONArray("stages");
        JSONArray list = new JSONArray();
        for (int i = 0; i < stages.length(); i++) {
            JSONObject stage = stages.getJSONObject(i);
            JSONObject s = new JSONObject();
            int number = stage.getInt("stage");
            int status = 0;
            if (player != null && player.claimedStages.contains(id + ":" + number)) {
                status = 2;
            } else if (player != null && player.plays.getOrDefault(id, 0) >= i + 1) {
                status = 1;
            }
            s.put("stage", number);
            s.put("btn_status", status);
            s.put("score_msg", stage.getString("score_msg"));
            s.put("reward", stage.getString("reward"));
            s.put("score", stage.getInt("score"));
            list.put(s);
        }
        o.put("reward_stage_list", list);
        return o;
    }

    private float finishRatio(Player player) throws Exception {
        int total = 0;
        JSONArray games = seed.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            total += games.getJSONObject(i).getJSONArray("stages").length();
        }
        return total == 0 || player == null ? 0 : player.claimedStages.size() * 100f / total;
    }

    /** The quiz ladder: [reward reached, next right count, next reward]. */
    private int[] ladder(int right) throws Exception {
        JSONArray steps = seed.getJSONArray("quiz_ladder");
        int now = 0;
        int nextRight = steps.getJSONObject(steps.length() - 1).getInt("right");
        int nextReward = steps.getJSONObject(steps.length() - 1).getInt("reward");
        for (int i = steps.length() - 1; i >= 0; i--) {
            JSONObject step = steps.getJSONObject(i);
            if (right >= step.getInt("right")) {
                now = Math.max(now, step.getInt("reward"));
            } else {
                nextRight = step.getInt("right");
                nextReward = step.getInt("reward");
            }
        }
        return new int[]{now, nextRight, nextReward};
    }

    JSONObject handle(String call, BackendServer.Request r) throws Exception {
        BackendState.User user = user(r);
        JSONObject data = new JSONObject();
        switch (call) {
            case "init":
                return reply(0, "", seed.getJSONObject("config"));
            case "reportUser":
                if (user == null) {
                    return reply(1, "用户不存在", null);
                }
                player(user).reported.add(user.id);
                return reply(0, "", null);
            case "getGameDetail": {
                JSONObject game = game(r.intParam("id", -1));
                return game == null ? reply(1, "不存在该游戏", null) : reply(0, "", gameJson(game, user));
            }
            case "getCoinInfo": {
                Player player = user == null ? null : player(user);
                JSONArray list = new JSONArray();
                JSONArray games = seed.getJSONArray("games");
                for (int i = 0; i < games.length(); i++) {
                    list.put(gameJson(games.getJSONObject(i), user));
                }
                data.put("today_coin", player == null ? 0 : player.todayCoin);
                data.put("total_coin", player == null ? 0 : player.totalCoin);
                data.put("task_finish_ratio", finishRatio(player));
                data.put("game_times", player == null ? 0 : player.gameTimes);
                data.put("total_page", 1);
                data.put("game_list", list);
                return reply(0, "", data);
            }
            case "getQuestions": {
                JSONArray questions = seed.getJSONArray("questions");
                int start = 0;
                try {
                    start = Integer.parseInt(r.params.getOrDefault("data", "0_0_0").split("_")[0]);
                } catch (NumberFormatException ignored) {
                }
                JSONArray list = new JSONArray();
                for (int i = 0; i < 3 && i < questions.length(); i++) {
                    list.put(questions.getJSONObject((start + i) % questions.length()));
                }
                data.put("data", ((start + 3) % questions.length()) + "_0_0");
                data.put("list", list);
                return reply(0, "", data);
            }
            case "consumeEnergy": {
                int[] step = ladder(Math.max(0, r.intParam("rightNum", r.intParam("right_num", 0))));
                data.put("now_reward", String.valueOf(step[0]));
                data.put("next_right_num", step[1]);
                data.put("next_reward", String.valueOf(step[2]));
                return reply(0, "", data);
            }
            case "claimReward": {
                if (user == null) {
                    return reply(1, "请先登录", null);
                }
                int reward = ladder(Math.max(0, r.intParam("rightNum", r.intParam("right_num", 0))))[0];
                if (r.intParam("isDouble", r.intParam("is_double", 0)) == 1) {
                    reward *= 2;
                }
                if (reward > 0 && state.takeDaily(user, "game:quiz", seed.getInt("claim_limit_per_day"))) {
                    pay(user, reward, "猜成语奖励");
                } else {
                    reward = 0;
                }
                data.put("reward", String.valueOf(reward));
                return reply(0, "", data);
            }
            case "claimCaCaReward": {
                if (user == null) {
                    return reply(1, "请先登录", null);
                }
                int gameId = r.intParam("mediaGameId", r.intParam("media_game_id", -1));
                if (game(gameId) == null) {
                    return reply(1, "不存在该游戏", null);
                }
                int reward = 0;
                if (player(user).cacaClaims.add(state.today() + ":" + gameId)) {
                    reward = seed.getInt("caca_reward");
                    pay(user, reward, "刮卡奖励");
                }
                data.put("reward", String.valueOf(reward));
                return reply(0, "", data);
            }
            case "submitReward": {
                if (user == null) {
                    return reply(1, "请先登录", null);
                }
                int gameId = r.intParam("gameId", r.intParam("game_id", -1));
                int stageNumber = r.intParam("stage", -1);
                JSONObject game = game(gameId);
                if (game == null) {
                    return reply(1, "不存在该游戏", null);
                }
                JSONArray stages = gameJson(game, user).getJSONArray("reward_stage_list");
                for (int i = 0; i < stages.length(); i++) {
                    JSONObject stage = stages.getJSONObject(i);
                    if (stage.getInt("stage") != stageNumber) {
                        continue;
                    }
                    if (stage.getInt("btn_status") != 1) {
                        return reply(1, stage.getInt("btn_status") == 2 ? "奖励已领取" : "任务未完成", null);
                    }
                    int reward = Integer.parseInt(stage.getString("reward"));
                    player(user).claimedStages.add(gameId + ":" + stageNumber);
                    pay(user, reward, "游戏奖励");
                    data.put("reward_desc", "获得" + reward + "金币");
                    data.put("reward_num", reward);
                    data.put("task_finish_ratio", finishRatio(player(user)));
                    return reply(0, "", data);
                }
                return reply(1, "任务不存在", null);
            }
            default:
                return reply(1, "unknown call", null);
        }
    }

    /** h5/game/<id>.html: the H5 game itself (a plain page); opening it with user_id counts a play. */
    String page(String path, BackendServer.Request r) throws Exception {
        String name = path.substring("h5/game/".length()).replace(".html", "");
        JSONObject game;
        try {
            game = game(Integer.parseInt(name));
        } catch (NumberFormatException e) {
            return null;
        }
        if (game == null) {
            return null;
        }
        BackendState.User user = user(r);
        if (user != null) {
            Player player = player(user);
            player.plays.merge(game.getInt("id"), 1, Integer::sum);
            player.gameTimes++;
        }
        return BackendFiles.html(game.getString("title"), BackendFiles.escape(game.getString("description")));
    }
}
