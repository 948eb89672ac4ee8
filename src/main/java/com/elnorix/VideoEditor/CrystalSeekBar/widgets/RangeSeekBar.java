package com.elnorix.VideoEditor.CrystalSeekBar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elnorix.VideoEditor.CrystalSeekBar.listeners.OnRangeSeekbarChangeListener;
import com.elnorix.VideoEditor.CrystalSeekBar.listeners.OnRangeSeekbarFinalValueListener;

/**
 * A horizontal bar with two thumbs that select a range between a minimum and a maximum value.
 * Values set in code wait for apply(); the listeners hear only what the user drags.
 */
public class RangeSeekBar extends View {
    private static final int NONE = 0, MIN_THUMB = 1, MAX_THUMB = 2;

    private float minValue = 0f, maxValue = 100f, selectedMin = 0f, selectedMax = 100f;
    private float nextMinValue = minValue, nextMaxValue = maxValue;
    private float nextSelectedMin = selectedMin, nextSelectedMax = selectedMax;
    private int pressedThumb = NONE;

    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        paint.setStrokeWidth(4 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public RangeSeekBar setMinValue(float value) {
        nextMinValue = value;
        return this;
    }

    public RangeSeekBar setMaxValue(float value) {
        nextMaxValue = value;
        return this;
    }

    public RangeSeekBar setSelectedMin(float value) {
        nextSelectedMin = value;
        return this;
    }

    public RangeSeekBar setSelectedMax(float value) {
        nextSelectedMax = value;
        return this;
    }

    /**
     * Takes the values given to the setters since the last call, keeps the selection inside
     * min..max, and redraws. No listener is told.
     */
    public void apply() {
        minValue = nextMinValue;
        maxValue = nextMaxValue;
        selectedMax = clamp(nextSelectedMax, minValue, maxValue);
        selectedMin = clamp(nextSelectedMin, minValue, selectedMax);
        invalidate();
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    /**
     * The bar takes the width it is given and is as high as a thumb plus the padding.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin), maxX = valueToX(selectedMax);
        paint.setColor(0x80FFFFFF);
        canvas.drawLine(trackStart(), y, trackEnd(), y, paint);
        paint.setColor(0xFFFFC107);
        canvas.drawLine(minX, y, maxX, y, paint);
        paint.setColor(0xFF4FC3F7);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        paint.setColor(0xFFFF7043);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    /**
     * A press within two thumb radii of a thumb grabs the nearer one; moving drags it, and lifting
     * the finger reports the final range. When the thumbs meet, a press left of them takes the min
     * thumb, and so does a press on them when the max thumb already stands at the end.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                if (Math.min(toMin, toMax) > 2 * thumbRadius) {
                    return false;
                }
                boolean takeMin = toMin < toMax || (toMin == toMax
                        && (x < valueToX(selectedMin) || selectedMax >= maxValue));
                pressedThumb = takeMin ? MIN_THUMB : MAX_THUMB;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (pressedThumb == NONE) {
                    return false;
                }
                float value = minValue + (maxValue - minValue)
                        * clamp((x - trackStart()) / (trackEnd() - trackStart()), 0f, 1f);
                if (pressedThumb == MIN_THUMB) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.onRangeChanged(selectedMin, selectedMax);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    pressedThumb = NONE;
                    if (finalValueListener != null) {
                        finalValueListener.onFinalRangeChanged(selectedMin, selectedMax);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedThumb = NONE;
                return true;
        }
        return false;
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float valueToX(float value) {
        float span = maxValue - minValue;
        float fraction = span > 0 ? (value - minValue) / span : 0f;
        return trackStart() + fraction * (trackEnd() - trackStart());
    }

    private static float clamp(float value, float low, float high) {
        return Math.max(low, Math.min(high, value));
    }
}
