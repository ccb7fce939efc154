/*
 * Reformats a timestamp string from year-month-day hour:minute:second into a weekday, abbreviated
 * month, day and year label, with names from the default locale.
 */
package com.weltavan.AdminMyPCP.Admin_Chat;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Convert_Date {

    private Activity activity;

    public Convert_Date(Activity activity) {
        this.activity = activity;
    }


    public String parseDate_Convert(String time) {
        String originalString = time;
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE MMM dd,yyyy");
        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(originalString);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }
}
