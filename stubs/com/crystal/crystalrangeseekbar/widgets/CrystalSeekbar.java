// Stand-in for the CrystalRangeSeekbar library, which is not served here: a View seek bar that keeps
// its min, max and value. setMinValue/setMaxValue/setMinStartValue return the bar, as the library's
// do, and apply() moves the thumb to the start value and reports it; as in the library, setting the
// listener reports the current value at once, and a touch or drag (while enabled) reports each new
// value. Values are reported as Integers, the library's default data type.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnSeekbarChangeListener;

public class CrystalSeekbar extends View {

    private float minValue = 0;
    private float maxValue = 100;
    private float minStartValue = 0;
    private float value = 0;
    private OnSeekbarChangeListener onSeekbarChangeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public CrystalSeekbar(Context context) {
        this(context, null);
    }

    public CrystalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public CrystalSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        value = clamp(value);
        invalidate();
        return this;
    }

    public CrystalSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        value = clamp(value);
        invalidate();
        return this;
    }

    public CrystalSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public void apply() {
        value = clamp(minStartValue);
        invalidate();
        report();
    }

    public void setOnSeekbarChangeListener(OnSeekbarChangeListener onSeekbarChangeListener) {
        this.onSeekbarChangeListener = onSeekbarChangeListener;
        report();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                float track = getWidth() - 2 * thumbRadius;
                float fraction = track > 0 ? (event.getX() - thumbRadius) / track : 0;
                value = clamp(minValue + fraction * (maxValue - minValue));
                invalidate();
                report();
                return true;
            case MotionEvent.ACTION_UP:
                return true;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (3 * thumbRadius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float track = getWidth() - 2 * thumbRadius;
        float x = thumbRadius + (maxValue > minValue ? (value - minValue) / (maxValue - minValue) : 0) * track;
        int color = isEnabled() ? Color.rgb(0x3F, 0x51, 0xB5) : Color.LTGRAY;
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(color);
        canvas.drawLine(thumbRadius, y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    private float clamp(float v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private void report() {
        if (onSeekbarChangeListener != null) {
            onSeekbarChangeListener.valueChanged(Math.round(value));
        }
    }
}
