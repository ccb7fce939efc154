// Stand-in for the StateProgressBar library, which is not served here: a View that keeps the current
// and the last step (setCurrentStateNumber, setMaxStateNumber, as its callers use it) and draws one
// numbered circle per step, filled up to the current one.
package com.kofigyan.stateprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class StateProgressBar extends View {

    public enum StateNumber {
        ONE(1), TWO(2), THREE(3), FOUR(4);

        private final int value;

        StateNumber(int value) {
            this.value = value;
        }
    }

    private int currentStateNumber = 1;
    private int maxStateNumber = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public StateProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to View. Unlike the library, which reads spb_ XML attributes such as
     * the current and max state numbers, this stub starts at step 1 of 4 until the setters are
     * called.
     */
    public StateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    public void setCurrentStateNumber(StateNumber stateNumber) {
        currentStateNumber = stateNumber.value;
        invalidate();
    }

    public void setMaxStateNumber(StateNumber stateNumber) {
        maxStateNumber = stateNumber.value;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = getWidth() / (float) maxStateNumber;
        float y = getHeight() / 2f;
        float radius = Math.min(step, getHeight()) / 2f - 2 * density;
        for (int state = 1; state <= maxStateNumber; state++) {
            float x = step * (state - 0.5f);
            boolean done = state <= currentStateNumber;
            paint.setStyle(done ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(done ? Color.rgb(0x3F, 0x51, 0xB5) : Color.GRAY);
            canvas.drawCircle(x, y, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(done ? Color.WHITE : Color.GRAY);
            canvas.drawText(String.valueOf(state), x, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
