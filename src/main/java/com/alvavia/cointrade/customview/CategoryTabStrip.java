/*
 * Builds one TextView per page of a bound ViewPager's adapter inside a horizontal LinearLayout
 * that this scroll view wraps, then colors the selected tab, draws an underline beneath it and
 * scrolls it toward the center. Selection flows from the pager through pageChangeListener into
 * selectTab. A tap calls setCurrentItem on the pager, which fires onPageSelected, so taps reach
 * selectTab by the same path. setViewPager must run before notifyDataSetChanged, because the
 * rebuild reads viewPager without checking it.
 */
package com.alvavia.cointrade.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvavia.cointrade.R;

/**
 * 分类标签栏：横向可滚动，标签取自 ViewPager 适配器的 getPageTitle，
 * 跟随页面切换高亮当前标签（文字颜色 + 底部指示线），点击标签切换页面
 */
public class CategoryTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * Index of the highlighted tab that onDraw uses to locate the underline. If it points past the
     * last child, getChildAt returns null and no underline is drawn.
     */
    private int currentPosition;
    private int selectColor;
    private int normalColor = Color.parseColor("#333333");
    private Paint indicatorPaint;
    private int indicatorHeight;
    private int tabPadding;

    /**
     * Kept in a field so that setViewPager can remove this exact instance when the strip is
     * rebound. Only onPageSelected is handled, so the underline jumps on selection rather than
     * following the drag offset.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public CategoryTabStrip(Context context) {
        this(context, null);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setWillNotDraw(false) is required because a ViewGroup skips onDraw by default, which
        // would leave the underline undrawn. setFillViewport stretches the container to the
        // strip's width when the tabs are narrower than the strip.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        selectColor = context.getResources().getColor(R.color.green_32c6a1);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(selectColor);
        // Converts dp to pixels; at density 3.0 the underline is 6 px tall and each side padding
        // is 36 px.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
    }

    /**
     * 绑定 ViewPager（须先设置好适配器），可重复调用以刷新标签
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it no longer drives selection. Rebinding the same
        // pager removes the listener and then re-adds it, so the listener is never registered
        // twice.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        this.viewPager = pager;
        pager.addOnPageChangeListener(pageChangeListener);
        notifyDataSetChanged();
    }

    /**
     * 按适配器重建标签
     */
    public void notifyDataSetChanged() {
        // Tabs are cleared before the adapter check, so a pager without an adapter leaves the
        // strip empty.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Runs after all tabs exist so that the coloring loop and the underline cover the new
        // children.
        selectTab(viewPager.getCurrentItem());
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        // A null title becomes an empty string, so the tab still takes space and still acts as a
        // tap target.
        tab.setText(title == null ? "" : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        // Each listener captures its own final position; a rebuild creates new listeners with
        // fresh indices.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void selectTab(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The cast relies on addTab being the only code that adds children, so every child is
            // a TextView.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == position ? selectColor : normalColor);
        }
        scrollToTab(position);
        // Triggers onDraw so the underline moves to the new tab.
        invalidate();
    }

    //让选中的标签尽量居中显示
    private void scrollToTab(final int position) {
        // Posted so the scroll runs after layout; tabs that were just added still report left and
        // width as 0. For example, a tab at left 300 with width 100 in a 400-px strip scrolls to
        // 300 + 50 - 200 = 150. The negative targets produced near the first tab are clamped by
        // smoothScrollTo.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
                }
            }
        });
    }

    /**
     * 当前选中的标签位置
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        int height = getHeight();
        // The underline spans the tab minus its side padding, so it sits under the text area only,
        // and it fills the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(tab.getLeft() + tabPadding, height - indicatorHeight,
                tab.getRight() - tabPadding, height, indicatorPaint);
    }
}
