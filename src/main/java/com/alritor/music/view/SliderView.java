/*
 * value is the only state. setValue clamps it and redraws. onDraw maps it onto the track between
 * the thumb-radius insets, and onTouchEvent maps a touch x back through the same insets. The
 * listener is told only on ACTION_UP, never when setValue is called from code.
 */
package com.alritor.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal slider from 0 to 100: a track, the part up to the value in the process color, and
 * a thumb. Dragging moves the value; the listener hears the value when the finger is lifted.
 */
public class SliderView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint processPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHalfHeight;
    private int value;
    private OnValueChangedListener listener;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 6 * density;
        lineHalfHeight = 1.5F * density;
        trackPaint.setColor(Color.GRAY);
        processPaint.setColor(Color.WHITE);
    }

    public void setProcessColor(int color) {
        processPaint.setColor(color);
        invalidate();
    }

    /**
     * Colors the track rather than the whole view.
     */
    @Override
    public void setBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits the thumb's diameter plus the vertical padding; for example, density 2
        // gives radius 12 and 24 pixels. resolveSize lets an exact or smaller limit from the
        // parent win.
        int height = (int) Math.ceil(thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float centerY = getHeight() / 2F;
        // The thumb's center moves between the insets; for example, with left 12, right 212 and
        // value 25, x is 62.
        float x = left + (right - left) * value / 100F;
        canvas.drawRect(left, centerY - lineHalfHeight, right, centerY + lineHalfHeight, trackPaint);
        canvas.drawRect(left, centerY - lineHalfHeight, x, centerY + lineHalfHeight, processPaint);
        canvas.drawCircle(x, centerY, thumbRadius, processPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float left = getPaddingLeft() + thumbRadius;
        // The width is at least 1, so a view narrower than its insets does not divide by zero.
        float width = Math.max(1F, getWidth() - getPaddingRight() - thumbRadius - left);
        // A touch past either end gives a value outside 0 to 100 that setValue clamps; for
        // example, x 0 with left 12 and width 200 gives -6, which becomes 0.
        int touched = Math.round((event.getX() - left) * 100 / width);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                setValue(touched);
                break;
            case MotionEvent.ACTION_MOVE:
                setValue(touched);
                break;
            case MotionEvent.ACTION_UP:
                setValue(touched);
                if (listener != null) {
                    listener.onValueChanged(value);
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming here; ACTION_CANCEL
        // keeps the dragged value without notifying the listener.
        return true;
    }

    public interface OnValueChangedListener {
        void onValueChanged(int process);
    }
}
