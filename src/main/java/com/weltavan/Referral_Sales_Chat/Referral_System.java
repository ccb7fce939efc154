/*
 * Shows a pull-to-refresh list of sales referral offers fetched from a web service, and lets the
 * user send a referral by email through a dialog. onViewCreated starts the first load and
 * onRefresh repeats it. services_Webservices builds its parameters through map_Key_Value from a
 * mode string ("data", "email", or anything else, which is sent as a referral ID), and it routes
 * the JSON reply by that same mode. setData_ListView turns the reply's "salesreferral" array into
 * the static row list behind the adapter. guest_Dialogue must run before an "email" request,
 * because it stores the chosen referral ID and binds the input fields that map_Key_Value reads.
 */
package com.weltavan.Referral_Sales_Chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Adaptor_MYPCP.Referral_System_Adaptor;
import com.weltavan.Navigation_Drawer.Check_EditText;
import com.weltavan.Navigation_Drawer.DashBoard_MyPCP;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Referral_System extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    Button btnReferralhistory;
    /**
     * Rows keyed by the constants below. The list is recreated empty in onViewCreated on first
     * creation, then cleared and refilled on each successful "data" reply; being static, it is
     * shared by every instance of this fragment.
     */
    public static ArrayList<HashMap<String, String>> listReferral;
    private HttpStringRequest stringRequest;
    ProgressBar pbGuest;
    /**
     * Static, so the request callbacks and onRefresh all reach the layout from the most recently
     * created view.
     */
    static SwipeRefreshLayout swipeRefreshLayout;
    private static ProgressBar progressCircle;
    View view;
    private EditText etEmail, etName, etPhone, etPhone1, etPhone2;
    /**
     * Set to true when onCreateView hands back an already inflated view, so that onViewCreated
     * skips setup and the automatic first load.
     */
    boolean isView = false;
    ListView lvReferral;
    static Referral_System_Adaptor referral_system_adaptor;
    /**
     * Assigned from "my_prefs" on first inflation; map_Key_Value and the back-key handler both
     * read it.
     */
    private static SharedPreferences sharedPreferences;
    private static TextView tvNoReferral;
    private static TextView tvTotal_Refrerral;
    private int removePos;
    /**
     * These keys both read each JSON item and store it in the row map, so they must match the
     * server's field names.
     */
    public static final String REFRERRAL_ID = "salesreferral_id";
    public static final String REFERRAL_TITLE = "salesreferral_title";
    public static final String DESCRIPTION = "salesreferral_desc";
    public static final String DESCRIPTION_HTML = "salesreferral_html";
    private static String strReferralCode;
    public static final String EMAIL = "salesreferral_email";
    public static final String PHONE = "salesreferral_phone";
    public static final String REFERRAL_IMG = "salesreferral_img";
    /**
     * Set by guest_Dialogue and sent as salesreferral_id in the "email" request.
     */
    private static String strReferralID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept in a field, so returning to this fragment reuses it
        // instead of rebuilding it and reloading the list.
        if (view == null) {
            view = inflater.inflate(R.layout.referal_system, container, false);
            // Preferences must be loaded before any request, because map_Key_Value reads the
            // session values from them.
            sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
            init_Widgets(view);
        } else {
            isView = true;
        }
        return view;

    }

    private void init_Widgets(View view) {

        progressCircle = (ProgressBar) view.findViewById(R.id.pbReferral);
        tvNoReferral = (TextView) view.findViewById(R.id.tvNo_Referral);
        tvTotal_Refrerral = (TextView) view.findViewById(R.id.tv_Total_Referral);
        btnReferralhistory = (Button) view.findViewById(R.id.btnReferralhistory);
        btnReferralhistory.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first creation wires up the refresh layout and the list; a reused view keeps
        // its existing rows.
        if (!isView) {
            listReferral = new ArrayList<>();
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sr_ReferralSystem);
            swipeRefreshLayout.setOnRefreshListener(Referral_System.this);
            // Posting to the layout's queue defers setRefreshing until after layout so the spinner
            // actually shows, then sends the first list request.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                    services_Webservices(getActivity(), "data");
                }
            });
            // Colors for refresh animation
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.dodgerblue), getResources().getColor(R.color.orange),
                    getResources().getColor(R.color.blue), getResources().getColor(R.color.gray));
            lvReferral = (ListView) view.findViewById(R.id.lvReferral);
        }

    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        services_Webservices(getActivity(), "data");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReferralhistory:
                ((Drawer_MyPCP) getActivity()).getFragment(new Referral_History(), -1);
                break;
        }
    }


    /**
     * The mode string picks both the request and the reply handling: "data" loads the list,
     * "email" sends a referral, and any other value goes out as a salesreferral_id with function
     * readreferralproduct, whose reply's ReferralUnreadCount updates the header. The activity is
     * used for toasts and for the adapter.
     */
    public void services_Webservices(final FragmentActivity activity, final String data) {
        stringRequest = new HttpStringRequest("https://service.example/mobile/webservices/final.php?version=9", map_Key_Value(data),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Both indicators are hidden before parsing, so a reply that fails to
                        // parse still stops the spinner.
                        progressCircle.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            jsonObject = new JSONObject(s);
                            Log.d("JSonREsponse", String.valueOf(jsonObject));
                            // If "success" is missing, getInt throws JSONException, which is
                            // caught below, and nothing is shown to the user.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                if (data.equals("data")) {
                                    // jsonObject must be assigned before this call, because
                                    // setData_ListView reads the array from that field.
                                    setData_ListView(activity);
                                    tvNoReferral.setText(jsonObject.getString("message"));
                                } else if (data.equals("email")) {
                                    Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                } else {
                                    String Referral_Unread_Count = jsonObject.getString("ReferralUnreadCount");
                                    tvTotal_Refrerral.setText(Referral_Unread_Count + " new referral options");
                                }
                            } else {
                                // On failure the header text is reset only for list loads, while
                                // the server's message is shown as a toast in every mode.
                                if (data.equals("data")) {
                                    tvTotal_Refrerral.setText("No new referral options");
                                }
                                progressCircle.setVisibility(View.GONE);
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Log.d("Null", String.valueOf(e.getMessage()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressCircle.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // This default text remains when the status code is not 404, 401, 400 or 500.
                String errorMessage = "MYPCP app encountered an internal error. Please try again.";
                NetworkResponse networkResponse = error.networkResponse;
                // With no HTTP response, such as a timeout or no connection, only the indicators
                // are hidden and no message is shown.
                if (networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                } else {
                    // The body is decoded with the platform default charset; if it lacks "status"
                    // or "message", the JSONException skips the toast entirely.
                    String responseBody = new String(networkResponse.data);
                    try {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        Log.d("JSonREsponsem multipart", String.valueOf(jsonResponse));
                        String status = jsonResponse.getString("status");
                        String message = jsonResponse.getString("message");

                        Log.e("Error Status", status);
                        Log.e("Error Message", message);

                        // For example, a 401 whose message is "Session expired" produces "Session
                        // expired Please login again".
                        if (networkResponse.statusCode == 404) {
                            errorMessage = "Resource not found";
                        } else if (networkResponse.statusCode == 401) {
                            errorMessage = message + " Please login again";
                        } else if (networkResponse.statusCode == 400) {
                            errorMessage = message + " Check your inputs";
                        } else if (networkResponse.statusCode == 500) {
                            errorMessage = message + " Something is getting wrong";
                        }
                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                        Log.i("Error", errorMessage);
                        error.printStackTrace();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        Log.d("App crasehd", "Scd Apointment");
                    }
                }
            }
        }
        );
        // Caching is off, so every refresh goes to the server.
        stringRequest.setShouldCache(false);
        // 30 s for the first attempt and one retry; with a backoff multiplier of 1, Volley doubles
        // the timeout for the retry, to 60 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                1,
                1f));
        // Requests go through the app-wide Volley queue, so their callbacks arrive on the main
        // thread.
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }

    // Map key pair
    private HashMap<String, String> map_Key_Value(String data) {
        // Keys specific to the mode go in first, then the session keys shared by all modes.
        HashMap<String, String> hm = new HashMap<>();
        if (data.equals("data")) {
            hm.put("function", "salesreferrallist");
        } else if (data.equals("email")) {
            hm.put("function", "sendsalesreferralemail");
            // Email mode reads the dialog's fields, so this map may only be built after
            // guest_Dialogue has bound them.
            hm.put("Email", etEmail.getText().toString());
            // The three phone parts are joined with no separator, e.g. "555" + "123" + "4567"
            // gives "5551234567".
            hm.put("Phone", etPhone.getText().toString() + etPhone1.getText().toString() + etPhone2.getText().toString());
            hm.put("Name", etName.getText().toString());
            hm.put("salesreferral_id", strReferralID);
            hm.put("FIManagerID", sharedPreferences.getString(DashBoard_MyPCP.bundle_Sales_Person_Id, null));
        } else {
            hm.put("function", "readreferralproduct");
            hm.put("salesreferral_id", data);
        }
        // Preferences that are absent are put in as null values.
        hm.put("DealerID", sharedPreferences.getString("DealerID", null));
        hm.put("ContractID", sharedPreferences.getString("contract_id", null));
        hm.put("CustomerID", sharedPreferences.getString("customer_id", null));
        hm.put("user_id", sharedPreferences.getString("user_id", null));
        hm.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));
        hm.put("os", "android");
        hm.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
        hm.put("auth_token", sharedPreferences.getString("auth_token", null));
        // Keep the auth token out of the log
        HashMap<String, String> logged = new HashMap<>(hm);
        logged.remove("auth_token");
        Log.d("json", logged.toString());
        return hm;
    }

    private void setData_ListView(FragmentActivity activity) {
        try {
            // The header count comes from DashBoard_MyPCP's static value, not from this reply.
            if (!DashBoard_MyPCP.REFERRAL_UNREAD_COUNT.equals("0")) {
                tvTotal_Refrerral.setText(DashBoard_MyPCP.REFERRAL_UNREAD_COUNT + " new referral options");
            } else {
                tvTotal_Refrerral.setText("No new referral options");
            }
            // Old rows are cleared before refilling so a refresh does not duplicate them; the
            // notify keeps the current adapter in step while the list is empty.
            if (!listReferral.isEmpty()) {
                listReferral.clear();
                referral_system_adaptor.notifyDataSetChanged();
            }
            jsonArray = jsonObject.getJSONArray("salesreferral");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject mJsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> hm = new HashMap<>();
                hm.put(REFRERRAL_ID, mJsonObject.getString(REFRERRAL_ID));
                hm.put(REFERRAL_TITLE, mJsonObject.getString(REFERRAL_TITLE));
                hm.put(DESCRIPTION, mJsonObject.getString(DESCRIPTION));
                hm.put(EMAIL, mJsonObject.getString(EMAIL));
                hm.put(PHONE, mJsonObject.getString(PHONE));

                // An empty image field is stored as the literal "No Image" instead of an empty
                // string.
                if (mJsonObject.getString(REFERRAL_IMG).equals("")) {
                    hm.put(REFERRAL_IMG, "No Image");
                } else {
                    hm.put(REFERRAL_IMG, mJsonObject.getString(REFERRAL_IMG));
                }
                listReferral.add(hm);
            }
            // A fresh adapter is built on each load. It is attached only when it has rows;
            // otherwise the empty-state text is shown, and the caller then fills that text with
            // the server's message.
            referral_system_adaptor = new Referral_System_Adaptor(activity, listReferral);
            if (referral_system_adaptor.getCount() != 0) {
                lvReferral.setAdapter(referral_system_adaptor);
            } else {
                tvNoReferral.setVisibility(View.VISIBLE);
            }
            // Restores the saved scroll position. The flag defaults to true and chatPos defaults
            // to 0, so the first row is selected unless the back handler has switched the flag
            // off.
            if (sharedPreferences.getBoolean("chatPosBoolean", true)) {
                lvReferral.setSelection(sharedPreferences.getInt("chatPos", 0));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Records the referral ID and position even if the dialog is already showing, but inflates and
     * shows the send form only when it is not, so a second tap does not rebuild an open dialog.
     */
    public void guest_Dialogue(final FragmentActivity activity, final AlertDialog alertDialog, String referralID, int pos) {
        removePos = pos;
        strReferralID = referralID;
        if (!alertDialog.isShowing()) {
            LayoutInflater li = activity.getLayoutInflater();
            View v = li.inflate(R.layout.referral_send_dialogue, null);
            alertDialog.setView(v);
            alertDialog.setCancelable(false);

            TextView tvDialogueRefCode = (TextView) v.findViewById(R.id.tvDialogue_Ref_Code);
            ImageView imgRefDialogue = (ImageView) v.findViewById(R.id.imgRef_Dialogue);

            pbGuest = (ProgressBar) v.findViewById(R.id.pbGuestLogin);

            etEmail = (EditText) v.findViewById(R.id.et_Referral_Email);
            etName = (EditText) v.findViewById(R.id.et_Referral_Name);
            etPhone = (EditText) v.findViewById(R.id.et_Referral_phone1);
            etPhone1 = (EditText) v.findViewById(R.id.et_Referral_phone2);
            etPhone2 = (EditText) v.findViewById(R.id.et_Referral_phone3);

            final TextInputLayout tiEmail = (TextInputLayout) v.findViewById(R.id.ti_Referral_Email);
            final TextInputLayout tiName = (TextInputLayout) v.findViewById(R.id.ti_Referral_Name);
            final TextInputLayout tiPhone = (TextInputLayout) v.findViewById(R.id.tiReferral_phone1);
            final TextInputLayout tiPhone1 = (TextInputLayout) v.findViewById(R.id.tiReferral_phone2);
            final TextInputLayout tiPhone2 = (TextInputLayout) v.findViewById(R.id.tiReferral_phone3);

            Button btnSubmitGuestLogin = (Button) v.findViewById(R.id.btn_Submit_Guest_Login);
            Button btnCancelGuestLogin = (Button) v.findViewById(R.id.btnCancel_GuestLogin);
            // Loads the image from DashBoard_MyPCP.strRes_Person_Img, showing ico_user until it
            // arrives.
            Picasso.with(activity).load(DashBoard_MyPCP.strRes_Person_Img).placeholder(R.drawable.ico_user).into(imgRefDialogue);
            // The same watcher class is attached to all three phone parts so focus moves forward
            // as each one fills.
            etPhone.addTextChangedListener(new AddnextListner());
            etPhone1.addTextChangedListener(new AddnextListner());
            etPhone2.addTextChangedListener(new AddnextListner());
            btnSubmitGuestLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in the order name, three phone parts, email, then the email and
                    // phone formats; the first check that fails stops the submit.
                    if (!new Check_EditText(activity).checkUserame(etName, tiName, "message")) {
                        return;
                    }
                    if (!new Check_EditText(activity).checkUserame(etPhone, tiPhone, "message")) {
                        return;
                    }
                    if (!new Check_EditText(activity).checkUserame(etPhone1, tiPhone1, "message")) {
                        return;
                    }
                    if (!new Check_EditText(activity).checkUserame(etPhone2, tiPhone2, "message")) {
                        return;
                    }
                    if (!new Check_EditText(activity).checkUserame(etEmail, tiEmail, "message")) {
                        return;
                    }
                    if (!Check_EditText.isValidEmail(etEmail.getText().toString())) {
                        Toast.makeText(activity, "Please type correct email", Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (!Check_EditText.isValidPhoneNumber(etPhone.getText().toString())) {
                        Toast.makeText(activity, "Please type correct phone number", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The request is built here, which reads the fields synchronously, so
                    // dismissing the dialog afterwards does not lose any input.
                    progressCircle.setVisibility(View.VISIBLE);
                    services_Webservices(activity, "email");
                    alertDialog.dismiss();
                    // After dismissal, the adapter's static dialog is replaced with a new, unshown
                    // one.
                    Referral_System_Adaptor.alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();

                }
            });
            btnCancelGuestLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("json", "cancel cliked");
                    try {
                        alertDialog.dismiss();
                        Referral_System_Adaptor.alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).create();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            });
            // The window resizes for the soft keyboard; ColorDrawable(0) makes the window
            // background fully transparent so only the inflated layout shows.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            alertDialog.show();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The root view must be focusable and focused to receive key events for the back handler
        // below.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // Leaving via back forgets the saved position and turns the
                                // restore flag off, so the next list load starts at the top;
                                // commit writes synchronously.
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.remove("chatPos");
                                editor.putBoolean("chatPosBoolean", false);
                                editor.commit();
                                // Volley does not deliver a cancelled request's response, so the
                                // callbacks will not touch this screen after navigation.
                                stringRequest.cancel();
                                ((Drawer_MyPCP) getActivity()).getFragment(new DashBoard_MyPCP(), -2);
                                return true;
                            }
                        }
                        return false;
                    }
                }
        );

    }

    /**
     * Moves focus across the three phone parts in steps of three characters and runs on every edit
     * in any of them. For example, with "55" in the first part focus stays there; typing a third
     * digit moves focus to the second part. If the first part drops below three characters, focus
     * returns to it even while another part is being edited.
     */
    private class AddnextListner implements TextWatcher {
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (etPhone.getText().toString().trim().length() < 3) {
                etPhone.requestFocus();
            } else if (etPhone.getText().toString().trim().length() > 2 && etPhone1.getText().toString().trim().length() < 3) {
                etPhone1.requestFocus();
            } else if (etPhone1.getText().toString().trim().length() > 2 && etPhone2.getText().toString().trim().length() < 3) {
                etPhone2.requestFocus();
            }
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }

    }

}
