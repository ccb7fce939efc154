/*
 * Runs an admin screen for creating a vehicle service contract, where customer, vehicle, plan,
 * bank and selling-rep fields are filled in and sent to one backend endpoint whose "function"
 * parameter picks the action. The "data" request fills all the dropdowns from its response, and a
 * VIN lookup or a make choice refills the make and model lists through the same request path. The
 * last parsed response sits in the shared jsonObject field, and the setSpinner methods read it
 * right after onResponse assigns it. strWebservices records which request is in flight, so a make
 * selection made by VIN results does not start a second lookup. A driver-license photo runs
 * through permission checks, the camera, downscaling and Base64 encoding, then goes to an external
 * parsing service whose answer fills the name, address, birth date, state and country.
 */
package com.weltavan.AdminMyPCP;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Profile_MYPCP.ProfileCountry;
import com.weltavan.Profile_MYPCP.ProfileState;
import com.weltavan.R;
import com.weltavan.ResellContract.PlanResell;
import com.weltavan.ResellContract.PlanVehcileModel;
import com.weltavan.Web_Services.isNetworkAvailable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener object serves every spinner (onItemSelected switches on the spinner id) and every
 * clickable view: form buttons, layouts in the scan dialog, and the temp-save button that belongs
 * to the host activity's layout.
 */
public class Admin_New_Contract extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Error text that checkUserame puts on a TextInputLayout when its EditText is blank or holds
     * only whitespace.
     */
    private static final String EMPTY_FIELD_MESSAGE = "Please type here";
    Spinner spinnerPlan, spinner_state, spinnerCountry, spinnerFiSErvice, spinnerYear, spinnerMake, spinnerModel, spinnerBank, spinnerVehicleType;
    TextView tvSaleDate, tvExpiryDate, tvDOB;
    LinearLayout layout, layoutLicense, layoutVin, layoutDOB, layoutVin_Dl, layoutDl, layoutVinScan, layoutSkip, layoutRo;
    TextInputLayout tiVIN, tiMileage, tiFstName, tiLastName, tiAddress, tiCity, tiZip, tiEmail, tiPhone, tiPrice, tiRO;
    EditText etVin, etMileage, etFstName, etLastName, etAddress, etCity, etZip, etEmail, etPhone, etRO, etPrice;
    Button btnSubmit, btnSendDesc;
    ProgressBar progressBar;


    private ProfileState profileState;
    private AlertDialog alertDialog;
    private HttpStringRequest stringRequest;
    /**
     * Holds the most recent parsed backend response; the setSpinner methods and setSpinnerModel
     * read arrays from it, so they must run after onResponse has assigned it. UploadImages also
     * reuses this field for its request body.
     */
    private JSONObject jsonObject;
    private SharedPreferences sharedPreferences;
    /**
     * Request parameters, rebuilt from scratch by map_Key_Value on every call, so keys from an
     * earlier request never carry over.
     */
    private HashMap<String, String> map;
    /**
     * Year choices: "SELECT" at index 0, then every year from 1900 through next year as strings,
     * so list positions match the spinner positions.
     */
    private ArrayList<String> arrSpinnerYear;
    /**
     * Holds the model rows built from the "SpecifixModels" array, with a "SELECT"/"-00" row first;
     * it backs spinnerModel and the draft-restore lookup by ModelID.
     */
    private ArrayList<PlanVehcileModel> arrayListMake;
    String[] arrVehcileType = null;

    ArrayList<ProfileState> arrayListState;
    ArrayList<ProfileCountry> arrayListCountry;
    /**
     * Holds the make rows from the "Makes" array (the name in setModel, the id in setModelID),
     * with a "SELECT"/"-00" row first; spinnerMake and setSpinnerSelection index into it.
     */
    ArrayList<PlanVehcileModel> arrayListModel;
    Spinner[] arrSpinner;
    /**
     * Index-aligned with arrTExtinpuName: entry i is the EditText and entry i of the other array
     * is its wrapper that shows the error. The first six (VIN, first and last name, address, city,
     * zip) are the only ones checked for "senddesk".
     */
    EditText[] arrEditextName;
    TextInputLayout[] arrTExtinpuName;
    private int currentDay, currentMonth, currentYear, currentHour, currentMin;

    /**
     * Most ID strings here are copied from the current spinner selection in onItemSelected, and
     * the placeholder rows give "-00" (or "SELECT" for year and type). checkSpinner and
     * mapValueForPlan depend on those sentinel values.
     */
    private String strSellingRep, strPlanID, strTotalCost, strContractNo, strSellingpriceOverride, strVin, strMake, strModel, strVehicleType, strState, strCountry, strBankID, strDealerID, strWebservices, strYear, strmonth, strPhone, strCreditType, strSaleDate, strValidateDate, strTotlaPrice;
    private String strEmail, strModelID, strYearPLan, strPrefredPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.newcontract, container, false);
        // "my_prefs" supplies the login ids sent with every request and, when the boolean "temp"
        // is true, the fields of a saved draft to restore.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", getActivity().MODE_PRIVATE);
        progressBar = new ProgressBar(getActivity());
        // Switches the host activity's static toolbar buttons for this screen; onDestroy switches
        // them back.
        Drawer_MyPCP.btnAddContract.setVisibility(View.GONE);
        Drawer_MyPCP.btnTempSave.setVisibility(View.VISIBLE);
        System.out.println(sharedPreferences.getString("user_id", null) + " " + sharedPreferences.getString("pcp_user_id", null) + " " + sharedPreferences.getString("user_cizacl_role_id", null));

        // Order matters: views must exist before listeners and parallel arrays are built, and
        // refrenceOfWidgtes must fill the year list before the "data" response binds it to
        // spinnerYear.
        init_Widgets(view);
        spinnerItemClick();
        refrenceOfWidgtes();
        //servcies for data
        services_Webservices("data");
        // The scan-choice dialog opens only for a new contract; when a draft is being restored,
        // its fields come from preferences instead.
        if (!sharedPreferences.getBoolean("temp", false)) {
            dialogueAddNewContract();
        }

        // The temp-save button sits in the activity's layout, not this fragment's, so it is found
        // through getActivity() and routed to the same onClick.
        Button btnTempSaved = (Button) getActivity().findViewById(R.id.btn_TempSave);
        btnTempSaved.setOnClickListener(this);

        etVINFocus();

        // commit() writes these two string flags synchronously before the view is returned.
        SharedPreferences.Editor pref = sharedPreferences.edit();
        pref.putString("temp1", "0");
        pref.putString("tempback", "2");
        pref.commit();
        return view;
    }

    private void init_Widgets(View view) {
        spinnerPlan = (Spinner) view.findViewById(R.id.spinnerPlanAdmin);
        spinner_state = (Spinner) view.findViewById(R.id.spinnerStateAdmin);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry_Admin);
        spinnerFiSErvice = (Spinner) view.findViewById(R.id.spinnerFIService_Admin);
        spinnerYear = (Spinner) view.findViewById(R.id.spinner_YearAdmin);
        spinnerMake = (Spinner) view.findViewById(R.id.spinner_MakeAdmin);
        spinnerModel = (Spinner) view.findViewById(R.id.spinner_Model_ADmin);
        spinnerBank = (Spinner) view.findViewById(R.id.spinnerBankAdmin);
        spinnerVehicleType = (Spinner) view.findViewById(R.id.spinner_VehicleType_Admin);

        //etittext
        etVin = (EditText) view.findViewById(R.id.etVinAdminNew);
        etMileage = (EditText) view.findViewById(R.id.etAdminMIleage);
        etFstName = (EditText) view.findViewById(R.id.etFstNameAdmin);
        etLastName = (EditText) view.findViewById(R.id.etLastNameAdmin);
        etAddress = (EditText) view.findViewById(R.id.etAdrss_Admin);
        etZip = (EditText) view.findViewById(R.id.etZipAdmin);
        etCity = (EditText) view.findViewById(R.id.etCityAdmin);
        etPrice = (EditText) view.findViewById(R.id.etPriceAdmin);
        etEmail = (EditText) view.findViewById(R.id.etEmailAdmin);
        etPhone = (EditText) view.findViewById(R.id.etPhoneAdmin);
        etRO = (EditText) view.findViewById(R.id.etRoAdmin);
        tvSaleDate = (TextView) view.findViewById(R.id.tvSaleDateADmin);
        tvExpiryDate = (TextView) view.findViewById(R.id.tvExpiryDateAdmin);
        tvDOB = (TextView) view.findViewById(R.id.tvDOb);
        //Text input layout
        tiVIN = (TextInputLayout) view.findViewById(R.id.inputVinAdmin);
        tiMileage = (TextInputLayout) view.findViewById(R.id.inputMileageAdmin);
        tiFstName = (TextInputLayout) view.findViewById(R.id.inputFstNameAdmin);
        tiLastName = (TextInputLayout) view.findViewById(R.id.inputLastNameAdmin);
        tiAddress = (TextInputLayout) view.findViewById(R.id.inputAddressAdmin);
        tiCity = (TextInputLayout) view.findViewById(R.id.inputCityAdmin);
        tiZip = (TextInputLayout) view.findViewById(R.id.inputZipAdmin);
        tiRO = (TextInputLayout) view.findViewById(R.id.inputRoAdmin);
        tiEmail = (TextInputLayout) view.findViewById(R.id.inputEmailAdmin);
        tiPhone = (TextInputLayout) view.findViewById(R.id.inputPhoneAdmin);
        tiPrice = (TextInputLayout) view.findViewById(R.id.tiPriceAdmin);

        btnSubmit = (Button) view.findViewById(R.id.btnSubmitAdmin);
        btnSendDesc = (Button) view.findViewById(R.id.btnSendDescAdmin);

        //layout
        layout = (LinearLayout) view.findViewById(R.id.layoutSaleDateADmin);
        layoutLicense = (LinearLayout) view.findViewById(R.id.layoutDriverLicenseAdmin);
        layoutVin = (LinearLayout) view.findViewById(R.id.layoutVINAdmin);
        layoutDOB = (LinearLayout) view.findViewById(R.id.layout_DOB_Admin);
        layoutRo = (LinearLayout) view.findViewById(R.id.layoutRoAdmin);

        // Date, license and VIN layouts and both form buttons all go to onClick, which tells them
        // apart by view id.
        layout.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnSendDesc.setOnClickListener(this);
        layoutLicense.setOnClickListener(this);
        layoutVin.setOnClickListener(this);
        layoutDOB.setOnClickListener(this);


        // The formatter inserts parentheses and spaces while typing, and map_Key_Value later
        // normalises them away before the length check.
        etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // AllCaps upper-cases letters as they are typed, so the VIN sent in the "vin" lookup and
        // the contract is always upper-case.
        etVin.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        String[] arr = new String[]{etFstName.getText().toString(), etLastName.getText().toString(), etAddress.getText().toString(), etEmail.getText().toString(), strPhone, etCity.getText().toString(), strState, strCountry, etZip.getText().toString(), etVin.getText().toString(), strDealerID, strPlanID, strMake, strModel, strYearPLan, strVehicleType, tvSaleDate.getText().toString(), strBankID, etMileage.getText().toString(), strSellingRep, etPrice.getText().toString(), strSaleDate, tvDOB.getText().toString()};


        for (int i = 0; i < arr.length; i++) {
            arr[i] = "";
            strModel = "";
            strSaleDate = "";
        }
    }

    /*
    * making reference of spinners
    * */
    private void spinnerItemClick() {
        // Registers this fragment on all nine spinners; any selection, including the automatic one
        // made when an adapter is set, reaches onItemSelected.
        Spinner[] arrTemp = new Spinner[]{spinnerPlan, spinner_state, spinnerCountry, spinnerYear, spinnerMake, spinnerModel, spinnerVehicleType, spinnerFiSErvice, spinnerBank};
        arrSpinner = arrTemp;
        for (int position = 0; position < arrSpinner.length; position++) {
            arrSpinner[position].setOnItemSelectedListener(this);
        }
    }

    private void refrenceOfWidgtes() {
        arrSpinnerYear = new ArrayList<String>();
        // Order in these two arrays sets the order in which blank fields are reported, and the
        // "senddesk" limit of six depends on VIN through zip being first.
        arrEditextName = new EditText[]{etVin, etFstName, etLastName, etAddress, etCity, etZip, etEmail, etPrice, etPhone, etMileage};
        arrTExtinpuName = new TextInputLayout[]{tiVIN, tiFstName, tiLastName, tiAddress, tiCity, tiZip, tiEmail, tiPrice, tiPhone, tiMileage};
        arrVehcileType = new String[]{"SELECT", "New", "Used"};

        arrSpinnerYear.add("SELECT");
        // With the current year as Y, thisYear is Y+1 and the loop bound is Y+2, so the list
        // covers 1900 through Y+1 inclusive.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        for (int i = 1900; i < thisYear + 1; i++) {
            arrSpinnerYear.add("" + i);
        }

    }

    /*
    * VIN lookup on focus loss and plan price check
    * */
    private void etVINFocus() {

        // Leaving the VIN field with at least six characters starts a "vin" lookup; shorter input
        // is ignored so partial typing does not hit the server.
        etVin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && etVin.getText().toString().length() >= 6) {
                    services_Webservices("vin");
                }
            }
        });

        // Keeps the typed price from going below the selected plan's price unless the dealer
        // allows overrides ("1"). Example: plan price 499, typed 450, override "0", focus lost, so
        // the field is reset to 499 with a toast. Parsing runs on focus gain too, but action is
        // taken only on loss.
        etPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty price field, or the "SELECT" placeholder price when no plan is chosen,
                // fails Float.parseFloat and lands in the catch, leaving the field as typed.
                try {
                    float planPrice = Float.parseFloat(strTotalCost);
                    float customesPrice = Float.parseFloat(etPrice.getText().toString());
                    if (!hasFocus && !strSellingpriceOverride.equals("1")) {
                        if (planPrice > customesPrice) {
                            etPrice.setText(strTotalCost);
                            Toast.makeText(getActivity(), "you cannot decrease plan's price from  its actual price", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * pics of driver license
    * */
    public void picOfLicense(FragmentActivity activity) {
        // Only proceeds for license flows, where onClick has set isDriverlicense. Each verify
        // method returns true when it has just asked for a permission, so the photo then waits for
        // onRequestPermissionsResult, which chains storage, then camera, then takePhoto_Intent.
        if (isDriverlicense) {
            if (verifyStoragePermissions(getActivity())) {
                return;
            } else if (verifyCameraPermissions(getActivity())) {
                return;
            } else {
                takePhoto_Intent();
            }
        }
    }


    /**
     * Wraps the shared progressBar in a full-screen, centred LinearLayout added on top of the
     * activity content; the bar must have no parent when this is called.
     */
    public void create_ProgressBar() {
        //create XML representation of progress bar
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER);
        getActivity().addContentView(linearLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.addView(progressBar);
    }

    /*
    *
    * Webservices call
    * */

    private void services_Webservices(final String customerprofile) {
        // Records the request type before the call so the response and error listeners and
        // onItemSelected can tell a VIN lookup from the rest.
        strWebservices = customerprofile;
        //map key and pass
        if (!map_Key_Value(customerprofile)) {
            return;
        }
        // A View can have only one parent, so an attached progressBar is detached and replaced by
        // a fresh one before a new overlay is added; both outer branches take the same action
        // apart from the log.
        if (progressBar.isShown()) {
            Log.d("progressBar", "isShown");
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }

        } else if (progressBar.getParent() != null) {
            ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            progressBar = new ProgressBar(getActivity());
            create_ProgressBar();
        } else {
            create_ProgressBar();
        }

        // Blocks double submission while any request is in flight; both the success and error
        // listeners enable the button again.
        btnSubmit.setEnabled(false);

        // One endpoint serves every action; the "function" entry that map_Key_Value put in the map
        // selects what the server does.
        stringRequest = new HttpStringRequest("https://backend.example/mobile/webservices/final.php?version=9", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String string) {

                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                try {
                    jsonObject = new JSONObject(string);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));
                    if (jsonObject.getInt("success") == 1) {
                        // The initial load stores the dealer settings first and then binds each
                        // spinner from this response. setTempSave_Date runs last, so draft text is
                        // restored after the spinners have been bound.
                        if (customerprofile.equals("data")) {
                            strDealerID = jsonObject.getString("DealerID");
                            strSellingpriceOverride = jsonObject.getString("SellingpriceOverride");
                            // The server decides whether this user may submit: "1" shows the
                            // submit button, any other value hides it.
                            hideShow_SubmoutBtn(jsonObject.getString("EnableSubmitContract"));
                            setSpinnerMake();
                            setSpinnerYearNewPlan();
                            setSpinnerVehicleType();
                            setSpinnerState();
                            setSpinnerCountry();
                            setSpinnerSelectPlan();
                            setSpinnerFiSErvice();
                            setSpinnerBank();
                            setTempSave_Date();
                        } else if (customerprofile.equals("vin")) {
                            // isMake "1" means the VIN decoded to a known make. With a non-empty
                            // model list, the model spinner is refilled and positioned at
                            // modelindex + 1 to skip the "SELECT" row (index 0 gives position 1),
                            // then the make and year are matched.
                            if (jsonObject.getString("isMake").equals("1")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("SpecifixModels");
                                if (jsonArray == null || jsonArray.length() <= 0) {
                                    // An empty model list clears the VIN marker, so the next make
                                    // the user picks triggers the normal "make" lookup.
                                    if (strWebservices.equals("vin")) {
                                        strWebservices = "";
                                    }
                                } else {
                                    setSpinnerModel();
                                    spinnerModel.setSelection(jsonObject.getInt("modelindex") + 1);
                                    Log.d("Model Index", jsonObject.getString("modelindex"));
                                    setSpinnerSelection(jsonObject.getString("Make"), jsonObject.getString("ModelYear"));
                                }

                            } else {
                                // An unknown make rebuilds the make spinner from the "Makes" array
                                // in this response, which resets its selection to "SELECT".
                                setSpinnerMake();
                            }
                        } else if (customerprofile.equals("make")) {
                            setSpinnerModel();
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }

                    } else {
                        progressBar.setVisibility(View.GONE);
                        // A failed VIN lookup clears the marker and shows the server's reason;
                        // other failed requests get a generic toast.
                        if (strWebservices.equals("vin")) {
                            strWebservices = "";
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "No Valid Data", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    if (strWebservices.equals("vin")) {
                        strWebservices = "";
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setEnabled(true);
                        return;
                    }

                    progressBar.setVisibility(View.GONE);
                    btnSubmit.setEnabled(true);
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    String errMsg = "MYPCP app encountered an internal error. Please try again.";
                    if (networkResponse == null) {
                        if (volleyError.getClass().equals(TimeoutError.class)) {
                            errMsg = "Request timeout";
                        } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                            errMsg = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {

                }
            }
        });


        // Responses are not cached, so each lookup reflects current server data. Retry policy:
        // 30000 ms timeout, one retry, backoff multiplier 1.0, so the retry also waits 30 s.
        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);

    }

    private void hideShow_SubmoutBtn(String string) {
        // Only the exact string "1" makes submit visible; a missing flag or any other value hides
        // it.
        if (string.equals("1")) {
            btnSubmit.setVisibility(View.VISIBLE);
        } else {
            btnSubmit.setVisibility(View.GONE);
        }
    }

    private void setTempSave_Date() {
        Log.d("Save Data", "temp data");
        // Draft text fields are filled only when the screen was opened to resume a temp-saved
        // contract.
        if (sharedPreferences.getBoolean("temp", false)) {
            {
                setEditTextdata();
            }

        }

    }

    private void setEditTextdata() {

        Log.d("Save Data", "temp setEditTextdata");
        // Each field reads the preference key the draft was stored under. Expiry and sale date are
        // restored as displayed text only.
        etVin.setText(sharedPreferences.getString("Vin_Admin", null));
        etMileage.setText(sharedPreferences.getString("Mileage", null));
        etFstName.setText(sharedPreferences.getString("CustomerFName", null));
        etLastName.setText(sharedPreferences.getString("CustomerLName", null));
        etAddress.setText(sharedPreferences.getString("CustomerAddressLine1", null));
        etCity.setText(sharedPreferences.getString("CityName", null));
        etZip.setText(sharedPreferences.getString("CustomerZIP", null));
        etPrice.setText(sharedPreferences.getString("customerprice", null));
        etEmail.setText(sharedPreferences.getString("Email", null));
        etPhone.setText(sharedPreferences.getString("PhoneHome", null));

        tvSaleDate.setText(sharedPreferences.getString("SaleDate", null));
        tvExpiryDate.setText(sharedPreferences.getString("ValidityDate", null));

        // The birth date is applied only when the stored value is non-empty, so the date label
        // keeps its layout default otherwise.
        if (!sharedPreferences.getString("CustomerDOB", null).equals("")) {
            Log.d("json Data", tvDOB.getText().toString());
            tvDOB.setText(sharedPreferences.getString("CustomerDOB", null));
        }


    }

    /*
    * validate email
    * */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /*
    * Get back to make
    * */
    private void setSpinnerSelection(String make, String year) {

        for (int i = 0; i < arrayListModel.size(); i++) {
            if (make.equals(arrayListModel.get(i).getModel())) {
                spinnerMake.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < arrSpinnerYear.size(); i++) {
            if (year.equals(arrSpinnerYear.get(i))) {
                spinnerYear.setSelection(i);
                break;
            }
        }
    }

    /*
    * Map key and value for webservices
    * */
    private boolean map_Key_Value(String function) {


        Log.d("Function name", function);
        map = new HashMap<>();

        // Full submit checks, in order: VIN length, network and all ten text fields, email format,
        // phone length, birth date, then all nine spinners. The first failure shows its message
        // and stops.
        if (function.equals("addcontract")) {

            strPhone = etPhone.getText().toString();
            // Turns the formatter's output into dash form: "(555) 123-4567" loses its parentheses
            // to give "555 123-4567", then the space becomes a dash, giving "555-123-4567" (12
            // characters).
            strPhone = strPhone.replace("(", "").replace(")", "").replace(" ", "-");

            if (etVin.getText().toString().length() < 6) {
                Toast.makeText(getActivity(), "Please enter minimum 6 digits", Toast.LENGTH_LONG).show();
                requestFocus(etVin);
                return false;
            }
            if (!checkEditTExtEmpty(function)) {
                return false;
            }
            if (!isValidEmail(etEmail.getText().toString())) {
                Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
                return false;
            }
            // After normalising, a ten-digit number reaches exactly 12 characters, so fewer digits
            // fail this check.
            if (strPhone.length() < 12) {
                Toast.makeText(getActivity(), "Please type correct phone", Toast.LENGTH_LONG).show();
                return false;
            }
            if (tvDOB.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please select date of birth", Toast.LENGTH_LONG).show();
                return false;
            }

            if (!checkSpinner(function)) {
                return false;
            }

            mapValueForPlan(function);
            // The RO number is sent only when the layout is visible, which onItemSelected makes
            // true only for plans whose auto-redeem flag is not "0".
            if (layoutRo.isShown()) {
                map.put("RO_NUMBER", etRO.getText().toString());
            }
            map.put("function", function);

        } else if (function.equals("savetemcontract")) {
            //for temp save data
            strPhone = etPhone.getText().toString();
            strPhone = strPhone.replace("(", "").replace(")", "").replace(" ", "-");

            if (etVin.getText().toString().length() < 6 && etFstName.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please enter 6 digits vin no", Toast.LENGTH_LONG).show();
                requestFocus(etVin);
                return false;
            }
            mapValueForPlan(function);
            if (layoutRo.isShown()) {
                map.put("RO_NUMBER", etRO.getText().toString());
            }
            Log.d("Id temp", sharedPreferences.getString("id", null));
            map.put("id", sharedPreferences.getString("id", null));
            map.put("function", function);
        } else if (function.equals("senddesk")) {
            strPhone = etPhone.getText().toString();
            strPhone = strPhone.replace("(", "").replace(")", "").replace(" ", "-");
            if (!checkEditTExtEmpty(function)) {
                return false;

            }
            if (tvDOB.getText().toString().trim().isEmpty()) {
                Toast.makeText(getActivity(), "Please select date of birth", Toast.LENGTH_LONG).show();
                return false;
            }
            if (!checkSpinner(function)) {
                return false;
            }

            mapValueForPlan(function);
            if (layoutRo.isShown()) {
                map.put("RO_NUMBER", etRO.getText().toString());
            }
            map.put("id", sharedPreferences.getString("id", null));
            map.put("function", "senddesk");
        } else if (function.equals("vin")) {
            map.put("function", "apivin");
            map.put("VIN", etVin.getText().toString());
            map.put("DealerID", sharedPreferences.getString("DealerID", null));
        } else if (function.equals("make")) {
            map.put("function", "modelagainstmake");
            map.put("MakeID", strModelID);
            map.put("DealerID", sharedPreferences.getString("DealerID", null));
        } else {
            map.put("function", "contractcreate");
        }

        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

        return true;

    }

    /**
     * Checks the selection ids in the order of msgStr and reports the first one still on a
     * placeholder; a placeholder is "-00" from an ID row or "SELECT" from the year and type
     * spinners. Example: year left unset gives strYearPLan "SELECT" and the toast "Please select
     * Year". Toast duration 1 equals LENGTH_LONG.
     */
    private boolean checkSpinner(String function) {

        String[] msgStr = new String[]{"Make", "Model", "Year", "Type", "State", "Country", "Plan", "Selling Rep", "Bank"};
        String[] strSpinnerID = new String[]{strModelID, strModel, strYearPLan, strVehicleType, strState, strCountry, strPlanID, strSellingRep, strBankID};
        int lenght = strSpinnerID.length;
        // Limiting to six checks only Make, Model, Year, Type, State and Country for a desk send.
        if (function.equals("senddesk")) {
            lenght = 6;
        }
        for (int position = 0; position < lenght; position++) {
            if (strSpinnerID[position].equals("-00") || strSpinnerID[position].equals("SELECT")) {
                Toast.makeText(getActivity(), "Please select " + msgStr[position], 1).show();
                return false;
            }

        }
        return true;
    }

    /**
     * Copies 23 form values into the map under 23 server keys, paired by index, so the two arrays
     * must stay the same length and order. For drafts and desk sends, "-00" placeholders go out as
     * empty strings. SaleDate takes the displayed sale date, and ValidityDate takes the expiry
     * computed in strSaleDate.
     */
    private void mapValueForPlan(String function) {
        strPhone = etPhone.getText().toString();
        strPhone = strPhone.replace("(", "").replace(")", "").replace(" ", "-");
        String zip = etZip.getText().toString();
        // A ZIP+4 value keeps only the part before the first dash: "12345-6789" is sent as
        // "12345".
        if (zip.contains("-")) {
            zip = zip.substring(0, zip.indexOf("-"));
        }
        String[] key = {"CustomerFName", "CustomerLName", "CustomerAddressLine1", "Email", "PhoneHome", "CityName", "StateID", "CountryID", "CustomerZIP", "VIN", "DealerID", "PlanID", "MakeID", "ModelID", "VehYear", "VehicleType", "SaleDate", "BankId", "Mileage", "SellingRep", "ContractTotalCost", "ValidityDate", "CustomerDOB"};
        String[] value = new String[]{etFstName.getText().toString(), etLastName.getText().toString(), etAddress.getText().toString(), etEmail.getText().toString(), strPhone, etCity.getText().toString(), strState, strCountry, zip, etVin.getText().toString(), strDealerID, strPlanID, strMake, strModel, strYearPLan, strVehicleType, tvSaleDate.getText().toString(), strBankID, etMileage.getText().toString(), strSellingRep, etPrice.getText().toString(), strSaleDate, tvDOB.getText().toString()};
        for (int i = 0; i < value.length; i++) {
            if (function.equals("savetemcontract") && value[i].equals("-00")) {
                value[i] = "";
            }
            if (function.equals("senddesk") && value[i].equals("-00")) {
                value[i] = "";
            }
            map.put(key[i], value[i]);
            Log.d("Map KEy VAlue", key[i] + " " + value[i]);
        }

    }

    /**
     * Checks connectivity before any field, so offline users see that message first. Then it walks
     * the text fields in array order and stops at the first blank one, which gets the error and
     * focus.
     */
    private boolean checkEditTExtEmpty(String function) {
        //check internt connecction
        isNetworkAvailable isNetworkAvailable = new isNetworkAvailable(getActivity());
        if (!isNetworkAvailable.isConnectivity()) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            return false;
        }
        int length = arrEditextName.length;
        if (function.equals("senddesk")) {
            length = 6;
        }
        for (int i = 0; i < length; i++) {
            if (!checkUserame(arrEditextName[i], arrTExtinpuName[i], EMPTY_FIELD_MESSAGE)) {
                return false;
            }
        }
        return true;

    }

    private boolean checkUserame(EditText et, TextInputLayout ti, String str) {
        // Whitespace-only input counts as empty; a filled field has its error turned off so an old
        // message disappears.
        if (et.getText().toString().trim().isEmpty()) {
            ti.setError(str);
            requestFocus(et);
            return false;
        } else {
            ti.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced open only if the view actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /*
    * setup spinner
    * */
    private void setSpinnerMake() {
        arrayListModel = new ArrayList<PlanVehcileModel>();

        PlanVehcileModel planVehcileModel = new PlanVehcileModel();
        planVehcileModel.setModel("SELECT");
        planVehcileModel.setModelID("-00");
        arrayListModel.add(planVehcileModel);
        try {
            JSONArray jsonArray_Plan = jsonObject.getJSONArray("Makes");
            for (int i = 0; i < jsonArray_Plan.length(); i++) {
                JSONObject jsonObject = jsonArray_Plan.getJSONObject(i);
                planVehcileModel = new PlanVehcileModel();
                planVehcileModel.setModel(jsonObject.getString("Make"));
                planVehcileModel.setModelID(jsonObject.getString("MakeID"));
                arrayListModel.add(planVehcileModel);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayListModel);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMake.setAdapter(adapter);

        if (sharedPreferences.getBoolean("temp", false)) {
            for (int J = 0; J < arrayListModel.size(); J++) {
                if (sharedPreferences.getString("MakeID", null).equals(arrayListModel.get(J).getModelID())) {
                    spinnerMake.setSelection(J);
                    break;
                }
            }

        }
    }

    /**
     * Fills the model spinner from "SpecifixModels" with a "SELECT"/"-00" row first. If that array
     * is missing, the spinner keeps its previous adapter. A draft's saved ModelID is then
     * re-selected.
     */
    private void setSpinnerModel() {
        try {
            JSONArray jsonArray_Plan = jsonObject.getJSONArray("SpecifixModels");
            arrayListMake = new ArrayList<PlanVehcileModel>();

            PlanVehcileModel planVehcileModel_make = new PlanVehcileModel();
            planVehcileModel_make.setModel("SELECT");
            planVehcileModel_make.setModelID("-00");
            arrayListMake.add(planVehcileModel_make);

            for (int i = 0; i < jsonArray_Plan.length(); i++) {
                JSONObject jsonObjectMake = jsonArray_Plan.getJSONObject(i);
                planVehcileModel_make = new PlanVehcileModel();
                planVehcileModel_make.setModel(jsonObjectMake.getString("Model"));
                planVehcileModel_make.setModelID(jsonObjectMake.getString("ModelID"));
                arrayListMake.add(planVehcileModel_make);
            }

            ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayListMake);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerModel.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (sharedPreferences.getBoolean("temp", false)) {
            for (int J = 0; J < arrayListMake.size(); J++) {
                if (sharedPreferences.getString("ModelID", null).equals(arrayListMake.get(J).getModelID())) {
                    spinnerModel.setSelection(J);
                    break;
                }
            }

        }
    }

    /**
     * The adapter order "SELECT", "New", "Used" sets the draft mapping: a saved "N" (in any case)
     * selects index 1, and any other saved value selects index 2.
     */
    private void setSpinnerVehicleType() {

        //arrVehcileType
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrVehcileType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVehicleType.setAdapter(adapter);
        if (sharedPreferences.getBoolean("temp", false)) {
            if (sharedPreferences.getString("VehicleType", null).equalsIgnoreCase("N")) {
                spinnerVehicleType.setSelection(1);
            } else {
                spinnerVehicleType.setSelection(2);
            }

        }
    }

    /**
     * Binds the prebuilt year list; a draft's VehYear string is matched exactly against the year
     * strings.
     */
    private void setSpinnerYearNewPlan() {

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrSpinnerYear);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerYear.setAdapter(adapter);
        if (sharedPreferences.getBoolean("temp", false)) {
            for (int J = 0; J < arrSpinnerYear.size(); J++) {
                if (sharedPreferences.getString("VehYear", null).equals(arrSpinnerYear.get(J))) {
                    spinnerYear.setSelection(J);
                    break;
                }
            }

        }
    }


    /**
     * States carry a title for display, an id for submission, and a code that selectState matches
     * against a license's jurisdiction code.
     */
    private void setSpinnerState() {
        arrayListState = new ArrayList<ProfileState>();

        profileState = new ProfileState();
        profileState.setState("SELECT");
        profileState.setStateID("-00");
        arrayListState.add(profileState);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("States");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                profileState = new ProfileState();
                profileState.setState(jsonObject1.getString("StateTitle"));
                profileState.setStateID(jsonObject1.getString("StateID"));
                profileState.setStateCode(jsonObject1.getString("StateCode"));
                arrayListState.add(profileState);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayListState);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_state.setAdapter(adapter);

        if (sharedPreferences.getBoolean("temp", false)) {
            for (int J = 0; J < arrayListState.size(); J++) {
                if (sharedPreferences.getString("StateID", null).equals(arrayListState.get(J).getStateID())) {
                    spinner_state.setSelection(J);
                    break;
                }
            }

        }

    }

    /**
     * Country names are upper-cased here, so selectCountry only matches license country strings
     * that are already upper case.
     */
    private void setSpinnerCountry() {
        arrayListCountry = new ArrayList<ProfileCountry>();

        ProfileCountry profileCounty = new ProfileCountry();
        profileCounty.setCountryName("SELECT");
        profileCounty.setCountryID("-00");
        arrayListCountry.add(profileCounty);

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("Countries");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                profileCounty = new ProfileCountry();
                profileCounty.setCountryName(jsonObject1.getString("nicename").toUpperCase());
                profileCounty.setCountryID(jsonObject1.getString("id"));
                arrayListCountry.add(profileCounty);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayListCountry);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(adapter);
        if (sharedPreferences.getBoolean("temp", false)) {
            for (int i = 0; i < arrayListCountry.size(); i++) {
                if (sharedPreferences.getString("CountryID", null).equals(arrayListCountry.get(i).getCountryID())) {
                    spinnerCountry.setSelection(i);
                    break;
                }

            }
        }
    }

    /**
     * The placeholder plan has auto-redeem "0" (hides the RO field), month "-00" and price
     * "SELECT"; onItemSelected skips date and price work for it because its id is "-00".
     */
    private void setSpinnerSelectPlan() {
        ArrayList<PlanResell> arrPlan = new ArrayList<PlanResell>();
        PlanResell planResell = new PlanResell();
        planResell.setPlanName("SELECT");
        planResell.setPlanID("-00");
        planResell.setPlanRedeem("0");
        planResell.setPlanMonth("-00");
        planResell.setPlanPrice("SELECT");
        arrPlan.add(planResell);

        try {
            JSONArray jsonArray_Plan = jsonObject.getJSONArray("Plans");
            for (int i = 0; i < jsonArray_Plan.length(); i++) {
                JSONObject jsonObject = jsonArray_Plan.getJSONObject(i);

                planResell = new PlanResell();
                planResell.setPlanName(jsonObject.getString("PlanDescription"));
                planResell.setPlanID(jsonObject.getString("PlanID"));
                planResell.setPlanRedeem(jsonObject.getString("IsAutoReedem"));
                planResell.setPlanMonth(jsonObject.getString("TotalMonth"));
                // customerprice becomes the base plan price, CustomerPriceAdjustment the "+" or
                // "-" sign, and OverriteAmount the amount that plusMinus_Price applies.
                planResell.setPlanPrice(jsonObject.getString("customerprice"));
                planResell.setCustomerPrice(jsonObject.getString("CustomerPriceAdjustment"));
                planResell.setOverRiteAmount(jsonObject.getString("OverriteAmount"));
                arrPlan.add(planResell);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrPlan);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPlan.setAdapter(adapter);
        if (sharedPreferences.getBoolean("temp", false)) {
            for (int i = 0; i < arrPlan.size(); i++) {
                if (sharedPreferences.getString("PlanID", null).equals(arrPlan.get(i).getPlanID())) {
                    spinnerPlan.setSelection(i);
                    break;
                }

            }
        }
    }

    /**
     * Fills the selling-rep spinner from "SellingRaps"; the selected FIManagerID becomes
     * strSellingRep, and a draft's SellingRep id is re-selected.
     */
    private void setSpinnerFiSErvice() {

        ArrayList<SellingRaps> arrSellingRaps = new ArrayList<SellingRaps>();
        SellingRaps sellingRaps = new SellingRaps();
        sellingRaps.setFIManagerName("SELECT");
        sellingRaps.setFIManagerID("-00");
        arrSellingRaps.add(sellingRaps);

        try {
            JSONArray jsonArray_Plan = jsonObject.getJSONArray("SellingRaps");
            for (int i = 0; i < jsonArray_Plan.length(); i++) {
                JSONObject jsonObject = jsonArray_Plan.getJSONObject(i);

                sellingRaps = new SellingRaps();
                sellingRaps.setFIManagerName(jsonObject.getString("FIManagerName"));
                sellingRaps.setFIManagerID(jsonObject.getString("FIManagerID"));
                arrSellingRaps.add(sellingRaps);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrSellingRaps);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFiSErvice.setAdapter(adapter);
        if (sharedPreferences.getBoolean("temp", false)) {
            for (int i = 0; i < arrSellingRaps.size(); i++) {
                if (sharedPreferences.getString("SellingRep", null).equals(arrSellingRaps.get(i).getFIManagerID())) {
                    spinnerFiSErvice.setSelection(i);
                    break;
                }

            }
        }

    }


    /**
     * Fills the bank spinner from "Banks"; a draft is matched on the stored "BankId" key.
     */
    private void setSpinnerBank() {
        ArrayList<Bank> arrBank = new ArrayList<Bank>();
        Bank bank = new Bank();
        bank.setBankName("SELECT");
        bank.setBankID("-00");
        arrBank.add(bank);

        try {
            JSONArray jsonArray_Plan = jsonObject.getJSONArray("Banks");
            for (int i = 0; i < jsonArray_Plan.length(); i++) {
                JSONObject jsonObject = jsonArray_Plan.getJSONObject(i);

                bank = new Bank();
                bank.setBankName(jsonObject.getString("BankName"));
                bank.setBankID(jsonObject.getString("BankID"));
                arrBank.add(bank);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrBank);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBank.setAdapter(adapter);

        if (sharedPreferences.getBoolean("temp", false)) {
            for (int i = 0; i < arrBank.size(); i++) {
                if (sharedPreferences.getString("BankId", null).equals(arrBank.get(i).getBankID())) {
                    spinnerBank.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Birth-date picker that opens on today and cannot go past it. DatePicker months are
     * zero-based, hence +1, and the text is unpadded: month index 2, day 7 gives "3/7/" followed
     * by the year.
     */
    private void dateForDOB() {
        final Calendar c = Calendar.getInstance();
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        currentMonth = c.get(Calendar.MONTH);
        currentYear = c.get(Calendar.YEAR);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyleSame, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                {
                    tvDOB.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                }

            }
        }, currentYear, currentMonth, currentDay);
        //to set max date
        dialog.getDatePicker().setMaxDate(new Date().getTime());
        dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        dialog.show();
    }

        /*
        *Service date Dialog, purchase date dialog
        * */

    private void dateDialogue() {
        final Calendar c = Calendar.getInstance();
        final int currentDay = c.get(Calendar.DAY_OF_MONTH);
        final int currentMonth = c.get(Calendar.MONTH);
        int currentYear = c.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyleSame, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                {
                    tvSaleDate.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
                    addMonthToDate();
                }
            }

        }, currentYear, currentMonth, currentDay);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        datePickerDialog.show();

        String phone = etPhone.getText().toString();
        phone = phone.replace("(", "").replace(")", "").replace(" ", "-");


    }

    /**
     * Expiry is the sale date minus one day plus the plan's month count. Example: a sale on 01/15
     * with a 12-month plan becomes 01/14, then 01/14 of the next year. A parse failure leaves the
     * calendar at the current time. strValidateDate must hold a whole number of months.
     */
    private void addMonthToDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(sdf.parse(tvSaleDate.getText().toString()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.add(Calendar.MONTH, Integer.parseInt(strValidateDate));
        sdf = new SimpleDateFormat("MM/dd/yyyy");
        strSaleDate = sdf.format(c.getTime());
        tvExpiryDate.setText(strSaleDate);
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        Spinner spinner_temp = (Spinner) adapterView;
        switch (spinner_temp.getId()) {
            // Choosing a plan stores its id, price and length, and shows the RO field for
            // auto-redeem plans. If no sale date is set and a real plan is chosen, today becomes
            // the sale date. In every non-empty case the expiry is recomputed.
            case R.id.spinnerPlanAdmin:
                strPlanID = ((PlanResell) spinner_temp.getSelectedItem()).getPlanID();
                strTotalCost = ((PlanResell) spinner_temp.getSelectedItem()).getPlanPrice();
                strValidateDate = ((PlanResell) spinner_temp.getSelectedItem()).getPlanMonth();
                if (((PlanResell) spinner_temp.getSelectedItem()).getPlanRedeem().equals("0")) {
                    layoutRo.setVisibility(View.GONE);
                } else {
                    layoutRo.setVisibility(View.VISIBLE);
                }

                if (!tvSaleDate.getText().toString().isEmpty()) {
                    addMonthToDate();
                } else {
                    if (!strPlanID.equals("-00")) {
                        final Calendar c = Calendar.getInstance();
                        final int currentDay = c.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH is zero-based; +1 gives the month number used in the
                        // text.
                        final int currentMonth = c.get(Calendar.MONTH) + 1;
                        int currentYear = c.get(Calendar.YEAR);
                        tvSaleDate.setText(currentMonth + "/" + currentDay + "/" + currentYear);
                        addMonthToDate();
                    }
                }
                // Price adjustments run only for real plans, since the placeholder's "SELECT"
                // price would fail parsing.
                if (!strPlanID.equals("-00")) {
                    plusMinus_Price(((PlanResell) spinner_temp.getSelectedItem()).getCustomerPrice(), ((PlanResell) spinner_temp.getSelectedItem()).getOverRiteAmount(), ((PlanResell) spinner_temp.getSelectedItem()).getPlanPrice());
                }

                break;
            case R.id.spinnerStateAdmin:
                strState = ((ProfileState) spinner_temp.getSelectedItem()).getStateID();
                break;
            case R.id.spinnerCountry_Admin:
                strCountry = ((ProfileCountry) spinner_temp.getSelectedItem()).getCountryID();
                break;
            case R.id.spinner_YearAdmin:
                strYearPLan = spinner_temp.getSelectedItem().toString();
                break;
            case R.id.spinner_MakeAdmin:
                strModelID = ((PlanVehcileModel) spinner_temp.getSelectedItem()).getModelID();
                // The make id goes into both fields: strModelID drives the "make" lookup and
                // strMake is sent as MakeID.
                strMake = ((PlanVehcileModel) spinner_temp.getSelectedItem()).getModelID();
                // A make chosen by VIN results only clears the marker, so its VIN-loaded model
                // list is kept. A user-chosen real make loads that make's models.
                if (strWebservices.equals("vin")) {
                    strWebservices = "";
                } else {
                    if (!strModelID.equals("-00")) {
                        services_Webservices("make");
                    }
                }

                break;

            case R.id.spinner_Model_ADmin:
                strModel = ((PlanVehcileModel) spinner_temp.getSelectedItem()).getModelID();
                break;
            case R.id.spinnerFIService_Admin:
                strSellingRep = ((SellingRaps) spinner_temp.getSelectedItem()).getFIManagerID();
                break;
            case R.id.spinnerBankAdmin:
                strBankID = ((Bank) spinner_temp.getSelectedItem()).getBankID();
                break;
            case R.id.spinner_VehicleType_Admin:
                // Vehicle type is sent as a code: "New" becomes "N", "Used" becomes "O", and
                // "SELECT" is kept so checkSpinner can reject it.
                strVehicleType = spinner_temp.getSelectedItem().toString();
                if (!strVehicleType.equals("SELECT")) {
                    if (strVehicleType.equals("New")) {
                        strVehicleType = "N";
                    } else {
                        strVehicleType = "O";
                    }
                }
                break;
        }

    }

    /**
     * Fills the price from the plan price (price2), the adjustment sign (string) and the amount
     * (price). With override "1": "+" adds and "-" subtracts, so 500, 50, "-" gives "450.0" (float
     * text keeps the ".0"). Without override only "+" changes the field; "-" leaves the price as
     * it was.
     */
    private void plusMinus_Price(String string, String price, String price2) {
        float overRide = Float.parseFloat(price);
        float planPrice = Float.parseFloat(price2);
        if (strSellingpriceOverride.equals("1")) {
            if (string.equals("+")) {
                etPrice.setText(((overRide) + planPrice) + "");
            } else if (string.equals("-")) {
                etPrice.setText((planPrice - (overRide)) + "");
            }

        } else {
            if (string.equals("+")) {
                etPrice.setText((planPrice + overRide) + "");
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public void onDestroy() {
        Drawer_MyPCP.btnAddContract.setVisibility(View.VISIBLE);
        Drawer_MyPCP.btnTempSave.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        SharedPreferences.Editor preferences = sharedPreferences.edit();
        preferences.putBoolean("temp", false);
        preferences.commit();
        super.onDestroy();
    }

    /**
     * Static gate read by picOfLicense; onClick resets it on every click and sets it only for
     * license flows.
     */
    public static boolean isDriverlicense;
    public static String strVIN = "";

    /**
     * Resets the scan state first, then dispatches by view id. Dialog options dismiss the dialog
     * after starting their action. For "VIN and license", the flag stays true, so after the scan
     * result onActivityResult calls picOfLicense and the license photo follows the VIN.
     */
    @Override
    public void onClick(View view) {
        strVIN = "";
        isDriverlicense = false;
        switch (view.getId()) {
            case R.id.layoutSaleDateADmin:
                dateDialogue();
                break;

            case R.id.layoutDriverLicenseAdmin:
                isDriverlicense = true;
                picOfLicense(getActivity());
                break;
            case R.id.layout_DOB_Admin:
                dateForDOB();
                break;
            case R.id.layoutSkipAdmin:
                alertDialog.dismiss();
                break;
            case R.id.layoutScanVinAdmin:
                scanQRandBarCode();
                alertDialog.dismiss();
                break;
            case R.id.btnSendDescAdmin:
                services_Webservices("senddesk");
                break;
            case R.id.btnSubmitAdmin:
                services_Webservices("addcontract");
                break;

            case R.id.layoutVINAdmin:
                scanQRandBarCode();
                break;
            case R.id.btn_TempSave:
                services_Webservices("savetemcontract");
                break;
            case R.id.layoutScanDl_ADmin:
                isDriverlicense = true;
                picOfLicense(getActivity());
                alertDialog.dismiss();
                break;
            case R.id.layoutScanvin_DLAdmin:
                isDriverlicense = true;
                scanQRandBarCode();
                alertDialog.dismiss();
                break;
        }

    }

    /*
    * Driver license photo
    * */
    private static File file;
    private static String imgPath;

    /**
     * Request codes that separate the storage and camera answers in onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 121;
    private static String PERMISSIONS_STORAGE[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true when write-storage access is missing and a request for both storage permissions
     * has just been made; false means the caller may continue.
     */
    public boolean verifyStoragePermissions(Activity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return true;
        }
        return false;
    }

    /**
     * Has the same value as CAPTURE_CAMERA: the photo is started with CAPTURE_CAMERA and its
     * result is recognised by this field.
     */
    int camera_Capture = 1;

    /**
     * The camera app writes the full-size photo to the file URI from setImageUri rather than
     * returning a thumbnail in the Intent.
     */
    private void takePhoto_Intent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
        startActivityForResult(intent, CAPTURE_CAMERA);
    }

    /**
     * Creates a new file in DCIM named with the current millisecond time and exposes it through a
     * FileProvider URI for the camera app. file and imgPath are static fields read back in
     * onActivityResult.
     */
    private Uri setImageUri() {
        // Store image in dcim
        file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image" + new Date().getTime() + ".jpg");
        Uri imgUri = FileProvider.getUriForFile(getActivity(), "com.weltavan.provider", file);
        imgPath = file.getAbsolutePath();
        return imgUri;
    }

    private static final int REQUEST_CAMERA = 323;

    private boolean verifyCameraPermissions(FragmentActivity activity) {
        int permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return true;
        }
        return false;
    }

    /**
     * Continues the permission chain: granted storage leads to the camera check, and granted
     * camera opens the camera. A denial shows a toast and ends the flow.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    verifyCameraPermissions(getActivity());
                } else {
                    Toast.makeText(getActivity(), "Permission denied to take photo", Toast.LENGTH_SHORT).show();
                }
                break;

            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto_Intent();
                } else {
                    Toast.makeText(getActivity(), "Permission denied using camera", Toast.LENGTH_SHORT).show();
                }
        }
    }


    private String encodedImage;

    /**
     * Compresses at JPEG quality 100 and Base64-encodes with DEFAULT flags, which add line breaks.
     * The string is also kept in encodedImage, which UploadImages sends.
     */
    public String BitMapToString(Bitmap userImage1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        userImage1.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    private int CAPTURE_CAMERA = 1;
    Bitmap bitmap = null;


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner helper returns a result only for its own request code, so camera results
        // pass this block and reach the RESULT_OK branch.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                System.out.print("vin" + scanResult.getContents());
                Toast.makeText(getActivity(), "Scanned: " + scanResult.getContents(), Toast.LENGTH_LONG).show();
                // The scanned text becomes the VIN and starts a lookup; picOfLicense then takes a
                // license photo only if this scan came from the combined VIN-and-license option.
                strVIN = scanResult.getContents();
                etVin.setText(scanResult.getContents());
                services_Webservices("vin");
                picOfLicense(getActivity());
            }
        }

        // if the result is capturing Image
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == camera_Capture) {
                    Log.d("ImagePath", "" + imgPath);
                    bitmap = BitmapFactory.decodeFile(imgPath);
                    refreshGallery(file);
                    long lengthFile = file.length() / 1024;
                    saveBitmapToFile(file);
                    lengthFile = file.length() / 1024;

                    BitMapToString(bitmap);
                    UploadImages uploadImages = new UploadImages();
                    uploadImages.execute();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("image not", "upload Successful");
        }
    }

    /**
     * Downscales the image file in place. Pass one reads only the dimensions; the loop then
     * doubles scale while halving keeps both sides at least 90. Example: 4000x3000 grows scale
     * through 2, 4, 8 and 16 to 32, stopping because 4000/32/2 = 62 is under 90, so the decode is
     * about 125x93. The result overwrites the file at JPEG quality 100. On any error it returns
     * null, and bitmap keeps the full-size decode.
     */
    public File saveBitmapToFile(File file) {
        try {

            // BitmapFactory options to downsize the image
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            o.inSampleSize = 6;
            // factor of downsizing the image

            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, o);
            inputStream.close();

            // The new size we want to scale to
            final int REQUIRED_SIZE = 90;

            // Find the correct scale value. It should be the power of 2.
            int scale = 1;
            while (o.outWidth / scale / 2 >= REQUIRED_SIZE && o.outHeight / scale / 2 >= REQUIRED_SIZE) {
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            inputStream = new FileInputStream(file);

            Bitmap selectedBitmap = null;
            selectedBitmap = BitmapFactory.decodeStream(inputStream, null, o2);
            inputStream.close();

            // here i override the original image file
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);

            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            bitmap = selectedBitmap;

            return file;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * On KitKat and later, only this one file is offered to the media scanner; older versions
     * broadcast a media-mounted event for the whole external storage.
     */
    public void refreshGallery(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } else {
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /*
    *
    * //alert dialogue barcode s scanner and driver Scan
    * */
    public void dialogueAddNewContract() {
        //custome layout
        alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).create();
        LayoutInflater inflaterAddNote = getActivity().getLayoutInflater();
        View dialogView = inflaterAddNote.inflate(R.layout.addnewcontract, null);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        //custom title
        final LayoutInflater inflaterTitle = (LayoutInflater) getActivity().getLayoutInflater();
        final View dialogViewTitle = inflaterTitle.inflate(R.layout.dialogue_titleview, null);
        alertDialog.setCustomTitle(dialogViewTitle);
        TextView tvTitle = (TextView) dialogViewTitle.findViewById(R.id.tvDialogueTitle);
        tvTitle.setText("Scan");
        //init widghets
        layoutVin_Dl = (LinearLayout) dialogView.findViewById(R.id.layoutScanvin_DLAdmin);
        layoutVinScan = (LinearLayout) dialogView.findViewById(R.id.layoutScanVinAdmin);
        layoutDl = (LinearLayout) dialogView.findViewById(R.id.layoutScanDl_ADmin);
        layoutSkip = (LinearLayout) dialogView.findViewById(R.id.layoutSkipAdmin);
        layoutVin_Dl.setOnClickListener(this);
        layoutVinScan.setOnClickListener(this);
        layoutDl.setOnClickListener(this);
        layoutSkip.setOnClickListener(this);
        //add animation
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        alertDialog.show();


    }

    /**
     * forSupportFragment delivers the scanner's result to this fragment's onActivityResult instead
     * of the activity's.
     */
    private void scanQRandBarCode() {
        IntentIntegrator.forSupportFragment(Admin_New_Contract.this).initiateScan();
    }

    /*
    * Driver license parsing web service
    * */
    private class UploadImages extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (progressBar.getParent() != null) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
                progressBar = new ProgressBar(getActivity());
                create_ProgressBar();
            } else {
                create_ProgressBar();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            BufferedWriter bufferedWriter;

            try {
                // The request body is built in the shared jsonObject field, replacing the backend
                // response held there.
                jsonObject = new JSONObject();
                jsonObject.put("authKey", "YOUR_IDWARE_AUTH_KEY");
                jsonObject.put("data", encodedImage);

                String urlServices = jsonObject.toString();
                // The base address comes from the "mypcp.server" system property, with a built-in
                // default when unset; the Host header is fixed whatever base is used.
                URL url = new URL(System.getProperty("mypcp.server", "https://app1.idware.net") + "/DriverLicenseParserRest.svc/ParseImage");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                // A fixed length lets the body stream without chunked encoding; it must equal the
                // number of bytes written below.
                connection.setFixedLengthStreamingMode(urlServices.getBytes().length);
                connection.setRequestProperty("Host", "app1.idware.net");
                connection.setRequestProperty("Content-Type", "text/json");
                connection.setRequestProperty("Cache-Control", "no-cache");

                //send the POST out
                OutputStream outputStream;
                outputStream = new BufferedOutputStream(connection.getOutputStream());
                bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(urlServices);
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
                connection.connect();

                //building the stream from sock
                InputStream instream;
                instream = new BufferedInputStream(connection.getInputStream());
                BufferedReader dataToServer = new BufferedReader(new InputStreamReader(instream, "UTF-8"));
                StringBuilder strBuilder = new StringBuilder();
                String strLine;
                while ((strLine = dataToServer.readLine()) != null) {
                    strBuilder.append(strLine);
                }
                instream.close();
                final String result = strBuilder.toString();
                //read the finished resault
                Log.d("Robin", "Response from php = " + result);

                // The JSON reply is parsed and written into views on the UI thread, since views
                // cannot be touched from doInBackground.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            JSONObject jsonObject_data = new JSONObject(result);
                            DriverLicenseScanData(jsonObject_data);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            progressBar.setVisibility(View.GONE);


        }
    }

    /**
     * Reads ParseImageResult; when Success is true it fills the name, address, city and ZIP,
     * converts the birth date, and selects country then state. Otherwise the user is asked to
     * retry.
     */
    private void DriverLicenseScanData(JSONObject jsonObject_data) {
        try {
            jsonObject_data = jsonObject_data.getJSONObject("ParseImageResult");
            if (jsonObject_data.getBoolean("Success")) {
                JSONObject driverJsonObject = jsonObject_data.getJSONObject("DriverLicense");
                etFstName.setText(driverJsonObject.getString("FirstName"));
                etLastName.setText(driverJsonObject.getString("LastName"));
                etAddress.setText(driverJsonObject.getString("Address1"));
                etCity.setText(driverJsonObject.getString("City"));
                etZip.setText(driverJsonObject.getString("PostalCode"));
                tvDOB.setText(dateFormatChange(driverJsonObject.getString("Birthdate")));
                selectCountry(driverJsonObject.getString("Country"));
                selectState(driverJsonObject.getString("JurisdictionCode"));
            } else {
                Toast.makeText(getActivity(), "Unable to scan the driver license. Please try again.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches the license's jurisdiction code exactly against each state's code; the first match
     * is selected, and no match leaves the spinner unchanged.
     */
    private void selectState(String string) {


        for (int i = 0; i < arrayListState.size(); i++) {
            if (string.equals(arrayListState.get(i).getStateCode())) {
                spinner_state.setSelection(i);
                break;
            }
        }

    }

    /**
     * Converts "yyyy-MM-dd" into the form's "MM/dd/yyyy" (YYYY-03-07 becomes 03/07/YYYY);
     * unparsable input is returned unchanged.
     */
    private String dateFormatChange(String oldDate) {
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        String formattedDate = "";
        try {
            date = format1.parse(oldDate);
            format1.applyPattern("MM/dd/yyyy");
            formattedDate = format1.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            return oldDate;
        }


        return formattedDate;
    }

    /**
     * Compares the license country exactly against the upper-cased names from setSpinnerCountry;
     * the first match is selected.
     */
    private void selectCountry(String string) {

        for (int i = 0; i < arrayListCountry.size(); i++) {
            if (string.equals(arrayListCountry.get(i).getCountryName())) {
                spinnerCountry.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive key events; Back is handled on
        // its key-down event by showing the admin dashboard in the drawer activity, and returning
        // true keeps the default back action from running.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //instance of dashboard page
                        ((Drawer_MyPCP) getActivity()).getFragment(new AdminDashBoard(), -2);
                        return true;
                    }
                }
                return false;
            }

        });
    }
}
