/*
 * Runs the task center tab: a sign-in calendar, a rotating banner, new-user and daily task lists,
 * a rewarded-video counter with a cooldown, and the user's cash and coin balances. onResume posts
 * the sign-in list request through OkHttpRequestUtil. Every reply comes back to
 * requestSucceedResult or requestFailureMessage, which pick a branch by matching the request URL.
 * A successful sign-in list reply also fills the banner and then requests both task lists. Parsing
 * sets today_sign, today_double and signInDayNum, and the click handlers and showSigninMessage
 * read them. One Handler drives three loops: banner rotation every 5 seconds, a one-second
 * countdown tick, and a delayed balance refresh. onDestroyView stops all of them.
 */
package com.alvavia.cointrade.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.calroza.tqgamesdk.TQGameSDK;
import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.me.MeGetMoneyActivity;
import com.alvavia.cointrade.activity.me.MeWalletActivity;
import com.alvavia.cointrade.activity.me.PersonalInfoActivity;
import com.alvavia.cointrade.activity.me.RequestFriendActivity;
import com.alvavia.cointrade.activity.me.TaskPage_ShowSignInMessageActivtiy;
import com.alvavia.cointrade.adapter.AdapterItemOnClickListener;
import com.alvavia.cointrade.adapter.MePage_BannerViewPagerAdapter;
import com.alvavia.cointrade.adapter.TaskPage_TaskListAdapter;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.ActionTaskList;
import com.alvavia.cointrade.bean.Banner;
import com.alvavia.cointrade.bean.SigninMessage;
import com.alvavia.cointrade.customview.EasyLayerFrameLayout;
import com.alvavia.cointrade.customview.ScorllViewListView;
import com.alvavia.cointrade.customview.dialog.ActionWaitDialog;
import com.alvavia.cointrade.customview.dialog.TaskPage_SigninSucceedDialog;
import com.alvavia.cointrade.httprequest.HttpRequestUtil;
import com.alvavia.cointrade.httprequest.OkHttpRequestUtil;
import com.alvavia.cointrade.httprequest.RequestFailureCode;
import com.alvavia.cointrade.util.BasicUtil;
import com.alvavia.cointrade.util.DateAndTimeUtil;
import com.alvavia.cointrade.util.DensityUtil;
import com.alvavia.cointrade.util.JsonUtil;
import com.alvavia.cointrade.util.OwerToastShow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的 任务中心 页面
 */

public class MainPage_TaskPageFragment extends Fragment implements HttpRequestUtil.HttpRequestResultInterface,AdapterItemOnClickListener, View.OnClickListener {

    /**
     * Root view inflated in onCreateView. Every findViewById goes through it, so any view access
     * before onCreateView would fail on null.
     */
    private View viewFragment;
    /**
     * Switches the page between loading, no-data, error and normal states. Both of its error views
     * retry by reloading the sign-in list.
     */
    private EasyLayerFrameLayout easyLayout_main;
    private ViewPager vp_banner;
    private LinearLayout ly_vpdian;
    private ScorllViewListView lv_newUserTask, lv_everydayTaskTask;
    /**
     * The new-user adapter is built with type 0 and the daily adapter with type 1. Each passes its
     * type back through onAdapterItemOnClick, which tells the fragment which list a clicked
     * position indexes.
     */
    private TaskPage_TaskListAdapter newUserTaskAdapter,everydayTaskAdapter;
    private MePage_BannerViewPagerAdapter bannerAdapter;
    /**
     * One indicator dot per banner, rebuilt by initBannerViewPic. The page listener indexes it
     * with bannerList.size(), so the two must stay the same length.
     */
    private ImageView[] bannerDotList;
    /**
     * tv_daojiTime shows the seconds left in the video cooldown. tv_daojiTimeOver replaces it once
     * the count reaches zero.
     */
    private TextView tv_daojiTime, tv_daojiTimeOver;

    /**
     * Shared by every navigation in this class; each use builds a fresh Intent before starting an
     * activity.
     */
    private Intent intent;
    /**
     * Created on the first task completion and then reused. Either request callback dismisses it,
     * whatever the request was.
     */
    private ActionWaitDialog waitDialog;
    /**
     * today_sign and today_double come from the sign-in list reply and are compared with 0 and 1
     * to choose the sign-in button's action and look. signInDayNum counts the list entries whose
     * is_sign is 1.
     */
    private int today_double, today_sign, signInDayNum;
    private final int maxSpaceLookAudioTaskTime = 20;//多少秒后点击可再次获得视频任务奖励
    /**
     * While this is 1, countdown ticks skip the decrement. A video tap sets it to 1 and onResume
     * sets it back to 0, so the cooldown only runs after the user returns to this page.
     */
    private int daojishitimestate = 0;
    /**
     * Set to maxSpaceLookAudioTaskTime when a video is started and lowered by one on each
     * one-second tick. Any value above 0 blocks another video tap.
     */
    private int lookAudioTaskTimeSpan = 0;//当播放广文视频任务后所需要等待的时间
    /**
     * Stays -1 until showActionShengYuNum loads it from the "commentAD" preferences. After that it
     * is written back after each decrement.
     */
    private int taskLookJLSP_num = -1;//当日广告观看的次数

    //请求链接
    private String getSigninMessageListUrl = "/Dapi/task/Signin_list";
    /**
     * "/Dapi/task/Signin" is a prefix of getSigninMessageListUrl. A contains() check on this path
     * therefore also matches sign-in list replies, which is why the dispatch in
     * requestSucceedResult excludes the list URL explicitly.
     */
    private String signinActionUrl = "/Dapi/task/Signin";
    private String getNewUserTaskUrl = "/Dapi/task/get_newbie_task_list2";
    private String getEverydayTaskUrl = "/Dapi/task/get_daily_task_list2";
    private String completeTaskNewUrl = "/Dapi/Task/execute_task2";

    /**
     * Passes this fragment as the result callback, so every request made through it reports back
     * to requestSucceedResult or requestFailureMessage.
     */
    private OkHttpRequestUtil requestUtil = new OkHttpRequestUtil(this);
    private ArrayList<SigninMessage> signinList = new ArrayList<>();
    /**
     * The adapters hold these same list objects. The fragment refreshes them with clear and addAll
     * and never replaces them, so the adapters keep seeing current data.
     */
    private ArrayList<ActionTaskList> newUserTaskList = new ArrayList<>(), everydayTaskList = new ArrayList<>();

    /**
     * Field read by the page listener and the banner setup. requestSucceedResult declares a local
     * variable with the same name, so it updates this field through this.bannerList.
     */
    private ArrayList<Banner> bannerList = new ArrayList<>();
    private final int CHANGE_BANNER = 557;
    private int banner_change_time = 5000;
    private final int change_lookaudiospacetime_code = 23434;//播放视频的间隔倒计时时间获取并显示
    /**
     * Message code for the delayed balance refresh posted from onResume.
     */
    private final int update_usercoin_code = 0x63dc;

    /**
     * Handler created without a Looper argument, so it binds to the looper of the thread that
     * constructs the fragment. Its messages update views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Advances the banner by one page and wraps to 0 after the last. With 3 banners
                // the sequence is 0→1→2→0. Each run schedules the next one banner_change_time
                // later, so one send starts a loop that only removeMessages or
                // removeCallbacksAndMessages ends.
                case CHANGE_BANNER:
                    if (vp_banner == null || bannerList == null || bannerList.isEmpty())
                        return;
                    int current = vp_banner.getCurrentItem();
                    if (current < bannerList.size() - 1) {
                        ++current;
                    } else {
                        current = 0;
                    }
                    vp_banner.setCurrentItem(current);
                    if (handler != null)
                        handler.sendEmptyMessageDelayed(CHANGE_BANNER, banner_change_time);
                    break;
                case change_lookaudiospacetime_code:
                    // Rescheduled before the early return, so this tick keeps firing every second
                    // even while the countdown is paused or finished.
                    handler.sendEmptyMessageDelayed(change_lookaudiospacetime_code, 1000); //延时1秒
                    if(daojishitimestate==1 || lookAudioTaskTimeSpan<=0)
                        return;
                    if(lookAudioTaskTimeSpan>0)
                        lookAudioTaskTimeSpan--;
                    // Example: at 20 the tick lowers the value to 19 and shows "19秒". At 1 it
                    // lowers it to 0, hides the number and shows the finished label.
                    if (lookAudioTaskTimeSpan <= 0) {
                        tv_daojiTime.setVisibility(View.GONE);
                        tv_daojiTimeOver.setVisibility(View.VISIBLE);
                    } else {
                        tv_daojiTime.setVisibility(View.VISIBLE);
                        tv_daojiTimeOver.setVisibility(View.GONE);
                        tv_daojiTime.setText(lookAudioTaskTimeSpan + "秒");
                    }
                    break;
                case update_usercoin_code:
                    showUserMoneyAndCoinView();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent view.
        viewFragment = inflater.inflate(R.layout.fragment_mainpage_taskpage, null);
        // init must run first because it finds the list views that the adapters are attached to
        // below. showActionShengYuNum also needs viewFragment to show the remaining video count.
        init();
        showActionShengYuNum();
        newUserTaskAdapter = new TaskPage_TaskListAdapter(newUserTaskList, viewFragment.getContext(), this, 0);
        lv_newUserTask.setAdapter(newUserTaskAdapter);
        everydayTaskAdapter = new TaskPage_TaskListAdapter(everydayTaskList, viewFragment.getContext(), this, 1);
        lv_everydayTaskTask.setAdapter(everydayTaskAdapter);
        if (handler != null) {
            // Clears any pending messages before starting the countdown tick, so only one
            // one-second loop runs in this view.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(change_lookaudiospacetime_code);
        }
        return viewFragment;
    }

    /**
     * Looks up views and sets click listeners. It does not start any requests; loading begins in
     * onResume.
     */
    private void init() {
        viewFragment.findViewById(R.id.btn_getMoney).setOnClickListener(this);
        viewFragment.findViewById(R.id.btn_duihuan).setOnClickListener(this);
        tv_daojiTime = (TextView) viewFragment.findViewById(R.id.tv_daojiTime);
        tv_daojiTimeOver = (TextView) viewFragment.findViewById(R.id.tv_daojiTimeOver);
        ly_vpdian = (LinearLayout) viewFragment.findViewById(R.id.ly_vpdian);
        vp_banner = (ViewPager) viewFragment.findViewById(R.id.vp_banner);
        lv_newUserTask = (ScorllViewListView) viewFragment.findViewById(R.id.lv_newUserTask);
        lv_newUserTask.setFocusable(false);
        viewFragment.findViewById(R.id.btn_signin).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_lunzhuan).setOnClickListener(this);
        viewFragment.findViewById(R.id.layout_getcoinjili).setOnClickListener(this);
        lv_everydayTaskTask = (ScorllViewListView) viewFragment.findViewById(R.id.lv_everydayTaskTask);
        lv_everydayTaskTask.setFocusable(false);
        easyLayout_main = (EasyLayerFrameLayout) viewFragment.findViewById(R.id.easyLayout_main);
        // A retry reloads only the sign-in list. A successful reply then refreshes the banners and
        // both task lists as well.
        easyLayout_main.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSigninMessageData();
            }
        });
        easyLayout_main.setGetDataErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSigninMessageData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_goLogin://未登录时界面上的登录按钮
                intent = new Intent();
                intent.setClass(viewFragment.getContext(), LoginActivity.class);
                intent.putExtra("requestCode","20");
                viewFragment.getContext().startActivity(intent);
                break;
            case R.id.btn_getMoney://现金提现
                // When the user is not logged in, checkLoginStatus opens the login page itself and
                // returns false, so these branches need no else.
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeGetMoneyActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.btn_duihuan://积分兑换
                if (checkLoginStatus()) {
                    intent = new Intent();
                    intent.setClass(viewFragment.getContext(), MeWalletActivity.class);
                    viewFragment.getContext().startActivity(intent);
                }
                break;
            case R.id.btn_showSignMessage://签到信息详情按钮事件
                intent = new Intent();
                intent.setClass(viewFragment.getContext(), TaskPage_ShowSignInMessageActivtiy.class);
                // The whole sign-in list is passed as a Serializable extra, so the detail page
                // receives its own copy of the entries.
                intent.putExtra("sigList", signinList);
                viewFragment.getContext().startActivity(intent);
                break;
            case R.id.btn_signin:
                //点击列表中的签到按钮触发事件
                if (checkLoginStatus() && today_sign == 0) {
                    signinAction();
                } else if (today_sign == 1 && today_double == 0) {
                    BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), "24");
                }
                break;
            case R.id.layout_lunzhuan:
                if (checkLoginStatus()) {
                    // Hands the consumer id to the game SDK as a string before opening its home
                    // page.
                    TQGameSDK.INSTANCE.loginSucc("" + AppApplication.consumer.getId());
                    TQGameSDK.INSTANCE.startTQGameHome("" + AppApplication.consumer.getId());
                }
                break;
            case R.id.layout_getcoinjili://视频模块，点击查看视频
                // The checks run in order. A count of 0 shows a toast, and an active cooldown
                // silently ignores the tap. Only after both pass is the count lowered and saved,
                // for example from 10 to 9.
                if (taskLookJLSP_num == 0) {
                    OwerToastShow.show("次数不够,请明天再来吧！");
                    return;
                }
                if (lookAudioTaskTimeSpan > 0) {
                    return;
                }
                taskLookJLSP_num--;
                ((TextView) viewFragment.findViewById(R.id.tv_jlspNum)).setText(taskLookJLSP_num + "");
                updateTaskPlaySYNum();

                // Pauses the countdown before the video page opens. The 20-second cooldown then
                // starts counting only after onResume clears this flag.
                daojishitimestate = 1;
                BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), "23");
                lookAudioTaskTimeSpan = maxSpaceLookAudioTaskTime;
                handler.removeMessages(lookAudioTaskTimeSpan);
                break;
        }
    }

    /**
     * 显示当日还有几次广告任务
     */
    private void showActionShengYuNum() {
        //判断当前日期，若不是今天则将剩余次数归为10
        SharedPreferences preferences = AppApplication.context.getSharedPreferences("commentAD", Context.MODE_PRIVATE);
        // Today's date as month and day. When it differs from the stored day, the count resets to
        // 10 and is saved; otherwise the saved count is used, with 10 as the default.
        String dateNowStr = DateAndTimeUtil.getDateFromTimestampAndFormat(System.currentTimeMillis(), "MM/dd");
        String commentAutoRecordTempDay = preferences.getString("taskActionRecordShowDay", null);
        if (commentAutoRecordTempDay == null || !dateNowStr.equals(commentAutoRecordTempDay)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("taskActionRecordShowDay", dateNowStr);
            editor.commit();
            taskLookJLSP_num = 10;
            updateTaskPlaySYNum();
        } else {
            // The new day is saved with commit before the count is reset, so the reset happens
            // once per day even if the fragment is recreated.
            taskLookJLSP_num = preferences.getInt("taskLookJLSP_num", 10);
        }
        ((TextView) viewFragment.findViewById(R.id.tv_jlspNum)).setText(taskLookJLSP_num + "");
    }

    /**
     * 更新当天剩余的广告观看次数
     */
    private void updateTaskPlaySYNum() {
        // Saves the current count with a synchronous commit, so a later read from the same
        // preferences sees it straight away.
        Context mContext = AppApplication.context;
        SharedPreferences save = mContext.getSharedPreferences("commentAD", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = save.edit();
        editor.putInt("taskLookJLSP_num", taskLookJLSP_num);
        editor.commit();
    }

    /**
     * 请求签到信息
     */
    private void getSigninMessageData() {
        // The loading view is shown only on the first load. Later refreshes keep the current
        // content on screen while the request runs.
        if (signinList.isEmpty()) {
            easyLayout_main.showLoadingView();
        }
        // Every request in this class sends the user token and device = 2.
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getSigninMessageListUrl, requestParams);

    }

    /**
     * 任务完成提交
     */
    public void completeNewTaskToServer(int taskType, int action_type) {
        // The dialog blocks the page until a reply arrives. type is 1 for a new-user task and 2
        // for a daily task. task_num carries the task's action type. sign is derived from the
        // token and the "execute_task2" name.
        if (waitDialog == null)
            waitDialog = new ActionWaitDialog(viewFragment.getContext(), false);
        waitDialog.setDiaLogMessage("请稍后...");
        waitDialog.show();
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestParams.put("type", taskType); //1新手任务类、2日常任务
        requestParams.put("task_num", action_type);
        requestParams.put("sign", BasicUtil.getAvertBrushMD5Str(AppApplication.consumer.getToken(), "execute_task2"));
        requestUtil.submitHttpRequest_PostRequest(completeTaskNewUrl, requestParams);
    }

    /**
     * The reply is handled by the sign-in branch of requestSucceedResult, which reloads the list
     * and shows the reward dialog.
     */
    private void signinAction() {
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(signinActionUrl, requestParams);
    }

    /**
     * 请求新用户任务列表
     */
    private void getNewUserTaskList() {
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getNewUserTaskUrl, requestParams);
    }

    /**
     * 请求每日新任务列表
     */
    private void getEverydayTaskList() {
        ArrayMap<String, Object> requestParams = new ArrayMap<>(5);
        requestParams.put("token", AppApplication.consumer.getToken());
        requestParams.put("device", 2);
        requestUtil.submitHttpRequest_PostRequest(getEverydayTaskUrl, requestParams);
    }

    @Override
    public void onAdapterItemOnClick(int taskType, int position) {
        if (!checkLoginStatus())
            return;
        if (taskType == 0 || taskType == 1) {
            ActionTaskList task;
            int typeId;
            if (taskType == 0) {
                task = newUserTaskList.get(position);
                typeId = 1;
            } else {
                task = everydayTaskList.get(position);
                typeId = 2;
            }
            // Action types below 29 only navigate: 7 and any unlisted type switch MainActivity to
            // page 1001, 8 opens the invite page and 10 opens personal info. The cast assumes the
            // hosting context is MainActivity.
            if (task.getActionType() < 29) {//-----------------跳转模块-------------------------
                switch (task.getActionType()) {
                    case 7:
                        ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                        break;
                    case 8:
                        intent = new Intent(viewFragment.getContext(), RequestFriendActivity.class);
                        viewFragment.getContext().startActivity(intent);
                        break;
                    case 10:
                        intent = new Intent(viewFragment.getContext(), PersonalInfoActivity.class);
                        viewFragment.getContext().startActivity(intent);//（个人信息）
                        break;
                    default:
                        ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                        break;
                }
            } else {
                // For action types 29 and above, deal_status decides the step. 0 takes the user to
                // the place where the task is done. 1 submits the task to claim the reward. 2
                // opens the rewarded-video page with the action type as its code.
                if (task.getDeal_status() == 0) {//-----------------跳转模块-------------------------
                    switch (task.getActionType()) {
                        case 31://播放激励视频
                            BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), task.getActionType() + "");
                            break;
                        case 30:
                            checkLoginStatus();
                            break;
                        case 32:
                            ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                            break;
                        case 33:
                            ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                            break;
                        case 34:
                            ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                            break;
                        case 37:
                            TQGameSDK.INSTANCE.loginSucc("" + AppApplication.consumer.getId());
                            TQGameSDK.INSTANCE.startTQGameHome("" + AppApplication.consumer.getId());
                            break;
                        case 38:
                            ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                            break;
                        case 36:
                        case 39:
                        case 35://邀请好友
                            intent = new Intent(viewFragment.getContext(), RequestFriendActivity.class);
                            viewFragment.getContext().startActivity(intent);
                            break;
                        case 40:
                            ((com.alvavia.cointrade.activity.MainActivity) viewFragment.getContext()).changeFragmentShowPageView(1001);//（首页）
                            break;
                    }
                } else if (task.getDeal_status() == 1) {
                    completeNewTaskToServer(typeId, task.getActionType());
                } else if (task.getDeal_status() == 2) {
                    BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), task.getActionType() + "");
                }
            }
        }
    }

    /**
     * Reads data.banner_list. The list object is created before parsing starts, so the method
     * returns a list; if the JSON is bad, it holds only the banners parsed before the error.
     */
    private ArrayList<Banner> getBannerListFromJson(String requestResponseStr) {
        ArrayList<Banner> nList = null;
        try {
            nList = new ArrayList<>();
            JSONObject contentData = new JSONObject(requestResponseStr);
            JSONArray dataListJsonArray = contentData.getJSONObject("data").getJSONArray("banner_list");
            for (int i = 0; i < dataListJsonArray.length(); i++) {
                Banner item = new Banner();
                JSONObject itemJsonObject = dataListJsonArray.getJSONObject(i);
                item.setPicture_path(itemJsonObject.getString("banner"));
                String wwwUrl = itemJsonObject.getString("url");
                // The url is stored only when it is non-empty and contains "http"; otherwise the
                // banner gets no web URL.
                if (!TextUtils.isEmpty(wwwUrl) && wwwUrl.contains("http")) {
                    item.setWebUrl(wwwUrl);
                }
                item.setJump_type(itemJsonObject.getInt("jump_type"));
                // joke_id is optional. This inner catch lets a banner without it still be added.
                try {
                    item.setJoke_id(itemJsonObject.getInt("joke_id"));
                } catch (Exception e) {

                }
                nList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nList;
    }

    /**
     * Reads data.tasks_list, and every field is required. A missing key or wrong type ends the
     * loop at that item and returns the tasks parsed before it.
     */
    private ArrayList<ActionTaskList> getTaskListFromJson(String requestResponseStr) {
        ArrayList<ActionTaskList> nList = null;
        try {
            nList = new ArrayList<>();
            JSONObject contentData = new JSONObject(requestResponseStr);
            JSONArray dataListJsonArray = contentData.getJSONObject("data").getJSONArray("tasks_list");
            for (int i = 0; i < dataListJsonArray.length(); i++) {
                ActionTaskList item = new ActionTaskList();
                JSONObject itemJsonObject = dataListJsonArray.getJSONObject(i);
                item.setId(itemJsonObject.getInt("id"));
                item.setActionType(itemJsonObject.getInt("action_type"));
                item.setContent(itemJsonObject.getString("content"));
                item.setTitle(itemJsonObject.getString("task_names"));
                item.setReward_value(itemJsonObject.getString("task_value"));
                item.setReward_type(itemJsonObject.getInt("reward_type"));
                item.setTask_reward(itemJsonObject.getString("task_reward"));
                item.setBtn_content(itemJsonObject.getString("but_name"));
                item.setDeal_status(itemJsonObject.getInt("deal_status"));
                item.setProcess(itemJsonObject.getString("process"));
                nList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nList;
    }

    /**
     * task_info is read before the code check, so a reply without it ends the method in the catch
     * with no toast. On code 200 it shows the message plus the reward, reloads only the list named
     * by type, and stores the returned money as the coin count. The balance labels are not redrawn
     * here.
     */
    private void finishTaskSubmitToServer(String requestResponseStr) {
        try {
            JSONObject json = new JSONObject(requestResponseStr);
            int requestCode = json.getInt("code");
            String responseMessageHint = json.getString("msg");
            JSONObject dataobj = json.getJSONObject("data");
            //task_info
            JSONObject task_infoobj = dataobj.getJSONObject("task_info");
            if (requestCode == 200) {
                OwerToastShow.show(responseMessageHint + task_infoobj.getString("task_reward"));
                int type = task_infoobj.getInt("type");
                //1新手任务类、2日常任务
                if (type == 1) {
                    getNewUserTaskList();
                } else if (type == 2) {
                    getEverydayTaskList();
                }
                JSONObject user_infoobj = dataobj.getJSONObject("user_info");
                int coinNum = user_infoobj.getInt("money");
                AppApplication.consumer.setCoinNum(coinNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when the reply cannot be parsed or lacks data.reward_value.
     */
    private String getRewardValueFromJson(String requestResponseStr) {
        String str = "";
        try {
            JSONObject json = new JSONObject(requestResponseStr);
            JSONObject dataobj = json.getJSONObject("data");
            str = dataobj.getString("reward_value");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Besides building the list, this sets today_sign, today_double and signInDayNum as side
     * effects. The count is reset to 0 first. Example: 30 entries with is_sign 1 on 5 of them give
     * signInDayNum = 5. A parse error leaves the flags at whatever was read before it.
     */
    private ArrayList<SigninMessage> getSigninMessageFromJson(String requestResponseStr) {
        ArrayList<SigninMessage> nList = null;
        try {
            signInDayNum = 0;
            nList = new ArrayList<>();
            JSONObject contentData = new JSONObject(requestResponseStr);
            JSONObject dataObj = contentData.getJSONObject("data");
            today_sign = dataObj.getInt("today_sign");
            today_double = dataObj.getInt("today_double");
            JSONArray dataListJsonArray = dataObj.getJSONArray("list");
            int elementNum = dataListJsonArray.length();
            for (int i = 0; i < elementNum; i++) {
                JSONObject itemJsonObject = dataListJsonArray.getJSONObject(i);
                SigninMessage item = new SigninMessage();
                item.setDay(itemJsonObject.getString("day"));
                item.setReward(itemJsonObject.getString("reward"));
                item.setBonus(itemJsonObject.getString("bonus"));
                item.setIs_sign(itemJsonObject.getInt("is_sign"));
                if (item.getIs_sign() == 1) {
                    signInDayNum++;
                }
                nList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nList;
    }

    /**
     * Marks the dot at the selected position and clears all the others. Swipes and automatic
     * rotation both land here.
     */
    class LookPicturePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < bannerList.size(); i++) {
                if (i == position) {
                    bannerDotList[i].setImageResource(R.drawable.icon_mepage_banner_select);
                } else {
                    bannerDotList[i].setImageResource(R.drawable.icon_mepage_banner_unselect);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Any reply dismisses the wait dialog. For a code other than 200 the server message is shown
     * as a toast; only a failed sign-in list also switches the page to the data-error view.
     */
    @Override
    public void requestSucceedResult(String tag, String requestURL, String requestResponseStr) {
        if (waitDialog != null)
            waitDialog.dismiss();
        int requestCode = JsonUtil.getRequestCode(viewFragment.getContext(), requestResponseStr);
        if (requestCode != 200) {
            String messageTip = JsonUtil.getRequestMessageHint(requestResponseStr);
            OwerToastShow.show(messageTip);
            if (requestURL.contains(getSigninMessageListUrl))
                easyLayout_main.showGetDataErrorView();
            return;
        }
        // The sign-in URL is a prefix of the list URL, so list replies must be excluded here or
        // they would be treated as a sign-in.
        if (requestURL.contains(signinActionUrl) && !requestURL.contains(getSigninMessageListUrl)) {
            //签到请求
            final String rewardValue = getRewardValueFromJson(requestResponseStr);
            // After a sign-in the list is reloaded to refresh the calendar and the today flags.
            // The success dialog gets the reward value and code 24, and both task lists are
            // requested again.
            getSigninMessageData();
            TaskPage_SigninSucceedDialog dialog = new TaskPage_SigninSucceedDialog(viewFragment.getContext(), rewardValue,24);
            dialog.show();
            getNewUserTaskList();
            getEverydayTaskList();
        } else if (requestURL.contains(getSigninMessageListUrl)) {
            ArrayList<SigninMessage> list = getSigninMessageFromJson(requestResponseStr);
            if (list == null || list.isEmpty())
                easyLayout_main.showNoDataView();
            else {
                signinList.clear();
                signinList.addAll(list);
                showSigninMessage(signinList);
                easyLayout_main.showNormalView();
            }
            //轮播广告
            ArrayList<Banner> bannerList = getBannerListFromJson(requestResponseStr);
            if (bannerList != null && !bannerList.isEmpty()) {
                viewFragment.findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);
                this.bannerList.clear();
                this.bannerList.addAll(bannerList);
                // Removes any pending rotation before initBannerShow schedules a new one, so
                // repeated list replies do not stack rotation loops.
                handler.removeMessages(CHANGE_BANNER);
                initBannerShow();
            }
            // Both task lists are requested after every list reply. This is how they get their
            // first data, because onResume only requests them once signinList is non-empty.
            getNewUserTaskList();
            getEverydayTaskList();
        } else if (requestURL.contains(getNewUserTaskUrl)) {
            //新手任务
            ArrayList<ActionTaskList> list = getTaskListFromJson(requestResponseStr);
            if (list == null || list.isEmpty()) {
                // An empty or unparsable reply hides the section but leaves the old items in the
                // list and the adapter.
                viewFragment.findViewById(R.id.layout_newUserTask).setVisibility(View.GONE);
            } else {
                viewFragment.findViewById(R.id.layout_newUserTask).setVisibility(View.VISIBLE);
                newUserTaskList.clear();
                newUserTaskList.addAll(list);
                newUserTaskAdapter.notifyDataSetChanged();
            }
        } else if (requestURL.contains(getEverydayTaskUrl)) {
            //日常任务
            ArrayList<ActionTaskList> list = getTaskListFromJson(requestResponseStr);
            if (list == null || list.isEmpty()) {
                viewFragment.findViewById(R.id.layout_everydayTask).setVisibility(View.GONE);
            } else {
                viewFragment.findViewById(R.id.layout_everydayTask).setVisibility(View.VISIBLE);
                everydayTaskList.clear();
                everydayTaskList.addAll(list);
                everydayTaskAdapter.notifyDataSetChanged();
            }
        } else if (requestURL.contains(completeTaskNewUrl)) {
            //任务结束
            finishTaskSubmitToServer(requestResponseStr);
        }
    }

    @Override
    public void requestFailureMessage(String tag, String requestURL, RequestFailureCode requestFailureCode) {
        if (waitDialog != null)
            waitDialog.dismiss();
        BasicUtil.showRequestErrorHintMessage(requestFailureCode);
        if (requestURL.contains(getSigninMessageListUrl) || requestURL.contains(signinActionUrl)) {
            switch (requestFailureCode) {
                case NETWORK_CONNECT_FAILURE:
                    easyLayout_main.showNetWorkErrorView();
                    break;
                default:
                    easyLayout_main.showGetDataErrorView();
                    break;
            }
        }
    }

    /**
     * 轮播广告
     */
    private void initBannerShow() {
        if (bannerList == null || bannerList.isEmpty()) {
            viewFragment.findViewById(R.id.layout_banner).setVisibility(View.GONE);
        } else {
            viewFragment.findViewById(R.id.layout_banner).setVisibility(View.VISIBLE);
            bannerAdapter = new MePage_BannerViewPagerAdapter(bannerList, viewFragment.getContext());
            vp_banner.setAdapter(bannerAdapter);
            if (handler != null)
                handler.sendEmptyMessageDelayed(CHANGE_BANNER, banner_change_time);
            initBannerViewPic();
        }
    }

    private void initBannerViewPic() {
        if (bannerList != null && bannerList.size() > 0) {
            ly_vpdian.removeAllViews();
            bannerDotList = new ImageView[bannerList.size()];
            // One layout params object, with a 5dp left margin, is shared by all dots. The dot row
            // is rebuilt from scratch on each call, and the first dot starts selected to match
            // page 0.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DensityUtil.getPxFromDp(5), 0, 0, 0);
            ImageView imgView;
            for (int i = 0; i < bannerList.size(); i++) {
                imgView = new ImageView(viewFragment.getContext());
                imgView.setLayoutParams(params);
                bannerDotList[i] = imgView;
                if (i == 0) {
                    bannerDotList[i].setImageResource(R.drawable.icon_mepage_banner_select);
                } else {
                    bannerDotList[i].setImageResource(R.drawable.icon_mepage_banner_unselect);
                }
                ly_vpdian.addView(bannerDotList[i]);
            }
            vp_banner.setCurrentItem(0);
            bannerDotList[0].setEnabled(true);
            vp_banner.setOnPageChangeListener(new LookPicturePageChangeListener());
        } else {
            ly_vpdian.removeAllViews();
        }
    }

    private void showSigninMessage(ArrayList<SigninMessage> signinList) {
        // The header shows the signed-day count out of 30. The button is restyled only when
        // today_sign is 1: it becomes the video-double action if today_double is 0 and is disabled
        // as signed otherwise. When today_sign is 0 the button keeps its layout look.
        Button btn_showSignMessage = (Button) viewFragment.findViewById(R.id.btn_showSignMessage);
        btn_showSignMessage.setText(Html.fromHtml("已签<font color='#FF2357'>" + signInDayNum + "/30</font>天"));
        btn_showSignMessage.setOnClickListener(this);
        if (today_sign == 1) {
            Button btn_signin = (Button) viewFragment.findViewById(R.id.btn_signin);
            if (today_double == 0) {
                btn_signin.setEnabled(true);
                btn_signin.setText(Html.fromHtml("金币奖励X2 <small>(播放视频)</small>"));
                btn_signin.setBackgroundResource(R.drawable.btn_public_qredtored_onclickstyle);
            } else {
                btn_signin.setEnabled(false);
                btn_signin.setText("已签到");
                btn_signin.setBackgroundResource(R.drawable.bg_public_btnbg_qblack_unable);
            }
        }
        LinearLayout layout_signMsg = (LinearLayout) viewFragment.findViewById(R.id.layout_signMsg);
        layout_signMsg.removeAllViews();
        // The day number treated as today: the signed count, plus one if today is not yet signed.
        // Example: 4 signed and not yet signed today gives 5.
        int todayDay = signInDayNum;
        if (today_sign != 1) {
            todayDay++;
        }
        // Shows a 7-day window. Up to 3 signed days start at index 0, 4 to 22 start at
        // signInDayNum-1, and 23 or more start at 23. Example: 10 signed shows 第10天 to 第16天.
        // signinList needs at least start+7 entries.
        int showBeginIndex = 0, showEndIndex;
        if (signInDayNum > 3 && signInDayNum < 23) {
            showBeginIndex = signInDayNum - 1;
        }
        if (signInDayNum >= 23) {
            showBeginIndex = 23;
        }
        showEndIndex = showBeginIndex + 7;
        for (int i = showBeginIndex; i < showEndIndex; i++) {
            View view = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.itemview_taskpage_signmessage, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(lp);
            TextView tv_topAddCoin = (TextView) view.findViewById(R.id.tv_topAddCoin);
            tv_topAddCoin.setVisibility(View.INVISIBLE);
            TextView tv_dayHint = (TextView) view.findViewById(R.id.tv_dayHint);
            tv_dayHint.setText("第" + (i + 1) + "天");
            TextView tv_coinNum = (TextView) view.findViewById(R.id.tv_coinNum);
            SimpleDraweeView sv_iv = (SimpleDraweeView) view.findViewById(R.id.sv_iv);
            // Unsigned days show their reward, plus a bonus badge when the bonus is non-empty and
            // not "0".
            if (signinList.get(i).getIs_sign() != 1) {
                if (!TextUtils.isEmpty(signinList.get(i).getBonus()) && !signinList.get(i).getBonus().equals("0")) {
                    tv_topAddCoin.setVisibility(View.VISIBLE);
                    tv_topAddCoin.setText("+" + signinList.get(i).getBonus());
                }
                tv_coinNum.setText(signinList.get(i).getReward());
            } else {
                tv_coinNum.setVisibility(View.GONE);
                if (signinList.get(i).getDay().equals(todayDay + "") && today_double == 0) {
                    String urlArrayUrl = "res://" + AppApplication.context.getPackageName() + "/" + R.drawable.gif_signin_today;
                    DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(urlArrayUrl).setAutoPlayAnimations(true).build();
                    sv_iv.setController(controller);
                    view.findViewById(R.id.layout_main).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (checkLoginStatus() && today_sign == 0) {
                                signinAction();
                            } else if (today_sign == 1 && today_double == 0) {
                                BasicUtil.startShowADJLAudioTaskPage(viewFragment.getContext(), "24");
                            }
                        }
                    });
                } else {
                    final String urlUrl = "res://" + AppApplication.context.getPackageName() + "/" + R.drawable.icon_signin_signed;
                    sv_iv.setImageURI(urlUrl);
                }
            }
            layout_signMsg.addView(view);
        }
    }

    /**
     * A consumer id of 0 means the user is not logged in. The login page is then started with the
     * string extra requestCode "20" and false is returned.
     */
    public boolean checkLoginStatus() {
        if (AppApplication.consumer.getId() == 0) {
            intent = new Intent();
            intent.setClass(viewFragment.getContext(), LoginActivity.class);
            intent.putExtra("requestCode","20");
            viewFragment.getContext().startActivity(intent);
            return false;
        }
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (!signinList.isEmpty()) {
                getNewUserTaskList();
                getEverydayTaskList();
            }
            showUserMoneyAndCoinView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the pause flag lets a cooldown started by a video tap begin counting once the
        // user is back.
        daojishitimestate = 0;
        getSigninMessageData();
        if (!signinList.isEmpty()) {
            getNewUserTaskList();
            getEverydayTaskList();
        }
        if (handler != null) {
            // The balance is redrawn one second later instead of at once.
            handler.sendEmptyMessageDelayed(update_usercoin_code, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes every pending message: the banner loop, the countdown tick and the balance
        // refresh. Each of them touches views of this layout.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    public void showUserMoneyAndCoinView() {
        // Returns early until onCreateView has finished, since everydayTaskAdapter is set near its
        // end. Logged-out users, with id 0, see zero for both values.
        if (viewFragment == null || everydayTaskAdapter == null)
            return;
        if (AppApplication.consumer.getId() > 0) {
            ((TextView) viewFragment.findViewById(R.id.tv_my_money)).setText("" + AppApplication.consumer.getCash_money());
            ((TextView) viewFragment.findViewById(R.id.tv_my_coin)).setText("金币：" + AppApplication.consumer.getCoinNum());
        } else {
            ((TextView) viewFragment.findViewById(R.id.tv_my_money)).setText("0");
            ((TextView) viewFragment.findViewById(R.id.tv_my_coin)).setText("金币：0");
        }
    }

}
