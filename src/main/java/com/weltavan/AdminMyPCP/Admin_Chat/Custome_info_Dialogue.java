/*
 * Builds and shows the admin chat's dialogs: a read-only customer info card, an appointment update
 * form, a date/time picker and a cancel confirmation. Customer fields come from the static
 * JSONObject json, which must be set before any of these dialogs reads it. The update form
 * registers this object as its click listener, and onClick routes to the picker, to validation in
 * call_webservices, or to dilague_Delete. Both update and cancel copy values into public static
 * strings, then hand off to the host fragment's services_Webservices with "update" or "cancel".
 * The field alertDialog holds the update form so that later handlers can dismiss it.
 */
package com.weltavan.AdminMyPCP.Admin_Chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.weltavan.AdminMyPCP.Admin_Chat.Admin_Appointment.Admin_Schedule_Appoinment;
import com.weltavan.Navigation_Drawer.Check_EditText;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the shared click listener for every view wired in update_Appointment and
 * update_t, and keeps the views of the most recently built update form.
 */
public class Custome_info_Dialogue implements View.OnClickListener {

    private Fragment fragment;
    private TextView tvSelect, tvDate;
    private AlertDialog alertDialog, alertDialogDateTime;
    private EditText etMSg;
    private TextInputLayout tiMsg;
    /**
     * Public static request values, filled just before getFragment_Instance hands off; being
     * static, they outlive this instance and keep the last request's values.
     */
    public static String strDealerMSg, strSuggestedDate_Time, strSchedule_time, strIsEmail, strIsSMS, strSchedule_ServiceID;
    private CheckBox cbSms, cbEmail;
    /**
     * Not assigned in this class; it must hold the record before any dialog or click handler reads
     * it, otherwise the first json.getString throws NullPointerException.
     */
    public static JSONObject json;
    private Admin_Schedule_Appoinment admin_schedule_appoinment;
    private Admin_MainChat_Content admin_mainChat_content;

    public Custome_info_Dialogue(Fragment fragment) {
        this.fragment = fragment;
    }

    public void showCustome_Info() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity(),
                R.style.AppCompatAlertDialogStyle);

        // This local shadows the alertDialog field, so the info card's cancel button closes this
        // card and never the update form.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();

        View convertView = inflater.inflate(R.layout.admin_user_info, null);
        alertDialog.setView(convertView);

        View viewTitle = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(viewTitle);

        TextView tvTitle = (TextView) viewTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("info");

        CircleImageView img_profile = (CircleImageView) convertView.findViewById(R.id.img_AdminMAinChat_Profile);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvAdminMainChat_name);
        TextView tvContract = (TextView) convertView.findViewById(R.id.tvAdminMainChat_Contract);
        TextView tvVIN = (TextView) convertView.findViewById(R.id.tvAdminMainChat_VIN);
        TextView tvVehicle = (TextView) convertView.findViewById(R.id.tvAdminMainChat_Vehicle);
        Button btnCancel = (Button) convertView.findViewById(R.id.btnCancel_GuestLogin);

        // A missing key throws JSONException, which skips the rest of the block, so later labels
        // keep their layout defaults and the dialog still shows.
        try {
            Picasso.with(fragment.getActivity())
                    .load(json.getString("CustomerImage"))
                    .into(img_profile);

            SharedPreferences sharedPreferences = fragment.getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            // IsGuest must be stored in my_prefs; only JSONException is caught here, so a null
            // value fails at equals.
            String isGuest = sharedPreferences.getString("IsGuest", null);

            // Guests get a fixed name and the contract line only, with the VIN and vehicle rows
            // removed from the layout.
            if (isGuest.equals("1")) {
                setMulticolor_Tv("Guest User", tvName, "Customer:");
                setMulticolor_Tv(json.getString("ContractNo") + " ", tvContract, "Contract:");
                tvVIN.setVisibility(View.GONE);
                tvVehicle.setVisibility(View.GONE);
            } else {
                setMulticolor_Tv(json.getString("CustomerFName") + " " + json.getString("CustomerLName"),
                        tvName, "Customer:");
                setMulticolor_Tv(json.getString("ContractNo") + " ", tvContract, "Contract:");
                setMulticolor_Tv(json.getString("VIN"), tvVIN, "VIN:");
                // The title ends in <br>, so after Html.fromHtml the make/model/year value starts
                // on its own line.
                setMulticolor_Tv(json.getString("Make") + "/" + json.getString("Model") + "/" + json.getString("VehYear"),
                        tvVehicle, "Vehicle Make/Model/Year:<br>");
            }
        } catch (JSONException e) {
            Log.d("json error", e.getMessage());

        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("json", "cancel cliked");
                try {
                    alertDialog.dismiss();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();
    }

    /**
     * Wraps title and value in font tags and parses them as HTML, e.g. title "VIN:" and str "ABC"
     * show "VIN:" in black followed by "ABC" in #31708f.
     */
    private void setMulticolor_Tv(String str, TextView tvName, String title) {
        tvName.setText(Html.fromHtml("<font color='#000000'>" + title + "</font> "
                + "<font color='#31708f'>" + str + "</font>"), TextView.BufferType.SPANNABLE);

    }

    /**
     * Builds the update form and stores its views in fields; call_webservices and onClick read
     * those fields, so this must run before the Update or Close buttons can work. hashMap supplies
     * ScheduleDate and message, while json supplies phone and email.
     */
    public void update_Appointment(HashMap<String, String> hashMap) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity(),
                R.style.AppCompatAlertDialogStyle);

        alertDialog = alertDialogBuilder.create();

        final LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.admin_update_appointment, null);
        alertDialog.setView(convertView);

        View viewTitle = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(viewTitle);

        TextView tvTitle = (TextView) viewTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText(R.string.scheduled_appointment);

        tvSelect = (TextView) convertView.findViewById(R.id.tvAdmin_Appoint_Dia_SelectDate);
        tvDate = (TextView) convertView.findViewById(R.id.tvAdmin_Appoint_Dia_ReqDateTime);

        final TextView tvPhone = (TextView) convertView.findViewById(R.id.tvAdmin_Appoint_Dia_Phone);
        TextView tvEmail = (TextView) convertView.findViewById(R.id.tvAdmin_Appoint_Dia_Email);
        TextView tvMSg = (TextView) convertView.findViewById(R.id.tvAdmin_Appoint_Dia_Msg);
        etMSg = (EditText) convertView.findViewById(R.id.etAdmin_Appoint_Dia_Msg);
        tiMsg = (TextInputLayout) convertView.findViewById(R.id.tilAddnewChatDetail);
        cbSms = (CheckBox) convertView.findViewById(R.id.cbAdmin_Appoint_Dia_Sms);
        cbEmail = (CheckBox) convertView.findViewById(R.id.cbAdmin_Appoint_Dia_Email);
        Button btnCancel = (Button) convertView.findViewById(R.id.btnAdmin_Appoint_Dia_Cancel);
        Button btnUpdate = (Button) convertView.findViewById(R.id.btnAdmin_Appoint_Dia_Update);
        Button btnClose = (Button) convertView.findViewById(R.id.btnAdmin_Appoint_Dia_Close);

        // All four views share this listener, and onClick tells them apart by view id.
        tvSelect.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        try {
            // tvDate shows the existing schedule time and is later sent as strSchedule_time, while
            // tvSelect receives the newly proposed time from the picker.
            tvDate.setText(hashMap.get("ScheduleDate"));
            tvPhone.setText(json.getString("PhoneHome"));
            tvEmail.setText(json.getString("PrimaryEmail"));
            tvMSg.setText(hashMap.get("message"));
        } catch (JSONException e) {
            Log.d("json error", e.getMessage());
        }

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // The btn_Ok_DateTime case only closes the picker, because the chosen value is already
        // written to tvSelect on every change.
        switch (view.getId()) {
            case R.id.tvAdmin_Appoint_Dia_SelectDate:
                update_t();
                break;
            case R.id.btn_Ok_DateTime:
                alertDialogDateTime.dismiss();
                break;
            case R.id.btnAdmin_Appoint_Dia_Close:
                alertDialog.dismiss();
                break;
            case R.id.btnAdmin_Appoint_Dia_Update:
                call_webservices();
                break;
            case R.id.btnAdmin_Appoint_Dia_Cancel:
                try {
                    // The id is read before the confirmation opens; if the key is missing, the
                    // exception is logged and no confirmation appears.
                    strSchedule_ServiceID = json.getString("ScheduleServiceID");
                    dilague_Delete();
                } catch (JSONException e) {
                    Log.d("json error", e.getMessage());
                }
                break;
        }
    }

    /**
     * Any fragment that is not an Admin_Schedule_Appoinment is cast to Admin_MainChat_Content, so
     * other host types would throw ClassCastException; the host's progress indicator is shown
     * before the request starts.
     */
    private void getFragment_Instance(String service_type) {
        if(fragment instanceof Admin_Schedule_Appoinment){
            admin_schedule_appoinment = (Admin_Schedule_Appoinment) fragment;
            admin_schedule_appoinment.progressBar.setVisibility(View.VISIBLE);
            admin_schedule_appoinment.services_Webservices(service_type);
        }else {
            admin_mainChat_content = (Admin_MainChat_Content) fragment;
            admin_mainChat_content.progressCircle.setVisibility(View.VISIBLE);
            admin_mainChat_content.services_Webservices(service_type);
        }
    }

    private void call_webservices() {
        Check_EditText check_editText = new Check_EditText(fragment.getActivity());

        // Returns with the form still open when checkUserame reports false for the message field.
        boolean isMsg = check_editText.checkUserame(etMSg, tiMsg, "message");
        if (!isMsg) {
            return;
        }

        // A label reading "Select" (any case) or empty means no time was picked; the text is
        // cleared and the form stays open.
        if (tvSelect.getText().toString().equalsIgnoreCase("Select") || tvSelect.getText().toString().isEmpty()) {
            tvSelect.setText("");
            return;
        }
        try {
            // Checkbox states are sent as "1" for checked and "0" for unchecked.
            strIsEmail = cbEmail.isChecked() ? "1" : "0";
            strIsSMS = cbSms.isChecked() ? "1" : "0";
            strSuggestedDate_Time = tvSelect.getText().toString();
            strDealerMSg = etMSg.getText().toString();
            strSchedule_time = tvDate.getText().toString();
            strSchedule_ServiceID = json.getString("ScheduleServiceID");
            // The form closes before the hand-off; if the id lookup above throws, the form stays
            // open and nothing is sent.
            alertDialog.dismiss();

            getFragment_Instance("update");
        } catch (Exception e) {
            Log.d("json error", e.getMessage());
        }
    }

    /**
     * Opens the picker in a separate dialog and keeps it in alertDialogDateTime so that onClick's
     * OK branch can dismiss it.
     */
    private void update_t() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity(),
                R.style.AppCompatAlertDialogStyle);

        alertDialogDateTime = alertDialogBuilder.create();

        final LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View convertView = inflater.inflate(R.layout.date_time, null);
        alertDialogDateTime.setView(convertView);

        View viewTitle = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialogDateTime.setCustomTitle(viewTitle);

        TextView tvTitle = (TextView) viewTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText(R.string.scheduled_appointment);

        SingleDateAndTimePicker singleDayPicker = (SingleDateAndTimePicker) convertView.findViewById(R.id
                .single_day_picker);

        Button btnOK = (Button) convertView.findViewById(R.id.btn_Ok_DateTime);

        btnOK.setOnClickListener(this);

        // Fires on each change, rewriting tvSelect, so the last value shown before OK is the one
        // submitted.
        singleDayPicker.addOnDateChangedListener(new SingleDateAndTimePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(String displayed, Date date) {
                String myyear = (String) DateFormat.format("yyyy", date);
                String mydayoftheweek = (String) DateFormat.format("EEEE", date);
                String myday = (String) DateFormat.format("dd", date);
                String mymonth = (String) DateFormat.format("MMM", date);
                String myMothNumber = (String) DateFormat.format("MM", date);
                // Same pattern as myyear, so both hold the same year string.
                String myCurruntYear = (String) DateFormat.format("yyyy", date);

                // HH gives a 24-hour hour, so the submitted time carries no AM/PM marker.
                String Hours = (String) DateFormat.format("HH", date);
                String Mins = (String) DateFormat.format("mm", date);
                Log.d("json time date", date.toString());


                Log.d("json timedate", " year " + myyear + " dayOfTheWeek " + mydayoftheweek + " day" + myday + " month " + mymonth + " monthNumber " + myMothNumber + " year " + myCurruntYear);
                Log.d("json time ", "hour " + Hours + " min " + Mins);

                // MM and dd already give two digits, so the "00" format leaves them unchanged;
                // month 3 is "03" before and after.
                DecimalFormat decimalFormat = new DecimalFormat("00");
                double val = Double.valueOf(myMothNumber);
                String strMothnth = decimalFormat.format(val);
                double valDay = Double.valueOf(myday);
                String strDay = decimalFormat.format(valDay);

                String myDate = strMothnth + "/" + strDay;

                // The result follows the pattern MM/dd/yyyy HH:mm.
                String str1 = myDate + "/" + myCurruntYear + " " + Hours + ":" + Mins;
                tvSelect.setText(str1);

            }
        });

        alertDialogDateTime.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialogDateTime.show();
    }

    /**
     * Asks for confirmation before a cancel request; it can also run when no update form was
     * built.
     */
    public void dilague_Delete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity(),
                R.style.AppCompatAlertDialogStyle);

        // Not cancelable, so back or an outside tap does not close it, and only Yes or Close ends
        // it.
        alertDialogBuilder.setMessage("Are you sure you to want cancel this appointment?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // If alertDialog is null or dismiss throws, the catch below still
                            // sends the cancel request.
                            alertDialog.dismiss();
                            getFragment_Instance("cancel");
                        } catch (Exception e) {
                            getFragment_Instance("cancel");
                            Log.d("json errro delete", e.getMessage());
                        }
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
        View viewTitle = inflater.inflate(R.layout.dialogue_titleview, null);
        alertDialogBuilder.setCustomTitle(viewTitle);

        TextView tvTitle = (TextView) viewTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("Cancel Appointment");

        // This sets the animation on the activity window's attributes, since the dialog itself is
        // only created by show() on the next line.
        fragment.getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialogBuilder.show();
    }
}
