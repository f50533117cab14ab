/*
 * Counts seconds of play time with a once-a-second Handler tick and draws the count as a round
 * badge. A red arc grows clockwise from the top around a centered bitmap and is full at 60
 * seconds. Once the count passes 60, the view switches to a full red ring with the text 领取, and a
 * click tells the listener whether that reward state was reached. startRunTime begins the tick
 * loop and stopRunTime ends it; after closeRunTime every later tick returns at once. playTime and
 * showType are static, so all instances read and advance the same counter and state.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.util.DensityUtil;

public class PlayTimeTaskRedPacketView extends View implements View.OnClickListener {
    /**
     * Seconds counted so far; being static, it outlives the view and is shared by all instances.
     */
    public static int playTime = 0;
    private static int showType = 0;//0在线时长倒计时；1点击领取奖励
    private Paint bgPaint;//背景圆环颜色值
    private Paint ringBgPaint;//背景圆环颜色值
    private Paint ringPaint;//任务进度圆环颜色值
    private Paint textPaint;//文字颜色值
    private Context context;
    private Paint bitmapPaint;
    private Bitmap bitmap;
    /**
     * Seconds that make one full turn of the progress arc.
     */
    private final int maxSecond = 60;
    private final int TIME_ADD_CODE = 20;
    private boolean isUsable = true;
    private PlayTimeTaskViewOnClickListener impl;

    /**
     * Created without a Looper, so it runs on the thread that constructs the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == TIME_ADD_CODE) {
                // Once closeRunTime has run, a tick returns before rescheduling, so the loop ends
                // here.
                if (!isUsable) return;
                playTime++;
                // The switch happens on the tick that makes playTime 61, not 60; that tick clears
                // pending messages instead of posting the next one.
                if (playTime > maxSecond) {
                    showType = 1;
                }
                if (showType == 0) {
                    sendEmptyMessageDelayed(TIME_ADD_CODE, 1000);
                } else {
                    removeCallbacksAndMessages(null);
                }
                invalidate();
            }
        }
    };

    public PlayTimeTaskRedPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_playtimetaskredpacket_redwrap);
        this.setFocusable(false);
        //背景圆环
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true); // 设置画笔抗锯齿
        bgPaint.setStyle(Paint.Style.FILL); // 设置填充样式（实心 / 空心）
        bgPaint.setColor(getResources().getColor(R.color.white_fefefe)); // 设置画笔颜色

        //背景圆环
        ringBgPaint = new Paint();
        ringBgPaint.setAntiAlias(true); // 设置画笔抗锯齿
        ringBgPaint.setStyle(Paint.Style.FILL); // 设置填充样式（实心 / 空心）
        ringBgPaint.setColor(getResources().getColor(R.color.black_d5dde5)); // 设置画笔颜色

        //进度背景环
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(R.color.red_ff2357));

        //文字
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(8);
        textPaint.setTextSize(DensityUtil.getPxFromSp(14));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.red_ff2357));

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(false);

        this.setOnClickListener(this);
    }

    public void setPlayTimeTaskViewOnClickListener(PlayTimeTaskViewOnClickListener impl) {
        this.impl = impl;
    }

    /**
     * 初始化时间
     */
    public void initTime() {
        playTime = 0;
        showType = 0;
        invalidate();
    }

    public void startRunTime() {
        // showType is rebuilt from the shared counter, so a view started after another one has
        // counted carries on from that count.
        if (playTime > maxSecond) {
            showType = 1;
        } else {
            showType = 0;
        }
        invalidate();
        if (handler != null) {
            // Clearing pending messages first keeps repeated calls from running two tick loops at
            // once.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessageDelayed(TIME_ADD_CODE, 1000);
        }
    }

    public void stopRunTime() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 不可用
     */
    public void closeRunTime() {
        isUsable = false;
        initTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int ringWidth = DensityUtil.getPxFromDp(5);
        int width = this.getMeasuredWidth(); // 组件宽
        int height = this.getMeasuredHeight(); // 组件高
        // Half the width serves as the x center and, for the text, as the y center.
        int bgRadius = width / 2;

        // The layers are drawn in order: a white disc, a gray disc inset by half the ring width,
        // the red sector, then a white disc inset by the full ring width that hides the sector's
        // middle.
        canvas.drawCircle(bgRadius, height / 2, width / 2, bgPaint); // 绘制圆环背景
        canvas.drawCircle(bgRadius, height / 2, width / 2 - ringWidth / 2, ringBgPaint); // 绘制圆环背景

        if (showType == 0) {
            //任务进度弧度
            int arc = 0;
            if (playTime != 0) {
                // Six degrees per second, so 15 seconds gives 90; multiplying first keeps the
                // integer division exact.
                arc = playTime * 360 / maxSecond;
            }
            RectF oval = new RectF(ringWidth / 2, ringWidth / 2, width - ringWidth / 2, height - ringWidth / 2); // 用于定义的圆弧的形状和大小的界限
            canvas.drawArc(oval, -90, arc, true, ringPaint); // 根据进度画圆弧

            RectF bgOval = new RectF(ringWidth, ringWidth, width - ringWidth, height - ringWidth); // 用于定义的圆弧的形状和大小的界限
            canvas.drawArc(bgOval, -90, 360, true, bgPaint); // 绘制内圆覆盖

            // destroyDrawingCache recycles and clears the bitmap, so it is decoded again here when
            // needed.
            if (bitmap == null || bitmap.isRecycled()) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_playtimetaskredpacket_redwrap);
            }
            canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2, bitmapPaint);
        } else {
            RectF oval = new RectF(ringWidth / 2, ringWidth / 2, width - ringWidth / 2, height - ringWidth / 2); // 用于定义的圆弧的形状和大小的界限
            canvas.drawArc(oval, -90, 360, true, ringPaint); // 画完整圆环

            RectF bgOval = new RectF(ringWidth, ringWidth, width - ringWidth, height - ringWidth); // 用于定义的圆弧的形状和大小的界限
            canvas.drawArc(bgOval, -90, 360, true, bgPaint); // 绘制内圆覆盖

            final String mAscent = "领取";
            RectF rectF = new RectF(0, 0, width, height); // 设置个新的长方形
            // Moves the baseline so the text box is centered: with top −16 and bottom 4, the
            // baseline sits 20/2 − 4 = 6 px below the center.
            float centerY = bgRadius + ((textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top) / 2 - textPaint.getFontMetrics().bottom); //基线中间点的y轴计算公式
            canvas.drawText(mAscent, rectF.centerX(), centerY, textPaint); //居中绘制
        }
    }

    @Override
    public void onClick(View v) {
        if (impl != null) {
            // Passes true only once the reward state is shown.
            if (showType == 0) {
                impl.onPlayTimeTaskViewOnclick(false);
            } else {
                impl.onPlayTimeTaskViewOnclick(true);
            }
        }
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
        // Stops the tick loop, frees the bitmap and drops the listener; onDraw decodes the bitmap
        // again if the view is drawn later.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (impl != null) {
            impl = null;
        }
    }

    public interface PlayTimeTaskViewOnClickListener {
        void onPlayTimeTaskViewOnclick(boolean isEnd);
    }
}
