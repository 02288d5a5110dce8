/*
 * Stand-in for SlidingUpPanelLayout: the only served version, 3.0.0, is an AAR with another API.
 * A plain layout: the first child fills it, the second is a panel at the bottom. Dragging the
 * panel moves it and reports its offset, from 0 collapsed to 1 expanded, to onPanelSlide; on
 * release it rests at the nearest of collapsed, the anchor point and expanded, and says which.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The panel's top is height − 68dp − offset × (height − 68dp): at density 1 and 1000 px high,
 * offset 0.5 puts it at 466. A drag is taken only from a down touch at or below that top, once it
 * moves past the touch slop. With the anchor point left at 1, a release below offset 0.5 collapses
 * and any other expands, so onPanelAnchored runs only after setAnchorPoint is given a value
 * between 0 and 1.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    private static final int COLLAPSED_HEIGHT_DP = 68;
    private static final int SHADOW_HEIGHT_DP = 4;

    private final int mCollapsedHeight;
    private final int mShadowHeight;
    private final int mTouchSlop;
    private Drawable mShadowDrawable;
    private float mAnchorPoint = 1f;
    private PanelSlideListener mPanelSlideListener;
    private float mSlideOffset;
    private float mDownY;
    private float mDownOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCollapsedHeight = (int) (COLLAPSED_HEIGHT_DP * density);
        mShadowHeight = (int) (SHADOW_HEIGHT_DP * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setShadowDrawable(Drawable drawable) {
        mShadowDrawable = drawable;
        invalidate();
    }

    public void setAnchorPoint(float anchorPoint) {
        mAnchorPoint = anchorPoint;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    private View getPanel() {
        return getChildAt(1);
    }

    private int getSlideRange() {
        return getHeight() - mCollapsedHeight;
    }

    private int getPanelTop() {
        return getHeight() - mCollapsedHeight - (int) (mSlideOffset * getSlideRange());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getChildAt(0).layout(0, 0, r - l, b - t);
        int top = getPanelTop();
        getPanel().layout(0, top, r - l, top + b - t);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShadowDrawable != null) {
            mShadowDrawable.setBounds(0, getPanelTop() - mShadowHeight, getWidth(), getPanelTop());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDownOffset = mSlideOffset;
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownY >= getPanelTop()
                && Math.abs(ev.getY() - mDownY) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDownOffset = mSlideOffset;
                return mDownY >= getPanelTop();
            case MotionEvent.ACTION_MOVE:
                setSlideOffset(mDownOffset + (mDownY - ev.getY()) / getSlideRange());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return false;
    }

    private void setSlideOffset(float offset) {
        mSlideOffset = Math.max(0f, Math.min(1f, offset));
        requestLayout();
        invalidate();
        if (mPanelSlideListener != null)
            mPanelSlideListener.onPanelSlide(getPanel(), mSlideOffset);
    }

    /**
     * Rests the panel at the nearest of collapsed, the anchor point and expanded.
     */
    private void settle() {
        float rest = mSlideOffset < mAnchorPoint / 2 ? 0f
                : mSlideOffset < (mAnchorPoint + 1f) / 2 ? mAnchorPoint : 1f;
        setSlideOffset(rest);
        if (mPanelSlideListener == null)
            return;
        if (rest == 0f)
            mPanelSlideListener.onPanelCollapsed(getPanel());
        else if (rest == 1f)
            mPanelSlideListener.onPanelExpanded(getPanel());
        else
            mPanelSlideListener.onPanelAnchored(getPanel());
    }
}
