/*
 * Collects an appointment request (date, time, details, one or more services and an optional
 * photo) and posts it as form data to a web service. It sends a plain string request when no photo
 * is held, and a multipart request carrying JPEG bytes when one is. Registered users pick services
 * from a spinner filled from the server's service list; the picks gather in arrayList and show in
 * a ListView. Guests type the service into a text field instead. Weekly hours stored under
 * "schduletimes" gate the pickers: choosing a date loads that weekday's regular and off-hour
 * ranges, and choosing a time is checked against them. The "edit_json" preference picks create
 * ("no_json") or update, and a reply with success 2 opens a dialog of existing appointments from
 * which the user can edit one or resubmit as new.
 */
package com.weltavan.Schedule_Appointment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Schedule_Serives_Adaptor;
import com.weltavan.Navigation_Drawer.Check_EditText;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.weltavan.Service_Schedule.ServiceModel;
import com.weltavan.Web_Services.isNetworkAvailable;
import com.squareup.picasso.Picasso;
import com.varunest.sparkbutton.SparkButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens to both spinners, the service spinner and the confirm-dialog spinner,
 * telling them apart by view id. It also takes every button click through a single onClick switch,
 * including the buttons inside the confirm dialog.
 */
public class Schedule_Appointments extends Fragment implements AdapterView.OnItemSelectedListener ,View.OnClickListener
{
    private File file;
    private String imgPath;
    TextView tvTime, tvDate;
    EditText etDetail,etAppointment;
    private AlertDialog alertDialog;
    SparkButton imgUpload;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to start
     * the camera once access is granted.
     */
    private static final int REQUEST_CAMERA = 323;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to read either a
     * camera thumbnail or a gallery image.
     */
    int camera_Capture = 1, gallery_Image = 2;
    /**
     * Null means no photo is attached. Each submit checks it to choose between Upload_Appointment
     * and multipart_Volley, and every response or error handler sets it back to null.
     */
    Bitmap bitmap = null;
    private static final String str_loginMsg = "Please type here";
    /**
     * "0" when submitting from the save button, "1" when resubmitting from the confirm dialog. It
     * is only sent as isNewAppointment when creating, not when updating.
     */
    private String strisNewAppointment;
    /**
     * Shared and reassigned in several places: the stored edit JSON, then its inner
     * "scheduleservice" object, then each string-request server reply, then the appointment chosen
     * in the confirm spinner. Code reading it must run after the matching assignment.
     */
    private JSONObject jsonObject;
    /**
     * The array from a success-2 reply. Confirm-spinner position p maps to index p-1 because
     * position 0 is the placeholder.
     */
    private JSONArray confirmServiceArray;
    private ServiceModel serviceModel;
    /**
     * strConfirm_Spinner holds the chosen confirm entry's service text, and "Select Service" while
     * the placeholder is selected. The thread and service ids come from the edited appointment and
     * are sent only with updateschedule.
     */
    private String strSpinner, strThread_ID, strService_ID,strConfirm_Spinner;
    /**
     * Created by setListview. The notifyDataSetChanged calls elsewhere rely on setListview having
     * run first.
     */
    private Schedule_Serives_Adaptor serivesAdaptor;
    public static SpinnerSameItem spinnerAppoint;
    TextInputLayout til_Detail, ti_Appointment;
    SharedPreferences sharedPreferences;
    /**
     * Replaced by every create_ProgressBar call. Response handlers hide whichever bar was created
     * last.
     */
    public static ProgressBar progressBar;
    private Button saveSchedule;
    ImageView imgDate, imgTime, imgShow;
    RelativeLayout layoutDatePicker, layoutTimePicker;
    /**
     * Hours for the weekday last loaded by getDayAppointment, as HH:mm:ss strings parsed by
     * time_Selection. "N/A" in either off-hour value means the day has no off-hours window.
     */
    private String strEndTime, strStartTime, strOffStart, strOffEnd;
    /**
     * One map per configured weekday, holding DayName, StartTime, EndTime and both off-hour
     * values. While empty, the date and time pickers apply no hour checks.
     */
    ArrayList<HashMap<String, String>> listTimes;
    /**
     * builder holds the web-page schedule dialog and alert_OtherService the free-text service
     * dialog. Both are recreated after each dismissal so they can be set up again.
     */
    private AlertDialog builder,alert_OtherService;
    ImageView imgSchdDate, imgSchdTime;
    private int success;
    private LinearLayout layoutAppoint_Spinner;
    String strTimeError_MSg = "The Service Department is not available for appointments during this time.  Please choose a different date/time slot.";
    /**
     * The selected services, each a map of COUPEN_ID to COUPEN_TITLE. It backs the ListView
     * adapter and is turned into the services fields of each submit.
     */
    ArrayList<HashMap<String, String>> arrayList;
    public static final String COUPEN_ID = "CouponID", COUPEN_TITLE = "CouponTitle";
    ListView lvServices;
    /**
     * Spinner items in order: the "Select Service" placeholder, the server's services, then the
     * "OTHER SERVICE APPOINTMENT" entry.
     */
    ArrayList<ServiceModel> listServices;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.schedule_appointments, container, false);
        // These preferences hold the session ids and the guest_prefs, edit_json, schduletimes and
        // schedule_url values read throughout the fragment.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // The dialogs are created up front so that the isShowing guards in the dialog methods
        // always have an object to test.
        builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        alertDialog = new AlertDialog.Builder(getActivity()).create();
        alert_OtherService = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        // init_UiWidgets reads sharedPreferences to choose guest or registered widgets, so it must
        // follow the preferences lookup.
        init_UiWidgets(view);
        arrayList = new ArrayList<>();
        listServices = new ArrayList<>();
        // Runs before the edit branches because update_Date_time_Text calls getDayAppointment,
        // which scans listTimes.
        appointmentTimes();
        // guest_prefs defaults to true, so a missing flag is treated as a guest session.
        if (!sharedPreferences.getBoolean("guest_prefs", true)) {
            // "no_json" means a new appointment. The service list is fetched first
            // (function=service), and a success reply calls fill_Spinner.
            if (sharedPreferences.getString("edit_json", null).equals("no_json")) {
                create_ProgressBar();
                Upload_Appointment("service");
            } else {
                try {
                    // Editing as a registered user: the stored JSON must hold "service_list" for
                    // fill_Spinner and "scheduleservice" for the form. fill_Spinner runs first so
                    // listServices is filled before saved titles are matched against it.
                    jsonObject = new JSONObject(sharedPreferences.getString("edit_json", null));
                    fill_Spinner();
                    setDataCompare_listView();
                } catch (Exception ex) {
                    Log.d("json", ex.getMessage());
                }

            }
        } else {
            try {
                // Guest edit: update_Date_time_Text narrows jsonObject to its "scheduleservice"
                // object, so the following ScheduleService read comes from that inner object.
                jsonObject = new JSONObject(sharedPreferences.getString("edit_json", null));
                update_Date_time_Text();
                etAppointment.setText(jsonObject.getString("ScheduleService"));
            } catch (Exception ex) {
                Log.d("json error", ex.getMessage());
            }
        }
        Log.d("json array size",String.valueOf(listTimes.size()));
        return view;
    }

    private void setDataCompare_listView() {
        try{
            // Also narrows jsonObject to the inner "scheduleservice" object, which the split below
            // reads.
            update_Date_time_Text();
            // Saved services arrive as one string joined by "<br>"; for example "OIL<br>TIRES"
            // becomes two list entries.
            String strSplit[]=jsonObject.getString("ScheduleService").split("<br>");
            for(String str:strSplit) {
                HashMap<String, String> hashMap = new HashMap<>();
                // Each saved title starts with the free-text id "-01" and keeps it unless a
                // spinner service with the same title is found below.
                hashMap.put(COUPEN_ID, "-01");
                hashMap.put(COUPEN_TITLE, str);
                arrayList.add(hashMap);
            }
            // The adapter must exist before the loop below, which notifies it.
            setListview();
            // Every saved title equal to a spinner title is replaced in place, via remove and add
            // at index j, by an entry carrying the spinner's real coupon id. For example, saved
            // "OIL" with a spinner item "OIL"/"12" becomes {CouponID=12, CouponTitle=OIL} at the
            // same position.
            for(int i=0;i<listServices.size();i++){
                for(int j=0;j<arrayList.size();j++){
                    if(listServices.get(i).getTitleService().equals(arrayList.get(j).get(COUPEN_TITLE))) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put(COUPEN_ID, listServices.get(i).getCoupenID());
                        hashMap.put(COUPEN_TITLE, listServices.get(i).getTitleService());
                        arrayList.remove(j);
                        arrayList.add(j,hashMap);
                        serivesAdaptor.notifyDataSetChanged();
                    }
                }
            }

        }catch(Exception err){
            Log.d("json error",err.getMessage());
        }
    }

    private void update_Date_time_Text() {
        try {
            // Replaces the shared jsonObject with its inner object, so every later read in this
            // method and in its callers sees only the inner fields.
            jsonObject = jsonObject.getJSONObject("scheduleservice");
            strThread_ID = jsonObject.getString("thread_id");
            strService_ID = jsonObject.getString("ScheduleServiceID");
            // isNull is true for both a missing key and a JSON null, so the preview appears only
            // when an image URL is present.
            if(!jsonObject.isNull("upload_img")) {
                imgShow.setVisibility(View.VISIBLE);
                Picasso.with(getActivity())
                        .load(jsonObject.getString("upload_img"))
                        .placeholder(R.drawable.placeholder_glovie)
                        .into(imgShow);
            }
            // ScheduleDateTime is expected as an MM/dd/yyyy date, whitespace, then HH:mm:ss. The
            // date goes to tvDate, and the time keeps its first five characters, HH:mm.
            String strTimeDate[] = jsonObject.getString("ScheduleDateTime").split("\\s");
            tvDate.setText(strTimeDate[0]);
            tvTime.setText(strTimeDate[1].substring(0, 5));
            etDetail.setText(jsonObject.getString("ScheduleDetail"));
            // The shown date is parsed back to a full weekday name so getDayAppointment can load
            // that day's hours. This lets a later time pick be checked without reopening the date
            // picker, but only if the name equals a stored DayName exactly.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("MM/dd/yyyy");
            Date d = simpleDateformat.parse(tvDate.getText().toString());
            getDayAppointment(new SimpleDateFormat("EEEE").format(d));
        } catch (Exception ex) {
            Log.d("json appoint", ex.getMessage());
        }
    }

    private void create_ProgressBar()
    {
        // Each call adds another full-screen centred layout to the activity content holding a new
        // bar, and points the static progressBar field at that new bar.
        LinearLayout layoutBar = new LinearLayout(getActivity());
        layoutBar.setGravity(Gravity.CENTER);
        getActivity().addContentView(layoutBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(getActivity());
        layoutBar.addView(progressBar);
    }

    private void init_UiWidgets(View view)
    {
        imgUpload = (SparkButton) view.findViewById(R.id.imgUpload_Appoint);
        spinnerAppoint = (SpinnerSameItem) view.findViewById(R.id.servicesSpinner);
        saveSchedule = (Button) view.findViewById(R.id.saveSchedule);
        imgDate = (ImageView) view.findViewById(R.id.imgDatePicker);
        imgTime = (ImageView) view.findViewById(R.id.imgTimePicker);
        imgShow = (ImageView) view.findViewById(R.id.imgShow_Appoint);
        imgSchdTime = (ImageView) view.findViewById(R.id.imgSchd_Time);
        imgSchdDate = (ImageView) view.findViewById(R.id.imgSchd_Date);
        tvTime = (TextView) view.findViewById(R.id.tv_timePicker);
        tvDate = (TextView) view.findViewById(R.id.tvDate_Picker);
        etDetail = (EditText) view.findViewById(R.id.etRequest_Appoint);
        etAppointment = (EditText) view.findViewById(R.id.etAppointment);
        til_Detail = (TextInputLayout) view.findViewById(R.id.tilDetailAppoint);
        ti_Appointment = (TextInputLayout) view.findViewById(R.id.tiAppointment);
        layoutDatePicker = (RelativeLayout) view.findViewById(R.id.layout_DatePicker);
        layoutTimePicker = (RelativeLayout) view.findViewById(R.id.layout_TimePicker);
        layoutAppoint_Spinner = (LinearLayout) view.findViewById(R.id.layout_Appoint_Spinner);
        lvServices = (ListView) view.findViewById(R.id.lvScheduleServices);
        // The save button, the image button, the two picker rows and the two schedule icons all
        // route to onClick; the service spinner routes to onItemSelected.
        saveSchedule.setOnClickListener(this);
        imgUpload.setOnClickListener(this);
        layoutDatePicker.setOnClickListener(this);
        layoutTimePicker.setOnClickListener(this);
        imgSchdTime.setOnClickListener(this);
        imgSchdDate.setOnClickListener(this);
        spinnerAppoint.setOnItemSelectedListener(this);
        // Guests type their service into etAppointment; registered users see the spinner layout
        // and build arrayList instead.
        if (sharedPreferences.getBoolean("guest_prefs", true)) {
            etAppointment.setVisibility(View.VISIBLE);
            ti_Appointment.setVisibility(View.VISIBLE);

        } else {
            layoutAppoint_Spinner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgUpload_Appoint:
                getImage_Dialogue();
                break;
            case R.id.layout_DatePicker:
                dateDialogue();
                break;
            // The confirm dialog's cancel button requires a choice in the confirm spinner and then
            // loads that existing appointment into the form for editing. onItemSelected has
            // already stored the chosen element in jsonObject, and that element must contain a
            // "scheduleservice" object.
            case R.id.btnDel_Dialogue_Cancel:
                try {
                    if(strConfirm_Spinner.equals("Select Service")) {
                        Toast.makeText(getActivity(), "Please select a service", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Once edit_json is no longer "no_json", the next submit sends
                    // function=updateschedule with the thread and service ids read from the chosen
                    // appointment. commit writes synchronously, so the value is in place before
                    // submitting.
                    sharedPreferences.edit().putString("edit_json", "json").commit();
                    // The current picks are cleared so the list shows only the chosen
                    // appointment's saved services.
                    arrayList.clear();
                    serivesAdaptor.notifyDataSetChanged();
                    setDataCompare_listView();
                    alertDialog.dismiss();
                    // A fresh dialog is created so the next confrim_Dialogue call can set its view
                    // and title again.
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                } catch (Exception ex) {
                    Log.d("json btnDel_Dialogue", ex.getMessage());
                }
                break;
            case R.id.layout_TimePicker:
                timeDialogue();
                break;
            case R.id.imgSchd_Time:
                scheduleTime_Date_Dialogue();
                break;
            case R.id.imgSchd_Date:
                scheduleTime_Date_Dialogue();
                break;
            // The confirm button resubmits the same form as a new appointment; which request is
            // used depends on whether a photo is held.
            case R.id.btnDel_Dialogue:
                strisNewAppointment = "1";
                if (bitmap == null) {
                    Upload_Appointment("data");
                    alertDialog.dismiss();
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                    return;
                } else {
                    multipart_Volley();
                    alertDialog.dismiss();
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
                break;
            case R.id.saveSchedule:
                // Marks a normal submit. The keyboard is hidden first so validation toasts and
                // field errors are not covered.
                strisNewAppointment = "0";
                InputMethodManager methodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                methodManager.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (bitmap == null) {
                    Upload_Appointment("data");
                } else {
                    multipart_Volley();
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.servicesSpinner:
                // Items are the ServiceModel objects built in fill_Spinner.
                strSpinner = ((ServiceModel) parent.getSelectedItem()).getTitleService();
                String strCoupen_ID = ((ServiceModel) parent.getSelectedItem()).getCoupenID();
                // The trailing "OTHER SERVICE APPOINTMENT" item opens a free-text dialog instead
                // of being added itself. The "Select Service" placeholder is ignored inside
                // setData_SpinnerServices.
                if(strSpinner.equals("OTHER SERVICE APPOINTMENT")) {
                    otherService_Dialogue();
                }
                else {
                    setData_SpinnerServices(strSpinner,strCoupen_ID);
                    Log.d("Spinner Item", strSpinner);
                }
                break;
            case R.id.spinner_Confirm_Appoint:
                try {
                    Log.d("json position",String.valueOf(position));
                    // Items are built in spnnerFuture_Appoint, where get_Product_Price holds the
                    // appointment's service text and the placeholder's value is "Select Service".
                    strConfirm_Spinner = ((Guset_Services_Model) parent.getSelectedItem()).get_Product_Price();
                    if(!strConfirm_Spinner.equals("Select Service")) {
                        JSONArray serviceArray = confirmServiceArray;
                        // Position 0 is the placeholder, so position p reads element p-1; for
                        // example, the second real entry at position 2 reads index 1. The shared
                        // jsonObject is replaced with that element.
                        jsonObject = serviceArray.getJSONObject(position-1);
                        Log.d("json jsonObject",String.valueOf(jsonObject));
                    }
                } catch (Exception ex) {
                    Log.d("json Error", ex.getMessage());
                }
                break;
        }

    }

    //Other Services Dialogue
    private void otherService_Dialogue() {
        // Guards against stacking a second copy while one is showing. After dismissal a new dialog
        // is created, because this one already has its view and title set.
        if (!alert_OtherService.isShowing()) {
            LayoutInflater inflater = getLayoutInflater();
            View viewDialogue = inflater.inflate(R.layout.alert_other_service, null);
            alert_OtherService.setView(viewDialogue);
            alert_OtherService.setCancelable(false);
            final View view=inflater.inflate(R.layout.dialogue_titleview,null);
            TextView dialogueTitle=(TextView) view.findViewById(R.id.tvDialogueTitle);
            dialogueTitle.setText("ENTER YOUR SERVICE");
            alert_OtherService.setCustomTitle(view);
            final EditText etOtherService = (EditText) viewDialogue.findViewById(R.id.et_OtherService);
            final TextInputLayout input_OtherService = (TextInputLayout) viewDialogue.findViewById(R.id.input_OtherService);
            Button btnSaveService = (Button) viewDialogue.findViewById(R.id.btn_otherService_Save);
            Button btnCancel_Service = (Button) viewDialogue.findViewById(R.id.btnOtherService_Cancel);
            // AllCaps upper-cases text as it is typed, so a typed service is stored and sent in
            // capitals.
            etOtherService.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            btnSaveService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a blank entry Check_EditText's result keeps the dialog open and nothing is
                // added.
                if (!new Check_EditText(getActivity()).checkUserame(etOtherService, input_OtherService, "message")) {
                    return;
                }
                // Typed services get the id "-01". When any entry holds it, the submit sends
                // service names with OtherServices=1 instead of a comma list of ids.
                setData_SpinnerServices(etOtherService.getText().toString(),"-01");
                alert_OtherService.dismiss();
                alert_OtherService = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
            });

            btnCancel_Service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert_OtherService.dismiss();
                    alert_OtherService = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
            });
            alert_OtherService.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            alert_OtherService.show();
        }
    }

    private void setData_SpinnerServices(String strSpinnerItem, String strCoupen_ID)
    {
        HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put(COUPEN_ID,strCoupen_ID);
        hashMap.put(COUPEN_TITLE, strSpinnerItem);
        // The spinner placeholder is never added.
        if(!strSpinnerItem.equals("Select Service")) {
            // The first pick creates the adapter through setListview; later picks only notify the
            // existing adapter.
            if (arrayList.isEmpty()) {
                arrayList.add(hashMap);
                setListview();
            } else {
                // A duplicate title replaces the existing entry at the same index, taking the new
                // id, and shows a toast, so the list size stays the same. Picking "OIL" twice
                // leaves one "OIL" entry.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).get(COUPEN_TITLE).equals(strSpinnerItem)) {
                        arrayList.remove(i);
                        arrayList.add(i, hashMap);
                        serivesAdaptor.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "You have already added this service.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // New titles go to the end of the list, so the ListView keeps the order in which
                // they were picked.
                arrayList.add(hashMap);
                serivesAdaptor.notifyDataSetChanged();
            }
        }
    }

    private void setListview() {
        // A new adapter wraps the same arrayList object, so later changes to that list followed by
        // notifyDataSetChanged update the ListView.
        serivesAdaptor = new Schedule_Serives_Adaptor(getActivity(),arrayList);
        lvServices.setAdapter(serivesAdaptor);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
    private void getImage_Dialogue()
    {
        // The choice is read back by matching the label at the clicked index.
        final CharSequence[] chars = {"Camera", "Gallery"};
        AlertDialog.Builder dialogue = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
        final View view=getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview,null);
        dialogue.setCustomTitle(view);
        TextView dialogueTitle=(TextView) view.findViewById(R.id.tvDialogueTitle);
        dialogueTitle.setText("Take Picture");
        dialogue.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogue.setItems(chars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (chars[which].equals("Camera")) {
                    // When permission is missing, a request is issued and this returns. The camera
                    // then starts from onRequestPermissionsResult only if the user grants access.
                    if (verifyCameraPermissions(getActivity())) {
                        return;
                    }
                    takePhoto_Intent();

                } else if (chars[which].equals("Gallery")) {
                    // Below API 19 an openable GET_CONTENT chooser is used; newer devices get
                    // ACTION_PICK on external images. Both results come back under gallery_Image.
                    if (Build.VERSION.SDK_INT < 19) {
                        Intent intentGallery = new Intent(Intent.ACTION_GET_CONTENT);
                        intentGallery.setType("image/*");
                        intentGallery.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(Intent.createChooser(intentGallery, "Select a File to Upload"),
                                    gallery_Image);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(getActivity(), "Please install a File Manager.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, gallery_Image);
                    }
                }
            }
        });
        // This changes the animation attribute of the activity window, not the dialog's window.
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        dialogue.show();
    }

    private void takePhoto_Intent()
    {
        // No output URI is supplied, so the camera returns only a small bitmap in the "data"
        // extra, which onActivityResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, camera_Capture);
    }

    // Requests the camera permission if missing; returns true when a request was made
    private boolean verifyCameraPermissions(FragmentActivity activity) {
        // Check if we have camera permission
        int readCameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (readCameraPermission != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS_STORAGE = {Manifest.permission.CAMERA};
            // The fragment's own requestPermissions sends the answer to this fragment's
            // onRequestPermissionsResult under REQUEST_CAMERA.
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_CAMERA
            );
            return true;
        }
        return false;
    }

    //open camera after permission granted
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // If request is cancelled, the result arrays are empty.
            case REQUEST_CAMERA:
                // An empty result array, as when the request is cancelled, is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    takePhoto_Intent();
                } else
                {
                    Toast.makeText(getActivity(),
                            "Permission denied using camera",
                            Toast.LENGTH_SHORT).show();
                }
                return;
        }

    }

    /**
     * Filled each time the date dialog opens; the date listener compares the picked date against
     * them.
     */
    private int currentDay, currentMonth, currentYear;

    private void dateDialogue()
    {
        Calendar calendar = Calendar.getInstance();
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        // The dialog opens on today's date, read from the calendar just above.
        DatePickerDialog pickerDialog = new DatePickerDialog(getActivity(),
                R.style.AppCompatAlertDialogStyleSame,
                new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        if (year < currentYear && monthOfYear < currentMonth && year == currentYear)
                        {
                            dateDialogue();
                            Toast.makeText(getActivity(), "Pick Appointment date from today", Toast.LENGTH_LONG).show();
                            return;
                        } else if (dayOfMonth < currentDay && year == currentYear && monthOfYear == currentMonth) {
                            Toast.makeText(getActivity(), "Pick Appointment date from today", Toast.LENGTH_LONG).show();
                            dateDialogue();
                            return;
                        }
                        // When weekly hours are configured, the picked date's weekday name must
                        // appear somewhere in the printed listTimes text. Otherwise the picker
                        // reopens with the unavailable-slot alert.
                        if (listTimes.size() != 0) {
                            String strWeek = new SimpleDateFormat("EEEE").format(new Date(year,monthOfYear ,dayOfMonth-1));
                            if (!listTimes.toString().contains(strWeek)) {
                                Log.d("json","day of week not equal");
                                dateDialogue();
                                showAlert(strTimeError_MSg);
                                return;
                            }
                            // Loads that weekday's regular and off-hour times, which timeDialogue
                            // later checks against.
                            getDayAppointment(strWeek);
                        }
                        // DatePicker months are zero-based, so one is added and both parts are
                        // padded to two digits: month index 2, day 5 gives "03/05/" followed by
                        // the year. This is the MM/dd/yyyy form update_Date_time_Text parses.
                        int newMonth = monthOfYear + 1;
                        DecimalFormat formatter = new DecimalFormat("00");
                        String doubleValue = formatter.format(Double.valueOf(newMonth)) + "/"
                                + formatter.format(Double.valueOf(dayOfMonth));
                        tvDate.setText(doubleValue + "/" + year);
                    }
                }, currentYear, currentMonth, currentDay);
        // The minimum is set just under the current time so today stays selectable while earlier
        // days are greyed out.
        pickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        pickerDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        pickerDialog.show();
    }

    private int currentHour, currentMin;

    @SuppressLint("SetTextI18n")
    private void timeDialogue()
    {
        // A date is required first, because picking it is what loads the day's hours that the time
        // check needs.
        if (!checkTvPicker(tvDate)) {
            return;
        }
        final Calendar calendar = Calendar.getInstance();
        currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        currentMin = calendar.get(Calendar.MINUTE);
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                R.style.AppCompatAlertDialogStyleSame,
                new TimePickerDialog.OnTimeSetListener()
                {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        // Hour and minute are not zero-padded, so 9:05 becomes "9:5".
                        // time_Selection adds ":00", and parsing accepts the single digits.
                        String timeSelected = hourOfDay + ":" + minute;
                        if (listTimes.size() != 0) {

                            // A time inside the regular hours is accepted. Otherwise, "N/A"
                            // off-hours reject it, a time inside the off-hours range is accepted,
                            // and any other time is rejected. For example, with hours 08:00:00 to
                            // 17:00:00 and off-hours "N/A", picking 18:30 reopens the picker and
                            // shows the alert.
                            if (time_Selection(strStartTime, strEndTime, timeSelected)) {
                            } else if (strOffStart.equals("N/A") || strOffEnd.equals("N/A")) {

                                Log.d("json","strStartTime");
                                timeDialogue();
                                showAlert(strTimeError_MSg);
                                return;
                            } else if (time_Selection(strOffStart, strOffEnd, timeSelected)) {
                                // Accepted within the off-hours window.
                                tvTime.setText(hourOfDay + ":" + minute);
                                return;
                            } else {
                                timeDialogue();
                                showAlert(strTimeError_MSg);
                                Log.d("json","strOffStart");
                                return;
                            }
                        }
                        // Reached when the time is inside regular hours, or when no weekly hours
                        // are configured at all.
                        tvTime.setText(hourOfDay + ":" + minute);
                    }
                }, currentHour, currentMin, false);
        timePickerDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        timePickerDialog.show();
    }

    /**
     * Both bounds are exclusive, so picking exactly the start time returns false. Parsed times all
     * fall on the same base day, so only clock times are compared. A null or unparsable bound such
     * as "N/A" is caught and gives false.
     */
    private boolean time_Selection(String strStartTime, String strEndTime, String timeSelected)
    {
        try {
            SimpleDateFormat parser = new SimpleDateFormat("HH:mm:ss");
            Date time01 = parser.parse(strStartTime);
            Calendar startTime = Calendar.getInstance();
            startTime.setTime(time01);
            Date time02 = parser.parse(strEndTime);
            Calendar endTime = Calendar.getInstance();
            endTime.setTime(time02);
            Date time03 = parser.parse(timeSelected + ":00");
            Calendar selectedTime = Calendar.getInstance();
            selectedTime.setTime(time03);
            Date t2 = selectedTime.getTime();

            if (t2.after(startTime.getTime()) && t2.before(endTime.getTime())) {
                Log.d("json","time seleted");
                return true;
            }
        } catch (Exception ex) {
            Log.d("json parse error", ex.getMessage());
        }
        return false;
    }

    private void appointmentTimes() {
        listTimes = new ArrayList<>();
        // The stored value is a JSON array of weekday objects, each needing all five keys read
        // below.
        String json = sharedPreferences.getString("schduletimes", null);
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("DayName", jsonObject.getString("DayName"));
                hashMap.put("StartTime", jsonObject.getString("StartTime"));
                hashMap.put("EndTime", jsonObject.getString("EndTime"));
                hashMap.put("OffHourStartTime", jsonObject.getString("OffHourStartTime"));
                hashMap.put("OffHourEndTime", jsonObject.getString("OffHourEndTime"));
                listTimes.add(hashMap);
            }
        } catch (JSONException ex) {
            Log.d("json error", "appointment");
        }
    }

    private void getDayAppointment(String strDay) {
        // The first row whose DayName matches wins. With no match, the previous day's times stay
        // in the fields.
        for (int i = 0; i < listTimes.size(); i++) {
            if (strDay.equals(listTimes.get(i).get("DayName"))) {
                Log.d("json", listTimes.get(i).get("StartTime") + "  " + listTimes.get(i).get("EndTime"));
                strStartTime = listTimes.get(i).get("StartTime");
                strEndTime = listTimes.get(i).get("EndTime");
                strOffStart = listTimes.get(i).get("OffHourStartTime");
                strOffEnd = listTimes.get(i).get("OffHourEndTime");
                Log.d("json", listTimes.get(i).get("OffHourEndTime") + " Day" + strDay);
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Onresum", "json");
        // A successful submit sets the flag to "Y" and pops the back stack. If this fragment
        // resumes while the flag is still set, it pops once more and resets the flag to "n".
        if (Drawer_MyPCP.FRAGEMNT_TRANSCATION.equals("Y")) {
            getActivity().getSupportFragmentManager().popBackStack();
            Drawer_MyPCP.FRAGEMNT_TRANSCATION = "n";
        }
    }

    /**
     * "service" only fetches the service list. Any other value, "data" in the calls shown,
     * validates the form and submits it.
     */
    private void Upload_Appointment(final String strService) {
        // Offline: a toast is shown, any bar already created is hidden, and nothing is sent.
        if (!new isNetworkAvailable(getActivity()).isConnectivity()) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        // Session fields common to both modes are read from preferences; a missing key is sent as
        // null.
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_id", sharedPreferences.getString("user_id", null));
        hashMap.put("ContractID", sharedPreferences.getString("contract_id", null));
        hashMap.put("CustomerID", sharedPreferences.getString("customer_id", null));
        hashMap.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        hashMap.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        hashMap.put("os", "android");
        hashMap.put("auth_token", sharedPreferences.getString("auth_token", null));
        if (strService.equals("service")) {
            hashMap.put("function", "service");
        } else {

            // Checks run in this order: detail text, time, date, then guest service text or a
            // non-empty arrayList. The first failure shows its message and stops with nothing
            // sent.
            if (!checkUserame(etDetail, til_Detail, str_loginMsg)) {
                return;
            }
            if (!checkTvPicker(tvTime)) {
                return;
            }
            if (!checkTvPicker(tvDate)) {
                return;
            }
            if (sharedPreferences.getBoolean("guest_prefs", true)) {
                if (!checkUserame(etAppointment, ti_Appointment, str_loginMsg)) {
                    return;
                }

            } else if (arrayList.isEmpty()) {
                Toast.makeText(getActivity(), "Please select a service", Toast.LENGTH_LONG).show();
                return;
            }

            // The progress bar is created only after validation passes, so a failed check leaves
            // no bar on screen.
            imgShow.setVisibility(View.GONE);
            create_ProgressBar();
            // Create when edit_json is "no_json", otherwise update the appointment whose ids
            // update_Date_time_Text stored.
            if (sharedPreferences.getString("edit_json", null).equals("no_json")) {
                hashMap.put("function", "scheduleappointment");
                hashMap.put("isNewAppointment", strisNewAppointment);
            } else {
                try {
                    hashMap.put("function", "updateschedule");
                    hashMap.put("threadid", strThread_ID);
                    hashMap.put("ScheduleServiceID", strService_ID);
                } catch (Exception ex) {
                    Log.d("json Error", ex.getMessage());
                }
            }
            hashMap.put("schedule_date", tvDate.getText().toString());
            hashMap.put("schedule_time", tvTime.getText().toString());
            hashMap.put("schedule_detail", etDetail.getText().toString());
            if(sharedPreferences.getBoolean("guest_prefs", true)){
                hashMap.put("services_name", etAppointment.getText().toString());
            }else {
                String strIndex="";
                String strServiceID="";
                // If the printed list contains "-01" anywhere, every entry is sent by title as
                // services_name[0], services_name[1] and so on, with OtherServices=1. Otherwise
                // the ids are joined with trailing commas, so ids 12 and 7 give services_name
                // "12,7,".
                String strArray = arrayList.toString();
                Log.d("json str01",strArray);
                for (int i = 0; i < arrayList.size(); i++) {
                    HashMap<String, String> listhashMap = arrayList.get(i);
                    if (strArray.contains("-01")) {
                        hashMap.put("OtherServices", "1");
                        hashMap.put("services_name[" + i + "]", listhashMap.get(COUPEN_TITLE));
                    } else {
                        strIndex = listhashMap.get(COUPEN_ID);
                        strServiceID = strServiceID + strIndex + ",";
                        hashMap.put("OtherServices", "0");
                        hashMap.put("services_name", strServiceID);
                    }
                }
            }
            // log the request without the auth token
            HashMap<String, String> logMap = new HashMap<>(hashMap);
            logMap.remove("auth_token");
            Log.d("json",logMap.toString());
        }
        // Save stays hidden until a reply or error arrives, so the same form cannot be submitted
        // twice meanwhile.
        saveSchedule.setVisibility(View.GONE);
        try {
            HttpStringRequest sr = new HttpStringRequest(
                    "https://scheduler.example/mobile/webservices/final.php?version=9", hashMap, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response) {
                    // A bar always exists here: onCreateView creates one before the service fetch,
                    // and the submit path creates one after validation.
                    progressBar.setVisibility(View.GONE);
                    saveSchedule.setVisibility(View.VISIBLE);
                    bitmap=null;
                    try {
                        // The reply replaces the shared jsonObject, so fill_Spinner reads
                        // service_list from it and confrim_Dialogue reads its message.
                        jsonObject = new JSONObject(response);
                        Log.d("JSonREsponse", String.valueOf(jsonObject));
                        int success = jsonObject.getInt("success");
                        // 1 means done: service mode fills the spinner, and submit mode flags the
                        // drawer, toasts the server message and leaves the screen. 2 opens the
                        // confirm dialog with existing appointments; any other value shows the
                        // server message.
                        if (success == 1) {
                            if (strService.equals("service")) {
                                fill_Spinner();
                            } else {
                                Drawer_MyPCP.FRAGEMNT_TRANSCATION = "Y";
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                        } else if(success==2){
                            confrim_Dialogue(jsonObject.getJSONArray("scheduleservice"));
                        }else {
                                showAlert(jsonObject.getString("message"));
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("Null", "App Crashed");
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        progressBar.setVisibility(View.GONE);
                        saveSchedule.setVisibility(View.VISIBLE);
                        bitmap = null;
                        String msg = "Scheduler app encountered an internal error. Please try again.";
                        // Without an HTTP response, only an exact TimeoutError or
                        // NoConnectionError class gets its own text; everything else keeps the
                        // generic message.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                msg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                msg = "Failed to connect server";
                            }
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException ex) {
                        Log.d("Null", "Error App Crashed");
                    }
                }
            });
            sr.setShouldCache(false);
            // Volley's default retry count and backoff multiplier are kept; only the initial
            // timeout is set.
            sr.setRetryPolicy(new DefaultRetryPolicy(0,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // add the request to the volley request queue
            AppSingleton.getInstance().addToRequestQueue(sr);
        } catch (NullPointerException ed) {

        }
    }

    private void multipart_Volley()
    {
        // Runs the same checks, in the same order, as the submit path of Upload_Appointment;
        // connectivity is not checked here.
        if (!checkUserame(etDetail, til_Detail, str_loginMsg)) {
            return;
        }
        if (!checkTvPicker(tvTime)) {
            return;
        }
        if (!checkTvPicker(tvDate)) {
            return;
        }
        if (sharedPreferences.getBoolean("guest_prefs", true)) {
            if (!checkUserame(etAppointment, ti_Appointment, str_loginMsg)) {
                return;
            }

        } else if (arrayList.isEmpty()) {
            Toast.makeText(getActivity(), "Please select a service", Toast.LENGTH_LONG).show();
            return;
        }
        create_ProgressBar();
        imgShow.setVisibility(View.GONE);
        saveSchedule.setVisibility(View.GONE);
        Multipart_Volley multipart = new Multipart_Volley(Request.Method.POST,
                "https://scheduler.example/mobile/webservices/final.php?version=9",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        progressBar.setVisibility(View.GONE);
                        saveSchedule.setVisibility(View.VISIBLE);
                        bitmap = null;
                        // The reply body is decoded with the platform default charset before JSON
                        // parsing.
                        String res = new String(response.data);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // A local jsonObject shadows the field, so this reply leaves the
                            // shared jsonObject untouched. Any value other than 1, including 2,
                            // only shows the server message.
                            success = jsonObject.getInt("success");
                            if (success == 1) {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                Drawer_MyPCP.FRAGEMNT_TRANSCATION = "Y";
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                showAlert(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        saveSchedule.setVisibility(View.VISIBLE);
                        bitmap = null;
                        String msg = "Scheduler app encountered an internal error. Please try again.";
                        NetworkResponse networkResponse = error.networkResponse;
                        if (networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                msg = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                msg = "Failed to connect server";
                            }
                        } else {
                            // With an HTTP response, the body must be JSON with both "status" and
                            // "message", or the generic text stays. The status code then picks the
                            // text; for example, 401 gives the server message plus " Please login
                            // again".
                            String result = new String(networkResponse.data);
                            try {
                                JSONObject response = new JSONObject(result);
                                response.getString("status");
                                String message = response.getString("message");
                                if (networkResponse.statusCode == 404) {
                                    msg = "Resource not found";
                                } else if (networkResponse.statusCode == 401) {
                                    msg = message + " Please login again";
                                } else if (networkResponse.statusCode == 400) {
                                    msg = message + " Check your inputs";
                                } else if (networkResponse.statusCode == 500) {
                                    msg = message + " Something is getting wrong";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException ex) {
                            }
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        error.printStackTrace();
                    }
                }) {
            // Volley calls this when it builds the body, so the field and widget values are read
            // at send time. The fields match the string request, plus api_token.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("api_token", "YOUR_API_TOKEN");
                if (sharedPreferences.getString("edit_json", null).equals("no_json")) {
                    params.put("function", "scheduleappointment");
                    params.put("isNewAppointment", strisNewAppointment);
                } else {
                    try {
                        params.put("function", "updateschedule");
                        params.put("threadid", strThread_ID);
                        params.put("ScheduleServiceID", strService_ID);
                    } catch (Exception ex) {
                        Log.d("json Error", ex.getMessage());
                    }
                }
                params.put("user_id", sharedPreferences.getString("user_id", null));
                params.put("ContractID", sharedPreferences.getString("contract_id", null));
                params.put("CustomerID", sharedPreferences.getString("customer_id", null));
                params.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
                params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                params.put("os", "android");
                params.put("auth_token", sharedPreferences.getString("auth_token", null));
                params.put("schedule_date", tvDate.getText().toString());
                params.put("schedule_time", tvTime.getText().toString());
                params.put("schedule_detail", etDetail.getText().toString());
                if(sharedPreferences.getBoolean("guest_prefs", true)){
                    params.put("services_name", etAppointment.getText().toString());
                }else {
                    String strIndex="";
                    String strServiceID="";
                    String strArray = arrayList.toString();
                    Log.d("json str01",strArray);
                    for (int i = 0; i < arrayList.size(); i++) {
                        HashMap<String, String> listhashMap = arrayList.get(i);
                        if (strArray.contains("-01")) {
                            params.put("OtherServices", "1");
                            params.put("services_name[" + i + "]", listhashMap.get(COUPEN_TITLE));
                        } else {
                            strIndex = listhashMap.get(COUPEN_ID);
                            strServiceID = strServiceID + strIndex + ",";
                            params.put("OtherServices", "0");
                            params.put("services_name", strServiceID);
                        }
                    }
                }

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The image bytes are produced at send time from the current bitmap and sent under
                // the "uploadimg" part.
                params.put("uploadimg", new DataPart("file_avatar.jpg", imgConvert_ToBase64(), "image/jpeg"));
                return params;
            }
        };
        multipart.setShouldCache(false);
        // Unlike the string request, this one allows 30 seconds before the first retry, which
        // gives room for the image upload.
        multipart.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // add the request to the volley request queue
        AppSingleton.getInstance().addToRequestQueue(multipart);
    }

    private boolean checkTvPicker(TextView tvPicker) {
        // Only the exact placeholder texts fail; any other text, including one that is not a real
        // date or time, passes.
        if (tvPicker.getText().toString().equals("Select Time")) {
            Toast.makeText(getActivity(), "Please select time", Toast.LENGTH_LONG).show();
            return false;
        } else if (tvPicker.getText().toString().equals("Select Date")) {
            Toast.makeText(getActivity(), "Please select date", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    //validate your elements
    private boolean checkUserame(EditText etMessage, TextInputLayout tilMessage, String emptyField) {
        // Whitespace-only input counts as empty. A failure sets the error and focuses the field; a
        // pass clears the error.
        if (etMessage.getText().toString().trim().isEmpty()) {
            tilMessage.setError(emptyField);
            requestFocus(etMessage);
            return false;
        } else {
            tilMessage.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(EditText etCustom) {
        // The keyboard is forced visible only when the field actually took focus.
        if (etCustom.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void showAlert(String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final View view=getActivity().getLayoutInflater().inflate(R.layout.dialogue_titleview,null);
        builder1.setCustomTitle(view);
        TextView dialogueTitle=(TextView) view.findViewById(R.id.tvDialogueTitle);
        ImageView imgDialogue=(ImageView) view.findViewById(R.id.imgDialogue);
        // The shared title layout is reused with empty text and an info icon, so alerts show only
        // the icon and the message.
        dialogueTitle.setText("");
        imgDialogue.setImageResource(R.drawable.info);
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder1.show();
    }

    private void fill_Spinner() {
        // Items are appended to listServices, not replacing it. Placeholder "-00" comes first and
        // "OTHER SERVICE APPOINTMENT" "-0" last; onItemSelected relies on both of these titles.
        serviceModel = new ServiceModel();
        serviceModel.setTitleService("Select Service");
        serviceModel.setCoupenID("-00");
        listServices.add(serviceModel);
        try {
            // Reads service_list from whatever jsonObject currently holds, either the fetch reply
            // or the stored edit JSON. If it is missing, the error is logged and the spinner gets
            // no adapter.
            JSONArray jsonArray = jsonObject.getJSONArray("service_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                serviceModel = new ServiceModel();
                serviceModel.setTitleService(object.getString("CouponTitle"));
                serviceModel.setCoupenID(object.getString("CouponID"));
                listServices.add(serviceModel);
            }
            serviceModel = new ServiceModel();
            serviceModel.setTitleService("OTHER SERVICE APPOINTMENT");
            serviceModel.setCoupenID("-0");
            listServices.add(serviceModel);
            // ArrayAdapter shows each item through its toString.
            ArrayAdapter<ServiceModel> arrayAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, listServices);
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAppoint.setAdapter(arrayAdapter);
        } catch (Exception ex) {
            Log.d("json Err fill_Spinner", ex.getMessage());
        }

    }

    private byte[] imgConvert_ToBase64() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Returns raw JPEG bytes at quality 70; no Base64 encoding is done. A null bitmap
            // throws a NullPointerException, which is caught and gives null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] imageBytes = byteArrayOutputStream.toByteArray();
            return imageBytes;
        } catch (NullPointerException ex) {
            return null;
        }
    }

    private void scheduleTime_Date_Dialogue()
    {
        // The dialog cannot be dismissed by back or by touching outside; only its cancel button
        // closes it, after which a fresh dialog is created.
        if (!builder.isShowing()) {
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View viewDialogue = inflater.inflate(R.layout.shop_webview_dialogue, null);
            builder.setView(viewDialogue);
            final View view=inflater.inflate(R.layout.dialogue_titleview,null);
            builder.setCustomTitle(view);
            TextView dialogueTitle=(TextView) view.findViewById(R.id.tvDialogueTitle);
            dialogueTitle.setText("Schedule Time & Date");
            WebView webView_Shop = (WebView) viewDialogue.findViewById(R.id.webview_TermCond);
            ProgressBar pbWebview = (ProgressBar) viewDialogue.findViewById(R.id.pbShopWebiew);
            // The page comes from the "schedule_url" preference.
            setWebViewData(webView_Shop, pbWebview);
            Button btnCancel_Dialogue = (Button) viewDialogue.findViewById(R.id.btnCancel_Alert);
            btnCancel_Dialogue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builder.dismiss();
                    builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
            });
            builder.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            builder.show();
        }
    }

    private void setWebViewData(WebView webView, final ProgressBar progressBar)
    {
        try {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links load inside the same WebView instead of leaving the app.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The spinner over the page is hidden once loading finishes; errors are only
                    // logged, so the spinner stays visible on failure.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Log.e("Webview", "Error: " + error);
                }
            });
            webView.loadUrl(sharedPreferences.getString("schedule_url",null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void confrim_Dialogue(JSONArray jsonArray) {
        if (!alertDialog.isShowing())
        {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.confirm_appointment_dialogue, null);
            alertDialog.setView(view);
            final View viewLayout=inflater.inflate(R.layout.dialogue_titleview,null);
            alertDialog.setCustomTitle(viewLayout);
            TextView dialogueTitle = (TextView) viewLayout.findViewById(R.id.tvDialogueTitle);
            dialogueTitle.setText("Video Walkthrough");
            TextView tvConfirm_Dialogue = (TextView) view.findViewById(R.id.tvConfirmAppoint_Dialoge);
            SpinnerSameItem spinner_Confirm_Appoint = (SpinnerSameItem) view.findViewById(R.id.spinner_Confirm_Appoint);
            Button btnCancel_Dialogue = (Button) view.findViewById(R.id.btnDel_Dialogue_Cancel);
            Button btnConfirm_Dialogue = (Button) view.findViewById(R.id.btnDel_Dialogue);
            // The fragment is the listener for this spinner and both buttons, so onItemSelected
            // and onClick handle them by their view ids.
            spinner_Confirm_Appoint.setOnItemSelectedListener(this);
            btnConfirm_Dialogue.setOnClickListener(this);
            btnCancel_Dialogue.setOnClickListener(this);
            try{
                // Selection state is reset to the placeholder, and the array is kept so spinner
                // positions can be mapped back to its elements.
                strConfirm_Spinner = "Select Service";
                confirmServiceArray = jsonArray;
                // jsonObject still holds the whole success-2 reply at this point, so its top-level
                // message is shown.
                tvConfirm_Dialogue.setText(jsonObject.getString("message"));
            }catch (JSONException ex) {
                Log.d("json err dialogue", ex.getMessage());
            }
            spnnerFuture_Appoint(jsonArray, spinner_Confirm_Appoint);

            // Closing by back also triggers a recreate, so the next success-2 reply can build the
            // dialog again.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    alertDialog.dismiss();
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
                }
            });
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            alertDialog.show();
        }
    }
    private void spnnerFuture_Appoint(JSONArray jsonArray, Spinner spinner) {

        // Position 0 is a placeholder whose value "Select Service" is what onItemSelected and the
        // cancel button compare against. Real entries use the date-time as title and the service
        // text as value.
        ArrayList<Guset_Services_Model> listConfirm_Appoint = new ArrayList<>();
        Guset_Services_Model guset_services_model = new Guset_Services_Model();
        guset_services_model.setTitle("Select Service");
        guset_services_model.set_Product_Price("Select Service");
        listConfirm_Appoint.add(guset_services_model);
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                guset_services_model = new Guset_Services_Model();
                guset_services_model.set_Product_Price(jsonObject.getString("ScheduleService"));
                guset_services_model.setTitle(jsonObject.getString("ScheduleDateTime"));
                listConfirm_Appoint.add(guset_services_model);
            }
        } catch (JSONException ex) {
            Log.d("json apppoint err", ex.getMessage());
        }
        SpinnerDiff_Color_Appoint spinnerAdaptor_AddCoupen = new SpinnerDiff_Color_Appoint(getActivity(), R.layout.spinnerdiff_color,
                listConfirm_Appoint);
        spinner.setAdapter(spinnerAdaptor_AddCoupen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous bitmap unchanged.
        if (resultCode == Activity.RESULT_OK) {
            try {
                imgShow.setVisibility(View.VISIBLE);
                if (requestCode == camera_Capture) {
                    // The camera returns only its thumbnail in the "data" extra, while the gallery
                    // path loads the full image from its content URI. Either way a non-null bitmap
                    // switches the next submit to multipart_Volley.
                    bitmap = (Bitmap) data.getExtras().get("data");
                    imgConvert_ToBase64();
                } else if (requestCode == gallery_Image) {
                    Uri uri = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    imgConvert_ToBase64();
                }
                // The preview shows whichever bitmap was loaded.
                imgShow.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // rotate the bitmap according to the image's EXIF orientation
    private Bitmap rotateImage(String imgName) {
        try {
            // Orientation is read from the EXIF data of the image file at the given path,
            // defaulting to normal.
            ExifInterface exifInterface = new ExifInterface(imgName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    // Each case rotates the current bitmap by the angle EXIF reports and stores
                    // the result back into the field.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                default:
                    // Normal or unknown orientation still copies the bitmap, using the unrotated
                    // identity matrix.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Throwable e) {
            // Any failure, including errors, is printed and the bitmap is returned as it was.
            e.printStackTrace();
        }
        return bitmap;
    }

    // ask the media scanner to pick up the given file
    public void refreshGallery(File imageFile) {
        // From KitKat on, only the single file is scanned; older versions broadcast MEDIA_MOUNTED
        // for the whole external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imageFile);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);

        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
}
