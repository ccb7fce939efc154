package com.weltavan.Service_Schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) { super(context); }

    public NonScrollListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /**Measure the height to the height of the listview content.
     * No rely on heightSpecification from the XML
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = getMeasuredHeight();
    }
}
