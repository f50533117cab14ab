/*
 * Shows adapter items vertically by rebuilding a LinearLayout of item views around currentItem on
 * every measure and draw. The canvas is then translated so currentItem sits centered, shifted by
 * scrollingOffset pixels. Drags from the GestureDetector, flings and scroll or snap animations
 * from the Scroller all feed pixel deltas into doScroll. doScroll turns whole item heights of
 * offset into currentItem changes and keeps the remainder. computeScroll pulls each Scroller frame
 * while scrollMode is fling or justify; when a fling ends, startJustify snaps the leftover offset
 * to the nearest item, and finishScrolling then resets the state and reports the end of scrolling.
 */
package com.alvavia.cointrade.customview.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：数据来自 WheelViewAdapter，可拖动、惯性滚动，停止后自动对齐到某一项。
 * 滚动的开始/结束通过 OnWheelScrollListener 回调，当前项变化通过 OnWheelChangedListener 回调，
 * 点击某一项通过 OnWheelClickedListener 回调并滚动到该项。
 */
public class WheelView extends View {

    /** 默认可见项数 */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** 对齐/滚动到指定项的动画时长 */
    private static final int SCROLLING_DURATION = 400;

    /**
     * NONE is idle and DRAG follows the finger. FLING and JUSTIFY are Scroller animations, and
     * computeScroll only advances in those two modes.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_FLING = 2;
    private static final int MODE_JUSTIFY = 3;

    /**
     * Index of the centered item; setCurrentItem, doScroll and invalidateWheel keep it within 0 to
     * count - 1.
     */
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    /**
     * A value of 0 means not yet measured; getItemHeight caches the first shown item's height
     * here, and onSizeChanged clears it.
     */
    private int itemHeight = 0;
    private int defaultItemHeight;

    private WheelViewAdapter viewAdapter;
    /**
     * Never attached to the view tree; this view measures, lays out and draws it by hand.
     */
    private LinearLayout itemsLayout;
    /**
     * Adapter index of the first child in itemsLayout. It can be negative, because out-of-range
     * slots are filled with empty views, and onDraw uses it to work out how far up to shift the
     * layout.
     */
    private int firstItem;
    // 回收的 item 视图
    private LinkedList<View> recycleItems = new LinkedList<>();
    /**
     * Views from the previous build, offered back to the adapter as convertView so item views are
     * reused instead of recreated.
     */
    private LinkedList<View> recycleEmptyItems = new LinkedList<>();
    // 当前显示的 item 视图与空视图
    private LinkedList<View> shownItems = new LinkedList<>();
    private LinkedList<View> shownEmptyItems = new LinkedList<>();

    // 滚动
    private int scrollingOffset;
    /**
     * True between onScrollingStarted and onScrollingFinished, so each start is reported once and
     * is paired with one finish; while it is true, a tap is not treated as a click.
     */
    private boolean isScrollingPerformed;
    private int scrollMode = MODE_NONE;
    /**
     * Last Scroller Y that was consumed; it is reset to 0 before every startScroll or fling
     * because both start at Y 0.
     */
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;

    private Paint linePaint;

    // 监听
    private List<OnWheelChangedListener> changingListeners = new LinkedList<>();
    private List<OnWheelScrollListener> scrollingListeners = new LinkedList<>();
    private List<OnWheelClickedListener> clickingListeners = new LinkedList<>();

    /**
     * onChanged keeps the cached views so the adapter can refill them, while onInvalidated
     * discards them.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    public WheelView(Context context) {
        super(context);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }

    private void initData(Context context) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        // With long press enabled, a finger held still would stop later onScroll calls; disabling
        // it keeps dragging working after a pause.
        gestureDetector.setIsLongpressEnabled(false);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#DDDDDD"));
        // Keeps the line at least 1 px wide on screens where 1 dp is under a pixel, such as
        // density 0.75.
        linePaint.setStrokeWidth(Math.max(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())));
        // Fallback row height of 40 dp, used until an item has been measured.
        defaultItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /* ---------------- 对外方法 ---------------- */

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * 设置可见项数（建议为奇数，选中项居中）
     */
    public void setVisibleItems(int count) {
        // Affects the wheel's height only when the height is not EXACTLY, at item height times
        // count, and it widens the built range. The centered row comes from the view's height, so
        // an even count still centers the current item.
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Unregistering from the old adapter stops its events from reaching this wheel;
     * invalidateWheel(true) then drops views made by the old adapter and clamps currentItem to the
     * new count.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * 设置当前项
     *
     * @param animated 是否滚动过去
     */
    public void setCurrentItem(int index, boolean animated) {
        // Ignored when there is no adapter or the adapter is empty, so currentItem stays
        // unchanged.
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int itemCount = viewAdapter.getItemsCount();
        // Out-of-range indices are clamped; with 10 items, -3 becomes 0 and 12 becomes 9.
        if (index < 0) {
            index = 0;
        } else if (index >= itemCount) {
            index = itemCount - 1;
        }
        if (index == currentItem) {
            return;
        }
        // Animation needs a measured item height; otherwise the wheel jumps directly. The animated
        // path updates currentItem through doScroll as rows pass, so listeners may get several
        // smaller changes, for example 2→3, 3→4 and 4→5, instead of one 2→5 change.
        if (animated && itemHeight > 0) {
            scroll(index - currentItem, SCROLLING_DURATION);
        } else {
            scrollingOffset = 0;
            int old = currentItem;
            currentItem = index;
            notifyChangingListeners(old, currentItem);
            invalidate();
        }
    }

    /**
     * 滚动指定的项数（正数向后）
     */
    public void scroll(int itemsToScroll, int time) {
        // Stops any running fling or snap before starting again, and resets lastScrollY because
        // startScroll begins at Y 0.
        scroller.forceFinished(true);
        lastScrollY = 0;
        notifyScrollingStartedIfNeed();
        scrollMode = MODE_JUSTIFY;
        // Also cancels the leftover offset. With h 100, a scroll of 2 items and an offset of 30,
        // dy is -230; doScroll ends at offset -200, which it turns into currentItem + 2 with an
        // offset of 0.
        scroller.startScroll(0, 0, 0, -itemsToScroll * getItemHeight() - scrollingOffset, time);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    public void removeClickingListener(OnWheelClickedListener listener) {
        clickingListeners.remove(listener);
    }

    /**
     * 刷新滚轮
     *
     * @param clearCaches 是否清空缓存的 item 视图
     */
    public void invalidateWheel(boolean clearCaches) {
        // With clearCaches, all pooled and shown views are dropped and the offset is zeroed;
        // without it, the views stay available for reuse.
        if (clearCaches) {
            recycleItems.clear();
            recycleEmptyItems.clear();
            shownItems.clear();
            shownEmptyItems.clear();
            itemsLayout.removeAllViews();
            scrollingOffset = 0;
        }
        // Clamps after the data shrinks. If the count drops to 3 while currentItem is 7,
        // currentItem becomes 2, and an empty adapter gives 0; changing listeners are not notified
        // of this.
        if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
            currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    /* ---------------- 监听通知 ---------------- */

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private void notifyScrollingStartedIfNeed() {
        // onScroll calls this on every move, and the flag makes sure listeners hear the start only
        // once per scroll.
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /**
     * Zeroes the offset, so call it only after the offset has been consumed or when snapping is
     * intended; it reports the finish only if a start was reported.
     */
    private void finishScrolling() {
        scrollMode = MODE_NONE;
        scrollingOffset = 0;
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    protected void notifyClickListenersAboutClick(int item) {
        for (OnWheelClickedListener listener : clickingListeners) {
            listener.onItemClicked(this, item);
        }
    }

    /* ---------------- 测量与绘制 ---------------- */

    private int getItemHeight() {
        // Only a positive measured height is cached. The 40 dp fallback is not cached, so a later
        // measure replaces it, and every row is assumed to match the first shown item's height.
        if (itemHeight > 0) {
            return itemHeight;
        }
        if (!shownItems.isEmpty() && shownItems.getFirst().getMeasuredHeight() > 0) {
            itemHeight = shownItems.getFirst().getMeasuredHeight();
            return itemHeight;
        }
        return defaultItemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Items are built during measure so that, after measureItemsLayout, the first shown item's
        // measured height is available to getItemHeight for computing the wheel height.
        buildItems();
        // An UNSPECIFIED width lets the items take their natural width; otherwise they are forced
        // to the content width inside the padding.
        int layoutWidth = widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize - getPaddingLeft() - getPaddingRight();
        measureItemsLayout(layoutWidth, widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
            width = Math.max(width, getSuggestedMinimumWidth());
            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(width, widthSize);
            }
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            // Example: with an item height of 120, 5 visible items and 10 px of padding at top and
            // bottom, the height is 620.
            height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
            height = Math.max(height, getSuggestedMinimumHeight());
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        setMeasuredDimension(width, height);
    }

    private void measureItemsLayout(int width, int mode) {
        // The layout has no parent to give it LayoutParams, so they are set here. The height is
        // unbounded, which makes the measured height the sum of the rows.
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), mode),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in width can change item heights, so the cached height is dropped and re-read
        // from the next measured item.
        itemHeight = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        // Rebuilt on every frame because currentItem and the offset change during scrolling; the
        // layout is placed at 0,0 since it is drawn manually.
        buildItems();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        measureItemsLayout(width, MeasureSpec.EXACTLY);
        itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());

        int h = getItemHeight();
        int centerTop = (getHeight() - h) / 2;
        canvas.save();
        // 当前项居中，再加上滚动偏移
        int top = centerTop - (currentItem - firstItem) * h + scrollingOffset;
        // Only the left padding is applied; the vertical position comes solely from top.
        canvas.translate(getPaddingLeft(), top);
        itemsLayout.draw(canvas);
        canvas.restore();

        // 选中区域的上下分割线
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    /**
     * 按当前项和滚动偏移生成可见范围内的 item 视图（范围外的位置用空视图占位）
     */
    private void buildItems() {
        // 回收现有视图
        recycleItems.addAll(shownItems);
        // Moves the last build's views into the pools before clearing the layout. poll on an empty
        // pool returns null, which tells the adapter to create a view.
        recycleEmptyItems.addAll(shownEmptyItems);
        shownItems.clear();
        shownEmptyItems.clear();
        itemsLayout.removeAllViews();
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int h = getItemHeight();
        // Builds half rows on each side plus extra rows to cover the offset. With 5 visible items,
        // h 100 and offset 250, half is 3 and extra is 3, giving indices from currentItem - 6 to
        // currentItem + 6, 13 views in all.
        int half = visibleItems / 2 + 1;
        int extra = h > 0 ? Math.abs(scrollingOffset) / h + 1 : 1;
        firstItem = currentItem - half - extra;
        int lastItem = currentItem + half + extra;
        for (int index = firstItem; index <= lastItem; index++) {
            View view;
            int height;
            if (index >= 0 && index < viewAdapter.getItemsCount()) {
                view = viewAdapter.getItem(index, recycleItems.poll(), itemsLayout);
                shownItems.add(view);
                // Real items wrap their own height, while onDraw assumes each row is h tall.
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view = viewAdapter.getEmptyItem(recycleEmptyItems.poll(), itemsLayout);
                if (view == null) {
                    view = new View(getContext());
                }
                shownEmptyItems.add(view);
                // Empty slots get a fixed height of h, so the real items keep the positions onDraw
                // computes from firstItem.
                height = h;
            }
            // addView throws if the view already has a parent, so a view the adapter returns still
            // attached elsewhere is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            itemsLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /* ---------------- 触摸与滚动 ---------------- */

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true even when disabled or empty, so touches are consumed rather than passed
        // through.
        if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops parents such as scrolling containers from taking over the gesture once it
            // begins on the wheel.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A release or cancel after dragging snaps the wheel to the nearest item.
            if (scrollMode == MODE_DRAG) {
                startJustify();
            } else if (scrollMode == MODE_NONE && action == MotionEvent.ACTION_UP && !isScrollingPerformed) {
                // 点击：计算点中的项
                int distance = (int) event.getY() - getHeight() / 2;
                int h = getItemHeight();
                // Rounds the distance from the center to the nearest row. With h 100, a tap 160 px
                // below the center gives (160 + 50) / 100 = 2 rows down, and a tap 40 px above
                // gives -90 / 100 = 0, because integer division truncates toward zero.
                int items = (distance + (distance > 0 ? h / 2 : -h / 2)) / h;
                int index = currentItem + items;
                // A tap on the centered item, where items is 0, does nothing and notifies no
                // listener.
                if (items != 0 && index >= 0 && index < viewAdapter.getItemsCount()) {
                    notifyClickListenersAboutClick(index);
                    setCurrentItem(index, true);
                }
            }
        }
        return handled || true;
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching during an animation stops it and switches to DRAG, so the release snaps
            // even if the finger never moves. Because isScrollingPerformed stays true, that
            // release is not treated as a click.
            if (scrollMode == MODE_FLING || scrollMode == MODE_JUSTIFY) {
                scroller.forceFinished(true);
                scrollMode = MODE_DRAG;
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrollMode = MODE_DRAG;
            notifyScrollingStartedIfNeed();
            // distanceY is the previous Y minus the current Y, so negating it gives the finger's
            // movement; moving down is positive and shows smaller indices.
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            notifyScrollingStartedIfNeed();
            scrollMode = MODE_FLING;
            int maxY = 0x7FFFFFFF;
            // The fling starts at 0 with limits of ±Integer.MAX_VALUE, so the Scroller itself
            // never stops it; the check for the ends in computeScroll does.
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
            invalidate();
            return true;
        }
    };

    private void startJustify() {
        int h = getItemHeight();
        int offset = scrollingOffset;
        int delta;
        // Example with h 100: an offset of 30 snaps back by -30. An offset of 70 moves +30 to
        // reach 100, which doScroll turns into currentItem - 1, but at item 0 it bounces back by
        // -70. An offset of -70 moves -30 toward the next item.
        if (Math.abs(offset) <= h / 2) {
            delta = -offset;
        } else if (offset > 0) {
            // 向前一项对齐（已在第一项时回弹）
            delta = currentItem > 0 ? h - offset : -offset;
        } else {
            delta = currentItem < viewAdapter.getItemsCount() - 1 ? -h - offset : -offset;
        }
        // Nothing is left to animate, so the scroll ends immediately.
        if (delta == 0) {
            finishScrolling();
            return;
        }
        lastScrollY = 0;
        scrollMode = MODE_JUSTIFY;
        scroller.startScroll(0, 0, 0, delta, SCROLLING_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // The framework calls this during drawing, so it returns early unless a fling or snap is
        // running.
        if (scrollMode != MODE_FLING && scrollMode != MODE_JUSTIFY) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            int currY = scroller.getCurrY();
            // Only the change since the previous frame is applied, because doScroll adds to the
            // offset.
            int delta = currY - lastScrollY;
            lastScrollY = currY;
            if (delta != 0) {
                doScroll(delta);
            }
            // 惯性滚动到两端时停止
            if (scrollMode == MODE_FLING && ((currentItem == 0 && scrollingOffset > 0)
                    || (currentItem == viewAdapter.getItemsCount() - 1 && scrollingOffset < 0))) {
                // After forceFinished, the next computeScrollOffset returns false, which sends the
                // fling into startJustify; that pulls the overscroll at either end back onto the
                // first or last item.
                scroller.forceFinished(true);
            }
            // Keeps frames coming while the Scroller is still running.
            postInvalidate();
        } else if (scrollMode == MODE_FLING) {
            startJustify();
        } else {
            // A snap or item scroll has ended, so the remaining state is reset and listeners are
            // told.
            finishScrolling();
        }
    }

    /**
     * 按像素滚动：正数向前（显示更小的索引）
     */
    private void doScroll(int delta) {
        if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
            return;
        }
        int h = getItemHeight();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so the remainder keeps the sign of the scroll:
        // with h 100, an offset of 250 gives count 2, and an offset of -250 gives count -2.
        int count = scrollingOffset / h;
        int pos = currentItem - count;
        int itemCount = viewAdapter.getItemsCount();
        // Clamping at the ends: with currentItem 1, an offset of 0 and a delta of +350, count is
        // cut to 1, pos becomes 0, the offset becomes 250, and the cap below then limits it to
        // 100.
        if (pos < 0) {
            count = currentItem;
            pos = 0;
        } else if (pos >= itemCount) {
            count = currentItem - itemCount + 1;
            pos = itemCount - 1;
        }
        int offset = scrollingOffset;
        if (pos != currentItem) {
            int old = currentItem;
            currentItem = pos;
            notifyChangingListeners(old, currentItem);
        }
        // Removes the whole rows that were turned into index changes. With h 100, currentItem 5
        // and +250, the wheel lands on item 3 with an offset of 50.
        scrollingOffset = offset - count * h;
        // 两端最多拖出一项的距离
        if (scrollingOffset > h && currentItem == 0) {
            scrollingOffset = h;
        } else if (scrollingOffset < -h && currentItem == itemCount - 1) {
            scrollingOffset = -h;
        }
        invalidate();
    }
}
