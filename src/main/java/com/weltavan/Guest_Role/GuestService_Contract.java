/*
 * Searches for contracts by VIN or by contract number: the query is posted to a web service, and
 * on success the first matching contract's fields are saved in shared preferences before the host
 * activity switches to a profile fragment. onCreateView wires the widgets and the radio listener,
 * then either starts a lookup at once for a user flagged in preferences or waits for the search
 * button. The parsed response is kept in a field so that spinnerContract_Data can turn every
 * contract entry into a GuestContract_no and save the whole list as Gson text. The back key
 * empties the back stack and returns to the dashboard fragment.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.bohush.geometricprogressview.GeometricProgressView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestService_Contract extends Fragment implements View.OnClickListener {

    /**
     * The "my_prefs" store, opened in onCreateView. Every method reads session flags from it or
     * writes contract data to it.
     */
    SharedPreferences sharedPreferences;
    LinearLayout layout;
    Button btnGuestSearch, btnMore_Product;
    EditText etSearch;
    TextInputLayout tiSearchGuest;
    RadioGroup radioGroup;
    RadioButton radioBtnvin, radioBtnContract;
    /**
     * Sent as search_by. It holds only "VIN" or "ContractNo", and it starts as "VIN" to match the
     * radio button that radio_GroupChecked checks first.
     */
    private String strRadioBtn = "VIN";
    /**
     * Sent as search_text. It is filled from the text box on a manual search, or from the userKey
     * preference on the automatic lookup.
     */
    String strSearch;

    /**
     * Filled by spinnerContract_Data. A new empty list is made on each onCreateView.
     */
    public ArrayList<GuestContract_no> arrayListContract;
    /**
     * The last parsed response. onResponse assigns it before calling spinnerContract_Data, which
     * reads it, so that order must be kept.
     */
    private JSONObject jsonObject;
    GeometricProgressView geometricProgressView;

    private static final String str_loginMsg = "Please type here";
    /**
     * Preference keys under which the first contract's fields are stored, so other screens can
     * read them by these public names.
     */
    public static final String
            GUEST_CUSTOMER_NAME = "guestName",
            GUEST_PRIMARY_EMAIL = "guestEmail",
            GUEST_TEL = "guestPhone",
            GUEST_VIN = "guestVinContract",
            GUEST_CONTRACT = "guestContract",
            GUEST_ADDRESS = "guestAddress",
            GUEST_CITY = "guestCity",
            GUEST_STATE = "guestState",
            GUEST_ZIP = "guestZIp",
            GUEST_INQUIRY_PHONE = "guestInq_Phone",
            GUEST_INQUIRY_EMAIL = "guestInq_Email",
            GUEST_ROAD_TEl = "guest_roadTel",
            GUEST_ROAD_TEXT = "guest_roadTeXT",
            GUEST_COVERAGE_CODE = "coverageCode_guest",
            GUEST_MAKE = "VehMake",
            GUEST_MODEL = "VehModel",
            GUEST_YEAR = "VehYear",
            GUEST_COMPANY_ID = "CompanyID",
            GUEST_VEHICLE_MILEAGE = "RecentMileage",
            GUEST_COMPANY_IMAGE = "CompanyImage";
    /**
     * The value of GUEST_SEARCH is the same "guestSEarch" key that onCreateView reads to refill
     * the search box.
     */
    private static final String
            GUEST_LOGIN = "guestlogin",
            GUEST_SEARCH = "guestSEarch";

    private HttpStringRequest stringRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adminservice_contract, container, false);
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        arrayListContract = new ArrayList<>();
        init_Widgets(view);
        // Runs before the isVcsUser block below, so the automatic "ContractNo" choice is not
        // overwritten by the default "VIN" selection.
        radio_GroupChecked();

        // The null check comes first because getString returns the null default when the key is
        // absent. For "1", the lookup uses the stored userKey as a contract number, and the form
        // is hidden. Passing "vcsuser" makes services_Webservices skip the input check and send
        // isVcsUser.
        if (sharedPreferences.getString("isVcsUser", null)!= null && sharedPreferences.getString("isVcsUser", null).equals("1")) {
            strRadioBtn = "ContractNo";
            strSearch = sharedPreferences.getString("userKey",null);
            layout.setVisibility(View.GONE);
            geometricProgressView.setVisibility(View.VISIBLE);
            services_Webservices("vcsuser");
        }

        // Refills the box with the text saved on the last successful search. The back key handler
        // sets GuestBack to false.
        if (sharedPreferences.getBoolean("GuestBack", false)) {
            etSearch.setText(sharedPreferences.getString("guestSEarch", null));
        }

        return view;
    }

    // Radiogroup Checked
    private void radio_GroupChecked() {
        // Checking VIN before the listener is attached means the listener does not fire for this
        // first check. strRadioBtn already holds "VIN".
        radioBtnvin.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtnVin_guest:
                        strRadioBtn = "VIN";
                        break;

                    case R.id.radioBtnCon_guest:
                        strRadioBtn = "ContractNo";
                        break;
                }
            }
        });
    }

    // Initialized widgets
    private void init_Widgets(View view) {
        layout = view.findViewById(R.id.layout_Guest);
        etSearch = view.findViewById(R.id.etGuestService_Search);
        tiSearchGuest = view.findViewById(R.id.tilayoutGuestService);
        radioGroup = view.findViewById(R.id.radioGrpGuest);
        radioBtnvin = view.findViewById(R.id.radioBtnVin_guest);
        radioBtnContract = view.findViewById(R.id.radioBtnCon_guest);
        btnGuestSearch = view.findViewById(R.id.btnGuestSearch);
        btnMore_Product = view.findViewById(R.id.btnGuestProducts);
        geometricProgressView = view.findViewById(R.id.pbGuestContract);


        try {
            // Shows the products button only when isVcsUser is not "2" and guest_prefs is stored
            // as false. An absent guest_prefs defaults to true and keeps the button as the layout
            // sets it. If isVcsUser is absent, the equals call on null throws and the catch only
            // logs it.
            if (!sharedPreferences.getString("isVcsUser", null).equals("2") && !sharedPreferences.getBoolean("guest_prefs", true)) {
                btnMore_Product.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("json", e.getMessage());
        }
        btnGuestSearch.setOnClickListener(this);
        btnMore_Product.setOnClickListener(this);
    }

    // Call the webservice
    private void services_Webservices(String data) {
        HashMap<String, String> params = new HashMap<>();
        // "data" marks a manual search: the input is checked and read from the box. Any other
        // argument keeps strSearch as already set and adds isVcsUser to the parameters.
        if (data.equals("data")) {
            // Returns before the button is disabled, so empty input changes nothing but the error
            // text.
            if (!checkUserame(etSearch, tiSearchGuest, str_loginMsg)) {
                return;
            }
            strSearch = etSearch.getText().toString();
        } else {
            params.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        }
        params.put("function", "searchvsccontract");
        params.put("search_text", strSearch);
        params.put("search_by", strRadioBtn);
        params.put("os", "android");

        // Blocks repeat searches while a request is in flight. Both the success listener and the
        // error listener enable the button again.
        btnGuestSearch.setEnabled(false);
        geometricProgressView.setVisibility(View.VISIBLE);

        try {
            stringRequest = new HttpStringRequest("https://service-portal.example/mobile/webservices/final.php?version=9", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    btnGuestSearch.setEnabled(true);
                    geometricProgressView.setVisibility(View.GONE);
                    try {
                        jsonObject = new JSONObject(response);
                        Log.d("JSonREsponse", String.valueOf(jsonObject));
                        // Any value other than 1 shows the server's message. A missing "success"
                        // key throws JSONException, which is only printed.
                        if (jsonObject.getInt("success") == 1) {
                            // Must follow the assignment of jsonObject above. The local jsonObject
                            // declared just below shadows the field and holds only the first
                            // entry. An empty ContractList makes getJSONObject(0) throw, so
                            // nothing is saved and no navigation happens.
                            spinnerContract_Data();
                            JSONArray jsonArray = jsonObject.getJSONArray("ContractList");
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString(GUEST_SEARCH, etSearch.getText().toString());
                            editor.putString(GUEST_VIN, jsonObject.getString("VIN"));
                            // First and last names are joined with one space, so "Ann" and "Lee"
                            // are stored as "Ann Lee".
                            editor.putString(GUEST_CUSTOMER_NAME, jsonObject.getString("CustomerFName") + " " + jsonObject.getString("CustomerLName"));
                            editor.putString(GUEST_CONTRACT, jsonObject.getString("ContractNo"));
                            editor.putString(GUEST_TEL, jsonObject.getString("PhoneNo"));
                            editor.putString(GUEST_PRIMARY_EMAIL, jsonObject.getString("PrimaryEmail"));
                            editor.putString(GUEST_ADDRESS, jsonObject.getString("Address"));
                            editor.putString(GUEST_CITY, jsonObject.getString("City"));
                            editor.putString(GUEST_STATE, jsonObject.getString("State"));
                            editor.putString(GUEST_ZIP, jsonObject.getString("Zip"));
                            editor.putString(GUEST_INQUIRY_PHONE, jsonObject.getString("InquiryCallPhone"));
                            editor.putString(GUEST_INQUIRY_EMAIL, jsonObject.getString("CompanyEmail"));
                            editor.putString(GUEST_COVERAGE_CODE, jsonObject.getString("CoverageID"));
                            editor.putString(GUEST_COMPANY_ID, jsonObject.getString("CompanyID"));
                            editor.putString(GUEST_ROAD_TEl, jsonObject.getString("RoadSideCallPhone"));
                            editor.putString(GUEST_ROAD_TEXT, jsonObject.getString("RoadsideAssistance"));
                            editor.putString(GUEST_LOGIN, jsonObject.getString("RoadsideAssistance"));
                            editor.putString(GUEST_MAKE, jsonObject.getString("VehMake"));
                            editor.putString(GUEST_MODEL, jsonObject.getString("VehModel"));
                            editor.putString(GUEST_YEAR, jsonObject.getString("VehYear"));
                            editor.putString(GUEST_VEHICLE_MILEAGE, jsonObject.getString("RecentMileage"));
                            editor.putString(GUEST_COMPANY_IMAGE, jsonObject.getString("CompanyImage"));
                            // commit writes synchronously, so the values are on disk before the
                            // screen switch that follows.
                            editor.commit();
                            ((Drawer_MyPCP) getActivity()).getFragment(new GuestProfile_Detail(), -1);
                        } else {
                            Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A NullPointerException, such as the one raised when the fragment is
                        // detached and getActivity returns null, is swallowed with no message.
                        e.printStackTrace();
                    } catch (NullPointerException ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        geometricProgressView.setVisibility(View.GONE);
                        btnGuestSearch.setEnabled(true);
                        // The default message is replaced only when no network response arrived
                        // and the error's class is exactly TimeoutError or NoConnectionError.
                        // Because getClass().equals ignores subclasses, any other error keeps the
                        // default.
                        String message = "CarPlan app encountered an internal error. Please try again.";
                        if (volleyError.networkResponse == null) {
                            if (volleyError.getClass().equals(TimeoutError.class)) {
                                message = "Request timeout";
                            } else if (volleyError.getClass().equals(NoConnectionError.class)) {
                                message = "Failed to connect server";
                            }
                        }
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    } catch (NullPointerException ex) {
                    }
                }
            });
            // With caching off, each search reaches the server. The retry policy takes an initial
            // timeout of 0 ms, 1 retry and a backoff multiplier of 1.
            stringRequest.setShouldCache(false);
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
            AppSingleton.getInstance().addToRequestQueue(stringRequest);
        } catch (NullPointerException ex) {
        }
    }


    // Pop fragments
    private void finish_Fragment() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the count stays the same while the loop runs and one
        // pop is queued per entry. For example, 3 entries queue 3 pops, which empties the stack.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
    }

    //  Spinner Data
    private void spinnerContract_Data() {
        try {
            // Each entry is appended to arrayListContract, which is not cleared here. A missing
            // field throws JSONException and stops the loop: entries added so far stay in the
            // list, but the Gson text is not saved under "keyarraylist".
            JSONArray jsonArray = jsonObject.getJSONArray("ContractList");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                GuestContract_no dataContract = new GuestContract_no();
                dataContract.setVIN(jsonObject.getString("VIN"));
                dataContract.setName(jsonObject.getString("CustomerFName") + " " + jsonObject.getString("CustomerLName"));
                dataContract.setContract(jsonObject.getString("ContractNo"));
                dataContract.setTel(jsonObject.getString("PhoneNo"));
                dataContract.setPrimary_Email(jsonObject.getString("PrimaryEmail"));
                dataContract.setAddress(jsonObject.getString("Address"));
                dataContract.setCity(jsonObject.getString("City"));
                dataContract.setState(jsonObject.getString("State"));
                dataContract.setZIP(jsonObject.getString("Zip"));
                dataContract.setInquiryPhone(jsonObject.getString("InquiryCallPhone"));
                dataContract.setInquiryEmail(jsonObject.getString("CompanyEmail"));
                dataContract.setCoverageCode(jsonObject.getString("CoverageID"));
                dataContract.setRoadTel(jsonObject.getString("RoadSideCallPhone"));
                dataContract.setRoadText(jsonObject.getString("RoadsideAssistance"));
                dataContract.setMake(jsonObject.getString("VehMake"));
                dataContract.setModel(jsonObject.getString("VehModel"));
                dataContract.setYear(jsonObject.getString("VehYear"));
                arrayListContract.add(dataContract);
            }

            Gson gson = new Gson();
            String jsonText = gson.toJson(arrayListContract);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("keyarraylist", jsonText);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // check validation
    private boolean checkUserame(EditText name, TextInputLayout textinputLayout, String msg) {
        // Trimming makes input of only spaces count as empty. The text actually sent is the
        // untrimmed box content.
        if (name.getText().toString().trim().isEmpty()) {
            textinputLayout.setError(msg);
            requestFocus(name);
            return false;
        } else {
            // Clears any error left from an earlier empty attempt.
            textinputLayout.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the field.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGuestSearch:
                // The keyboard is hidden before the search, so it does not cover the progress view
                // or a toast.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                services_Webservices("data");
                break;

            case R.id.btnGuestProducts:
                ((Drawer_MyPCP) getActivity()).getFragment(new Guest_More_Products(), -1);
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused, or its OnKeyListener receives no key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of the back key is handled, so one press acts once. The
                // matching key-up falls through and returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Cleared so that the search box is not refilled the next time this screen
                        // opens.
                        sharedPreferences.edit().putBoolean("GuestBack", false).commit();
                        finish_Fragment();
                        ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                        // Returning true consumes the event, so the activity's default back
                        // handling does not also run.
                        return true;
                    }

                }
                return false;
            }
        });
    }

}
