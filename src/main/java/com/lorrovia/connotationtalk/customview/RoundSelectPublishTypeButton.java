/*
 * Draws a circular button: a filled circle with radius equal to half the view's width, centred in
 * the view, with one line of centred text over it. The fill comes from a color resource. Both the
 * color and the text can be changed at runtime, and each change triggers a redraw.
 */
package com.lorrovia.connotationtalk.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorrovia.connotationtalk.R;
import com.alvavia.cointrade.util.DensityUtil;

/**
 * 选择发布文字动态等类型的圆按钮，可自定义背景色
 */

public class RoundSelectPublishTypeButton extends View {

    private Paint circlePaint;
    private Paint textPaint;

    private String contentText = "类型";

    public RoundSelectPublishTypeButton(Context context) {
        super(context);
        initPaints();
    }

    public RoundSelectPublishTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public RoundSelectPublishTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.red_e93d3d));
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(1);

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.white_ffffff));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(DensityUtil.getPxFromDp(13.0F));
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through the resources before
     * use.
     */
    public void setRoundBackgroundColor(int colorId){
        circlePaint.setColor(getResources().getColor(colorId));
        invalidate();
    }

    public void setContentText(String text){
        contentText = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // The radius follows the width only, so a view wider than it is tall clips the circle at
        // top and bottom.
        canvas.drawCircle(width/2, height/2, width/2, circlePaint);
        // Null or empty text draws just the circle.
        if(!TextUtils.isEmpty(contentText)){
            Rect bounds = new Rect();
            textPaint.getTextBounds(contentText, 0, contentText.length(), bounds);
            int x = width / 2;
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            //文字垂直居中的基线位置
            int y = ( ( height/2 - bounds.height()/2 ) * 2 + bounds.height() - fontMetrics.bottom - fontMetrics.top ) / 2;
            canvas.drawText(contentText, x, y, textPaint);
        }
    }

}
