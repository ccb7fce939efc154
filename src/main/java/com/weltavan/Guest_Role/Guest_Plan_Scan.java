/*
 * Collects a vehicle's VIN, make, model, year, dates, contact details, trait checkboxes and an
 * optional odometer photo, validates them and posts them to one web service endpoint for plan
 * rates, then opens the next plan screen in the hosting activity. Every request first passes
 * map_Key_Value, which validates and rebuilds the shared static map, while strWebservices records
 * the function in flight so spinner callbacks can tell a VIN-driven make selection from a user's.
 * A successful rates call saves the form to SharedPreferences with the IsBack flag, which
 * onCreateView uses to restore it. Captured photos are previewed scaled and rotated and uploaded
 * as JPEG bytes.
 */
package com.weltavan.Guest_Role;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v4.content.FileProvider;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanVehcileModel;
import com.weltavan.Web_Services.isNetworkAvailable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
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
 * Acts as its own click, spinner selection and touch listener; onClick and onItemSelected dispatch
 * on view ids, and the touch listener is attached only to the make spinner.
 */
public class Guest_Plan_Scan extends Fragment implements View.OnClickListener,AdapterView.OnItemSelectedListener,View.OnTouchListener {
    View view;
    EditText etMileage, etZip, etPhone,etStatus, etVin;
    LinearLayout layoutPurhaseDate, layoutInServicedate, layoutWarrenty,layoutVin,layoutOdometer;
    Spinner spinnerYear,spinnerMake,spinnerModel,spinnerManufacturer,spinnerTrim,spinner_WrapRates;
    Button btnShow_Rates;
    TextInputLayout tiZip,tiVin,tiPhone,tiEmail,tiMileage, tiStatus;
    ProgressBar progressBar;
    ImageButton imgCamera;
    ImageView  imgOdometerShow, imgodometerCancel;
    private TextView tvPurchaseDate, tvInServiceDate,tvStatus;
    /**
     * Name of the function last passed to services_Webservices or multipart_Volley. It stays "vin"
     * during a lookup and is cleared back to empty by the make spinner callback or by a failed or
     * empty VIN result, so the programmatic make selection after a lookup does not fire a model
     * request.
     */
    private String strWebservices = "";
    /**
     * Holds the model spinner's entries, with a SELECT/-00 placeholder at index 0; serialized with
     * Gson into preferences after a successful rates call and read back when IsBack is set.
     */
    private ArrayList<PlanVehcileModel> arrayListMake;
    /**
     * Parameter keys written by mapValueForPlan; arrNextFrag holds the values at the same indexes.
     */
    public static String[] strMapKey;
    /**
     * When true, the VIN field losing focus does not start a lookup; set true after a successful
     * rates call and back to false in onResume.
     */
    public static boolean isVIN_Foucs;
    private Spinner[] arrSpinner;
    private SharedPreferences sharedPreferences;
    /**
     * SharedPreferences keys under which a successful rates call saves the form for restoring;
     * GUEST_PLAN_PRODUCER_ID stores the trim id and GUEST_MODEL_INDEX the model spinner position
     * as a string.
     */
    public static final String TRIM_VALUE = "trim_value",GUEST_PLAN_SCAN = "guestVin",
            GUEST_PLAN_MAKE_ID = "makeid", GUEST_PLAN_MODEL_ID = "modelid",GUEST_PLAN_YEAR = "guest_year",
            GUEST_MODEL_INDEX = "guesIndex",GUEST_PLAN_MODEl = "guestModel",GUEST_PLAN_INSERVICE_DATA = "idate",
            GUEST_PLAN_MILEAGE = "mileagescan",GUEST_PLAN_PRODUCER_ID = "ProducerID";
    /**
     * Request parameters, replaced by a new map on every map_Key_Value call; being static, each
     * new request overwrites what the previous one built.
     */
    public static HashMap<String, String> map;
    /**
     * Last plain request sent, kept so onDestroy can cancel it.
     */
    public static HttpStringRequest stringRequest;
    private JSONObject jsonObject;
    /**
     * Set by onTouch on the make spinner and consumed by the next make selection, so only
     * touch-driven selections request models.
     */
    private boolean userSelect = false;
    /**
     * Values from mapValueForPlan, passed to the next fragment as its "array" argument.
     */
    private String[] arrNextFrag;
    /**
     * Paired by index with arrEditextName: each blank field's error is shown on the input layout
     * at the same position.
     */
    private TextInputLayout[] arrTExtinpuName;
    private EditText[] arrEditextName;
    private String strMake,strManufacturer,strWrapRates,  strTrim, strPhone, strModelID, strModel, strYearPLan;
    private static final String str_loginMsg = "Please type here";
    /**
     * Absolute path of the photo target, set by setImageUri before the camera starts and decoded
     * in onActivityResult.
     */
    private static String imgPath;
    private Uri photoURI;
    /**
     * Request code for the camera intent; onActivityResult checks camera_Capture, which holds the
     * same value 1.
     */
    private int CAPTURE_CAMERA = 1;
    private static File file;
    //Checkboxes for the vehicle traits shown on the page
    public static CheckBox[] arrCheckbox;
    //Stores corresponding trait code with traits above. All indexes match up with each other
    public static String[] strArrCheckbox = new String[]{
            "4X4", "12C", "AWD", "DSL", "SUP", "TUR", "10C", "PTE", "C/U", "HYB", "SNW", "ECO", "LFT"
    };
    CheckBox cbFour, cbCylinder12, cbWheel, cbDisel, cbTurbo, cbCharged, cbCylinder10, cbPowertech, cbCommercial, cbHybrid,
            cbSnow, cbEco, cbOversized;
    /**
     * Permission request codes that onRequestPermissionsResult switches on to continue the
     * storage-then-camera chain.
     */
    private static final int REQUEST_CAMERA = 323, REQUEST_EXTERNAL_STORAGE = 121;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private String strOversized = "khan";
    public static EditText etEmail;
    /**
     * Full-size decoded odometer photo; compressed for upload, redisplayed by onResume, and set to
     * null by the cancel icon.
     */
    Bitmap bitmap = null;
    int camera_Capture = 1;
    /**
     * SELECT followed by years counting down from next year to 1900, filled in refrenceOfWidgtes.
     */
    private ArrayList<String> arrSpinnerYear;
    /**
     * Make spinner entries, SELECT/-00 first, then the makes from the cached "make" preference.
     */
    ArrayList<PlanVehcileModel> arrayListModel;


    /**
     * Builds the view only on the first call and returns the same instance afterwards, so coming
     * back to this fragment keeps the form. Setup order matters: widgets are found before arrays
     * reference them, and the year list is filled before the year spinner gets its adapter.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.guest_scan, null);
            sharedPreferences = getActivity().getSharedPreferences("my_prefs",
                    Context.MODE_PRIVATE);
            progressBar = new ProgressBar(getActivity());
            init_Widgets(view);
            spinnerItemClick();
            refrenceOfWidgtes();
            etVINFocus();
            setSpinnerYear();
            setSPinnerManufacturer();
            setSpinnerMake();
            setSpinner_WrapRates();
            spinnerMake.setOnTouchListener(this);
            // IsBack is set by a successful rates call; when set, the dates and the model list are
            // restored from preferences, and setSpinnerModel clears the flag.
            if (sharedPreferences.getBoolean(Guest_More_Products.IsBack, false)) {
                tvPurchaseDate.setText(sharedPreferences.getString("pdate",null));
                tvInServiceDate.setText(sharedPreferences.getString("idate", null));
                setSpinnerModel();
                // Posted so the stored model position is applied after the restored adapter is in
                // place; the saved index counts the SELECT placeholder at 0.
                spinnerModel.post(new Runnable() {
                    @Override
                    public void run() {
                        spinnerModel.setSelection(Integer.parseInt(sharedPreferences.getString(GUEST_MODEL_INDEX, null)));
                    }
                });
                Log.d("json", "IsBack data");
            }
            etEmail.setText(sharedPreferences.getString("email",null));
            // In API product mode "2" the trim spinner is filled from a producerid request. The
            // preference must be present, since equals is called on it directly.
            if(sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API,null).equals("2")) {
                services_Webservices("producer_id");
            }
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        isVIN_Foucs = false;
        if (bitmap != null) {
            imgOdometerShow.setImageBitmap(bitmap);
            imgodometerCancel.setVisibility(View.VISIBLE);
        }
        for (int a = 0; a < arrEditextName.length; a++) {
            final int finalA = a;
            arrEditextName[a].setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                        Log.d("json", "arrEditextName clearFocus");
                        arrEditextName[finalA].clearFocus();
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        try {
            progressBar.setVisibility(View.GONE);
            stringRequest.cancel();
            Log.d("json ondestroy", "method called");
        }catch (Exception e){
            Log.d("json error destroy",e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Looks up every view, wires clicks for the VIN scan area, both date rows, the rates button
     * and both camera icons, forces VIN input to upper case and formats the phone number while
     * typing. In API product mode "2" the warranty section is shown and the odometer section
     * hidden.
     */
    private void init_Widgets(View view) {
        layoutVin = (LinearLayout) view.findViewById(R.id.layoutVINAdmin);
        layoutPurhaseDate = (LinearLayout) view.findViewById(R.id.layout_GuestPurchseDate);
        layoutInServicedate = (LinearLayout) view.findViewById(R.id.layoutGuest_InServicedate);
        layoutWarrenty  = (LinearLayout) view.findViewById(R.id.layout_GuestScan_warrenty);
        layoutOdometer = (LinearLayout) view.findViewById(R.id.layout_Odometer);
        spinnerYear = (Spinner) view.findViewById(R.id.spinner_YearGuest_Scan);
        spinnerMake = (Spinner) view.findViewById(R.id.spinner_MakeGuest_Scan);
        spinnerModel = (Spinner) view.findViewById(R.id.spinner_Model_Guest_Scan);
        spinnerTrim = (Spinner) view.findViewById(R.id.spinner_Trim_Guest_Scan);
        spinnerManufacturer = (Spinner) view.findViewById(R.id.spinner_ManufactGuest_Scan);
        spinner_WrapRates = (Spinner) view.findViewById(R.id.spinner_WrapratesGuest_Scan);
        etVin = (EditText) view.findViewById(R.id.etVinGuestScan);
        etMileage = (EditText) view.findViewById(R.id.etGuest_ScanMileage);
        tvStatus = (TextView) view.findViewById(R.id.etStatus_Guest_Scan);
        etZip = (EditText) view.findViewById(R.id.etZipGuest_Scan);
        etEmail = (EditText) view.findViewById(R.id.etEmailGuestScan);
        etPhone = (EditText) view.findViewById(R.id.etPhoneGuetsScan);
        tiVin = (TextInputLayout) view.findViewById(R.id.inputVinGuest_Scan);
        tiMileage = (TextInputLayout) view.findViewById(R.id.inputMileageGuest_Scan);
        tiZip = (TextInputLayout) view.findViewById(R.id.inputZipGuest_Scan);
        tiPhone = (TextInputLayout) view.findViewById(R.id.inputPhoneGuestScan);
        tiEmail = (TextInputLayout) view.findViewById(R.id.inputGuestScan_Email);
        tvPurchaseDate = (TextView) view.findViewById(R.id.tvGuestPurchaseDate);
        tvInServiceDate = (TextView) view.findViewById(R.id.tvGuest_Inservicedate);
        btnShow_Rates = (Button) view.findViewById(R.id.btnGuest_Rates);
        imgCamera = (ImageButton) view.findViewById(R.id.imgBtn_Cam_Ododmeter);
        imgOdometerShow = (ImageView) view.findViewById(R.id.imgOdometer);
        imgodometerCancel = (ImageView) view.findViewById(R.id.imgCancel_odometer);
        cbFour = (CheckBox) view.findViewById(R.id.cb_GuestScan_Four);
        cbCylinder12 = (CheckBox) view.findViewById(R.id.cb_guestScan_Cylinder_pro);
        cbWheel = (CheckBox) view.findViewById(R.id.cb_guestScan_Wheel);
        cbDisel = (CheckBox) view.findViewById(R.id.cb_guestScan_Diesel);
        cbTurbo = (CheckBox) view.findViewById(R.id.cb_guestScan_Turbo);
        cbCharged = (CheckBox) view.findViewById(R.id.cb_guestScan_Charged);
        cbCylinder10 = (CheckBox) view.findViewById(R.id.cb_guestScan_Cylinder10);
        cbPowertech = (CheckBox) view.findViewById(R.id.cb_guestScan_PowerTech);
        cbCommercial = (CheckBox) view.findViewById(R.id.cb_guestScan_Commercail);
        cbHybrid = (CheckBox) view.findViewById(R.id.cb_guestScan_Hybrid);
        cbEco = (CheckBox) view.findViewById(R.id.cb_guestScan_Eco);
        cbSnow = (CheckBox) view.findViewById(R.id.cb_guestScan_Snow);
        cbOversized = (CheckBox) view.findViewById(R.id.cb_guestScan_Oversized);
        btnShow_Rates.setOnClickListener(this);
        layoutVin.setOnClickListener(this);
        layoutPurhaseDate.setOnClickListener(this);
        layoutInServicedate.setOnClickListener(this);
        imgCamera.setOnClickListener(this);
        imgodometerCancel.setOnClickListener(this);
        etVin.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")){
            layoutWarrenty.setVisibility(View.VISIBLE);
            layoutOdometer.setVisibility(View.GONE);
            imgOdometerShow.setVisibility(View.GONE);
        }

    }

    /**
     * All six spinners send their selections to onItemSelected, which tells them apart by view id.
     */
    private void spinnerItemClick() {
        arrSpinner = new Spinner[]{spinnerYear, spinnerMake, spinnerModel, spinnerManufacturer,spinnerTrim, spinner_WrapRates};
        for (Spinner aSpinner : arrSpinner) {
            aSpinner.setOnItemSelectedListener(this);
        }
    }

    /**
     * Builds the paired field arrays and the year list. With current year Y the list reads SELECT,
     * Y+1, Y, Y-1 and so on, ending at 1900.
     */
    private void refrenceOfWidgtes() {
        arrSpinnerYear = new ArrayList<>();
        arrEditextName = new EditText[]{etEmail, etVin, etMileage, etZip,etPhone};
        arrTExtinpuName = new TextInputLayout[]{tiEmail,tiVin, tiMileage, tiZip, tiPhone};
        arrCheckbox = new CheckBox[]{cbFour, cbCylinder12, cbWheel, cbDisel, cbCharged, cbTurbo,
                cbCylinder10, cbPowertech, cbCommercial, cbHybrid, cbSnow, cbEco, cbOversized};
        arrSpinnerYear.add("SELECT");
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int yearStart = year + 1;
        for (int a = yearStart; a > 1899; a--) {
            arrSpinnerYear.add(a + "");
        }
        spinnerYear.setSelection(Calendar.getInstance().get(Calendar.YEAR));

    }


    /**
     * A lookup runs when the VIN field loses focus while holding at least six characters and
     * isVIN_Foucs is false; clearing focus in onClick can therefore trigger it just before a rates
     * request.
     */
    private void etVINFocus() {
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (etVin.getText().toString().length() >= 6 && !isVIN_Foucs) {
                        services_Webservices("vin");
                    }
                }

            }
        });
    }

    /**
     * Adds a full-screen, centered layout holding progressBar on top of the activity content; each
     * call adds another such layout.
     */
    public void create_ProgressBar() {
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER);
        this.getActivity().addContentView(linearLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        linearLayout.addView(progressBar);
    }

    // Posts the request for the given function through Volley
    private void services_Webservices(final String customerprofile) {
        // Recorded before validation so the callbacks and the make spinner know which function is
        // in flight.
        strWebservices = customerprofile;
        // map_Key_Value validates and builds the static map; on false it has already shown its
        // message and nothing is sent.
        if(!map_Key_Value(customerprofile)){
            return;
        }

        // Both branches do the same: a bar already attached somewhere is detached and replaced by
        // a new instance, then create_ProgressBar shows it over the activity.
        if (progressBar.isShown()) {
            Log.d("progressBar", "isShown");
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }
        } else {
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }
        }
        // The rates button stays disabled until the response or error listener runs.
        btnShow_Rates.setEnabled(false);
        // One endpoint serves every function; the map's function entry selects the server action.
        stringRequest = new HttpStringRequest("https://api.example/mobile/webservices/final.php?version=9", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        btnShow_Rates.setEnabled(true);
                        try {
                            // Kept in the field because setSpinnerModel reads SpecifixModels from
                            // it after a vin or make response.
                            jsonObject = new JSONObject(response);
                            Log.d("JSonREsponse", String.valueOf(jsonObject));
                            String str = jsonObject.toString();
                            // Logcat truncates long entries, so the body is logged in
                            // 1000-character slices. Length 2500 gives i = 0..2 and slices 0-1000,
                            // 1000-2000, 2000-2500; length 2000 also gives a third, empty slice.
                            for (int i = 0; i <= str.length() / 1000; i++) {
                                int start = i * 1000;
                                int end = (i + 1) * 1000;
                                end = end > str.length() ? str.length() : end;
                                Log.v("json", str.substring(start, end));
                            }
                            // Dispatch is by the function that was requested, not by anything in
                            // the response.
                            if (jsonObject.getInt("success") == 1) {
                                if (customerprofile.equals("rates")) {
                                    // Saves the raw response, the form and the model list so
                                    // onCreateView can rebuild the screen when the user comes
                                    // back; commit writes synchronously before navigating away.
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("planScan", jsonObject.toString());
                                    editor.putString("guestVin", etVin.getText().toString());
                                    editor.putString("pdate",tvPurchaseDate.getText().toString());
                                    editor.putString("idate",tvInServiceDate.getText().toString());
                                    editor.putString(GUEST_PLAN_YEAR,strYearPLan);
                                    editor.putString(GUEST_MODEL_INDEX,String.valueOf(spinnerModel.getSelectedItemPosition()));
                                    editor.putString(GUEST_PLAN_PRODUCER_ID,strTrim);
                                    editor.putString(GUEST_PLAN_MAKE_ID,strMake);
                                    editor.putString(GUEST_PLAN_MODEL_ID,strModelID);
                                    editor.putString(GUEST_PLAN_MILEAGE,etMileage.getText().toString());
                                    editor.putBoolean(Guest_More_Products.IsBack, true);
                                    Gson gson = new Gson();
                                    String json = gson.toJson(arrayListMake);
                                    editor.putString(GUEST_PLAN_MODEl, json);
                                    editor.commit();
                                    // Stops the next VIN focus loss from repeating the lookup
                                    // until onResume resets the flag.
                                    isVIN_Foucs = true;
                                    // API product mode picks the next screen: "2" a
                                    // Guest_Plan_Horizontal_ListView and "3" a
                                    // UCC_Plan_Horizontal, both given the mileage and the
                                    // parameter values, and any other value Guest_Plan_Detail.
                                    if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mileage", etMileage.getText().toString());
                                        bundle.putStringArray("array", arrNextFrag);
                                        Guest_Plan_Horizontal_ListView guest_Plan_Horizontal_listView = new Guest_Plan_Horizontal_ListView();
                                        guest_Plan_Horizontal_listView.setArguments(bundle);
                                        ((Drawer_MyPCP) getActivity()).getFragment(guest_Plan_Horizontal_listView, -1);
                                    } else if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("3")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("mileage", etMileage.getText().toString());
                                        bundle.putStringArray("array", arrNextFrag);
                                        UCC_Plan_Horizontal ucc_plan_horizontal = new UCC_Plan_Horizontal();
                                        ucc_plan_horizontal.setArguments(bundle);
                                        ((Drawer_MyPCP) getActivity()).getFragment(ucc_plan_horizontal, -1);
                                    } else {
                                        ((Drawer_MyPCP) getActivity()).getFragment(new Guest_Plan_Detail(), -1);
                                    }
                                } else if(customerprofile.equals("producer_id")){
                                    setSpinnerTrim(jsonObject);
                                }else if (customerprofile.equals("vin")) {
                                    Log.d("json", "vin");
                                    // isMake "1" means the VIN resolved to a make; any other value
                                    // rebuilds the make spinner from the cached makes.
                                    String isMake= jsonObject.getString("isMake");
                                    if (isMake.equals("1")){
                                        JSONArray jsonArray = jsonObject.getJSONArray("SpecifixModels");
                                        if(jsonArray!=null && jsonArray.length() >0){
                                            setSpinnerModel();
                                            // Adding one skips the SELECT placeholder at index 0,
                                            // so modelindex 2 selects entry 3.
                                            spinnerModel.setSelection(jsonObject.getInt("modelindex") + 1);
                                            Log.d("Model Index",jsonObject.getString("modelindex"));
                                            // Selecting the make here fires onItemSelected while
                                            // strWebservices is still "vin", which clears it
                                            // instead of requesting models.
                                            setSpinnerSelection(jsonObject.getString("Make"), jsonObject.getString("ModelYear"));
                                        }else {
                                            // No models came back, so the flag is cleared and the
                                            // next make selection behaves normally.
                                            if (strWebservices.equals("vin")) {
                                                strWebservices = "";
                                            }
                                        }
                                    }else {
                                        setSpinnerMake();
                                    }
                                }else if (customerprofile.equals("make")) {
                                    setSpinnerModel();
                                }
                                else{
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // A success value other than 1 shows the server message; a failed
                                // VIN lookup also clears the flag.
                                progressBar.setVisibility(View.GONE);
                                if (strWebservices.equals("vin")) {
                                    strWebservices = "";
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }

                            }
                        } catch (Exception e) {
                            // Parse failures and missing keys are only logged; the progress bar
                            // and button were already reset before parsing.
                            Log.d("json", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error", String.valueOf(error));
                try {
                    // A failed VIN lookup is silent apart from resetting the flag and UI; other
                    // functions show a message chosen by error type, keeping the generic text when
                    // the server did answer.
                    if (strWebservices.equals("vin")) {
                        strWebservices = "";
                        progressBar.setVisibility(View.GONE);
                        btnShow_Rates.setEnabled(true);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        btnShow_Rates.setEnabled(true);
                        String str = "MyPCP app encountered an internal error. Please try again.";

                        // getClass().equals matches the exact Volley error class only, so
                        // subclasses keep the generic text.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                str = "Request timeout";
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                str = "Failed to connect server";
                            }
                        }

                        Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
                    }
                }catch (NullPointerException ex){

                }

            }
        });
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 65 * 1000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 65 * 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });

        // The effective policy: a 30-second first attempt and one retry, with a backoff multiplier
        // of 1 that doubles the timeout to 60 seconds for the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        // Queued on the shared Volley queue, which delivers both listeners on the main thread.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    // Posts the rates request together with the odometer picture as multipart
    private void multipart_Volley(final String customerprofile) {
        strWebservices = customerprofile;
        // Same validation and map building as the plain request; failure returns before any UI
        // change.
        if(!map_Key_Value(customerprofile)){
            return;
        }

        if (progressBar.isShown()) {
            Log.d("progressBar", "isShown");
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }
        } else {
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }
        }
        btnShow_Rates.setEnabled(false);
        // The response comes as a raw NetworkResponse; its body bytes are turned into a String
        // with the platform default charset.
        Multipart_Volley multipart_volley = new Multipart_Volley(Request.Method.POST, "https://api.example/mobile/webservices/final.php?version=9", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                progressBar.setVisibility(View.GONE);
                btnShow_Rates.setEnabled(true);
                String strResponse = new String(response.data);
                Log.d("str Respone", strResponse);
                try {
                    JSONObject obj = new JSONObject(strResponse);
                    int success = obj.getInt("success");
                    String str = obj.toString();
                    for (int i = 0; i <= str.length() / 1000; i++) {
                        int start = i * 1000;
                        int end = (i + 1) * 1000;
                        end = end > str.length() ? str.length() : end;
                        Log.v("json", str.substring(start, end));
                    }
                    // Same state saving as the plain rates response; navigation here distinguishes
                    // only mode "3" from the detail screen.
                    if (success == 1) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("planScan", obj.toString());
                        editor.putString("guestVin", etVin.getText().toString());
                        editor.putString("pdate",tvPurchaseDate.getText().toString());
                        editor.putString("idate",tvInServiceDate.getText().toString());
                        editor.putString(GUEST_PLAN_YEAR,strYearPLan);
                        editor.putString(GUEST_MODEL_INDEX,String.valueOf(spinnerModel.getSelectedItemPosition()));
                        editor.putString(GUEST_PLAN_PRODUCER_ID,strTrim);
                        editor.putString(GUEST_PLAN_MAKE_ID,strMake);
                        editor.putString(GUEST_PLAN_MODEL_ID,strModelID);
                        editor.putString(GUEST_PLAN_MILEAGE,etMileage.getText().toString());
                        editor.putBoolean(Guest_More_Products.IsBack, true);
                        Gson gson = new Gson();
                        String json = gson.toJson(arrayListMake);
                        editor.putString(GUEST_PLAN_MODEl, json);
                        editor.commit();
                        isVIN_Foucs = true;
                        if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("3")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("mileage", etMileage.getText().toString());
                            bundle.putStringArray("array", arrNextFrag);
                            UCC_Plan_Horizontal ucc_plan_horizontal = new UCC_Plan_Horizontal();
                            ucc_plan_horizontal.setArguments(bundle);
                            ((Drawer_MyPCP) getActivity()).getFragment(ucc_plan_horizontal, -1);
                        } else {
                            ((Drawer_MyPCP) getActivity()).getFragment(new Guest_Plan_Detail(), -1);
                        }
                    } else {
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException ex){

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                btnShow_Rates.setEnabled(true);
                String str = "MyPCP app encountered an internal error. Please try again.";

                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        str = "Request timeout";
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        str = "Failed to connect server";
                    }
                } else {
                    // The error body is expected to be JSON with status and message; if either key
                    // is missing the JSONException keeps the generic text. Only 404, 401, 400 and
                    // 500 change it, so 401 with message "Expired" becomes "Expired Please login
                    // again".
                    String result = new String(error.networkResponse.data);
                    try {
                        JSONObject response = new JSONObject(result);
                        response.getString("status");
                        String message = response.getString("message");

                        if (error.networkResponse.statusCode == 404) {
                            str = "Resource not found";
                        } else if (error.networkResponse.statusCode == 401) {
                            str = message + " Please login again";
                        } else if (error.networkResponse.statusCode == 400) {
                            str = message + " Check your inputs";
                        } else if (error.networkResponse.statusCode == 500) {
                            str = message + " Something is getting wrong";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException ex){

                    }
                }

                Toast.makeText(getActivity(), str, Toast.LENGTH_LONG).show();
                error.printStackTrace();
            }
        }
        ) {

            // Volley calls this while building the body, so the static map is rebuilt from the
            // form as it is at that moment.
            @Override
            protected Map<String, String> getParams() {
                map_Key_Value(customerprofile);
                return map;
            }

            // Sends the photo as part "uploadimg" named file_avatar.jpg with the JPEG bytes from
            // imgConvert_ToBase64.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("uploadimg", new DataPart("file_avatar.jpg", imgConvert_ToBase64(), "image/jpeg"));
                return params;
            }


        };
        multipart_volley.setShouldCache(false);
        multipart_volley.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, 1f));
        AppSingleton.getInstance().addToRequestQueue(multipart_volley);
    }

    /**
     * Validates input for the given function and fills a fresh static map, returning false after
     * showing a message when a check fails. Only "rates" validates; "vin", "producer_id" and any
     * other name, which falls to the modelagainstmake request, always return true. User and role
     * ids are added for every function.
     */
    private boolean map_Key_Value(String customerProfile) {
        Log.d("Function name",customerProfile);
        map = new HashMap<>();
        switch (customerProfile) {
            case "rates":
                // Rates checks run in this order and stop at the first failure: VIN of at least
                // six characters, connectivity and non-empty text fields, make, model and year
                // selected, email format, both dates, then the odometer photo when the product
                // requires one.
                if (etVin.getText().toString().length() < 6) {
                    Toast.makeText(getActivity(), "Please enter minimum 6 digits", Toast.LENGTH_LONG).show();
                    requestFocus(etVin);
                    return false;
                } else if (!checkEditTExtEmpty(customerProfile)) {
                    return false;
                } else if (!checkSpinner(customerProfile)) {
                    return false;
                } else if (!isValidEmail(etEmail.getText().toString())) {
                    Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
                    return false;
                } else if (tvPurchaseDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select purchase date", Toast.LENGTH_LONG).show();
                    return false;
                } else if (tvInServiceDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select in service date", Toast.LENGTH_LONG).show();
                    return false;
                }
                else if (sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null).equals("1")) {
                    if (!imgodometerCancel.isShown()) {
                        Toast.makeText(getActivity(), "Please take odometer picture", Toast.LENGTH_LONG).show();
                        return false;
                    }
                }

                // Mode "2" adds traits, trim and wrap rates. Checked boxes are joined by commas
                // and the leading comma dropped, so boxes 0 and 2 give ",4X4,AWD" and then
                // "4X4,AWD"; with none checked Option is absent.
                if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
                    String str = "";
                    for (int a = 0; a < arrCheckbox.length; a++) {
                        if (arrCheckbox[a].isChecked()) {
                            str = str + "," + strArrCheckbox[a];
                            map.put("Option", str.substring(1));
                        }
                    }
                    // strTrim stays null until the trim spinner reports a selection, for example
                    // before the producerid response has filled it.
                    if(strTrim ==null){
                        Toast.makeText(getActivity(),"Please select trim",Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // Trim ids are built as partition/number, so removing the slash turns "AB/123"
                    // into "AB123".
                    map.put("ProducerID", strTrim.replace("/", ""));
                    map.put("WrapRate", strWrapRates);
                }
                // Adds the form fields, after the checks above have confirmed each field and
                // spinner holds a value.
                mapValueForPlan(customerProfile);
                map.put("function", "ldsplan");
                map.put("DealerID", sharedPreferences.getString("dealerIdScan", null));
                map.put("ApiDealerID", Guest_More_Products.API_DealerID);
                map.put("product_id", Guest_More_Products.ProductID_Scan);
                map.put("OdometerRequired", sharedPreferences.getString(Guest_More_Products.Prodcut_ODOMETER, null));
                map.put("SPPEnablePayment", sharedPreferences.getString(Guest_More_Products.Prodcut_SPP_ENABLE_PAY, null));
                map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));
                break;
            case "vin":
                map.put("function", "apivin");
                map.put("VIN", etVin.getText().toString());
                map.put("DealerID", sharedPreferences.getString("DealerID", null));
                if (sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null).equals("2")) {
                    map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));
                }
                break;
            case "producer_id":
                    map.put("function","producerid");
                    map.put("product_id", Guest_More_Products.ProductID_Scan);
                break;
            default:
                map.put("function", "modelagainstmake");
                // The default case serves "make": MakeID carries strModelID, which the make
                // spinner sets to the chosen make's id.
                map.put("MakeID", strModelID);
                map.put("DealerID", sharedPreferences.getString("DealerID", null));
                break;
        }

        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

        // Roles 1, 2, 3 and 7 are sent as admin with pcp_user_id; any other role is sent as a
        // customer with contract, customer, VCS flag and auth token. With no stored role, isAdmin
        // is left out.
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") || sharedPreferences.getString("user_cizacl_role_id", null).equals("1")
                    || sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                map.put("isAdmin", "1");
                Log.d("Admin", "json");
            } else {
                map.put("isAdmin", "0");
                map.put("ContractID", sharedPreferences.getString("contract_id", null));
                map.put("CustomerID", sharedPreferences.getString("customer_id", null));
                map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                map.put("auth_token", sharedPreferences.getString("auth_token",null));
                Log.d("Customer", "json");
            }
        }

        // The auth token is left out of the logged parameters
        HashMap<String, String> logParams = new HashMap<>(map);
        logParams.remove("auth_token");
        Log.d("URL Params : ", logParams.toString());
        return true;
    }

    /**
     * Null or empty input is rejected before the platform email pattern is applied to the whole
     * text.
     */
    public static final boolean isValidEmail(final CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Checks make id, model id and year in that order and reports the first still on a
     * placeholder: "-00" for make and model, "SELECT" for year.
     */
    private boolean checkSpinner(String function) {
        String[] strValues = {strModelID, strModel, strYearPLan};
        String[] strSpinnerName = {"Make", "Model", "Year"};
        for (int wavedFind = 0; wavedFind < strValues.length; wavedFind++) {
            if ((strValues[wavedFind].equals("-00")) || (strValues[wavedFind].equals("SELECT"))) {
                Toast.makeText(getActivity(), "Please select " + strSpinnerName[wavedFind], Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Writes eleven form values into map under strMapKey and copies them to arrNextFrag at the
     * same index. The phone is normalized first, so "(555) 123-4567" becomes "555-123-4567".
     * NewUsed carries the manufacturer spinner's Y or N.
     */
    private void mapValueForPlan(String customerProfile) {
        strPhone = etPhone.getText().toString();
        strPhone = strPhone.replace("(", "").replace(")", "").replace(" ", "-");
        strMapKey = new String[]{"Email", "vin", "phone", "Mileage", "ZipCode", "PurchaseDate",
                "inserviceDate", "MakeID", "ModelID", "Year", "NewUsed"};
        String[] strValues = {etEmail.getText().toString(), etVin.getText().toString(), strPhone, etMileage.getText().toString(), etZip.getText().toString(),
                tvPurchaseDate.getText().toString(), tvInServiceDate.getText().toString(),
                strModelID, strModel, strYearPLan,strManufacturer};
        arrNextFrag = new String[strMapKey.length];
        for (int a = 0; a < strValues.length; a++) {
            // Only for the savetemcontract and senddesk functions is a "-00" placeholder sent as
            // an empty string.
            if (customerProfile.equals("savetemcontract")) {
                if (strValues[a].equals("-00")) {
                    strValues[a] = "";
                }
            }
            if (customerProfile.equals("senddesk")) {
                if (strValues[a].equals("-00")) {
                    strValues[a] = "";
                }
            }
            map.put(strMapKey[a], strValues[a]);
            arrNextFrag[a] = strValues[a];
            Log.d("Map KEy VAlue",strMapKey[a]+" "+strValues[a]);

        }
    }

    /**
     * Requires connectivity first, then walks email, VIN, mileage, zip and phone in that order and
     * stops at the first blank one.
     */
    private boolean checkEditTExtEmpty(String customerProfile) {
        if (new isNetworkAvailable(getActivity()).isConnectivity()) {
            for (int a = 0; a < arrEditextName.length; a++) {
                if (!checkUserame(arrEditextName[a], arrTExtinpuName[a], str_loginMsg)) {
                    return false;
                }
            }
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Whitespace-only text counts as empty; on empty the paired layout shows the error and the
     * field takes focus, otherwise any earlier error is removed.
     */
    private boolean checkUserame(EditText editText, TextInputLayout textInputLayout, String str) {
        if (editText.getText().toString().trim().isEmpty()) {
            textInputLayout.setError(str);
            requestFocus(editText);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Selects the make whose name matches ignoring case and the year whose text matches exactly; a
     * spinner with no match keeps its current selection. arrayListModel is the make list here.
     */
    private void setSpinnerSelection(String make, String year) {
        for (int a = 0; a < arrayListModel.size(); a++) {
            if (make.equalsIgnoreCase(arrayListModel.get(a).getModel())) {
                spinnerMake.setSelection(a);
                break;
            }
        }
        for (int a = 0; a < arrSpinnerYear.size();a++){
            if (year.equals(arrSpinnerYear.get(a))){
                spinnerYear.setSelection(a);
                break;
            }
        }
    }

    /**
     * Rebuilds the make spinner from the "Makes" array in the cached "make" JSON preference, each
     * entry taking its name from Make and its id from MakeID after the SELECT/-00 placeholder. On
     * a JSON error only the entries added so far are shown.
     */
    private void setSpinnerMake() {
        arrayListModel = new ArrayList<PlanVehcileModel>();
        PlanVehcileModel vehcileModel = new PlanVehcileModel();
         vehcileModel.setModel("SELECT");
         vehcileModel.setModelID("-00");
        arrayListModel.add(vehcileModel);
        try {
            JSONObject jsonObject = new JSONObject(sharedPreferences.getString("make", null));
            JSONArray jsonArray = jsonObject.getJSONArray("Makes");
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject objectvehcile = jsonArray.getJSONObject(a);
                    vehcileModel = new PlanVehcileModel();
                    vehcileModel.setModel(objectvehcile.getString("Make"));
                    vehcileModel.setModelID(objectvehcile.getString("MakeID"));
                    arrayListModel.add(vehcileModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayListModel);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(arrayAdapter);
    }

    /**
     * Uses one of two sources: with IsBack set, the Gson copy saved by a rates call, which already
     * begins with the placeholder, and IsBack is cleared so the next call parses live data;
     * otherwise SpecifixModels from the last response held in jsonObject, after a SELECT/-00
     * placeholder.
     */
    private void setSpinnerModel() {
         arrayListMake = new ArrayList<PlanVehcileModel>();
        if (sharedPreferences.getBoolean(Guest_More_Products.IsBack, false)) {
            Gson gson = new Gson();
            // The serialized empty list is only the fallback when no saved copy exists.
            String json = gson.toJson(arrayListMake);
            json = sharedPreferences.getString(GUEST_PLAN_MODEl, json);
            arrayListMake = gson.fromJson(json, new TypeToken<ArrayList<PlanVehcileModel>>() {
            }.getType());
            sharedPreferences.edit().putBoolean(Guest_More_Products.IsBack,false).commit();
        } else {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("SpecifixModels");
                PlanVehcileModel vehcileModel = new PlanVehcileModel();
                vehcileModel.setModel("SELECT");
                vehcileModel.setModelID("-00");
                arrayListMake.add(vehcileModel);
                for (int a = 0; a < jsonArray.length(); a++) {
                    JSONObject objectvehcile = jsonArray.getJSONObject(a);
                    vehcileModel = new PlanVehcileModel();
                    vehcileModel.setModel(objectvehcile.getString("Model"));
                    vehcileModel.setModelID(objectvehcile.getString("ModelID"));
                    arrayListMake.add(vehcileModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayListMake);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerModel.setAdapter(arrayAdapter);
    }

    private void setSpinnerYear() {
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrSpinnerYear);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(arrayAdapter);
    }

    /**
     * Caches the producerid response under TRIM_VALUE, then lists one entry per dealerproducerid
     * item, showing DealerName with id DealerPartition/DealerNumber. No placeholder is added, so
     * the first dealer is the default selection.
     */
    private void setSpinnerTrim(JSONObject jsonObject) {
        sharedPreferences.edit().putString(TRIM_VALUE, jsonObject.toString()).commit();
        ArrayList<PlanVehcileModel> arrayList = new ArrayList<>();
        PlanVehcileModel model = new PlanVehcileModel();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("dealerproducerid");

            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject object = jsonArray.getJSONObject(a);
                model = new PlanVehcileModel();
                model.setModel(object.getString("DealerName"));
                model.setModelID(object.getString("DealerPartition") + '/' + object.getString("DealerNumber"));
                arrayList.add(model);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTrim.setAdapter(arrayAdapter);
    }

    /**
     * onItemSelected turns these into N or Y; index 0, No, is the default.
     */
    private void setSPinnerManufacturer() {
        String[] strings = {"No", "Yes"};
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, strings);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerManufacturer.setAdapter(arrayAdapter);
    }

    private void setSpinner_WrapRates() {
        String[] strings = {"No", "Yes"};
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, strings);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_WrapRates.setAdapter(arrayAdapter);
    }

    //Scan Bar code and qrcode Vin
    private void scanQRandBarCode() {
        // forSupportFragment routes the scanner result back to this fragment's onActivityResult.
        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
        intentIntegrator.initiateScan();
    }

    //Date dialogue Methode
    private void dateDialogue(final TextView tvDate) {
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);
        DatePickerDialog picker = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyleSame, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1;
                tvDate.setText(monthOfYear + "/" + dayOfMonth + "/" + year);
                checkPurchase_InServiceDate(monthOfYear,dayOfMonth,year,tvDate);
            }
        }, year, month, day);
        picker.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        picker.show();
    }

    /**
     * Parses the purchase date and the chosen date with the same MM/dd/yyyy pattern, which also
     * accepts unpadded text. If the purchase date is earlier than the chosen date, the chosen
     * field is cleared; when the purchase field itself is chosen, both dates are equal and nothing
     * happens. An empty or unparsable purchase date is only logged.
     */
    private void checkPurchase_InServiceDate(int monthOfYear, int dayOfMonth, int year,TextView tvDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        try {
            if (dateFormat.parse(tvPurchaseDate.getText().toString()).before(dateFormat.parse(monthOfYear + "/" + dayOfMonth + "/" + year))) {
                Toast.makeText(getActivity(), "The Inservice Date cannot be after the Purchase Date.", Toast.LENGTH_LONG).show();
                tvDate.setText("");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Capture needs storage and camera permissions; when either must be requested the method
     * returns, and onRequestPermissionsResult carries the chain on.
     */
    public  void picOfLicense() {
        if (verifyStoragePermissions(getActivity())){
            return;
        }else if(verifyCameraPermissions(getActivity())){
            return;
        }
        takePhoto_Intent();
    }

    /**
     * Returns true when it had to request permission, telling the caller to stop; both storage
     * permissions are requested together.
     */
    public  boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            this.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return true;
        }
        return false;
    }

    /**
     * The camera writes to the file chosen by setImageUri, so onActivityResult decodes imgPath
     * rather than reading the returned intent.
     */
    private void takePhoto_Intent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(intent, CAPTURE_CAMERA);
    }

    /**
     * The name embeds the current time in milliseconds so each capture gets a new file under DCIM;
     * the camera receives a FileProvider content URI, and the absolute path is kept for decoding.
     */
    private Uri setImageUri() {
        // Store image in dcim
        file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
        photoURI = FileProvider.getUriForFile(getActivity(), "com.weltavan.provider", file);
        imgPath = file.getAbsolutePath();
        return photoURI;
    }

    /**
     * Same contract as verifyStoragePermissions: true means a request was made and the caller
     * should stop.
     */
    private boolean verifyCameraPermissions(FragmentActivity activity) {
        // Check if we have camera permission
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            this.requestPermissions(new String[]{Manifest.permission.CAMERA},REQUEST_CAMERA);

            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    verifyCameraPermissions(getActivity());
                } else {
                    Toast.makeText(getActivity(), "Permission denied to take photo", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto_Intent();
                } else {
                    Toast.makeText(getActivity(), "Permission denied using camera", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Returns the photo compressed to JPEG at quality 70 as raw bytes; with no photo, the
     * NullPointerException is caught and null is returned.
     */
    private byte[] imgConvert_ToBase64() {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } catch (NullPointerException ex) {
        }
        return null;
    }

    /**
     * API 19 and up scans just the new file; older versions broadcast a media-mounted event for
     * the whole external storage.
     */
    public  void refreshGallery(File path) {
        if (Build.VERSION.SDK_INT >= 19) {
            Intent mediaScanIntent =
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(path);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Handles two results: the scanner's result is non-null only for its own request and puts the
     * scanned text in the VIN field before starting a lookup; a successful camera capture decodes
     * the full file into bitmap and shows a sampled, rotated copy.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() == null) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                System.out.print("vin" + result.getContents());
                Toast.makeText(getActivity(), "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                etVin.setText(result.getContents());
                services_Webservices("vin");
            }
        }
        try {
            if (resultCode == Activity.RESULT_OK ) {
                if (requestCode == camera_Capture) {
                    Log.d("ImagePath", "" + imgPath);
                    // Full-resolution decode kept for upload; the preview is decoded separately
                    // through the content URI.
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    refreshGallery(file);
                    imgOdometerShow.setImageBitmap(handleSamplingAndRotationBitmap(getActivity(), photoURI));
                    // Showing the cancel icon is what marks a photo as present for validation and
                    // for choosing the multipart request.
                    imgodometerCancel.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutVINAdmin:
                scanQRandBarCode();
                break;
            case R.id.layout_GuestPurchseDate:
                dateDialogue(tvPurchaseDate);
                break;
            case R.id.layoutGuest_InServicedate:
                if (tvPurchaseDate.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Please select purchase date", Toast.LENGTH_LONG).show();
                    return;
                }
                dateDialogue(tvInServiceDate);
                break;
            case R.id.btnGuest_Rates:
                // Clearing focus fires the VIN focus listener, which can start a lookup before the
                // rates request.
                etVin.clearFocus();
                // With a photo present the rates call goes multipart, otherwise as a plain
                // request.
                if(imgodometerCancel.isShown()){
                    multipart_Volley("rates");
                }else {
                    services_Webservices("rates");
                }
                break;
            case R.id.imgBtn_Cam_Ododmeter:
                picOfLicense();
                break;
            // Restores the placeholder drawable and drops the bitmap, so validation asks for a new
            // photo when one is required.
            case R.id.imgCancel_odometer:
                imgOdometerShow.setImageResource(R.drawable.odometer);
                imgodometerCancel.setVisibility(View.GONE);
                bitmap = null;
                break;
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner = (Spinner) adapterView;
        switch (spinner.getId()) {
            case R.id.spinner_YearGuest_Scan:
                strYearPLan = spinner.getSelectedItem().toString();
                break;
            case R.id.spinner_MakeGuest_Scan:
                // Both fields take the make's id; strModelID is the one sent as MakeID.
                strModelID = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                strMake = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                // A touch-driven choice requests that make's models unless a VIN lookup is in
                // flight or the placeholder was picked; any selection while strWebservices is
                // "vin" just clears it.
                if (userSelect) {
                    userSelect = false;
                    if (strWebservices.equals("vin")) {
                        Log.d("json", "strWebservices empty");
                        strWebservices = "";
                    } else {
                        if (!strModelID.equals("-00")) {
                            Log.d("json", "strModelID");
                            services_Webservices("make");
                        }
                    }
                } else {
                    if (strWebservices.equals("vin")) {
                        Log.d("json", "strWebservices empty");
                        strWebservices = "";
                    }
                }
                break;
            case R.id.spinner_Model_Guest_Scan:
                strModel = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                break;
            case R.id.spinner_ManufactGuest_Scan:
                strManufacturer = spinner.getSelectedItem().toString();
                if (strManufacturer.equals("Yes")) {
                    strManufacturer = "Y";
                } else {
                    strManufacturer = "N";
                }
                break;
            case R.id.spinner_Trim_Guest_Scan:
                strTrim = ((PlanVehcileModel) spinner.getSelectedItem()).getModelID();
                break;
            case R.id.spinner_WrapratesGuest_Scan:
                strWrapRates = spinner.getSelectedItem().toString();
                if (strWrapRates.equals("Yes")) {
                    strWrapRates = "Y";
                } else {
                    strWrapRates = "N";
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        userSelect = true;
        return false;
    }

    /**
     * Decodes only the image bounds first, picks a sample size aimed at about 800x640, decodes
     * with that size, then corrects rotation from EXIF. The result is a separate scaled bitmap,
     * not the one kept for upload.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage)
            throws IOException {
        final int MAX_HEIGHT = 640;
        final int MAX_WIDTH = 800;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, MAX_WIDTH, MAX_HEIGHT);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);

        img = rotateImageIfRequired(context, img, selectedImage);
        return img;
    }

    /**
     * Starts at 2, which is returned unchanged when the image fits. Otherwise it takes the smaller
     * rounded ratio and raises it while the sampled pixels exceed twice the target. For 4000x3000
     * the ratios round to 5 and 5, and 12,000,000/25 = 480,000 is under the 1,024,000 cap, so 5 is
     * returned.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Start from the smaller of the height and width ratios
            inSampleSize = halfHeight >= halfWidth ?
                    halfWidth : halfHeight;

            // An image with a strange aspect ratio, such as a panorama, may still
            // have too many pixels after the ratio above.
            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Reads the EXIF orientation from a stream above API 23 and from the URI path otherwise; only
     * 90, 180 and 270 rotate, and other values return the image unchanged.
     */
    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {

        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        ExifInterface ei;
        if (Build.VERSION.SDK_INT > 23)
            ei = new ExifInterface(imageStream);
        else
            ei = new ExifInterface(selectedImage.getPath());

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Creates a filtered, rotated copy and recycles the source, so the caller must use only the
     * returned bitmap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

}
