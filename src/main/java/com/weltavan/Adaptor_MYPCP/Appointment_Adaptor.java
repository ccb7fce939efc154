/*
 * Lists scheduled appointments held as string maps, one row per map, showing title, last message,
 * comment count and a date, and tinting rows that have unread entries. The delete and edit icons
 * put the row's ScheduleServiceID into the static Appointments_list.strServiceID and then hand off
 * to a new Appointments_list instance. Delete opens a confirm dialog through the shared
 * alertDialog; edit starts the "specificscheduleappointment" request.
 */
package com.weltavan.Adaptor_MYPCP;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavan.R;
import com.weltavan.Schedule_Appointment.Appointments_list;

import java.util.ArrayList;
import java.util.HashMap;

public class Appointment_Adaptor extends BaseAdapter {

    /**
     * Static, so each newly built adapter replaces the dialog that every delete click passes to
     * delete_Dialogue.
     */
    public static AlertDialog alertDialog;
    LayoutInflater inflater;
    ArrayList<HashMap<String, String>> arr_Notify;
    FragmentActivity context;

    public Appointment_Adaptor(FragmentActivity context, ArrayList<HashMap<String, String>> arr_Notify) {
        this.context = context;
        this.arr_Notify = arr_Notify;
        inflater = (LayoutInflater) this.context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        alertDialog = new AlertDialog.Builder(context).create();
    }

    @Override
    public int getCount() {
        return arr_Notify.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int parentPosition, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;

        // Inflation and view lookup happen only for a fresh row; a recycled row returns its holder
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.appointment_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout) view.findViewById(R.id.scheduledAppointments);
            viewHolder.tvtitle = (TextView) view.findViewById(R.id.tvCHatListTitle);
            viewHolder.tvDate = (TextView) view.findViewById(R.id.tvChatlistDate);
            viewHolder.tvComments = (TextView) view.findViewById(R.id.tvCommunityMsg);
            viewHolder.tvNoComments = (TextView) view.findViewById(R.id.tvNoComments_Appoint);
            viewHolder.imgEdit = (ImageView) view.findViewById(R.id.imgEdit_Appoint);
            viewHolder.imgBtn_Delete = (ImageButton) view.findViewById(R.id.imgBtn_Delete_Appoint);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        HashMap<String, String> appointment = arr_Notify.get(parentPosition);

        viewHolder.tvtitle.setText(appointment.get("ScheduleService"));
        viewHolder.tvComments.setText(appointment.get("message"));
        viewHolder.tvNoComments.setText(appointment.get("totalcomment"));


        // SuggestedDateTime is shown when it has a value; when it is empty or the text "null",
        // ScheduleDateTime is shown instead, so "" displays the scheduled time. A map without this
        // key yields null, and equals throws NullPointerException.
        String strSuggestionDate = appointment.get("SuggestedDateTime");

        if (strSuggestionDate.equals("null") || strSuggestionDate.equals("")) {

            viewHolder.tvDate.setText(appointment.get("ScheduleDateTime"));

        } else {

            viewHolder.tvDate.setText(appointment.get("SuggestedDateTime"));

        }

        // Any unread count other than "0", such as "3", tints the row light blue. The white branch
        // is needed because a recycled row may still carry the tint. The key must be present or
        // this line throws.
        if (!appointment.get("totalUnread").equals("0")) {

            viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.lightBluePlain));

        } else {

            viewHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }


        // The position is kept in the icon's tag and read back on click to find the tapped row's
        // map.
        viewHolder.imgBtn_Delete.setTag(parentPosition);
        viewHolder.imgBtn_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The service ID is set before delete_Dialogue runs, which receives the activity,
                // the shared dialog, the "cancelschedule" action and the position.
                Appointments_list.strServiceID = arr_Notify.get((int) view.getTag()).get("ScheduleServiceID");

                new Appointments_list().delete_Dialogue(context, alertDialog, "cancelschedule", (int) view.getTag());
            }
        });

        viewHolder.imgEdit.setTag(parentPosition);
        viewHolder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same hand-off as delete: the ID is set first, then the request for that one
                // appointment is started.
                Appointments_list.strServiceID = arr_Notify.get((int) view.getTag()).get("ScheduleServiceID");

                new Appointments_list().services_Webservices(context, "specificscheduleappointment");

            }
        });

        return view;
    }

    private class ViewHolder {
        ImageButton imgBtn_Delete;
        LinearLayout layout;
        ImageView imgEdit;
        TextView tvNoComments, tvtitle, tvDate, tvComments;
    }
}
