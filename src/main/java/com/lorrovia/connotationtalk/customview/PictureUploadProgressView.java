/*
 * Draws a ring with a progress arc or filled sector and an optional centred percentage, all inside
 * a square whose side is the view's width. Colors, sizes, max, progress and style come from the
 * RoundProgressBar styled attributes, read by position in the constructor. setProgress clamps the
 * value and calls postInvalidate, so progress can be pushed from a worker thread. The color and
 * size setters only store values, which appear at the next draw.
 */
package com.lorrovia.connotationtalk.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lorrovia.connotationtalk.R;

/**
 * 状态视图，线程安全的，可以在非主线程刷新
 */

public class PictureUploadProgressView extends View {
    private Paint paint = new Paint();
    private int cricleColor;//圆环颜色
    private int cricleProgressColor;//圆环进度颜色
    private int textColor;//文字[数字]颜色
    private float textSize;//文字大小
    private int progress;//当前进度
    private float roundWidth;//线的宽度
    private int max;//最大进度
    private boolean isTextVisible;
    private int textStyle;//显示样式

    public PictureUploadProgressView(Context context) {
        this(context, null);
    }

    public PictureUploadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureUploadProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by index within the styleable, so these indexes must match the order
        // in which its entries are declared; missing ones fall back to the defaults given, with
        // sizes in pixels.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        cricleColor = mTypedArray.getColor(0, 0xFFFF0000);
        cricleProgressColor = mTypedArray.getColor(1, 0xFF00FF00);
        textColor = mTypedArray.getColor(3, 0xFF00FF00);
        textSize = mTypedArray.getDimension(4, 15);
        progress = mTypedArray.getInteger(7, 0);
        roundWidth = mTypedArray.getDimension(2, 5);
        max = mTypedArray.getInteger(5, 100);
        isTextVisible = mTypedArray.getBoolean(6, true);
        textStyle = mTypedArray.getInt(8, 0);
        mTypedArray.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centre = getWidth() / 2;
        // Pulling the radius in by half the stroke keeps the ring inside the view: width 100 and
        // roundWidth 5 give centre 50 and radius (int)47.5 = 47.
        int radius = (int) (centre - roundWidth / 2);//圆环的半径
        paint.setColor(cricleColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        canvas.drawCircle(centre, centre, radius, paint); //画中心点一个圆环
        // The same Paint is reused for ring, text and arc, so each stage resets stroke width,
        // color and style before it draws.
        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
        // Float division before the cast truncates: progress 37 of max 200 gives 18.5, drawn as
        // 18%.
        int percent = (int) (((float) progress / (float) max) * 100);
        float textWidth = paint.measureText(percent + "%"); // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间

        if (isTextVisible && textStyle == 0) {
            // A baseline half a text size below the centre roughly centres the digits vertically;
            // the text is drawn only with style 0.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); //画中心数字
        }
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setColor(cricleProgressColor); // 设置进度的颜色
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  // 用于定义的圆弧的形状和大小的界限
        switch (textStyle) {
            case 0: {
                //圆环圈状
                paint.setStyle(Paint.Style.STROKE);
                // Sweeps clockwise from the three o'clock position using integer math: 37 of 200
                // gives 360*37/200 = 66 degrees, and max 0 gives no arc.
                canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * progress / max, false, paint);  //根据进度画圆弧
                break;
            }
            case 1: {
                //圆环逐角状
                paint.setStyle(Paint.Style.FILL_AND_STROKE);// 实心
                // Style 1 draws a filled pie slice from the centre instead of a stroke, and draws
                // nothing at zero progress; any other style value shows only the ring.
                if (progress != 0) {
                    int angle = max == 0 ? 0 : 360 * progress / max;
                    canvas.drawArc(oval, 0, angle, true, paint);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public synchronized int getMax() {
        return max;
    }

    /**
     * Changing max neither rescales the current progress nor requests a redraw.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are clamped to it, e.g. 150 with max 100 stores 100; negatives throw
        // before any state changes.
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {  //设置进度是实时更新UI方法
            this.progress = progress;
            // postInvalidate queues the redraw on the UI thread, which is what allows this to be
            // called from another thread.
            postInvalidate();
        }
    }

    public int getCricleColor() {
        return cricleColor;
    }

    /**
     * No redraw is requested; the new color appears at the next onDraw, as with the other setters
     * below.
     */
    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return cricleProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }
}
