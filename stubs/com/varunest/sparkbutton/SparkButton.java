// Stand-in for the SparkButton library, which is not served here: a FrameLayout that takes clicks,
// as its callers use it (setOnClickListener, setVisibility, setEnabled). It has no icon of its own,
// so it keeps a finger-sized minimum size to stay tappable.
package com.varunest.sparkbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SparkButton extends FrameLayout {

    public SparkButton(Context context) {
        this(context, null);
    }

    public SparkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
        setClickable(true);
    }
}
