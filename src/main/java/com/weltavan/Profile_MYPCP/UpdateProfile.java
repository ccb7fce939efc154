/*
 * Loads the signed-in customer's profile from a web service, fills an editable form with country
 * and state spinners, and sends the edits back. On creation it posts a "customerprofile" request,
 * and its success handler fills the fields and both spinners from the shared jsonObject. Save runs
 * map_Key_Value, which validates the form and, when any password field is filled, checks the old
 * password against the stored one. It then sends a plain form request, or a multipart request with
 * the picked camera or gallery image as JPEG bytes. After a successful update the first name is
 * stored in SharedPreferences and shown as the drawer toolbar title.
 */
package com.weltavan.Profile_MYPCP;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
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
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Navigation_Drawer.DataPart;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.Network_Volley.Multipart_Volley;
import com.weltavan.R;
import com.weltavan.Web_Services.isNetworkAvailable;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfile extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{

    /**
     * Request codes for startActivityForResult; onActivityResult compares requestCode against them
     * to tell a camera result from a gallery result.
     */
    int camera_Capture = 1, gallery_Image = 2;
    /**
     * Request code for the camera permission prompt, matched again in onRequestPermissionsResult.
     */
    private final static int REQUEST_CAMERA = 323;
    /**
     * Image picked from camera or gallery; non-null makes Save send the multipart request. Both
     * services_Webservices handlers and the multipart success handler clear it, but the multipart
     * error handler does not, so a failed upload keeps the image for the next Save.
     */
    Bitmap bitmap = null;
    /**
     * intStateIndex comes from the load response and is used as a position in the state spinner;
     * currentDay, currentMonth and currentYear seed the date picker.
     */
    private int intStateIndex, success, currentDay, currentMonth, currentYear,currentHour, currentMin;
    /**
     * strCountryName and strStateName receive IDs, not names, from onItemSelected; strCountryIndex
     * is the server's CountryID used for preselection; lastChar is the phone field's last
     * character before an edit; strDob starts empty until loaded or picked and is sent as "dob".
     */
    private String strCountryName, strStateName, strCountryIndex, lastChar, strDob = "";
    /**
     * Error text shown under any required field left blank.
     */
    private static final String str_loginMsg = "Please type here";
    private LinearLayout layoutProfile;

    EditText etOldPassword, etConfrimPassword, et_LastName, etFstNAme, etEmail, etPhone, etAddress, etCity, etPassword, etZip, etDOB;
    TextInputLayout tiLastName, tiFstName, tiOLdPass, tiEmail, tiPhone, tiAddress, tiCity, tiPassword, tiZip, tiConfirmPass, tiDob;
    TextView tvDOB;
    Spinner spinnerCountry, spinnerState;
    ImageView imgUpload, imgShow;
    private Button saveProfile;

    /**
     * Static, and replaced by every create_ProgressBar call; the handlers and onDestroy hide
     * whichever bar was created last.
     */
    public static ProgressBar progressBar;

    /**
     * Last response parsed by services_Webservices; setUpdateDate, setSpinnerCountry and
     * setSpinnerState all read their data from it.
     */
    JSONObject jsonObject;
    ProfileState profileState;
    ProfileCountry profileCountry;

    /**
     * Kept so onDestroy can cancel it.
     */
    private HttpStringRequest stringRequest;
    private Multipart_Volley multipartRequest;
    /**
     * Rebuilt from scratch on each map_Key_Value call and used as the request parameters.
     */
    HashMap<String, String> map;
    /**
     * The "my_prefs" store supplies session values and "passKey", and receives "CustomerName"
     * after an update.
     */
    SharedPreferences sharedPreferences ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.update_profile, container, false);

        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);

        // Views must be bound before the filters below are set and before the load request,
        // because its response writes into these views.
        init_Widgtes(v);

        // Phone and the password fields are not in this list, so only these fields are forced to
        // upper case.
        EditText editText[] = {etFstNAme, et_LastName, etAddress, etCity, etEmail, etZip};
        for (int i = 0; i<editText.length; i++){
            setEditText_upperCase(editText[i]);
        }

        // Initial load; the success branch for "customerprofile" fills the form and spinners.
        services_Webservices("customerprofile");

        return v;
    }

    /**
     * Binds every view by id. It registers this fragment as click listener for Save, the upload
     * image and the DOB text, and as selection listener for both spinners. onClick and
     * onItemSelected then tell the sources apart by view id.
     */
    private void init_Widgtes(View v){

        etFstNAme = (EditText) v.findViewById(R.id.et_firstName);
        et_LastName = (EditText) v.findViewById(R.id.et_LastName);
        etEmail = (EditText) v.findViewById(R.id.et_Email_Update);
        etPhone = (EditText) v.findViewById(R.id.et_Phone);
        etAddress = (EditText) v.findViewById(R.id.et_Address);
        etCity = (EditText) v.findViewById(R.id.et_City);
        etPassword = (EditText) v.findViewById(R.id.et_Password_Update);
        etZip = (EditText) v.findViewById(R.id.et_Zip);
        etConfrimPassword = (EditText) v.findViewById(R.id.et_Password_Confirm);
        etOldPassword = (EditText) v.findViewById(R.id.et_Password_Old);

        tiFstName = (TextInputLayout) v.findViewById(R.id.inputUpdate_FirsttName);
        tiLastName = (TextInputLayout) v.findViewById(R.id.inputUpdate_LastName);
        tiAddress = (TextInputLayout) v.findViewById(R.id.inputAddress);
        tiPhone = (TextInputLayout) v.findViewById(R.id.input_Phone);
        tiEmail = (TextInputLayout) v.findViewById(R.id.inputUpdate_Email);
        tiCity= (TextInputLayout) v.findViewById(R.id.inputCity);
        tiZip= (TextInputLayout) v.findViewById(R.id.inputZip);
        tiPassword = (TextInputLayout) v.findViewById(R.id.inputPassword_Update);
        tiOLdPass = (TextInputLayout) v.findViewById(R.id.inputPassword_Old);
        tiConfirmPass = (TextInputLayout) v.findViewById(R.id.inputPassword_confirm);
        tvDOB = (TextView) v.findViewById(R.id.tvDOb);

        spinnerCountry = (Spinner) v.findViewById(R.id.spinnerCountry);
        spinnerState = (Spinner) v.findViewById(R.id.spinnerState);
        saveProfile = (Button) v.findViewById(R.id.saveProfile);
        imgUpload = (ImageView) v.findViewById(R.id.img_Upload);
        imgShow = (ImageView) v.findViewById(R.id.imgShow_Update);
        layoutProfile = (LinearLayout) v.findViewById(R.id.layoutProfileCountry);

        saveProfile.setOnClickListener(this);
        imgUpload.setOnClickListener(this);
        tvDOB.setOnClickListener(this);

        spinnerCountry.setOnItemSelectedListener(this);
        spinnerState.setOnItemSelectedListener(this);
    }

    /**
     * setFilters replaces the field's whole filter array with a single AllCaps filter, which
     * upper-cases typed and pasted text.
     */
    private void setEditText_upperCase(EditText editText){
        editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.saveProfile:

                // Hides the keyboard before validation and the request start.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Without a picked image the profile goes as a plain form request; with one it
                // goes as multipart carrying the image bytes. Both paths validate through
                // map_Key_Value first.
                if (bitmap == null){


                    services_Webservices("customerprofileupdate");
                }else{

                    multipart_Volley("customerprofileupdate");
                }

                break;

            case R.id.tvDOb:
                dateForDOB();
                break;

            case R.id.img_Upload:
                UploadImages();
                break;
        }
    }

    /**
     * Adds a full-screen, centred LinearLayout to the activity's content and puts a new
     * ProgressBar inside it. The handlers only set the bar to GONE, so each call leaves its
     * container attached.
     */
    public void create_ProgressBar(){

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        getActivity().addContentView(linearLayout, linParams);
        progressBar = new ProgressBar(getActivity());
        linearLayout.addView(progressBar);
    }

    /**
     * The argument is the service function name. "customerprofile" loads the profile, and any
     * other value is handled as an update in the success branch. When map_Key_Value fails
     * validation, it returns before the progress bar is created or Save is disabled.
     */
    private void services_Webservices(final String customerprofile){

        if (!map_Key_Value(customerprofile))
            return;

        create_ProgressBar();                                                                        // create progressbar
        // Disabled so repeated taps cannot queue duplicate requests; both handlers enable it
        // again.
        saveProfile.setEnabled(false);

        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Clearing bitmap here means the next Save goes as a plain request unless
                        // a new image is picked.
                        bitmap = null;
                        progressBar.setVisibility(View.GONE);
                        saveProfile.setEnabled(true);
                        try {
                            jsonObject = new JSONObject(response);
                            // Only success == 1 counts; any other value shows the server's
                            // "message".
                            if (jsonObject.getInt("success") == 1){
                                if (customerprofile.equals("customerprofile")){
                                    // stateindex and CountryID are stored before the spinner
                                    // setters run, because setSpinnerState selects by
                                    // intStateIndex and setSpinnerCountry matches strCountryIndex.
                                    intStateIndex = jsonObject.getInt("stateindex");
                                    JSONObject jsonObject2 = jsonObject.getJSONObject("customer");
                                    strCountryIndex = jsonObject2.getString("CountryID");
                                    setUpdateDate();
                                    setSpinnerCountry();
                                    setSpinnerState();
                                }else {

                                    // Update branch: commit() writes the new first name
                                    // synchronously, and the drawer's static toolbar shows it at
                                    // once.
                                    sharedPreferences.edit().putString("CustomerName", etFstNAme.getText().toString()).commit();
                                    Drawer_MyPCP.toolbar.setTitle(etFstNAme.getText().toString());
                                    Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                }
                            }else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }catch (NullPointerException e){

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {

                    bitmap = null;
                    progressBar.setVisibility(View.GONE);
                    saveProfile.setEnabled(true);
                    String errorMsg = "Acme app encountered an internal error. Please try again.";
                    // Only errors without an HTTP response get specific text: timeout gives
                    // "Request timeout" and no connection gives "Failed to connect server". Every
                    // other error keeps the generic message.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMsg = "Request timeout";

                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMsg = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                }catch (NullPointerException e){

                }
            }
        });
        stringRequest.setShouldCache(false);
        // The initial timeout is 0 ms, and a backoff multiplier of 1 keeps it unchanged for each
        // retry; the multipart request uses 30000 ms instead.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        // Queued on the app-wide Volley queue held by AppSingleton.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Sends the profile update together with the picked image as a multipart POST. map_Key_Value
     * validates first, and a failure stops before any UI change. Unlike services_Webservices, this
     * success handler always treats the reply as an update result.
     */
    private void multipart_Volley(final String function){

        if (!map_Key_Value(function))
            return;
        saveProfile.setEnabled(false);
        create_ProgressBar();
        Multipart_Volley multipart_volley = new Multipart_Volley(Request.Method.POST, "https://service.example/mobile/webservices/final.php?version=9", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                progressBar.setVisibility(View.GONE);
                bitmap = null;
                saveProfile.setEnabled(true);
                // new String(byte[]) decodes the body with the platform's default charset before
                // JSON parsing.
                String res = new String(response.data);
                try {

                    JSONObject jsonObject = new JSONObject(res);
                    success = jsonObject.getInt("success");
                    if (success == 1){

                        sharedPreferences.edit().putString("CustomerName", etFstNAme.getText().toString()).commit();
                        Drawer_MyPCP.toolbar.setTitle(etFstNAme.getText().toString());
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (NullPointerException e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
                saveProfile.setEnabled(true);
                String errorMsg = "Acme app encountered an internal error. Please try again.";
                // With an HTTP response, the body must be JSON holding both "status" and
                // "message", or a JSONException leaves the generic text. 404 gets fixed text; 401,
                // 400 and 500 append a hint to the server message. For example, a 401 with message
                // "Token expired." shows "Token expired. Please login again". Any other status
                // keeps the generic text.
                if (error.networkResponse != null){
                    String statusError = new String(error.networkResponse.data);
                    try {
                        JSONObject jsonObject = new JSONObject(statusError);

                        jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        if (error.networkResponse.statusCode == 404)
                            errorMsg = "Resource not found";
                        else if (error.networkResponse.statusCode == 401)
                            errorMsg = message+" Please login again";
                        else if (error.networkResponse.statusCode == 400)
                            errorMsg = message+" Check your inputs";
                        else if (error.networkResponse.statusCode == 500)
                            errorMsg = message+" Something is getting wrong";
                    }catch (JSONException e){
                        e.printStackTrace();
                    }catch (NullPointerException e){

                    }
                }else if (error.getClass().equals(TimeoutError.class)){
                    errorMsg = "Request timeout";
                }else if (error.getClass().equals(NoConnectionError.class)){
                    errorMsg = "Failed to connect server";
                }
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                // bitmap is not cleared on this path, so Save can resend the same image.
                error.printStackTrace();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                map_Key_Value("customerprofileupdate");
                return map;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                params.put("uploadimg", new DataPart("file_avatar.jpg", imgConvert_ToBase64(), "image/jpeg"));
                return params;
            }
        };
        multipart_volley.setShouldCache(false);
        // Initial timeout of 30000 ms; the multiplier of 1 keeps it the same across retries.
        multipart_volley.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        AppSingleton.getInstance().addToRequestQueue(multipart_volley);
        // Stored so onDestroy can cancel an upload that is still pending.
        multipartRequest = multipart_volley;
    }


    /**
     * Builds the request map for the given function and returns false when a check fails, after
     * showing a field error or toast. For "customerprofileupdate" it validates the required
     * fields, then an optional password change, then adds the profile fields. Every successful
     * call also appends the session values from preferences. A missing preference key adds a null
     * value.
     */
    private boolean map_Key_Value(String function){

        map = new HashMap<>();

            if (function.equals("customerprofileupdate")) {

                if (!checkEditTExtEmpty())
                    return false;

                // The password block runs when any of the three password fields is non-empty. So
                // filling only the confirm field still requires the correct old password.
                if (!etOldPassword.getText().toString().equals("") || !etPassword.getText().toString().equals("") || !etConfrimPassword.getText().toString().equals("")){

                    // Compared with "passKey" from preferences. If no key is stored, getString
                    // returns null, equals(null) is false, and every password change is rejected
                    // here.
                    if (!etOldPassword.getText().toString().equals(sharedPreferences.getString("passKey", null))){
                        Toast.makeText(getActivity(), "Type correct old password", Toast.LENGTH_LONG).show();
                        return false;
                    }else if(etOldPassword.getText().toString().equals(etPassword.getText().toString())){
                        Toast.makeText(getActivity(), "Old and new Password cannot be same", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    if (!checkPasswordEmpty())
                        return false;

                    if (!etPassword.getText().toString().equals(etConfrimPassword.getText().toString())){

                        Toast.makeText(getActivity(), "Confirm password is incorrect", Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // "newpassword" and "isPasswordUpdate" are only present after every password
                    // check passes; otherwise neither key is sent.
                    map.put("newpassword", etPassword.getText().toString());
                    map.put("isPasswordUpdate", "1");
                }

                map.put("function", "customerprofileupdate");
                map.put("CustomerFName", etFstNAme.getText().toString());
                map.put("CustomerLName", et_LastName.getText().toString());
                map.put("Email", etEmail.getText().toString());
                map.put("Phone", etPhone.getText().toString());
                map.put("FullAddress", etAddress.getText().toString());
                map.put("CityName", etCity.getText().toString());
                map.put("ZipCode", etZip.getText().toString());
                // Country and State carry the IDs stored by onItemSelected, and are null if no
                // item was ever selected.
                map.put("Country", strCountryName);
                map.put("State", strStateName);
                // Either the DOB text from the server or the m/d/yyyy string built in dateForDOB;
                // "" if neither has happened.
                map.put("dob", strDob);
            }else
                map.put("function", "customerprofile");

        map.put("ContractID", sharedPreferences.getString("contract_id", null));
        map.put("CustomerID", sharedPreferences.getString("customer_id", null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("os", "android");
        map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        map.put("auth_token", sharedPreferences.getString("auth_token", null));

        return true;
    }

    /**
     * Only the new password is checked for blank; the confirm field is checked later by equality
     * with it.
     */
    private boolean checkPasswordEmpty(){

        if (!checkUserame(etPassword, tiPassword, str_loginMsg))
            return false;
        return true;
    }

    /**
     * Connectivity is checked first. The required fields follow in a fixed order (first name, last
     * name, address, email, city, phone, zip), and the first blank one gets the error and focus.
     * The email format is checked only after all of them are filled.
     */
    private boolean checkEditTExtEmpty(){

        if (!new isNetworkAvailable(getActivity()).isConnectivity()){

            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
            return false;
        }

        if (!checkUserame(etFstNAme, tiFstName, str_loginMsg))
            return false;

        if (!checkUserame(et_LastName, tiLastName, str_loginMsg))
            return false;

        if (!checkUserame(etAddress, tiAddress, str_loginMsg))
            return false;

        if (!checkUserame(etEmail, tiEmail, str_loginMsg))
            return false;

        if (!checkUserame(etCity, tiCity, str_loginMsg))
            return false;

        if (!checkUserame(etPhone, tiPhone, str_loginMsg))
            return false;

        if (!checkUserame(etZip, tiZip, str_loginMsg))
            return false;

        if (!isValidEmail(etEmail.getText().toString())){

            Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Builds ProfileCountry items from "countrylist", upper-casing each "nicename". If a
     * JSONException stops the loop, the countries parsed so far are kept. ArrayAdapter shows each
     * item's toString().
     */
    private void setSpinnerCountry(){

        ArrayList<ProfileCountry> arrayList = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("countrylist");
            for (int i = 0; i<jsonArray.length(); i++){
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                profileCountry = new ProfileCountry();
                profileCountry.setCountryName(jsonObject1.getString("nicename").toUpperCase());
                profileCountry.setCountryID(jsonObject1.getString("id"));
                arrayList.add(profileCountry);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(arrayAdapter);
        // Selects the entry whose ID equals the server's CountryID; with no match, the adapter's
        // first item stays selected. The selection listener then stores that item's ID in
        // strCountryName.
        for (int i = 0; i<arrayList.size(); i++){

            if (strCountryIndex.equals(arrayList.get(i).getCountryID())){
                spinnerCountry.setSelection(i);
                break;
            }
        }
    }

    /**
     * Builds ProfileState items from "statelist" and selects by the position intStateIndex sent by
     * the server, not by matching an ID.
     */
    private void setSpinnerState(){

        ArrayList<ProfileState> arrayList = new ArrayList<>();

        try {
            JSONArray jsonArray = jsonObject.getJSONArray("statelist");
            for (int i = 0; i<jsonArray.length(); i++){
                // This local jsonObject shadows the field only inside the loop; the field still
                // holds the whole response.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                profileState = new ProfileState();
                profileState.setState(jsonObject.getString("StateTitle").toUpperCase());
                profileState.setStateID(jsonObject.getString("StateID"));
                arrayList.add(profileState);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, arrayList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerState.setAdapter(arrayAdapter);
        spinnerState.setSelection(intStateIndex);
    }

    /**
     * Fills the form from the "customer" object, while the image URL is read from the top-level
     * "CustomerImage". A missing key throws JSONException and leaves the remaining fields, the DOB
     * and the phone watcher unset.
     */
    private void setUpdateDate(){

        try {
            JSONObject jsonObject1 = jsonObject.getJSONObject("customer");
            etFstNAme.setText(jsonObject1.getString("CustomerFName"));
            et_LastName.setText(jsonObject1.getString("CustomerLName"));
            etAddress.setText(jsonObject1.getString("CustomerAddressLine1"));
            etPhone.setText(jsonObject1.getString("PhoneHome"));
            etEmail.setText(jsonObject1.getString("PrimaryEmail"));
            etCity.setText(jsonObject1.getString("CityName"));
            etZip.setText(jsonObject1.getString("CustomerZIP"));

            // The placeholder avatar shows until the load finishes; on success the padding is
            // removed so the photo fills the view.
            Picasso.with(getActivity()).load(jsonObject.getString("CustomerImage"))
                    .placeholder(R.drawable.male_avatar).into(imgShow, new Callback() {
                @Override
                public void onSuccess() {
                    imgShow.setPadding(0, 0, 0, 0);
                }

                @Override
                public void onError() {

                }
            });

            // The DOB is shown exactly as the server sends it, while dateForDOB writes m/d/yyyy.
            strDob = jsonObject1.getString("CustomerDOB");
            tvDOB.setText(strDob);

            // insert dashes while the phone number is typed (xxx-xxx-...)
            etPhone.addTextChangedListener(new TextWatcher() {
                // The watcher is attached after the phone text is set above, so the loaded number
                // is not reformatted. For example, typing "555" makes the length 3 and appends "-"
                // to give "555-", and at "555-123" the length is 7 and another dash is added. The
                // appended dash re-enters the watcher at lengths 4 and 8, which match neither 3
                // nor 7.
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    int textLength = etPhone.getText().toString().length();
                    // With one character or fewer, lastChar keeps its previous value.
                    if (textLength > 1)
                        lastChar = etPhone.getText().toString().substring(textLength - 1);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    int textLength = etPhone.getText().toString().length();
                    // Backspacing "555-" sets lastChar to "-" before the change. The resulting
                    // length of 3 then adds no new dash, so the user can delete past it.
                    if (!"-".equals(lastChar)) {
                        if (textLength == 3 || textLength == 7) {
                            etPhone.append("-");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        }catch (JSONException e){
            e.printStackTrace();
        }catch (IllegalArgumentException | NullPointerException ex){

        }
    }

    /**
     * Offers Camera or Gallery. Camera returns early when the permission has just been requested,
     * and onRequestPermissionsResult opens the camera once it is granted. Gallery uses a
     * GET_CONTENT chooser below API 19 and ACTION_PICK on external images otherwise. Both gallery
     * paths answer with the gallery_Image code.
     */
    private void UploadImages(){
        final CharSequence[] items = {"Camera", "Gallery"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialogue_titleview, null);
        builder.setCustomTitle(dialogView);
        TextView textTitle = (TextView) dialogView.findViewById(R.id.tvDialogueTitle);
        textTitle.setText("Take Picture");
        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (items[i].equals("Camera")){
                    if (verifyCameraPermissions(getActivity()))
                        return;
                    takePhoto_Intent();
                }else if (items[i].equals("Gallery")){
                    if(Build.VERSION.SDK_INT < 19)
                    {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        try {
                            startActivityForResult(Intent.createChooser(intent, "Select a Picture to Upload"),
                                    gallery_Image);
                        } catch (ActivityNotFoundException ex)
                        {
                            Toast.makeText(getActivity(), "Please install a File Manager.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, gallery_Image);
                    }
                }
            }
        });
        getActivity().getWindow().setBackgroundDrawableResource(R.drawable.dialogue_box);
        getActivity().getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        builder.show();
    }

    /**
     * Without EXTRA_OUTPUT, the camera app returns a small thumbnail Bitmap in the "data" extra,
     * which onActivityResult reads.
     */
    private void takePhoto_Intent(){

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, camera_Capture);
    }

    /**
     * Returns true when the camera permission is missing and a request has been made, so the
     * caller stops; false means it is already granted.
     */
    private boolean verifyCameraPermissions(FragmentActivity activity){
        int permissionExternalMemory = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if(permissionExternalMemory != PackageManager.PERMISSION_GRANTED)
        {
            // Requested through the fragment, so the result arrives in this fragment's
            // onRequestPermissionsResult.
            this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return true;
        }
        return false;
    }

    /**
     * Stores the ID of the selected item. Any spinner other than the country spinner is treated as
     * the state spinner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {

        Spinner spinner = (Spinner) parent;
        if(spinner.getId() == R.id.spinnerCountry)
        {
            strCountryName = ((ProfileCountry) spinner.getSelectedItem()).getCountryID();
        }
        else
        {
            strStateName = ((ProfileState) spinner.getSelectedItem()).getStateID();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The picker opens on today's date, and setMaxDate stops future dates from being chosen.
     */
    private void dateForDOB(){

        Calendar calendar = Calendar.getInstance();
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        currentMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyleSame, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                // DatePicker months are 0-based. Picking 5 March 1990 gives i=1990, i1=2, i2=5, so
                // strDob is "3/5/1990", with no zero padding.
                int month = i1+1;
                strDob = month+"/"+i2+"/"+i;
                tvDOB.setText(month+"/"+i2+"/"+i);
            }
        }, currentYear, currentMonth, currentDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
        datePickerDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case REQUEST_CAMERA :

                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    takePhoto_Intent();
                }else {
                    Toast.makeText(getActivity(), "Permission denied using camera", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Only RESULT_OK is handled. Camera results read the thumbnail from the extras, and gallery
     * results decode the full bitmap from the returned Uri. The bytes from imgConvert_ToBase64 are
     * not kept here; getByteData compresses again when sending.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){

            try {
                if (requestCode == camera_Capture) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                    imgConvert_ToBase64();
                }else if (requestCode == gallery_Image){

                    Uri uri = data.getData();
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                    imgConvert_ToBase64();
                }
                // Shows the preview; from now on, a Save sends multipart until a response handler
                // clears bitmap.
                imgShow.setImageBitmap(bitmap);
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Compresses bitmap to JPEG at quality 70 and returns the raw bytes. It returns null when
     * bitmap is null.
     */
    private byte[] imgConvert_ToBase64(){
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
            byte[] imgByte = byteArrayOutputStream.toByteArray();
            return imgByte;
        }catch (NullPointerException e){
            return null;
        }
    }

    /**
     * Text that is blank after trim, including whitespace only, sets the layout's error and moves
     * focus to the field. A filled field turns the error display off.
     */
    private boolean checkUserame(EditText editText, TextInputLayout inputLayout, String str){
        if (editText.getText().toString().trim().isEmpty()){
            inputLayout.setError(str);
            requestFocus(editText);
            return false;
        }else {
            inputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The keyboard is only forced visible when the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Empty or null input is rejected before the Patterns.EMAIL_ADDRESS match is tried.
     */
    public final static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Cancels pending requests so their handlers do not run after the fragment is destroyed, and
     * hides the last progress bar created.
     */
    @Override
    public void onDestroy() {
        stringRequest.cancel();
        if (multipartRequest != null)
            multipartRequest.cancel();
        progressBar.setVisibility(View.GONE);
        super.onDestroy();
    }
}
