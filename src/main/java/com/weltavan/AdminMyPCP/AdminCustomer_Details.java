/*
 * Loads a customer's profile from a web service, shows it in editable fields, country and state
 * spinners and a date-of-birth label, and posts the edited values back. onCreateView binds the
 * views through init_Widgtes and then calls services_Webservices with the fetch key. That call
 * builds its parameters in map_Key_Value and queues a Volley request. On success the response is
 * kept in jsonObject, and setUpdateDate, setSpinnerCountry and setSpinnerState read it to fill the
 * form. Spinner selections store IDs in strCountryName and strStateName, and the date picker
 * writes strDob; the save button's update request sends all three.
 */
package com.weltavan.AdminMyPCP;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Profile_MYPCP.ProfileCountry;
import com.weltavan.Profile_MYPCP.ProfileState;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminCustomer_Details extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Error text that checkUserame puts under whichever required field is found empty.
     */
    private static final String str_LoginMsg = "Please type here";
    /**
     * Parameters for the request being sent. map_Key_Value replaces the whole map on each call, so
     * fields from an update never carry over into a profile fetch.
     */
    HashMap<String, String> map;
    EditText etFstNAme, et_LastName, etEmail, etPhone, etAddress,
             etCity, etPassword, etZip, etConfrimPassword, etOldPassword;
    private HttpStringRequest stringRequest;

    TextInputLayout tiFstName, tiLastName, tiEmail, tiPhone, tiCity, tiZip,
            tiPassword, tiDob, tiAddress, tiOLdPass, tiConfirmPass;
    ProfileCountry profileCountry;
    ProfileState profileState;
    Spinner spinnerCountry, spinnerState;
    private int success;
    private Button saveProfile;
    private LinearLayout layoutProfile;
    TextView tvDOB;
    /**
     * Static, and pointed at a new bar each time create_ProgressBar runs. The callbacks and
     * onDestroy hide only the bar created most recently.
     */
    public static ProgressBar progressBar;
    /**
     * currentYear, currentMonth and currentDay hold today's date and are set by dateForDOB as the
     * picker's start date. intStateIndex comes from the response's "stateindex" and is used as a
     * position in the state spinner.
     */
    private int currentYear, currentMonth, currentDay, intStateIndex,
            currentHour, currentMin;
    /**
     * strCountryName and strStateName are set in onItemSelected to the selected item's ID.
     * strCountryIndex holds the customer's CountryID from the response and is matched against each
     * country's ID.
     */
    private  String strCountryName, strStateName, strCountryIndex;

    SharedPreferences sharedPreferences;
    /**
     * Last parsed response. setUpdateDate and both spinner setters read from it, so it must be
     * assigned before they run.
     */
    JSONObject jsonObject;

    int camera_Capture = 1, gallery_Image = 2;
    /**
     * Both request callbacks reset this to null, and onClick only sends an update while it is
     * null.
     */
    Bitmap bitmap = null;
    /**
     * Starts empty. It is filled from the response or from the picker and sent as "dob".
     */
    private String strDob = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_customer_detail, container, false);
        // This preferences file supplies the contract, customer and user IDs and the auth token
        // that map_Key_Value reads for every request.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        String user_id = sharedPreferences.getString("user_id", null);
        String pcpUserId = sharedPreferences.getString("pcp_user_id", null);
        String user_cizacl_role_id = sharedPreferences.getString("user_cizacl_role_id", null);

        System.out.println(user_id + " " + pcpUserId + " " + user_cizacl_role_id);


        // The views must be bound before the fetch, because the request disables saveProfile and
        // the response writes into the fields.
        init_Widgtes(view);
        services_Webservices("customerprofile");
        return view;
    }

    private void init_Widgtes(View view) {
        etFstNAme = (EditText) view.findViewById(R.id.et_firstName);
        et_LastName = (EditText) view.findViewById(R.id.et_LastName);
        etEmail = (EditText) view.findViewById(R.id.et_Email_Update);
        etPhone = (EditText) view.findViewById(R.id.et_Phone);
        etAddress = (EditText) view.findViewById(R.id.et_Address);
        etCity = (EditText) view.findViewById(R.id.et_City);
        etPassword = (EditText) view.findViewById(R.id.et_Password_Update);
        etZip = (EditText) view.findViewById(R.id.et_Zip);
        etConfrimPassword = (EditText) view.findViewById(R.id.et_Password_Confirm);
        etOldPassword = (EditText) view.findViewById(R.id.et_Password_Old);

        tiFstName = (TextInputLayout) view.findViewById(R.id.inputUpdate_FirsttName);
        tiLastName = (TextInputLayout) view.findViewById(R.id.inputUpdate_LastName);
        tiAddress = (TextInputLayout) view.findViewById(R.id.inputAddress);
        tiPhone = (TextInputLayout) view.findViewById(R.id.input_Phone);
        tiEmail = (TextInputLayout) view.findViewById(R.id.inputUpdate_Email);
        tiCity = (TextInputLayout) view.findViewById(R.id.inputCity);
        tiZip = (TextInputLayout) view.findViewById(R.id.inputZip);
        tiPassword = (TextInputLayout) view.findViewById(R.id.inputPassword_Update);
        tiOLdPass = (TextInputLayout) view.findViewById(R.id.inputPassword_Old);
        tiConfirmPass = (TextInputLayout) view.findViewById(R.id.inputPassword_confirm);
        tvDOB = (TextView) view.findViewById(R.id.tvDOb);
        spinnerCountry = (Spinner) view.findViewById(R.id.spinnerCountry);
        spinnerState = (Spinner) view.findViewById(R.id.spinnerState);
        saveProfile = (Button) view.findViewById(R.id.saveProfile);
        layoutProfile = (LinearLayout) view.findViewById(R.id.layoutProfileCountry);

        // listeners
        saveProfile.setOnClickListener(this);
        tvDOB.setOnClickListener(this);
        spinnerCountry.setOnItemSelectedListener(this);
        spinnerState.setOnItemSelectedListener(this);
    }

    /**
     * Each call adds another full-screen, centred LinearLayout on top of the activity content and
     * puts a new spinning bar in it. The callbacks only set that bar to GONE, and the layout
     * itself stays in the content view.
     */
    public void create_ProgressBar() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getActivity().addContentView(layout, params);

        progressBar = new ProgressBar(getActivity());
        layout.addView(progressBar);
    }

    /**
     * Sends one request for the given key: "customerprofile" fetches the profile,
     * "customerprofileupdate" saves it. Both callbacks hide the progress bar and re-enable save
     * before doing anything else.
     */
    private void services_Webservices(final String function_key) {
        // If validation fails, this returns before any progress bar is shown or the button is
        // disabled, so the screen stays usable.
        if (!map_Key_Value(function_key))
            return;
        create_ProgressBar();
        // Save stays disabled until one of the callbacks runs, which stops a second submit while a
        // request is in flight.
        saveProfile.setEnabled(false);
        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        {
                            bitmap = null;
                            progressBar.setVisibility(View.GONE);
                            saveProfile.setEnabled(true);
                            try {
                                jsonObject = new JSONObject(response);
                                // On success, a fetch fills the form and an update only shows the
                                // server's message. Any other "success" value shows the message
                                // for either key.
                                if (jsonObject.getInt("success") == 1) {
                                    if (function_key.equals("customerprofile")) {
                                        // The state index and country ID are read first because
                                        // setSpinnerState and setSpinnerCountry depend on them. If
                                        // either key is missing, getInt or getString throws and
                                        // the form is not filled at all.
                                        intStateIndex = jsonObject.getInt("stateindex");
                                        JSONObject jsonObjectCustomer = jsonObject.getJSONObject("customer");
                                        strCountryIndex = jsonObjectCustomer.getString("CountryID");
                                        setUpdateDate();
                                        setSpinnerCountry();
                                        setSpinnerState();
                                    } else {
                                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();

                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    bitmap = null;
                    progressBar.setVisibility(View.GONE);
                    saveProfile.setEnabled(true);
                    String message = "ServiceDesk app encountered an internal error. Please try again.";
                    // A specific message is chosen only when no HTTP response arrived: a timeout
                    // gives "Request timeout" and no connection gives "Failed to connect server".
                    // Anything else, such as a server answering with status 500 (networkResponse
                    // is set), keeps the generic message.
                    if (volleyError.networkResponse == null) {
                        if (volleyError.getClass().equals(TimeoutError.class)) {
                            message = "Request timeout";
                        } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                            message = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();

                } catch (NullPointerException e) {

                }


            }
        });

        stringRequest.setShouldCache(false);
        // Initial timeout of 0 ms, one retry and a backoff multiplier of 1.0. Caching is turned
        // off just above, so every fetch goes to the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        // Queued on the app-wide singleton queue, whose callbacks arrive on the main thread.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds the parameters and returns false only when an update fails checkEditTExtEmpty. Any
     * key other than "customerprofileupdate" produces a plain profile fetch. The IDs, "os",
     * "isVcsUser" and the token are added to both kinds. A preference that was never saved is put
     * in as null.
     */
    private boolean map_Key_Value(String key) {
        map = new HashMap<>();
        if (key.equals("customerprofileupdate")) {
            if (!checkEditTExtEmpty()) {
                return false;
            }
            map.put("function", "customerprofileupdate");
            map.put("CustomerFName", etFstNAme.getText().toString());
            map.put("CustomerLName", et_LastName.getText().toString());
            map.put("Email", etEmail.getText().toString());
            map.put("Phone", etPhone.getText().toString());
            map.put("FullAddress", etAddress.getText().toString());
            map.put("CityName", etCity.getText().toString());
            map.put("ZipCode", etZip.getText().toString());
            // These carry the spinner IDs, not display names. They are null if the spinners have
            // not yet reported a selection.
            map.put("Country", strCountryName);
            map.put("State", strStateName);
            map.put("dob", strDob);
        } else {
            map.put("function", "customerprofile");
        }
        map.put("ContractID", sharedPreferences.getString("AdminContractID", null));
        map.put("CustomerID", sharedPreferences.getString("CustomerID", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("os", "android");
        map.put("isVcsUser","0");
        map.put("auth_token", sharedPreferences.getString("auth_token", null));
        return true;
    }

    /**
     * Checks connectivity first, then the fields in a fixed order, and stops at the first empty
     * one, so only one error shows and focus moves there. For example, with first name filled and
     * last name blank, tiLastName gets the error and address is never checked.
     */
    private boolean checkEditTExtEmpty() {
        boolean isConnected = new isNetworkAvailable(getActivity()).isConnectivity();
        if (!isConnected) {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!checkUserame(etFstNAme, tiFstName, str_LoginMsg)) {
            return false;

        }
        if (!checkUserame(et_LastName, tiLastName, str_LoginMsg)) {
            return false;
        }
        if (!checkUserame(etAddress, tiAddress, str_LoginMsg)) {
            return false;
        }
        if (!checkUserame(etEmail, tiEmail, str_LoginMsg)) {
            return false;
        }
        if (!checkUserame(etCity, tiCity, str_LoginMsg)) {
            return false;
        }
        if (!checkUserame(etPhone, tiPhone, str_LoginMsg)) {
            return false;
        }
        if (!checkUserame(etZip, tiZip, str_LoginMsg)) {
            return false;
        }
        return true;
    }

    /**
     * Trims before testing, so a field holding only spaces counts as empty. A non-empty field has
     * any earlier error cleared.
     */
    private boolean checkUserame(EditText et, TextInputLayout tiLayout, String emptyNull) {
        if (et.getText().toString().trim().isEmpty()) {
            tiLayout.setError(emptyNull);
            requestFocus(et);
            return false;
        } else {
            tiLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Builds the country list from "countrylist", using "nicename" for display and "id" as the ID.
     * A JSON error stops the loop, leaving only the entries parsed so far. After the adapter is
     * set, the first entry whose ID equals strCountryIndex is selected. If none matches, the
     * spinner stays at its first item.
     */
    private void setSpinnerCountry() {
        List<ProfileCountry> profileCountries = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("countrylist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectCountry = jsonArray.getJSONObject(i);
                profileCountry = new ProfileCountry();
                profileCountry.setCountryName(jsonObjectCountry.getString("nicename"));
                profileCountry.setCountryID(jsonObjectCountry.getString("id"));
                profileCountries.add(profileCountry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // ArrayAdapter shows each item using the object's toString, so the text seen in the
        // spinner comes from ProfileCountry.
        ArrayAdapter<ProfileCountry> dataAdapterCountry = new ArrayAdapter<ProfileCountry>(getActivity(), android.R.layout.simple_spinner_item, profileCountries);
        // Drop down layout style - list view with radio button
        dataAdapterCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerCountry.setAdapter(dataAdapterCountry);
        for (int j = 0; j < profileCountries.size(); j++) {
            String countryID = profileCountries.get(j).getCountryID();
            if (strCountryIndex.equals(countryID)) {
                spinnerCountry.setSelection(j);
                return;
            }
        }

    }

    /**
     * Builds the state list from "statelist" with "StateTitle" and "StateID". Unlike the country
     * spinner, it selects by position, using the server's stateindex directly. That index must
     * therefore be a valid position in the list as parsed.
     */
    private void setSpinnerState() {
        List<ProfileState> profileStates = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("statelist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectState = jsonArray.getJSONObject(i);
                profileState = new ProfileState();
                profileState.setState(jsonObjectState.getString("StateTitle"));
                profileState.setStateID(jsonObjectState.getString("StateID"));
                profileStates.add(profileState);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<ProfileState> dataAdapterState = new ArrayAdapter<ProfileState>(getActivity(), android.R.layout.simple_spinner_item, profileStates);
        // Drop down layout style - list view with radio button
        dataAdapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerState.setAdapter(dataAdapterState);
        spinnerState.setSelection(intStateIndex);
    }

    /**
     * Copies the customer object into the fields. If any key is missing, the exception skips all
     * the fields after it.
     */
    private void setUpdateDate() {
        try {
            JSONObject jsonObjectCustomer = jsonObject.getJSONObject("customer");
            etFstNAme.setText(jsonObjectCustomer.getString("CustomerFName"));
            et_LastName.setText(jsonObjectCustomer.getString("CustomerLName"));
            String streetAddress_2 = "";
            String homeAddress_2 = jsonObjectCustomer.getString("CustomerAddressLine2");
            // The JSON value null reads back as the string "null", so it is treated as having no
            // second line. The two lines are joined with no separator: "12 Main St" and "Apt 4"
            // become "12 Main StApt 4".
            if (homeAddress_2.equals("null")) {
                streetAddress_2 = "";
            } else streetAddress_2 = jsonObjectCustomer.getString("CustomerAddressLine2");
            etAddress.setText(jsonObjectCustomer.getString("CustomerAddressLine1") + streetAddress_2);
            etPhone.setText(jsonObjectCustomer.getString("PhoneHome"));
            etEmail.setText(jsonObjectCustomer.getString("PrimaryEmail"));
            etCity.setText(jsonObjectCustomer.getString("CityName"));
            etZip.setText(jsonObjectCustomer.getString("CustomerZIP"));
            // Kept exactly as the server sent it and sent back unchanged unless the user picks a
            // new date.
            strDob = jsonObjectCustomer.getString("CustomerDOB");
            tvDOB.setText(strDob);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException i) {
        } catch (NullPointerException n) {

        }
    }

    /**
     * Opens a date picker at today's date, with its maximum set to today so no future birth date
     * can be chosen.
     */
    private void dateForDOB() {
        final Calendar c = Calendar.getInstance();
        currentDay = c.get(Calendar.DAY_OF_MONTH);
        currentMonth = c.get(Calendar.MONTH);
        currentYear = c.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyleSame,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from zero, so 1 is added. With monthOfYear 2 and
                        // dayOfMonth 5 the text becomes "3/5/" followed by the year, with no zero
                        // padding.
                        int month = monthOfYear + 1;
                        strDob = month + "/" + dayOfMonth + "/" + year;
                        tvDOB.setText(month + "/" + dayOfMonth + "/" + year);
                    }
                }, currentYear, currentMonth, currentDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());// only past dates up to today
        datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;

        datePickerDialog.show();
    }

    /**
     * Leaves the last stored ID in place when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        // The label and the save button share this listener and are told apart by view ID.
        switch (view.getId()) {
            case R.id.tvDOb:
                dateForDOB();
                break;
            case R.id.saveProfile:
                // Hides the keyboard before sending, so the toasts and progress bar are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Validation happens later inside map_Key_Value, so a click with empty fields
                // shows an error and no request is sent.
                if (bitmap == null) {
                    services_Webservices("customerprofileupdate");
                }
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
        Spinner spinner = (Spinner) parent;
        if (spinner.getId() == R.id.spinnerCountry) {
            ProfileCountry profileCountry = (ProfileCountry) parent.getSelectedItem();
            strCountryName = profileCountry.getCountryID();
        } else {
            ProfileState profileState = (ProfileState) parent.getSelectedItem();
            strStateName = profileState.getStateID();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling stops Volley from delivering either callback after the fragment is gone.
        // stringRequest is always set here, because onCreateView's fetch passes map_Key_Value
        // without validation.
        stringRequest.cancel();
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
    }
}
