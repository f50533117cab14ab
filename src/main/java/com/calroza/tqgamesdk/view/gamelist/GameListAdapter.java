/*
 * Backs a RecyclerView list of game cards: an optional header view, an optional caller-supplied
 * footer view placed directly after the header, one row per GameInfo, and a trailing foot row that
 * is always present. setStatusMap hands over a live map of per-game play counts, shown cover
 * images, revealed covers and the last game played. It keeps that map for updates and a copy for
 * sorting, and once it has been called, setGames sorts the games by the copy and works out each
 * card's scratch-cover state. Binding reduces each card's task list to one claim button, sends
 * scratch, play and claim events to RewardListener, and sends first-row guide hints to
 * GuideListener. Call setStatusMap before setGames to get the sorted path.
 */
package com.calroza.tqgamesdk.view.gamelist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calroza.tqgamesdk.R;
import com.calroza.tqgamesdk.TQGameSDK;
import com.calroza.tqgamesdk.image.ImageLoader;
import com.calroza.tqgamesdk.model.GameInfo;
import com.calroza.tqgamesdk.model.TaskInfo;
import com.calroza.tqgamesdk.listener.ClickListener;
import com.calroza.tqgamesdk.utils.DimenUtils;
import com.calroza.tqgamesdk.utils.LogUtils;
import com.calroza.tqgamesdk.utils.SpUtils;
import com.calroza.tqgamesdk.widget.ScratchImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "a";
    private Context context;
    private View headerView;
    private View footerView;
    /**
     * Row types returned by getItemViewType; game rows use the base class default of 0.
     * TYPE_FOOTER marks the caller-supplied footerView, while TYPE_FOOT marks the trailing row
     * inflated from tq_layout_foot that every list has.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_FOOT = 3;
    /**
     * Backing rows in display order. setGames may replace it with the caller's own list, and
     * getItemCount treats null as an empty adapter.
     */
    private List<GameInfo> games = new ArrayList<>();
    /**
     * Live status map given to setStatusMap, or created on the first play or reveal. Plays and
     * reveals write into it under the keys game_id_<id>, image_index_<id>, is_cover_<id> and
     * top_game.
     */
    private Map<String, Object> statusMap;
    /**
     * Snapshot copy taken in setStatusMap. Sort weights come only from it, so later plays do not
     * reorder the list until setStatusMap is called again. It stays null until then, which makes
     * setGames take its first branch.
     */
    private Map<String, Object> cachedStatus;
    private RewardListener rewardListener;
    private GuideListener guideListener;

    /**
     * Persisted counters read once in the constructor; later changes to the stored values are not
     * seen by this adapter.
     */
    private int startCount = 0;
    private int continuousTimes = 0;
    private int cacaBannerStatus = 0;

    public GameListAdapter(Context context) {
        this.context = context;
        // Each stored value is turned into text and then parsed, so a value that is not integer
        // text makes Integer.parseInt throw NumberFormatException here.
        startCount = Integer.parseInt(SpUtils.get(context, "TQ_START_COUNT", 0).toString());
        continuousTimes = Integer.parseInt(SpUtils.get(context, "CONTINUOUS_TIMES", "0").toString());
        cacaBannerStatus = Integer.parseInt(SpUtils.get(context, "CACA_BANNER_STATUS", "0").toString());
    }

    /**
     * Replaces the model at an adapter position when that position maps into the list and game is
     * non-null, then always asks for a rebind. The three-argument onBindViewHolder is not
     * overridden, so the payload is ignored and the whole row is bound again.
     */
    public void updateGame(int position, @Nullable GameInfo game) {
        if (games != null && games.size() > 0) {
            if (toDataPosition(position) >= 0 && games.size() > toDataPosition(position)) {
                if (game != null) {
                    games.set(toDataPosition(position), game);
                }
            }
        }
        super.notifyItemChanged(position, game);
    }

    public void setFooterView(View footerView) {
        //只有当footerView为null(未曾设置过)，且传进来的view不为null时表示需要设置；
        //当footerView不为null(已设置过)，且传进来的view为null也表示需要设置，用于清空数据
        if (this.footerView == null || footerView == null) {
            this.footerView = footerView;
            notifyDataSetChanged();//通知数据源已改变（行数变了）
        }
    }

    public void setGames(List<GameInfo> games) {
        // A fresh list is made instead of clearing the old one, so a list the caller handed in
        // earlier is left unmodified. An empty current list is kept and may be appended to.
        if (this.games.size() > 0) {
            this.games = new ArrayList<>();
        }
        if (cachedStatus == null) { //before pull StatusBack path
            // Scratch covers are shown only while the banner is enabled and once startCount exceeds
            // continuousTimes, on games with cover images. Otherwise the caller's list is adopted
            // as-is, not copied, and showScratch is left untouched.
            if (cacaBannerStatus != 0 && startCount > continuousTimes) {
                boolean cs; // caca status
                for (GameInfo game : games) {
                    // statusMap can be non-null here even without cachedStatus, because the play
                    // and reveal handlers create it. A recorded is_cover_ entry means the cover
                    // was already scratched off.
                    if (statusMap != null && statusMap.get("is_cover_" + game.gameId) != null
                            || game.evenCoverImages == null || game.evenCoverImages.size() == 0) {
                        cs = false;
                    } else {
                        cs = true;
                    }
                    game.showScratch = cs;
                    this.games.add(game);
                }
            } else {
                this.games = games;
            }
            notifyDataSetChanged();
            return;
        }
        //after pull StatusBack path
        for (GameInfo game : games) {
            int id = game.gameId;
            Object cts = cachedStatus.get("game_id_" + id);
            Object ts = cachedStatus.get("top_game");
            // The top_game entry wins outright with Integer.MAX_VALUE; other games use their
            // game_id_ count, or 0 if absent. Example: the snapshot {game_id_5: 3, top_game: 7}
            // gives game 7 MAX_VALUE, game 5 a weight of 3 and every other game 0.
            if (id == (ts == null ? -1 : Integer.parseInt(String.valueOf(ts)))) {
                game.sortWeight = Integer.MAX_VALUE;
            } else {
                game.sortWeight = (cts == null ? 0 : Integer.parseInt(String.valueOf(cts)));
            }

            game.lastPlayStartCount = Integer.parseInt(statusMap.get("game_id_" + id) == null ? "0" : String.valueOf(statusMap.get("game_id_" + id)));
            game.imageIndex = Integer.parseInt(statusMap.get("image_index_" + id) == null ? "0" : String.valueOf(statusMap.get("image_index_" + id)));

            boolean cs = statusMap.get("is_cover_" + id) == null ? true : false;
            // Scratch is offered only when the banner is on, this is not start number 1, enough
            // starts have passed since the last play, there are even cover images and the cover
            // has not been revealed. Example: startCount 10, lastPlayStartCount 7 and
            // continuousTimes 3 give 10 - 7 = 3 >= 3, so the cover shows.
            if (cacaBannerStatus != 0 && startCount != 1 && startCount - game.lastPlayStartCount >= continuousTimes && game.evenCoverImages != null && game.evenCoverImages.size() != 0 && cs) {
                game.showScratch = true;
            } else {
                game.showScratch = false;
            }
            this.games.add(game);
        }
        // Orders by descending weight. Collections.sort is stable, so equal weights keep the
        // caller's order; with the example above the order is 7, 5, then the rest.
        Collections.sort(this.games, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compare((GameInfo) o1, (GameInfo) o2);
            }

            public int compare(GameInfo first, GameInfo second) {
                return second.sortWeight - first.sortWeight;
            }
        });
        notifyDataSetChanged();
    }

    /**
     * A null map is ignored. The given map is kept by reference as the live map and copied into
     * cachedStatus, so setGames sorts by its contents at this moment. Call this before setGames
     * for that path to apply.
     */
    public void setStatusMap(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        statusMap = map;
        if (cachedStatus == null) {
            cachedStatus = new HashMap<>();
        }
        cachedStatus.clear();
        cachedStatus.putAll(map);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header and footer holders wrap the stored views directly, while the foot row and game
        // cards are inflated fresh. View type 0, or any other unmatched value, gives a game card.
        return viewType == TYPE_HEADER ? new HeaderViewHolder(headerView) : viewType == TYPE_FOOTER ? new FooterViewHolder(footerView)
                : viewType == TYPE_FOOT ? new FootViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tq_layout_foot, parent, false))
                : new GameItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tq_fragment_game_item_big, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Only game cards are bound. The footer branch does nothing and the trailing foot row
        // matches no branch, so both show their views as given.
        if (holder instanceof HeaderViewHolder) {
            // The header holder wraps the single headerView instance, so it is kept out of the
            // recycled pool instead of being reused for another row.
            holder.setIsRecyclable(false);
        } else if (holder instanceof FooterViewHolder) {

        } else if (holder instanceof GameItemViewHolder) {
            final GameItemViewHolder itemHolder = (GameItemViewHolder) holder;
            final GameInfo game = games.get(toDataPosition(position));

            // Three-stop gradient painted right to left behind the cover. A color that is empty or
            // the text "null" falls back to white; any other unparseable text makes
            // Color.parseColor throw IllegalArgumentException.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[]{
                            Color.parseColor(!TextUtils.isEmpty(game.colorStart) && !TextUtils.equals("null", game.colorStart) ? game.colorStart : "#FFFFFF"),
                            Color.parseColor(!TextUtils.isEmpty(game.colorCenter) && !TextUtils.equals("null", game.colorCenter) ? game.colorCenter : "#FFFFFF"),
                            Color.parseColor(!TextUtils.isEmpty(game.colorEnd) && !TextUtils.equals("null", game.colorEnd) ? game.colorEnd : "#FFFFFF")});
            float radius = DimenUtils.dp2px(context, 12.0F);
            // Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the
            // top corners are rounded, by 12dp.
            gd.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
            itemHolder.coverView.setBackground(gd);

            // Even data positions draw from evenCoverImages and odd ones from oddCoverImages. An
            // imageIndex of 0 is treated as 1 and wrapped by the list size. Example: imageIndex 0
            // with three images picks index 1; imageIndex 5 picks index 2.
            if (toDataPosition(position) % 2 == 0) {
                if (game.evenCoverImages != null && game.evenCoverImages.size() > 0) {
                    int imageIndex = game.imageIndex == 0 ? 1 : game.imageIndex;
                    int index = imageIndex % game.evenCoverImages.size();
                    ImageLoader.getInstance().load(game.evenCoverImages.get(index), itemHolder.coverView, true);
                }

            } else {
                if (game.oddCoverImages != null && game.oddCoverImages.size() > 0) {
                    int imageIndex = game.imageIndex == 0 ? 1 : game.imageIndex;
                    int index = imageIndex % game.oddCoverImages.size();
                    ImageLoader.getInstance().load(game.oddCoverImages.get(index), itemHolder.coverView, true);
                }
            }

            itemHolder.gameInfoLayout.setVisibility(View.GONE);

            itemHolder.nameText.setText(game.name);

            // The reward icon URL is read from preferences on every bind and is empty when it was
            // never stored.
            ImageLoader.getInstance().load((String) SpUtils.get(context, "REWARD_ICON", ""), itemHolder.rewardIcon, true);

            // The task strip is shown only for games with tasks and only when
            // TQGameSDK.media_nature is 1. Otherwise it is hidden, which matters because holders
            // are reused.
            if (game.tasks != null && game.tasks.size() > 0 && TQGameSDK.media_nature == 1) {
                itemHolder.taskStatusLayout.setVisibility(View.VISIBLE);
                if (!itemHolder.taskBound) {
                    itemHolder.taskBound = true;
                }

                int availableLevelIndex = -1;
                int defaultIndex = -1;
                int doneIndex = -1;

                // Picks one task to show: the last claimable one (status 1), else the first
                // unfinished one (status 0), else the last claimed one (status 2), else index 0.
                // Example: statuses [2, 0, 1, 0] pick index 2, [2, 2, 0] pick 2, and [2, 2] pick
                // 1.
                for (int i = 0; i < game.tasks.size(); i++) {
                    if (game.tasks.get(i).status == 1) {
                        availableLevelIndex = i;
                    }
                    if (defaultIndex == -1 && game.tasks.get(i).status == 0) {
                        defaultIndex = i;
                    }
                    if (game.tasks.get(i).status == 2) {
                        doneIndex = i;
                    }
                }

                if (availableLevelIndex == -1) {
                    if (defaultIndex != -1) {
                        availableLevelIndex = defaultIndex;
                    } else {
                        if (doneIndex == -1) {
                            availableLevelIndex = 0;
                        } else {
                            availableLevelIndex = doneIndex;
                        }
                    }
                }

                final TaskInfo task = game.tasks.get(availableLevelIndex);
                final int status = task.status; //task status

                // Guide hints apply only to the first game row, and only when the task shown there
                // is its first task.
                if (toDataPosition(position) == 0 && availableLevelIndex == 0) { //set step guide
                    LogUtils.log(TAG, "0 status:" + status);

                    if (status == 0) {
                        // The call is posted so it runs after binding returns, and the listener is
                        // read at that later time.
                        itemHolder.playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                if (guideListener != null) {
                                    guideListener.setGuideView2(itemHolder.playButton);
                                }
                            }
                        });
                    }
                    if (status == 1) {
                        itemHolder.itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (guideListener != null) {
                                    guideListener.setGuideView4(itemHolder.taskButton);
                                }
                            }
                        });
                    }

                    // Once the first task is claimable or claimed, the stored guide flags and
                    // FIRST_START_GAME are reset on every bind of this row.
                    if (status == 1 || status == 2) {
                        SpUtils.put(context, "USER_GUIDE_1", false);
                        SpUtils.put(context, "USER_GUIDE_2", false);
                        SpUtils.put(context, "USER_GUIDE_3", false);
                        SpUtils.put(context, "FIRST_START_GAME", 0);

                    }
                }

                ImageLoader.getInstance().load((String) SpUtils.get(context, "REWARD_ICON", ""), itemHolder.rewardIcon, true);
                itemHolder.tryOnceText.setText(task.title);
                itemHolder.rewardCoinText.setText(String.valueOf(task.rewardCoin));
                // The button follows the chosen task. Status 0 shows a not-finished label and
                // ignores taps, 1 shows a claim label and calls getReward, and 2 shows a claimed
                // label. Any other status leaves the button as the recycled holder had it.
                switch (status) {
                    case 0:
                        itemHolder.taskButton.setBackgroundResource(R.drawable.btn_task_game_b_item_unfinished);
                        itemHolder.taskButton.setText("未完成");
                        itemHolder.taskButton.setTextColor(context.getResources().getColor(R.color.color_49BDFF));
                        itemHolder.taskButton.setClickable(false);
                        break;
                    case 1:
                        itemHolder.taskButton.setBackgroundResource(R.drawable.btn_task_game_b_item_completed);
                        itemHolder.taskButton.setTextColor(context.getResources().getColor(R.color.color_white));
                        itemHolder.taskButton.setText("领取");
                        itemHolder.taskButton.setClickable(true);
                        itemHolder.taskButton.setOnClickListener(new ClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                if (rewardListener != null) {
                                    // position is the one captured at bind time, and the task id
                                    // is passed as text.
                                    rewardListener.getReward(position, game, String.valueOf(task.taskId));
                                }
                            }
                        });
                        break;
                    case 2:
                        itemHolder.taskButton.setClickable(false);
                        itemHolder.taskButton.setBackgroundResource(R.drawable.btn_task_game_b_item_already);
                        itemHolder.taskButton.setText("已领取");
                        itemHolder.taskButton.setTextColor(context.getResources().getColor(R.color.color_BABABA));
                        break;
                }
            } else {
                itemHolder.taskStatusLayout.setVisibility(View.GONE);

            }

            // The overlay takes taps on itself. Only its start control hides it, after which the
            // cover can be scratched if setEnableScratch allowed it.
            itemHolder.cacaLayout.setClickable(true);
            itemHolder.startCacaText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemHolder.cacaLayout.setVisibility(View.GONE);
                }
            });

            itemHolder.coverView.setRevealListener(new ScratchImageView.RevealListener() {
                @Override
                public void onReveal(ScratchImageView sView) {
                    // On a full reveal the reward callback fires first. Then the live map records
                    // the next cover index and marks this cover as done, so the next setGames
                    // after setStatusMap uses the new index and does not offer scratch again.
                    // ++game.imageIndex also changes the model itself.
                    if (rewardListener != null) {
                        rewardListener.getCaCaReward(game);
                    }
                    if (statusMap == null) {
                        statusMap = new HashMap<>();
                    }
                    statusMap.put("image_index_" + game.gameId, ++game.imageIndex);
                    statusMap.put("is_cover_" + game.gameId, true);
                }

                @Override
                public void onProgress(ScratchImageView sView, float percent) {
                    // The first progress value above 0.6 clears the cover.
                    // Clearing showScratch on the model keeps the row revealed when it is rebound.
                    if (percent > 0.6 && games.get(toDataPosition(position)).showScratch) {
                        sView.clearCover();
                        games.get(toDataPosition(position)).showScratch = false;
                        itemHolder.gameInfoLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onScratchStart() {
                }

                @Override
                public void onScratchEnd() {
                }

            });

            // All three are set from showScratch on every bind, so a reused holder never keeps a
            // previous card's scratch state.
            itemHolder.cacaLayout.setVisibility(game.showScratch ? View.VISIBLE : View.GONE);
            itemHolder.gameInfoLayout.setVisibility(game.showScratch ? View.GONE : View.VISIBLE);
            itemHolder.coverView.setEnableScratch(game.showScratch);

            itemHolder.playButton.setText(String.valueOf(game.buttonText));
            // Runs only when a RewardListener is set. After startGame, the live play count becomes
            // the larger of the old count plus one and startCount, and this game becomes top_game.
            // Example: an old count of 2 with startCount 10 stores 10, while an old count of 10
            // stores 11. setGames later reads this count as lastPlayStartCount for the scratch
            // rule.
            itemHolder.playButton.setOnClickListener(new ClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (rewardListener != null) {
                        rewardListener.startGame(game);
                        if (statusMap == null) {
                            statusMap = new HashMap<>();
                        }
                        Object o = statusMap.get("game_id_" + game.gameId);
                        int count = o == null ? 0 : Integer.parseInt(String.valueOf(o));
                        ++count;
                        if (count < startCount) {
                            count = startCount;
                        }
                        statusMap.put("game_id_" + game.gameId, count);
                        statusMap.put("top_game", game.gameId);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Rows are the games plus the optional header and footer plus one trailing foot row; a
        // null list gives 0 rows. Example: 4 games with both header and footer give 7 rows.
        if (games != null) {
            int count = games.size() + (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
            return count + 1;
        }
        return 0;
    }

    /**
     * Maps an adapter position to a games index by subtracting the header and footer rows, both of
     * which sit before the games. Position 0 maps to 0 whatever is shown there. Example: with
     * header and footer set, position 2 gives 0.
     */
    public int toDataPosition(int position) {
        if (position == 0) {
            return position;
        }
        return position - (headerView == null ? 0 : 1) - (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // The order of these checks fixes the layout: header at 0, footer right after it, the foot
        // at the last position and games in between.
        if (position == 0 && headerView != null) {
            return TYPE_HEADER;
        }
        if (position == (headerView != null ? 1 : 0) && footerView != null) {
            return TYPE_FOOTER;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOT;
        }
        return super.getItemViewType(position);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up every card view once per holder, and the cover is a ScratchImageView so it can be
     * scratched off.
     */
    public static class GameItemViewHolder extends RecyclerView.ViewHolder {
        public ScratchImageView coverView;
        public TextView nameText;
        public Button playButton;
        public TextView tryOnceText;
        public ImageView rewardIcon;
        public TextView rewardCoinText;
        public Button taskButton;
        public FrameLayout gameInfoLayout;
        public RelativeLayout taskStatusLayout;
        public LinearLayout cacaLayout;
        public TextView startCacaText;
        /**
         * Set on the first bind that shows tasks and never cleared.
         */
        boolean taskBound;

        public GameItemViewHolder(View itemView) {
            super(itemView);
            coverView = (ScratchImageView) itemView.findViewById(R.id.iv_game_cover);
            nameText = (TextView) itemView.findViewById(R.id.tv_game_name);
            playButton = (Button) itemView.findViewById(R.id.btn_play_game);
            tryOnceText = (TextView) itemView.findViewById(R.id.tv_try_once);
            rewardIcon = (ImageView) itemView.findViewById(R.id.iv_reward_icon);
            rewardCoinText = (TextView) itemView.findViewById(R.id.tv_reward_coin);
            taskButton = (Button) itemView.findViewById(R.id.btn_task);
            gameInfoLayout = (FrameLayout) itemView.findViewById(R.id.fl_game_info);
            taskStatusLayout = (RelativeLayout) itemView.findViewById(R.id.rl_task_status);
            cacaLayout = (LinearLayout) itemView.findViewById(R.id.ll_start_caca);
            startCacaText = (TextView) itemView.findViewById(R.id.btn_start_caca);

            coverView.setStrokeWidth(50);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Returns the live map itself, including counts and cover entries written by the play and
     * reveal handlers, or null if none was ever set or created.
     */
    public Map<String, Object> getStatusMap() {
        return statusMap;
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void setGuideListener(GuideListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * Callbacks for a play tap, a task claim tap and a fully scratched cover.
     */
    public interface RewardListener {
        void startGame(GameInfo game);

        void getReward(int position, GameInfo game, String taskId);

        void getCaCaReward(GameInfo game);
    }

    /**
     * Receives the first row's play button or task button to use as guide anchors.
     */
    public interface GuideListener {
        void setGuideView2(View view);

        void setGuideView4(View view);
    }


}
