// Stand-in for the SingleDateAndTimePicker library, which is not served here: a LinearLayout holding
// the platform's DatePicker and TimePicker (spinner style), which reports each date and time picked
// to the listeners added with addOnDateChangedListener, as its caller uses it.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private final Calendar calendar = Calendar.getInstance();

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        // from API 21 the theme's pickers are a calendar and a clock, too tall for the caller's dialog;
        // a style that names no picker mode gives the spinners
        boolean styled = Build.VERSION.SDK_INT >= 21;
        DatePicker datePicker = styled ? new DatePicker(context, null, 0, android.R.style.Widget) : new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        dateChanged();
                    }
                });
        addView(datePicker);

        TimePicker timePicker = styled ? new TimePicker(context, null, 0, android.R.style.Widget) : new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                dateChanged();
            }
        });
        addView(timePicker);
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    private void dateChanged() {
        Date date = calendar.getTime();
        String displayed = DateFormat.getMediumDateFormat(getContext()).format(date) + " "
                + DateFormat.getTimeFormat(getContext()).format(date);
        for (OnDateChangedListener listener : listeners) {
            listener.onDateChanged(displayed, date);
        }
    }
}
