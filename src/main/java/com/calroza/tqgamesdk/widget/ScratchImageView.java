/*
 * An ImageView with a scratch-off cover bitmap drawn over the image, created in onSizeChanged.
 * Touch moves erase lines from the cover with a CLEAR paint, while markCells records progress on a
 * cell grid, so the percentage does not depend on pixel counts. Reaching the threshold calls
 * clearCover, which hides the cover and fires the reveal callbacks once; finish hides it without
 * callbacks. The cover is drawn only while scratching is enabled, not cleared, and the bitmap
 * exists. Touches are consumed only while enabled and not revealed.
 */
package com.calroza.tqgamesdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 刮刮卡图片：图片上盖一层灰色涂层，手指划过的地方涂层被刮掉。
 * 刮开的比例按网格计算（GRID x GRID 个格子里被笔触覆盖的格子占比，0-1），
 * 超过 REVEAL_PERCENT 即视为刮开。
 */
public class ScratchImageView extends ImageView {
    private static final int GRID = 20;
    private static final float REVEAL_PERCENT = 0.7f;
    private static final int COVER_COLOR = Color.parseColor("#C0C0C0");

    private Bitmap coverBitmap;
    private Canvas coverCanvas;
    private Paint erasePaint;
    private Path path = new Path();
    private float lastX, lastY;
    /**
     * A cell is marked once; scratchedCount equals the number of true entries.
     */
    private boolean[][] scratchedCells = new boolean[GRID][GRID];
    private int scratchedCount = 0;

    /**
     * enableScratch gates both drawing and touch handling. revealed is set once the threshold is
     * reached or finish runs. coverCleared hides the cover bitmap.
     */
    private boolean enableScratch = false;
    private boolean revealed = false;
    private boolean coverCleared = false;
    /**
     * True from a down event until its up or cancel, or until stopScratch.
     */
    private boolean scratching = false;
    /**
     * Stroke width in pixels, also used as the diameter when cells are marked.
     */
    private int strokeWidth = 50;
    private RevealListener revealListener;

    public ScratchImageView(Context context) {
        this(context, null);
    }

    public ScratchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // The CLEAR mode makes lines drawn on the cover bitmap transparent, so the image shows
        // through; round caps and joins keep stroke ends and turns smooth.
        erasePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 监听刮卡过程。两套回调同时触发：onRevealProgress/onProgress 报告刮开比例（0-1），
     * onRevealComplete/onReveal 在刮开时调用一次。
     */
    public static abstract class RevealListener {
        /**
         * Called after every scratched segment, together with onProgress, even when no new cell
         * was marked.
         */
        public void onRevealProgress(ScratchImageView view, float percent) {
        }

        /**
         * Called by clearCover only; finish never calls it.
         */
        public void onRevealComplete(ScratchImageView view) {
        }

        public void onProgress(ScratchImageView view, float percent) {
        }

        public void onReveal(ScratchImageView view) {
        }

        public void onScratchStart() {
        }

        public void onScratchEnd() {
        }
    }

    public void setRevealListener(RevealListener listener) {
        this.revealListener = listener;
    }

    public void setStrokeWidth(int width) {
        // Updates the paint as well, so erasing and cell marking both use the new width. Strokes
        // already drawn keep their old width.
        this.strokeWidth = width;
        erasePaint.setStrokeWidth(width);
    }

    /**
     * 允许刮卡；已经刮开的图片重新允许时会盖上新的涂层（列表复用时用）
     */
    public void setEnableScratch(boolean enable) {
        this.enableScratch = enable;
        // For example, a recycled view left revealed gets a fresh cover and an empty grid when
        // enabled again; disabling never resets anything.
        if (enable && (revealed || coverCleared)) {
            reset();
        }
        invalidate();
    }

    public boolean getEnableScratch() {
        return enableScratch;
    }

    public boolean isRevealed() {
        return revealed;
    }

    /**
     * 重新盖上涂层
     */
    public void reset() {
        revealed = false;
        coverCleared = false;
        scratching = false;
        scratchedCount = 0;
        // Progress starts again from 0, and a later onSizeChanged replays an empty grid.
        scratchedCells = new boolean[GRID][GRID];
        path.reset();
        if (coverBitmap != null) {
            // Repaints the existing bitmap in place. If the size is not known yet, onSizeChanged
            // later creates a full cover.
            coverBitmap.eraseColor(COVER_COLOR);
        }
        invalidate();
    }

    /**
     * 停止本次划刮，直到手指重新按下
     */
    public void stopScratch() {
        // Only the first stop after a down fires onScratchEnd, so repeated up or cancel events do
        // not call it again.
        if (scratching) {
            scratching = false;
            path.reset();
            if (revealListener != null) {
                revealListener.onScratchEnd();
            }
        }
    }

    /**
     * 去掉涂层并标记为已刮开，不触发回调（答题结束时显示整张图片）
     */
    public void finish() {
        // The stroke ends first so onScratchEnd still fires; the reveal callbacks are skipped even
        // when the card was not yet revealed.
        stopScratch();
        revealed = true;
        coverCleared = true;
        invalidate();
    }

    /**
     * 去掉全部涂层；还没刮开的话，当作刮开并触发回调
     */
    public void clearCover() {
        coverCleared = true;
        invalidate();
        // This check makes the reveal callbacks fire at most once for each cover, until reset.
        if (!revealed) {
            revealed = true;
            if (revealListener != null) {
                revealListener.onRevealComplete(this);
                revealListener.onReveal(this);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size keeps the previous bitmap, or leaves none.
        if (w <= 0 || h <= 0) {
            return;
        }
        // The cover is rebuilt at the new size, so earlier pixel-level erasing is lost and only
        // whole marked cells are cleared again below.
        coverBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        coverBitmap.eraseColor(COVER_COLOR);
        coverCanvas = new Canvas(coverBitmap);
        // 尺寸变化后按已刮的格子重新刮出涂层
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // For example, a 400 by 300 view has cells 20 by 15 pixels; i indexes columns along x and
        // j indexes rows along y.
        float cw = (float) w / GRID, ch = (float) h / GRID;
        for (int i = 0; i < GRID; i++) {
            for (int j = 0; j < GRID; j++) {
                if (scratchedCells[i][j]) {
                    coverCanvas.drawRect(i * cw, j * ch, (i + 1) * cw, (j + 1) * ch, paint);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (enableScratch && !coverCleared && coverBitmap != null) {
            canvas.drawBitmap(coverBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled or revealed, the view behaves as a normal ImageView. An up or cancel
        // still ends a stroke that was in progress, for example one that triggered the reveal, so
        // onScratchEnd fires.
        if (!enableScratch || revealed) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                stopScratch();
            }
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        // getAction is not masked, so secondary-pointer events fall to the default branch and are
        // ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scratching = true;
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                if (revealListener != null) {
                    revealListener.onScratchStart();
                }
                // A zero-length segment, so a touch without movement already marks the cells under
                // the finger.
                scratch(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves that arrive after stopScratch, without a new down, are ignored.
                if (!scratching) {
                    break;
                }
                path.lineTo(x, y);
                scratch(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopScratch();
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 刮掉从 (x1,y1) 到 (x2,y2) 的一段，并报告刮开比例
     */
    private void scratch(float x1, float y1, float x2, float y2) {
        if (coverCanvas != null) {
            coverCanvas.drawLine(x1, y1, x2, y2, erasePaint);
        }
        markCells(x1, y1, x2, y2);
        invalidate();

        // For example, 280 of 400 cells gives 0.7, which meets REVEAL_PERCENT.
        float percent = (float) scratchedCount / (GRID * GRID);
        if (revealListener != null) {
            revealListener.onRevealProgress(this, percent);
            revealListener.onProgress(this, percent);
        }
        if (!revealed && percent >= REVEAL_PERCENT) {
            clearCover();
        }
    }

    private void markCells(float x1, float y1, float x2, float y2) {
        int w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cw = (float) w / GRID, ch = (float) h / GRID;
        float radius = strokeWidth / 2f;
        float length = (float) Math.hypot(x2 - x1, y2 - y1);
        // Samples the segment at most half a cell apart, with a minimum step of 1 px, so no cell
        // is skipped. For example, a 100 px move over 20 by 15 px cells gives 100 / 7.5, truncated
        // to 13 steps.
        int steps = Math.max(1, (int) (length / Math.max(1f, Math.min(cw, ch) / 2)));
        for (int s = 0; s <= steps; s++) {
            float px = x1 + (x2 - x1) * s / steps;
            float py = y1 + (y2 - y1) * s / steps;
            // The cell range that the stroke circle around the sample can reach, clamped to the
            // grid, so touches outside the view only reach edge cells.
            int left = Math.max(0, (int) ((px - radius) / cw));
            int right = Math.min(GRID - 1, (int) ((px + radius) / cw));
            int top = Math.max(0, (int) ((py - radius) / ch));
            int bottom = Math.min(GRID - 1, (int) ((py + radius) / ch));
            for (int i = left; i <= right; i++) {
                for (int j = top; j <= bottom; j++) {
                    // 格子中心在笔触范围内才算刮开
                    float cx = (i + 0.5f) * cw, cy = (j + 0.5f) * ch;
                    // The extra half of the larger cell side lets partly covered cells count. For
                    // example, radius 25 with 20 by 15 cells accepts centers within 35 px.
                    if (!scratchedCells[i][j] && Math.hypot(cx - px, cy - py) <= radius + Math.max(cw, ch) / 2) {
                        scratchedCells[i][j] = true;
                        // Increments only on a cell's first mark, so the count never exceeds 400
                        // and the percentage stays within 0 to 1.
                        scratchedCount++;
                    }
                }
            }
        }
    }
}
