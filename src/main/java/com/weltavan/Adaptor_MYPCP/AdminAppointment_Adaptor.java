/*
 * A list adapter for admin appointment requests. It fills each row from a map in arr_Notify:
 * customer, dealer, services, created and scheduled dates formatted by Convert_Date, an optional
 * suggested date and a guest badge. The "ScheduleStatus" code picks the colour and text of the
 * status button and whether the popup and cancel icons show. The adapter itself handles clicks.
 * Cancel stores the row's thread id, guest flag, position and service id, then opens the delete
 * dialog from Custome_info_Dialogue. Popup stores the same row fields on Admin_Schedule_Appoinment
 * and starts its "appoitment" service call with the progress bar shown.
 */
package com.weltavan.Adaptor_MYPCP;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltavan.AdminMyPCP.Admin_Chat.Admin_Appointment.Admin_Schedule_Appoinment;
import com.weltavan.AdminMyPCP.Admin_Chat.Convert_Date;
import com.weltavan.AdminMyPCP.Admin_Chat.Custome_info_Dialogue;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminAppointment_Adaptor extends BaseAdapter implements View.OnClickListener{
    private ArrayList<HashMap<String, String>> arr_Notify;
    private FragmentActivity context;
    /**
     * Receives cancel_Pos, strTHREAD_ID and strIsGuest from the click handler and runs the
     * progress bar and service call.
     */
    private Admin_Schedule_Appoinment admin_mainChat;
    private LayoutInflater inflater;
    /**
     * The holder lives in a field, not a local, because change_Status_of_Btn reads it; getView
     * must assign it for the current row before that call.
     */
    ViewHolder viewHolder;
    public AdminAppointment_Adaptor(FragmentActivity activity,
                                    ArrayList<HashMap<String, String>> arr_Notify, Admin_Schedule_Appoinment admin_MainChat) {
        this.context = activity;
        this.arr_Notify = arr_Notify;
        this.admin_mainChat=admin_MainChat;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return arr_Notify.size();
    }
    @Override
    public Object getItem(int arg0) {
        // Both getItem and getItemId return the position itself, so a row is identified only by
        // its index in arr_Notify.
        return arg0;
    }
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null) {
            convertView = inflater.inflate(R.layout.admin_appointment_layout, null);
            viewHolder=new ViewHolder();
            viewHolder.cardView=(CardView)convertView.findViewById(R.id.cv_AdminChat);
            viewHolder.tvName=(TextView)convertView.findViewById(R.id.tvAdminAppoint_Name);
            viewHolder.tvDealer=(TextView)convertView.findViewById(R.id.tvAdminAppoint_DealerName);
            viewHolder.tvServices=(TextView)convertView.findViewById(R.id.tvAdminAppoint_Services);
            viewHolder.tvDate=(TextView)convertView.findViewById(R.id.tvAdminAppoint_Date);
            viewHolder.tvDateTime=(TextView)convertView.findViewById(R.id.tvAdminAppoint_Date_Time);
            viewHolder.tvSuggested_Date_Time=(TextView)convertView.findViewById(R.id.tv_Suggested_date_time);
            viewHolder.tvSuggestedDate=(TextView)convertView.findViewById(R.id.tv_Suggested_date);
            viewHolder.imgPopUp=(ImageButton) convertView.findViewById(R.id.imgAdminAppoint_Popup);
            viewHolder.imgCancel_Appoint=(ImageButton) convertView.findViewById(R.id.imgAdminAppoint_Cancel);
            viewHolder.btnAppointment =(Button)convertView.findViewById(R.id.btnAppointRec_Appointment);
            viewHolder.img_Guest=(ImageView)convertView.findViewById(R.id.imgAdminChat_Guest);
            // Listeners are attached once, when a row is inflated; onClick tells the views apart
            // by id and reads the position from the tag refreshed on every getView.
            viewHolder.imgCancel_Appoint.setOnClickListener(this);
            viewHolder.imgPopUp.setOnClickListener(this);
            viewHolder.btnAppointment.setOnClickListener(this);
            convertView.setTag(viewHolder);
        }else
            viewHolder=(ViewHolder)convertView.getTag();
        HashMap<String, String> stu_Notify=arr_Notify.get(position);
        viewHolder.tvName.setText(stu_Notify.get("CustomerName"));

        viewHolder.tvDealer.setText(stu_Notify.get("DealerTitle"));

        // Line breaks sent as "<br>" in the service list become newlines, because this TextView
        // shows plain text. A missing key would throw here.
        viewHolder.tvServices.setText(stu_Notify.get("ScheduleService").replace("<br>","\n"));

        viewHolder.tvDate.setText(new Convert_Date(context).parseDate_Convert(stu_Notify.get("CreatedDate")));

        viewHolder.tvDateTime.setText(new Convert_Date(context).parseDate_Convert( stu_Notify.get("ScheduleDateTime")));

        // This must follow the tvDateTime update above, because the cancelled case builds its
        // label from that view's current text.
        change_Status_of_Btn(viewHolder.btnAppointment,stu_Notify.get("ScheduleStatus"));

        // selectedPosition is static on Admin_Schedule_Appoinment; both colours are set explicitly
        // so recycled cards do not keep another row's highlight.
        if (Admin_Schedule_Appoinment.selectedPosition==position)
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.lightgrey));
        else
            viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));


        //---If Its a guest visible this Icon---
        if(stu_Notify.get("IsGuest").equals("1"))
            viewHolder.img_Guest.setVisibility(View.VISIBLE);
        else
            viewHolder.img_Guest.setVisibility(View.GONE);

        //---------- Suggested Date Time -----------------------
        if(stu_Notify.get("SuggestedDateTime").equals("null")) {
            // The suggested date is compared against the text "null", not a Java null; such rows
            // hide both the label and the value.
            viewHolder.tvSuggested_Date_Time.setVisibility(View.GONE);
            viewHolder.tvSuggestedDate.setVisibility(View.GONE);
        }else{
            viewHolder.tvSuggested_Date_Time.setVisibility(View.VISIBLE);
            viewHolder.tvSuggestedDate.setVisibility(View.VISIBLE);
            viewHolder.tvSuggestedDate.setText(new Convert_Date(context).parseDate_Convert( stu_Notify.get("SuggestedDateTime")));
        }
        // The three clickable views carry the current position as their tag, so clicks on a
        // recycled row act on the row now shown.
        viewHolder.imgPopUp.setTag(position);
        viewHolder.imgCancel_Appoint.setTag(position);
        viewHolder.btnAppointment.setTag(position);

        return convertView;
    }

    private class ViewHolder{
        TextView tvName,tvDealer,tvServices,tvDate,tvDateTime,tvSuggestedDate ,tvSuggested_Date_Time;
        CardView cardView;
        Button btnAppointment;
        ImageButton imgPopUp,imgCancel_Appoint;
        ImageView img_Guest;
    }

    /**
     * Maps status codes "1" to "4" to a colour, a label and the visibility of the action icons.
     * Any other code, "0" or "5" for example, is treated as cancelled. A null status would throw
     * in the String switch.
     */
    private void change_Status_of_Btn(Button buttonAppoint, String s) {
        switch (s){

            case "1"://--- new request ---
                buttonAppoint.setBackgroundColor(ContextCompat.getColor(context,R.color.lightblue));
                buttonAppoint.setText("CONFIRM REQUEST");
                viewHolder.imgPopUp.setVisibility(View.VISIBLE);
                viewHolder.imgCancel_Appoint.setVisibility(View.VISIBLE);
                break;

            // A confirmed appointment hides both the popup and cancel icons, so no further action
            // is offered on it.
            case "2"://--- appointment confirmed ---
                buttonAppoint.setBackgroundColor(ContextCompat.getColor(context,R.color.cadetblue));
                buttonAppoint.setText("APPOINTMENT CONFIRMED");
                viewHolder.imgPopUp.setVisibility(View.GONE);
                viewHolder.imgCancel_Appoint.setVisibility(View.GONE);
                break;
            case "3"://--- update request ---
                buttonAppoint.setBackgroundColor(ContextCompat.getColor(context,R.color.orange));
                buttonAppoint.setText("UPDATE REQUEST");
                viewHolder.imgPopUp.setVisibility(View.VISIBLE);
                viewHolder.imgCancel_Appoint.setVisibility(View.VISIBLE);
                break;

            // Shares the light blue of code "1" but hides the action icons, unlike "1" and "3".
            case "4"://--- Confirm Update Request ---
                buttonAppoint.setBackgroundColor(ContextCompat.getColor(context,R.color.lightblue));
                buttonAppoint.setText("CONFIRM UPDATE REQUEST");
                viewHolder.imgPopUp.setVisibility(View.GONE);
                viewHolder.imgCancel_Appoint.setVisibility(View.GONE);
                break;
            default://--- Cancel request ---
                buttonAppoint.setBackgroundColor(ContextCompat.getColor(context,R.color.tomato));
                // Upper-cases whatever tvDateTime shows, e.g. "jan 5, 10:00 am" gives "APPOINTMENT
                // CANCELLED FOR JAN 5, 10:00 AM".
                buttonAppoint.setText("APPOINTMENT CANCELLED FOR "+viewHolder.tvDateTime.getText().toString().toUpperCase());
                viewHolder.imgPopUp.setVisibility(View.GONE);
                viewHolder.imgCancel_Appoint.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.imgAdminAppoint_Cancel:
                // The position, thread id and guest flag are copied onto the screen object before
                // the dialog opens.
                admin_mainChat.cancel_Pos=(Integer)v.getTag();
                admin_mainChat.strTHREAD_ID=arr_Notify.get((Integer) v.getTag()).get("threadid");
                admin_mainChat.strIsGuest=arr_Notify.get((Integer) v.getTag()).get("IsGuest");
                // The service id goes into a static field of Custome_info_Dialogue, so it is set
                // before the dialog is built and delete is shown.
                Custome_info_Dialogue.strSchedule_ServiceID=arr_Notify.get((Integer) v.getTag()).get("ScheduleServiceID");
                new Custome_info_Dialogue(admin_mainChat).dilague_Delete();
                break;
            case R.id.imgAdminAppoint_Popup:
                admin_mainChat.cancel_Pos=(Integer)v.getTag();
                admin_mainChat.strTHREAD_ID=arr_Notify.get((Integer) v.getTag()).get("threadid");
                admin_mainChat.strIsGuest=arr_Notify.get((Integer) v.getTag()).get("IsGuest");
                admin_mainChat.progressBar.setVisibility(View.VISIBLE);
                 // The spelling "appoitment" is the exact key passed to services_Webservices, so
                 // it has to stay as written.
                 admin_mainChat.services_Webservices("appoitment");
                break;
        }
    }
}
