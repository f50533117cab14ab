/*
 * Draws a guide layer over an activity's content view: a dimmed full-screen FrameLayout with a
 * transparent hole cut where the builder's target view sits. It also holds an optional inflated
 * layout with next and skip buttons, and guide items placed around the hole. show() computes the
 * hole, builds and positions the children, attaches the mask and fires onShown. dismiss() removes
 * the mask and fires onDismissed, and the showing flag makes repeated calls to either do nothing.
 * Touches inside the hole that miss clickable children are not consumed and reach the views
 * underneath. Other touches may close the guide, and the back key closes it when cancelable.
 */
package com.calroza.tqgamesdk.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calroza.tqgamesdk.R;
import com.calroza.tqgamesdk.guide.item.GuideItem;

/**
 * 新手指导层：盖在界面上的半透明遮罩，目标控件处挖出（圆角矩形或圆形的）高亮区域，
 * 旁边摆放指导物品。高亮区域内的触摸会传给下面的控件。
 */
public class GuideOverlay {
    private GuideBuilder builder;
    private MaskView maskView;
    private ViewGroup parent;
    /**
     * Governs only the back key; closing by touch is controlled by the builder's dismissOnTouch.
     */
    private boolean cancelable = true;
    private boolean showing = false;

    GuideOverlay(GuideBuilder builder) {
        this.builder = builder;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show(Activity activity) {
        // A second show() while visible, or a builder without a target, returns with no effect.
        if (showing || builder.targetView == null) {
            return;
        }
        // The mask is added to the activity's content frame, so the hole coordinates below are
        // relative to that view.
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
        maskView = new MaskView(activity);
        // The target should already be laid out. Before layout its width and height are zero, so
        // the hole shrinks to just the padding.
        RectF hole = targetRect();
        maskView.hole = hole;

        if (builder.layoutRes != 0) {
            // Inflating without attaching lets the layout's own LayoutParams be built for the
            // FrameLayout mask; the view is then added explicitly.
            View layout = LayoutInflater.from(activity).inflate(builder.layoutRes, maskView, false);
            maskView.addView(layout);
            View buttons = layout.findViewById(R.id.tq_ll_guide_buttons);
            // BOTTOM is always combined with the builder's horizontal gravity. For example,
            // gravity 0 puts the buttons bottom-left and Gravity.RIGHT puts them bottom-right.
            // This applies only when the buttons' parent is a FrameLayout.
            if (buttons != null && buttons.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) buttons.getLayoutParams()).gravity = Gravity.BOTTOM | builder.gravity;
            }
            View next = layout.findViewById(R.id.tq_btn_guide_next);
            View skip = layout.findViewById(R.id.tq_btn_guide_skip);
            // Both buttons only dismiss the overlay. GONE removes a hidden button from the layout
            // so it takes no space.
            if (next != null) {
                next.setVisibility(builder.showNext ? View.VISIBLE : View.GONE);
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            if (skip != null) {
                skip.setVisibility(builder.showSkip ? View.VISIBLE : View.GONE);
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }

        // Item offsets are in dp and are scaled by density here. For example, offsetX 10 at
        // density 3 moves the item 30 px.
        float density = activity.getResources().getDisplayMetrics().density;
        for (GuideItem item : builder.items) {
            View view = item.getView(activity);
            // The item reports its natural size with no constraint. That size is needed before
            // layout to place the item against the hole edges.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();
            float[] xy = itemPosition(item, hole, w, h);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Positions are applied as margins inside the full-screen FrameLayout. With no gravity
            // set, children sit at the top-left, so the margins act as x and y coordinates.
            params.leftMargin = (int) (xy[0] + item.offsetX * density);
            params.topMargin = (int) (xy[1] + item.offsetY * density);
            maskView.addView(view, params);
        }

        // Attached after all children are added. Focus lets the mask receive the back key in
        // onKeyUp.
        parent.addView(maskView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        maskView.setFocusableInTouchMode(true);
        maskView.requestFocus();
        showing = true;
        if (builder.onGuideListener != null) {
            builder.onGuideListener.onShown();
        }
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Cleared before the listener runs, so a dismiss() called from onDismissed returns early.
        showing = false;
        if (parent != null && maskView != null) {
            parent.removeView(maskView);
        }
        if (builder.onGuideListener != null) {
            builder.onGuideListener.onDismissed();
        }
    }

    /**
     * 目标控件在遮罩里的位置，加上外扩和水平偏移
     */
    private RectF targetRect() {
        View target = builder.targetView;
        int[] targetLocation = new int[2];
        int[] parentLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        parent.getLocationInWindow(parentLocation);
        // Subtracting the content view's window position from the target's gives the target's
        // position inside the mask; offsetX shifts only horizontally. For example, a target at
        // window (100, 300) and content at (0, 75) give a top-left of (100, 225) before the
        // offset.
        float left = targetLocation[0] - parentLocation[0] + builder.offsetX;
        float top = targetLocation[1] - parentLocation[1];
        RectF rect = new RectF(left, top, left + target.getWidth(), top + target.getHeight());
        // A negative inset grows the rect by padding on every side. For example, a 200x80 target
        // with padding 10 becomes 220x100.
        rect.inset(-builder.padding, -builder.padding);
        if (builder.circle) {
            // A circle uses a square whose side is the larger dimension, around the same center.
            // For example, 220x100 becomes a 220x220 square, and the circle drawn in it has
            // diameter 220.
            float r = Math.max(rect.width(), rect.height()) / 2;
            float cx = rect.centerX(), cy = rect.centerY();
            rect.set(cx - r, cy - r, cx + r, cy + r);
        }
        return rect;
    }

    /**
     * 按 anchor 和 fit 算出物品左上角的位置（未加偏移）
     */
    private static float[] itemPosition(GuideItem item, RectF hole, int w, int h) {
        float x, y;
        // LEFT and RIGHT put the item beside the hole and align it vertically by fit. TOP and
        // BOTTOM put it above or below and align it horizontally. Any other anchor, including
        // ANCHOR_OVER, aligns on both axes over the hole.
        switch (item.anchor) {
            case GuideItem.ANCHOR_LEFT:
                // Puts the item's right edge on the hole's left edge.
                x = hole.left - w;
                y = fitY(item.fit, hole, h);
                break;
            case GuideItem.ANCHOR_RIGHT:
                x = hole.right;
                y = fitY(item.fit, hole, h);
                break;
            case GuideItem.ANCHOR_TOP:
                x = fitX(item.fit, hole, w);
                y = hole.top - h;
                break;
            case GuideItem.ANCHOR_BOTTOM:
                x = fitX(item.fit, hole, w);
                y = hole.bottom;
                break;
            default:
                x = fitX(item.fit, hole, w);
                y = fitY(item.fit, hole, h);
                break;
        }
        return new float[]{x, y};
    }

    private static float fitX(int fit, RectF hole, int w) {
        if (fit == GuideItem.FIT_START) {
            return hole.left;
        } else if (fit == GuideItem.FIT_END) {
            return hole.right - w;
        }
        // Any fit other than START or END, including FIT_CENTER, centers the item. For example, a
        // hole from 100 to 320 and a width of 60 give 210 - 30 = 180.
        return hole.centerX() - w / 2f;
    }

    private static float fitY(int fit, RectF hole, int h) {
        if (fit == GuideItem.FIT_START) {
            return hole.top;
        } else if (fit == GuideItem.FIT_END) {
            return hole.bottom - h;
        }
        return hole.centerY() - h / 2f;
    }

    private class MaskView extends FrameLayout {
        RectF hole;
        private Paint maskPaint = new Paint();
        private Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context) {
            super(context);
            setWillNotDraw(false);
            // A software layer of its own lets the CLEAR paint erase the dim only inside this
            // view, so the content underneath shows through the hole.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(Color.parseColor("#B3000000"));
            holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The dim is drawn first and then cleared at the hole. Children are drawn after
            // onDraw, so buttons and items appear on top of both.
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (hole != null) {
                if (builder.circle) {
                    // For a circle the hole is square, so its width is the diameter.
                    canvas.drawCircle(hole.centerX(), hole.centerY(), hole.width() / 2, holePaint);
                } else {
                    // The corner radius comes from the builder in pixels; 0 gives square corners.
                    canvas.drawRoundRect(hole, builder.radius, builder.radius, holePaint);
                }
            }
            super.onDraw(canvas);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // 高亮区域内的触摸交给下面的控件（按钮等子控件仍优先）
            if (hole != null && hole.contains(ev.getX(), ev.getY()) && !touchOnChild(ev)) {
                // Returning false on ACTION_DOWN lets the content frame offer the gesture to the
                // views beneath the mask. The mask then receives no further events of that
                // gesture.
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Reached for touches that no child handled. It always returns true, so the mask
            // consumes them and nothing below reacts. The guide closes on release only when
            // dismissOnTouch is set.
            if (event.getAction() == MotionEvent.ACTION_UP && builder.dismissOnTouch) {
                dismiss();
            }
            return true;
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Back closes the guide only when cancelable; otherwise the key goes to the default
            // handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && cancelable) {
                dismiss();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        private boolean touchOnChild(MotionEvent ev) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Hit test uses child bounds in mask coordinates, with right and bottom edges
                // excluded. Only visible, clickable children count, so a plain image item lying
                // over the hole does not stop touches passing through.
                if (child.getVisibility() == View.VISIBLE && child.isClickable()
                        && ev.getX() >= child.getLeft() && ev.getX() < child.getRight()
                        && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()) {
                    return true;
                }
            }
            return false;
        }
    }
}
