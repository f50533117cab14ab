/*
 * Runs the game list screen and a scratch-card quiz that sits in the list's footer. On first view
 * creation a RecyclerView is built around a GameListAdapter, with an optional guide header and the
 * quiz card. Each onResume then refreshes the login state, fetches coin info and the game list,
 * and fetches quiz questions into questionQueue. showNextQuestion takes one question onto the
 * card. An answer leads, after a 3 second delay, either to the next question or to consumeEnergy,
 * whose server reply drives the reward, fail and congratulations panels and the reward-video ads.
 * Coin totals, card status and one-shot guide flags live in SpUtils preferences that these flows
 * share, and a guide overlay blocks list scrolling through scrollEnabled until it is dismissed.
 */
package com.calroza.tqgamesdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mtjstatsdk.StatSDKService;
import com.calroza.tqgamesdk.api.ApiClient;
import com.calroza.tqgamesdk.api.AppInitializer;
import com.calroza.tqgamesdk.guide.GuideBuilder;
import com.calroza.tqgamesdk.guide.GuideOverlay;
import com.calroza.tqgamesdk.guide.item.GuideHandItem;
import com.calroza.tqgamesdk.guide.item.GuideImageItem;
import com.calroza.tqgamesdk.guide.item.GuideTextItem;
import com.calroza.tqgamesdk.image.ImageLoader;
import com.calroza.tqgamesdk.model.ApiResponse;
import com.calroza.tqgamesdk.model.GameInfo;
import com.calroza.tqgamesdk.model.Question;
import com.calroza.tqgamesdk.model.QuestionResponse;
import com.calroza.tqgamesdk.model.TaskInfo;
import com.calroza.tqgamesdk.model.UserInfo;
import com.calroza.tqgamesdk.listener.ClickListener;
import com.calroza.tqgamesdk.utils.CacheManager;
import com.calroza.tqgamesdk.utils.DimenUtils;
import com.calroza.tqgamesdk.utils.JsonUtils;
import com.calroza.tqgamesdk.utils.LogUtils;
import com.calroza.tqgamesdk.utils.PermissionUtils;
import com.calroza.tqgamesdk.utils.ShareUtils;
import com.calroza.tqgamesdk.utils.SoundPlayer;
import com.calroza.tqgamesdk.utils.SpUtils;
import com.calroza.tqgamesdk.view.dialog.CustomDialog;
import com.calroza.tqgamesdk.view.dialog.content.GuideDialog;
import com.calroza.tqgamesdk.view.dialog.content.RewardDialog;
import com.calroza.tqgamesdk.view.gamelist.GameListAdapter;
import com.calroza.tqgamesdk.widget.MultipleStatusView;
import com.calroza.tqgamesdk.widget.ScratchImageView;
import com.yungao.jhsdk.interfaces.AdViewRewardVideoListener;
import com.yungao.jhsdk.manager.AdViewRewardVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Implements the adapter's two listener interfaces, so the adapter hands back guide target views
 * (setGuideView2/4) and game actions (startGame, getReward, getCaCaReward) that end in server
 * calls and coin updates here.
 */
public class GameListFragment extends Fragment implements GameListAdapter.GuideListener, GameListAdapter.RewardListener {

    /**
     * Tag taken from TQGameActivity's simple name rather than this class, so log lines from here
     * carry that name.
     */
    private static final String TAG = TQGameActivity.class.getSimpleName();
    /**
     * Kept across onCreateView calls so the inflated tree and its wiring survive the view being
     * recreated.
     */
    private View rootView;
    View cardView;
    View cardGuideView;
    private MultipleStatusView statusView;
    private RecyclerView recyclerView;
    private TextView taskRewardText, todayCoinText, totalCoinText;
    private ProgressBar rewardProgress;
    private RelativeLayout coinLayout;
    private Button loginButton;

    private Context context;
    private GameListAdapter adapter;
    /**
     * FIFO of fetched questions: showNextQuestion removes the head, and loadQuestions appends new
     * batches to the tail.
     */
    private List<Question> questionQueue = new ArrayList<>();
    /**
     * True once a question has been put on the card. It stops a later loadQuestions success from
     * jumping to a new question, and it is reset when the queue runs dry so the next batch shows
     * at once.
     */
    private boolean questionsLoaded = false;
    /**
     * Set only by startGame and read in onDestroyView to choose which exit event is sent.
     */
    private boolean gameStarted = false;
    /**
     * Requested under request code 2 in checkPermissions. loadUserData, which sets up userId and
     * the sound player, runs only after all of these are granted.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION};


    // ================卡卡相关================
    ImageView questionIcon, errorIcon1, errorIcon2, errorIcon3;
    /**
     * Scratch surface of the quiz card. Its reveal progress drains powerProgress, and the touch
     * listener in initViews keeps the list from stealing its drag while it is unrevealed.
     */
    ScratchImageView scratchImage;
    LinearLayout powerLayout;
    /**
     * Energy bar. Scratching lowers it, it is refilled to 1000 on restart or revive, and reaching
     * zero ends the run through consumeEnergy.
     */
    ProgressBar powerProgress;
    TextView answerButton1, answerButton2, answerButton3, questionTitle;
    FrameLayout answerLayout1, answerLayout2;
    View rightPanel, failPanel, congratulationsPanel;
    /**
     * Question currently on the card. Answers are judged by comparing its answer with the tapped
     * button's text.
     */
    private Question currentQuestion;
    /**
     * Correct answers in the current run. It is sent to the server by consumeEnergy and
     * claimReward, reset to 0 only by the restart buttons, and kept across an ad revive.
     */
    private int rightCount = 0;
    /**
     * Created once and reused: centered 1.5x scale, with the duration set before each start.
     */
    private ScaleAnimation scaleAnimation;
    /**
     * Holds both the loading spinner and the first-open guide dialog. showFirstCardGuide refuses
     * to open while this is non-null, and dismissLoadingDialog clears it.
     */
    CustomDialog loadingDialog;
    /**
     * Parsed consumeEnergy response. The panels read next_right_num, next_reward and now_reward
     * from it.
     */
    private Map<String, Object> rewardData;
    /**
     * Drain rate used in the reveal-progress formula, loaded from CACA_ENERGY in initAppState,
     * with 0.01 when that preference is empty.
     */
    private float energy;
    /**
     * Logged-in user from the user_id preference. An empty value means logged out, and most quiz,
     * guide and reward paths return early on it.
     */
    private String userId;
    /**
     * Most recently built guide. onPause, dismissGuide and reward callbacks dismiss it.
     */
    private GuideBuilder guideBuilder;              // 指导上用户
    private View guideTarget2;
    private View guideTarget4;
    /**
     * Read by the custom layout manager's canScrollVertically. It is false while a guide overlay
     * is up and set back to true in the guide's onDismissed.
     */
    private boolean scrollEnabled = true;
    /**
     * Latch for consumeEnergy: the reveal callback keeps firing while the bar is at or below zero,
     * and this flag lets only the first call send a request. It is cleared on request failure or
     * by the reward panel's buttons.
     */
    private boolean requesting = false;

    /**
     * Null until loadUserData runs after permissions are granted, which is why every play and stop
     * call checks for null.
     */
    private SoundPlayer soundPlayer;

    /**
     * Arguments are an empty Bundle. Nothing here reads them.
     */
    public static GameListFragment newInstance() {
        GameListFragment fragment = new GameListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated and wired only once. On later calls the cached tree is
        // detached from its previous parent, since a view can have only one parent and the
        // fragment manager will attach it again.
        if (rootView == null) {
            // Inflated without a parent; the fragment manager adds the returned view to the
            // container.
            rootView = inflater.inflate(R.layout.tq_fragment_game, null);
            initViews(rootView);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs the permission check and energy load after the activity exists. The stat event
        // started here is ended in onDestroyView with the same name.
        initAppState();
        StatSDKService.onEventStart(context, "SDKtingliushijian", ""+"", "");
    }

    /**
     * Relies on context having been set in onAttach, which runs before onCreateView.
     */
    private void initViews(View view) {
        statusView = view.findViewById(R.id.mMultipleStatusView);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        taskRewardText = view.findViewById(R.id.tv_get_reward);
        todayCoinText = view.findViewById(R.id.tv_today_coin);
        totalCoinText = view.findViewById(R.id.tv_total_coin);
        rewardProgress = view.findViewById(R.id.pb_reward_progress);
        coinLayout = view.findViewById(R.id.rl_coin);
        loginButton = view.findViewById(R.id.btn_login);

        // A plain manager is set first so the list is usable while the card and adapter are built.
        // The scroll-gated manager at the end of this method replaces it.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The quiz card is built here but not shown. showNextQuestion attaches it as the adapter
        // footer once a question exists.
        initCardView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false at the bottom of the list, so this event fires
                // on every scroll callback made while the list sits at its end.
                if (!recyclerView.canScrollVertically(1)) {
                    StatSDKService.onEvent(context, "listcomplete", ""+"", "");
                }
            }
        });
        // Decides per touch whether the list may take the gesture as a scroll. Setting the
        // disallow flag on the RecyclerView stops it and its ancestors from intercepting the rest
        // of the gesture, so a scratchable surface keeps the move events.
        RecyclerView.OnItemTouchListener itemTouchListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e != null) {
                    View childView = rv.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null) {
                        RecyclerView.ViewHolder holder = rv.getChildViewHolder(childView);
                        if (holder instanceof GameListAdapter.FooterViewHolder) {
                            // The footer holds the quiz card. It keeps the gesture only while it
                            // is scratch-enabled and not yet fully revealed.
                            if (!scratchImage.isRevealed() && scratchImage.getEnableScratch()) {
                                childView.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                childView.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else if (holder instanceof GameListAdapter.GameItemViewHolder) {
                            GameListAdapter.GameItemViewHolder gameHolder = (GameListAdapter.GameItemViewHolder) holder;
                            // A game row keeps the gesture only when its cacaLayout is GONE and
                            // its cover is still scratchable and unrevealed; any other row lets
                            // the list scroll.
                            if (gameHolder.cacaLayout.getVisibility() == View.GONE
                                    && !gameHolder.coverView.isRevealed() && gameHolder.coverView.getEnableScratch()) {
                                childView.getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                childView.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            childView.getParent().requestDisallowInterceptTouchEvent(false);
                        }

                    }
                }
                // Returning false never consumes the event; this listener only sets the intercept
                // flag.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        recyclerView.addOnItemTouchListener(itemTouchListener);

        // 重试按钮添加事件监听器
        statusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the startup work: permission check, start counter and energy load,
                // then the coin and game list request that feeds statusView.
                statusView.showLoading();
                initAppState();
                loadCoinInfo();
            }
        });

        adapter = new GameListAdapter(context);
        // The preference may hold a Boolean or a string, and String.valueOf then Boolean.valueOf
        // accepts either. It defaults to true, so the guide header shows until startGame stores
        // false.
        Boolean cardGuideFirst = Boolean.valueOf(String.valueOf(SpUtils.get(context, "FIRST_CARD_GUIDE", true)));

        if (cardGuideFirst) {
            cardGuideView = LayoutInflater.from(context).inflate(R.layout.tq_layout_card_guide, recyclerView, false);
            adapter.setHeaderView(cardGuideView);
        }
        adapter.setRewardListener(this);
        adapter.setGuideListener(this);

        // Restores the adapter status map that onDestroyView saved under the same cache key.
        String cacheText = CacheManager.getInstance("tqCache").getString("CACHE_KEY_GAME_SORT");
        if (!TextUtils.isEmpty(cacheText)) {
            Map<String, Object> sortDict = JsonUtils.jsonToMap(cacheText);
            adapter.setStatusMap(sortDict);
        }

        // Vertical scrolling follows scrollEnabled, so the list freezes while a guide overlay
        // points at one of its views.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //是否允许recyclerView在竖直方向滑动
                return scrollEnabled;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each call builds a new dialog and overwrites loadingDialog. The cast requires context to be
     * an Activity, and a finishing activity skips show() so no window is added to a dying page.
     */
    private void showLoadingDialog() {
        View loadView = View.inflate(context, R.layout.tq_layout_dialog_load, null);
        loadingDialog = new CustomDialog(context, loadView, R.style.tq_custom_dialog);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (!((Activity) context).isFinishing()) {//先判断一下当前页面是否还存活着，防止意外崩溃
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // Nulling the field matters because showFirstCardGuide treats a non-null loadingDialog as
        // a dialog already on screen.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void initCardView() {
        // Inflated against recyclerView only for layout params and not attached, so the adapter
        // can later host it as the footer.
        cardView = LayoutInflater.from(context).inflate(R.layout.tq_layout_caca, recyclerView, false);
        scratchImage = cardView.findViewById(R.id.iv_question_img);
        powerLayout = cardView.findViewById(R.id.ll_power);
        powerProgress = cardView.findViewById(R.id.pb_power);
        questionIcon = cardView.findViewById(R.id.iv_icon);
        questionTitle = cardView.findViewById(R.id.tv_game_title);
        answerButton1 = cardView.findViewById(R.id.btn_answer1);
        errorIcon1 = cardView.findViewById(R.id.iv_error1);
        answerButton2 = cardView.findViewById(R.id.btn_answer2);
        errorIcon2 = cardView.findViewById(R.id.iv_error2);
        answerButton3 = cardView.findViewById(R.id.btn_answer3);
        errorIcon3 = cardView.findViewById(R.id.iv_error3);
        answerLayout1 = cardView.findViewById(R.id.fl_answer1);
        answerLayout2 = cardView.findViewById(R.id.fl_answer2);

        scratchImage.setEnableScratch(true);
        scratchImage.setRevealListener(new ScratchImageView.RevealListener() {
            @Override
            public void onRevealProgress(ScratchImageView view, float percent) {
                // New bar value = current - (energy*80 - percent), truncated to int. For example,
                // with energy 0.01, current 1000 and percent 0.3: 1000 - (0.8 - 0.3) = 999.5,
                // which becomes 999.
                int progress = (int) (powerProgress.getProgress() - (energy * 80*1.0f - percent));
                // Only a lower value is applied, so scratching can never refill the bar.
                if(progress < powerProgress.getProgress()){
                    powerProgress.setProgress(progress);
                }
                // At zero or below the run ends with the current rightCount. The requesting latch
                // in consumeEnergy absorbs the repeated callbacks.
                if(powerProgress.getProgress() <= 0){
                    consumeEnergy(rightCount);
                }
            }

            @Override
            public void onRevealComplete(ScratchImageView view) {
            }

            @Override
            public void onScratchStart() {
                // The scratch sound starts with the gesture and is stopped in onScratchEnd.
                if (soundPlayer != null) soundPlayer.play("cachu_voice",true);
            }

            @Override
            public void onScratchEnd() {
                if (soundPlayer != null) soundPlayer.stop();
            }
        });
        // The touch hook is installed only if the first scratch guide had not been shown when the
        // card was built.
        Boolean showCaCaUserGuide = Boolean.valueOf(String.valueOf(SpUtils.get(context, "USER_GUIDE_CACA", true)));
        if(showCaCaUserGuide){
            scratchImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On finger lift the scratch guide is closed. If the answer-area guide has not
                    // been shown and a user is logged in, scratching is halted and the guide
                    // points at the third answer button; returning false leaves the touch to
                    // ScratchImageView.
                    if(event.getAction() == MotionEvent.ACTION_UP){     // 结束划刮
                        dismissGuide();
                        Boolean showGuide1 = Boolean.valueOf(String.valueOf(SpUtils.get(context, "USER_GUIDE_CACA1", true)));
                        if(showGuide1 && !TextUtils.isEmpty(userId)){        // 如果可以展示卡卡的指导，且未展示过，且已登录
                            scratchImage.stopScratch();     // 停止划刮
                            showCaCaGuideView(answerButton3, "USER_GUIDE_CACA1");     // 展示答案区域指导
                        }
                    }
                    return false;
                }
            });
        }

        answerButton1.setOnClickListener(answerClickListener);
        answerButton2.setOnClickListener(answerClickListener);
        answerButton3.setOnClickListener(answerClickListener);
    }

    /**
     * Shared handler for the three answer buttons. showNextQuestion re-attaches it after the
     * result panels swap in their own listeners.
     */
    ClickListener answerClickListener = new ClickListener() {
        @Override
        public void onClick(View v) {
            String answer = ((TextView) v).getText().toString();
            dismissGuide();
            // TextUtils.equals compares the button's text with the answer and accepts nulls on
            // either side.
            if (TextUtils.equals(currentQuestion.answer, answer)) {
                rightCount++;
                showRightAnswer(v);      // 展示答对卡卡
                StatSDKService.onEvent(context, "CYC_zhengquedaan", ""+"", "");
                if (soundPlayer != null) soundPlayer.play("chooseright", false);
            } else {
                showWrongAnswer(v);      // 展示答错卡卡
                StatSDKService.onEvent(context, "", ""+"", "");
                if (soundPlayer != null) soundPlayer.play("choosewrong", false);
            }

            // All three buttons are disabled so only one answer counts per question.
            // showNextQuestion and the result panels turn them back on.
            answerButton1.setClickable(false);
            answerButton2.setClickable(false);
            answerButton3.setClickable(false);
        }
    };

    /**
     * Marks the chosen button as right, reveals the image with finish(), and scales it up for 3
     * seconds. After the same 3000 ms it clears the image and moves to the next question, so the
     * run continues without calling the server.
     */
    private void showRightAnswer(View v) {
        questionTitle.setText(Html.fromHtml(String.format(Locale.US, "答对啦~就是"+"<font color='#EF7336'>%s</font>"+"哦！", currentQuestion.answer)));
        scratchImage.finish();
        if (v.getId() == R.id.btn_answer1) {
            errorIcon1.setImageDrawable(context.getResources().getDrawable(R.mipmap.tq_icon_right));
            errorIcon1.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_answer2) {
            errorIcon2.setImageDrawable(context.getResources().getDrawable(R.mipmap.tq_icon_right));
            errorIcon2.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_answer3) {
            errorIcon3.setImageDrawable(context.getResources().getDrawable(R.mipmap.tq_icon_right));
            errorIcon3.setVisibility(View.VISIBLE);
        }
        v.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.tq_btn_right));
        startScaleAnimation(scratchImage);

        // 延迟操作
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                scratchImage.setImageDrawable(null);
                showNextQuestion();
            }
        }, 3000);
    }

    private void startScaleAnimation(View view) {
        if (scaleAnimation == null) {
            // Pivot at 0.5 of the view's own width and height, so the image grows from its center.
            scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        scaleAnimation.setDuration(3000);
        view.startAnimation(scaleAnimation);
    }

    /**
     * Marks the chosen button as wrong and reveals the image. After 3000 ms it ends the run
     * through consumeEnergy with the current rightCount.
     */
    private void showWrongAnswer(View v) {
        questionTitle.setText(Html.fromHtml(String.format(Locale.US, "您答错了~答案是"+"<font color='#EF7336'>%s</font>", currentQuestion.answer)));
        scratchImage.finish();
        if (v.getId() == R.id.btn_answer1) {
            errorIcon1.setImageDrawable(context.getResources().getDrawable(R.mipmap.tq_icon_error));
            errorIcon1.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_answer2) {
            errorIcon2.setImageDrawable(context.getResources().getDrawable(R.mipmap.tq_icon_error));
            errorIcon2.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.btn_answer3) {
            errorIcon3.setImageDrawable(context.getResources().getDrawable(R.mipmap.tq_icon_error));
            errorIcon3.setVisibility(View.VISIBLE);
        }
        v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_error_bg));

        // 延迟操作
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                consumeEnergy(rightCount);
            }
        }, 3000);
    }

    /**
     * Removes the card when no questions remain or no user is logged in. Otherwise it loads the
     * head of the queue and resets every button, icon and row that an earlier answer or panel
     * changed. CACA_STATUS records which of these two states the card is in for the guide logic.
     */
    private void showNextQuestion() {
        if (questionQueue == null || questionQueue.size() == 0 || TextUtils.isEmpty(userId)) {
            adapter.setFooterView(null);
            SpUtils.put(context, "CACA_STATUS", "0");
            // Reset so the next successful loadQuestions shows its first question right away.
            questionsLoaded = false;
            return;
        }
        SpUtils.put(context, "CACA_STATUS", "1");
        adapter.setFooterView(cardView);

        // get then remove takes the oldest question first.
        currentQuestion = questionQueue.get(0);
        questionQueue.remove(0);

        scratchImage.reset();
        ImageLoader.getInstance().display(currentQuestion.imageUrl, scratchImage, true);

        questionTitle.setText(currentQuestion.title);
        questionIcon.setImageDrawable(null);
        // Each question needs at least three options, since indexes 0 to 2 are read.
        answerButton1.setText(currentQuestion.options.get(0));
        answerButton2.setText(currentQuestion.options.get(1));
        answerButton3.setText(currentQuestion.options.get(2));
        answerButton1.setClickable(true);
        answerButton2.setClickable(true);
        answerButton3.setClickable(true);
        answerButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_answer_bg));
        answerButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_answer_bg));
        answerButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_answer_bg));
        errorIcon1.setImageDrawable(null);
        errorIcon1.setVisibility(View.GONE);
        errorIcon2.setImageDrawable(null);
        errorIcon2.setVisibility(View.GONE);
        errorIcon3.setImageDrawable(null);
        errorIcon3.setVisibility(View.GONE);
        answerLayout1.setVisibility(View.VISIBLE);
        answerLayout2.setVisibility(View.VISIBLE);

        // The fail and congratulations panels replace the listeners on buttons 1 and 3, so all
        // three are pointed back at the answer handler here.
        answerButton1.setOnClickListener(answerClickListener);
        answerButton2.setOnClickListener(answerClickListener);
        answerButton3.setOnClickListener(answerClickListener);

        // Prefetch fires when exactly one question is left after taking the head. For example, a
        // batch of 3 leaves 2, then 1, and that second question triggers the request whose results
        // are appended behind it.
        if (questionQueue.size() == 1) {       // 预先加载下一批题目
            loadQuestions();
        }

        showGuideIfNeeded();        // 显示指导，如果需要的话
    }

    /**
     * 展示新手指导（如果需要展示的话）
     */
    private void showGuideIfNeeded(){
        // Guides run only while the card holds a question, that is, when showNextQuestion stored
        // "1".
        String cacaStatus = String.valueOf(SpUtils.get(context, "CACA_STATUS", "0"));
        if(TextUtils.equals("0", cacaStatus)){         // 如果当前卡卡是无效状态
            return;
        }
        // 卡卡有效时不再展示首次引导弹窗和游戏指导
        SpUtils.put(context, "USER_GUIDE_1", false);
        SpUtils.put(context, "USER_GUIDE_2", false);
        // Posted 300 ms later on the card's queue. showCaCaGuideView then shows the scratch guide
        // only if its key is still unused.
        cardView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 展示刮图指导
                showCaCaGuideView(scratchImage, "USER_GUIDE_CACA");
            }
        }, 300);
    }

    /**
     * Shown when consumeEnergy succeeds. The right-answer stub is inflated the first time and only
     * made visible afterwards, and the panel text is built from rewardData.
     */
    private void showRewardView() {
        if (rightPanel == null) {
            rightPanel = ((ViewStub) cardView.findViewById(R.id.vs_right)).inflate();
        } else {
            rightPanel.setVisibility(View.VISIBLE);
        }
        String rewardIcon = String.valueOf(SpUtils.get(context, "REWARD_ICON", ""));
        if (!TextUtils.isEmpty(rewardIcon)) {
            ImageLoader.getInstance().display(rewardIcon, questionIcon, true);
        } else {
            questionIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_task_game_b_coin));
        }

        // Missing keys become "0". The remaining count is next_right_num minus rightCount; for
        // example, 5 and 2 give "answer 3 more".
        int nextCount = Integer.parseInt(String.valueOf((rewardData.get("next_right_num") == null ? "0" : rewardData.get("next_right_num"))));
        String nextReward = String.valueOf((rewardData.get("next_reward") == null ? "0" : rewardData.get("next_reward")));

        // A next_right_num of 0 means no further reward tier is left today, so the icon is hidden.
        if (nextCount == 0) {
            questionTitle.setText("今日答题奖励已领取完~");
            questionIcon.setVisibility(View.GONE);
        } else {
            questionTitle.setText(String.format(Locale.US, "再答对"+"%d题就可领取%s", (nextCount - rightCount), nextReward));
            questionIcon.setVisibility(View.VISIBLE);
        }

        TextView rightQuestionText = rightPanel.findViewById(R.id.tv_right_question_num);
        rightQuestionText.setText(String.format(Locale.US, "当前答对了\n%d"+"道题", rightCount));

        // Watching an ad revives the run (rewardType 1). The latch is cleared first so a later
        // empty bar can request again.
        Button readAd = rightPanel.findViewById(R.id.btn_read_ad);
        readAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requesting = false;
                showRewardVideoAd(1);
                StatSDKService.onEvent(context, "CYC_shipinfuhuo", ""+"", "");
            }
        });

        // Both answer rows are hidden, and answerButton1 becomes the single button that settles
        // the run.
        answerLayout1.setVisibility(View.GONE);
        answerLayout2.setVisibility(View.GONE);
        errorIcon1.setVisibility(View.GONE);
        answerButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_try_again_bg));
        answerButton1.setText("");
        // Settling hides this panel and clears the latch. A non-zero rightCount with a now_reward
        // that is neither empty nor "0" leads to the congratulations panel; anything else leads to
        // the fail panel.
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatSDKService.onEvent(context, "", ""+"", "");
                rightPanel.setVisibility(View.GONE);
                requesting = false;
                String nowReward = String.valueOf(rewardData.get("now_reward"));
                if (rightCount != 0 && !TextUtils.isEmpty(nowReward) && !TextUtils.equals("0", nowReward)) {
                    showCongratulationsView();   // 显示获得奖励的界面
                } else {
                    showFailView();
                }
            }
        });
    }

    /**
     * 显示未获得奖励的界面
     */
    private void showFailView() {
        // Inflated once from its stub and later only made visible. Button 1 shares the page and
        // button 3 restarts.
        if (failPanel == null) {
            failPanel = ((ViewStub) cardView.findViewById(R.id.vs_fail)).inflate();
        } else {
            failPanel.setVisibility(View.VISIBLE);
        }
        if (soundPlayer != null) soundPlayer.play("passwithoutprice", false);

        questionTitle.setText("");
        questionIcon.setVisibility(View.GONE);

        TextView failText = failPanel.findViewById(R.id.tv_fail_text);
        failText.setText(String.format(Locale.US, ""+"", rightCount));

        answerLayout1.setVisibility(View.GONE);
        answerButton1.setText("");
        answerButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_error_bg));
        errorIcon1.setVisibility(View.GONE);

        answerLayout2.setVisibility(View.VISIBLE);
        answerButton3.setText("");
        answerButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_answer_bg));
        errorIcon3.setVisibility(View.GONE);
        // Re-enabled because the answer handler disabled all buttons.
        answerButton1.setClickable(true);
        answerButton3.setClickable(true);

        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the whole page view, not just the card.
                ShareUtils.shareView(context, rootView);
                StatSDKService.onEvent(context, "", ""+"", "");
            }
        });

        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart: hide the panel, refill the bar to 1000, zero the streak, and load the
                // next queued question.
                failPanel.setVisibility(View.GONE);
                powerProgress.setProgress(1000);        // 重置能量条
                rightCount = 0;
                showNextQuestion();
                StatSDKService.onEvent(context, "CYC_chongxinkaishi", ""+"", "");
            }
        });
    }

    /**
     * 展示获得奖励的界面
     */
    private void showCongratulationsView() {
        // Same layout as the fail panel, plus two extra buttons: an ad that doubles the reward and
        // a direct claim.
        if (congratulationsPanel == null) {
            congratulationsPanel = ((ViewStub) cardView.findViewById(R.id.vs_congratulations)).inflate();
        } else {
            congratulationsPanel.setVisibility(View.VISIBLE);
        }
        if (soundPlayer != null) soundPlayer.play("passwithprice", false);
        TextView rewardText = congratulationsPanel.findViewById(R.id.tv_reward_text);
        Button readAd = congratulationsPanel.findViewById(R.id.btn_read_ad);
        Button getReward = congratulationsPanel.findViewById(R.id.btn_reward);

        questionTitle.setText("您真是太厉害了");
        questionIcon.setVisibility(View.GONE);

        // A missing now_reward shows as "0".
        String nowReward = String.valueOf(rewardData.get("now_reward") == null ? "0" : rewardData.get("now_reward"));
        rewardText.setText(String.format(Locale.US, ""+"", rightCount, nowReward));

        answerLayout1.setVisibility(View.GONE);
        answerButton1.setText("");
        answerButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_error_bg));
        errorIcon1.setVisibility(View.GONE);

        answerLayout2.setVisibility(View.VISIBLE);
        answerButton3.setText("");
        answerButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_answer_bg));
        errorIcon3.setVisibility(View.GONE);
        answerButton1.setClickable(true);
        answerButton3.setClickable(true);
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareView(context, rootView);
                StatSDKService.onEvent(context, "", ""+"", "");
            }
        });
        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                congratulationsPanel.setVisibility(View.GONE);
                powerProgress.setProgress(1000);        // 重置能量条
                rightCount = 0;
                showNextQuestion();
                StatSDKService.onEvent(context, "CYC_chongxinkaishi", ""+"", "");
            }
        });
        readAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double reward goes through the ad. onAdClose then calls claimReward(1).
                showRewardVideoAd(2);
                StatSDKService.onEvent(context, "CYC_shipinshuangbei", ""+"", "");
            }
        });
        getReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Claims the reward without doubling. On success claimReward clicks the restart
                // button to begin a new run.
                claimReward(0);
            }
        });
    }

    /**
     * 消耗能量
     *
     * @param rightCount 答对的数量
     */
    private void consumeEnergy(int rightCount) {
        // The latch is set before the login check, so with no user it stays set and later calls
        // return at once until a panel button clears it.
        if (requesting) return;
        StatSDKService.onEvent(context, "CYC_nengliangxiaohao", ""+"", "");
        requesting = true;
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        showLoadingDialog();
        // On success the latch stays set while the reward panel is up; that panel's buttons clear
        // it. On failure it is cleared so the next empty bar retries.
        ApiClient.getInstance(context).consumeEnergy(userId, rightCount, new ApiClient.ResponseCallback<ApiResponse<String>>() {
            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
                requesting = false;
            }

            @Override
            public void onSuccess(ApiResponse<String> response) {
                dismissLoadingDialog();
                rewardData = JsonUtils.jsonToMap(response.data);   // 奖励数据
                showRewardView();
            }
        });
    }

    /**
     * @param rewardType 1 - 复活   2 - 双倍奖励
     */
    private void showRewardVideoAd(final int rewardType) {
        // No ad unit id stored means nothing happens and the panel stays as it is.
        final String adId = (String) SpUtils.get(context, "REWARD_VIDEO_AD", "");
        if (TextUtils.isEmpty(adId)) {
            return;
        }
        showLoadingDialog();
        AdViewRewardVideoManager.getInstance(context).requestAd(context, adId, new AdViewRewardVideoListener() {
            @Override
            public void onAdRewardVideoCached(String s) {

            }

            @Override
            public void onAdRewardVideoComplete(String s) {

            }

            @Override
            public void onAdRewardVideoReward(String s) {

            }

            @Override
            public void onAdRecieved(String s) {
                dismissLoadingDialog();
                // Shown with the host activity once loaded. The loading dialog is closed first so
                // it does not sit over the video.
                AdViewRewardVideoManager.getInstance(context).showRewardVideo((Activity) context, adId);
            }

            @Override
            public void onAdFailed(String s) {
                Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                dismissLoadingDialog();
            }

            @Override
            public void onAdDisplay(String s) {

            }

            @Override
            public void onAdClose(String s) {
                // Acts when the ad closes; the cached, complete and reward callbacks above do
                // nothing. Type 1 revives the run with a full bar and keeps rightCount, and any
                // other type claims a doubled reward.
                if (rewardType == 1) {
                    rightPanel.setVisibility(View.GONE);
                    powerProgress.setProgress(1000);        // 重置能量条
                    showNextQuestion();
                } else {
                    claimReward(1);
                }
            }

            @Override
            public void onAdClick(String s) {

            }
        });
    }

    /**
     * Reads user_id fresh from preferences into a local that hides the field. isDouble is 0 or 1
     * and goes to the server as-is, together with rightCount and the current time.
     */
    private void claimReward(final int isDouble) {
        String userId = String.valueOf(SpUtils.get(context, "user_id", ""));
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("rightNum", String.valueOf(rightCount));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("isDouble", String.valueOf(isDouble));
        ApiClient.getInstance(context).claimReward(params, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String reward) {
                handleReward(reward);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoadingDialog();
            }

            public void handleReward(String result) {
                dismissLoadingDialog();
                // A missing or "0" reward means the daily reward is used up. In both outcomes
                // answerButton3, which at this point carries the congratulations panel's restart
                // listener, is clicked to start a new run.
                String reward = JsonUtils.optString(result, "reward", "0");
                if (TextUtils.isEmpty(reward) || TextUtils.equals("0", reward)) {
                    Toast.makeText(context, "今日答题奖励已领取完~", Toast.LENGTH_LONG).show();
                    answerButton3.performClick();
                    return;
                }
                int rewardNum = Integer.parseInt(reward);
                // Coins are added to the float preferences and shown from there, so the header
                // reflects this claim before the next server sync. For example, 12.5 today plus a
                // reward of 20 stores 32.5.
                float todayCoin = (float) SpUtils.get(context, "TODAY_COIN", 0.0f);
                SpUtils.put(context, "TODAY_COIN", todayCoin + rewardNum);
                float totalCoin = (float) SpUtils.get(context, "TOTAL_COIN", 0.0f);
                SpUtils.put(context, "TOTAL_COIN", totalCoin + rewardNum);
                showRewardDialog(reward);
                refreshCoinText();

                answerButton3.performClick();
            }
        });
    }

    /**
     * Runs on activity creation and on retry. The permission check may call loadUserData at once
     * or after the system prompt, so userId can still be empty when this returns.
     */
    private void initAppState() {
        checkPermissions();
        // The start counter is read through toString, so a stored Integer or numeric string both
        // parse. Every call adds one.
        int startCount = Integer.parseInt(SpUtils.get(context, "TQ_START_COUNT", ((Integer)0)).toString());
        SpUtils.put(context, "TQ_START_COUNT", startCount + 1);
        String power = String.valueOf(SpUtils.get(context, "CACA_ENERGY", ""));
        if (TextUtils.isEmpty(power)) {
            energy = 0.01f;
        } else {
            energy = Float.valueOf(power);
        }
    }

    /**
     * 请求刮卡卡数据
     */
    private void loadQuestions() {
        // A CACA_SWITCH of "0" turns the quiz off; the default "-1" leaves it on. No request is
        // made while logged out.
        String cacaStatus = String.valueOf(SpUtils.get(context, "CACA_SWITCH", "-1"));
        if (TextUtils.equals("0", cacaStatus) || TextUtils.isEmpty(userId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // SUBJECT_DATA is sent with each request and replaced by the server's subjectData on
        // success, so each batch continues from the one before.
        params.put("data", SpUtils.get(context, "SUBJECT_DATA", "0_0_0").toString());
        ApiClient.getInstance(context).getQuestions(params, new ApiClient.ResponseCallback<QuestionResponse>() {
            @Override
            public void onSuccess(QuestionResponse result) {
                SpUtils.put(context, "SUBJECT_DATA", result.subjectData);
                questionQueue.addAll(result.questions);
                // Only the first batch after an empty card puts a question on screen; prefetched
                // batches just extend the queue. Failures are ignored and the card stays as it is.
                if (!questionsLoaded) {
                    questionsLoaded = true;
                    showNextQuestion();
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every other method uses this context, and several cast it to Activity, so the fragment
        // must be hosted by an Activity.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs only after permissions are granted. It makes sure the app initializer has run, loads
     * userId, and builds the sound player whose names match the play calls in the quiz flow.
     */
    private void loadUserData() {
        if (!AppInitializer.initialized) {
            new AppInitializer().init(context);
        }
        userId = String.valueOf(SpUtils.get(context, "user_id", ""));
        StatSDKService.onEvent(context, "", ""+"", "");
        todayCoinText.setText(String.format("", SpUtils.get(context, "reward_unit", "0")));
        totalCoinText.setText(String.format("", SpUtils.get(context, "reward_unit", "0")));
        soundPlayer = new SoundPlayer(5, 2).setVolume(1)
                .addSound(context, "cachu_voice", R.raw.cachu)
                .addSound(context,"chooseright", R.raw.chooseright)
                .addSound(context,"choosewrong", R.raw.choosewrong)
                .addSound(context,"passwithoutprice", R.raw.passwithoutprice)
                .addSound(context,"passwithprice", R.raw.passwithprice);
    }

    /**
     * 获取用户的金币信息和游戏列表
     */
    private void loadCoinInfo() {
        // Fetches page 1 of the game list together with the coin totals. Failure switches
        // statusView to its error state, whose retry button calls this again.
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("page", "1");
        ApiClient.getInstance(context).getCoinInfo(params, new ApiClient.ResponseCallback<ApiResponse<UserInfo>>() {
            @Override
            public void onSuccess(ApiResponse<UserInfo> resp) {
                updateUserInfo(resp.data);
            }

            @Override
            public void onFailure(String msg) {
                LogUtils.error(TAG, msg);
                statusView.showError();
            }
        });
    }

    @Override
    public void onResume() {
        // Login state is refreshed first, since loadQuestions, loadCoinInfo and scheduleGuide4 all
        // depend on the userId it sets.
        super.onResume();
        updateLoginState();     // 更新登录状态
        StatSDKService.onPageStart(context, GameListFragment.class.getName(), "");

        SpUtils.put(context, "FIRST_START_GAME", 0);    // 是否是首次启动游戏
        // Once startGame has stored false, the guide header is removed on every later resume.
        if (!Boolean.valueOf(String.valueOf(SpUtils.get(context, "FIRST_CARD_GUIDE", true)))) {
            adapter.setHeaderView(null);
        }

        // With questions already queued only the guide check runs. An empty queue triggers a
        // fetch, and its success shows the first question.
        if (questionQueue != null && questionQueue.size() != 0) {
            showGuideIfNeeded();
        } else {
            loadQuestions();
        }
        loadCoinInfo();
        scheduleGuide4();
    }

    /**
     * 更新登录状态
     */
    private void updateLoginState(){
        // A logged-out user sees the login button, which asks the SDK to open login. A logged-in
        // user has it hidden and sees the coin layout, unless TQGameSDK.media_nature is 2.
        userId = String.valueOf(SpUtils.get(context, "user_id", ""));
        if(TextUtils.isEmpty(userId)){
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatSDKService.onEvent(context, "dianjidenglu", ""+"", "");
                    // 这里跳转至登录界面
                    TQGameSDK.INSTANCE.notifyJumpLogin();
                }
            });
        }else {
            if (loginButton.getVisibility() != View.GONE) {
                loginButton.setVisibility(View.GONE);
            }
            coinLayout.setVisibility(TQGameSDK.media_nature == 2 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * A null user zeroes the stored coins and shows the empty state. Otherwise the server values
     * overwrite the local coin counters, so rewards added locally are replaced by the server's
     * totals.
     */
    private void updateUserInfo(UserInfo user) {
        if (user == null) {
            SpUtils.put(context, "TODAY_COIN", 0f);
            SpUtils.put(context, "TOTAL_COIN", 0f);
            refreshCoinText();
            statusView.showEmpty();
            return;
        }
        SpUtils.put(context, "TODAY_COIN", user.todayCoin);
        SpUtils.put(context, "TOTAL_COIN", user.totalCoin);
        SpUtils.put(context, "GAME_TIMES", user.gameTimes);
        SpUtils.put(context, "TASK_FINISH_RATIO", user.taskFinishRatio);
        if(user.taskFinishRatio > 50){
            StatSDKService.onEvent(context, "", ""+"", "");
        }
        // The content state is shown only when the game list has entries; a null or empty list
        // shows the empty state.
        if (user.games != null && user.games.size() != 0) {
            statusView.showContent();
            adapter.setGames(user.games);
        } else {
            statusView.showEmpty();
        }

        refreshCoinText();
    }

    /**
     * 刷新顶部金币文本信息
     */
    private void refreshCoinText() {
        String todayCoin = String.valueOf(SpUtils.get(context, "TODAY_COIN", 0f));
        String totalCoin = String.valueOf(SpUtils.get(context, "TOTAL_COIN", 0f));
        todayCoinText.setText(formatCoin(todayCoin));
        totalCoinText.setText(formatCoin(totalCoin));

        float ratio = Float.parseFloat(String.valueOf(SpUtils.get(context, "TASK_FINISH_RATIO", 0f)));
        taskRewardText.setText(Html.fromHtml(String.format(Locale.US, "", ratio)));
        rewardProgress.setProgress((int) ratio);
    }

    /**
     * Besides launching the game, it turns off the guide header for future resumes and closes any
     * open guide.
     */
    @Override
    public void startGame(GameInfo gameInfo) {
        GameLauncher.getInstance(context).launchGame(context, gameInfo);
        gameStarted = true;
        // 禁用卡卡新手引导区域
        SpUtils.put(context, "FIRST_CARD_GUIDE", false);
        // 消除指导
        dismissGuide();
    }

    @Override
    public void onPause() {
        StatSDKService.onPageEnd(context, GameListFragment.class.getName(), "");
        // Closes the current guide overlay when the page leaves the foreground.
        if (guideBuilder != null) {
            guideBuilder.dismiss();
        }
        super.onPause();
    }

    /**
     * type is the task stage and must match a task id in gameInfo.tasks for that row to be marked
     * done; an empty type does nothing. The request uses the userId field as loaded on resume.
     */
    @Override
    public void getReward(final int position, final GameInfo gameInfo, final String type) {
        if(TextUtils.isEmpty(type)){
            return;
        }
        // 消除指导
        dismissGuide();
        if(TextUtils.equals(type, "1")){
            StatSDKService.onEvent(context, "", gameInfo.title, "");
        }
        if(TextUtils.equals(type, "2")){
            StatSDKService.onEvent(context, "", gameInfo.title, "");
        }
        if(TextUtils.equals(type, "3")){
            StatSDKService.onEvent(context, "", gameInfo.title, "");
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("gameForm", String.valueOf(gameInfo.gameForm));
        params.put("gameId", String.valueOf(gameInfo.id));
        params.put("stage", type);
        ApiClient.getInstance(context).submitReward(params, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String resultJson) {
                handleResult(resultJson);
            }
            @Override
            public void onFailure(String msg) {
                if(guideBuilder != null){
                    guideBuilder.dismiss();
                }
            }

            public void handleResult(String resultJson) {
                // A reply that does not parse to a map is ignored and leaves the guide and row
                // unchanged.
                Map<String, Object> result = JsonUtils.jsonToMap(resultJson);
                if (result == null) {
                    return;
                }
                if(guideBuilder != null){
                    guideBuilder.dismiss();
                }
                String rewardDesc = String.valueOf(result.get("reward_desc"));
                showRewardDialog(rewardDesc);
                String reward_num = String.valueOf(result.get("reward_num"));
                LogUtils.debug(TAG, "reward_num:" + reward_num);
                // If reward_num or task_finish_ratio is not numeric, the coin and ratio updates
                // are skipped, but the dialog is still shown and the task is still marked.
                try {
                    int rewardInt = Integer.parseInt(reward_num);
                    float todayCoin = (float) SpUtils.get(context, "TODAY_COIN", 0.0f);
                    SpUtils.put(context, "TODAY_COIN", todayCoin + rewardInt);
                    float totalCoin = (float) SpUtils.get(context, "TOTAL_COIN", 0.0f);
                    SpUtils.put(context, "TOTAL_COIN", totalCoin + rewardInt);
                    SpUtils.put(context, "TASK_FINISH_RATIO", Float.parseFloat(String.valueOf(result.get("task_finish_ratio"))));
                    refreshCoinText();    // 刷新金币文本
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (adapter != null) {
                    // The first task whose id matches the stage gets status 2, and the adapter
                    // redraws that row at the given position.
                    for (TaskInfo task : gameInfo.tasks) {
                        if (TextUtils.equals(String.valueOf(task.id), type)) {
                            task.status = 2;
                            break;
                        }
                    }
                    adapter.updateGame(position, gameInfo);
                }

            }
        });
    }

    /**
     * 显示奖励弹窗
     */
    public void showRewardDialog(String rewardText) {
        // Full-screen dialog that closes on a tap or after 2000 ms, whichever comes first.
        RewardDialog rewardDialog = new RewardDialog(context, String.format("", rewardText));
        final CustomDialog dialog = new CustomDialog(context, DimenUtils.screenWidth(context),
                DimenUtils.screenHeight(context), rewardDialog.contentView, R.style.tq_custom_dialog);

        rewardDialog.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
        // A Handler made on the calling thread posts the auto-dismiss. Dismissing an already
        // cancelled dialog has no effect.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, 2000);
    }

    // ========================用户权限管理================================================

    private void checkPermissions() {
        // Request code 2 must match the check in onRequestPermissionsResult. If all permissions
        // are already held, loadUserData runs right away.
        PermissionUtils.checkAndRequestMorePermissions(context, permissions, 2, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {
                loadUserData();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A plain denial shows a toast and finishes the host activity. A denial with "don't ask
        // again" offers the app settings screen instead.
        if (requestCode == 2) {
            PermissionUtils.onRequestMorePermissionsResult(context, permissions, new PermissionUtils.PermissionCheckCallBack() {
                @Override
                public void onHasPermission() {
                    loadUserData();
                }

                @Override
                public void onUserHasAlreadyTurnedDown(String... permission) {
                    Toast.makeText(context, "请您开启SD卡读写权限和电话状态权限", Toast.LENGTH_SHORT).show();
                    ((Activity) context).finish();
                }

                @Override
                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                    showPermissionSettingDialog();
                }
            });
        }
    }

    // 提示用户设置权限的弹窗
    private void showPermissionSettingDialog() {
        // The positive button opens this app's system settings page; the negative button only
        // closes the dialog.
        new AlertDialog.Builder(context).setTitle("")
                .setMessage("我们需要相关权限，才能实现功能，点击前往，将转到应用的设置界面，请开启应用的相关权限。")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.toAppSetting(context);
                    }
                }).setNegativeButton("", null).show();
    }

    // ====================== 新手指导 ==============================================================

    /**
     * 会员第一次打开，显示引导提示
     */
    private void showFirstCardGuide() {
        // 若卡卡状态为有效状态，则不显示引导提示
        String cacaStatus = String.valueOf(SpUtils.get(context, "CACA_STATUS", "0"));
        // This dialog appears only while the quiz card is inactive; an active card shows the
        // scratch-card guides instead.
        if (!TextUtils.equals(cacaStatus, "0")) {
            return;
        }
        // The cast requires the flag to be stored as a Boolean, which the put calls in this class
        // do.
        Boolean user1 = (Boolean) SpUtils.get(context, "USER_GUIDE_1", true);
        if(user1 && !TextUtils.isEmpty(userId)){
            // Skipped while any dialog is held in loadingDialog, since this dialog reuses that
            // field.
            if (loadingDialog != null) {
                return;
            }
            final GuideDialog guideDialog = new GuideDialog(context);
            loadingDialog = new CustomDialog(context, guideDialog.contentView, R.style.tq_custom_dialog);
            loadingDialog.setCanceledOnTouchOutside(false);

            // Tapping the dialog marks it seen, moves on to the game card guide, and closes the
            // dialog.
            guideDialog.setClickListener(new ClickListener() {
                @Override
                public void onClick(View v) {
                    // 不再展示本次指导
                    SpUtils.put(context, "USER_GUIDE_1", false);
                    StatSDKService.onEvent(context, "yindaotanchuangdianji", ""+"", "");
                    showGuideView2();
                    loadingDialog.dismiss();
                }
            });
            loadingDialog.show();
        }
    }

    @Override
    public void setGuideView2(View cardView) {
        if(TextUtils.isEmpty(userId)){
            return;
        }
        guideTarget2 = cardView;
        showFirstCardGuide();
    }

    @Override
    public void setGuideView4(View buttonView) {
        if(TextUtils.isEmpty(userId)){
            return;
        }
        guideTarget4 = buttonView;
    }

    /**
     * 延迟展示开始游戏按钮的指导
     */
    private void scheduleGuide4(){
        // Skipped once the start-button guide has been shown or while logged out.
        Boolean showGuide4 = (Boolean) SpUtils.get(context, "USER_GUIDE_4", true);
        if(!showGuide4 || TextUtils.isEmpty(userId)){
            return;
        }
        // One second after resume, giving the adapter time to supply the button view; if none has
        // been supplied by then, no guide is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "mTargetView4:" + String.valueOf(guideTarget4));
                if (guideTarget4 == null) {
                    return;
                }
                scrollEnabled = false;
                // 显示卡卡新手引导
                showCaCaGuideView(guideTarget4, "USER_GUIDE_4");
            }
        }, 1000);
    }

    /**
     * 展示游戏卡片的指导，目标未设置时延迟半秒重试
     */
    public void showGuideView2(){
        if(guideTarget2 == null){
            guideTarget2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideView2();
                }
            }, 500);
            return;
        }
        // 展示指导
        showCaCaGuideView(guideTarget2, "USER_GUIDE_2");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the sound player built in loadUserData.
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        if(!gameStarted){
            StatSDKService.onEvent(context, "weiqidongtuichu", ""+"", "");
        }
        StatSDKService.onEvent(context, "tuichuSDK", ""+"", "");
        StatSDKService.onEventEnd(context, "SDKtingliushijian", ""+"", "");
        // For a logged-in user the game card, USER_GUIDE_3 and start-button guides are marked done
        // on exit, so they are never shown on a later visit.
        if(!TextUtils.isEmpty(userId)) {
            SpUtils.put(context, "USER_GUIDE_2", false);
            SpUtils.put(context, "USER_GUIDE_3", false);
            SpUtils.put(context, "USER_GUIDE_4", false);
        }
        Map<String, Object> sortState = adapter.getStatusMap();
        if(sortState == null) return;
        // Keys are read from a copy so entries can be removed from the live map without changing
        // the set being looped over. Entries whose key contains "is_cover_" are left out, and the
        // rest are cached for initViews to restore.
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.putAll(sortState);
        Set<String> keys = tempMap.keySet();
        for (String k : keys) {
            if (k.contains("is_cover_")) {
                sortState.remove(k);
            }
        }
        CacheManager.getInstance("tqCache").putString("CACHE_KEY_GAME_SORT", sortState.toString());
    }

    /**
     * 格式化金币数字
     */
    private String formatCoin(String coinValue){
        // Empty input gives an empty string.
        if(TextUtils.isEmpty(coinValue)){
            return "";
        }
        // Trailing zeros are stripped only when a '.' appears after the first character, so whole
        // numbers such as "120" keep their zeros, while "12.50" becomes "12.5".
        if(coinValue.indexOf(".") > 0){
            coinValue = coinValue.replaceAll("0+?$", "");//去掉多余的0
            coinValue = coinValue.replaceAll("", "");
        }
        return coinValue;
    }

    @Override
    public void getCaCaReward(GameInfo gameInfo) {
        String userId = String.valueOf(SpUtils.get(context, "user_id", ""));
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("mediaGameId", String.valueOf(gameInfo.id));
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        ApiClient.getInstance(context).claimCaCaReward(params, new ApiClient.ResponseCallback<String>() {
            @Override
            public void onSuccess(String reward) {
                handleCaCaReward(reward);
            }
            public void handleCaCaReward(String result) {
                String reward = JsonUtils.optString(result, "reward", "0");
                // A missing or "0" reward changes nothing and shows no dialog. Failures are
                // ignored.
                if (TextUtils.isEmpty(reward) || TextUtils.equals("0", reward)) {
                    return;
                }
                // The reward is added to both coin counters before the header is redrawn and the
                // dialog shown.
                int rewardNum = Integer.parseInt(reward);
                float todayCoin = (float) SpUtils.get(context, "TODAY_COIN", 0.0f);
                SpUtils.put(context, "TODAY_COIN", todayCoin + rewardNum);
                float totalCoin = (float) SpUtils.get(context, "TOTAL_COIN", 0.0f);
                SpUtils.put(context, "TOTAL_COIN", totalCoin + rewardNum);
                refreshCoinText();
                showRewardDialog(reward);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * 用户任务信息卡上的指导
     * @param targetView
     */
    public void showCaCaGuideView(final View targetView, final String guideKey){
        // Each guide key is shown at most once: its flag is stored as false before the overlay is
        // built, so a repeated call for the same key does nothing. While the overlay is up, list
        // scrolling is off.
        Boolean showGuide = (Boolean) SpUtils.get(context, guideKey, true);
        if(showGuide && !TextUtils.isEmpty(userId)){
            scrollEnabled = false;
            SpUtils.put(context, guideKey, false);
            guideBuilder = new GuideBuilder();
            guideBuilder.setTargetView(targetView)
                    .setRadius(150)   // 圆角矩形的圆角角度
                    .setLayoutRes(R.layout.tq_layout_fulling)   // 自定义layout
                    .setOffsetX(0)
                    .setPadding(DimenUtils.dpToPx(context, 4.0f))
                    .setGravity(TextUtils.equals(guideKey, "USER_GUIDE_CACA1") ? 0 : 5)
                    .setCircle(TextUtils.equals(guideKey, "USER_GUIDE_CACA2"))
                    .setDismissOnTouch(false)
                    .setShowNext(!TextUtils.equals(guideKey, "USER_GUIDE_CACA2"))
                    .setShowSkip(!TextUtils.equals(guideKey, "USER_GUIDE_CACA2"));
            // Dismissal turns scrolling back on. Closing USER_GUIDE_CACA1 chains to
            // USER_GUIDE_CACA2 on the power bar, completing the sequence scratch area, then answer
            // button, then power bar.
            guideBuilder.setOnGuideListener(new GuideBuilder.OnGuideListener() {
                @Override
                public void onDismissed() {
                    scrollEnabled = true;
                    StatSDKService.onEventEnd(context, "", guideKey, "");
                    if(TextUtils.equals(guideKey, "USER_GUIDE_CACA1")){
                        showCaCaGuideView(powerLayout, "USER_GUIDE_CACA2");
                    }
                }
                @Override
                public void onShown(){

                }
            });

            // Each key gets its own pictures and text placed around the target; a key not listed
            // here shows only the highlighted target.
            if(TextUtils.equals(guideKey, "USER_GUIDE_CACA")){
                guideBuilder.addItem(new GuideHandItem(R.mipmap.img_guide_hand_left,
                        5,
                        32, 0, 0));     // 指导手指物品
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_caca_guide1,
                        5, 32, -3, -30));     // 指导图片
            }else if(TextUtils.equals(guideKey, "USER_GUIDE_CACA1")){
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_answer_btn_guide,
                        5, 32, 0, -10));     // 指导图片
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_answer_text_guide,
                        4, 48, 0, 0));     // 指导图片
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_guide_hand_left,
                        5,
                        32, 10, 20));     // 指导手指物品
            }else if(TextUtils.equals(guideKey, "USER_GUIDE_CACA2")){
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_power_guide,
                        2, 32, 0, 45));     // 指导图片
            }else if(TextUtils.equals(guideKey, "USER_GUIDE_2")) {
                guideBuilder.addItem(new GuideTextItem(
                        context, "", 4, 48, -60, 26));     // 指导文字
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_guide_hand_left,
                        4, 48, 15, -10));     // 指导手指物品

            }else if(TextUtils.equals(guideKey, "USER_GUIDE_4")){
                guideBuilder.addItem(new GuideTextItem(
                        context, "", 4, 48, -60, 26));     // 指导文字
                guideBuilder.addItem(new GuideImageItem(R.mipmap.img_guide_hand_left,
                        4, 48, 0, -15));     // 指导手指物品
            }
            GuideOverlay guideOverlay = guideBuilder.build();
            // The overlay cannot be cancelled and is attached to the host activity, so context
            // must be an Activity.
            guideOverlay.setCancelable(false);
            guideOverlay.show((Activity)context);
        }
    }

    /**
     * 关闭指导
     */
    private void dismissGuide(){
        // Dismisses only the most recently built guide.
        if(guideBuilder != null){
            guideBuilder.dismiss();
        }
    }

}
