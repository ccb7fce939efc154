/*
 * Collects the buyer's name, address, email and phone for a plan already chosen and customized,
 * then sends the purchase to the web service. onCreateView reads the shared "my_prefs" store and
 * the static views of Guest_Plan_Detail_Customize to show the plan and total, and refills any
 * fields saved earlier for the same plan. On submit, map_Key_Value validates the fields, saves
 * them, and builds one parameter map from the plan, the customized amounts, the buyer and the
 * signed-in account; services_Webservices then posts that map. On success it records the order
 * data and opens Shop_Order_Success. The customize screen's static views must still hold their
 * values both when this fragment is created and when it submits.
 */
package com.weltavan.Guest_Role;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.weltavan.Ancillary_Coverages.Prefs_Constant;
import com.weltavan.Ancillary_Coverages.Warrenty_And_Ucc_Params;
import com.weltavan.Navigation_Drawer.Check_EditText;
import com.weltavan.Navigation_Drawer.Drawer_MyPCP;
import com.weltavan.Network_Volley.AppSingleton;
import com.weltavan.Network_Volley.HttpStringRequest;
import com.weltavan.R;
import com.weltavan.ShoppingAndPayment.Shop_Order_Success;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// Buyer information and purchase of the plan customized in Guest_Plan_Detail_Customize
public class Guest_UserInfo extends Fragment implements View.OnClickListener {

    // true once the buyer's fields are saved for the plan picked; picking a plan sets it false
    public static final String strGuestInfo_Boolean = "guestinfoboolean";

    /**
     * Message handed to Check_EditText for any empty field, shown through that field's
     * TextInputLayout.
     */
    private static final String str_loginMsg = "Please type here";
    /**
     * Keys for the six fields that only this screen stores; email and phone instead use the
     * Prefs_Constant keys that the first wizard step writes.
     */
    private static final String
            GUEST_INFO_FIRST_NAME = "guestInfo_FirstName",
            GUEST_INFO_LAST_NAME = "guestInfo_LastName",
            GUEST_INFO_ADDRESS = "guestInfo_Address",
            GUEST_INFO_CITY = "guestInfo_City",
            GUEST_INFO_STATE = "guestInfo_State",
            GUEST_INFO_ZIP = "guestInfo_Zip";

    TextView tvPlan, tvTotal;
    EditText etFirstName, etLastName, etAddress, etCity, etState, etZip, etEmail, etPhone;
    TextInputLayout tiFirstName, tiLastName, tiAddress, tiCity, tiState, tiZip, tiEmail, tiPhone;
    Button btnSubmit;
    private ProgressBar progressBar;

    /**
     * Three parallel arrays built in init_Widgets: index i names one field's EditText, its
     * TextInputLayout and its preference key, and buyerKey in map_Key_Value follows the same
     * order, so a field added or moved must change all four at the same index.
     */
    private EditText[] arrEditextName;
    private TextInputLayout[] arrTExtinpuName;
    private String[] arrSharedprefs;

    /**
     * Replaced with a fresh map on every valid submit, then captured by the request built in
     * services_Webservices.
     */
    private HashMap<String, String> map;
    private JSONObject jsonObject;
    private HttpStringRequest stringRequest;
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guest_userinfo, container, false);
        // The same "my_prefs" file the login screen writes, so the account keys read in
        // map_Key_Value come from there.
        sharedPreferences = getActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // init_Widgets must run first, because setDataTo_Widgtes loops over the arrays it creates.
        init_Widgets(view);
        setDataTo_Widgtes();
        return view;
    }

    private void init_Widgets(View view) {
        tvPlan = (TextView) view.findViewById(R.id.tvGuestInfo_Plan);
        tvTotal = (TextView) view.findViewById(R.id.tvGuestInfo_Total);

        etFirstName = (EditText) view.findViewById(R.id.etGuestInfo_FirstName);
        etLastName = (EditText) view.findViewById(R.id.etGuestInfo_LastName);
        etAddress = (EditText) view.findViewById(R.id.etGuestInfo_Address);
        etCity = (EditText) view.findViewById(R.id.etGuestInfo_City);
        etState = (EditText) view.findViewById(R.id.etGuestInfo_State);
        etZip = (EditText) view.findViewById(R.id.etGuestInfo_Zip);
        etEmail = (EditText) view.findViewById(R.id.etGuestInfo_Email);
        etPhone = (EditText) view.findViewById(R.id.etGuestInfo_Phone);

        tiFirstName = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_FirstName);
        tiLastName = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_LastName);
        tiAddress = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_Address);
        tiCity = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_City);
        tiState = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_State);
        tiZip = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_Zip);
        tiEmail = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_Email);
        tiPhone = (TextInputLayout) view.findViewById(R.id.inputGuestInfo_Phone);

        btnSubmit = (Button) view.findViewById(R.id.btnGuestInfo_Submit);
        progressBar = (ProgressBar) view.findViewById(R.id.pbGuest_UserInfo);

        arrEditextName = new EditText[]{etFirstName, etLastName, etAddress, etCity, etState, etZip, etEmail, etPhone};
        arrTExtinpuName = new TextInputLayout[]{tiFirstName, tiLastName, tiAddress, tiCity, tiState, tiZip, tiEmail, tiPhone};
        arrSharedprefs = new String[]{GUEST_INFO_FIRST_NAME, GUEST_INFO_LAST_NAME, GUEST_INFO_ADDRESS, GUEST_INFO_CITY,
                GUEST_INFO_STATE, GUEST_INFO_ZIP, Prefs_Constant.GUEST_EMAIL, Prefs_Constant.GUEST_PHONE};

        btnSubmit.setOnClickListener(this);
    }

    private void setDataTo_Widgtes() {
        // Joins three plan values saved by Guest_Plan_Detail, with the description on one line and
        // "months / mileage" on the next; a missing key is concatenated as the text null.
        tvPlan.setText(sharedPreferences.getString(Guest_Plan_Detail.SC_PLAN_DESC, null) + "\n"
                + sharedPreferences.getString(Guest_Plan_Detail.MONTH, null) + " Months / "
                + sharedPreferences.getString(Guest_Plan_Detail.MILES, null) + " Mileage");
        // Copies the total as the customize screen displays it rather than recomputing it.
        tvTotal.setText(Guest_Plan_Detail_Customize.tvTotal.getText().toString());

        // email and phone come from the first step of the wizard; the rest only once typed for this plan
        etEmail.setText(sharedPreferences.getString(Prefs_Constant.GUEST_EMAIL, null));
        // Email and phone are filled even when the flag below is false.
        etPhone.setText(sharedPreferences.getString(Prefs_Constant.GUEST_PHONE, null));
        // With the flag true the loop also rewrites email and phone from the same keys at indices
        // 6 and 7, so they end up the same either way.
        if (sharedPreferences.getBoolean(strGuestInfo_Boolean, false)) {
            for (int i = 0; i < arrEditextName.length; i++) {
                arrEditextName[i].setText(sharedPreferences.getString(arrSharedprefs[i], null));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGuestInfo_Submit:
                // Hides the keyboard first; getCurrentFocus is null when no view has focus, and
                // then there is nothing to hide.
                View currentFocus = getActivity().getCurrentFocus();
                if (currentFocus != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // "buyplan" travels through map_Key_Value to Params_Values.getParam_Values, which
                // adds its values to the map.
                services_Webservices("buyplan");
                break;
        }
    }

    /**
     * Stops at the first empty field so only that field's error shows; the email and phone format
     * checks run only once all eight fields are filled.
     */
    private boolean checkEditTExtEmpty() {
        for (int i = 0; i < arrEditextName.length; i++) {
            if (!new Check_EditText(getActivity()).checkUserame(arrEditextName[i], arrTExtinpuName[i], str_loginMsg)) {
                return false;
            }
        }
        if (!Check_EditText.isValidEmail(etEmail.getText().toString())) {
            Toast.makeText(getActivity(), "Please type correct email", Toast.LENGTH_LONG).show();
            return false;
        }
        if (!Check_EditText.isValidPhoneNumber(etPhone.getText().toString())) {
            Toast.makeText(getActivity(), "Please type correct phone number", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Returns false when validation fails, before any preference or the map is touched; when it
     * returns true, the map is ready for the request.
     */
    private boolean map_Key_Value(String s) {
        if (!checkEditTExtEmpty()) {
            return false;
        }

        // Saving before the request keeps the typed values even if the purchase fails, and the
        // flag makes setDataTo_Widgtes refill them next time; commit writes synchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (int i = 0; i < arrEditextName.length; i++) {
            editor.putString(arrSharedprefs[i], arrEditextName[i].getText().toString());
        }
        editor.putBoolean(strGuestInfo_Boolean, true);
        editor.commit();

        // A new map per call keeps keys from an earlier attempt, such as an auth_token from the
        // other role branch, out of this one.
        map = new HashMap<>();
        map.put("function", "ldsorder");

        // the chosen plan (order_id, Plan, Plan_Month, ... and the API 2 / API 3 product keys)
        new Warrenty_And_Ucc_Params(getActivity()).mapValueForPlan(map);
        // Later puts with the same key replace what these two helpers wrote, since a HashMap keeps
        // one value per key.
        new Params_Values(getActivity()).getParam_Values(s, map);

        // the amounts as customized on the previous screen
        String strDownpaymentPercentage = Guest_Plan_Detail_Customize.tvDownpayment.getText().toString();
        // Each amount is the customize screen's display text with its symbol stripped.
        // substring(1) drops the first character ("$250.00" becomes "250.00"), the percentage
        // loses its last character ("10%" becomes "10"), and Extra has every "$" removed. Each
        // text must therefore carry exactly that one-character prefix or suffix.
        String[] planKey = {"Deduction", "Month_Finance", "Down_Payment", "Down_Payment_Percentage", "Extra", "Texas", "Totat_Amount"};
        String[] planValue = {Guest_Plan_Detail_Customize.tvDeductible.getText().toString().substring(1),
                Guest_Plan_Detail_Customize.strMonthFinnance,
                Guest_Plan_Detail_Customize.tvDownpayment_Price.getText().toString().substring(1),
                strDownpaymentPercentage.substring(0, strDownpaymentPercentage.length() - 1),
                Guest_Plan_Detail_Customize.etExtra.getText().toString().replace("$", ""),
                Guest_Plan_Detail_Customize.tvTax.getText().toString().substring(1),
                Guest_Plan_Detail_Customize.tvTotal.getText().toString().substring(1)};
        // planKey[i] pairs with planValue[i]; both arrays hold seven entries.
        for (int i = 0; i < planKey.length; i++) {
            map.put(planKey[i], planValue[i]);
        }

        // the buyer
        String[] buyerKey = {"firstname", "lastname", "address", "city", "state", "zip", "Email", "phone"};
        // Same order as arrEditextName, so index 6 sends the email and index 7 the phone.
        for (int i = 0; i < buyerKey.length; i++) {
            map.put(buyerKey[i], arrEditextName[i].getText().toString());
        }

        // These values can be null when the key was never stored; a HashMap accepts null values.
        map.put("APIEnableProduct", sharedPreferences.getString(Guest_More_Products.Prodcut_ENABLE_API, null));
        map.put("user_id", sharedPreferences.getString("user_id", null));
        map.put("role_id", sharedPreferences.getString("user_cizacl_role_id", null));

        // Without a stored role id neither branch runs, so isAdmin and the account keys are left
        // out. Role ids "3", "1", "2" and "7" send pcp_user_id with isAdmin "1". Any other id
        // sends the contract, customer, vcs and auth_token values with isAdmin "0".
        if (sharedPreferences.getString("user_cizacl_role_id", null) != null) {
            if (sharedPreferences.getString("user_cizacl_role_id", null).equals("3") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("1") ||
                    sharedPreferences.getString("user_cizacl_role_id", null).equals("2") || sharedPreferences.getString("user_cizacl_role_id", null).equals("7")) {
                map.put("pcp_user_id", sharedPreferences.getString("pcp_user_id", null));
                map.put("isAdmin", "1");
                Log.d("Admin", "json");
            } else {
                map.put("isAdmin", "0");
                map.put("ContractID", sharedPreferences.getString("contract_id", null));
                map.put("CustomerID", sharedPreferences.getString("customer_id", null));
                map.put("isVcsUser", sharedPreferences.getString("isVcsUser", null));
                map.put("auth_token", sharedPreferences.getString("auth_token", null));
                Log.d("Customer", "json");
            }
        }

        // The auth token is left out of the logged parameters
        HashMap<String, String> logParams = new HashMap<>(map);
        // Works on a copy, so removing the token here leaves it in the map that is sent.
        logParams.remove("auth_token");
        Log.d("URL Params : ", logParams.toString());
        return true;
    }

    /**
     * Nothing is sent when map_Key_Value returns false. Otherwise the button stays disabled and
     * the spinner visible until one of the two listeners runs, which blocks a second tap.
     */
    private void services_Webservices(String s) {
        if (!map_Key_Value(s)) {
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);

        stringRequest = new HttpStringRequest("https://mypcp.example/mobile/webservices/final.php?version=9", map, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Reset first, so the button comes back even when the parsing below throws.
                progressBar.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);
                try {
                    jsonObject = new JSONObject(response);
                    Log.d("JSonREsponse", String.valueOf(jsonObject));

                    // Only success 1 counts as a purchase; any other value shows the server's
                    // message, and a missing field throws JSONException, which is printed.
                    if (jsonObject.getInt("success") == 1) {
                        // Shop_Order_Success reads these static fields, so they are set before it
                        // is shown; the order id is the one Guest_Plan_Detail saved.
                        Shop_Order_Success.strOrderID = sharedPreferences.getString(Guest_Plan_Detail.GUEST_ORDER_ID, null);
                        Shop_Order_Success.strCall = jsonObject.getString("DealerPhoneNo");
                        Shop_Order_Success.strEmail = jsonObject.getString("DealerEmail");

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stores the document link and a success flag before moving on, committed
                        // synchronously.
                        editor.putString("guestInfoPdf", jsonObject.getString("download_url"));
                        editor.putBoolean("guetsInfoSuccess", true);
                        editor.commit();

                        ((Drawer_MyPCP) getActivity()).getFragment(new Shop_Order_Success(), -1);
                    } else {
                        Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                    btnSubmit.setEnabled(true);

                    // The default message stays for any response that arrived with a status. Only
                    // when none arrived does the exact error class pick a message, so a subclass
                    // of either type also gets the default.
                    String errorMessage = "MyPCP app encountered an internal error. Please try again.";
                    NetworkResponse response = error.networkResponse;
                    if (response == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                            errorMessage = "Request timeout";
                        } else if (error.getClass().equals(NoConnectionError.class)) {
                            errorMessage = "Failed to connect server";
                        }
                    }
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                } catch (NullPointerException e) {
                }
            }
        });

        // Keeps Volley from answering the purchase from its cache; the retry policy below sets a
        // 30 000 ms timeout with 0 retries, so its 1.0 backoff multiplier never applies.
        stringRequest.setShouldCache(false);
        // a purchase is not sent twice
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        AppSingleton.getInstance().addToRequestQueue(stringRequest);
    }
}
