/*
 * Opens a date picker set to today and writes the chosen date into a TextView as M/D/YYYY. It then
 * compares that date with the date in a second TextView, and clears the choice if it is later.
 */
package com.weltavan.Ancillary_Coverages;

import android.app.DatePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.weltavan.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateDialogue {

    private FragmentActivity activity;

    public DateDialogue(FragmentActivity activity) {
        this.activity = activity;
    }

    //Date dialogue Methode; the picked date is checked against tvPurchaseDate
    public void dateDialogue(final TextView tvDate, final TextView tvPurchaseDate) {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(activity, R.style.AppCompatAlertDialogStyleSame, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months start at 0, so adding one gives the calendar month; the third
                // month arrives as 2 and is shown as 3.
                monthOfYear = monthOfYear + 1;
                tvDate.setText(monthOfYear + "/" + dayOfMonth + "/" + year);
                checkPurchase_InServiceDate(monthOfYear, dayOfMonth, year, tvDate, tvPurchaseDate);
            }
        }, year, month, day);
        picker.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        picker.show();
    }

    private void checkPurchase_InServiceDate(int monthOfYear, int dayOfMonth, int year, TextView tvDate, TextView tvPurchaseDate) {
        // Parsing with "MM/dd/yyyy" also accepts the one-digit months and days written above.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            // Only a date strictly after the purchase date is rejected; the same day is kept. An
            // empty or unparsable purchase date throws ParseException, and the picked date stays.
            if (dateFormat.parse(tvPurchaseDate.getText().toString()).before(dateFormat.parse(monthOfYear + "/" + dayOfMonth + "/" + year))) {
                Toast.makeText(activity, "The Inservice Date cannot be after the Purchase Date.", Toast.LENGTH_LONG).show();
                tvDate.setText("");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
