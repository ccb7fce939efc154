package com.weltavan.Schedule_Appointment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SpinnerSameItem extends Spinner {

    public SpinnerSameItem(Context context) {
        super(context);
    }

    public SpinnerSameItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerSameItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate)
    {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if(sameSelected && getOnItemSelectedListener() != null){
            // Spinner normally doesn't callback "onItemSelected" if the selection didn't change
            // But since we want to callback, this will do it
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position)
    {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if(sameSelected && getOnItemSelectedListener() != null){
            // Spinner normally doesn't callback "onItemSelected" if the selection didn't change
            // But since we want to callback, this will do it
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
