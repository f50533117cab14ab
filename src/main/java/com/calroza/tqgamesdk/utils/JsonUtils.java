/*
 * Turns JSON text from the SDK's server into model objects, and offers lenient field readers that
 * return a fallback instead of throwing. Each public parse*Response method reads code, message,
 * server_time and data through the String overloads of the opt helpers, and each of those calls
 * builds its own JSONObject from the text. The data object goes to a private parser, which fills a
 * model and descends into nested arrays. Missing or mistyped fields become the caller's fallback,
 * and a failed nested array becomes null. The shared debugMode flag decides whether the helpers
 * print the exceptions they swallow.
 */
package com.calroza.tqgamesdk.utils;

import android.text.TextUtils;

import com.calroza.tqgamesdk.model.ApiResponse;
import com.calroza.tqgamesdk.model.GameInfo;
import com.calroza.tqgamesdk.model.Question;
import com.calroza.tqgamesdk.model.QuestionResponse;
import com.calroza.tqgamesdk.model.TaskInfo;
import com.calroza.tqgamesdk.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json类型数据解析工具类
 */
public class JsonUtils {

    /**
     * When true, the opt helpers print the stack trace of each JSONException they swallow;
     * jsonToMap prints its own regardless of this flag.
     */
    public static boolean debugMode = false;

    /**
     * Copies the top-level keys of a JSON object into a HashMap, keeping nested objects and arrays
     * as JSONObject and JSONArray values. If the text is not a JSON object, it prints the trace
     * and returns null.
     */
    public static Map<String, Object> jsonToMap(String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            Iterator<String> it = jsonObject.keys();
            Map<String, Object> map = new HashMap<>();

            while (it.hasNext()) {
                String key = it.next();
                map.put(key, jsonObject.get(key));
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Keeps data as text, because getString also returns non-string values such as a nested object
     * as their JSON text. Null or empty input returns null, but unparseable text still yields a
     * response with code -1, an empty message, the current time and empty data, since each field
     * falls back on its own.
     */
    public static ApiResponse<String> parseStringResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ApiResponse<String> apiResponse = new ApiResponse<>();
        // Each opt call reparses the whole string, so filling four fields means four parses of
        // json.
        apiResponse.code = JsonUtils.optInt(json, "code", -1);
        apiResponse.message = JsonUtils.optString(json, "message", "");
        // The device's current time is the fallback when server_time is absent or not a number.
        apiResponse.serverTime = JsonUtils.optLong(json, "server_time", System.currentTimeMillis());
        apiResponse.data = JsonUtils.optString(json, "data", "");
        return apiResponse;
    }

    /**
     * Uses the same envelope as parseStringResponse, but data must be a JSON object; if it is
     * missing or not an object, data stays null while code and message are still filled.
     */
    public static ApiResponse<GameInfo> parseGameResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ApiResponse<GameInfo> apiResponse = new ApiResponse<>();
        apiResponse.code = JsonUtils.optInt(json, "code", -1);
        apiResponse.message = JsonUtils.optString(json, "message", "");
        apiResponse.serverTime = JsonUtils.optLong(json, "server_time", System.currentTimeMillis());
        apiResponse.data = parseGame(JsonUtils.optJSONObject(json, "data", null));
        return apiResponse;
    }

    public static ApiResponse<UserInfo> parseUserInfoResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ApiResponse<UserInfo> apiResponse = new ApiResponse<>();
        apiResponse.code = JsonUtils.optInt(json, "code", -1);
        apiResponse.message = JsonUtils.optString(json, "message", "");
        apiResponse.serverTime = JsonUtils.optLong(json, "server_time", System.currentTimeMillis());
        apiResponse.data = parseUserInfo(JsonUtils.optJSONObject(json, "data", null));
        return apiResponse;
    }


    /**
     * Counts default to 0 and coin amounts to 0.0, and the doubles are narrowed to float, so very
     * large or precise amounts lose digits.
     */
    private static UserInfo parseUserInfo(JSONObject object) {
        if (object == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.totalPage = JsonUtils.optInt(object, "total_page", 0);
        userInfo.gameTimes = JsonUtils.optInt(object, "game_times", 0);
        userInfo.todayCoin = (float) JsonUtils.optDouble(object, "today_coin", 0.0);
        userInfo.totalCoin = (float) JsonUtils.optDouble(object, "total_coin", 0.0);
        userInfo.taskFinishRatio = (float) JsonUtils.optDouble(object, "task_finish_ratio", 0.0);
        // If game_list is missing, or any one element is not an object, games stays null rather
        // than holding a partial list.
        userInfo.games = parseGameList(JsonUtils.optJSONArray(object, "game_list", null));
        return userInfo;
    }

    /**
     * Parses the elements with parseGame in array order. getJSONObject throws on a non-object
     * element, and the catch then drops every game already parsed and returns null.
     */
    private static List<GameInfo> parseGameList(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            List<GameInfo> gameInfos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                gameInfos.add(parseGame(array.getJSONObject(i)));
            }
            return gameInfos;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Writes the same value into paired fields: id and mediaGameId both get id, title, gameName
     * and name all get title, and tasks and taskList refer to one shared list, so a change made
     * through either field shows in both. Integers default to -1 and strings to empty; any
     * exception yields null rather than a partly filled object.
     */
    private static GameInfo parseGame(JSONObject object) {
        if (object == null) {
            return null;
        }
        try {
            GameInfo gameInfo = new GameInfo();
            gameInfo.id = gameInfo.mediaGameId = JsonUtils.optInt(object, "id", -1);
            gameInfo.gameId = JsonUtils.optInt(object, "game_id", -1);
            gameInfo.title = gameInfo.gameName = gameInfo.name = JsonUtils.optString(object, "title", "");
            gameInfo.description = JsonUtils.optString(object, "description", "");
            gameInfo.showCoinMsg = JsonUtils.optString(object, "show_coin_msg", "");
            gameInfo.buttonText = JsonUtils.optString(object, "button_msg", "");
            gameInfo.url = JsonUtils.optString(object, "url", "");
            // The banner lists stay null when their array is missing or unreadable, unlike the
            // string fields, which default to empty.
            gameInfo.evenCoverImages = JsonUtils.optStringList(object, "game_min_banners", null);
            gameInfo.oddCoverImages = JsonUtils.optStringList(object, "game_max_banners", null);
            gameInfo.gameSmallVideo = JsonUtils.optString(object, "game_small_video", "");
            gameInfo.gameBigVideo = JsonUtils.optString(object, "game_big_video", "");
            gameInfo.tasks = gameInfo.taskList = parseRewardStages(JsonUtils.optJSONArray(object, "reward_stage_list", null));
            gameInfo.colorStart = JsonUtils.optString(object, "bg_color_1", "");
            gameInfo.colorCenter = JsonUtils.optString(object, "bg_color_2", "");
            gameInfo.colorEnd = JsonUtils.optString(object, "bg_color_3", "");
            gameInfo.apiType = JsonUtils.optInt(object, "api_type", -1);
            gameInfo.gameType = JsonUtils.optInt(object, "game_type", -1);
            gameInfo.miniProgramType = JsonUtils.optInt(object, "mini_status", -1);
            gameInfo.gameForm = JsonUtils.optInt(object, "game_form", -1);
            gameInfo.appId = JsonUtils.optString(object, "wx_app_id", "");
            gameInfo.userName = JsonUtils.optString(object, "wx_miniprogram_id", "");
            return gameInfo;
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Maps each reward stage to a TaskInfo whose id and taskId both come from stage. As in
     * parseGameList, one non-object element makes the whole result null.
     */
    private static List<TaskInfo> parseRewardStages(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            List<TaskInfo> taskInfos = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.status = JsonUtils.optInt(object, "btn_status", -1);
                taskInfo.id = taskInfo.taskId = JsonUtils.optInt(object, "stage", -1);
                taskInfo.title = JsonUtils.optString(object, "score_msg", "");
                // reward is read as text, so a numeric reward of 20 arrives as the string "20".
                taskInfo.rewardCoin = JsonUtils.optString(object, "reward", "");
                taskInfo.score = JsonUtils.optInt(object, "score", -1);
                taskInfos.add(taskInfo);
            }
            return taskInfos;
        } catch (Exception ignored) {
        }
        return null;
    }


    public static ApiResponse<QuestionResponse> parseQuestionSetResponse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        ApiResponse<QuestionResponse> apiResponse = new ApiResponse<>();
        apiResponse.code = JsonUtils.optInt(json, "code", -1);
        apiResponse.message = JsonUtils.optString(json, "message", "");
        apiResponse.serverTime = JsonUtils.optLong(json, "server_time", System.currentTimeMillis());
        apiResponse.data = parseQuestionSet(JsonUtils.optJSONObject(json, "data", null));
        return apiResponse;
    }

    /**
     * subjectData keeps the data field as text, with "0_0_0" when it is absent. questions stays
     * null when list is missing or any entry is not an object.
     */
    private static QuestionResponse parseQuestionSet(JSONObject object) {
        if (object == null) {
            return null;
        }
        QuestionResponse response = new QuestionResponse();
        response.subjectData = JsonUtils.optString(object, "data", "0_0_0");
        response.questions = parseQuestions(JsonUtils.optJSONArray(object, "list", null));
        return response;
    }

    /**
     * Reads each question's options from confuse, its answer from correct, its title from name and
     * its image from pic. Ids default to 0 here, not to the -1 used for games and tasks.
     */
    private static List<Question> parseQuestions(JSONArray array) {
        if (array == null) {
            return null;
        }
        try {
            List<Question> questionList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Question question = new Question();
                JSONObject object = array.getJSONObject(i);
                question.id = JsonUtils.optInt(object, "id", 0);
                question.options = JsonUtils.optStringList(object, "confuse", null);
                question.answer = JsonUtils.optString(object, "correct", "");
                question.title = JsonUtils.optString(object, "name", "");
                question.imageUrl = JsonUtils.optString(object, "pic", "");
                questionList.add(question);
            }
            return questionList;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * 解析json里面的Long值
     * <p>
     * <p>
     * 在所有解析过程中断言都不正确的话，将会返回默认值{@code fallback}
     *
     * @param json     json对象
     * @param key      关键字
     * @param fallback 默认值
     */
    public static Long optLong(JSONObject json, String key, Long fallback) {
        // A null fallback passes straight through, so the boxed overloads can return null.
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }
        try {
            // getLong truncates a fractional number, so 12.9 gives 12; a missing key or
            // non-numeric value lands in the catch.
            return json.getLong(key);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * 解析json里面的Long值。详见{@link #optLong(JSONObject, String, Long)}
     */
    public static Long optLong(String json, String key, Long fallback) {
        // Invalid JSON text is caught here and gives the fallback, the same result as a missing
        // key.
        if (TextUtils.isEmpty(json)) {
            return fallback;
        }
        try {
            return optLong(new JSONObject(json), key, fallback);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * 解析json里面的long值。详见{@link #optLong(JSONObject, String, Long)}
     */
    public static long optLong(String json, String key, long fallback) {
        // The boxed fallback is non-null and getLong yields a primitive, so the boxed overload
        // cannot return null here and unboxing its result cannot throw.
        return optLong(json, key, Long.valueOf(fallback));
    }

    /**
     * 解析json里面的Int值
     * <p>
     * <p>
     * 在所有解析过程中断言都不正确的话，将会返回默认值{@code fallback}
     *
     * @param json     json对象
     * @param key      关键字
     * @param fallback 默认值
     */
    public static Integer optInt(JSONObject json, String key, Integer fallback) {
        // Follows the same contract as optLong; getInt truncates, so 3.7 gives 3.
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * 解析json里面的Int值。详见{@link #optInt(JSONObject, String, Integer)}
     */
    public static Integer optInt(String json, String key, Integer fallback) {
        if (TextUtils.isEmpty(json)) {
            return fallback;
        }
        try {
            return optInt(new JSONObject(json), key, fallback);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * 解析json里面的int值。详见{@link #optInt(JSONObject, String, Integer)}
     */
    public static int optInt(JSONObject json, String key, int fallback) {
        return optInt(json, key, Integer.valueOf(fallback));
    }

    /**
     * 解析json里面的int值。详见{@link #optInt(JSONObject, String, Integer)}
     */
    public static int optInt(String json, String key, int fallback) {
        return optInt(json, key, Integer.valueOf(fallback));
    }

    /**
     * Returns the fallback on a null object, an empty or missing key, or a value getDouble cannot
     * convert. There is no String overload, so callers must parse the text first.
     */
    public static Double optDouble(JSONObject json, String key, Double fallback) {
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }

        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    public static double optDouble(JSONObject json, String key, double fallback) {
        return optDouble(json, key, Double.valueOf(fallback));
    }

    /**
     * 解析json里面的String值
     * <p>
     * <p>
     * 在所有解析过程中断言都不正确的话，将会返回默认值{@code fallback}
     *
     * @param json     json对象
     * @param key      关键字
     * @param fallback 默认值
     */
    public static String optString(JSONObject json, String key, String fallback) {
        // getString does not fail on non-string values: the number 5 comes back as "5", and an
        // object comes back as its JSON text.
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }

        try {
            return json.getString(key);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    public static String optString(String json, String key, String fallback) {
        if (TextUtils.isEmpty(json)) {
            return fallback;
        }
        try {
            return optString(new JSONObject(json), key, fallback);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * 解析json里面的String列表
     * <p>
     * <p>
     * 在所有解析过程中断言都不正确的话，将会返回默认值{@code fallback}
     *
     * @param json     json对象
     * @param key      关键字
     * @param fallback 默认值
     */
    public static List<String> optStringList(JSONObject json, String key, List<String> fallback) {
        // Builds a new list, converting each element with getString, so numbers become their text.
        // Any failure, such as a missing key or a non-array value, returns the fallback rather
        // than a partial list.
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }

        try {
            JSONArray array = json.getJSONArray(key);
            if (array == null) {
                return fallback;
            }
            List<String> stringList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                stringList.add(array.getString(i));
            }
            return stringList;
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * 解析json里面的JSONObject值
     * <p>
     * <p>
     * 在所有解析过程中断言都不正确的话，将会返回默认值{@code fallback}
     *
     * @param json     json对象
     * @param key      关键字
     * @param fallback 默认值
     */
    public static JSONObject optJSONObject(JSONObject json, String key, JSONObject fallback) {
        // A missing value or a non-object value gives the fallback; a string that holds JSON text
        // is not converted into an object.
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }
        try {
            return json.getJSONObject(key);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }

    /**
     * Every parse*Response method extracts data through this overload, which reparses the whole
     * text once more.
     */
    public static JSONObject optJSONObject(String json, String key, JSONObject fallback) {
        if (TextUtils.isEmpty(json)) {
            return fallback;
        }
        try {
            return optJSONObject(new JSONObject(json), key, fallback);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }


    /**
     * 解析json里面的JSONArray值
     * <p>
     * <p>
     * 在所有解析过程中断言都不正确的话，将会返回默认值{@code fallback}
     *
     * @param json     json对象
     * @param key      关键字
     * @param fallback 默认值
     */
    public static JSONArray optJSONArray(JSONObject json, String key, JSONArray fallback) {
        // Follows the same contract as optJSONObject, but for arrays; the private parsers reach
        // nested lists only through this method.
        if (json == null || TextUtils.isEmpty(key)) {
            return fallback;
        }

        try {
            return json.getJSONArray(key);
        } catch (JSONException e) {
            if (debugMode) {
                e.printStackTrace();
            }
        }
        return fallback;
    }
}
